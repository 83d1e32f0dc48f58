package stub;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static stub.StubServer.obj;
import static stub.StubServer.result;

/**
 * Stand-in endpoints of money: top-up orders (which stay unpaid: only a test's own call of markPaid pays
 * one), the phone-bill partner, tips that spend the balance, the tipping ranks computed from the tips made,
 * and red packets that credit it.
 */
public class Money {

	/** A top-up order; credit is the 米粒 the balance gains once it is paid. */
	public static class Order {
		public String orderid, username, paytype, name, rfcid, addtime, partnerOrderId;
		public int money, credit;
		public String status = "no";
	}

	/** A red packet an author sends to the readers of a book: totalfee 米粒 in count shares. */
	public static class RedPacket {
		public String id, novelid, authorname, name, description, begintime;
		public int totalfee, count;
		public List<Grab> grabs = new ArrayList<Grab>();
	}

	public static class Grab {
		public String username, receivetime;
		public int fee;
	}

	/** fee items per pay type: id, goodsid (the phone-bill partner's fee id), price in fen, 米粒, bonus 米粒 */
	static final Object[][] FEES = {
			{ "alipay", "1", "", 600, 600, 0 }, { "alipay", "2", "", 3000, 3000, 300 }, { "alipay", "3", "", 5000, 5000, 800 },
			{ "wechat", "4", "", 600, 600, 0 }, { "wechat", "5", "", 3000, 3000, 300 }, { "wechat", "6", "", 5000, 5000, 800 },
			{ "rdo", "7", "RD200", 200, 200, 0 }, { "rdo", "8", "RD500", 500, 500, 0 }, { "rdo", "9", "RD1000", 1000, 1000, 0 } };
	/** props: id, name, price in 米粒 */
	static final Object[][] PROPS = { { "1", "饭团", 10 }, { "2", "汤圆", 50 }, { "3", "麻团", 100 }, { "4", "粽子", 200 },
			{ "5", "米线", 500 }, { "6", "一统江山", 10000 } };
	/** the counts the tip dialog offers of a prop */
	static final int[] SHORTCUTS = { 1, 5, 10, 50 };
	static final Map<String, String> PAYTYPE_NAMES = new LinkedHashMap<String, String>();
	static {
		PAYTYPE_NAMES.put("paynow_alipay", "支付宝");
		PAYTYPE_NAMES.put("paynow_wechat", "微信支付");
		PAYTYPE_NAMES.put("alipay", "支付宝");
		PAYTYPE_NAMES.put("wechat", "微信支付");
		PAYTYPE_NAMES.put("rdo", "话费支付");
	}

	private static Money current;

	private final Store store;
	public final List<Order> orders = new ArrayList<Order>();
	public final List<RedPacket> redPackets = new ArrayList<RedPacket>();
	private int seq;

	Money(Store store) {
		this.store = store;
	}

	/** The money state of the server as it was last (re)started. */
	public static Money current() {
		return current;
	}

	static void register(StubServer server) {
		Money m = new Money(server.store);
		current = m;
		server.route("Rank/User/List.aspx", c -> m.rank(c, null, null));
		server.route("Rank/Novel/List.aspx", c -> m.rank(c, c.get("NovelId"), null));
		server.route("Rank/Author/List.aspx", c -> m.rank(c, null, c.get("AuthorId")));
		server.route("user/order/feelist.aspx", m::feeList);
		server.route("User/Order/Generate.aspx", m::generate);
		server.route("User/Order/Detail.aspx", m::orderDetail);
		server.route("VerificationCode.aspx", m::partnerCode);
		server.route("ConfirmPayment.aspx", m::partnerConfirm);
		server.route("User/Order/List.aspx", m::orderList);
		server.route("User/Order/ConsumeList.aspx", m::consumeList);
		server.route("User/Order/Present.aspx", m::present);
		server.route("Product/Props/List.aspx", c -> m.props(null));
		server.route("product/props/shortcutlist.aspx", c -> m.props(c.get("PropsId")));
		server.route("Product/GetTime.aspx", c -> obj("ret_result", result(1, "").get("ret_result"), "time", time(new Date())));
		server.route("RedPacket/List.aspx", m::redPacketList);
		server.route("RedPacket/Open/Update.aspx", m::grab);
		server.route("RedPacket/Open/List.aspx", m::openList);
		server.route("RedPacket/User/List.aspx", m::userRedPackets);
		server.route("RedPacket/Detail.aspx", m::redPacketDetail);
	}

