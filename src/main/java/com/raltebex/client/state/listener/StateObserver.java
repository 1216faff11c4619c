/*
 * Callback invoked with no arguments when watched state changes.
 */
package com.raltebex.client.state.listener;

/**
 * 状态改变时被通知的观察者
 */
public interface StateObserver {
	public void onChanged();
}
