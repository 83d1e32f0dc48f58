package stub;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static stub.StubServer.obj;
import static stub.StubServer.result;

/**
 * Stand-in endpoints of accounts: the start's version check and silent sign-in, SMS codes, phone binding and
 * password reset, third-party sign-in, profiles, PC sign-in by QR code, reminders and new-chapter checks.
 * User names and passwords arrive encoded by the app's XorValue with the key string each caller passes; the
 * server reverses them with the same keys.
 */
public class Accounts {

	/** the key strings the app's callers encode user names with */
	static final String[] USER_KEYS = { "<username-xor-key>", "<USER_LOGIN_KEY>", "USER_LOGIN_KEY_PLACEHOLDER",
			"XOR_KEY_PLACEHOLDER", "YOUR_USER_LOGIN_KEY" };
	/** the key strings the app's callers encode passwords with */
	static final String[] PASSWORD_KEYS = { "<password-xor-key>", "<PASSWORD_KEY>", "PASSWORD_KEY_PLACEHOLDER",
			"YOUR_PASSWORD_XOR_KEY" };

	/** the endpoints of the running server, for a test that reads the SMS code sent or scans a QR code */
	static Accounts running;

	private final Store store;
	/** SMS codes issued: type + "/" + phone to code */
	private final Map<String, String> codes = new HashMap<String, String>();
	/** third-party sign-in: platform + "/" + open id to the token registered */
	private final Map<String, String> tokens = new HashMap<String, String>();
	/** QR codes shown by the app: open id + "/" + token to {state, shortua} */
	private final Map<String, String[]> qrcodes = new HashMap<String, String[]>();
	private final SecureRandom random = new SecureRandom();

	Accounts(Store store) {
		this.store = store;
	}

	static void register(StubServer server) {
		Accounts a = new Accounts(server.store);
		running = a;
		server.route("User/VersionCheckNoUser.aspx", a::versionCheck);
		server.route("User/ValidateCode.aspx", a::validateCode);
		server.route("User/I/BindPhone.aspx", a::bindPhone);
		server.route("User/I/ForgetPwd.aspx", a::forgetPwd);
		server.route("User/I/Detail.aspx", a::detail);
		server.route("User/I/UpdateNickName.aspx", c -> a.update(c, "NickName"));
		server.route("User/I/UpdateSex.aspx", c -> a.update(c, "Sex"));
		server.route("User/I/UpdateCity.aspx", c -> a.update(c, "City"));
		server.route("User/I/UpdateIntroduce.aspx", c -> a.update(c, "Introduce"));
		server.route("User/I/UpdateIcon.aspx", a::updateIcon);
		server.route("User/Auth/List.aspx", a::bound);
		server.route("User/Auth/SecondReg.aspx", a::secondReg);
		server.route("User/Auth/Login.aspx", a::authLogin);
		server.route("User/Auth/Qr/Scanning.aspx", c -> a.scan(c.get("OpenId"), c.get("Token"), c.get("ShortUA")));
		server.route("User/Auth/Qr/ConfirmWait.aspx", a::qrWait);
		server.route("User/Auth/Qr/ConfirmLogin.aspx", a::qrConfirm);
		server.route("User/Remind/GetUnReadCount.aspx", a::unreadCount);
		server.route("User/Remind/List.aspx", a::remindList);
		server.route("Product/CheckList.aspx", a::checkList);
	}

	/** The SMS code last sent to a phone for a type ("register", "forgetpassword"), or null. */
	public static String sentCode(String type, String phone) {
		return running.codes.get(type + "/" + phone);
	}

