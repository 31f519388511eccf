// Stand-in for the IOC framework's reflection kernel (com.android.pc.ioc.core.kernel.KernelReflect).
package com.android.pc.ioc.core.kernel;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class KernelReflect {

	public static Field declaredField(Class<?> clazz, String name) {
		try {
			Field field = clazz.getDeclaredField(name);
			field.setAccessible(true);
			return field;
		} catch (NoSuchFieldException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public static void set(Object target, Field field, Object value) {
		try {
			field.setAccessible(true);
			field.set(target, value);
		} catch (Exception e) {
			throw new IllegalArgumentException(field + " <- " + value, e);
		}
	}

	/** the app's classes of a hierarchy, superclass first (android.* and java.* left out) */
	public static List<Class<?>> chain(Class<?> clazz) {
		List<Class<?>> list = new ArrayList<Class<?>>();
		for (Class<?> c = clazz; c != null && !c.getName().startsWith("android.") && !c.getName().startsWith("java."); c = c.getSuperclass()) {
			list.add(0, c);
		}
		return list;
	}

	/** methods carrying the annotation on every class of the hierarchy, superclass first; an overridden one only once */
	public static List<Method> methods(Class<?> clazz, Class<? extends Annotation> annotation) {
		List<Method> list = new ArrayList<Method>();
		HashSet<String> seen = new HashSet<String>();
		List<Class<?>> chain = chain(clazz);
		for (int i = chain.size() - 1; i >= 0; i--) {
			for (Method m : chain.get(i).getDeclaredMethods()) {
				String sign = m.getName() + Arrays.toString(m.getParameterTypes());
				boolean overridden = !Modifier.isPrivate(m.getModifiers()) && !seen.add(sign);
				if (m.isAnnotationPresent(annotation) && !overridden && !m.isSynthetic()) {
					list.add(0, m);
				}
			}
		}
		return list;
	}

	/** the most derived method of that name and parameters, any visibility */
	public static Method method(Class<?> clazz, String name, Class<?>... params) {
		for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
			try {
				return c.getDeclaredMethod(name, params);
			} catch (NoSuchMethodException e) {
			}
		}
		throw new IllegalArgumentException(clazz.getName() + " has no method " + name);
	}

	public static Object invoke(Object target, Method method, Object... args) {
		try {
			method.setAccessible(true);
			return method.invoke(target, args);
		} catch (InvocationTargetException e) {
			if (e.getCause() instanceof RuntimeException) {
				throw (RuntimeException) e.getCause();
			}
			if (e.getCause() instanceof Error) {
				throw (Error) e.getCause();
			}
			throw new RuntimeException(e.getCause());
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
