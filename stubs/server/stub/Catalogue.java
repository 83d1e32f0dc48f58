package stub;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static stub.StubServer.obj;
import static stub.StubServer.result;

/** Stand-in endpoints of the catalogue: recommend classes and their books, hot words, search, a book's detail and chapters. */
public class Catalogue {

	private final Store store;

	Catalogue(Store store) {
		this.store = store;
	}

	static void register(StubServer server) {
		Catalogue c = new Catalogue(server.store);
		server.route("Product/Recommend/Class/List.aspx", c::classList);
		server.route("Product/Recommend/List.aspx", c::recommendList);
		server.route("Product/HotSearch/List.aspx", c::hotWords);
		server.route("Product/List.aspx", c::novelList);
		server.route("Product/Detail.aspx", c::detail);
		server.route("Product/Chapter/List.aspx", c::chapterList);
	}

	/** The update status as the app shows it: "1" still running, anything else finished. */
	static String status(Store.Book b) {
		return "1".equals(b.updatestatus) ? "连载中" : "已完结";
	}

	/** The app's feetype: "0" free, "1" by chapter (and whole book too when it has a price), "2" whole book. */
	static String feetype(Store.Book b) {
		if ("0".equals(b.feetype)) return "free";
		if ("2".equals(b.feetype)) return "novel";
		return b.fee > 0 ? "novelchapter" : "chapter";
	}

	static int wordsize(Store.Book b) {
		int n = 0;
		for (Store.Chapter ch : b.chapters) n += ch.text.length();
		return n;
	}

	static String pageParam(StubServer.Call c, String name, int fallback) {
		String v = c.get(name);
		return v.isEmpty() ? String.valueOf(fallback) : v;
	}

	/** A book as the list and detail parsers read it (BookInfo keys; counts as strings). */
	Map<String, Object> bookInfo(Store.Book b) {
		Store.Chapter last = b.chapters.get(b.chapters.size() - 1);
		return obj("id", b.id, "title", b.title, "author", store.user(b.author).nickname, "authorid", b.authorid,
				"large_cover", StubServer.fileUrl("book.png"), "small_cover", StubServer.fileUrl("book.png"),
				"thumb_cover", StubServer.fileUrl("book.png"), "shortdesc", b.shortdesc, "longdesc", b.longdesc,
				"tags", b.tags.replace(',', ';'), "hits", String.valueOf(b.hits),
				"fav_count", String.valueOf(favCount(store, b.id)),
				"comment_count", String.valueOf(commentCount(store, b.id)),
				"rewardfee", String.valueOf(rewardFee(store, b.id)), "shortwordsize", String.valueOf(wordsize(b)),
				"lastupdatetime", last.addtime, "lastchapterupdatetime", last.addtime, "lastchaptername", last.name,
				"lastchaptercode", last.code, "updatestatus", status(b), "chapter_total", String.valueOf(b.chapters.size()),
				"chapter_count", String.valueOf(b.chapters.size()));
	}

	/** Product/HotSearch/List.aspx: one page of the hot search words. */
	Object hotWords(StubServer.Call c) {
		int index = Integer.parseInt(pageParam(c, "PageIndex", 1));
		int size = Integer.parseInt(pageParam(c, "PageSize", 20));
		List<Object> items = new ArrayList<Object>();
		for (int i = (index - 1) * size; i < Math.min(store.hotwords.size(), index * size); i++)
			items.add(obj("name", store.hotwords.get(i)));
		Map<String, Object> body = result(1, "");
		body.put("list", obj("pagecount", (store.hotwords.size() + size - 1) / size, "item", items));
		return body;
	}

	/**
	 * Product/List.aspx: books whose title, author or tags hold Keyword, or an author's books (AuthorId).
	 * A page without books sends no item, which the search screen shows as "none found".
	 */
	Object novelList(StubServer.Call c) {
		String keyword = c.get("Keyword").trim(), authorid = c.get("AuthorId");
		List<Store.Book> hits = new ArrayList<Store.Book>();
		for (Store.Book b : store.books) {
			if (!authorid.isEmpty() && !authorid.equals(b.authorid)) continue;
			if (!keyword.isEmpty() && !b.title.contains(keyword) && !store.user(b.author).nickname.contains(keyword)
					&& !b.tags.contains(keyword)) continue;
			hits.add(b);
		}
		int index = Integer.parseInt(pageParam(c, "PageIndex", 1));
		int size = Integer.parseInt(pageParam(c, "PageSize", 20));
		Map<String, Object> list = obj("pagecount", (hits.size() + size - 1) / size);
		List<Object> items = new ArrayList<Object>();
		for (int i = (index - 1) * size; i < Math.min(hits.size(), index * size); i++) items.add(bookInfo(hits.get(i)));
		if (!items.isEmpty()) list.put("item", items);
		Map<String, Object> body = result(1, "");
		body.put("list", list);
		return body;
	}

