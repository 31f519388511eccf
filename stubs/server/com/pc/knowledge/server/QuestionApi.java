// Stand-in server's question endpoints (question/*), the invite picker's user/getUserList, and the shared collect/add, collect/tip.
package com.pc.knowledge.server;

import static com.pc.knowledge.server.ApiServer.fail;
import static com.pc.knowledge.server.ApiServer.ok;
import static com.pc.knowledge.server.Store.map;
import static com.pc.knowledge.server.Store.num;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

class QuestionApi {

	static void register(ApiServer s) {
		Store st = s.store;

		s.route("question/list", r -> {
			String job = r.param("jobId", "-1"), status = r.param("status", "-1"), user = r.param("userId"),
					company = r.param("companyId");
			boolean essence = "1".equals(r.param("essence")), rich = "1".equals(r.param("isRich"));
			return ok(Store.page(rows(st, q -> ("-1".equals(job) || same(q.get("jobId"), job))
					&& ("-1".equals(status) || same(q.get("status"), status)) && (user == null || same(q.get("userId"), user))
					&& (company == null || same(q.get("companyId"), company)) && (!essence || same(q.get("essence"), "1"))
					&& (!rich || num(q.get("gold")) > 50 || num(q.get("point")) > 50)), r));
		});

		s.route("question/myQuestion", r -> {
			Object me = r.user().get("id");
			boolean mine = "1".equals(r.param("type", "1"));
			return ok(Store.page(rows(st, q -> mine ? same(q.get("userId"), me) : !same(q.get("userId"), me)
					&& st.table("answers").stream().anyMatch(a -> same(a.get("questionId"), q.get("id")) && same(a.get("userId"), me))), r));
		});

		s.route("question/questionInfo", r -> {
			Map<String, Object> me = r.user(), q = question(st, r);
			boolean own = same(q.get("userId"), me.get("id"));
			if (r.intParam("page", 1) == 1)
				q.put("readcount", num(q.get("readcount")) + 1);
			Map<String, Object> info = row(st, q);
			Map<String, Object> pattern = st.get("pattern", q.get("patternId"));
			info.put("pattern", pattern == null ? "" : pattern.get("patterName"));
			List<Object> invite = new ArrayList<>();
			for (Object id : invited(q))
				invite.add(st.author(id));
			List<Map<String, Object>> answers = new ArrayList<>();
			for (Map<String, Object> a : st.table("answers"))
				if (same(a.get("questionId"), q.get("id")))
					answers.add(answer(st, a, q, me, true));
			return ok(map("info", info, "number", map("receve", q.get("receve") == null ? 0 : q.get("receve")), "invite", invite,
					"canAnswer", !own && canAnswer(q, me), "canStorage", !own, "hasStorage", collect(st, me, "0", q.get("id")) != null,
					"canEdit", own, "answer", Store.page(answers, r)));
		});

		s.route("question/answerQuestion", r -> {
			Map<String, Object> me = r.user(), q = question(st, r);
			String content = unescape(r.param("content", ""));
			Map<String, Object> parent = r.param("answerId") == null ? null : st.get("answers", r.param("answerId"));
			if (content.trim().isEmpty())
				throw fail("内容不能为空");
			if (r.param("answerId") != null && (parent == null || !same(parent.get("questionId"), q.get("id"))))
				throw fail("该回答不存在");
			if (parent == null) {
				if (same(q.get("userId"), me.get("id")))
					throw fail("不能回答自己的题目，只能评论");
				if (!same(q.get("status"), 0))
					throw fail("题目已关闭");
				if (expired(q))
					throw fail("答题时间已结束");
				if (!canAnswer(q, me))
					throw fail("您不在邀请回答的范围之内，只能评论");
			}
			long floor = st.table("answers").stream().filter(a -> same(a.get("questionId"), q.get("id"))).count() + 1;
			Map<String, Object> a = map("questionId", q.get("id"), "userId", me.get("id"), "content", content, "floor", floor,
					"praise", 0, "tread", 0, "blockId", 0, "creatTime", Store.now());
			if (parent != null)
				a.put("replyId", parent.get("id"));
			if (!r.files.isEmpty())
				a.put("images", st.images(r));
			st.add("answers", a);
			Object to = parent == null ? q.get("userId") : parent.get("userId");
			if (!same(to, me.get("id")))
				UserApi.message(st, to, parent == null ? 7 : 6, q.get("id"), me.get("id"), "content", content);
			q.put("answer_count", floor);
			Map<String, Object> out = answer(st, a, q, me, false);
			out.put("answerId", parent == null ? 0 : parent.get("id"));
			return ok(out);
		});

		s.route("question/praiseQuestion", r -> {
			Map<String, Object> me = r.user(), a = st.get("answers", r.param("answerId"));
			if (a == null)
				throw fail("该回答不存在");
			if (vote(st, me, a) != null)
				throw fail("您已经评价过了");
			boolean like = "1".equals(r.param("declare"));
			st.add("praises", map("userId", me.get("id"), "answerId", a.get("id"), "declare", like ? "1" : "0"));
			a.put(like ? "praise" : "tread", num(a.get(like ? "praise" : "tread")) + 1);
			return ok(map("praise", a.get("praise"), "tread", a.get("tread")));
		});

		s.route("question/bestQuestion", r -> {
			Map<String, Object> q = owned(st, r), a = st.get("answers", r.param("answerId"));
			if (a == null || !same(a.get("questionId"), q.get("id")) || a.get("replyId") != null || same(a.get("userId"), q.get("userId")))
				throw fail("只能选择回答者的答案");
			pay(st, a.get("userId"), q, "最佳答案奖励", 4, 9);
			UserApi.message(st, a.get("userId"), 5, q.get("id"), q.get("userId"), "content", a.get("content"));
			a.put("best", "true");
			q.put("status", 1);
			q.put("bestId", a.get("id"));
			return ok(map("status", 1));
		});

		s.route("question/questionClose", r -> {
			Map<String, Object> q = owned(st, r);
			if (st.table("answers").stream().anyMatch(a -> same(a.get("questionId"), q.get("id")) && respondent(a, q)))
				throw fail("已有人回答，不能关闭");
			pay(st, q.get("userId"), q, "关闭题目，返还赏金", 5, 10);
			q.put("status", 1);
			return ok(map("status", 1));
		});

		s.route("question/changeQuestion", r -> {
			Map<String, Object> q = owned(st, r);
			String title = r.param("questionTitle", ""), content = unescape(r.param("quesitonContent", ""));
			if (title.trim().isEmpty() || content.trim().isEmpty())
				throw fail("标题和内容不能为空");
			if (num(q.get("answer_count")) > 0 && !title.equals(q.get("questionTitle")))
				throw fail("已有人回答，只能修改题目内容");
			q.put("questionTitle", title);
			q.put("questionContent", content);
			return ok(row(st, q));
		});

		s.route("question/addQuestion", r -> {
			Map<String, Object> me = r.user();
			String title = r.param("questionTitle", ""), content = unescape(r.param("quesitonContent", ""));
			long gold = num(r.param("gold", "0")), point = num(r.param("point", "0"));
			Map<String, Object> pattern = st.get("pattern", r.param("patternId", "0"));
			List<String> invite = new ArrayList<>();
			for (String id : r.param("inviteUserId", "").split(","))
				if (!id.trim().isEmpty() && !invite.contains(id.trim()))
					invite.add(id.trim());
			if (title.trim().isEmpty() || content.trim().isEmpty())
				throw fail("标题和内容不能为空");
			st.checkWords(title, content);
			if (pattern == null)
				throw fail("请选择推送方式");
			if ("1".equals(pattern.get("mustVip")) && !"1".equals(String.valueOf(me.get("isVip"))))
				throw fail("您还不是VIP");
			if (invite.size() > 10)
				throw fail("邀请人数不能超过10人");
			if (invite.contains(String.valueOf(me.get("id"))))
				throw fail("无法邀请自己答题");
			if (gold > num(me.get("userGold")) || point > num(me.get("userPoint")))
				throw fail(gold > 0 ? "金币不足" : "积分不足");
			long pushType = num(pattern.get("pushType"));
			long receve = pushType == 3 ? invite.size() : pushType == 0 ? 0 : st.table("users").stream().filter(u -> !same(u.get("id"),
					me.get("id")) && same(u.get("online"), 1) && (pushType == 1 || same(u.get("jobId"), me.get("jobId")))).count();
			Map<String, Object> q = map("userId", me.get("id"), "questionTitle", title, "questionContent", content, "status", 0,
					"limitTime", num(r.param("limitTime", "10")), "creatTime", Store.now(), "point", point, "gold", gold, "essence", "0",
					"patternId", pushType, "jobId", me.get("jobId"), "answer_count", 0, "readcount", 0, "blockId", 0, "invite", invite,
					"receve", receve);
			String company = r.param("companyId", "");
			if (!company.isEmpty() && !"null".equals(company))
				q.put("companyId", company);
			if (!r.files.isEmpty())
				q.put("images", st.images(r));
			st.add("questions", q);
			pay(st, me.get("id"), map("id", q.get("id"), "gold", -gold, "point", -point), "发布题目：" + title, 2, 2);
			for (String id : invite)
				UserApi.message(st, id, 3, q.get("id"), me.get("id"), "questionTitle", title, "gold", gold, "point", point);
			return ok(row(st, q));
		});

		s.route("user/getUserList", r -> {
			Map<String, Object> me = r.user();
			String type = r.param("type", "0");
			Map<String, Object> data = map();
			if (!"2".equals(type)) {
				List<Object> online = new ArrayList<>();
				for (Map<String, Object> u : st.table("users"))
					if (same(u.get("online"), 1))
						online.add(UserApi.person(st, u));
				data.put("online", Store.page(online, r));
			}
			if (!"1".equals(type)) {
				List<Object> followed = new ArrayList<>();
				for (String id : UserApi.follows(st, me.get("id"), "0"))
					if (st.user(id) != null)
						followed.add(UserApi.person(st, st.user(id)));
				data.put("attention", Store.page(followed, r));
			}
			return ok(data);
		});

		s.route("collect/add", r -> {
			Map<String, Object> me = r.user();
			String type = r.param("collectType", "0"), id = r.param("collectId");
			Map<String, Object> c = collect(st, me, type, id);
			if ("1".equals(r.param("collect")) && c == null)
				st.add("collects", map("userId", me.get("id"), "collectType", type, "collectId", id, "creatTime", Store.now()));
			else if ("0".equals(r.param("collect")) && c != null)
				st.table("collects").remove(c);
			return ok(map("collect", collect(st, me, type, id) == null ? "0" : "1"));
		});

		s.route("collect/tip", r -> {
			Map<String, Object> me = r.user();
			st.add("tips", map("userId", me.get("id"), "tipId", r.param("tipId"), "tipFrom", r.param("tipFrom"), "tipType",
					r.param("tipType"), "creatTime", Store.now()));
			return ok("");
		});
	}