	static String time(Date d) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(d);
	}

	static String page(StubServer.Call c, String lower, String upper, String fallback) {
		String v = c.get(lower).isEmpty() ? c.get(upper) : c.get(lower);
		return v.isEmpty() ? fallback : v;
	}

	/** Page index (1-based) of the items: the body with list.pagecount and list.item. */
	static Map<String, Object> paged(List<?> all, int index, int size, Object pagecount) {
		Map<String, Object> body = result(1, "");
		body.put("list", obj("pagecount", pagecount, "item",
				all.subList(Math.min(all.size(), (index - 1) * size), Math.min(all.size(), index * size))));
		return body;
	}

	static int pages(int n, int size) {
		return Math.max(1, (n + size - 1) / size);
	}

	/** Tippers ranked by what they gave, over one book, one author (by user id) or everything. */
	Object rank(StubServer.Call c, String novelid, String authorid) {
		Map<String, Integer> given = new LinkedHashMap<String, Integer>();
		for (Store.Tip t : store.tips) {
			if (novelid != null && !t.novelid.equals(novelid)) continue;
			if (authorid != null && !String.valueOf(store.user(t.authorname).id).equals(authorid)) continue;
			given.merge(t.username, t.fee, Integer::sum);
		}
		List<Map.Entry<String, Integer>> ranked = new ArrayList<Map.Entry<String, Integer>>(given.entrySet());
		ranked.sort((a, b) -> b.getValue() - a.getValue());
		int index = Integer.parseInt(page(c, "pageIndex", "PageIndex", "1"));
		int size = Integer.parseInt(page(c, "pagesize", "PageSize", "20"));
		List<Object> items = new ArrayList<Object>();
		for (int i = (index - 1) * size; i < Math.min(ranked.size(), index * size); i++) {
			Store.User u = store.user(ranked.get(i).getKey());
			items.add(obj("userid", String.valueOf(u.id), "username", u.username, "nickname", u.nickname, "icon", u.icon,
					"introduce", u.introduce, "fee", ranked.get(i).getValue(), "consumefee", ranked.get(i).getValue(),
					"levelinfo", obj("level", u.level, "levelname", "LV" + u.level, "levelicon", "")));
		}
		Map<String, Object> body = result(1, "");
		body.put("list", obj("pagecount", Math.max(1, (ranked.size() + size - 1) / size), "item", items));
		return body;
	}

	/** user/order/feelist.aspx: the amounts one pay type offers. */
	Object feeList(StubServer.Call c) {
		List<Object> items = new ArrayList<Object>();
		for (Object[] f : FEES) {
			if (f[0].equals(c.get("paytype")))
				items.add(obj("id", f[1], "goodsid", f[2], "money", f[3], "fee", f[4], "rfee", f[5]));
		}
		return paged(items, 1, items.size() + 1, "1");
	}

	/** User/Order/Generate.aspx: a new unpaid order of the user; a fee item (RFCID) also gives its bonus. */
	Object generate(StubServer.Call c) {
		Store.User u = Accounts.user(store, c.get("UN"));
		if (u == null) return result(0, "请先登录");
		Order o = new Order();
		o.username = u.username;
		o.paytype = c.get("paytype");
		o.name = c.get("Name");
		o.rfcid = c.get("RFCID");
		try {
			o.money = Integer.parseInt(c.get("Money"));
		} catch (NumberFormatException e) {
			return result(0, "金额有误");
		}
		o.credit = o.money;
		for (Object[] f : FEES) {
			if (f[1].equals(o.rfcid)) o.credit = (Integer) f[4] + (Integer) f[5];
		}
		o.orderid = String.format(Locale.CHINA, "PO%s%04d", new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date()), ++seq);
		o.addtime = time(new Date());
		orders.add(o);
		Map<String, Object> body = result(1, "");
		body.put("detail", orderinfo(o));
		return body;
	}

	static Map<String, Object> orderinfo(Order o) {
		return obj("orderid", o.orderid, "name", o.name, "money", o.money, "paytype", o.paytype, "status", o.status,
				"addtime", o.addtime);
	}

	Order order(String orderid) {
		for (Order o : orders) if (o.orderid.equals(orderid)) return o;
		return null;
	}

	/** User/Order/Detail.aspx: one of the user's orders and the balance. */
	Object orderDetail(StubServer.Call c) {
		Store.User u = Accounts.user(store, c.get("UN"));
		Order o = order(c.get("OrderId").isEmpty() ? c.get("orderid") : c.get("OrderId"));
		if (u == null || o == null || !o.username.equals(u.username)) return result(0, "订单不存在");
		Map<String, Object> body = result(1, "");
		body.put("orderinfo", orderinfo(o));
		body.put("userinfo", obj("totalfee", u.fee));
		return body;
	}

	/**
	 * What the payment platform's notice of a paid order would do, called by a test alone: the order
	 * becomes paid and the user's balance gains its credit (once).
	 */
	public void markPaid(String orderid) {
		Order o = order(orderid);
		if (o == null || "yes".equals(o.status)) return;
		o.status = "yes";
		store.user(o.username).fee += o.credit;
	}

	static String xml(String code, String msg, String orderId) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><Response><RetCode>" + code + "</RetCode><RetMsg>" + msg
				+ "</RetMsg>" + (orderId == null ? "" : "<OrderId>" + orderId + "</OrderId>") + "</Response>";
	}

	/** The phone-bill partner's VerificationCode.aspx: takes a phone-bill order and the phone the code goes to. */
	Object partnerCode(StubServer.Call c) {
		Order o = order(c.get("MyOrderId"));
		if (o == null || !"rdo".equals(o.paytype)) return xml("2001", "订单不存在", null);
		if (!c.get("Mobile").matches("1\\d{10}")) return xml("2002", "手机号码有误", null);
		o.partnerOrderId = "RDO" + o.orderid;
		return xml("0", "验证码已下发", o.partnerOrderId);
	}

	/** The phone-bill partner's ConfirmPayment.aspx: no bill is ever charged here, so only a paid order confirms. */
	Object partnerConfirm(StubServer.Call c) {
		for (Order o : orders) {
			if (c.get("OrderId").equals(o.partnerOrderId))
				return "yes".equals(o.status) ? xml("0", "支付成功", null) : xml("3001", "未支付", null);
		}
		return xml("2001", "订单不存在", null);
	}

	/** User/Order/List.aspx: the user's orders of a status ("yes" paid), newest first. */
	Object orderList(StubServer.Call c) {
		Store.User u = Accounts.user(store, c.get("UN"));
		if (u == null) return result(0, "请先登录");
		List<Object> items = new ArrayList<Object>();
		for (int i = orders.size() - 1; i >= 0; i--) {
			Order o = orders.get(i);
			if (o.username.equals(u.username) && o.status.equals(c.get("Status")))
				items.add(obj("money", String.valueOf(o.credit), "addtime", o.addtime, "paytypename", PAYTYPE_NAMES.get(o.paytype)));
		}
		int size = Integer.parseInt(page(c, "pagesize", "PageSize", "10"));
		return paged(items, Integer.parseInt(page(c, "page", "pageindex", "1")), size, pages(items.size(), size));
	}

	/** User/Order/ConsumeList.aspx: the user's tips, newest first. */
	Object consumeList(StubServer.Call c) {
		Store.User u = Accounts.user(store, c.get("UN"));
		if (u == null) return result(0, "请先登录");
		List<Object> items = new ArrayList<Object>();
		for (int i = store.tips.size() - 1; i >= 0; i--) {
			Store.Tip t = store.tips.get(i);
			if (t.username.equals(u.username))
				items.add(obj("novel_name", store.book(t.novelid).title, "props_count", t.count, "props_name",
						prop(t.propsid)[1], "addtime", t.addtime));
		}
		int size = Integer.parseInt(page(c, "pagesize", "PageSize", "10"));
		return paged(items, Integer.parseInt(page(c, "page", "pageindex", "1")), size, pages(items.size(), size));
	}

	static Object[] prop(String id) {
		for (Object[] p : PROPS) if (p[0].equals(id)) return p;
		return null;
	}

	/** Product/Props/List.aspx (all props, one each) and product/props/shortcutlist.aspx (counts of one prop). */
	Object props(String propsid) {
		List<Object> items = new ArrayList<Object>();
		for (Object[] p : PROPS) {
			if (propsid == null) {
				items.add(obj("id", p[0], "name", p[1], "count", 1, "fee", p[2], "brief", p[2] + "米粒"));
			} else if (p[0].equals(propsid)) {
				for (int n : SHORTCUTS) items.add(obj("id", p[0], "name", p[1], "count", n, "fee", p[2], "brief", n * (Integer) p[2] + "米粒"));
			}
		}
		return paged(items, 1, items.size() + 1, "1");
	}

	/** User/Order/Present.aspx: a tip of PropsCount props to a book, paid from the balance. */
	Object present(StubServer.Call c) {
		Store.User u = Accounts.user(store, c.get("UN"));
		Object[] p = prop(c.get("PropsId"));
		Store.Book b = store.book(c.get("NovelId"));
		if (u == null) return result(0, "请先登录");
		int count;
		try {
			count = Integer.parseInt(c.get("PropsCount"));
		} catch (NumberFormatException e) {
			count = 0;
		}
		if (p == null || b == null || count < 1) return result(0, "打赏信息有误");
		int fee = count * (Integer) p[2];
		if (fee > u.fee) return result(0, "余额不足");
		u.fee -= fee;
		Store.Tip t = new Store.Tip();
		t.username = u.username;
		t.novelid = b.id;
		t.authorname = b.author;
		t.propsid = (String) p[0];
		t.count = count;
		t.fee = fee;
		t.addtime = time(new Date());
		store.tips.add(t);
		return result(1, "打赏成功");
	}

	/** What an author does to send a red packet (no screen of the app sends one): opens at begin (ms). */
	public RedPacket sendRedPacket(String authorname, String novelid, long begin, int totalfee, int count, String description) {
		RedPacket r = new RedPacket();
		r.id = String.valueOf(3001 + redPackets.size());
		r.authorname = authorname;
		r.novelid = novelid;
		r.name = store.user(authorname).nickname + "的红包";
		r.description = description;
		r.begintime = time(new Date(begin));
		r.totalfee = totalfee;
		r.count = count;
		redPackets.add(r);
		return r;
	}

	RedPacket redPacket(String id) {
		for (RedPacket r : redPackets) if (r.id.equals(id)) return r;
		return null;
	}

	static Grab grabOf(RedPacket r, String username) {
		for (Grab g : r.grabs) if (g.username.equals(username)) return g;
		return null;
	}

	Map<String, Object> info(RedPacket r, String username) {
		Store.User a = store.user(r.authorname);
		boolean over = r.grabs.size() >= r.count || (username != null && grabOf(r, username) != null);
		return obj("id", r.id, "name", r.name, "status", over ? "yes" : "no", "description", r.description,
				"noticetime", r.begintime, "begintime", r.begintime, "icon", a.icon, "author", a.nickname);
	}

	/** RedPacket/List.aspx: a book's red packets; "yes" for one all grabbed or grabbed by this user. */
	Object redPacketList(StubServer.Call c) {
		Store.User u = Accounts.user(store, c.get("UN"));
		List<Object> items = new ArrayList<Object>();
		for (RedPacket r : redPackets) {
			if (r.novelid.equals(c.get("NovelId"))) items.add(info(r, u == null ? null : u.username));
		}
		Map<String, Object> body = result(1, "");
		body.put("list", obj("count", String.valueOf(items.size()), "item", items));
		return body;
	}

	/**
	 * RedPacket/Open/Update.aspx: a share of the packet for the user (an even share, the last one takes
	 * the rest) onto the balance. 10920 the user has one already, 10930 all are grabbed, 10910 it has not
	 * opened yet (a second early is allowed for the app's lead).
	 */
	Object grab(StubServer.Call c) {
		Store.User u = Accounts.user(store, c.get("UN"));
		RedPacket r = redPacket(c.get("RedPacketId"));
		if (u == null || r == null) return result(0, "红包不存在");
		if (grabOf(r, u.username) != null) return result(10920, "您已经抢过这个红包了");
		if (r.grabs.size() >= r.count) return result(10930, "红包已经被抢完了");
		try {
			if (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(r.begintime).getTime() - 2000 > System.currentTimeMillis())
				return result(10910, "红包还没开始");
		} catch (java.text.ParseException e) {
			return result(0, "红包时间有误");
		}
		int given = 0;
		for (Grab g : r.grabs) given += g.fee;
		Grab g = new Grab();
		g.username = u.username;
		g.fee = r.grabs.size() == r.count - 1 ? r.totalfee - given : r.totalfee / r.count;
		g.receivetime = time(new Date());
		r.grabs.add(g);
		u.fee += g.fee;
		return result(1, "抢到" + g.fee + "米粒");
	}

	/** RedPacket/Open/List.aspx: who grabbed the packet (only the user's own share when UN is given). */
	Object openList(StubServer.Call c) {
		RedPacket r = redPacket(c.get("RedPacketId"));
		if (r == null) return result(0, "红包不存在");
		Store.User only = Accounts.user(store, c.get("UN"));
		List<Object> items = new ArrayList<Object>();
		for (Grab g : r.grabs) {
			Store.User u = store.user(g.username);
			if (only == null || only == u)
				items.add(obj("id", r.id + "-" + u.id, "userid", String.valueOf(u.id), "icon", u.icon, "nickname", u.nickname,
						"fee", String.valueOf(g.fee), "receivetime", g.receivetime));
		}
		int size = Integer.parseInt(page(c, "pagesize", "PageSize", "10"));
		Map<String, Object> body = paged(items, Integer.parseInt(page(c, "pageindex", "pageIndex", "1")), size,
				String.valueOf(pages(items.size(), size)));
		@SuppressWarnings("unchecked")
		Map<String, Object> list = (Map<String, Object>) body.get("list");
		list.put("opencount", String.valueOf(r.grabs.size()));
		list.put("totalcount", String.valueOf(r.count));
		list.put("totalfee", String.valueOf(r.totalfee));
		return body;
	}

	/** RedPacket/User/List.aspx: the packets the user grabbed, newest first; no item when there is none. */
	Object userRedPackets(StubServer.Call c) {
		Store.User u = Accounts.user(store, c.get("UN"));
		if (u == null) return result(0, "请先登录");
		List<Object> items = new ArrayList<Object>();
		for (int i = redPackets.size() - 1; i >= 0; i--) {
			RedPacket r = redPackets.get(i);
			Grab g = grabOf(r, u.username);
			if (g != null)
				items.add(obj("id", r.id, "openfee", String.valueOf(g.fee), "name", r.name, "description", r.description,
						"receivetime", g.receivetime));
		}
		int size = Integer.parseInt(page(c, "pagesize", "PageSize", "10"));
		Map<String, Object> body = paged(items, Integer.parseInt(page(c, "pageindex", "pageIndex", "1")), size,
				String.valueOf(pages(items.size(), size)));
		if (items.isEmpty()) ((Map<?, ?>) body.get("list")).remove("item");
		return body;
	}

	/** RedPacket/Detail.aspx: one packet. */
	Object redPacketDetail(StubServer.Call c) {
		RedPacket r = redPacket(c.get("RedPacketId"));
		if (r == null) return result(0, "红包不存在");
		Store.User u = Accounts.user(store, c.get("UN"));
		Map<String, Object> body = result(1, "");
		body.put("detail", info(r, u == null ? null : u.username));
		return body;
	}
}
