/*
 * Shows a list of picture URLs in a swipeable pager, starting at the page given in the intent,
 * with a row of small dot indicators below. Each page change marks the selected page's dot as
 * focused and the others as plain.
 */
package com.raltebex.client.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.raltebex.client.adapter.PhotoViewPagerAdapter;
import com.raltebex.client.view.BigInterPicViewPager;
import com.lordebex.raltebex.R;

import java.util.ArrayList;

/**
 * 预览服务器端图片
 * 
 */
public class BrowserInterPicActivity extends BaseActivity {
    private BigInterPicViewPager viewPager;
    private int defaultImageId;
    private int currentIndex;
    private ArrayList<String> picUrls;
    private LinearLayout indicatorContainer;
    private ImageView[] indicators;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browserinterpic);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // The "defimage_id" and "num" extras go to the adapter unchanged, and "num" also picks the
        // first page.
        defaultImageId = bundle.getInt("defimage_id");
        currentIndex = bundle.getInt("num");
        picUrls = bundle.getStringArrayList("picurls");
        viewPager = (BigInterPicViewPager) findViewById(R.id.view_pager);
        indicatorContainer = (LinearLayout) findViewById(R.id.rl_cotainer);
        // With a null or empty list, no adapter or indicators are set up.
        if (picUrls != null && picUrls.size() > 0) {
            viewPager.setAdapter(new PhotoViewPagerAdapter(this, defaultImageId, currentIndex, picUrls));
            viewPager.setCurrentItem(currentIndex);
            viewPager.setOnPageChangeListener(new SharePicsChangeListener());
            indicators = new ImageView[picUrls.size()];
            for (int i = 0; i < picUrls.size(); i++) {
                // Each indicator is 20 by 20 pixels with 10 pixel margins.
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(20, 20);
                param.setMargins(10, 10, 10, 10);
                ImageView imageView = new ImageView(this);
                imageView.setLayoutParams(param);
                imageView.setPadding(10, 0, 10, 0);
                indicators[i] = imageView;
                // A single picture gets an indicator with no background, so no dot shows.
                if (picUrls.size() > 1) {
                    if (i == currentIndex) {
                        indicators[i].setBackgroundResource(R.drawable.page_indicator_focused);
                    } else {
                        indicators[i].setBackgroundResource(R.drawable.page_indicator);
                    }
                }
                indicatorContainer.addView(indicators[i]);
            }
        }
    }

    /**
     * 设置选中的page的改变时的监听事件
     */
    public class SharePicsChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int status) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // For example, selecting page 2 of 4 focuses dot 2 and makes dots 0, 1 and 3 plain.
            for (int i = 0; i < picUrls.size(); i++) {
                indicators[position].setBackgroundResource(R.drawable.page_indicator_focused);

                if (position != i) {
                    indicators[i].setBackgroundResource(R.drawable.page_indicator);
                }
            }
        }
    }
}
