/*
 * Observer bound to one event class, which ObserverHub uses as its lookup key.
 */
package com.raltebex.client.observer;

/**
 * 带有事件类型参数的观察者接口
 * 
 */
public interface TypedObserver<T> {
	Class<T> getObservedType();

	void onEvent(T event);
}
