// Stand-in for the IOC framework's SharedPreferences helper (com.android.pc.util.Handler_SharedPreferences): objects
// are kept as Base64 of their Java serialisation in the SharedPreferences file of the given name.
package com.android.pc.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

public class Handler_SharedPreferences {

	private static SharedPreferences file(String name) {
		return Handler_Inject.app.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public static void saveObject(String name, String key, Object object) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(object);
			out.close();
			file(name).edit().putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)).commit();
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** every entry of the file, as a HashMap (empty when there is none) */
	@SuppressWarnings("unchecked")
	public static <T> T readObject(String name) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		for (Map.Entry<String, ?> e : file(name).getAll().entrySet()) {
			map.put(e.getKey(), decode(e.getValue()));
		}
		return (T) map;
	}

	public static <T> T readObject(String name, String key) {
		return readObject(file(name), key);
	}

	@SuppressWarnings("unchecked")
	public static <T> T readObject(SharedPreferences sp, String key) {
		return (T) decode(sp.getAll().get(key));
	}

	public static void removeSharedPreferences(String name, String key) {
		file(name).edit().remove(key).commit();
	}

	public static void WriteSharedPreferences(String name, String key, String value) {
		file(name).edit().putString(key, value).commit();
	}

	public static HashMap<String, Object> getAllByBasesName(String name) {
		return new HashMap<String, Object>(file(name).getAll());
	}

	/** a saved object, or the value itself when it is not one */
	private static Object decode(Object value) {
		try {
			return new ObjectInputStream(new ByteArrayInputStream(Base64.decode((String) value, Base64.NO_WRAP))).readObject();
		} catch (Exception e) {
			return value;
		}
	}
}
