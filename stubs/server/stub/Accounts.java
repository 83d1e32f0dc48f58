package stub;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import static stub.StubServer.obj;
import static stub.StubServer.result;

/**
 * Stand-in endpoints of accounts: the start's version check and silent sign-in. User names and passwords
 * arrive encoded by the app's XorValue with the key string each caller passes; the server reverses them
 * with the same keys.
 */
public class Accounts {

	/** the key strings the app's callers encode user names with */
	static final String[] USER_KEYS = { "<username-xor-key>", "<USER_LOGIN_KEY>", "USER_LOGIN_KEY_PLACEHOLDER",
			"XOR_KEY_PLACEHOLDER", "YOUR_USER_LOGIN_KEY" };
	/** the key strings the app's callers encode passwords with */
	static final String[] PASSWORD_KEYS = { "<password-xor-key>", "<PASSWORD_KEY>", "PASSWORD_KEY_PLACEHOLDER",
			"YOUR_PASSWORD_XOR_KEY" };

	private final Store store;

	Accounts(Store store) {
		this.store = store;
	}

	static void register(StubServer server) {
		Accounts a = new Accounts(server.store);
		server.route("User/VersionCheckNoUser.aspx", a::versionCheck);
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
	 * platform and open id or by user name (and password when sent), gets their userinfo.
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
			if (u != null && !c.get("PWD").isEmpty() && !passwordMatches(u, c.get("PWD"))) u = null;
		}
		if (u != null) body.put("userinfo", userinfo(store, u));
		String current = c.header("V").replace("MTYD_a.", "");
		String latest = store.version.get("latest");
		String status = latest.equals(current) ? "3" : "true".equals(store.version.get("force")) ? "1" : "2";
		body.put("version", obj("current", current, "latest", latest, "comment", store.version.get("comment"),
				"updatestatus", status, "download", StubServer.fileUrl("app.apk")));
		if (store.cover != null) body.put("cover", obj("largecover", StubServer.fileUrl(store.cover)));
		return body;
	}
}
