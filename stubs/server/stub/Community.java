package stub;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import static stub.StubServer.obj;
import static stub.StubServer.result;

/**
 * Stand-in endpoints of the community: comments, replies and likes, follows, users' and writers' pages, fans.
 * Comments and replies live in Store.comments (a reply has replyTo, and toReply when it answers a reply);
 * likes and replies leave reminders for the user they reach.
 */
public class Community {

	private final Store store;

	Community(Store store) {
		this.store = store;
	}

	static void register(StubServer server) {
		Community x = new Community(server.store);
		server.route("User/Detail.aspx", x::userDetail);
		server.route("User/Follower/Add.aspx", c -> x.follow(c, true));
		server.route("User/Follower/Cancel.aspx", c -> x.follow(c, false));
		server.route("User/Fans/List.aspx", c -> x.friends(c, true));
		server.route("User/Follower/List.aspx", c -> x.friends(c, false));
		server.route("Product/Comment/List.aspx", x::commentList);
		server.route("Product/Comment/Send.aspx", x::send);
		server.route("Product/Comment/Detail.aspx", x::detail);
		server.route("Product/Comment/Reply/List.aspx", x::replyList);
		server.route("Product/Comment/Reply/Send.aspx", x::reply);
		server.route("Product/Comment/Good/List.aspx", x::likers);
		server.route("Product/Comment/Good/ModifyStatus.aspx", x::like);
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	/** The app's user types: authors (usertype "1" in the seed) are "author". */
	static String usertype(Store.User u) {
		return "1".equals(u.usertype) ? "author" : "user";
	}

	static Map<String, Object> level(Store.User u) {
		return obj("level", u.level, "levelname", "LV" + u.level, "levelicon", "");
	}

	/** How the viewer stands to the user: "none", "single" (the viewer follows) or "both". */
	String status(Store.User viewer, Store.User u) {
		if (viewer == null || !store.following(viewer.username).contains(u.username)) return "none";
		return store.following(u.username).contains(viewer.username) ? "both" : "single";
	}

	Store.Comment byId(String id) {
		for (Store.Comment c : store.comments) if (String.valueOf(c.id).equals(id)) return c;
		return null;
	}

	/** A new comment or reply with the next id. */
	Store.Comment add(Store.User u, String novelid, String message) {
		Store.Comment c = new Store.Comment();
		for (Store.Comment x : store.comments) c.id = Math.max(c.id, x.id);
		c.id++;
		c.username = u.username;
		c.novelid = novelid;
		c.message = message;
		c.addtime = now();
		store.comments.add(c);
		return c;
	}

	void remind(Store.Comment target, Store.User from, String type, String message, int commentid) {
		if (target.username.equals(from.username)) return;
		Store.Remind r = new Store.Remind();
		r.username = target.username;
		r.from = from.username;
		r.func_type = type;
		r.message = message;
		r.commentid = commentid;
		r.addtime = now();
		store.reminds.add(r);
	}

	/** A number parameter, its name in any case (the app sends pageindex, pageIndex and PageIndex). */
	static int num(StubServer.Call c, String name, int fallback) {
		for (Map.Entry<String, String> e : c.params.entrySet())
			if (e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) return Integer.parseInt(e.getValue());
		return fallback;
	}

	/** One page of rows and the list object around it, with pagecount and the total. */
	static Map<String, Object> page(List<Object> all, StubServer.Call c) {
		int i = Math.max(1, num(c, "pageindex", 1)), n = Math.max(1, num(c, "pagesize", 20));
		List<Object> items = all.subList(Math.min(all.size(), (i - 1) * n), Math.min(all.size(), i * n));
		return obj("pagecount", (all.size() + n - 1) / n, "totalcount", all.size(), "count", all.size(),
				"item", new ArrayList<Object>(items));
	}

	static Map<String, Object> list(Map<String, Object> list) {
		Map<String, Object> body = result(1, "");
		body.put("list", list);
		return body;
	}

	Map<String, Object> comment(Store.Comment c, Store.User viewer) {
		Store.User u = store.user(c.username);
		Store.Book b = store.book(c.novelid);
		int replies = 0;
		for (Store.Comment r : store.comments) if (r.replyTo == c.id) replies++;
		List<Object> files = new ArrayList<Object>();
		for (String name : c.pictures) files.add(obj("fileurl", StubServer.fileUrl(name)));
		return obj("id", String.valueOf(c.id), "userid", String.valueOf(u.id), "nickname", u.nickname, "icon", u.icon,
				"usertype", usertype(u), "levelinfo", level(u), "message", c.message, "addtime", c.addtime,
				"good_count", c.likers.size(), "good_status", viewer != null && c.likers.contains(viewer.username) ? "yes" : "no",
				"reply_count", replies, "props_count", 0, "props_name", "", "author", store.user(b.author).nickname,
				"fileinfo", files, "novelid", b.id, "novelname", b.title,
				"large_cover", StubServer.fileUrl("book.png"));
	}

	Map<String, Object> reply(Store.Comment r) {
		Store.User u = store.user(r.username);
		Store.User to = store.user(byId(String.valueOf(r.toReply == 0 ? r.replyTo : r.toReply)).username);
		return obj("id", String.valueOf(r.id), "message", r.message, "touserid", String.valueOf(to.id),
				"tonickname", to.nickname, "userid", String.valueOf(u.id), "nickname", u.nickname, "icon", u.icon,
				"usertype", usertype(u), "addtime", r.addtime, "commentid", String.valueOf(r.replyTo),
				"toreplyid", String.valueOf(r.toReply), "levelinfo", level(u));
	}

	/** The reply at the top of a reply's thread (the one that answers the comment itself). */
	Store.Comment root(Store.Comment r) {
		while (r.toReply != 0) r = byId(String.valueOf(r.toReply));
		return r;
	}

	/** User/Detail.aspx: a user's profile as the viewer (UN) sees it. */
	Object userDetail(StubServer.Call c) {
		Store.User u = store.userById(c.get("UserId"));
		if (u == null) return result(0, "用户不存在");
		Map<String, Object> body = result(1, "");
		body.put("userinfo", obj("id", String.valueOf(u.id), "username", u.username, "nickname", u.nickname,
				"icon", u.icon, "introduce", u.introduce, "usertype", usertype(u),
				"follower_status", status(Accounts.user(store, c.get("UN")), u), "fans_count", store.fansOf(u.username),
				"follower_count", String.valueOf(store.following(u.username).size()),
				"comment_count", String.valueOf(Accounts.commentCount(store, u.username))));
		return body;
	}

	/** User/Follower/Add.aspx and Cancel.aspx: UN follows or stops following the user followerid. */
	Object follow(StubServer.Call c, boolean add) {
		Store.User me = Accounts.user(store, c.get("UN"));
		String id = c.get("FollowerId").isEmpty() ? c.get("followerid") : c.get("FollowerId");
		Store.User u = store.userById(id);
		if (me == null) return result(0, "请先登录");
		if (u == null) return result(0, "用户不存在");
		if (u == me) return result(0, "不能关注自己");
		if (add != store.following(me.username).contains(u.username)) {
			if (add) store.following(me.username).add(u.username);
			else store.following(me.username).remove(u.username);
			return result(1, add ? "关注成功" : "已取消关注");
		}
		return result(2, add ? "已经关注过了" : "尚未关注");
	}

	/** User/Fans/List.aspx (who follows UserId) and User/Follower/List.aspx (whom UserId follows), as LDUN sees them. */
	Object friends(StubServer.Call c, boolean fans) {
		Store.User u = store.userById(c.get("UserId"));
		if (u == null) return result(0, "用户不存在");
		Store.User viewer = Accounts.user(store, c.get("LDUN"));
		List<Object> all = new ArrayList<Object>();
		for (Store.User f : store.users) {
			boolean linked = fans ? store.following(f.username).contains(u.username) : store.following(u.username).contains(f.username);
			if (linked) all.add(obj("userid", String.valueOf(f.id), "username", f.username, "nickname", f.nickname,
					"icon", f.icon, "introduce", f.introduce, "state", status(viewer, f)));
		}
		return list(page(all, c));
	}

	/** Product/Comment/List.aspx: a book's comments (NovelId), or those a user wrote (authorId), newest first. */
	Object commentList(StubServer.Call c) {
		Store.User viewer = Accounts.user(store, c.get("UN"));
		Store.User author = store.userById(c.get("authorId"));
		List<Object> all = new ArrayList<Object>();
		for (int i = store.comments.size() - 1; i >= 0; i--) {
			Store.Comment x = store.comments.get(i);
			if (x.replyTo != 0) continue;
			if (author != null ? x.username.equals(author.username) : x.novelid.equals(c.get("NovelId"))) all.add(comment(x, viewer));
		}
		return list(page(all, c));
	}

	/** Product/Comment/Send.aspx: UN comments on NovelId. */
	Object send(StubServer.Call c) {
		Store.User u = Accounts.user(store, c.get("UN"));
		if (u == null) return result(0, "请先登录");
		if (store.book(c.get("NovelId")) == null) return result(0, "作品不存在");
		if (c.get("Message").trim().isEmpty()) return result(2, "评论内容不能为空");
		add(u, c.get("NovelId"), c.get("Message"));
		return result(1, "评论成功");
	}

	/** Product/Comment/Detail.aspx: one comment as UN sees it. */
	Object detail(StubServer.Call c) {
		Store.Comment x = byId(c.get("CommentId"));
		if (x == null || x.replyTo != 0) return result(0, "评论不存在");
		Map<String, Object> body = result(1, "");
		body.put("detail", comment(x, Accounts.user(store, c.get("UN"))));
		return body;
	}

	/**
	 * Product/Comment/Reply/List.aspx: a comment's replies to itself (CommentId, newest first), the thread under
	 * one of them (CommentId and ReplyId, oldest first), the replies a user wrote (AuthorId) or one reply (toreplyid).
	 */
	Object replyList(StubServer.Call c) {
		Store.User author = store.userById(c.get("AuthorId"));
		List<Object> all = new ArrayList<Object>();
		for (Store.Comment r : store.comments) {
			if (r.replyTo == 0) continue;
			boolean take;
			if (!c.get("toreplyid").isEmpty()) take = String.valueOf(r.id).equals(c.get("toreplyid"));
			else if (author != null) take = r.username.equals(author.username);
			else if (!c.get("ReplyId").isEmpty()) take = r.toReply != 0 && String.valueOf(root(r).id).equals(c.get("ReplyId"));
			else take = r.toReply == 0 && String.valueOf(r.replyTo).equals(c.get("CommentId"));
			// a thread reads oldest first, the other forms newest first
			if (take) all.add(c.get("ReplyId").isEmpty() ? 0 : all.size(), reply(r));
		}
		return list(page(all, c));
	}

	/** Product/Comment/Reply/Send.aspx: UN replies to CommentId itself (ReplyId "0") or to one of its replies. */
	Object reply(StubServer.Call c) {
		Store.User u = Accounts.user(store, c.get("UN"));
		if (u == null) return result(0, "请先登录");
		Store.Comment comment = byId(c.get("CommentId"));
		Store.Comment to = "0".equals(c.get("ReplyId")) ? comment : byId(c.get("ReplyId"));
		if (comment == null || comment.replyTo != 0 || to == null || (to != comment && to.replyTo != comment.id))
			return result(0, "评论不存在");
		if (c.get("Message").trim().isEmpty()) return result(2, "回复内容不能为空");
		Store.Comment r = add(u, comment.novelid, c.get("Message"));
		r.replyTo = comment.id;
		r.toReply = to == comment ? 0 : to.id;
		remind(to, u, "reply", r.message, comment.id);
		return result(1, "回复成功");
	}

	/** Product/Comment/Good/List.aspx: the users who liked a comment. */
	Object likers(StubServer.Call c) {
		Store.Comment x = byId(c.get("CommentId"));
		if (x == null) return result(0, "评论不存在");
		List<Object> items = new ArrayList<Object>();
		for (String name : x.likers) {
			Store.User u = store.user(name);
			items.add(obj("id", u.id, "username", u.username, "nickname", u.nickname, "icon", u.icon));
		}
		return list(obj("item", items));
	}

	/** Product/Comment/Good/ModifyStatus.aspx: UN likes a comment, once. */
	Object like(StubServer.Call c) {
		Store.User u = Accounts.user(store, c.get("UN"));
		if (u == null) return result(0, "请先登录");
		Store.Comment x = byId(c.get("CommentId"));
		if (x == null) return result(0, "评论不存在");
		if (!x.likers.add(u.username)) return result(2, "您已经赞过了");
		remind(x, u, "good", "", x.id);
		return result(1, "点赞成功");
	}
}
