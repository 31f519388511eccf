// Stand-in server's circle and company endpoints: quan/*, company/*, user/attention (users and companies), user/myBBS.
//
// Tables: "quans" posts {id, type 0 company / 1 job / 2 码农 / 3 interview / 4 theme / 5 home banner, userId, companyId,
//   jobId, jobName, themeId, difficulty, result, title, content, images, creatTime, isessence, answer_count, blockId}
//   (banners: typeId "1" opens the post, else `content` is a link); "quanAnswers" floors {id, quanId, floor, userId,
//   content, images, praise, tread, replyId, blockId, creatTime}; "quanPraises" {userId, answerId, declare} (one vote per
//   user and floor); "quanTypes" theme circles; "quanNotices" {quanType, themeId, title, style "0" link (orther) / "1" post
//   (typeId, noticeId)}; "companies" (status "0" = added by a user, waiting for review: not listed); "companyRatings"
//   {companyId, userId, 5 scores} (one per user, a new one replaces it); "attentions" {userId, type "0" user / "1" company,
//   targetId, creatTime}.
// For other areas: company(st, row, viewer) is the company shape that lists read; post(st, row) a post row of the lists.
package com.pc.knowledge.server;

import static com.pc.knowledge.server.ApiServer.fail;
import static com.pc.knowledge.server.ApiServer.ok;
import static com.pc.knowledge.server.Store.map;
import static com.pc.knowledge.server.Store.num;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

class QuanApi {

	static final String[] SCORES = { "wagescore", "atmospherescore", "pressurescore", "jobscore", "prospectscore" };
	static final String[] T = { "quan_c", "quan_j", "quan_p", "quan_i", "quan_t", "quan_h" };
	static final String[] QUAN_TYPE = { "company", "job", "acmen", "invite", "theme", "home" };
	static final String[] DETAIL = { "company", "job", "acmen", "invite", "theme" };

