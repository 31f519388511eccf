// Stand-in server's paper endpoints: paper/list, detail, buy, rating, commentPaper, add, myList, and collect/list.
package com.pc.knowledge.server;

import static com.pc.knowledge.server.ApiServer.fail;
import static com.pc.knowledge.server.ApiServer.ok;
import static com.pc.knowledge.server.Store.map;
import static com.pc.knowledge.server.Store.num;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class PaperApi {

	static void register(ApiServer s) {
		Store st = s.store;

		s.route("paper/list", r -> {
			String job = r.param("jobId", "-1"), free = r.param("free", "0"), user = r.param("userId"), company = r.param("companyId");
			List<Map<String, Object>> rows = new ArrayList<>();
			for (Map<String, Object> p : st.table("papers")) {
				long price = num(p.get("price"));
				if ((job.equals("-1") || job.equals(str(p.get("jobId")))) && (free.equals("0") || free.equals("1") == (price == 0))
						&& (!r.param("essence", "0").equals("1") || "1".equals(str(p.get("essence"))))
						&& (user == null || user.equals(str(p.get("userId")))) && (company == null || company.equals(str(p.get("companyId")))))
					rows.add(0, row(st, p));
			}
			return ok(Store.page(rows, r));
		});

		s.route("paper/myList", r -> {
			Object me = r.user().get("id");
			List<Map<String, Object>> rows = new ArrayList<>();
			for (Map<String, Object> p : st.table("papers"))
				if (r.param("type", "1").equals("1") ? str(me).equals(str(p.get("userId"))) : bought(st, me, p) != null)
					rows.add(0, row(st, p));
			Map<String, Object> page = Store.page(rows, r);
			page.put("users", map());
			return ok(page);
		});

		s.route("paper/detail", r -> {
			Map<String, Object> me = r.user(), p = paper(st, r.param("paperId"));
			boolean own = str(me.get("id")).equals(str(p.get("userId"))), has = has(st, me.get("id"), p);
			List<Object> items = new ArrayList<>();
			for (Object o : (List<?>) p.get("items")) {
				Map<String, Object> item = Store.copy(cast(o));
				if (!has && num(item.get("type")) == 0)
					item.put("content", ""); // the answers open once bought
				items.add(item);
			}
			List<Map<String, Object>> answers = new ArrayList<>();
			for (Map<String, Object> a : st.table("paperAnswers"))
				if (str(a.get("paperId")).equals(str(p.get("id"))))
					answers.add(answer(st, a));
			Map<String, Object> d = Store.page(answers, r);
			d.put("info", row(st, p));
			d.put("items", items);
			d.put("images", p.get("images") == null ? new ArrayList<>() : p.get("images"));
			d.put("hasBuy", has ? 1 : 0);
			d.put("hasRate", rated(st, me.get("id"), p) != null ? 1 : 0);
			d.put("storage", own ? 0 : collected(st, me.get("id"), p.get("id")) ? 2 : 1);
			return ok(d);
		});

		s.route("paper/buy", r -> {
			Map<String, Object> me = r.user(), p = paper(st, r.param("id"));
			long price = num(p.get("price"));
			if (str(me.get("id")).equals(str(p.get("userId"))))
				throw fail("不能购买自己的套题");
			if (price == 0)
				throw fail("免费套题无需购买");
			if (bought(st, me.get("id"), p) != null)
				throw fail("您已经购买过该套题");
			UserApi.record(st, "goldRecords", me.get("id"), -price, "购买套题：" + p.get("describes"), 0, p.get("id"));
			UserApi.record(st, "goldRecords", p.get("userId"), price, "出售套题：" + p.get("describes"), 1, p.get("id"));
			UserApi.message(st, p.get("userId"), 8, p.get("id"), me.get("id"));
			p.put("buyCount", num(p.get("buyCount")) + 1);
			st.add("paperBuys", map("userId", me.get("id"), "paperId", p.get("id"), "price", price, "creatTime", Store.now()));
			return ok("");
		});

		s.route("paper/rating", r -> {
			Map<String, Object> me = r.user(), p = paper(st, r.param("paperId"));
			if (str(me.get("id")).equals(str(p.get("userId"))))
				throw fail("自己的套题，不能打分");
			if (!has(st, me.get("id"), p))
				throw fail("购买以后才能进行打分");
			if (rated(st, me.get("id"), p) != null)
				throw fail("您已经对这个套题打分");
			long score = Math.round(Double.parseDouble(r.param("score", "0")));
			if (score < 1 || score > 5)
				throw fail("分数不正确");
			st.add("paperRatings", map("userId", me.get("id"), "paperId", p.get("id"), "score", score));
			p.put("score", num(p.get("score")) + score);
			p.put("scoreCount", num(p.get("scoreCount")) + 1);
			return ok("");
		});

		s.route("paper/commentPaper", r -> {
			Map<String, Object> me = r.user(), p = paper(st, r.param("paperId"));
			String content = QuestionApi.unescape(r.param("content", "")).trim();
			if (content.isEmpty())
				throw fail("答案不能为空");
			Map<String, Object> reply = r.param("answerId") == null ? null : st.get("paperAnswers", r.param("answerId"));
			if (r.param("answerId") != null && (reply == null || !str(reply.get("paperId")).equals(str(p.get("id")))))
				throw fail("回复的答案不存在");
			long floor = 1;
			for (Map<String, Object> a : st.table("paperAnswers"))
				if (str(a.get("paperId")).equals(str(p.get("id"))))
					floor++;
			Map<String, Object> a = st.add("paperAnswers", map("paperId", p.get("id"), "userId", me.get("id"), "floor", floor,
					"blockId", "0", "content", content, "images", st.images(r), "creatTime", Store.now(),
					"answerId", reply == null ? 0L : reply.get("id")));
			Map<String, Object> out = answer(st, a);
			out.remove("reply"); // the app attaches the replied row itself
			return ok(out);
		});

		s.route("paper/add", r -> {
			Map<String, Object> me = r.user();
			String describes = QuestionApi.unescape(r.param("describes", "")).trim();
			if (describes.isEmpty())
				throw fail("描述为必填项");
			st.checkWords(describes);
			if (st.get("companies", r.param("companyId")) == null)
				throw fail("公司为必填项");
			long price = num(r.param("price", "0"));
			if (price < 0)
				throw fail("价格不正确");
			Map<String, Object> kept = st.images(r);
			List<Object> images = new ArrayList<>(), items = new ArrayList<>();
			for (Map.Entry<String, Object> e : kept.entrySet()) {
				Map<String, Object> im = cast(e.getValue());
				images.add(map("imageKey", e.getKey(), "bigPhoto", im.get("bigPhoto"), "big_w", im.get("big_w"), "big_h", im.get("big_h")));
			}
			for (int n = 1; r.param("type" + n) != null; n++)
				items.add(map("type", num(r.param("type" + n)), "title", QuestionApi.unescape(r.param("title" + n, "")),
						"content", QuestionApi.unescape(r.param("content" + n, "")), "onlyphoto", r.param("onlyphoto" + n, "")));
			if (items.isEmpty())
				throw fail("你的套题没有题目");
			Map<String, Object> p = st.add("papers", map("userId", me.get("id"), "describes", describes, "essence", "0", "price", price,
					"buyCount", 0L, "jobId", r.param("jobId", "-1"), "jobLevelId", r.param("jobLevelId", ""), "companyId",
					r.param("companyId"), "creatTime", Store.now(), "score", 0L, "scoreCount", 0L, "items", items, "images", images));
			return ok(map("id", p.get("id")));
		});

		s.route("collect/list", r -> {
			Object me = r.user().get("id");
			String type = r.param("collectType", "0");
			List<Map<String, Object>> rows = new ArrayList<>();
			for (Map<String, Object> c : st.table("collects"))
				if (str(me).equals(str(c.get("userId"))) && type.equals(str(c.get("collectType")))) {
					Map<String, Object> item = st.get(type.equals("1") ? "papers" : "questions", c.get("collectId"));
					if (item != null)
						rows.add(0, type.equals("1") ? row(st, item) : QuestionApi.row(st, item));
				}
			return ok(Store.page(rows, r));
		});
	}

	/** The paper as lists and the detail header read it (B7): author, company, job name, first question with its images. */
	static Map<String, Object> row(Store st, Map<String, Object> p) {
		Map<String, Object> m = Store.copy(p);
		m.put("nickName", st.author(p.get("userId")));
		Map<String, Object> c = st.get("companies", p.get("companyId"));
		if (c != null)
			m.put("company", map("id", c.get("id"), "name", c.get("name"), "project", c.get("project")));
		Map<String, Object> job = st.get("jobs", p.get("jobId"));
		m.put("jobName", job == null ? "其他" : job.get("jobName"));
		List<?> items = (List<?>) p.get("items");
		if (items != null && !items.isEmpty()) {
			Map<String, Object> first = Store.copy(cast(items.get(0)));
			for (String k : new String[] { "title", "content", "onlyphoto" })
				first.putIfAbsent(k, "");
			first.put("images", p.get("images") == null ? new ArrayList<>() : p.get("images"));
			m.put("items", first);
		} else
			m.remove("items");
		m.remove("images");
		return m;
	}

	private static Map<String, Object> answer(Store st, Map<String, Object> a) {
		Map<String, Object> m = Store.copy(a);
		Object author = st.author(a.get("userId"));
		if (author instanceof Map)
			m.put("nickName", author);
		Map<String, Object> reply = num(a.get("answerId")) > 0 ? st.get("paperAnswers", a.get("answerId")) : null;
		if (reply != null)
			m.put("reply", Store.copy(reply));
		return m;
	}

	private static Map<String, Object> paper(Store st, String id) {
		Map<String, Object> p = st.get("papers", id);
		if (p == null)
			throw fail("套题不存在");
		return p;
	}

	/** Free, own or bought: the reader sees the whole paper. */
	private static boolean has(Store st, Object userId, Map<String, Object> p) {
		return num(p.get("price")) == 0 || str(userId).equals(str(p.get("userId"))) || bought(st, userId, p) != null;
	}

	private static Map<String, Object> bought(Store st, Object userId, Map<String, Object> p) {
		return find(st, "paperBuys", userId, p.get("id"));
	}

	private static Map<String, Object> rated(Store st, Object userId, Map<String, Object> p) {
		return find(st, "paperRatings", userId, p.get("id"));
	}

	private static Map<String, Object> find(Store st, String table, Object userId, Object paperId) {
		for (Map<String, Object> row : st.table(table))
			if (str(userId).equals(str(row.get("userId"))) && str(paperId).equals(str(row.get("paperId"))))
				return row;
		return null;
	}

	private static boolean collected(Store st, Object userId, Object paperId) {
		for (Map<String, Object> c : st.table("collects"))
			if (str(userId).equals(str(c.get("userId"))) && "1".equals(str(c.get("collectType"))) && str(paperId).equals(str(c.get("collectId"))))
				return true;
		return false;
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> cast(Object o) {
		return (Map<String, Object>) o;
	}

	private static String str(Object o) {
		return String.valueOf(o);
	}
}
