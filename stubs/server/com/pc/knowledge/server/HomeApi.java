// Stand-in server's home/search: a keyword over questions (q), papers (p), companies (c), circle posts (t) and users (u).
package com.pc.knowledge.server;

import static com.pc.knowledge.server.ApiServer.fail;
import static com.pc.knowledge.server.ApiServer.ok;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

class HomeApi {

	static final String[] TABLES = { "questions", "papers", "companies", "quans", "users" }, TYPES = { "q", "p", "c", "t", "u" };
	static final String[][] FIELDS = { { "questionTitle", "questionContent" }, { "describes" }, { "name", "project", "content" },
			{ "title", "content" }, { "nickName" } };

	static void register(ApiServer s) {
		Store st = s.store;

		s.route("home/search", r -> {
			Map<String, Object> me = r.user();
			String code = r.param("code", "").trim().toLowerCase();
			if (code.isEmpty())
				throw fail("请输入检索关键字");
			int t = Arrays.asList(TYPES).indexOf(r.param("type", ""));
			if (t < 0)
				throw fail("检索类型不正确");
			List<Map<String, Object>> rows = new ArrayList<>();
			for (Map<String, Object> row : st.table(TABLES[t])) {
				boolean hit = false;
				for (String f : FIELDS[t])
					hit |= String.valueOf(row.get(f)).toLowerCase().contains(code);
				if (hit && !(t == 3 && Store.num(row.get("type")) > 4))
					rows.add(0, row(st, t, row, me));
			}
			return ok(Store.page(rows, r));
		});
	}

	/** A row as the tab's list adapter draws it (the areas' own list rows), with "t" telling SearchPagerFragment what opens it. */
	static Map<String, Object> row(Store st, int t, Map<String, Object> o, Map<String, Object> me) {
		Map<String, Object> m = t == 0 ? QuestionApi.row(st, o) : t == 1 ? PaperApi.row(st, o) : t == 2 ? QuanApi.company(st, o, me)
				: t == 3 ? QuanApi.post(st, o) : Store.copy(o);
		if (t == 4) {
			m.remove("password");
			m.remove("phone");
			Map<String, Object> job = st.get("jobs", o.get("jobId"));
			if (job != null)
				m.put("jobName", job.get("jobName"));
		}
		if (t != 3)
			m.put("t", t == 4 ? "quan_u" : TYPES[t]);
		return m;
	}
}