	static void register(ApiServer s) {
		Store st = s.store;

		s.route("quan/quanHome", r -> {
			r.user();
			List<Object> themes = new ArrayList<>();
			for (Map<String, Object> t : st.table("quanTypes")) {
				Map<String, Object> theme = Store.copy(t);
				List<Object> cover = new ArrayList<>();
				for (Map<String, Object> q : posts(st, x -> is(x, "type", 4) && is(x, "themeId", t.get("id"))))
					if (q.get("images") instanceof Map && !((Map<?, ?>) q.get("images")).isEmpty() && cover.isEmpty())
						cover.add(map("cover", ((Map<?, ?>) q.get("images")).keySet().iterator().next(), "images", q.get("images")));
				theme.put("cover", cover);
				themes.add(theme);
			}
			List<Object> banner = new ArrayList<>();
			for (Map<String, Object> q : posts(st, x -> is(x, "type", 5)))
				banner.add(map("id", q.get("id"), "typeId", String.valueOf(q.get("typeId")), "title", q.get("title"), "content",
						q.get("content"), "cover", String.valueOf(q.getOrDefault("cover", "")), "images", q.getOrDefault("images", map())));
			return ok(map("themes", themes, "banner", banner));
		});

		s.route("quan/themeQuan", r -> {
			r.user();
			if (st.get("quanTypes", r.param("id")) == null)
				throw fail("圈子不存在");
			return ok(circle(st, r, 4, q -> is(q, "themeId", r.param("id"))));
		});
		s.route("quan/jobQuan", r -> {
			Map<String, Object> u = r.user();
			Map<String, Object> m = circle(st, r, 1, q -> is(q, "jobId", u.get("jobId")));
			m.put("job_count", (long) count(st.table("users"), x -> is(x, "jobId", u.get("jobId"))));
			return ok(m);
		});
		s.route("quan/acmenQuan", r -> {
			r.user();
			Map<String, Object> m = circle(st, r, 2, q -> true);
			m.put("person_count", (long) st.table("users").size());
			return ok(m);
		});
		s.route("quan/inviteQuan", r -> {
			r.user();
			String c = r.param("companyId");
			return ok(circle(st, r, 3, q -> c == null || is(q, "companyId", c)));
		});
		s.route("quan/companyQuan", r -> {
			Map<String, Object> u = r.user();
			Map<String, Object> c = st.get("companies", r.param("companyId", String.valueOf(u.get("companyId"))));
			if (c == null)
				return ok(map("company", "-1"));
			return ok(map("company", company(st, c, u), "data",
					Store.page(rows(st, posts(st, q -> is(q, "type", 0) && is(q, "companyId", c.get("id")))), r)));
		});

		for (int i = 0; i < DETAIL.length; i++) {
			int type = i;
			s.route("quan/" + DETAIL[i] + "QuanDetail", r -> detail(st, r, type));
		}
		s.route("quan/quanHomeDetail", r -> detail(st, r, 5));

		s.route("quan/comment", r -> {
			Map<String, Object> u = r.user();
			Map<String, Object> q = st.get("quans", r.param("quanId"));
			if (q == null || (is(q, "type", 5) && !is(q, "typeId", "1")))
				throw fail("帖子不存在");
			String content = unescape(r.param("content", "")).trim();
			if (content.isEmpty())
				throw fail("内容不能为空");
			Map<String, Object> reply = null;
			if (r.param("answerId") != null && (reply = st.get("quanAnswers", r.param("answerId"))) == null)
				throw fail("回复的楼层不存在");
			List<Map<String, Object>> floors = floors(st, q.get("id"));
			Map<String, Object> a = map("quanId", q.get("id"), "floor", (long) floors.size() + 1, "userId", u.get("id"),
					"content", content, "praise", 0L, "tread", 0L, "blockId", "0", "creatTime", Store.now());
			if (!r.files.isEmpty())
				a.put("images", st.images(r));
			if (reply != null)
				a.put("replyId", reply.get("id"));
			st.add("quanAnswers", a);
			q.put("answer_count", num(q.get("answer_count")) + 1);
			if (!is(q, "userId", u.get("id")))
				UserApi.message(st, q.get("userId"), 10, q.get("id"), u.get("id"), "content", content, "type", q.get("type"));
			Map<String, Object> row = floor(st, a, u);
			row.put("answerId", reply == null ? 0L : num(reply.get("id")));
			return ok(row);
		});

		s.route("quan/praiseQuan", r -> {
			Map<String, Object> u = r.user();
			Map<String, Object> a = st.get("quanAnswers", r.param("answerId"));
			if (a == null)
				throw fail("楼层不存在");
			for (Map<String, Object> p : st.table("quanPraises"))
				if (is(p, "userId", u.get("id")) && is(p, "answerId", a.get("id")))
					throw fail("你已经评价过了");
			boolean praise = "1".equals(r.param("declare"));
			st.add("quanPraises", map("userId", u.get("id"), "answerId", a.get("id"), "declare", praise ? "1" : "0"));
			String k = praise ? "praise" : "tread";
			a.put(k, num(a.get(k)) + 1);
			return ok(map(k, a.get(k)));
		});

		s.route("quan/quanType", r -> {
			r.user();
			return ok(st.table("quanTypes"));
		});

		String[] adds = { "addCompanyQuan", "addJobQuan", "addAcmenQuan", "addInviteQuan", "addThemeQuan" };
		for (int i = 0; i < adds.length; i++) {
			int type = i;
			s.route("quan/" + adds[i], r -> {
				Map<String, Object> u = r.user();
				String title = r.param("title", "").trim(), content = unescape(r.param("content", "")).trim();
				if (title.isEmpty() || content.replaceAll("\\[=\\w+=\\]", "").trim().isEmpty())
					throw fail("标题和内容不能为空");
				Map<String, Object> q = map("type", (long) type, "userId", u.get("id"), "title", title, "content", content,
						"creatTime", Store.now(), "isessence", "0", "answer_count", 0L, "blockId", "0");
				if (type == 0 || type == 3) {
					Map<String, Object> c = st.get("companies", r.param("companyId", type == 0 ? String.valueOf(u.get("companyId")) : ""));
					if (c == null)
						throw fail("必须选择一个公司");
					q.put("companyId", c.get("id"));
				}
				if (type == 1)
					q.put("jobId", u.get("jobId"));
				if (type == 3) {
					Map<String, Object> job = st.get("jobs", r.param("jobId"));
					q.put("jobId", r.param("jobId", "0"));
					q.put("jobName", r.param("jobName", job == null ? "" : String.valueOf(job.get("jobName"))));
					q.put("difficulty", (long) r.intParam("difficulty", 0));
					q.put("result", (long) r.intParam("result", 0));
				}
				if (type == 4) {
					if (st.get("quanTypes", r.param("id")) == null)
						throw fail("必须选择一个圈子");
					q.put("themeId", num(r.param("id")));
				}
				if (!r.files.isEmpty())
					q.put("images", st.images(r));
				st.add("quans", q);
				return ok(map("id", q.get("id")));
			});
		}

		s.route("company/companyList", r -> {
			Map<String, Object> u = r.user();
			List<Object> list = new ArrayList<>();
			for (Map<String, Object> c : st.table("companies"))
				if (!is(c, "status", "0"))
					list.add(company(st, c, u));
			return ok(Store.page(list, r));
		});

		s.route("company/rating", r -> {
			Map<String, Object> u = r.user();
			Map<String, Object> c = st.get("companies", r.param("companyId"));
			if (c == null)
				throw fail("公司不存在");
			Map<String, Object> rating = map("companyId", c.get("id"), "userId", u.get("id"));
			double sum = 0;
			for (String k : SCORES) {
				double v = Double.parseDouble(r.param(k, "0"));
				if (v < 0 || v > 5)
					throw fail("打分只能是0到5");
				rating.put(k, v);
				sum += v;
			}
			if (sum == 0)
				throw fail("请先打分");
			st.table("companyRatings").removeIf(x -> is(x, "companyId", c.get("id")) && is(x, "userId", u.get("id")));
			st.add("companyRatings", rating);
			return ok(company(st, c, u).get("scores"));
		});

		s.route("company/addCompany", r -> {
			Map<String, Object> u = r.user();
			String name = r.param("companyName", "").trim();
			if (name.isEmpty())
				throw fail("公司名称不能为空");
			st.checkWords(name, unescape(r.param("content", "")));
			for (Map<String, Object> c : st.table("companies"))
				if (name.equals(c.get("name")))
					throw fail(is(c, "status", "0") ? "该公司正在审核中" : "该公司已存在");
			Map<String, Object> c = map("id", String.valueOf(st.nextId("companies")), "name", name, "project", "",
					"content", unescape(r.param("content", "")), "basic", "", "weburl", "", "fraud", "0", "source", "0",
					"logo", r.param("logo", ""), "images", st.images(r), "status", "0", "userId", u.get("id"),
					"creatTime", Store.now());
			st.add("companies", c);
			return ok(map("id", c.get("id")));
		});

		s.route("user/attention", r -> {
			Map<String, Object> u = r.user();
			String type = r.param("type", "0"), id = r.param("id");
			if ("1".equals(type) ? st.get("companies", id) == null : st.user(id) == null)
				throw fail("1".equals(type) ? "公司不存在" : "用户不存在");
			if ("0".equals(type) && is(u, "id", id))
				throw fail("不能关注自己");
			Predicate<Map<String, Object>> mine = x -> is(x, "userId", u.get("id")) && is(x, "type", type) && is(x, "targetId", id);
			boolean has = count(st.table("attentions"), mine) > 0;
			if ("1".equals(r.param("hasAttention"))) {
				if (has)
					throw fail("已经关注过了");
				st.add("attentions", map("userId", u.get("id"), "type", type, "targetId", id, "creatTime", Store.now()));
			} else if (!st.table("attentions").removeIf(mine))
				throw fail("还没有关注");
			return ok("");
		});

		s.route("user/myBBS", r -> {
			Map<String, Object> u = r.user();
			Object userId = r.param("userId", String.valueOf(u.get("id")));
			return ok(Store.page(rows(st, posts(st, q -> is(q, "userId", userId) && !is(q, "type", 5))), r));
		});
	}

