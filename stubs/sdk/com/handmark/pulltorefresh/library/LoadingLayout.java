// Part of the stand-in for the handmark pull-to-refresh library: the view shown above (pull from start)
// or below (pull from end) the list while it is pulled or refreshing.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

class LoadingLayout extends LinearLayout implements ILoadingLayout {

	private final ImageView image;
	private final ProgressBar progress;
	private final TextView label;
	private final TextView subLabel;
	private CharSequence pullLabel;
	private CharSequence releaseLabel;
	private CharSequence refreshingLabel;

	LoadingLayout(Context context, boolean start) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		int padding = (int) (10 * getResources().getDisplayMetrics().density);
		setPadding(padding, padding, padding, padding);
		image = new ImageView(context);
		progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(VERTICAL);
		texts.setGravity(Gravity.CENTER_HORIZONTAL);
		label = new TextView(context);
		label.setTextColor(Color.DKGRAY);
		label.setTextSize(14);
		subLabel = new TextView(context);
		subLabel.setTextColor(Color.GRAY);
		subLabel.setTextSize(12);
		subLabel.setVisibility(GONE);
		texts.addView(label);
		texts.addView(subLabel);
		addView(image);
		addView(progress);
		addView(texts);
		texts.setPadding(padding, 0, 0, 0);
		pullLabel = start ? "下拉刷新" : "上拉加载更多";
		releaseLabel = start ? "松开立即刷新" : "松开加载更多";
		refreshingLabel = start ? "正在刷新..." : "正在加载...";
		reset();
	}

	/** Hidden, as when the list is neither pulled nor refreshing. */
	void reset() {
		setMinimumHeight(0);
		setVisibility(GONE);
	}

	/** Shown while pulled by distance pixels; readyToRelease once far enough for a refresh. */
	void pull(int distance, boolean readyToRelease) {
		setMinimumHeight(distance);
		showLabel(readyToRelease ? releaseLabel : pullLabel);
		progress.setVisibility(GONE);
		image.setVisibility(image.getDrawable() != null ? VISIBLE : GONE);
		setVisibility(VISIBLE);
	}

	void refreshing() {
		setMinimumHeight(0);
		showLabel(refreshingLabel);
		progress.setVisibility(VISIBLE);
		image.setVisibility(GONE);
		setVisibility(VISIBLE);
	}

	private void showLabel(CharSequence text) {
		label.setText(text);
		label.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
	}

	@Override
	public void setLastUpdatedLabel(CharSequence text) {
		subLabel.setText(text);
		subLabel.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
	}

	@Override
	public void setLoadingDrawable(Drawable drawable) {
		image.setImageDrawable(drawable);
	}

	@Override
	public void setPullLabel(CharSequence text) {
		pullLabel = text;
	}

	@Override
	public void setRefreshingLabel(CharSequence text) {
		refreshingLabel = text;
	}

	@Override
	public void setReleaseLabel(CharSequence text) {
		releaseLabel = text;
	}
}
