/*
 * Concrete adapter that finds each row's panel, toggle, remove-all, submit and two price views by
 * resource id with findViewById. The short constructor supplies the default layout ids, while the
 * long one lets callers pass their own. Each lookup returns null when the row has no view with
 * that id.
 */
package com.raltebex.client.view.expandlegridlistview;

import android.content.Context;
import android.view.View;
import android.widget.ListAdapter;

import com.raltebex.client.adapter.TagAdapter;
import com.lordebex.raltebex.R;

public class ConfigurableSlideExpandableListAdapter extends AbstractSlideExpandableListAdapter {
	private int expandableViewId;
	private int toggleButtonId;
	private int removeAllButtonId;
	private int submitButtonId;
	private int price1Id;
	private int price2Id;
	private Context context2;
	/**
	 * The argument order differs from the field order: the toggle button id comes after the tag
	 * adapter and before the remove-all id.
	 */
	public ConfigurableSlideExpandableListAdapter(ListAdapter wrapped,int expandable_view_id, Context context, OnSlideFinishedListener expandleClickListener,TagAdapter gridadapter,int expandable_toggle_button_id,int rl_removetag_id, int tv_submit_id,int et_price1_id,int et_price2_id) {
		super(wrapped,context, expandleClickListener, gridadapter);
		this.context2=context;
		expandableViewId = expandable_view_id;
		removeAllButtonId = rl_removetag_id;
		toggleButtonId = expandable_toggle_button_id;
		submitButtonId = tv_submit_id;
		price1Id=et_price1_id;
		price2Id=et_price2_id;
	}
	
	public ConfigurableSlideExpandableListAdapter(ListAdapter wrapped, Context context, OnSlideFinishedListener expandleClickListener,TagAdapter gridadapter) {
		// Defaults are expandable for the panel, expandable_toggle_button, ll_removeallbutton,
		// tv_sure as the submit button, and et_price1 and et_price2 for the minimum and maximum
		// price fields.
		this(wrapped, R.id.expandable, context, expandleClickListener, gridadapter, R.id.expandable_toggle_button, R.id.ll_removeallbutton, R.id.tv_sure, R.id.et_price1, R.id.et_price2);
	}
	
	@Override
	public View getExpandableView(View wrapperView) {
		return wrapperView.findViewById(expandableViewId);
	}

	@Override
	public View getToggleButton(View wrapperView) {
		return wrapperView.findViewById(toggleButtonId);
	}
	@Override
	public View getRemoveAllButton(View wrapperView) {
		return wrapperView.findViewById(removeAllButtonId);
	}

	@Override
	public View getSubmitButton(View wrapperView) {
		return wrapperView.findViewById(submitButtonId);
	}
	@Override
	public View getPrice1View(View wrapperView) {
		return wrapperView.findViewById(price1Id);
	}
	@Override
	public View getPrice2View(View wrapperView) {
		return wrapperView.findViewById(price2Id);
	}
}