	/** Moves a question's gold and points to (or, when negative, from) a user, recorded with the given record types. */
	static void pay(Store st, Object userId, Map<String, Object> q, String reason, int goldType, int pointType) {
		if (num(q.get("gold")) != 0)
			UserApi.record(st, "goldRecords", userId, num(q.get("gold")), reason, goldType, q.get("id"));
		if (num(q.get("point")) != 0)
			UserApi.record(st, "pointRecords", userId, num(q.get("point")), reason, pointType, q.get("id"));
	}

	static boolean same(Object a, Object b) {
		return a != null && b != null && String.valueOf(a).equals(String.valueOf(b));
	}

	/** The text the app escaped with StringEscapeUtils.escapeJava, decoded as the JSON string it reads as. */
	static String unescape(String s) {
		try {
			return ApiServer.GSON.fromJson("\"" + s + "\"", String.class);
		} catch (RuntimeException e) {
			return s;
		}
	}

	/** Question rows as lists show them (newest first). */
	static List<Map<String, Object>> rows(Store st, Predicate<Map<String, Object>> filter) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> q : st.table("questions"))
			if (filter.test(q))
				out.add(0, row(st, q));
		return out;
	}

	/** A question with its job name, company and asker, as lists and the detail read it. */
	static Map<String, Object> row(Store st, Map<String, Object> q) {
		Map<String, Object> m = Store.copy(q);
		m.remove("invite");
		Map<String, Object> job = st.get("jobs", q.get("jobId")), company = st.get("companies", q.get("companyId"));
		if (job != null)
			m.put("jobName", job.get("jobName"));
		if (company != null)
			m.put("company", Store.copy(company));
		m.put("nickName", st.author(q.get("userId")));
		return m;
	}

	static Map<String, Object> question(Store st, ApiServer.Req r) {
		Map<String, Object> q = st.get("questions", r.param("questionId"));
		if (q == null)
			throw fail("该题目不存在");
		return q;
	}

	/** The session user's own open question, or a failure. */
	static Map<String, Object> owned(Store st, ApiServer.Req r) {
		Map<String, Object> me = r.user(), q = question(st, r);
		if (!same(q.get("userId"), me.get("id")))
			throw fail("只能操作自己的题目");
		if (!same(q.get("status"), 0))
			throw fail("题目已关闭");
		return q;
	}

	static List<?> invited(Map<String, Object> q) {
		return q.get("invite") instanceof List ? (List<?>) q.get("invite") : new ArrayList<>();
	}

	static boolean expired(Map<String, Object> q) {
		return num(q.get("creatTime")) + num(q.get("limitTime")) * 60 < Store.now();
	}

	static boolean canAnswer(Map<String, Object> q, Map<String, Object> me) {
		return same(q.get("status"), 0) && !expired(q) && (!same(q.get("patternId"), 3) || invited(q).stream().anyMatch(id -> same(id, me.get("id"))));
	}

	/** A top-level answer by someone other than the asker (may be chosen as best). */
	static boolean respondent(Map<String, Object> a, Map<String, Object> q) {
		return a.get("replyId") == null && !same(a.get("userId"), q.get("userId"));
	}

	static Map<String, Object> vote(Store st, Map<String, Object> me, Map<String, Object> a) {
		for (Map<String, Object> p : st.table("praises"))
			if (same(p.get("userId"), me.get("id")) && same(p.get("answerId"), a.get("id")))
				return p;
		return null;
	}

	/** An answer row as the detail reads it: asker's name, respondent flag, my vote, the floor it replies to. */
	static Map<String, Object> answer(Store st, Map<String, Object> a, Map<String, Object> q, Map<String, Object> me, boolean withReply) {
		Map<String, Object> m = Store.copy(a);
		m.put("nickName", st.author(a.get("userId")));
		m.put("respondent", respondent(a, q));
		Map<String, Object> v = vote(st, me, a);
		if (v != null)
			m.put("declare", v.get("declare"));
		if (withReply && a.get("replyId") != null && st.get("answers", a.get("replyId")) != null)
			m.put("reply", answer(st, st.get("answers", a.get("replyId")), q, me, false));
		return m;
	}

	static Map<String, Object> collect(Store st, Map<String, Object> me, String type, Object id) {
		for (Map<String, Object> c : st.table("collects"))
			if (same(c.get("userId"), me.get("id")) && same(c.get("collectType"), type) && same(c.get("collectId"), id))
				return c;
		return null;
	}
}
