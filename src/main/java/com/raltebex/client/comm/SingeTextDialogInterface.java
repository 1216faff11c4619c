/*
 * Two no-argument callbacks, fired when a single-input dialog is confirmed or cancelled.
 */
package com.raltebex.client.comm;

/**
 * 单条输入框dialog 交互接口
 */
public interface SingeTextDialogInterface {

	public void dialog_ok();

	public void dialog_cancel();
}
