/*
 * Keeps past search terms as one newline-joined string under "words", newest first. onResume
 * rebuilds the shown list from that string. saveHistory builds a new string from the list in
 * memory with the new keyword in front, and the screen shows it after the next onResume, which
 * runs on returning from the results screen. Clearing removes the key and reloads at once.
 */
package com.raltebex.client.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.raltebex.client.adapter.SearchHistoryAdapter;
import com.raltebex.client.bean.SearchHistory;
import com.raltebex.client.comm.DialogHelper;
import com.lordebex.raltebex.R;

import java.util.ArrayList;

/**
 * 商品搜索入口: a keyword box and the past search terms (kept in prefs "search_history").
 * A search opens SearchShopGoodsResultActivity with keyword and keytype "0", as a history row does.
 */
public class SearchShopGoodsActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * The cap counts the new keyword too.
	 */
	private static final int MAX_HISTORY = 10;
	private EditText searchEdit;
	/**
	 * history.list is the adapter's backing list; loadHistory clears and refills it in place so
	 * the adapter keeps seeing it.
	 */
	private SearchHistory history = new SearchHistory();
	private SearchHistoryAdapter historyAdapter;
	private SharedPreferences prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_shop_goods);
		prefs = getSharedPreferences("search_history", MODE_PRIVATE);
		searchEdit = (EditText) findViewById(R.id.et_search);
		findViewById(R.id.left_back).setOnClickListener(this);
		findViewById(R.id.sure_search).setOnClickListener(this);
		findViewById(R.id.tv_clear_history).setOnClickListener(this);
		history.list = new ArrayList<SearchHistory.History>();
		historyAdapter = new SearchHistoryAdapter(this, history.list);
		((ListView) findViewById(R.id.lv_history)).setAdapter(historyAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadHistory();
	}

	private void loadHistory() {
		history.list.clear();
		// Splitting an empty string yields one empty element, which the length check skips, as it
		// does blank lines.
		for (String word : prefs.getString("words", "").split("\n")) {
			if (word.length() > 0) {
				SearchHistory.History h = new SearchHistory.History();
				h.his_data = word;
				history.list.add(h);
			}
		}
		history.total = history.list.size();
		historyAdapter.notifyDataSetChanged();
	}

	/** Puts the word first, without repeats, keeping the newest MAX_HISTORY. */
	private void saveHistory(String keyword) {
		StringBuilder words = new StringBuilder(keyword);
		// n counts the words already in the builder, starting at 1 for the keyword. With ten
		// stored terms a..j and the keyword "b", the result is b, a, c..j; with "z", it is z, a..i
		// and j drops out.
		int n = 1;
		for (SearchHistory.History h : history.list) {
			if (n < MAX_HISTORY && !keyword.equals(h.his_data)) {
				words.append('\n').append(h.his_data);
				n++;
			}
		}
		// commit writes synchronously, before the results screen is started.
		prefs.edit().putString("words", words.toString()).commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_back:
			finishActivity(this);
			break;
		case R.id.sure_search:
			String keyword = searchEdit.getText().toString().trim();
			// Empty input stops here, so nothing is saved.
			if (keyword.length() == 0) {
				Toast.makeText(this, "请输入商品名称", Toast.LENGTH_SHORT).show();
				break;
			}
			saveHistory(keyword);
			Intent intent = new Intent(this, SearchShopGoodsResultActivity.class);
			intent.putExtra("keyword", keyword);
			intent.putExtra("keytype", "0");
			startActivity(intent);
			DialogHelper.animateNextPage(this);
			break;
		case R.id.tv_clear_history:
			prefs.edit().remove("words").commit();
			loadHistory();
			break;
		default:
			break;
		}
	}
}
