/*
 * Receives left or right button presses after the two-button dialog closes.
 */
package com.raltebex.client.comm.dialog.callback;

public interface TwoButtonCallback {

	/**
	 * 左边的按钮点击回调函数
	 */
	public void onLeftClick();

	/**
	 * 右边的按钮点击回调函数
	 */
	public void onRightClick();

}
