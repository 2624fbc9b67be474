/* Stand-in for the app's backend: answers POST /ajax/DealRequest.do by cls and method from the data tables and the state requests keep (GAPS D2). */
package com.ixtalor.standin;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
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
		on("WapMenu_list", null, this::wapMenu);
		on("Column", "detail", this::columnDetail);
		on("Audio_getMonthList42", null, this::months);
		on("Audio_getVideoListByMonth42", null, this::monthAudio);
		on("Audio_getColumnMediaList42", null, this::mediaAround);
		on("Video", "getChannelVideoList", this::channelVideos);
		on("Broadcast_fullList42", null, this::fullDay);
		on("ChannelWeibo", "list", this::channelWeibo);
		on("OfficialWeibo", "list", this::officialWeibo);
		on("PresenterWeibo", "list", this::presenterWeibo);
		on("Weibo", "detail", this::weiboDetail);
		on("Host", "list", this::hosts);
		on("Host", "detail", this::hostDetail);
		on("Announcement_view", null, this::announcement);
		on("Customer", "detail", this::customerDetail);
		on("Weibo", "unbindAccount", this::unbind);
		on("Weibo", "bindAccount", this::bind);
		on("Customer", "findPassword", q -> smsCode(q, true));
		on("Customer", "registerCode", q -> smsCode(q, false));
		on("Customer", "resetPassword", this::resetPassword);
		on("Customer", "changePassword", this::changePassword);
		on("Customer", "register", this::register);
		for (String cm : "FeedBack/add Advertisement/innerAdsAddClick Tip/add CustomerVisit/visitVideo CustomerVisit/endVisitVideo WeiboOperate/attention WeiboOperate/transmit WeiboOperate/commit Customer/share Tip/tigLaunchIntegral".split(" "))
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

	/** #4: per column of the channel that has any, its episodes in the 7 days up to the channel's newest episode. */
	private Answer updateCounts(Req q) {
		List<Store.Row> cols = store.find("column", "channelName", q.get("channelName"));
		String newest = "";
		for (Store.Row c : cols)
			for (Store.Row r : store.find("audio", "columnID", c.get("columnID")))
				newest = r.get("playTime").compareTo(newest) > 0 ? r.get("playTime") : newest;
		String since = newest.isEmpty() ? "" : LocalDate.parse(newest.substring(0, 10)).minusDays(6).toString();
		Answer a = q.ok();
		int listed = 0;
		for (Store.Row c : cols) {
			int n = 0;
			for (Store.Row r : store.find("audio", "columnID", c.get("columnID")))
				n += r.get("playTime").compareTo(since) >= 0 ? 1 : 0;
			if (n > 0) {
				a.obj("columnID", c.get("columnID"), "updateCounts", String.valueOf(n));
				listed++;
			}
		}
		a.head("totalCount", listed);
		return listed == 0 ? a.empty() : a;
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
		String alert = next.get("alert").replace("\\", "\\\\").replace("\"", "\\\"");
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

	/** #8: the rows of a menu item code. */
	private Answer wapMenu(Req q) {
		List<Store.Row> rows = store.find("wapMenu", "itemCode", q.get("itemCode"));
		return q.ok().head("totalCount", rows.size()).objs(rows, "itemCode");
	}

	/** #10: one column with its hosts "ID_Name"; an unknown column answers 202 without records. */
	private Answer columnDetail(Req q) {
		Store.Row c = store.first("column", "columnID", q.get("columnID"));
		return c == null ? q.fail("202", "栏目不存在") : q.ok().head("totalCount", 1).obj(c, "channelName");
	}

	/** #11: the months (yyyy-MM) that have episodes, newest first; none: an empty record. */
	private Answer months(Req q) {
		List<String> m = new ArrayList<String>();
		for (Store.Row r : store.find("audio", "columnID", q.get("columnID")))
			if (!m.contains(r.get("playTime").substring(0, 7)))
				m.add(r.get("playTime").substring(0, 7));
		Collections.sort(m, Collections.reverseOrder());
		Answer a = q.ok().head("totalCount", m.size());
		for (String s : m)
			a.obj("month", s);
		return m.isEmpty() ? a.empty() : a;
	}

	/** #12: a column's episodes of one month, newest first (no end marker: the month list is not paged). */
	private Answer monthAudio(Req q) {
		List<Store.Row> out = new ArrayList<Store.Row>();
		for (Store.Row r : store.find("audio", "columnID", q.get("columnID")))
			if (q.get("month") != null && r.get("playTime").startsWith(q.get("month")))
				out.add(r);
		return q.ok().head("totalCount", out.size()).objs(Store.sort(out, "playTime", true), "month", "playCounts");
	}

	/** #14: pages of a column's episodes (newest first) around audioID: page 0 starts at it, -n are above, n below; end marker on the page that reaches the top or the bottom. */
	private Answer mediaAround(Req q) {
		List<Store.Row> rows = Store.sort(store.find("audio", "columnID", q.get("columnID")), "playTime", true);
		int at = 0, page = q.num("page", 0);
		for (int i = 0; i < rows.size(); i++)
			at = String.valueOf(rows.get(i).get("audioId")).equals(q.get("audioID")) ? i : at;
		int from = Math.max(at + page * PAGE, 0), to = Math.min(at + (page + 1) * PAGE, rows.size());
		Answer a = q.ok().head("totalCount", rows.size());
		if (from < to)
			a.objs(rows.subList(from, to), "month", "playCounts");
		return from < to && (page < 0 ? from == 0 : to == rows.size()) ? a.end() : a;
	}

	/** #15: the channel's episodes with their column names, by playTime (New) or playCounts (Hot), paged with the end marker. */
	private Answer channelVideos(Req q) {
		List<Store.Row> rows = new ArrayList<Store.Row>();
		for (Store.Row c : store.find("column", "channelName", q.get("channelName")))
			for (Store.Row r : store.find("audio", "columnID", c.get("columnID")))
				rows.add(r.copy("month").put("columnName", c.get("columnName")));
		if ("playCounts".equals(q.get("sort")))
			Collections.sort(rows, (x, y) -> y.num("playCounts") - x.num("playCounts"));
		else
			rows = Store.sort(rows, "playTime", true);
		return q.ok().page(rows, q.num("page", 1), PAGE);
	}

	/** #16: the programmes of a channel on BroadcastDate (today when missing), HH:mm ascending, integer ids yyMMddNN. */
	private Answer fullDay(Req q) {
		LocalDate d;
		try {
			d = LocalDate.parse(q.get("BroadcastDate"));
		} catch (Exception e) {
			d = LocalDate.now();
		}
		List<Store.Row> rows = programmes(q.get("channelName"), d);
		return q.ok().head("totalCount", rows.size()).objs(rows);
	}

	/** The posts of the given Sina uids (all when null), each with its account's name, picture, uid and follower count; newest first. */
	List<Store.Row> posts(List<Store.Row> accounts) {
		List<Store.Row> out = new ArrayList<Store.Row>();
		for (Store.Row ac : accounts)
			for (Store.Row p : store.find("weibo", "offcialID", ac.get("offcialID")))
				out.add(p.copy().put("belongName", ac.get("belongName")).put("profileImageURL", ac.get("profileImageURL")).put("followersCount", followers(ac)));
		Collections.sort(out, (x, y) -> y.num("weiboDataID") - x.num("weiboDataID"));
		return out;
	}

	/** An account's followers: its count in the data plus the follows made through the Sina stand-in. */
	String followers(Store.Row ac) {
		return ac.get("followersCount") == null || ac.get("followersCount").isEmpty() ? "" : String.valueOf(ac.num("followersCount") + store.find("follow", "target", ac.get("offcialID")).size());
	}

	/** #17: the channel accounts' posts, paged with the end marker; with sinceID the newer posts, oldest first, or an empty record. */
	private Answer channelWeibo(Req q) {
		List<Store.Row> rows = posts(store.find("weiboAccount", "channelName", q.get("channelName")));
		if (q.get("sinceID") == null)
			return q.ok().page(rows, q.num("page", 1), PAGE, "followersCount");
		List<Store.Row> newer = new ArrayList<Store.Row>();
		for (Store.Row r : rows)
			if (r.num("weiboDataID") > q.num("sinceID", Integer.MAX_VALUE))
				newer.add(0, r);
		Answer a = q.ok().head("totalCount", newer.size());
		return newer.isEmpty() ? a.empty() : a.objs(newer, "followersCount");
	}

	/** #18: the channel's official accounts with follower count and last post ("null" when none), paged with the end marker. */
	private Answer officialWeibo(Req q) {
		List<Store.Row> rows = new ArrayList<Store.Row>();
		for (Store.Row ac : store.find("weiboAccount", "channelName", q.get("channelName"), "official", "1")) {
			List<Store.Row> p = posts(Collections.singletonList(ac));
			rows.add(new Store.Row().put("offcialID", ac.get("offcialID")).put("belongName", ac.get("belongName")).put("profileImageURL", ac.get("profileImageURL"))
					.put("followersCount", followers(ac)).put("lastWeibo", p.isEmpty() ? "null" : p.get(0).get("weiboText")).put("createdTime", p.isEmpty() ? "" : p.get(0).get("createdTime")));
		}
		return q.ok().page(rows, q.num("page", 1), PAGE);
	}

	/** The account named by weiboAccount: its account name or its Sina uid. */
	Store.Row account(String name) {
		Store.Row ac = store.first("weiboAccount", "account", name);
		return ac != null || name == null ? ac : store.first("weiboAccount", "offcialID", name);
	}

	/** #19: one account's posts, each carrying the account fields, paged with the end marker; no posts: one record of the account fields and end (unknown: belongName and end). */
	private Answer presenterWeibo(Req q) {
		Store.Row ac = account(q.get("weiboAccount"));
		List<Store.Row> rows = ac == null ? new ArrayList<Store.Row>() : posts(Collections.singletonList(ac));
		if (rows.isEmpty() && ac != null)
			return q.ok().head("totalCount", 0).obj("offcialID", ac.get("offcialID"), "belongName", ac.get("belongName"), "profileImageURL", ac.get("profileImageURL"), "followersCount", followers(ac), "end", "true");
		if (rows.isEmpty())
			return q.ok().head("totalCount", 0).obj("belongName", "", "end", "true");
		return q.ok().page(rows, q.num("page", 1), PAGE);
	}

	/** D5 post detail: one post by weiboID with its account fields; unknown: an empty record. */
	private Answer weiboDetail(Req q) {
		Store.Row p = store.first("weibo", "weiboID", q.get("weiboID"));
		Store.Row ac = p == null ? null : store.first("weiboAccount", "offcialID", p.get("offcialID"));
		if (ac != null)
			for (Store.Row r : posts(Collections.singletonList(ac)))
				if (r.get("weiboID").equals(p.get("weiboID")))
					return q.ok().head("totalCount", 1).obj(r);
		return q.ok().head("totalCount", 0).empty();
	}

	/** A presenter's columns as "columnID_columnName" from the columns' host entries "presenterID_Name". */
	private List<String> presenterColumns(String id) {
		List<String> out = new ArrayList<String>();
		for (Store.Row c : store.find("column"))
			for (String[] p : c.pairs)
				if (p[0].equals("host") && p[1].startsWith(id + "_"))
					out.add(c.get("columnID") + "_" + c.get("columnName"));
		return out;
	}

	/** #20: the channel's presenters with columns, followers ("" without an account) and last post, paged with the end marker. */
	private Answer hosts(Req q) {
		List<Store.Row> rows = new ArrayList<Store.Row>();
		for (Store.Row h : store.find("presenter", "channelName", q.get("channelName"))) {
			Store.Row ac = account(h.get("weiboAccount"));
			List<Store.Row> p = ac == null ? new ArrayList<Store.Row>() : posts(Collections.singletonList(ac));
			String cols = presenterColumns(h.get("presenterID")).toString().replaceAll("\\d+_", "").replace(", ", "、");
			rows.add(new Store.Row().put("presenterID", h.get("presenterID")).put("presenterName", h.get("presenterName")).put("presenterImage", h.get("presenterImage")).put("weiboAccount", h.get("weiboAccount"))
					.put("followersCount", ac == null ? "" : followers(ac)).put("columNameList", cols.substring(1, cols.length() - 1)).put("lastWeibo", p.isEmpty() ? "" : p.get(0).get("weiboText")));
		}
		return q.ok().page(rows, q.num("page", 1), PAGE);
	}

	/** #21: one presenter: colum "columnID_columnName" entries, images, introduction, weiboAccount (Sina uid), followers. */
	private Answer hostDetail(Req q) {
		Store.Row h = store.first("presenter", "presenterID", q.get("presenterID"));
		if (h == null)
			return q.fail("202", "主持人不存在");
		Store.Row ac = account(h.get("weiboAccount")), r = h.copy("channelName", "weiboAccount");
		for (String c : presenterColumns(h.get("presenterID")))
			r.pairs.add(new String[] { "colum", c, null });
		r.put("weiboAccount", ac == null ? "" : ac.get("offcialID")).put("followersCount", ac == null ? "" : followers(ac)).put("introduction", h.get("introduction") == null ? "" : h.get("introduction"));
		return q.ok().head("totalCount", 1).obj(r);
	}

	/** #22: one announcement (content escaped, as the page code unescapes it); unknown: an empty record. */
	private Answer announcement(Req q) {
		Store.Row r = store.first("announcement", "announcementId", q.get("announcementID"));
		return r == null ? q.ok().head("totalCount", 0).empty() : q.ok().head("totalCount", 1).obj(r, "type");
	}

	private Store.Row customer(String key, String value) {
		return value == null ? null : store.first("customer", key, value);
	}

	/** #23: the customer's profile; sinaWeiboNum counts the bound Sina accounts (0 or 1). */
	private Answer customerDetail(Req q) {
		Store.Row c = customer("customerID", q.get("customerID"));
		return c == null ? q.fail("202", "用户不存在") : q.ok().head("totalCount", 1).obj(c.copy("password", "accessToken", "uid").put("sinaWeiboNum", c.get("accessToken") == null ? "0" : "1"));
	}

	/** #24: drops the customer's Sina binding. */
	private Answer unbind(Req q) {
		Store.Row c = customer("customerID", q.get("customerID"));
		if (c == null)
			return q.fail("202", "用户不存在");
		synchronized (store) {
			c.remove("accessToken").remove("uid").remove("weiboShareId");
		}
		return q.ok();
	}

	/** D5 binding after the Sina code exchange: customerID, weiboType=sina, accessToken, uid (weiboKey becomes weiboShareId). */
	private Answer bind(Req q) {
		Store.Row c = customer("customerID", q.get("customerID"));
		if (c == null)
			return q.fail("202", "用户不存在");
		if (q.get("accessToken") == null || q.get("uid") == null)
			return q.fail("400", "accessToken and uid needed");
		synchronized (store) {
			c.put("weiboShareId", q.get("weiboKey") == null ? "sdxcgb" : q.get("weiboKey")).put("accessToken", q.get("accessToken")).put("uid", q.get("uid"));
		}
		return q.ok().head("totalCount", 1).obj(c, "password");
	}

	private final Random random = new Random();

	/**
	 * #25 findPassword (a known phone) and D5 registerCode (a new phone): issues a 6-digit SMS code for username (or phone),
	 * kept per phone in the table "sms" and as the system property standin.sms.PHONE (StandInServer.smsCode).
	 */
	private Answer smsCode(Req q, boolean known) {
		String phone = q.get("username") != null ? q.get("username") : q.get("phone");
		if (phone == null || phone.isEmpty())
			return q.fail("400", "手机号不能为空");
		if (known != (customer("customer", phone) != null))
			return known ? q.fail("202", "用户不存在") : q.fail("220", "该手机号已注册");
		String code = String.format("%06d", random.nextInt(1000000));
		store.add("sms", new Store.Row().put("phone", phone).put("code", code).put("time", LocalDateTime.now().format(MINUTE)));
		System.setProperty("standin.sms." + phone, code);
		return q.ok().head("message", "验证码已发送");
	}

	/** Whether code is the last one issued to phone; a matching code is used up. */
	private boolean takeCode(String phone, String code) {
		List<Store.Row> l = store.find("sms", "phone", phone);
		if (l.isEmpty() || code == null || !code.equals(l.get(l.size() - 1).get("code")) || l.get(l.size() - 1).get("used") != null)
			return false;
		l.get(l.size() - 1).put("used", "true");
		return true;
	}

	/** #26: a new password for username when activeCode is the code last sent to it. */
	private Answer resetPassword(Req q) {
		Store.Row c = customer("customer", q.get("username"));
		if (c == null)
			return q.fail("202", "用户不存在");
		if (q.get("password") == null || q.get("password").length() < 6)
			return q.fail("205", "密码格式不正确");
		if (!takeCode(q.get("username"), q.get("activeCode")))
			return q.fail("203", "验证码错误");
		synchronized (store) {
			c.put("password", q.get("password"));
		}
		return q.ok();
	}

	/** D5 password change: customerID, oldPassword, newPassword. */
	private Answer changePassword(Req q) {
		Store.Row c = customer("customerID", q.get("customerID"));
		if (c == null)
			return q.fail("202", "用户不存在");
		if (!c.get("password").equals(q.get("oldPassword")))
			return q.fail("201", "原密码错误");
		if (q.get("newPassword") == null || q.get("newPassword").length() < 6)
			return q.fail("205", "密码格式不正确");
		synchronized (store) {
			c.put("password", q.get("newPassword"));
		}
		return q.ok();
	}

	/** D5 registration: customer (phone), password, nickname, activeCode from registerCode; answers like a login. */
	private Answer register(Req q) {
		String phone = q.get("customer");
		if (phone == null || customer("customer", phone) != null)
			return q.fail("220", "该手机号已注册");
		if (q.get("password") == null || q.get("password").length() < 6)
			return q.fail("205", "密码格式不正确");
		if (!takeCode(phone, q.get("activeCode")))
			return q.fail("203", "验证码错误");
		String nick = q.get("nickname") == null ? phone : q.get("nickname");
		Store.Row c = new Store.Row().put("customer", phone).put("password", q.get("password")).put("customerID", String.valueOf(1000 + store.find("customer").size() + 1)).put("customerName", nick)
				.put("nickname", nick).put("registerDate", LocalDate.now().toString()).put("level", "1").put("score", "0").put("gradeImg", "upload/grade/1.png");
		store.add("customer", c);
		return q.ok().head("totalCount", 1).obj(c, "password");
	}
}
