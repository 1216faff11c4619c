/*
 * Contract for swapping the layout a view shows, inflating layouts by id and restoring the shown
 * view.
 */
package com.raltebex.client.base.view;

import android.content.Context;
import android.view.View;

public interface IVaryViewHelper {

	public View getCurrentLayout();

	public void restoreView();

	public void showLayout(View view);

	public View inflate(int layoutId);

	public Context getContext();

	public View getView();
}
