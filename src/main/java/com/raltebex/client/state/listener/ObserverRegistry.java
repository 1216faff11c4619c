/*
 * Contract for adding, removing, clearing and notifying StateObserver listeners.
 */
package com.raltebex.client.state.listener;

public interface ObserverRegistry<T extends StateObserver> {
	public void register(T observer);

	public void clear();

	public void unregister(T observer);

	public void notifyObservers();
}
