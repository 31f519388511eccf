// Stand-in for the IOC framework's annotated HTTP calls (com.android.pc.ioc.internet.FastHttpHander): the answer goes,
// on the main thread, to the target's most derived @InjectHttpOk (status 0) or @InjectHttpErr method.
package com.android.pc.ioc.internet;

import java.io.File;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import com.android.pc.ioc.core.kernel.KernelReflect;
import com.android.pc.ioc.inject.InjectHttpErr;
import com.android.pc.ioc.inject.InjectHttpOk;

public class FastHttpHander {

	public static void ajax(String url, LinkedHashMap<String, String> params, InternetConfig config, final Object target) {
		FastHttp.run(url, params, null, config, entity -> deliver(target, entity));
	}

	/** GET */
	public static void ajax(String url, Object target) {
		ajax(url, null, InternetConfig.defaultConfig(), target);
	}

	public static void ajaxForm(String url, LinkedHashMap<String, String> params, HashMap<String, File> files,
			InternetConfig config, final Object target) {
		config.files = files;
		FastHttp.run(url, params, files, config, entity -> deliver(target, entity));
	}

	private static void deliver(Object target, ResponseEntity entity) {
		List<Method> methods = KernelReflect.methods(target.getClass(),
				entity.getStatus() == 0 ? InjectHttpOk.class : InjectHttpErr.class);
		if (!methods.isEmpty()) {
			KernelReflect.invoke(target, methods.get(methods.size() - 1), entity);
		}
	}
}
