/*
 * Lays out one row per adapter item vertically, each wrapped in its own vertical LinearLayout,
 * with no recycling or scrolling. An optional footer is tracked by a flag; populate and setAdapter
 * clear every child, put the footer back, then insert rows ahead of it so it stays last. Clicks on
 * a row's view are passed to the item listener with the wrapper, position and adapter item.
 */
package com.raltebex.client.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

public class LinearListView extends LinearLayout {

	private BaseAdapter adapter;
	private OnItemClickListener onItemClickListener;
	private View footerView;
	/**
	 * Records whether the footer should be a child, so it can be restored after children are
	 * cleared.
	 */
	boolean footerAdded = false;

	public LinearListView(Context context) {
		super(context);
		init(null);
	}

	public LinearListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public void populate() {
		// Every child is cleared here, the footer included, and an added footer is restored before rows are inserted ahead of it.
		removeAllViews();
		// Read before the footer is re-added, so it is 0 and rows start from the first item.
		int i = getChildCount();
		if (footerAdded) {
			addView(footerView);
		}
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Needs a non-null adapter, so setAdapter has to come first.
		for (; i < adapter.getCount(); i++) {
			// Captured per row so the click listener reports this row's position.
			final int index = i;
			final LinearLayout layout = new LinearLayout(getContext());
			layout.setLayoutParams(params);
			layout.setOrientation(LinearLayout.VERTICAL);

			// No convertView or parent is passed, so each row is built fresh on every populate.
			View v = adapter.getView(i, null, null);
            v.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        // The wrapper layout, not the adapter's view, is reported as the clicked
                        // view.
                        onItemClickListener.onItemClick(LinearListView.this, layout, index, adapter.getItem(index));
                    }
                }
            });
			layout.addView(v);
			// With the footer at index 0, rows 0, 1, 2 are inserted at indexes 0, 1, 2, pushing
			// the footer to the end.
			addView(layout, index);
		}
	}

	public void init(AttributeSet attrs) {
		setOrientation(LinearLayout.VERTICAL);
	}

	public void setFooterView(View footerView) {
		this.footerView = footerView;
	}

	public void setFooterViewListener(OnClickListener onClickListener) {
		// Needs setFooterView first; the listener is set on the footer view itself.
		footerView.setOnClickListener(onClickListener);
	}

	public BaseAdapter getAdapter() {
		return adapter;
	}

	public void setAdapter(BaseAdapter adpater) {
		this.adapter = adpater;
		removeAllViews();
		if (footerAdded) {
			addView(footerView);
		}
		// populate clears and restores the footer again before adding rows.
		populate();
	}

	public void setOnItemClickListener(OnItemClickListener onClickListener) {
		this.onItemClickListener = onClickListener;
	}

	public static interface OnItemClickListener {
		public void onItemClick(ViewGroup parent, View v, int position, Object item);
	}

	public void removeFooter() {
		// Does nothing if the footer is not currently added.
		if (footerView != null && footerAdded) {
			removeView(footerView);
			footerAdded = false;
		}
	}

	public void addFooter() {
		// A second call is ignored; the footer is appended after any current rows.
		if (!footerAdded && footerView != null) {
			addView(footerView);
			footerAdded = true;
		}
	}

}