	/** The list page of a circle: {day_count, data_count, notes, data}. */
	static Map<String, Object> circle(Store st, ApiServer.Req r, int type, Predicate<Map<String, Object>> in) {
		List<Map<String, Object>> all = posts(st, q -> is(q, "type", type) && in.test(q));
		long dayStart = Store.now() - Store.now() % 86400;
		List<Object> notes = new ArrayList<>();
		for (Map<String, Object> n : st.table("quanNotices"))
			if (is(n, "quanType", type) && (type != 4 || is(n, "themeId", r.param("id"))))
				notes.add(n);
		Map<String, Object> m = Store.page(rows(st, all), r);
		m.put("day_count", (long) count(all, q -> num(q.get("creatTime")) >= dayStart));
		m.put("notes", notes);
		return m;
	}

	/** A post with its floors: {info, canStorage, hasStorage, answer:{data_count, data}}. */
	static Object detail(Store st, ApiServer.Req r, int type) {
		Map<String, Object> u = r.user();
		Map<String, Object> q = st.get("quans", r.param("id"));
		if (q == null || !is(q, "type", type) || (type == 5 && !is(q, "typeId", "1")))
			throw fail("帖子不存在");
		Map<String, Object> info = post(st, q);
		boolean stored = false;
		for (Map<String, Object> c : st.table("collects"))
			if (is(c, "userId", u.get("id")) && is(c, "collectType", "2") && is(c, "collectId", q.get("id")))
				stored = true;
		List<Object> floors = new ArrayList<>();
		for (Map<String, Object> a : floors(st, q.get("id")))
			floors.add(floor(st, a, u));
		return ok(map("info", info, "canStorage", type != 5, "hasStorage", stored, "answer", Store.page(floors, r)));
	}

