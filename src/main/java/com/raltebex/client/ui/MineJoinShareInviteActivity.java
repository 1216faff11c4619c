/*
 * Hosts a three-tab pager of the user's invites, backed by ComeInviteAdapter, and reflects a share
 * made elsewhere. On each resume, refreshShareStatus reads the "share_manger" preferences. If
 * "add_share_suc" is true, it finds the pager view tagged "goshare" plus the stored position,
 * greys it, labels it "已晒过", and resets the flag.
 */
package com.raltebex.client.ui;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltebex.client.adapter.ComeInviteAdapter;
import com.raltebex.client.view.LazyPagerSlidingTabStrip;
import com.raltebex.client.view.LazyViewPager;
import com.lordebex.raltebex.R;

public class MineJoinShareInviteActivity extends BaseActivity implements View.OnClickListener {


    private LazyPagerSlidingTabStrip tabStrip;
    private LazyViewPager viewPager;
    private ComeInviteAdapter adapter;
    private ImageView backImage;
    private TextView titleText;
    private SharedPreferences prefs;
	private SharedPreferences.Editor editor;
	private int position = 0;
    private Boolean addSuccess = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_minejoin_share_invite);
        initViews();
    }

    private void initViews() {
        tabStrip = (LazyPagerSlidingTabStrip) findViewById(R.id.tabs);
        // The tab strip is given a total weight of 3, the same as the number of titles set below.
        tabStrip.setSumWeight(3);//tabs标签总数量
        viewPager = (LazyViewPager) findViewById(R.id.vp_mine_join_share_invite);
        tabStrip.setActivity(this);
        tabStrip.setTitles(new String[]{"约会", "赴约", "晒约"});
        tabStrip.setTextColorResource(R.color.text_black_color50);
        tabStrip.setUnderlineHeight(1);
        adapter = new ComeInviteAdapter(this);
        viewPager.setAdapter(adapter);
        // Converts 4 dp into pixels for the current screen; at a density of 2.0 this gives 8 px.
        final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        viewPager.setPageMargin(pageMargin);
        tabStrip.setViewPager(viewPager);
        backImage = (ImageView) findViewById(R.id.titile_left_imageview);
        backImage.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.titile_text);
        titleText.setText("我的约会");
        prefs = MineJoinShareInviteActivity.this.getSharedPreferences("share_manger", MODE_PRIVATE);
        // The editor is kept so that refreshShareStatus can clear the success flag later.
        editor = prefs.edit();//让prefs处于可编辑状态

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titile_left_imageview:
                finishActivity(this);
                break;
        }
    }
    
    @Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the first, and acts only when another screen has set the
		// success flag.
		refreshShareStatus();
	}
	
	public void refreshShareStatus(){
		if (prefs != null) {
			addSuccess = prefs.getBoolean("add_share_suc", false);
			if (adapter != null && addSuccess) {
				if (viewPager != null) {
					// The stored position builds the tag to search for; position 3 gives
					// "goshare3". A missing key gives -1 and the tag "goshare-1".
					position = prefs.getInt("position", -1);
					TextView text = (TextView)viewPager.findViewWithTag("goshare" + position);
					if (text != null) {
						text.setTextColor(Color.parseColor("#D2D2D2"));
						text.setText("已晒过");
					}
					if (editor != null) {
						// Clearing the flag with commit writes it at once, so the next resume does
						// not restyle the view again.
						editor.putBoolean("add_share_suc", false).commit();
					}
				}
			}
		}
	}
}
