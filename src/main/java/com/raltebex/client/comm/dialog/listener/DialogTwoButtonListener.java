package com.raltebex.client.comm.dialog.listener;

/**
 * 
 * @ClassName: DialogTwoButtonListener
 * @Description: 两个按钮的dialog 的交互接口
 * 
 */
public interface DialogTwoButtonListener {
	/**
	 * Called when the confirm button is pressed.
	 */
	public void buttonOkClick();
	/**
	 * Called when the cancel button is pressed.
	 */
	public void buttonCancelClick();
}
