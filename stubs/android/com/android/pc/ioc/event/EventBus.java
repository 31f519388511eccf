// Stand-in for the IOC framework's EventBus (com.android.pc.ioc.event): delivers each event, on the main thread, to the
// public onEventMainThread(ExactType) of every registered object.
package com.android.pc.ioc.event;

import java.lang.reflect.Method;
import java.util.concurrent.CopyOnWriteArrayList;

import android.os.Handler;
import android.os.Looper;

import com.android.pc.ioc.core.kernel.KernelReflect;

public class EventBus {
	private static final EventBus bus = new EventBus();
	private final CopyOnWriteArrayList<Object> subscribers = new CopyOnWriteArrayList<Object>();

	public static EventBus getDefault() {
		return bus;
	}

	public void register(Object subscriber) {
		subscribers.addIfAbsent(subscriber);
	}

	public void unregister(Object subscriber) {
		subscribers.remove(subscriber);
	}

	public void post(final Object event) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			new Handler(Looper.getMainLooper()).post(() -> post(event));
			return;
		}
		for (Object subscriber : subscribers) {
			Method method;
			try {
				method = subscriber.getClass().getMethod("onEventMainThread", event.getClass());
			} catch (NoSuchMethodException e) {
				continue;
			}
			KernelReflect.invoke(subscriber, method, event);
		}
	}
}
