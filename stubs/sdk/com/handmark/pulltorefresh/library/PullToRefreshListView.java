// Stand-in for the handmark pull-to-refresh library's PullToRefreshListView (as in the fork the app used):
// a real ListView (the one made from this view's XML attributes, or a ListView subclass declared inside
// it in XML) that pulls and refreshes, plus the fork's load-more footer row: addFooterView() adds it,
// setFooterViewLoading() shows it loading, setFooterViewFinished() shows that all rows are loaded, and
// setFooterViewTextRes(int) shows a text of the app's.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

	private static final String FOOTER_LOADING = "正在加载...";
	private static final String FOOTER_FINISHED = "已加载全部";

	private LinearLayout footerView;
	private ProgressBar footerProgress;
	private TextView footerText;
	private boolean footerAdded;

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		return adopt(new ListView(context, attrs));
	}

	@Override
	protected Class<ListView> getRefreshableViewType() {
		return ListView.class;
	}

	/** Adds the load-more footer as the list's last row (once). */
	public void addFooterView() {
		if (!footerAdded) {
			getRefreshableView().addFooterView(footer());
			footerAdded = true;
		}
	}

	/** The footer shows that more rows are loading. */
	public void setFooterViewLoading() {
		showFooter(true, FOOTER_LOADING);
	}

	/** The footer shows that every row is loaded. */
	public void setFooterViewFinished() {
		showFooter(false, FOOTER_FINISHED);
	}

	/** The footer shows the app's text. */
	public void setFooterViewTextRes(int resId) {
		showFooter(false, getResources().getString(resId));
	}

	public String getFooterViewTextStr() {
		return footer() != null ? footerText.getText().toString() : "";
	}

	private void showFooter(boolean loading, CharSequence text) {
		footer();
		footerProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
		footerText.setText(text);
	}

	private View footer() {
		if (footerView == null) {
			Context context = getContext();
			int padding = (int) (12 * getResources().getDisplayMetrics().density);
			footerView = new LinearLayout(context);
			footerView.setOrientation(LinearLayout.HORIZONTAL);
			footerView.setGravity(Gravity.CENTER);
			footerView.setPadding(padding, padding, padding, padding);
			footerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
			footerProgress.setVisibility(View.GONE);
			footerText = new TextView(context);
			footerText.setTextColor(Color.DKGRAY);
			footerText.setTextSize(14);
			footerText.setPadding(padding / 2, 0, 0, 0);
			footerView.addView(footerProgress);
			footerView.addView(footerText);
		}
		return footerView;
	}
}
