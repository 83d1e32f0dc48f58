package stub;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.gson.Gson;

import static stub.StubServer.obj;
import static stub.StubServer.result;

/**
 * Stand-in endpoints of the reader: chapters and their files, read positions and records, bookmarks (shelves) and
 * chapter and book purchases. A bookmark (User/Bookmark/Add.aspx) puts the book on the user's shelf and, with a
 * chapter, keeps the place read; reading a chapter (Mode=read) keeps it too. A chapter's text file is served per
 * user: the whole text when the user may read it, else its first paragraph; buying rewrites the file.
 */
public class Reading {

	/** the order signature's key string, as the app's order requests sign */
	static final String SIGN_KEY = "YOUR_ORDER_SIGN_KEY";
	/** order answers the app takes as done (besides 1): already bought, whole book already bought, free */
	static final int BOUGHT = 11050, BOOK_BOUGHT = 11060, FREE = 11070;
	/** order refused: too little balance, bad signature, not sold that way */
	static final int SHORT = 11040, BAD_SIGN = 11010, NOT_SOLD = 11030;

	/** A place read in a book. */
	public static class Mark {
		public String chaptercode = "0", time = "";
		public int position;
	}

	/** the endpoints of the running server, for a test that looks at the places read and who is reading */
	public static Reading running;

	private final Store store;
	/** places read: username to novel id to mark, the last read last */
	public final Map<String, LinkedHashMap<String, Mark>> marks = new HashMap<String, LinkedHashMap<String, Mark>>();
	/** who is reading now (Online.aspx until Offline.aspx): username to book, chapter and page */
	public final Map<String, Map<String, Object>> online = new HashMap<String, Map<String, Object>>();

	Reading(Store store) {
		this.store = store;
	}

