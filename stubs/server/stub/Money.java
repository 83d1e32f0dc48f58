package stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stub.StubServer.obj;
import static stub.StubServer.result;

/** Stand-in endpoints of money: the tipping ranks, computed from the tips made. */
public class Money {

	private final Store store;

	Money(Store store) {
		this.store = store;
	}

	static void register(StubServer server) {
		Money m = new Money(server.store);
		server.route("Rank/User/List.aspx", c -> m.rank(c, null, null));
		server.route("Rank/Novel/List.aspx", c -> m.rank(c, c.get("NovelId"), null));
		server.route("Rank/Author/List.aspx", c -> m.rank(c, null, c.get("AuthorId")));
	}

	static String page(StubServer.Call c, String lower, String upper, String fallback) {
		String v = c.get(lower).isEmpty() ? c.get(upper) : c.get(lower);
		return v.isEmpty() ? fallback : v;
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
}
