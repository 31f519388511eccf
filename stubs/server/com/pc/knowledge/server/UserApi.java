// Stand-in server's person endpoints (user/*): profile, VIP, recharge orders, gold/points records, follows lists, my comments,
// messages, tasks, and question/acceptQuestion (the push notice's answer to an invitation). (user/attention and user/myBBS are in QuanApi, user/userSetting in AccountApi.)
//
// GOLD AND POINTS RECORDS (for every area). Change a balance ONLY through
//   UserApi.record(st, "goldRecords" | "pointRecords", userId, number, reason, type, itemId)
// It changes users[userId].userGold / userPoint by `number` (+ earned, - spent), refusing with status 0 "金币不足" /
// "积分不足" (nothing changed) when a spend would go below 0, so call it BEFORE saving anything else of the action.
// It adds the row {"id","userId","number","reason","type","creatTime","itemId","pre","aft"} and answers the new balance.
// `type` is the typeId by which the records screens open the item (`itemId`):
//   gold:   0 bought a paper (paper id)      1 sold a paper (paper id)       2 question reward paid (question id)
//           3 reward added (question id)    4 best answer won (question id) 5 reward returned on close (question id)
//           6 VIP bought (plan id; opens nothing)  7 recharge paid (order id; opens nothing)
//           8 invited to answer (question id)      9 other question gold (question id)
//   points: 2 question reward paid in points (question id)  9 best answer won (question id)
//           10 reward returned on close (question id)       6 VIP bought (plan id)  11 task done (0)  12 other (0)
//
// MESSAGES (user/userMessage; for every area): UserApi.message(st, toUserId, typeId, eventId, fromUserId, "key", value, ...)
//   typeId: 1,2,3 invitation (data questionTitle, gold, point)  4 close warning (questionTitle)  5 best answer (content)
//           6 comment on an answer (content)  7 answer to my question (content)  8 paper sold (eventId = paper id; the
//           helper adds paper_info {describes, price})  10 circle comment (content, type = circle type 0-4)
//           13 close rejected (questionTitle). eventId = the question / paper / post id the row opens.
//   data.nickName is the sender's author object (a String for 8), filled by the helper from fromUserId.
package com.pc.knowledge.server;

