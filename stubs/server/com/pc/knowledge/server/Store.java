// Stand-in server's state: tables seeded from seed.json, sessions, uploaded files, and helpers the areas share.
package com.pc.knowledge.server;

import com.google.gson.reflect.TypeToken;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public class Store {

	/** Top-level seed values that are not tables (e.g. "version"). */
	public final Map<String, Object> seed;
	private final Map<String, List<Map<String, Object>>> tables = new HashMap<>();
	private final Map<String, Object> sessions = new HashMap<>();
	/** Uploaded files by name, served at /konwledge/upload/<kind>/<size>/<name>. */
	public final Map<String, byte[]> files = new ConcurrentHashMap<>();
	private int fileCount;

	@SuppressWarnings("unchecked")
	Store() {
		try (Reader in = new InputStreamReader(Store.class.getResourceAsStream("/seed.json"), StandardCharsets.UTF_8)) {
			seed = ApiServer.GSON.fromJson(in, new TypeToken<LinkedHashMap<String, Object>>() {
			}.getType());
		} catch (Exception e) {
			throw new IllegalStateException("seed.json not on the classpath", e);
		}
		for (String name : new ArrayList<>(seed.keySet()))
			if (seed.get(name) instanceof List) {
				List<Map<String, Object>> rows = (List<Map<String, Object>>) seed.remove(name);
				for (Map<String, Object> row : rows)
					if (row.get("creatTime") instanceof Long && (Long) row.get("creatTime") < 0)
						row.put("creatTime", now() + (Long) row.get("creatTime")); // seconds before the start
				tables.put(name, rows);
			}
	}

	/** The rows of a table (created empty when the seed has none). */
	public List<Map<String, Object>> table(String name) {
		return tables.computeIfAbsent(name, k -> new ArrayList<>());
	}

	/** The row whose "id" reads as `id`, or null. */
	public Map<String, Object> get(String table, Object id) {
		for (Map<String, Object> row : table(table))
			if (String.valueOf(row.get("id")).equals(String.valueOf(id)))
				return row;
		return null;
	}

	/** Appends a row, giving it the next id when it has none; answers the row. */
	public Map<String, Object> add(String table, Map<String, Object> row) {
		if (!row.containsKey("id"))
			row.put("id", nextId(table));
		table(table).add(row);
		return row;
	}

	public long nextId(String table) {
		long max = 0;
		for (Map<String, Object> row : table(table))
			max = Math.max(max, num(row.get("id")));
		return max + 1;
	}

	/** Refuses texts that hold a forbidden word (seed "forbidden"): msg "valid", data the texts with those words in red. */
	@SuppressWarnings("unchecked")
	public void checkWords(String... texts) {
		String text = String.join("<br>", texts), marked = text;
		for (Object w : (List<Object>) ((Map<String, Object>) seed.get("forbidden")).get("words"))
			marked = marked.replace(w.toString(), "<font color=\"red\">" + w + "</font>");
		if (!marked.equals(text))
			throw new ApiServer.Fail("valid", marked);
	}

	public Map<String, Object> user(Object id) {
		return get("users", id);
	}

	/** Opens a new session for the user and answers its id. */
	public String login(Map<String, Object> user) {
		String sid = UUID.randomUUID().toString().replace("-", "");
		sessions.put(sid, user.get("id"));
		return sid;
	}

	public void logout(String sid) {
		sessions.remove(sid);
	}

	public Map<String, Object> sessionUser(String sid) {
		return sid == null || !sessions.containsKey(sid) ? null : user(sessions.get(sid));
	}

	/** The author shape that lists and details show: {"nickName","sex","images":{"bigPhoto"}}, or "" for no user. */
	public Object author(Object userId) {
		Map<String, Object> u = user(userId);
		if (u == null)
			return "";
		Map<String, Object> a = map("nickName", u.get("nickName"), "sex", u.get("sex"));
		if (u.get("images") != null)
			a.put("images", u.get("images"));
		return a;
	}

	/** Keeps an uploaded file under a new name and answers that name (the "bigPhoto" value). */
	public synchronized String keep(ApiServer.Part p) {
		String ext = p.filename.contains(".") ? p.filename.substring(p.filename.lastIndexOf('.')) : ".jpg";
		String name = "f" + (++fileCount) + "_" + p.field + ext.toLowerCase();
		files.put(name, p.data);
		return name;
	}

	/** Keeps every file of the request: {"<md5 field>":{"bigPhoto","smallPhoto","big_w","big_h","small_w","small_h"}}. */
	public Map<String, Object> images(ApiServer.Req r) {
		Map<String, Object> images = new LinkedHashMap<>();
		for (ApiServer.Part p : r.files.values()) {
			String name = keep(p);
			long w = 100, h = 100;
			try {
				BufferedImage img = ImageIO.read(new ByteArrayInputStream(p.data));
				if (img != null) {
					w = img.getWidth();
					h = img.getHeight();
				}
			} catch (Exception e) {
				// not an image ImageIO reads: keep the default size
			}
			images.put(p.field, map("bigPhoto", name, "smallPhoto", name, "big_w", w, "big_h", h, "small_w", w, "small_h", h));
		}
		return images;
	}

	/** One page of rows by the request's `page` (from 1) and `count` (default 10): {"data_count":total,"data":[...]}. */
	public static Map<String, Object> page(List<?> rows, ApiServer.Req r) {
		int count = r.intParam("count", 10), from = Math.max(0, (r.intParam("page", 1) - 1) * count);
		return map("data_count", rows.size(), "data",
				new ArrayList<>(rows.subList(Math.min(from, rows.size()), Math.min(from + count, rows.size()))));
	}

	/** A deep copy (through JSON), to answer a stored row with extra fields without changing it. */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> copy(Map<String, Object> row) {
		return ApiServer.GSON.fromJson(ApiServer.GSON.toJson(row), LinkedHashMap.class);
	}

	public static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	/** A whole number from a number or numeric text ("3", 3, "3.5" → 3). */
	public static long num(Object o) {
		return new BigDecimal(String.valueOf(o).trim()).longValue();
	}

	/** Unix time in seconds. */
	public static long now() {
		return System.currentTimeMillis() / 1000;
	}

	static String mime(String name) {
		name = name.toLowerCase();
		return name.endsWith(".png") ? "image/png" : name.endsWith(".gif") ? "image/gif" : "image/jpeg";
	}
}
