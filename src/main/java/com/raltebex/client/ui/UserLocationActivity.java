/*
 * Lets the user pick a city from a name-to-id map passed in the "citys" extra. Cities are shown
 * sorted by pinyin, with a letter side bar for jumping and a search box that filters the rows.
 * Choosing a row returns its id and name as a two-element "city" array with RESULT_OK. The
 * default-city row returns an empty id and the label's text. sortModels, built once in initViews,
 * holds the full list, and the search swaps filtered lists into the adapter.
 */
package com.raltebex.client.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.a.a.AppTrack;
import com.raltebex.client.adapter.SortedCityAdapter;
import com.raltebex.client.bean.SortModel;
import com.raltebex.client.comm.PinyinConverter;
import com.raltebex.client.comm.StringUtils;
import com.raltebex.client.view.PinyinComparator;
import com.raltebex.client.view.SideBar;
import com.lordebex.raltebex.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class UserLocationActivity extends BaseActivity implements View.OnClickListener {
    private ListView           cityListView;
    private ImageButton        clearButton;
    /**
     * Full city list in pinyin order; filtering never removes entries from it.
     */
    private List<SortModel>    sortModels;
    private SortedCityAdapter  cityAdapter;
    private EditText           searchEdit;
    private SideBar            sideBar;
    private PinyinComparator   pinyinComparator;
    private PinyinConverter    pinyinHelper;
    private TextView           defaultCityText;
    /**
     * City name to id, taken from the first map of the "citys" list.
     */
    private Map<String, String> cities;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_location);
        initViews();
    }

    private void initViews() {
        pinyinHelper = PinyinConverter.getInstance();
        pinyinComparator = new PinyinComparator();

        findViewById(R.id.titile_left_imageview).setOnClickListener(this);
        ((TextView)findViewById(R.id.titile_text)).setText(R.string.user);

        // Only element 0 of the serialized list is read. With no extras, cities stays null and
        // parseCities returns an empty list.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            ArrayList<Map<String,String>> citysList = (ArrayList<Map<String,String>>)b.getSerializable("citys");
            cities = citysList.get(0);
        }

        cityListView = (ListView)findViewById(R.id.lv_location);
        defaultCityText = (TextView)findViewById(R.id.tv_default);
        searchEdit = (EditText)findViewById(R.id.et_search);
        searchEdit.setFilters(new InputFilter[]{StringUtils.getInputFilter()});
        findViewById(R.id.rl_default_city).setOnClickListener(this);
        searchEdit.setFilters(new InputFilter[]{StringUtils.getInputFilter()});
        searchEdit.addTextChangedListener(new SearchTextWatcher());
        clearButton = (ImageButton)findViewById(R.id.search_clear_button);
        clearButton.setOnClickListener(this);
        sideBar = (SideBar)findViewById(R.id.sidrbar);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // 该字母首次出现的位置
                int position = cityAdapter.getPositionForSection(s.charAt(0));
                // -1 means no city starts with that letter, so the list is not moved.
                if (position != -1) {
                    cityListView.setSelection(position);
                }
            }
        });
        cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item comes from the adapter, so the position refers to the currently
                // filtered list. The array order is id, then name.
                String[] value = { ((SortModel) cityAdapter.getItem(position)).getId(),
                        ((SortModel) cityAdapter.getItem(position)).getName() };
                Intent intent = new Intent();
                intent.putExtra("city", value);
                UserLocationActivity.this.setResult(RESULT_OK, intent);
                finishActivity(UserLocationActivity.this);
            }
        });

        // Sorting happens before the adapter is created, so the first display is already in pinyin
        // order.
        sortModels = parseCities(this.cities);
        Collections.sort(sortModels, pinyinComparator);
        cityAdapter = new SortedCityAdapter(this, sortModels);
        cityListView.setAdapter(cityAdapter); 
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        hideSoftInput();
        finishActivity(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titile_left_imageview:
                hideSoftInput();
                finishActivity(this);
                break;

            case R.id.search_clear_button:
                // Emptying the text triggers onTextChanged, which restores the full list and hides
                // this button.
                searchEdit.setText("");
                break;

            case R.id.rl_default_city:
                Intent intent = new Intent();
                // The id is empty and the name is the trimmed default-city label.
                intent.putExtra("city", new String[] { "", defaultCityText.getText().toString().trim() });
                setResult(RESULT_OK, intent);
                finishActivity(this);
                break;

            default:
                break;
        }
    }

    /**
     * call this method to filter input strings  <br>
     * both English letters or Chinese will be matched
     */
    private void filterCities(String filterStr) {
        // A city matches when the input, ignoring case, occurs anywhere in its name or begins its
        // pinyin. Example: "bei" keeps a city whose pinyin starts with BEI.
        List<SortModel> filterDateList = new ArrayList<SortModel>();

        if (TextUtils.isEmpty(filterStr)) {
            // An empty filter reuses the full list itself rather than a copy.
            filterDateList = sortModels;
        } else {
            filterDateList.clear();
            for (SortModel sortModel : sortModels) {
                String name = sortModel.getName();
                if (name.toUpperCase().indexOf(filterStr.toString().toUpperCase()) != -1
                        || pinyinHelper.toPinyin(name).toUpperCase()
                                .startsWith(filterStr.toString().toUpperCase())) {
                    filterDateList.add(sortModel);
                }
            }
        }

        // sort it
        Collections.sort(filterDateList, pinyinComparator);
        // The adapter receives the new list, so later item positions refer to the filtered rows.
        cityAdapter.updateList(filterDateList);
    }

    private List<SortModel> parseCities(Map<String, String> map) {
        // Each map key becomes a city name and its value the city id.
        List<SortModel> mSortList = new ArrayList<SortModel>();

        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                SortModel sortModel = new SortModel();
                sortModel.setName(entry.getKey());
                sortModel.setId(entry.getValue());
                String pinyin = pinyinHelper.toPinyin(entry.getKey());
                // The section letter is the uppercased first pinyin character when it is A to Z,
                // otherwise "#". When the pinyin is null or empty, no letter is set.
                if (pinyin != null && pinyin.length() > 0) {
                    String sortString = pinyin.substring(0, 1).toUpperCase();
                    if (sortString.matches("[A-Z]")) {
                        sortModel.setSortLetters(sortString.toUpperCase());
                    } else {
                        sortModel.setSortLetters("#");
                    }
                }

                mSortList.add(sortModel);
            }
        }

        return mSortList;
    }

    class SearchTextWatcher implements TextWatcher {
        @Override
        public void afterTextChanged(Editable s) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // Non-empty text filters the list. Empty text brings back the full sorted list.
            if (s.length() > 0) {
                filterCities(s.toString());
                clearButton.setVisibility(View.VISIBLE);
            } else {
                // when we remove search charsequence, should resort all items
                Collections.sort(sortModels, pinyinComparator);
                cityAdapter.updateList(sortModels);
                clearButton.setVisibility(View.GONE);
            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The page view is tagged with the track id only when the app has one.
        if (appContext.isTrackIdEmpty()) {

            AppTrack.countViewWithTitle("SelectCityPage",
                    "选择城市页", null);
        } else {
            AppTrack.countViewWithTitle("SelectCityPage",
                    "选择城市页", "ozsru="+appContext.getTrackId());
        }

    };

}
