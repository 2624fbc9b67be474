/* Stand-in for the app's backend: answers POST /ajax/DealRequest.do by cls and method from the data tables and the state requests keep (GAPS D2). */
package com.ixtalor.standin;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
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
		on("Advertisement_list42", null, this::ads);
		on("Column", "updateCounts", this::updateCounts);
		on("Announcement_queryNewAnnouncementList", null, this::announcements);
		on("Broadcast_nowList02", null, this::nowOnAir);
		on("Weibo", "queryBindInfor", this::bindInfo);
		on("SendNotifi_searchMessage", null, this::push);
		for (String cm : "Advertisement/innerAdsAddClick Tip/add CustomerVisit/visitVideo CustomerVisit/endVisitVideo WeiboOperate/attention WeiboOperate/transmit WeiboOperate/commit Customer/share Tip/tigLaunchIntegral".split(" "))
			on(cm.split("/")[0], cm.split("/")[1], this::record);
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

	static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

	/** Fire-and-forget requests (#28): each is kept in the table "event" with its fields and time. */
	private Answer record(Req q) {
		Store.Row r = new Store.Row().put("time", LocalDateTime.now().format(MINUTE)).put("host", q.host);
		q.p.forEach(r::put);
		store.add("event", r);
		return q.ok();
	}

	/** #3: the ads of a position; is_plus_pv=true counts one view of each in the table "adView". */
	private Answer ads(Req q) {
		List<Store.Row> rows = store.find("advertisement", "positions", q.get("position"));
		if ("true".equals(q.get("is_plus_pv")))
			for (Store.Row r : rows)
				store.add("adView", new Store.Row().put("advertisementId", r.get("advertisementId")).put("time", LocalDateTime.now().format(MINUTE)));
		Answer a = q.ok().head("totalCount", rows.size());
		return rows.isEmpty() ? a.empty() : a.objs(rows);
	}

	/** #4: per column of the channel, its episodes in the 7 days up to the channel's newest episode. */
	private Answer updateCounts(Req q) {
		List<Store.Row> cols = store.find("column", "channelName", q.get("channelName"));
		String newest = "";
		for (Store.Row c : cols)
			for (Store.Row r : store.find("audio", "columnID", c.get("columnID")))
				newest = r.get("playTime").compareTo(newest) > 0 ? r.get("playTime") : newest;
		String since = newest.isEmpty() ? "" : LocalDate.parse(newest.substring(0, 10)).minusDays(6).toString();
		Answer a = q.ok().head("totalCount", cols.size());
		for (Store.Row c : cols) {
			int n = 0;
			for (Store.Row r : store.find("audio", "columnID", c.get("columnID")))
				n += r.get("playTime").compareTo(since) >= 0 ? 1 : 0;
			a.obj("columnID", c.get("columnID"), "updateCounts", String.valueOf(n));
		}
		return cols.isEmpty() ? a.empty() : a;
	}

	/** #5: the announcements of a type (announcement, lotteryTicket), newest first; content goes out as markup. */
	private Answer announcements(Req q) {
		List<Store.Row> rows = Store.sort(store.find("announcement", "type", q.get("type")), "createTime", true);
		Answer a = q.ok().head("totalCount", rows.size());
		return rows.isEmpty() ? a.empty() : a.objs(rows, "type");
	}

	/** The programmes of a channel on a date, by start time: rows of "schedule" whose days (ISO weekdays 1-7) hold the date's, or that have none. */
	List<Store.Row> programmes(String channel, LocalDate d) {
		List<Store.Row> all = store.find("schedule", "channelName", channel), out = new ArrayList<Store.Row>();
		for (int i = 0; i < all.size(); i++) {
			Store.Row r = all.get(i);
			if (r.get("days") == null || r.get("days").contains(String.valueOf(d.getDayOfWeek().getValue())))
				out.add(r.copy("channelName", "days").put("broadcastProgramRealationId", String.valueOf(Integer.parseInt(d.format(DateTimeFormatter.ofPattern("yyMMdd"))) * 100 + i)));
		}
		return Store.sort(out, "liveTime", false);
	}

	/** #6: the programme on air now and the next one, from today's schedule (before the first start: yesterday's last). */
	private Answer nowOnAir(Req q) {
		LocalDate today = LocalDate.now();
		String now = LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm"));
		List<Store.Row> day = programmes(q.get("channelName"), today);
		if (day.isEmpty())
			return q.ok().head("totalCount", 0).empty();
		int i = -1;
		while (i + 1 < day.size() && day.get(i + 1).get("liveTime").compareTo(now) <= 0)
			i++;
		List<Store.Row> seq = programmes(q.get("channelName"), today.minusDays(1));
		int c = seq.size() + i;
		seq.addAll(day);
		seq.addAll(programmes(q.get("channelName"), today.plusDays(1)));
		Answer a = q.ok().head("totalCount", 2);
		for (int k = Math.max(c, 0); k <= c + 1; k++)
			a.obj("BroadcastID", seq.get(k).get("broadcastProgramRealationId"), "BroadcastName", seq.get(k).get("programName"), "playTime", seq.get(k).get("liveTime") + "-" + seq.get(k + 1).get("liveTime"), "isNowPlay", String.valueOf(k == c));
		return a;
	}

	/** #7: the customer's Sina binding (weiboShareId, accessToken, uid) kept on the customer row; unbound: the customerID only. */
	private Answer bindInfo(Req q) {
		Store.Row c = store.first("customer", "customerID", q.get("customerID"));
		if (c == null)
			return q.fail("202", "用户不存在");
		Store.Row b = new Store.Row().put("customerID", c.get("customerID"));
		if (c.get("accessToken") != null)
			for (String k : new String[] { "weiboShareId", "accessToken", "uid" })
				b.put(k, c.get(k));
		return q.ok().head("totalCount", 1).obj(b);
	}

	/**
	 * #27: the message with the lowest pushinforID above the one sent, pushTime "HH:mm" meaning today; pushinforContent in the
	 * {"aps":{…,"alert":…,"url":…}} form PushBean cuts up. None: code 100 and an empty record (the service then stops for the day).
	 */
	private Answer push(Req q) {
		Store.Row next = null;
		for (Store.Row r : store.find("push"))
			if (r.num("pushinforID") > q.num("pushInforID", 0) && (next == null || r.num("pushinforID") < next.num("pushinforID")))
				next = r;
		if (next == null)
			return q.ok().head("totalCount", 0).empty();
		String t = next.get("pushTime").length() == 5 ? LocalDate.now() + " " + next.get("pushTime") : next.get("pushTime");
		String alert = next.get("alert").replace(',', '，').replace(':', '：').replace("\"", "");
		String content = "{\"aps\":{\"sound\":\"default\",\"alert\":\"" + alert + "\",\"url\":\"" + next.get("url").replace(",", "%2C").replace("/", "\\/") + "\"}}";
		return q.ok().head("totalCount", 1).obj("pushinforID", next.get("pushinforID"), "pushTime", t, "pushinforContent", content);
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
