// Stand-in server's account endpoints: tourist/login, tourist/logout, version/update, version/err.
package com.pc.knowledge.server;

import static com.pc.knowledge.server.ApiServer.fail;
import static com.pc.knowledge.server.ApiServer.ok;

import java.util.LinkedHashMap;
import java.util.Map;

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