	/** Product/Detail.aspx: a book's detail for the user UN (whether it is on their shelf); counts a hit. */
	Object detail(StubServer.Call c) {
		Store.Book b = store.book(c.get("novelid"));
		if (b == null) return result(0, "作品不存在");
		b.hits++;
		Map<String, Object> d = bookInfo(b);
		Store.User u = Accounts.user(store, c.get("UN"));
		String price = "";
		for (Store.Chapter ch : b.chapters) if (!ch.free && price.isEmpty()) price = ch.fee + "米粒/章";
		d.put("feetype", feetype(b));
		d.put("fee", b.fee);
		d.put("unit", "米粒");
		d.put("chapter_wordsize_price", price);
		d.put("cp_name", "麦子阅读");
		d.put("bookmark_status", u != null && store.shelf(u.username).contains(b.id) ? "yes" : "no");
		Map<String, Object> body = result(1, "");
		body.put("detail", d);
		return body;
	}

	/** Product/Chapter/List.aspx: one page of a book's chapters, oldest first or with Sort=desc newest first. */
	Object chapterList(StubServer.Call c) {
		Store.Book b = store.book(c.get("NovelId"));
		if (b == null) return result(0, "作品不存在");
		List<Store.Chapter> chapters = new ArrayList<Store.Chapter>(b.chapters);
		if ("desc".equalsIgnoreCase(c.get("Sort"))) Collections.reverse(chapters);
		int index = Math.max(1, Integer.parseInt(pageParam(c, "PageIndex", 1)));
		int size = Math.max(1, Integer.parseInt(pageParam(c, "PageSize", 20)));
		List<Object> items = new ArrayList<Object>();
		for (int i = (index - 1) * size; i < Math.min(chapters.size(), index * size); i++) {
			Store.Chapter ch = chapters.get(i);
			items.add(obj("id", ch.id, "volume_name", "正文", "chapter_name", ch.name, "chapter_code", ch.code,
					"addtime", ch.addtime, "isfree", ch.free ? "yes" : "no"));
		}
		Map<String, Object> body = result(1, "");
		body.put("list", obj("pagecount", String.valueOf((chapters.size() + size - 1) / size), "item", items));
		return body;
	}

	static int rewardFee(Store store, String novelid) {
		int fee = 0;
		for (Store.Tip t : store.tips) if (t.novelid.equals(novelid)) fee += t.fee;
		return fee;
	}

	static int commentCount(Store store, String novelid) {
		int n = 0;
		for (Store.Comment c : store.comments) if (c.replyTo == 0 && c.novelid.equals(novelid)) n++;
		return n;
	}

	static int favCount(Store store, String novelid) {
		int n = 0;
		for (List<String> shelf : store.shelves.values()) if (shelf.contains(novelid)) n++;
		return n;
	}

	/** Product/Recommend/Class/List.aspx: the classes under ClassId. */
	Object classList(StubServer.Call c) {
		List<Object> items = new ArrayList<Object>();
		for (Store.RecClass rc : store.classes)
			if (c.get("ClassId").equals(rc.parent)) items.add(obj("id", rc.id, "name", rc.name));
		Map<String, Object> body = result(1, "");
		body.put("list", obj("item", items));
		return body;
	}

	/** Product/Recommend/List.aspx: one page of a class's books. */
	Object recommendList(StubServer.Call c) {
		Store.RecClass rc = null;
		for (Store.RecClass x : store.classes) if (x.id.equals(c.get("classId"))) rc = x;
		if (rc == null) return result(0, "没有该分类");
		int index = Math.max(1, Integer.parseInt(c.get("pageindex")));
		int size = Math.max(1, Integer.parseInt(c.get("pagesize")));
		int pagecount = (rc.novelids.size() + size - 1) / size;
		List<Object> items = new ArrayList<Object>();
		for (int i = (index - 1) * size; i < Math.min(rc.novelids.size(), index * size); i++) {
			Store.Book b = store.book(rc.novelids.get(i));
			Store.User author = store.user(b.author);
			items.add(obj("novelid", b.id, "title", b.title, "author", author.nickname, "authorid", b.authorid,
					"large_cover", StubServer.fileUrl("book.png"), "small_cover", StubServer.fileUrl("book.png"),
					"thumb_cover", StubServer.fileUrl("book.png"), "rec_description", b.shortdesc, "rec_cornermark", "",
					"rewardfee", rewardFee(store, b.id), "fav_count", favCount(store, b.id),
					"comment_count", String.valueOf(commentCount(store, b.id)), "hits", String.valueOf(b.hits),
					"tags", b.tags.replace(',', ';'), "updatestatus", status(b)));
		}
		Map<String, Object> body = result(1, "");
		body.put("list", obj("recclassid", rc.id, "count", rc.novelids.size(), "pageindex", index,
				"pagecount", pagecount, "item", items));
		return body;
	}
}
