/*
 * The picture list from the extras backs a ViewPager with one ImageView per path, and the title
 * shows the current page as position/total. Deleting removes the path from that list and rebuilds
 * the pages. Leaving through the title button, the back key or deleting the last picture all go
 * through onBackPressed, which returns the list as the result.
 */
package com.raltebex.client.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltebex.client.comm.ImageUtils;
import com.lordebex.raltebex.R;

import java.util.ArrayList;

/**
 * 预览本地已选图片 (written from its callers: AddInvite, AddShare, AddShareInvite).
 * Gets a Bundle "extras" with "picpaths" (ArrayList<String>) and "position" (int). The shown
 * picture can be deleted; on leaving, RESULT_OK carries the remaining paths under "picpaths".
 */
public class BrowserLocalPicActivity extends BaseActivity implements OnClickListener {
	private ArrayList<String> picPaths;
	private ViewPager viewPager;
	private TextView titleText;
	private LocalPicAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_browserlocalpic);
		// Missing extras or a missing list give an empty list, so later size and remove calls
		// always have a list to work on.
		Bundle extras = getIntent().getBundleExtra("extras");
		int position = 0;
		if (extras != null) {
			picPaths = extras.getStringArrayList("picpaths");
			position = extras.getInt("position");
		}
		if (picPaths == null) {
			picPaths = new ArrayList<String>();
		}
		titleText = (TextView) findViewById(R.id.titile_text);
		findViewById(R.id.titile_left_imageview).setOnClickListener(this);
		findViewById(R.id.titile_right_text).setOnClickListener(this);
		viewPager = (ViewPager) findViewById(R.id.local_pic_pager);
		adapter = new LocalPicAdapter();
		viewPager.setAdapter(adapter);
		// Set before the listener is attached, so the starting page gets its title from the
		// updateTitle call below.
		viewPager.setCurrentItem(position);
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				updateTitle();
			}
		});
		updateTitle();
	}

	private void updateTitle() {
		// One-based, so the second of three pictures reads 2/3.
		titleText.setText((viewPager.getCurrentItem() + 1) + "/" + picPaths.size());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titile_left_imageview:
			onBackPressed();
			break;
		case R.id.titile_right_text:
			// Removes the picture on screen; with none left the preview closes.
			if (!picPaths.isEmpty()) {
				picPaths.remove(viewPager.getCurrentItem());
			}
			if (picPaths.isEmpty()) {
				onBackPressed();
			} else {
				// Because getItemPosition returns POSITION_NONE, every page is dropped and rebuilt
				// from the shorter list, and the title shows the new count.
				adapter.notifyDataSetChanged();
				updateTitle();
			}
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// The result is RESULT_OK even when nothing was deleted, so the caller always gets the
		// list back.
		Intent data = new Intent();
		data.putStringArrayListExtra("picpaths", picPaths);
		setResult(RESULT_OK, data);
		super.onBackPressed();
	}

	private class LocalPicAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return picPaths.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			// Pages are rebuilt after a delete.
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(BrowserLocalPicActivity.this);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// The bitmap is loaded again each time the pager creates this page.
			imageView.setImageBitmap(ImageUtils.loadLocalBitmap(picPaths.get(position), BrowserLocalPicActivity.this));
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The object is the ImageView that instantiateItem returned.
			container.removeView((View) object);
		}
	}
}