	/** A post as the lists and the detail header read it. */
	static Map<String, Object> post(Store st, Map<String, Object> q) {
		Map<String, Object> p = Store.copy(q);
		int type = (int) num(q.get("type"));
		p.put("nickName", st.author(q.get("userId")));
		p.put("t", T[type]);
		p.put("quan_type", QUAN_TYPE[type]);
		p.put("answercount", q.get("answer_count"));
		if (q.get("companyId") != null) {
			Map<String, Object> c = st.get("companies", q.get("companyId"));
			Map<String, Object> brief = map("id", String.valueOf(q.get("companyId")), "name", c == null ? "" : c.get("name"),
					"project", c == null ? "" : c.get("project"));
			if (c != null && c.get("images") instanceof Map && ((Map<?, ?>) c.get("images")).get(c.get("logo")) != null)
				brief.put("images", ((Map<?, ?>) c.get("images")).get(c.get("logo")));
			p.put("company", brief);
		}
		if (type == 1) {
			Map<String, Object> job = st.get("jobs", q.get("jobId"));
			p.put("jobName", job == null ? "" : job.get("jobName"));
		}
		if (type == 4) {
			Map<String, Object> t = st.get("quanTypes", q.get("themeId"));
			p.put("theme", t == null ? "" : t.get("name"));
		}
		return p;
	}

