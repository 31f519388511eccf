/*
 * Holds app-wide helpers: per-user storage key names, image URL building, first-time tip flags,
 * and small fixed id/type lists for pickers. Each list is rebuilt on every call, so callers may
 * change what they get back.
 */
package com.pc.knowledge.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.pc.ioc.internet.InternetConfig;
import com.pc.knowledge.app.App;

import java.util.ArrayList;
import java.util.HashMap;

public class Constant {

	public static InternetConfig getInternetConfig() {
		return new InternetConfig();
	}

	/**
	 * Returns false the first time a name is asked for and records it in the "tips" preferences.
	 * Every later call with that name returns true, because only the key's presence is checked,
	 * not its stored value.
	 */
	public static boolean isShowTip(String name) {
		SharedPreferences sp = App.app.getSharedPreferences("tips", Context.MODE_PRIVATE);
		if (sp.contains(name)) {
			return true;
		}
		sp.edit().putBoolean(name, true).commit();
		return false;
	}

	public static class Upload {
		/**
		 * Adds "_" plus the user id when settings exist, so each user gets separate keys. Id 42
		 * gives "upload_question_42"; with no settings the key is just "upload_question".
		 */
		private static String user() {
			return App.app.getSetting() == null ? "" : "_" + App.app.getSetting().getId();
		}

		public static String getQuestionData() {
			return "upload_question" + user();
		}

		public static String getPaperData() {
			return "upload_paper" + user();
		}

		public static String getCompanyData() {
			return "upload_company" + user();
		}
	}

	public static class ImageUrl {
		public static String question_image(int kind, String name, int size) {
			// Names that already start with "http" are used as they are; any other name is treated
			// as a file under the upload path.
			if (name != null && name.startsWith("http")) {
				return name;
			}
			String server = System.getProperty("api.server");
			// The base comes from the api.server system property when it is set and not empty. So
			// kind 1, size 2 and name "a.jpg" give base + "/konwledge/upload/1/2/a.jpg".
			String base = server == null || server.length() == 0 ? "http://img.example" : server;
			return base + "/konwledge/upload/" + kind + "/" + size + "/" + name;
		}
	}

	public static class Number {
		/**
		 * Builds one entry with the "id" and "type" keys that all the lists below share.
		 */
		private static HashMap<String, Object> item(Object id, String type) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("id", id);
			map.put("type", type);
			return map;
		}

		/**
		 * Two fixed entries with ids 1 and 2 come first. Each theme then adds its own id, with the
		 * circle suffix appended to its name.
		 */
		public static ArrayList<HashMap<String, Object>> getQuanType(ArrayList<HashMap<String, Object>> themes) {
			ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
			list.add(item(1, "职业圈"));
			list.add(item(2, "码农圈"));
			for (HashMap<String, Object> theme : themes) {
				list.add(item(theme.get("id"), theme.get("name") + "圈"));
			}
			return list;
		}

		public static ArrayList<HashMap<String, Object>> getDifficultyInfo() {
			ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
			list.add(item(0, "易"));
			list.add(item(1, "适中"));
			list.add(item(2, "难"));
			return list;
		}

		public static ArrayList<HashMap<String, Object>> getResult() {
			ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
			list.add(item(0, "通过"));
			list.add(item(1, "未通过"));
			return list;
		}
	}
}
