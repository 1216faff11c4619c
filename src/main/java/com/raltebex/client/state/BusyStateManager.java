/*
 * Holds a process-wide singleton that carries two free-form strings, the current business and its
 * busy state, together with a list of StateObserver listeners. Setting either string notifies no
 * one. A caller must call notifyObservers afterwards, which invokes onChanged on each listener in
 * registration order.
 */
package com.raltebex.client.state;

import com.raltebex.client.state.listener.ObserverRegistry;
import com.raltebex.client.state.listener.StateObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * 业务逻辑处理者正在做的事和状态
 */
public abstract class BusyStateManager implements ObserverRegistry<StateObserver> {
	private static BusyStateManager instance = null;

	private String business; //正在进行的业务
	private String busy; //繁忙状态

	private final List<StateObserver> observers;

	private BusyStateManager() {
		observers = new ArrayList<StateObserver>();
	}

	public static BusyStateManager getInstance() {
		if (instance == null) {
			synchronized (BusyStateManager.class) {
				if (instance == null) {
					// The class is abstract, so the singleton is an anonymous subclass, and the
					// private constructor keeps outside subclasses from being made.
					instance = new BusyStateManager() {};
				}
			}
		}
		return instance;
	}

	@Override
	public void register(StateObserver observer) {
		if (observer == null) {
			throw new IllegalArgumentException("The observer is null.");
		}
		synchronized (observers) {
			// A duplicate, found by equals, is rejected with an exception rather than ignored.
			if (observers.contains(observer)) {
				throw new IllegalStateException("Observer " + observer
						+ " is already registered.");
			}
			observers.add(observer);
		}
	}

	@Override
	public void unregister(StateObserver observer) {
		if (observer == null) {
			throw new IllegalArgumentException("The observer is null.");
		}
		synchronized (observers) {
			int index = observers.indexOf(observer);
			// Unregistering an unknown observer throws, so each unregister must match an earlier
			// register.
			if (index == -1) {
				throw new IllegalStateException("Observer " + observer
						+ " was not registered.");
			}
			observers.remove(observer);
		}
	}

	@Override
	public void clear() {
		synchronized (observers) {
			observers.clear();
		}
	}

	@Override
	public void notifyObservers() {
		for (int i = 0; i < observers.size(); i++) {
			observers.get(i).onChanged();
		}
	}

	public void setBusiness(String business) {
		this.business = business;
	}

	public String getBusiness() {
		return business;
	}

	public void setBusy(String busy) {
		this.busy = busy;
	}

	public String getBusy() {
		return busy;
	}
}
