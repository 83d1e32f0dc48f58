package stub;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.List;
import java.util.Map;

/**
 * The stand-in server's state shared by its areas: accounts, books with their chapters, recommend classes,
 * comments, follows, shelves, purchases and the files it serves. Loaded from stubs/data/seed.json.
 */
public class Store {

	public static class User {
		public int id;
		public String username = "", pwd = "", nickname = "", icon = "", phone = "", sex = "", city = "",
				introduce = "", usertype = "0", addtime = "";
		public int fee;
		public int level = 1;
		/** bound sign-in platforms: "qq", "wechat", "weibo" */
		public List<String> platforms = new ArrayList<String>();
		public Map<String, String> openIds = new HashMap<String, String>();
	}

	public static class Chapter {
		/** id: unique over all books; code: the chapter's index in its book, from "0" */
		public String id, code, name;
		public boolean free;
		public int fee;
		public String text;
		public String addtime = "2026-12-01 08:00";
	}

	public static class Book {
		public String id, title, author, authorid, classname, tags, shortdesc, longdesc;
		/** "0" free book, "1" by chapter, "2" whole book */
		public String feetype = "1";
		public String updatestatus = "1";
		public int fee, hits;
		public String unit = "千字";
		public List<Chapter> chapters = new ArrayList<Chapter>();
	}

	public static class RecClass {
		/** parent: the class whose list names this one ("54" for the Books and Choiceness tabs) */
		public String id, name, parent;
		public List<String> novelids = new ArrayList<String>();
	}

	public List<User> users = new ArrayList<User>();
	public List<Book> books = new ArrayList<Book>();
	public List<RecClass> classes = new ArrayList<RecClass>();
	public List<String> hotwords = new ArrayList<String>();
	/** the app version the server offers: updatestatus "1" forced, "2" optional, "3" none */
	public Map<String, String> version = new HashMap<String, String>();
	/** file name (under /files/) of the current splash artwork, or null */
	public String cover;

	/** A comment on a book (or a reply to one, when replyTo is set). */
	public static class Comment {
		public int id;
		public String novelid, username, message, addtime;
		public int replyTo;
		/** for a reply: the reply it answers (0: the comment itself) */
		public int toReply;
		public Set<String> likers = new LinkedHashSet<String>();
		/** pictures of the comment: names of files under /files/ */
		public List<String> pictures = new ArrayList<String>();
	}

	/** A reminder for a user: someone liked ("good") or replied ("reply") to their comment or reply. */
	public static class Remind {
		public String username, from, func_type, message, addtime;
		public int commentid;
		public boolean read;
	}

	/** A tip: a user spends fee on props for a book and its author. */
	public static class Tip {
		public String username, novelid, authorname, propsid, addtime;
		public int count, fee;
	}

	// state made while the server runs
	public transient List<Comment> comments = new ArrayList<Comment>();
	public transient List<Tip> tips = new ArrayList<Tip>();
	public transient List<Remind> reminds = new ArrayList<Remind>();
	/** who follows whom: follower username to followed usernames */
	public transient Map<String, Set<String>> follows = new HashMap<String, Set<String>>();
	/** shelves: username to novel ids */
	public transient Map<String, List<String>> shelves = new HashMap<String, List<String>>();
	/** bought chapters: username to novelid/chaptercode keys (a whole book bought is novelid/*) */
	public transient Map<String, Set<String>> bought = new HashMap<String, Set<String>>();
	public transient int nextClientId = 1;

	/** files the server serves under /files/: name to bytes */
	public transient Map<String, byte[]> files = new HashMap<String, byte[]>();

	static Store load() throws Exception {
		String dir = System.getProperty("stub.data", "stubs/data");
		Store s;
		try (Reader in = new InputStreamReader(Files.newInputStream(Paths.get(dir, "seed.json")), StandardCharsets.UTF_8)) {
			s = new Gson().fromJson(in, Store.class);
		}
		s.files = new HashMap<String, byte[]>();
		java.io.File[] shipped = Paths.get(dir, "files").toFile().listFiles();
		if (shipped != null) for (java.io.File f : shipped) s.files.put(f.getName(), Files.readAllBytes(f.toPath()));
		s.comments = new ArrayList<Comment>();
		s.tips = new ArrayList<Tip>();
		s.reminds = new ArrayList<Remind>();
		s.follows = new HashMap<String, Set<String>>();
		s.shelves = new HashMap<String, List<String>>();
		s.bought = new HashMap<String, Set<String>>();
		s.nextClientId = 1;
		return s;
	}

	public User user(String username) {
		for (User u : users) if (u.username.equals(username)) return u;
		return null;
	}

	public User userById(String id) {
		for (User u : users) if (String.valueOf(u.id).equals(id)) return u;
		return null;
	}

	public Book book(String id) {
		for (Book b : books) if (b.id.equals(id)) return b;
		return null;
	}

	public Set<String> following(String username) {
		Set<String> s = follows.get(username);
		if (s == null) follows.put(username, s = new LinkedHashSet<String>());
		return s;
	}

	public int fansOf(String username) {
		int n = 0;
		for (Set<String> s : follows.values()) if (s.contains(username)) n++;
		return n;
	}

	public List<String> shelf(String username) {
		List<String> s = shelves.get(username);
		if (s == null) shelves.put(username, s = new ArrayList<String>());
		return s;
	}

	public User newUser(String username) {
		User u = new User();
		u.id = 1000 + users.size() + 1;
		u.username = username;
		u.nickname = username;
		u.addtime = "2026-12-16 08:00";
		users.add(u);
		return u;
	}
}
