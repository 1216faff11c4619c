/*
 * Keeps a process-wide registry of observers keyed by the event class they watch, and holds each
 * observer through a WeakReference so that registration alone does not keep it alive. register and
 * unregister find the list by the observer's getObservedType, while notifyObservers finds it by
 * the event's runtime class. An event therefore reaches only observers of exactly that class and
 * never observers of its supertypes. Each walk over a list also drops references whose observer
 * has been collected. All three methods synchronize on the class, so onEvent runs while that lock
 * is held.
 */
package com.raltebex.client.observer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 观察者容器 <观察者管理>
 * 
 */
public class ObserverHub {

	/**
	 * A list is created on the first register for a class and removed when unregister or
	 * notifyObservers leaves it empty; register never removes one.
	 */
	private static final Map<Class<?>, List<WeakReference<TypedObserver<?>>>> observersByClass;

	static {
		observersByClass = new HashMap<Class<?>, List<WeakReference<TypedObserver<?>>>>();
	}

	/**
	 * 请指定事件具体的类型，并避免在onEvent()中写调用ObserverHub的代码</br>
	 * </br>
	 * 请指定事件具体的类型，并避免在onEvent()中写调用ObserverHub的代码</br>
	 * </br>
	 * 请指定事件具体的类型，并避免在onEvent()中写调用ObserverHub的代码</br>
	 * </br>
	 * 否则在调用obsevers时会因为在观察者执行register()/unregister()而导致Exception
	 */
	public static synchronized <T> void register(TypedObserver<T> observer) {
		if (observer == null)
			return;

		Class<?> clazz = observer.getObservedType();

		List<WeakReference<TypedObserver<?>>> observers = observersByClass
				.get(clazz);

		if (observers == null) {
			observers = new ArrayList<WeakReference<TypedObserver<?>>>();
			observersByClass.put(clazz, observers);
		}

		boolean exists = false;
		Iterator<WeakReference<TypedObserver<?>>> iterator = observers
				.iterator();
		while (iterator.hasNext()) {
			WeakReference<TypedObserver<?>> weakReference = iterator.next();
			TypedObserver<?> observerItem = weakReference.get();

			if (observerItem == null) {
				// GC it
				iterator.remove();
				continue;
			}

			// Identity comparison: an equal but distinct observer instance is added as a separate
			// entry.
			if (!exists && observerItem == observer) {
				exists = true;
			}
		}

		if (!exists) {
			observers.add(new WeakReference<TypedObserver<?>>(observer));
		}
	}

	/**
	 * 请指定事件具体的类型，并避免在onEvent()中写调用ObserverHub的代码</br>
	 * </br>
	 * 请指定事件具体的类型，并避免在onEvent()中写调用ObserverHub的代码</br>
	 * </br>
	 * 请指定事件具体的类型，并避免在onEvent()中写调用ObserverHub的代码</br>
	 * </br>
	 * 否则在调用obsevers时会因为在观察者执行register()/unregister()而导致Exception
	 */
	public static synchronized <T> void unregister(TypedObserver<T> observer) {
		if (observer == null)
			return;

		Class<?> clazz = observer.getObservedType();
		List<WeakReference<TypedObserver<?>>> observers = observersByClass
				.get(clazz);

		if (observers != null) {
			boolean exists = false;
			Iterator<WeakReference<TypedObserver<?>>> iterator = observers
					.iterator();

			while (iterator.hasNext()) {
				WeakReference<TypedObserver<?>> weakReference = iterator.next();
				TypedObserver<?> observerItem = weakReference.get();

				if (observerItem == null) {
					// GC it
					iterator.remove();
					continue;
				}

				// Only the first identical entry is removed, and the loop keeps going so that it
				// can prune cleared references.
				if (!exists && observerItem == observer) {
					exists = true;
					iterator.remove();
				}
			}

			if (observers.isEmpty()) {
				observersByClass.remove(clazz);
			}
		}
	}

	/**
	 * 请指定事件具体的类型，并避免在onEvent()中写调用ObserverHub的代码</br>
	 * </br>
	 * 请指定事件具体的类型，并避免在onEvent()中写调用ObserverHub的代码</br>
	 * </br>
	 * 请指定事件具体的类型，并避免在onEvent()中写调用ObserverHub的代码</br>
	 * </br>
	 * 否则在调用obsevers时会因为在观察者执行register()/unregister()而导致Exception
	 */
	public static synchronized <T> void notifyObservers(T event) {
		if (event == null)
			return;

		Class<?> clazz = event.getClass();
		List<WeakReference<TypedObserver<?>>> observers = observersByClass
				.get(clazz);

		if (observers != null) {
			Iterator<WeakReference<TypedObserver<?>>> iterator = observers
					.iterator();

			while (iterator.hasNext()) {
				WeakReference<TypedObserver<?>> weakReference = iterator.next();
				TypedObserver<T> observerItem = (TypedObserver<T>) weakReference
						.get();

				if (observerItem == null) {
					// GC it
					iterator.remove();
				} else {
					// Observers are called in registration order, on the caller's thread.
					observerItem.onEvent(event);
				}
			}

			if (observers.isEmpty()) {
				observersByClass.remove(clazz);
			}
		}
	}
}
