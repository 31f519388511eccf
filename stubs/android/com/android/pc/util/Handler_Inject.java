// Stand-in for the IOC framework's injector (com.android.pc.util.Handler_Inject): layouts (@InjectPLayer/@InjectLayer),
// views (@InjectAll, @InjectView, by field name), click binders, @InjectMethod, @InjectPullRefresh, then @InjectInit on
// every class of the hierarchy, superclass first; activities are injected through the lifecycle callbacks set by init.
package com.android.pc.util;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.List;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.android.pc.ioc.core.kernel.KernelReflect;
import com.android.pc.ioc.event.EventBus;
import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectBinder;
import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectListener;
import com.android.pc.ioc.inject.InjectMethod;
import com.android.pc.ioc.inject.InjectPLayer;
import com.android.pc.ioc.inject.InjectPause;
import com.android.pc.ioc.inject.InjectPullRefresh;
import com.android.pc.ioc.inject.InjectResume;
import com.android.pc.ioc.inject.InjectView;
import com.android.pc.ioc.util.TimeEntity;
import com.android.pc.ioc.view.PullToRefreshView;
import com.android.pc.ioc.view.listener.OnClick;

public class Handler_Inject {
	static Application app;

	/** keeps the application, injects every activity, and posts a TimeEntity once a second */
	public static void init(Application application) {
		app = application;
		application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity activity, Bundle state) {
				injectActivity(activity);
			}

			public void onActivityResumed(Activity activity) {
				invokeAll(activity, InjectResume.class);
			}

			public void onActivityPaused(Activity activity) {
				invokeAll(activity, InjectPause.class);
			}

			public void onActivityStarted(Activity activity) {
			}

			public void onActivityStopped(Activity activity) {
			}

			public void onActivitySaveInstanceState(Activity activity, Bundle state) {
			}

			public void onActivityDestroyed(Activity activity) {
			}
		});
		final Handler handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(new Runnable() {
			public void run() {
				EventBus.getDefault().post(new TimeEntity());
				handler.postDelayed(this, 1000);
			}
		}, 1000);
	}

	public static void injectFragment(Object fragment, View root) {
		inject(fragment, root);
	}

	public static void injectOrther(Object target, View root) {
		inject(target, root);
	}

	static void injectActivity(Activity activity) {
		InjectLayer layer = null;
		InjectPLayer parent = null;
		for (Class<?> c = activity.getClass(); c != null; c = c.getSuperclass()) {
			layer = layer == null ? c.getAnnotation(InjectLayer.class) : layer;
			parent = parent == null ? c.getAnnotation(InjectPLayer.class) : parent;
		}
		if (layer != null && layer.parent() != -1 && parent != null) {
			activity.setContentView(parent.value());
			activity.getLayoutInflater().inflate(layer.value(), (ViewGroup) activity.findViewById(layer.parent()), true);
		} else if (layer != null) {
			activity.setContentView(layer.value());
		}
		inject(activity, activity.getWindow().getDecorView());
	}

	private static void inject(Object target, View root) {
		for (Class<?> c : KernelReflect.chain(target.getClass())) {
			for (Field field : c.getDeclaredFields()) {
				InjectAll all = field.getAnnotation(InjectAll.class);
				InjectView inject = field.getAnnotation(InjectView.class);
				if (all != null) {
					Object views = create(field.getType(), target);
					for (Field f : field.getType().getDeclaredFields()) {
						View view = f.isSynthetic() || Modifier.isStatic(f.getModifiers()) ? null : find(root, f.getName(), -1);
						if (view != null) {
							KernelReflect.set(views, f, view);
							InjectBinder binder = f.getAnnotation(InjectBinder.class);
							bind(target, view, binder != null ? new InjectBinder[] { binder } : all.value());
						}
					}
					KernelReflect.set(target, field, views);
				} else if (inject != null) {
					View view = find(root, field.getName(), inject.value());
					if (view != null) {
						KernelReflect.set(target, field, view);
						bind(target, view, inject.binders());
						if (inject.down()) {
							wrap(target, view);
						}
					}
				}
			}
			for (Method method : c.getDeclaredMethods()) {
				InjectMethod inject = method.getAnnotation(InjectMethod.class);
				for (InjectListener listener : inject == null ? new InjectListener[0] : inject.value()) {
					for (int id : listener.ids()) {
						View view = root.findViewById(id);
						if (view != null) {
							listen(target, view, method, listener.listeners());
						}
					}
				}
			}
		}
		invokeAll(target, InjectInit.class);
	}

	private static Object create(Class<?> type, Object outer) {
		try {
			Constructor<?> constructor = type.getDeclaredConstructors()[0];
			for (Constructor<?> c : type.getDeclaredConstructors()) {
				constructor = c.getParameterTypes().length < constructor.getParameterTypes().length ? c : constructor;
			}
			constructor.setAccessible(true);
			return constructor.getParameterTypes().length == 0 ? constructor.newInstance() : constructor.newInstance(outer);
		} catch (Exception e) {
			throw new RuntimeException(type.getName(), e);
		}
	}

	private static View find(View root, String name, int id) {
		if (id == -1) {
			id = root.getResources().getIdentifier(name, "id", root.getContext().getPackageName());
		}
		return id == 0 ? null : root.findViewById(id);
	}

	private static void bind(Object target, View view, InjectBinder[] binders) {
		for (InjectBinder binder : binders) {
			listen(target, view, KernelReflect.method(target.getClass(), binder.method(), View.class), binder.listeners());
		}
	}

	private static void listen(final Object target, View view, final Method method, Class<?>[] listeners) {
		if (Arrays.asList(listeners).contains(OnClick.class)) {
			view.setOnClickListener(v -> KernelReflect.invoke(target, method, v));
		}
	}

	/** puts a PullToRefreshView in the list's place, its pull-down calling the @InjectPullRefresh method with 2 */
	private static void wrap(final Object target, View list) {
		ViewGroup parent = (ViewGroup) list.getParent();
		if (parent == null) {
			return;
		}
		int index = parent.indexOfChild(list);
		ViewGroup.LayoutParams lp = list.getLayoutParams();
		parent.removeViewAt(index);
		PullToRefreshView refresh = new PullToRefreshView(list);
		parent.addView(refresh, index, lp);
		final List<Method> pull = KernelReflect.methods(target.getClass(), InjectPullRefresh.class);
		if (!pull.isEmpty()) {
			refresh.setOnHeaderRefreshListener(view -> KernelReflect.invoke(target, pull.get(pull.size() - 1), 2));
		}
	}

	private static void invokeAll(Object target, Class<? extends java.lang.annotation.Annotation> annotation) {
		for (Method method : KernelReflect.methods(target.getClass(), annotation)) {
			KernelReflect.invoke(target, method);
		}
	}
}
