// Stand-in server's account endpoints: tourist/login, logout, sendCode (SMS), regist, findPass; user/userSetting; version/update, version/err.
package com.pc.knowledge.server;

import static com.pc.knowledge.server.ApiServer.fail;
import static com.pc.knowledge.server.ApiServer.ok;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

class AccountApi {

	static void register(ApiServer s) {
		Store st = s.store;

		s.route("tourist/login", r -> {
			for (Map<String, Object> u : st.table("users"))
				if (String.valueOf(u.get("phone")).equals(r.param("user_name"))) {
					if (!String.valueOf(u.get("password")).equals(r.param("password")))
						throw fail("密码错误");
					return ok(loginInfo(st, u, st.login(u)));
				}
			throw fail("该用户不存在");
		});

		s.route("tourist/logout", r -> {
			r.user();
			st.logout(r.param("sessionid"));
			return ok("");
		});

		// SMS: a random code per request, "sent" to the phone (printed) and kept in table "sms" for checking (and for tests)
		s.route("tourist/sendCode", r -> {
			String phone = r.param("phone", "");
			if (!phone.matches("^1[1-9][0-9]{9}$"))
				throw fail("手机号码不正确");
			String code = String.format("%06d", new Random().nextInt(1000000));
			st.add("sms", Store.map("phone", phone, "code", code, "creatTime", Store.now()));
			System.out.println("SMS to " + phone + ": 您的验证码是" + code);
			return ok("");
		});

		s.route("tourist/regist", r -> {
			String phone = r.param("user_name", "");
			if (userByPhone(st, phone) != null)
				throw fail("该手机号已注册");
			checkCode(st, phone, r.param("code"), r.param("password"));
			Map<String, Object> u = Store.map("phone", phone, "password", r.param("password"), "nickName", "", "sex", "-1",
					"jobId", "0", "levelID", "0", "companyId", "", "userGold", 0, "userPoint", 0, "isVip", "0", "isPush", "1",
					"status", 1, "online", 1, "invite_private", 0, "invite_system", 0, "hasTask", "0");
			for (String k : MSGS)
				u.put(k, "1");
			st.add("users", u);
			return ok("");
		});

		s.route("tourist/findPass", r -> {
			Map<String, Object> u = userByPhone(st, r.param("user_name", ""));
			if (u == null)
				throw fail("该用户不存在");
			checkCode(st, r.param("user_name"), r.param("code"), r.param("password"));
			u.put("password", r.param("password"));
			return ok("");
		});

		s.route("user/userSetting", r -> {
			Map<String, Object> u = r.user();
			String key = r.param("key", ""), value = r.param("value", "");
			if (key.equals("nickName") && value.trim().isEmpty())
				throw fail("昵称不能为空");
			if (key.equals("sex") && !value.matches("[01]"))
				throw fail("性别不正确");
			if (key.equals("jobId") && st.get("jobs", value) == null)
				throw fail("领域不存在");
			if (key.equals("companyId") && !value.equals("-1") && st.get("companies", value) == null)
				throw fail("公司不存在");
			if (key.equals("photo")) {
				ApiServer.Part p = r.files.get(value);
				if (p == null)
					throw fail("请上传头像");
				st.files.put(value, p.data);
				u.put("images", Store.map("bigPhoto", value));
			} else if (key.equals("companyId"))
				u.put(key, value.equals("-1") ? "" : value);
			else if (SETTINGS.contains(key))
				u.put(key, value);
			else
				throw fail("没有这个设置");
			return ok("");
		});

		s.route("version/update", r -> {
			Map<String, Object> v = new LinkedHashMap<>((Map<String, Object>) st.seed.get("version"));
			v.put("apkUrl", s.origin() + v.get("apkUrl"));
			return v;
		});

		s.route("version/err", r -> {
			Map<String, Object> report = new LinkedHashMap<>(r.params);
			report.put("creatTime", Store.now());
			st.add("errReports", report);
			return ok("");
		});
	}

	static final List<String> MSGS = Arrays.asList("invite_msg", "answer_msg", "close_msg", "best_msg", "reply_msg");
	static final List<String> SETTINGS = Arrays.asList("nickName", "jobId", "sex", "isPush", "invite_msg", "answer_msg",
			"close_msg", "best_msg", "reply_msg");

	static Map<String, Object> userByPhone(Store st, String phone) {
		for (Map<String, Object> u : st.table("users"))
			if (String.valueOf(u.get("phone")).equals(phone))
				return u;
		return null;
	}

	/** The code must be the last one sent to the phone; it is used up. The password must be 8~16 characters. */
	static void checkCode(Store st, String phone, String code, String password) {
		Map<String, Object> last = null;
		for (Map<String, Object> m : st.table("sms"))
			if (m.get("phone").equals(phone))
				last = m;
		if (last == null || !last.get("code").equals(code))
			throw fail("验证码错误");
		if (password == null || password.length() < 8 || password.length() > 16)
			throw fail("密码必须为8~16位");
		st.table("sms").remove(last);
	}

	/** The user as LoginActivity reads it, with the session and the lists the app keeps (jobs, jobLevels, pattern). */
	static Map<String, Object> loginInfo(Store st, Map<String, Object> u, String sid) {
		Map<String, Object> m = Store.copy(u);
		m.remove("password");
		m.put("sessionId", sid);
		Map<String, Object> company = st.get("companies", u.get("companyId"));
		m.put("companyName", company == null ? "" : company.get("name"));
		Map<String, Object> job = st.get("jobs", u.get("jobId"));
		if (job != null)
			m.put("jobName", job.get("jobName"));
		m.put("jobs", st.table("jobs"));
		m.put("jobLevels", st.table("jobLevels"));
		m.put("pattern", st.table("pattern"));
		return m;
	}
}