import static com.pc.knowledge.server.ApiServer.fail;
import static com.pc.knowledge.server.ApiServer.ok;
import static com.pc.knowledge.server.Store.map;
import static com.pc.knowledge.server.Store.num;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class UserApi {

	/** Changes a user's gold ("goldRecords") or points ("pointRecords") by number, recording why; answers the new balance. */
	static synchronized long record(Store st, String table, Object userId, long number, String reason, int type, Object itemId) {
		Map<String, Object> u = st.user(userId);
		String key = table.startsWith("gold") ? "userGold" : "userPoint";
		long pre = num(u.get(key)), aft = pre + number;
		if (aft < 0)
			throw fail(table.startsWith("gold") ? "金币不足" : "积分不足");
		u.put(key, aft);
		st.add(table, map("userId", u.get("id"), "number", number, "reason", reason, "type", (long) type,
				"creatTime", Store.now(), "itemId", itemId == null ? "0" : String.valueOf(itemId), "pre", pre, "aft", aft));
		return aft;
	}

	/** Leaves a message for a user (see the list at the top); kv = extra data fields. */
	static synchronized void message(Store st, Object toUserId, int typeId, Object eventId, Object fromUserId, Object... kv) {
		Map<String, Object> data = map(kv);
		Map<String, Object> from = st.user(fromUserId);
		data.put("nickName", typeId == 8 ? (from == null ? "" : from.get("nickName")) : st.author(fromUserId));
		Map<String, Object> m = map("userId", toUserId, "typeId", (long) typeId, "eventId", String.valueOf(eventId),
				"creatTime", Store.now(), "data", data);
		if (typeId == 8) {
			Map<String, Object> p = st.get("papers", eventId);
			m.put("paper_info", map("describes", p == null ? "" : p.get("describes"), "price", p == null ? "0" : String.valueOf(p.get("price"))));
		}
		st.add("messages", m);
	}

	static void register(ApiServer s) {
		Store st = s.store;

		s.route("user/getUserInfo", r -> {
			Map<String, Object> me = r.user();
			Map<String, Object> u = r.param("userId") == null ? me : st.user(r.param("userId"));
			if (u == null)
				throw fail("该用户不存在");
			Map<String, Object> m = Store.copy(u);
			m.remove("password");
			m.remove("phone");
			m.put("isVip", isVip(u) ? "1" : "0");
			for (String k : new String[] { "id", "companyId", "jobId", "levelID", "isPush", "userGold", "userPoint" })
				m.put(k, String.valueOf(u.get(k)));
			Map<String, Object> company = st.get("companies", u.get("companyId"));
			if (company != null)
				m.put("companyName", map("name", company.get("name")));
			Map<String, Object> job = st.get("jobs", u.get("jobId"));
			if (job != null)
				m.put("jobName", job.get("jobName"));
			m.put("attentions", String.valueOf(followers(st, u.get("id"), "0").size()));
			m.put("hasAttention", follows(st, me.get("id"), "0").contains(String.valueOf(u.get("id"))) ? "1" : "0");
			m.put("hasTask", "0");
			for (Map<String, Object> t : tasks(st, me, false))
				if (!t.containsKey("finish") && !"2".equals(t.get("type")))
					m.put("hasTask", "1");
			return ok(m);
		});

		s.route("user/getVip", r -> {
			Map<String, Object> u = r.user();
			Map<String, Object> m = map("isVip", isVip(u) ? "1" : "0", "data", plans(r.param("type", "1")));
			if (isVip(u))
				m.put("vip", map("endTime", num(u.getOrDefault("vipEnd", 0))));
			return ok(m);
		});

		s.route("user/takeVip", r -> {
			Map<String, Object> u = r.user();
			String type = r.param("type", "1");
			Map<String, Object> plan = null;
			for (Map<String, Object> p : plans(type))
				if (String.valueOf(p.get("id")).equals(r.param("id")))
					plan = p;
			if (plan == null)
				throw fail("请选择购买方式");
			long n = "1".equals(plan.get("unit")) ? r.intParam("numer", 0) : 1;
			if (n < 1 || n > 4)
				throw fail("请输入购买的时间");
			long days = "1".equals(plan.get("unit")) ? 7 * n : 30 * num(plan.get("minday"));
			record(st, "1".equals(type) ? "goldRecords" : "pointRecords", u.get("id"), -num(plan.get("price")) * n,
					"购买VIP会员" + days + "天", 6, plan.get("id"));
			long from = Math.max(Store.now(), num(u.getOrDefault("vipEnd", 0)));
			u.put("vipEnd", from + days * 86400);
			u.put("isVip", "1");
			return ok(map("endTime", u.get("vipEnd")));
		});

		s.route("user/recharge", r -> {
			Map<String, Object> u = r.user();
			long number = r.intParam("number", 0);
			if (number <= 0)
				throw fail("您没有选择充值金额");
			long id = st.nextId("orders");
			Map<String, Object> o = st.add("orders", map("id", String.valueOf(id), "userId", u.get("id"),
					"out_trade_no", String.format("%d%06d", Store.now(), id), "trade_status", "WAIT_BUYER_PAY",
					"total_fee", String.valueOf(number), "gold", number * 10, "create_date", Store.now()));
			return ok(o);
		});

		s.route("user/orders", r -> ok(Store.page(mine(st, "orders", r.user().get("id")), r)));

		// asks the billing service whether a waiting order is paid; a paid one turns to TRADE_SUCCESS and adds its gold
		s.route("user/notice", r -> {
			Map<String, Object> u = r.user(), o = st.get("orders", r.param("id"));
			if (o == null || !String.valueOf(o.get("userId")).equals(String.valueOf(u.get("id"))))
				throw fail("订单不存在");
			if ("WAIT_BUYER_PAY".equals(o.get("trade_status")) && com.pay.service.PayService.isPaid(String.valueOf(o.get("out_trade_no")))) {
				record(st, "goldRecords", u.get("id"), num(o.get("gold")), "充值" + o.get("total_fee") + "元", 7, o.get("id"));
				o.put("trade_status", "TRADE_SUCCESS");
			}
			return ok(o);
		});

		s.route("user/getGoldConsumeRecord", r -> ok(Store.page(records(st, "goldRecords", "Gold", r.user()), r)));
		s.route("user/getPointConsumeRecord", r -> ok(Store.page(records(st, "pointRecords", "Point", r.user()), r)));

		s.route("user/userMessage", r -> {
			List<Map<String, Object>> rows = new ArrayList<>();
			for (Map<String, Object> m : mine(st, "messages", r.user().get("id")))
				rows.add(m);
			return ok(Store.page(rows, r));
		});

		// the push notice's answer to an invitation (table inviteAnswers {questionId, userId, hasAccept, taskId, creatTime})
		s.route("question/acceptQuestion", r -> {
			Map<String, Object> u = r.user(), q = st.get("questions", r.param("questionId"));
			if (q == null)
				throw fail("题目不存在");
			if (!(q.get("invite") instanceof List) || !((List<?>) q.get("invite")).contains(String.valueOf(u.get("id"))))
				throw fail("您没有被邀请");
			for (Map<String, Object> a : st.table("inviteAnswers"))
				if (String.valueOf(a.get("questionId")).equals(String.valueOf(q.get("id"))) && a.get("userId").equals(u.get("id")))
					throw fail("已经处理过了");
			st.add("inviteAnswers", map("questionId", q.get("id"), "userId", u.get("id"), "hasAccept", r.param("hasAccept", "0"),
					"taskId", r.param("taskId", ""), "creatTime", Store.now()));
			return ok("");
		});

		s.route("user/userTaskList", r -> ok(tasks(st, r.user(), true)));

		s.route("user/attentionList", r -> {
			Object who = r.param("userId") == null ? r.user().get("id") : r.param("userId");
			r.user();
			String type = r.param("type", "1");
			List<Map<String, Object>> rows = new ArrayList<>();
			List<String> ids = "0".equals(type) ? followers(st, who, "0") : follows(st, who, "1".equals(type) ? "0" : "1");
			for (String id : ids)
				if ("2".equals(type)) {
					Map<String, Object> c = st.get("companies", id);
					if (c != null)
						rows.add(QuanApi.company(st, c, null));
				} else if (st.user(id) != null)
					rows.add(person(st, st.user(id)));
			return ok(Store.page(rows, r));
		});

		s.route("user/takeBBS", r -> {
			Map<String, Object> u = r.user();
			List<Object> commented = new ArrayList<>();
			for (Map<String, Object> a : st.table("quanAnswers"))
				if (String.valueOf(a.get("userId")).equals(String.valueOf(u.get("id"))))
					commented.add(String.valueOf(a.get("quanId")));
			return ok(Store.page(QuanApi.rows(st, QuanApi.posts(st, q -> commented.contains(String.valueOf(q.get("id"))))), r));
		});
	}

	static boolean isVip(Map<String, Object> u) {
		return u.containsKey("vipEnd") ? num(u.get("vipEnd")) > Store.now() : "1".equals(String.valueOf(u.get("isVip")));
	}

	/** VIP plans: type "1" gold, "0" points; unit 1 = by the week (numer weeks), unit 2 = minday months. */
	static List<Map<String, Object>> plans(String type) {
		long k = "1".equals(type) ? 1 : 10;
		List<Map<String, Object>> l = new ArrayList<>();
		l.add(map("id", 1L, "unit", "1", "minday", "0", "price", 10 * k));
		long[][] months = { { 1, 30 }, { 3, 80 }, { 6, 150 }, { 12, 280 } };
		for (long[] m : months)
			l.add(map("id", 1L + l.size(), "unit", "2", "minday", String.valueOf(m[0]), "price", m[1] * k));
		return l;
	}

	/** A user as the user lists show one. */
	static Map<String, Object> person(Store st, Map<String, Object> u) {
		Map<String, Object> m = map("id", String.valueOf(u.get("id")), "nickName", u.get("nickName"), "isVip", isVip(u) ? "1" : "0",
				"levelID", String.valueOf(u.get("levelID")), "status", u.get("status"), "online", u.get("online"),
				"sex", String.valueOf(u.get("sex")), "invite_private", u.get("invite_private"), "invite_system", u.get("invite_system"),
				"invite_msg", u.get("invite_msg"), "isPush", u.get("isPush"));
		Map<String, Object> job = st.get("jobs", u.get("jobId"));
		if (job != null)
			m.put("jobName", job.get("jobName"));
		if (u.get("images") != null)
			m.put("images", u.get("images"));
		return m;
	}

	/** Ids (as text) that a user follows: type "0" users, "1" companies. */
	static List<String> follows(Store st, Object userId, String type) {
		List<String> ids = new ArrayList<>();
		for (Map<String, Object> a : st.table(FOLLOWS))
			if (String.valueOf(a.get(F_USER)).equals(String.valueOf(userId)) && type.equals(String.valueOf(a.get(F_TYPE))))
				ids.add(0, String.valueOf(a.get(F_TARGET)));
		return ids;
	}

	/** Ids (as text) of the users who follow a user (type "0") or a company ("1"). */
	static List<String> followers(Store st, Object id, String type) {
		List<String> ids = new ArrayList<>();
		for (Map<String, Object> a : st.table(FOLLOWS))
			if (String.valueOf(a.get(F_TARGET)).equals(String.valueOf(id)) && type.equals(String.valueOf(a.get(F_TYPE))))
				ids.add(0, String.valueOf(a.get(F_USER)));
		return ids;
	}

	static final String FOLLOWS = "attentions", F_USER = "userId", F_TYPE = "type", F_TARGET = "targetId";

	/** A user's gold or points records as the records screens read them (key "Gold" / "Point"). */
	static List<Map<String, Object>> records(Store st, String table, String key, Map<String, Object> u) {
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, Object> g : mine(st, table, u.get("id")))
			rows.add(map("id", g.get("id"), "typeId", g.get("type"), "contentId", String.valueOf(g.get("itemId")),
					"pre" + key, g.get("pre"), "aft" + key, g.get("aft"), "onsume", String.valueOf(Math.abs(num(g.get("number")))),
					"time", g.get("creatTime"), "describes", g.get("reason")));
		return rows;
	}

	/** The point tasks, each marked "finish" once done; when the list is shown, a newly done one pays its points (record type 11). */
	static List<Map<String, Object>> tasks(Store st, Map<String, Object> u, boolean pay) {
		long day = (Store.now() + 8 * 3600) / 86400, posted = 0;
		for (Map<String, Object> q : mine(st, "quans", u.get("id")))
			if ((num(q.get("creatTime")) + 8 * 3600) / 86400 == day)
				posted++;
		List<Map<String, Object>> l = new ArrayList<>();
		l.add(map("key", "profile", "type", "1", "desic", "完善个人资料", "point", "20", "able", "1", "setting_type", "30",
				"done", u.get("nickName") != null && !"-1".equals(String.valueOf(u.get("sex")))));
		l.add(map("key", "head", "type", "1", "desic", "上传头像", "point", "10", "able", "1", "setting_type", "31",
				"done", u.get("images") != null));
		l.add(map("key", "post" + day, "type", "3", "desic", "发布一条圈子帖子", "point", "5", "able", "1", "setting_type", "28",
				"done", posted > 0));
		l.add(map("key", "invite", "type", "2", "desic", "邀请好友注册", "point", "50", "able", "1", "setting_type", "32",
				"number", "0", "done", false));
		for (Map<String, Object> t : l) {
			if ((Boolean) t.remove("done")) {
				t.put("finish", "1");
				boolean paid = false;
				for (Map<String, Object> d : mine(st, "tasksDone", u.get("id")))
					paid |= t.get("key").equals(d.get("key"));
				if (!paid && pay) {
					st.add("tasksDone", map("userId", u.get("id"), "key", t.get("key")));
					record(st, "pointRecords", u.get("id"), num(t.get("point")), "完成任务：" + t.get("desic"), 11, 0);
				}
			}
			t.remove("key");
		}
		return l;
	}

	/** The rows of a table that belong to a user, newest first. */
	static List<Map<String, Object>> mine(Store st, String table, Object userId) {
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, Object> row : st.table(table))
			if (String.valueOf(row.get("userId")).equals(String.valueOf(userId)))
				rows.add(0, row);
		return rows;
	}
}