	/** Reverses XorValue.getEncode(value, key). */
	static String decode(String encoded, String key) {
		try {
			byte[] k = key.getBytes(StandardCharsets.UTF_8);
			byte[] b = new byte[encoded.length() / 2];
			for (int i = 0; i < b.length; i++)
				b[i] = (byte) (Integer.parseInt(encoded.substring(2 * i, 2 * i + 2), 16) ^ k[i % k.length]);
			return new String(b, StandardCharsets.UTF_8);
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** The user a UN parameter names, sent plain or encoded with one of the callers' keys. */
	static Store.User user(Store store, String un) {
		if (un == null || un.isEmpty()) return null;
		Store.User u = store.user(un);
		for (int i = 0; u == null && i < USER_KEYS.length; i++) {
			String name = decode(un, USER_KEYS[i]);
			if (name != null) u = store.user(name);
		}
		return u;
	}

	/** Whether an encoded password is the user's, with one of the callers' keys. */
	static boolean passwordMatches(Store.User u, String pwd) {
		for (String key : PASSWORD_KEYS) {
			if (u.pwd.equals(decode(pwd, key))) return true;
		}
		return false;
	}

	/** The userinfo object the app's parsers read. */
	static Map<String, Object> userinfo(Store store, Store.User u) {
		return obj("id", u.id, "username", u.username, "pwd", "", "icon", u.icon, "nickname", u.nickname,
				"phone", u.phone, "fee", u.fee, "city", u.city, "recentlogintime", u.addtime, "addtime", u.addtime,
				"sex", u.sex, "introduce", u.introduce, "usertype", u.usertype,
				"fans_count", String.valueOf(store.fansOf(u.username)),
				"follower_count", String.valueOf(store.following(u.username).size()),
				"comment_count", String.valueOf(commentCount(store, u.username)),
				"levelinfo", obj("level", u.level, "levelname", "LV" + u.level, "levelicon", ""));
	}

	static int commentCount(Store store, String username) {
		int n = 0;
		for (Store.Comment c : store.comments) if (c.username.equals(username)) n++;
		return n;
	}

	/**
	 * User/VersionCheckNoUser.aspx: a first start (ClientId "0") gets a new client id; a known user, by
	 * platform and open id or by user name and matching password, gets their userinfo; signed in by name,
	 * it carries the password as the app keeps it (plain: the app encodes it again at the next start).
	 */
	Object versionCheck(StubServer.Call c) {
		Map<String, Object> body = obj();
		String cid = c.header("ClientId");
		body.put("clientid", cid.isEmpty() || "0".equals(cid) ? "C" + (10000 + store.nextClientId++) : cid);
		Store.User u = null;
		if (!c.get("Platform").isEmpty()) {
			for (Store.User x : store.users)
				if (c.get("OpenId").equals(x.openIds.get(c.get("Platform")))) u = x;
		} else {
			u = user(store, c.get("UN"));
			if (u != null && (c.get("PWD").isEmpty() || !passwordMatches(u, c.get("PWD")))) u = null;
		}
		if (u != null) {
			Map<String, Object> info = userinfo(store, u);
			if (c.get("Platform").isEmpty()) info.put("pwd", u.pwd);
			body.put("userinfo", info);
		}
		String current = c.header("V").replace("MTYD_a.", "");
		String latest = store.version.get("latest");
		String status = latest.equals(current) ? "3" : "true".equals(store.version.get("force")) ? "1" : "2";
		body.put("version", obj("current", current, "latest", latest, "comment", store.version.get("comment"),
				"updatestatus", status, "download", StubServer.fileUrl("app.apk")));
		if (store.cover != null) body.put("cover", obj("largecover", StubServer.fileUrl(store.cover)));
		return body;
	}

	/** User/ValidateCode.aspx: sends (keeps) a code for a phone; forgetpassword needs a phone some account has. */
	Object validateCode(StubServer.Call c) {
		String type = c.get("Type"), phone = c.get("Phone");
		if (!phone.matches("1\\d{10}")) return result(0, "手机号格式不正确");
		if (!"register".equals(type) && !"forgetpassword".equals(type)) return result(0, "验证码类型错误");
		if ("register".equals(type) && byPhone(phone) != null) return result(2, "该手机号已绑定其他账号");
		if ("forgetpassword".equals(type) && byPhone(phone) == null) return result(0, "该手机号未绑定账号");
		codes.put(type + "/" + phone, String.format("%06d", random.nextInt(1000000)));
		return result(1, "验证码已发送");
	}

	private Store.User byPhone(String phone) {
		for (Store.User u : store.users) if (phone.equals(u.phone)) return u;
		return null;
	}

	private boolean takeCode(String type, String phone, String code) {
		if (code.isEmpty() || !code.equals(codes.get(type + "/" + phone))) return false;
		codes.remove(type + "/" + phone);
		return true;
	}

	/** The password an encoded PWD carries: decoded with the first of the callers' keys that gives printable text. */
	private static String password(String pwd, String... keys) {
		for (String key : keys) {
			String p = decode(pwd, key);
			if (p != null && p.matches("\\p{Graph}+")) return p;
		}
		return null;
	}

	/**
	 * User/I/BindPhone.aspx: with the code sent for "register", binds the phone and a password to the account
	 * UN names (a guest without a name gets a new account named by the phone), and the nickname when sent.
	 */
	Object bindPhone(StubServer.Call c) {
		// RegisterActivity and BandphoneActivity use the first key, MineFragment's dialog the second
		String phone = c.get("Phone"), pwd = password(c.get("PWD"), "PASSWORD_KEY_PLACEHOLDER", "<PASSWORD_KEY>");
		Store.User u = user(store, c.get("UN"));
		if (u == null && !c.get("UN").isEmpty()) return result(0, "用户不存在");
		if (pwd == null) return result(0, "密码不能为空");
		if (!takeCode("register", phone, c.get("ValidateCode"))) return result(2, "验证码错误");
		if (u == null) u = store.newUser(phone);
		u.phone = phone;
		u.pwd = pwd;
		if (!c.get("NickName").isEmpty()) u.nickname = c.get("NickName");
		return result(1, "绑定成功");
	}

	/** User/I/ForgetPwd.aspx: with the code sent for "forgetpassword", sets the password of the phone's account. */
	Object forgetPwd(StubServer.Call c) {
		String phone = c.get("Phone"), pwd = password(c.get("PWD"), "YOUR_PASSWORD_XOR_KEY");
		Store.User u = byPhone(phone);
		if (u == null || pwd == null || !takeCode("forgetpassword", phone, c.get("ValidateCode"))) return result(0, "验证码错误");
		u.pwd = pwd;
		return result(1, "密码已重置，请用新密码登录");
	}

	/** User/I/Detail.aspx: the userinfo of the account UN names. */
	Object detail(StubServer.Call c) {
		Store.User u = user(store, c.get("UN"));
		if (u == null) return result(0, "用户不存在");
		Map<String, Object> body = result(1, "");
		body.put("userinfo", userinfo(store, u));
		return body;
	}

	/** User/I/Update*.aspx: changes one field of the account UN names. */
	Object update(StubServer.Call c, String field) {
		Store.User u = user(store, c.get("UN"));
		String v = c.get(field).trim();
		if (u == null) return result(0, "用户不存在");
		if ("Sex".equals(field) && !"male".equals(v) && !"female".equals(v)) return result(0, "性别不正确");
		if (("NickName".equals(field) || "City".equals(field)) && v.isEmpty()) return result(0, "不能为空");
		if ("NickName".equals(field)) u.nickname = v;
		else if ("Sex".equals(field)) u.sex = v;
		else if ("City".equals(field)) u.city = v;
		else u.introduce = v;
		return result(1, "修改成功");
	}

	/** User/I/UpdateIcon.aspx: keeps the Base64 image as a file the server serves and makes it the head image. */
	Object updateIcon(StubServer.Call c) {
		Store.User u = user(store, c.get("UN"));
		if (u == null) return result(0, "用户不存在");
		byte[] image;
		try {
			image = Base64.getMimeDecoder().decode(c.get("Icon"));
		} catch (IllegalArgumentException e) {
			return result(0, "图片数据有误");
		}
		if (image.length == 0) return result(0, "图片数据有误");
		String name = "head_" + u.id + "_" + System.nanoTime() + "." + c.get("Extension");
		store.files.put(name, image);
		u.icon = StubServer.fileUrl(name);
		return result(1, "修改成功");
	}

	/** User/Auth/List.aspx: the platforms bound to the account. */
	Object bound(StubServer.Call c) {
		Store.User u = user(store, c.get("UN"));
		if (u == null) return result(0, "用户不存在");
		List<Object> items = new ArrayList<Object>();
		for (String p : u.platforms) items.add(obj("platform", p));
		Map<String, Object> body = result(1, "");
		body.put("list", obj("item", items));
		return body;
	}

	/**
	 * User/Auth/SecondReg.aspx: platform "qrcode" registers a QR code for the account UN names; qq, wechat and
	 * weibo register the platform account (a new user the first time) with its current token. An account
	 * already there answers 2, which the app also takes as success.
	 */
	Object secondReg(StubServer.Call c) {
		String platform = c.get("Platform"), openId = c.get("OpenId"), token = c.get("Token");
		if (openId.isEmpty() || token.isEmpty()) return result(0, "授权信息不完整");
		if ("qrcode".equals(platform)) {
			if (user(store, c.get("UN")) == null) return result(0, "用户不存在");
			qrcodes.put(openId + "/" + token, new String[] { "new", "" });
			return result(1, "二维码已生成");
		}
		if (!"qq".equals(platform) && !"wechat".equals(platform) && !"weibo".equals(platform)) return result(0, "不支持的平台");
		tokens.put(platform + "/" + openId, token);
		if (byOpenId(platform, openId) != null) return result(2, "已注册");
		Store.User u = store.newUser(platform + "_" + openId);
		if (!c.get("NickName").isEmpty()) u.nickname = c.get("NickName");
		u.icon = c.get("Icon");
		u.platforms.add(platform);
		u.openIds.put(platform, openId);
		return result(1, "注册成功");
	}

	private Store.User byOpenId(String platform, String openId) {
		for (Store.User u : store.users) if (openId.equals(u.openIds.get(platform))) return u;
		return null;
	}

	/** User/Auth/Login.aspx: signs in the platform account whose token matches the one registered. */
	Object authLogin(StubServer.Call c) {
		String key = c.get("Platform") + "/" + c.get("OpenId");
		Store.User u = byOpenId(c.get("Platform"), c.get("OpenId"));
		if (u == null || !c.get("Token").equals(tokens.get(key))) return result(0, "授权已失效，请重新登录");
		Map<String, Object> body = result(1, "登录成功");
		body.put("userinfo", userinfo(store, u));
		return body;
	}

	/** User/Auth/Qr/Scanning.aspx (the PC side): the PC client named shortua has scanned the code. */
	Object scan(String openId, String token, String shortua) {
		String[] qr = qrcodes.get(openId + "/" + token);
		if (qr == null) return result(0, "二维码已失效");
		qr[0] = "wait";
		qr[1] = shortua;
		return result(1, "");
	}

	/** User/Auth/Qr/ConfirmWait.aspx: the state of a QR code ("new", "wait" once scanned, "ok", "cancel"). */
	Object qrWait(StubServer.Call c) {
		String[] qr = qrcodes.get(c.get("OpenId") + "/" + c.get("Token"));
		if (qr == null) return result(0, "二维码已失效");
		Map<String, Object> body = result(1, "");
		body.put("detail", obj("state", qr[0], "shortua", qr[1]));
		return body;
	}

	/** User/Auth/Qr/ConfirmLogin.aspx: the phone confirms ("ok") or cancels the PC sign-in of a scanned code. */
	Object qrConfirm(StubServer.Call c) {
		String[] qr = qrcodes.get(c.get("OpenId") + "/" + c.get("Token"));
		String confirm = c.get("Confirm");
		if (qr == null || !"wait".equals(qr[0])) return result(0, "二维码已失效");
		if (!"ok".equals(confirm) && !"cancel".equals(confirm)) return result(0, "参数错误");
		qr[0] = confirm;
		return result(1, "ok".equals(confirm) ? "电脑端登录成功" : "已取消登录");
	}

	/** User/Remind/GetUnReadCount.aspx: how many of the user's reminders are unread, as text. */
	Object unreadCount(StubServer.Call c) {
		Store.User u = user(store, c.get("UN"));
		if (u == null) return result(0, "用户不存在");
		int n = 0;
		for (Store.Remind r : store.reminds) if (r.username.equals(u.username) && !r.read) n++;
		Map<String, Object> body = result(1, "");
		body.put("count", String.valueOf(n));
		return body;
	}

	/** User/Remind/List.aspx: a page of the user's reminders, newest first; the page sent counts as read. */
	Object remindList(StubServer.Call c) {
		Store.User u = user(store, c.get("UN"));
		if (u == null) return result(0, "用户不存在");
		List<Store.Remind> mine = new ArrayList<Store.Remind>();
		for (Store.Remind r : store.reminds) if (r.username.equals(u.username)) mine.add(0, r);
		int size = Math.max(1, parse(c.get("PageSize"), 10)), index = Math.max(1, parse(c.get("PageIndex"), 1));
		List<Object> items = new ArrayList<Object>();
		for (int i = (index - 1) * size; i < Math.min(mine.size(), index * size); i++) {
			Store.Remind r = mine.get(i);
			Store.User from = store.user(r.from);
			items.add(obj("addtime", r.addtime, "commentid", String.valueOf(r.commentid), "func_type", r.func_type,
					"icon", from == null ? "" : from.icon, "message", r.message,
					"nickname", from == null ? r.from : from.nickname, "isread", r.read ? "yes" : "no"));
			r.read = true;
		}
		Map<String, Object> body = result(1, "");
		body.put("list", obj("pagecount", (mine.size() + size - 1) / size, "count", mine.size(), "item", items));
		return body;
	}

	private static int parse(String s, int def) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/**
	 * Product/CheckList.aspx: the books on the user's shelf with chapters added after Date ("yyyy-MM-dd HH:mm")
	 * and their chapter counts; the first check (no Date) only sets the starting point.
	 */
	Object checkList(StubServer.Call c) {
		Store.User u = user(store, c.get("UN"));
		if (u == null) return result(0, "用户不存在");
		List<Object> items = new ArrayList<Object>();
		String since = c.get("Date");
		for (String id : since.isEmpty() ? new ArrayList<String>() : store.shelf(u.username)) {
			Store.Book b = store.book(id);
			boolean added = false;
			for (Store.Chapter ch : b == null ? new ArrayList<Store.Chapter>() : b.chapters) added |= ch.addtime.compareTo(since) > 0;
			if (added) items.add(obj("novelid", b.id, "chaptercount", String.valueOf(b.chapters.size())));
		}
		Map<String, Object> body = result(1, "");
		body.put("list", obj("item", items));
		return body;
	}
}
