/* Stand-in for the app's backend: answers POST /ajax/DealRequest.do by cls and method from the data tables (GAPS D2 #1, #2, #9, #13). */
package com.ixtalor.standin;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

final class Backend {

	interface Handler {
		Answer handle(Req q) throws Exception;
	}

	static final class Req {
		final Map<String, String> p;
		final String host, recordId;

		Req(Map<String, String> p, String host, String recordId) {
			this.p = p;
			this.host = host;
			this.recordId = recordId;
		}

		String get(String k) {
			return p.get(k);
		}

		int num(String k, int def) {
			try {
				return Integer.parseInt(p.get(k).trim());
			} catch (Exception e) {
				return def;
			}
		}

		Answer ok() {
			return new Answer("100", recordId);
		}

		Answer fail(String code, String message) {
			return new Answer(code, recordId).head("message", message);
		}
	}

	static final int PAGE = 10;

	final Store store;
	private final Map<String, Handler> handlers = new HashMap<String, Handler>();
	private final AtomicInteger records = new AtomicInteger(52000), virtualIds = new AtomicInteger(880000);

	Backend(Store store) {
		this.store = store;
		on("InstallRecords_addAndroid02", null, this::install);
		on("Customer", "login", this::login);
		on("Column", "list", this::columnList);
		on("Audio_getColumnAudioList42", null, this::columnAudio);
	}

	/** Registers a handler for cls (any method when method is null) or for cls and method. */
	void on(String cls, String method, Handler h) {
		handlers.put(method == null ? cls : cls + "/" + method, h);
	}

	String answer(Map<String, String> p, String host) {
		String cls = p.get("cls"), method = p.get("method"), id = String.valueOf(records.incrementAndGet());
		Handler h = handlers.get(cls + "/" + method);
		if (h == null)
			h = handlers.get(cls);
		Req q = new Req(p, host, id);
		if (h == null)
			return q.fail("404", "unknown request: cls=" + cls + " method=" + method).toString();
		try {
			return h.handle(q).toString();
		} catch (Exception e) {
			return q.fail("500", e.toString()).toString();
		}
	}

	private Answer install(Req q) {
		String vid = String.valueOf(virtualIds.incrementAndGet());
		Store.Row rec = new Store.Row();
		for (Map.Entry<String, String> e : q.p.entrySet())
			rec.put(e.getKey(), e.getValue());
		store.add("installRecord", rec.put("virtualId", vid).put("platformRecordId", q.recordId));
		Store.Row inst = store.first("installation", "channelName", q.get("channelName"));
		if (inst == null)
			inst = store.first("installation");
		Answer a = q.ok().head("totalCount", 1).head("virtualId", vid);
		return inst == null ? a.obj("appName", "") : a.obj(inst, "channelName");
	}

	private Answer login(Req q) {
		Store.Row c = q.get("customer") == null ? null : store.first("customer", "customer", q.get("customer"));
		if (c == null)
			return q.fail("202", "用户不存在");
		if (!c.get("password").equals(q.get("password")))
			return q.fail("201", "用户名或密码错误");
		Store.Row rec = new Store.Row().put("customerID", c.get("customerID")).put("virtualID", q.get("virtualID")).put("host", q.host);
		store.add("loginRecord", rec);
		return q.ok().head("totalCount", 1).obj(c, "password");
	}

	private Answer columnList(Req q) {
		List<Store.Row> rows = store.find("column", "channelName", q.get("channelName"));
		return q.ok().head("totalCount", rows.size()).objs(rows, "channelName");
	}

	private Answer columnAudio(Req q) {
		if (q.get("columnID") == null)
			return q.fail("400", "columnID missing");
		List<Store.Row> rows = store.find("audio", "columnID", q.get("columnID"));
		if (rows.isEmpty())
			return q.ok().head("totalCount", 0).empty();
		return q.ok().page(Store.sort(rows, "playTime", true), q.num("page", 1), PAGE);
	}
}
