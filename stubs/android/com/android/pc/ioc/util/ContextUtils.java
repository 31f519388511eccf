// Stand-in for the IOC framework's ContextUtils (com.android.pc.ioc.util).
package com.android.pc.ioc.util;

import java.lang.reflect.Method;
import java.util.List;

import com.android.pc.ioc.core.kernel.KernelReflect;
import com.android.pc.ioc.inject.InjectInit;

public class ContextUtils {

	/** the @InjectInit methods of a class hierarchy, superclass first */
	public static List<Method> getCreateInvokers(Class<?> clazz) {
		return KernelReflect.methods(clazz, InjectInit.class);
	}
}