	/** A floor as the detail list reads it, with the viewer's vote ("declare") and the floor it replies to. */
	static Map<String, Object> floor(Store st, Map<String, Object> a, Map<String, Object> viewer) {
		Map<String, Object> f = Store.copy(a);
		f.put("nickName", st.author(a.get("userId")));
		f.put("userId", String.valueOf(a.get("userId")));
		for (Map<String, Object> p : st.table("quanPraises"))
			if (is(p, "userId", viewer.get("id")) && is(p, "answerId", a.get("id")))
				f.put("declare", p.get("declare"));
		Map<String, Object> reply = a.get("replyId") == null ? null : st.get("quanAnswers", a.get("replyId"));
		if (reply != null)
			f.put("reply", map("id", reply.get("id"), "floor", reply.get("floor"), "content", reply.get("content"),
					"nickName", st.author(reply.get("userId"))));
		return f;
	}

	/** A company as the lists read it: id as text, scores averaged (whole numbers), counts, the viewer's follow. */
	static Map<String, Object> company(Store st, Map<String, Object> c, Map<String, Object> viewer) {
		Map<String, Object> m = Store.copy(c);
		Object id = c.get("id");
		m.put("id", String.valueOf(id));
		Map<?, ?> seed = c.get("scores") instanceof Map ? (Map<?, ?>) c.get("scores") : map();
		Map<String, Object> scores = map();
		List<Map<String, Object>> ratings = new ArrayList<>();
		for (Map<String, Object> x : st.table("companyRatings"))
			if (is(x, "companyId", id))
				ratings.add(x);
		for (String k : SCORES) {
			double sum = seed.get(k) == null ? 0 : Double.parseDouble(String.valueOf(seed.get(k)));
			for (Map<String, Object> x : ratings)
				sum += (Double) x.get(k);
			scores.put(k, Math.round(sum / (ratings.size() + (seed.get(k) == null ? 0 : 1))));
		}
		m.put("scores", scores);
		m.put("question_n", String.valueOf(count(st.table("questions"), x -> is(x, "companyId", id))));
		m.put("paper_n", String.valueOf(count(st.table("papers"), x -> is(x, "companyId", id))));
		m.put("invite_n", String.valueOf(count(st.table("quans"), x -> is(x, "type", 3) && is(x, "companyId", id))));
		if (viewer != null)
			m.put("hasAttention", count(st.table("attentions"),
					x -> is(x, "userId", viewer.get("id")) && is(x, "type", "1") && is(x, "targetId", id)) > 0 ? "1" : "0");
		return m;
	}

	static List<Map<String, Object>> posts(Store st, Predicate<Map<String, Object>> in) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> q : st.table("quans"))
			if (in.test(q))
				list.add(0, q);
		return list;
	}

	static List<Object> rows(Store st, List<Map<String, Object>> posts) {
		List<Object> list = new ArrayList<>();
		for (Map<String, Object> q : posts)
			list.add(post(st, q));
		return list;
	}

	static List<Map<String, Object>> floors(Store st, Object quanId) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> a : st.table("quanAnswers"))
			if (is(a, "quanId", quanId))
				list.add(a);
		return list;
	}

	static boolean is(Map<String, Object> row, String key, Object value) {
		Object v = row.get(key);
		if (v instanceof Number && value != null && String.valueOf(value).matches("-?\\d+"))
			return num(v) == num(value);
		return String.valueOf(v).equals(String.valueOf(value));
	}

	static long count(List<Map<String, Object>> rows, Predicate<Map<String, Object>> in) {
		return rows.stream().filter(in).count();
	}

	/** Undoes the app's StringEscapeUtils.escapeJava (\n, \", \\, \\uXXXX ...). */
	static String unescape(String s) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			if (ch != '\\' || i + 1 >= s.length()) {
				out.append(ch);
				continue;
			}
			char n = s.charAt(++i);
			if (n == 'u' && i + 4 < s.length()) {
				out.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16));
				i += 4;
			} else
				out.append(n == 'n' ? '\n' : n == 't' ? '\t' : n == 'r' ? '\r' : n == 'b' ? '\b' : n == 'f' ? '\f' : n);
		}
		return out.toString();
	}
}
