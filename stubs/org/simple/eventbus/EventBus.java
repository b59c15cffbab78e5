// Stand-in for AndroidEventBus (org.simple.eventbus): a small working bus for @Subscriber methods.
package org.simple.eventbus;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Objects register themselves; each of their @Subscriber methods (declared in the class or any
 * superclass, private ones included) with exactly one parameter receives every posted event whose
 * type fits that parameter (subclasses included). Delivery is posted to the main looper.
 */
public class EventBus {

	private static final String TAG = "EventBus";
	private static volatile EventBus sDefault;

	private final List<Subscription> mSubscriptions = new ArrayList<Subscription>();
	private Handler mMainHandler;

	public static EventBus getDefault() {
		if (sDefault == null) {
			synchronized (EventBus.class) {
				if (sDefault == null) {
					sDefault = new EventBus();
				}
			}
		}
		return sDefault;
	}

	/** Adds the object's @Subscriber methods; registering the same object again adds nothing. */
	public void register(Object subscriber) {
		if (subscriber == null) {
			return;
		}
		List<Subscription> found = new ArrayList<Subscription>();
		for (Class<?> c = subscriber.getClass(); c != null && !isFrameworkClass(c); c = c.getSuperclass()) {
			for (Method m : c.getDeclaredMethods()) {
				if (m.getAnnotation(Subscriber.class) == null || Modifier.isStatic(m.getModifiers())
						|| m.getParameterTypes().length != 1) {
					continue;
				}
				m.setAccessible(true);
				found.add(new Subscription(subscriber, m, box(m.getParameterTypes()[0])));
			}
		}
		synchronized (mSubscriptions) {
			for (Subscription s : found) {
				if (!mSubscriptions.contains(s)) {
					mSubscriptions.add(s);
				}
			}
		}
	}

	/** Removes every subscriber method of the object. */
	public void unregister(Object subscriber) {
		synchronized (mSubscriptions) {
			for (int i = mSubscriptions.size() - 1; i >= 0; i--) {
				if (mSubscriptions.get(i).target == subscriber) {
					mSubscriptions.remove(i);
				}
			}
		}
	}

	/** Delivers the event on the main looper to each subscriber method whose parameter type fits. */
	public void post(final Object event) {
		if (event == null) {
			return;
		}
		final List<Subscription> targets = new ArrayList<Subscription>();
		synchronized (mSubscriptions) {
			for (Subscription s : mSubscriptions) {
				if (s.eventType.isInstance(event)) {
					targets.add(s);
				}
			}
		}
		for (final Subscription s : targets) {
			mainHandler().post(new Runnable() {
				@Override
				public void run() {
					// One unregistered after the post but before delivery gets nothing.
					synchronized (mSubscriptions) {
						if (!mSubscriptions.contains(s)) {
							return;
						}
					}
					s.invoke(event);
				}
			});
		}
	}

	/** Drops all subscribers. */
	public void clear() {
		synchronized (mSubscriptions) {
			mSubscriptions.clear();
		}
	}

	private synchronized Handler mainHandler() {
		if (mMainHandler == null) {
			mMainHandler = new Handler(Looper.getMainLooper());
		}
		return mMainHandler;
	}

	private static boolean isFrameworkClass(Class<?> c) {
		String n = c.getName();
		return n.startsWith("java.") || n.startsWith("javax.") || n.startsWith("android.");
	}

	private static Class<?> box(Class<?> t) {
		if (!t.isPrimitive()) return t;
		if (t == int.class) return Integer.class;
		if (t == long.class) return Long.class;
		if (t == boolean.class) return Boolean.class;
		if (t == double.class) return Double.class;
		if (t == float.class) return Float.class;
		if (t == short.class) return Short.class;
		if (t == byte.class) return Byte.class;
		return Character.class;
	}

	private static final class Subscription {
		final Object target;
		final Method method;
		final Class<?> eventType;

		Subscription(Object target, Method method, Class<?> eventType) {
			this.target = target;
			this.method = method;
			this.eventType = eventType;
		}

		void invoke(Object event) {
			try {
				method.invoke(target, event);
			} catch (InvocationTargetException e) {
				Throwable cause = e.getCause();
				if (cause instanceof RuntimeException) throw (RuntimeException) cause;
				if (cause instanceof Error) throw (Error) cause;
				throw new RuntimeException(cause);
			} catch (IllegalAccessException e) {
				Log.e(TAG, "cannot call " + method, e);
			}
		}

		@Override
		public boolean equals(Object o) {
			if (!(o instanceof Subscription)) return false;
			Subscription s = (Subscription) o;
			return s.target == target && s.method.equals(method);
		}

		@Override
		public int hashCode() {
			return System.identityHashCode(target) * 31 + method.hashCode();
		}
	}
}