	static void register(StubServer server) {
		Reading x = new Reading(server.store);
		running = x;
		server.route("Product/Chapter/Range.aspx", x::range);
		server.route("Product/Chapter/Read.aspx", x::read);
		server.route("Product/Chapter/ReadRecordList.aspx", x::records);
		server.route("User/Bookmark/Add.aspx", x::addBookmark);
		server.route("User/Bookmark/Delete.aspx", x::deleteBookmark);
		server.route("User/Bookmark/List.aspx", x::bookmarks);
		server.route("User/Order/Chapter.aspx", x::orderChapter);
		server.route("User/Order/Novel.aspx", x::orderNovel);
		server.route("User/Order/SubscribeList.aspx", x::subscribeList);
		server.route("User/Push/Present/Online.aspx", x::online);
		server.route("User/Push/Present/Offline.aspx", c -> {
			Store.User u = Accounts.user(x.store, c.get("UN"));
			if (u != null) x.online.remove(u.username);
			return result(1, "");
		});
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static int index(Store.Book b, String code) {
		for (int i = 0; i < b.chapters.size(); i++) if (b.chapters.get(i).code.equals(code)) return i;
		return -1;
	}

	Set<String> bought(Store.User u) {
		Set<String> s = store.bought.get(u.username);
		if (s == null) store.bought.put(u.username, s = new LinkedHashSet<String>());
		return s;
	}

	/** Free books and chapters, chapters the user bought, and every chapter of a book they bought whole. */
	boolean readable(Store.User u, Store.Book b, Store.Chapter ch) {
		return "0".equals(b.feetype) || ch.free
				|| u != null && (bought(u).contains(b.id + "/" + ch.code) || bought(u).contains(b.id + "/*"));
	}

	/** The URL of the chapter's text for the user (GBK, as the reader decodes it), written as they may read it now. */
	String textUrl(Store.User u, Store.Book b, Store.Chapter ch) {
		String name = "chapter/" + (u == null ? 0 : u.id) + "/" + b.id + "/" + ch.code + ".txt";
		String text = readable(u, b, ch) ? ch.text : ch.text.split("\n")[0] + "\n";
		store.files.put(name, text.getBytes(Charset.forName("GBK")));
		return StubServer.fileUrl(name);
	}

	Mark mark(Store.User u, String novelid) {
		LinkedHashMap<String, Mark> m = marks.get(u.username);
		if (m == null) marks.put(u.username, m = new LinkedHashMap<String, Mark>());
		Mark k = m.remove(novelid);
		m.put(novelid, k = k == null ? new Mark() : k);
		return k;
	}

	/** Product/Chapter/Range.aspx: a book's first and last chapter codes. */
	Object range(StubServer.Call c) {
		Store.Book b = store.book(c.get("NovelId"));
		if (b == null) return result(0, "作品不存在");
		Map<String, Object> body = result(1, "");
		body.put("detail", obj("min_chaptercode", b.chapters.get(0).code,
				"max_chaptercode", b.chapters.get(b.chapters.size() - 1).code));
		return body;
	}

	/**
	 * Product/Chapter/Read.aspx: a chapter, or with Direction (pre, next) its neighbour (the chapter itself at the
	 * book's edge), with whether the user may read it and the URL of its text. Mode=read keeps it as the place read.
	 */
	Object read(StubServer.Call c) {
		Store.Book b = store.book(c.get("NovelId"));
		int i = b == null ? -1 : index(b, c.get("ChapterCode"));
		if (i < 0) return result(0, "章节不存在");
		if ("next".equals(c.get("Direction"))) i = Math.min(i + 1, b.chapters.size() - 1);
		if ("pre".equals(c.get("Direction"))) i = Math.max(i - 1, 0);
		Store.Chapter ch = b.chapters.get(i);
		Store.User u = Accounts.user(store, c.get("UN"));
		if (u != null && "read".equals(c.get("Mode"))) {
			Mark m = mark(u, b.id);
			m.chaptercode = ch.code;
			m.position = c.get("Position").isEmpty() ? 0 : Integer.parseInt(c.get("Position"));
			m.time = now();
		}
		Map<String, Object> body = result(1, "");
		body.put("detail", obj("id", ch.id, "novelid", b.id, "chapterCode", ch.code, "chapterName", ch.name,
				"content", textUrl(u, b, ch), "fee", ch.fee, "wordsize", String.valueOf(ch.text.length()),
				"isfree", ch.free ? "yes" : "no", "isRead", readable(u, b, ch) ? "yes" : "no",
				"preChapterCode", i > 0 ? b.chapters.get(i - 1).code : "",
				"nextChapterCode", i < b.chapters.size() - 1 ? b.chapters.get(i + 1).code : ""));
		return body;
	}

	/** Product/Chapter/ReadRecordList.aspx: the books the user read, the last read first (or one book's, novelid). */
	Object records(StubServer.Call c) {
		Store.User u = Accounts.user(store, c.get("UN"));
		if (u == null) return result(0, "请先登录");
		List<Object> all = new ArrayList<Object>();
		List<Map.Entry<String, Mark>> read = new ArrayList<Map.Entry<String, Mark>>();
		if (marks.containsKey(u.username)) read.addAll(marks.get(u.username).entrySet());
		for (int k = read.size() - 1; k >= 0; k--) {
			Store.Book b = store.book(read.get(k).getKey());
			Mark m = read.get(k).getValue();
			if (!c.get("novelid").isEmpty() && !c.get("novelid").equals(b.id)) continue;
			int i = Math.max(0, index(b, m.chaptercode));
			all.add(obj("novelid", b.id, "title", b.title, "author", store.user(b.author).nickname,
					"large_cover", StubServer.fileUrl("book.png"), "chapter_code", m.chaptercode,
					"chapter_name", b.chapters.get(i).name, "chapter_total", String.valueOf(b.chapters.size()),
					"chapter_count", String.valueOf(b.chapters.size()), "position", String.valueOf(m.position),
					"lastreadtime", m.time));
		}
		Map<String, Object> list = Community.page(all, c);
		list.put("pagecount", String.valueOf(list.get("pagecount")));
		list.put("totalcount", String.valueOf(list.get("totalcount")));
		Map<String, Object> body = result(1, "");
		body.put("list", list);
		return body;
	}

	/** The novel ids a JsonData list names. */
	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> items(StubServer.Call c) {
		List<Map<String, Object>> items = new Gson().fromJson(c.get("JsonData"), List.class);
		return items == null ? new ArrayList<Map<String, Object>>() : items;
	}

	static String id(Object number) {
		return String.valueOf(((Number) number).longValue());
	}

	/** User/Bookmark/Add.aspx: puts each book on the shelf and, with a chapter, keeps the place read. */
	Object addBookmark(StubServer.Call c) {
		Store.User u = Accounts.user(store, c.get("UN"));
		if (u == null) return result(0, "请先登录");
		for (Map<String, Object> item : items(c)) {
			Store.Book b = store.book(id(item.get("novelid")));
			if (b == null) return result(0, "作品不存在");
			if (!store.shelf(u.username).contains(b.id)) store.shelf(u.username).add(0, b.id);
			if (((Number) item.get("chapterid")).intValue() != 0) {
				Mark m = mark(u, b.id);
				m.chaptercode = id(item.get("chaptercode"));
				m.position = ((Number) item.get("position")).intValue();
				m.time = String.valueOf(item.get("recentreadtime"));
			}
		}
		return result(1, "已加入书架");
	}

	/** User/Bookmark/Delete.aspx: takes the books off the user's shelf. */
	Object deleteBookmark(StubServer.Call c) {
		Store.User u = Accounts.user(store, c.get("UN"));
		if (u == null) return result(0, "请先登录");
		for (Map<String, Object> item : items(c)) store.shelf(u.username).remove(id(item.get("novelid")));
		return result(1, "已从书架删除");
	}

	/** User/Bookmark/List.aspx: one page of the user's shelf, with the place read in each book. */
	Object bookmarks(StubServer.Call c) {
		Store.User u = Accounts.user(store, c.get("UN"));
		if (u == null) return result(0, "请先登录");
		List<Object> all = new ArrayList<Object>();
		for (String id : store.shelf(u.username)) {
			Store.Book b = store.book(id);
			Mark m = marks.containsKey(u.username) ? marks.get(u.username).get(id) : null;
			all.add(obj("novelid", b.id, "novelname", b.title, "large_cover", StubServer.fileUrl("book.png"),
					"small_cover", StubServer.fileUrl("book.png"), "thumb_cover", StubServer.fileUrl("book.png"),
					"updatestatus", Catalogue.status(b), "chaptercode", m == null ? "0" : m.chaptercode,
					"position", String.valueOf(m == null ? 0 : m.position),
					"chapter_total", String.valueOf(b.chapters.size()), "chapter_count", String.valueOf(b.chapters.size()),
					"authorname", store.user(b.author).nickname, "authorid", b.authorid, "shortdesc", b.shortdesc));
		}
		Map<String, Object> body = result(1, "");
		body.put("list", Community.page(all, c));
		return body;
	}

	static String md5(String s) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) sb.append(String.format("%02x", x & 0xff));
		return sb.toString();
	}

	/** User/Order/Chapter.aspx: buys a chapter with the user's balance. */
	Object orderChapter(StubServer.Call c) throws Exception {
		Store.User u = Accounts.user(store, c.get("UN"));
		if (u == null) return result(0, "用户不存在");
		if (!md5(u.username + "|" + c.get("NovelId") + "|" + c.get("ChapterCode") + "|" + SIGN_KEY).equals(c.get("Sign")))
			return result(BAD_SIGN, "签名错误");
		Store.Book b = store.book(c.get("NovelId"));
		int i = b == null ? -1 : index(b, c.get("ChapterCode"));
		if (i < 0) return result(0, "章节不存在");
		Store.Chapter ch = b.chapters.get(i);
		if ("0".equals(b.feetype) || ch.free) return result(FREE, "免费章节");
		if (readable(u, b, ch)) return result(BOUGHT, "已订阅本章");
		if ("2".equals(b.feetype)) return result(NOT_SOLD, "本书只能订阅全本");
		if (u.fee < ch.fee) return result(SHORT, "余额不足，请先充值");
		u.fee -= ch.fee;
		bought(u).add(b.id + "/" + ch.code);
		textUrl(u, b, ch);
		return result(1, "订阅成功");
	}

	/** User/Order/Novel.aspx: buys a whole book (sold whole when it has a price) with the user's balance. */
	Object orderNovel(StubServer.Call c) throws Exception {
		Store.User u = Accounts.user(store, c.get("UN"));
		if (u == null) return result(0, "用户不存在");
		if (!md5(u.username + "|" + c.get("NovelId") + "|" + SIGN_KEY).equals(c.get("Sign"))) return result(BAD_SIGN, "签名错误");
		Store.Book b = store.book(c.get("NovelId"));
		if (b == null) return result(0, "作品不存在");
		if ("0".equals(b.feetype)) return result(FREE, "免费作品");
		if (bought(u).contains(b.id + "/*")) return result(BOOK_BOUGHT, "已订阅全本");
		if (b.fee <= 0) return result(NOT_SOLD, "本书不支持全本订阅");
		if (u.fee < b.fee) return result(SHORT, "余额不足，请先充值");
		u.fee -= b.fee;
		bought(u).add(b.id + "/*");
		for (Store.Chapter ch : b.chapters) textUrl(u, b, ch);
		return result(1, "订阅成功");
	}

	/** User/Order/SubscribeList.aspx: the chapters (type chapter) or whole books (type novel) the user bought, newest first. */
	Object subscribeList(StubServer.Call c) {
		Store.User u = Accounts.user(store, c.get("UN"));
		if (u == null) return result(0, "请先登录");
		List<String> keys = new ArrayList<String>(bought(u));
		List<Object> items = new ArrayList<Object>();
		for (int k = keys.size() - 1; k >= 0; k--) {
			String[] key = keys.get(k).split("/");
			Store.Book b = store.book(key[0]);
			if ("*".equals(key[1]) != "novel".equals(c.get("type"))) continue;
			Store.Chapter ch = "*".equals(key[1]) ? null : b.chapters.get(index(b, key[1]));
			items.add(obj("id", ch == null ? b.id : ch.id, "title", ch == null ? b.title : b.title + " " + ch.name,
					"author", store.user(b.author).nickname, "cover", StubServer.fileUrl("book.png")));
		}
		int size = Integer.parseInt(Money.page(c, "pagesize", "PageSize", "10"));
		return Money.paged(items, Integer.parseInt(Money.page(c, "page", "pageindex", "1")), size, Money.pages(items.size(), size));
	}

	/** User/Push/Present/Online.aspx: the user is reading a book, at a chapter and page. */
	Object online(StubServer.Call c) {
		Store.User u = Accounts.user(store, c.get("UN"));
		if (u == null) return result(0, "用户不存在");
		online.put(u.username, obj("novelid", c.get("NovelId"), "chaptercode", c.get("ChapterCode"),
				"position", c.get("Position"), "pushid", c.get("PushId")));
		return result(1, "");
	}
}
