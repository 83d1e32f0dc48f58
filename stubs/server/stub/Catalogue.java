package stub;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static stub.StubServer.obj;
import static stub.StubServer.result;

/** Stand-in endpoints of the catalogue: recommend classes and their books. */
public class Catalogue {

	private final Store store;

	Catalogue(Store store) {
		this.store = store;
	}

	static void register(StubServer server) {
		Catalogue c = new Catalogue(server.store);
		server.route("Product/Recommend/Class/List.aspx", c::classList);
		server.route("Product/Recommend/List.aspx", c::recommendList);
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
					"tags", b.tags.replace(',', ';'), "updatestatus", b.updatestatus));
		}
		Map<String, Object> body = result(1, "");
		body.put("list", obj("recclassid", rc.id, "count", rc.novelids.size(), "pageindex", index,
				"pagecount", pagecount, "item", items));
		return body;
	}
}
