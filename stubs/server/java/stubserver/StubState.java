/*
 * Stand-in for the app's servers: the answers of StubServer, computed per request from the JSON
 * files in stubs/data/ (articles, apps, gifts, forum, users, ads, update). What requests change
 * (follows, threads, replies, deleted comments, comment dings, numbers handed out, card boxes, new accounts)
 * lives in memory only and is dropped by reset().
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class StubState {

	/** One HTTP answer. */
	public static final class Answer {
		final int status;
		final String type;
		final byte[] body;

		Answer(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}
	}

	private static final String JSON = "application/json; charset=utf-8";
	private static final Pattern HTML_PAGE = Pattern.compile("(\\d+)\\.html$");

	private final File dir;

	/** The ad set (ads.json) and the update info (update.json); tests may change them. */
	public JSONObject ads;
	public JSONObject update;

	private final List<JSONObject> articles = new ArrayList<JSONObject>();
	private final Map<Integer, Integer> parents = new HashMap<Integer, Integer>();
	private final Map<Integer, JSONObject> apps = new LinkedHashMap<Integer, JSONObject>();
	private JSONObject comments;
	private final Map<Integer, JSONObject> gifts = new LinkedHashMap<Integer, JSONObject>();
	/** numbers handed out per gift, in order */
	private final Map<Integer, List<String>> handedOut = new HashMap<Integer, List<String>>();
	/** "uid:aid" -> that user's number of that gift */
	private final Map<String, String> assigned = new HashMap<String, String>();
	/** card boxes: {id, uid, aid, number} */
	private final List<JSONObject> cards = new ArrayList<JSONObject>();
	private final Map<Integer, JSONObject> users = new LinkedHashMap<Integer, JSONObject>();
	private final Map<Integer, Board> boards = new LinkedHashMap<Integer, Board>();
	private final List<Topic> topics = new ArrayList<Topic>();
	private String avatar;
	private int nextCardId, nextUid, nextTid, nextPid, nextUsed;

	private static final class Board {
		JSONObject data;
		Set<Integer> followers = new HashSet<Integer>();
		int newPosts;
	}

	private static final class Topic {
		int tid, fid, views;
		String subject;
		List<JSONObject> posts = new ArrayList<JSONObject>();
	}

	StubState(File dir) {
		this.dir = dir;
		reset();
	}

	/** Reloads every data file, dropping what requests changed. */
	public synchronized void reset() {
		try {
			ads = read("ads.json");
			update = read("update.json");
			loadArticles(read("articles.json"));
			JSONObject appsFile = read("apps.json");
			apps.clear();
			JSONArray list = appsFile.getJSONArray("apps");
			for (int i = 0; i < list.length(); i++) {
				apps.put(list.getJSONObject(i).getInt("id"), list.getJSONObject(i));
			}
			comments = appsFile.getJSONObject("comments");
			users.clear();
			list = read("users.json").getJSONArray("users");
			nextUid = 1;
			for (int i = 0; i < list.length(); i++) {
				JSONObject u = list.getJSONObject(i);
				users.put(u.getInt("uid"), u);
				nextUid = Math.max(nextUid, u.getInt("uid") + 1);
			}
			loadGifts(read("gifts.json"));
			loadForum(read("forum.json"));
		} catch (JSONException | IOException | ParseException e) {
			throw new IllegalStateException("stub data in " + dir + " not readable", e);
		}
	}

	private JSONObject read(String name) throws IOException, JSONException {
		return new JSONObject(new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8));
	}

	// ---------------------------------------------------------------- dispatch

	synchronized Answer answer(StubServer.Request r) throws JSONException {
		String path = r.path.toLowerCase(Locale.ROOT);
		// Every picture path, avatar.php request and request to host db.example gets a generated
		// 24x24 PNG of one colour taken from the URL's hash, so no path ever gives an image not
		// found; a picture host that serves stored pictures answers with the stored picture
		// itself.
		if (path.matches(".*\\.(png|jpe?g|gif|bmp|webp)$") || path.endsWith("avatar.php") || r.host.equals("db.example")) {
			return new Answer(200, "image/png", png(r.url.hashCode()));
		}
		if (path.endsWith(".html")) {
			return articlePage(path);
		}
		if (path.contains("/reg")) {
			return json(register(r));
		}
		if (path.contains("login")) {
			return json(login(r));
		}
		if (r.host.equals("cyan.example")) {
			return commentAction(r);
		}
		String m = r.get("m").toLowerCase(Locale.ROOT);
		String a = r.get("a").toLowerCase(Locale.ROOT);
		String action = r.get("action").toLowerCase(Locale.ROOT);
		if (r.get("mod").equals("lostpasswd")) {
			return json(lostPassword(r));
		}
		if (action.length() > 0) {
			return forum(action, r);
		}
		if (m.equals("article")) {
			return a.equals("lists") ? json(articleList(r)) : articleDetail(r);
		}
		if (m.equals("android")) {
			if (a.equals("lists")) {
				return json(appList(r));
			} else if (a.equals("view")) {
				return appDetail(r);
			} else if (a.equals("download")) {
				return download(r);
			}
		}
		if (m.equals("statistics")) {
			return json(result(1, "ok"));
		}
		if (m.equals("apizhushou")) {
			switch (a) {
			case "lists":
				return json(comments(r));
			case "adverlist":
				return json(new JSONObject().put("status", 1).put("data", new JSONObject().putOpt("start", ads.opt("start"))
						.putOpt("big", ads.opt("big")).putOpt("small", ads.opt("small"))));
			case "update":
				return json(updateInfo());
			case "cardlist":
				return json(giftList(r));
			case "cardview":
				return giftDetail(r);
			case "getcard":
				return json(getCard(r));
			case "cardbox":
				return json(cardBox(r));
			case "cardboxdele":
				return json(deleteCard(r));
			default:
			}
		}
		return new Answer(404, "text/plain; charset=utf-8", "not served by the stand-in".getBytes(StandardCharsets.UTF_8));
	}

	private Answer forum(String action, StubServer.Request r) throws JSONException {
		switch (action) {
		case "list":
			return json(threadList(r));
		case "viewthread":
			return thread(r);
		case "showforum":
			return showForum(r);
		case "favorite":
			return json(favorite(r));
		case "post":
			return json(post(r));
		case "reply":
			return json(reply(r));
		case "deletecomment":
			return json(deleteComment(r));
		default:
			return new Answer(404, "text/plain; charset=utf-8", ("no forum action " + action).getBytes(StandardCharsets.UTF_8));
		}
	}

	private JSONObject updateInfo() throws JSONException {
		JSONObject o = new JSONObject(update.toString());
		o.remove("comment");
		return o;
	}

	// ---------------------------------------------------------------- articles

	private void loadArticles(JSONObject f) throws JSONException, ParseException {
		articles.clear();
		parents.clear();
		String site = f.getString("site");
		String pictures = f.getString("pictures");
		String videos = f.getString("videos");
		long base = parseDate(f.getString("basedate"));
		JSONArray cats = f.getJSONArray("categories");
		for (int c = 0; c < cats.length(); c++) {
			JSONObject cat = cats.getJSONObject(c);
			int typeid = cat.getInt("typeid");
			int enumid = cat.optInt("arcenumid");
			if (cat.has("parent")) {
				parents.put(typeid, cat.getInt("parent"));
			}
			for (int i = 1; i <= cat.getInt("count"); i++) {
				int aid = (enumid != 0 ? enumid : typeid) * 100 + i;
				String title = cat.getString("name") + " 第" + i + "篇";
				JSONObject row = new JSONObject().put("aid", aid).put("typeid", typeid).put("arcenumid", enumid)
						.put("title", title).put("shorttitle", cat.getString("name") + i)
						.put("description", cat.getString("name") + "的第" + i + "篇内容简介。")
						.put("pubdate", formatDate(base - (i * 8L * 60 + c) * 60000L)).put("flag", "")
						.put("body", "<p>" + title + "的正文。</p>");
				if (cat.optBoolean("video")) {
					row.put("videos", new JSONArray().put(videos + aid + "-1.mp4").put(videos + aid + "-2.mp4"));
				}
				articles.add(row);
			}
		}
		JSONArray given = f.getJSONArray("articles");
		for (int i = 0; i < given.length(); i++) {
			articles.add(given.getJSONObject(i));
		}
		for (JSONObject row : articles) {
			int aid = row.getInt("aid");
			if (!row.has("litpic")) {
				row.put("litpic", pictures + aid + ".jpg");
			}
			if (!row.has("arcurl")) {
				row.put("arcurl", site + aid + ".html");
			}
		}
		Collections.sort(articles, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject x, JSONObject y) {
				int byDate = y.optString("pubdate").compareTo(x.optString("pubdate"));
				return byDate != 0 ? byDate : y.optInt("aid") - x.optInt("aid");
			}
		});
	}

	private boolean inType(int typeid, int wanted) {
		for (int t = typeid, depth = 0; depth < 10; depth++) {
			if (t == wanted) {
				return true;
			}
			Integer p = parents.get(t);
			if (p == null) {
				return false;
			}
			t = p;
		}
		return false;
	}

	/** m=Article&a=lists: typeid (with sub-categories) or arcenumid, flag, keyword, page, pageSize. */
	private JSONObject articleList(StubServer.Request r) throws JSONException {
		int typeid = r.getInt(0, "typeid");
		int enumid = r.getInt(0, "arcenumid");
		String keyword = r.get("keyword").trim().toLowerCase(Locale.ROOT);
		if (keyword.equals("null")) {
			keyword = "";
		}
		List<String> flags = new ArrayList<String>();
		for (String fl : r.get("flag").split(",")) {
			if (fl.trim().length() > 0) {
				flags.add(fl.trim());
			}
		}
		List<JSONObject> hits = new ArrayList<JSONObject>();
		for (JSONObject row : articles) {
			if (typeid > 0 && !inType(row.getInt("typeid"), typeid)) {
				continue;
			}
			if (enumid > 0 && row.optInt("arcenumid") != enumid) {
				continue;
			}
			if (!flags.isEmpty()) {
				boolean any = false;
				for (String fl : row.optString("flag").split(",")) {
					any |= flags.contains(fl.trim());
				}
				if (!any) {
					continue;
				}
			}
			if (keyword.length() > 0 && !(row.getString("title") + "\n" + row.getString("shorttitle") + "\n"
					+ row.getString("description")).toLowerCase(Locale.ROOT).contains(keyword)) {
				continue;
			}
			hits.add(row);
		}
		JSONArray data = new JSONArray();
		for (JSONObject row : page(hits, r, 20)) {
			data.put(new JSONObject().put("aid", row.get("aid")).put("title", row.get("title"))
					.put("shorttitle", row.get("shorttitle")).put("description", row.get("description"))
					.put("pubdate", row.get("pubdate")).put("litpic", row.get("litpic")).put("arcurl", row.get("arcurl")));
		}
		return paged(hits, r, 20).put("data", data);
	}

	private JSONObject article(int aid) throws JSONException {
		for (JSONObject row : articles) {
			if (row.getInt("aid") == aid) {
				return row;
			}
		}
		return null;
	}

	/** m=Article (any a but lists): aid -> the article with its page url and videos. */
	private Answer articleDetail(StubServer.Request r) throws JSONException {
		JSONObject row = article(r.getInt(0, "aid"));
		if (row == null) {
			return notFound("文章不存在");
		}
		return json(new JSONObject().put("aid", row.get("aid")).put("title", row.get("title"))
				.put("pubdate", row.get("pubdate")).put("url", row.get("arcurl"))
				.put("bodyshipinarray", row.has("videos") ? row.getJSONArray("videos") : new JSONArray()));
	}

	/** .../<aid>.html: the article as a web page. */
	private Answer articlePage(String path) throws JSONException {
		Matcher m = HTML_PAGE.matcher(path);
		JSONObject row = m.find() ? article(Integer.parseInt(m.group(1))) : null;
		if (row == null) {
			return new Answer(404, "text/html; charset=utf-8", "<html><body>404</body></html>".getBytes(StandardCharsets.UTF_8));
		}
		String html = "<html><head><meta charset=\"utf-8\"><title>" + row.getString("title") + "</title></head><body><h1>"
				+ row.getString("title") + "</h1><p>" + row.getString("pubdate") + "</p>" + row.optString("body")
				+ "</body></html>";
		return new Answer(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
	}

	// ---------------------------------------------------------------- apps and comments

	/** m=android&a=lists: typeid, page, pageSize. */
	private JSONObject appList(StubServer.Request r) throws JSONException {
		List<JSONObject> hits = ofType(apps.values(), r.getInt(0, "typeid"));
		JSONArray data = new JSONArray();
		for (JSONObject app : page(hits, r, 20)) {
			data.put(app);
		}
		return paged(hits, r, 20).put("data", data);
	}

	/** The rows of the given typeid; every row when typeid is 0 or less. */
	private static List<JSONObject> ofType(Collection<JSONObject> rows, int typeid) {
		List<JSONObject> hits = new ArrayList<JSONObject>();
		for (JSONObject row : rows) {
			if (typeid <= 0 || row.optInt("typeid") == typeid) {
				hits.add(row);
			}
		}
		return hits;
	}

		private static String downloadUrl(JSONObject app) throws JSONException {
		return "http://market.example/index.php?m=android&a=download&aid=" + app.getInt("id") + "&token="
				+ app.getString("token");
	}

	/** m=android&a=view: aid -> {status 1, data: the app's fields plus downurl}, else {status 0, msg}. */
	private Answer appDetail(StubServer.Request r) throws JSONException {
		JSONObject app = apps.get(r.getInt(0, "aid"));
		if (app == null) {
			return json(result(0, "应用不存在"));
		}
		JSONObject o = new JSONObject(app.toString()).put("downurl", downloadUrl(app));
		return json(result(1, "").put("data", o));
	}

	/** m=android&a=download: aid and its token -> a small apk-like zip. */
	private Answer download(StubServer.Request r) throws JSONException {
		JSONObject app = apps.get(r.getInt(0, "aid"));
		if (app == null || !app.getString("token").equals(r.get("token"))) {
			return new Answer(404, "text/plain; charset=utf-8", "no such download".getBytes(StandardCharsets.UTF_8));
		}
		try {
			// The download is a zip holding only a README.txt line (title, version, appkey)
			// although it is sent as an Android package type, so it cannot be installed the way a
			// real package from the market could.
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ZipOutputStream zip = new ZipOutputStream(bytes);
			zip.putNextEntry(new ZipEntry("README.txt"));
			zip.write((app.getString("title") + " " + app.getString("versions") + " (" + app.getString("appkey") + ")\n")
					.getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
			zip.close();
			return new Answer(200, "application/vnd.android.package-archive", bytes.toByteArray());
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** m=apizhushou&a=lists: aid, page, pagesize -> the app's comments. */
	private JSONObject comments(StubServer.Request r) throws JSONException {
		int aid = r.getInt(0, "aid");
		JSONArray all = comments.optJSONArray(String.valueOf(aid));
		List<JSONObject> hits = new ArrayList<JSONObject>();
		for (int i = 0; all != null && i < all.length(); i++) {
			hits.add(all.getJSONObject(i));
		}
		JSONArray data = new JSONArray();
		for (JSONObject c : page(hits, r, 10)) {
			data.put(c);
		}
		return paged(hits, r, 10).put("topicid", aid).put("data", data);
	}

	/**
	 * cyan.example, the comment SDK's service (stub CyanSdk): topic_id (the topicid of the app's comment
	 * list, its aid), comment_id, action_type "ding" -> the comment's count goes up; answers {count}.
	 */
	private Answer commentAction(StubServer.Request r) throws JSONException {
		JSONArray list = comments.optJSONArray(r.get("topic_id"));
		for (int i = 0; list != null && r.get("action_type").equals("ding") && i < list.length(); i++) {
			JSONObject c = list.getJSONObject(i);
			if (String.valueOf(c.optLong("commentid")).equals(r.get("comment_id"))) {
				c.put("count", c.optInt("count") + 1);
				return json(new JSONObject().put("count", c.getInt("count")));
			}
		}
		return new Answer(404, "text/plain; charset=utf-8", "no such comment".getBytes(StandardCharsets.UTF_8));
	}

	// ---------------------------------------------------------------- gifts

	private void loadGifts(JSONObject f) throws JSONException {
		gifts.clear();
		handedOut.clear();
		assigned.clear();
		cards.clear();
		nextUsed = 0;
		nextCardId = 1;
		JSONArray list = f.getJSONArray("gifts");
		for (int i = 0; i < list.length(); i++) {
			JSONObject g = list.getJSONObject(i);
			gifts.put(g.getInt("aid"), g);
			handedOut.put(g.getInt("aid"), new ArrayList<String>());
		}
		list = f.getJSONArray("cards");
		for (int i = 0; i < list.length(); i++) {
			JSONObject c = list.getJSONObject(i);
			nextCardId = Math.max(nextCardId, c.getInt("id"));
			handOut(c.getInt("uid"), gifts.get(c.getInt("aid")), c.getInt("id"));
		}
		nextCardId++;
	}

	private static String number(JSONObject gift, int n) throws JSONException {
		return gift.getString("code") + "-" + String.format(Locale.ROOT, "%04d", n);
	}

	private int remain(JSONObject gift) throws JSONException {
		return Math.max(0, gift.getInt("total") - handedOut.get(gift.getInt("aid")).size());
	}

	/**
	 * The user's number of the gift: the one already given, else the next free one; a "take a used
	 * number" gift (-2) with none free gives one already handed out. Null when none is left.
	 */
	private String handOut(int uid, JSONObject gift, int cardId) throws JSONException {
		int aid = gift.getInt("aid");
		String key = uid + ":" + aid;
		String number = assigned.get(key);
		List<String> used = handedOut.get(aid);
		if (number == null) {
			if (remain(gift) > 0) {
				number = number(gift, used.size() + 1);
				used.add(number);
			} else if (gift.getInt("status") == -2 && !used.isEmpty()) {
				number = used.get(nextUsed++ % used.size());
			} else {
				return null;
			}
			assigned.put(key, number);
		}
		for (JSONObject c : cards) {
			if (c.getInt("uid") == uid && c.getInt("aid") == aid) {
				return number;
			}
		}
		cards.add(new JSONObject().put("id", cardId).put("uid", uid).put("aid", aid).put("number", number));
		return number;
	}

	private JSONObject giftRow(JSONObject g) throws JSONException {
		int total = g.getInt("total");
		int remain = remain(g);
		return new JSONObject().put("aid", g.getInt("aid"))
				.put("shorttitle", g.getString("shorttitle")).put("title", g.getString("shorttitle"))
				.put("dname", g.getString("dname")).put("icon", "http://img.helper.example/gift/" + g.getInt("aid") + ".png")
				.put("beginline", g.getString("beginline")).put("endline", g.getString("endline"))
				.put("reward", g.getString("reward")).put("status", g.getInt("status"))
				.put("proportion", total == 0 ? 0 : remain * 100 / total);
	}

	/** m=apizhushou&a=cardlist: typeid, page, pagesize. */
	private JSONObject giftList(StubServer.Request r) throws JSONException {
		List<JSONObject> hits = ofType(gifts.values(), r.getInt(0, "typeid"));
		JSONArray data = new JSONArray();
		for (JSONObject g : page(hits, r, 10)) {
			data.put(giftRow(g));
		}
		return paged(hits, r, 10).put("errcode", 0).put("msg", "").put("data", data);
	}

	/** m=apizhushou&a=cardview: aid -> the gift, with usage. */
	private Answer giftDetail(StubServer.Request r) throws JSONException {
		JSONObject g = gifts.get(r.getInt(0, "aid"));
		if (g == null) {
			return notFound("礼包不存在");
		}
		return json(giftRow(g).put("usage", g.getString("usage")));
	}

	/** m=apizhushou&a=getcard: aid, uid -> {status 1, number} or {status <= 0, msg}. */
	private JSONObject getCard(StubServer.Request r) throws JSONException {
		int uid = r.getInt(-1, "uid");
		JSONObject g = gifts.get(r.getInt(0, "aid"));
		if (!users.containsKey(uid)) {
			return result(-1, "请先登录");
		}
		if (g == null) {
			return result(0, "礼包不存在");
		}
		int status = g.getInt("status");
		if (status == -3) {
			return result(-3, "礼包已过期");
		}
		if (status != 0 && status != -2) {
			return result(-4, "礼包尚未开放领取");
		}
		int before = cards.size();
		String number = handOut(uid, g, nextCardId);
		if (number == null) {
			return result(-2, "礼包已经领完了");
		}
		if (cards.size() > before) {
			nextCardId++;
		}
		return result(1, "领号成功").put("number", number);
	}

	/** m=apizhushou&a=cardbox: uid -> the user's numbers, newest first. */
	private JSONObject cardBox(StubServer.Request r) throws JSONException {
		int uid = r.getInt(-1, "uid");
		JSONArray data = new JSONArray();
		for (int i = cards.size() - 1; i >= 0; i--) {
			JSONObject c = cards.get(i);
			if (c.getInt("uid") != uid) {
				continue;
			}
			JSONObject g = gifts.get(c.getInt("aid"));
			data.put(new JSONObject().put("id", c.getInt("id")).put("fid", g.getInt("aid"))
					.put("ftitle", g.getString("shorttitle")).put("number", c.getString("number"))
					.put("icon", "http://img.helper.example/gift/" + g.getInt("aid") + ".png").put("dname", g.getString("dname")));
		}
		return new JSONObject().put("status", 1).put("data", data);
	}

	/** m=apizhushou&a=cardboxdele: id, uid -> {result}; the number stays the user's (getcard gives it again). */
	private JSONObject deleteCard(StubServer.Request r) throws JSONException {
		int id = r.getInt(0, "id");
		int uid = r.getInt(-1, "uid");
		for (JSONObject c : cards) {
			if (c.getInt("id") == id && c.getInt("uid") == uid) {
				cards.remove(c);
				return new JSONObject().put("result", true);
			}
		}
		return new JSONObject().put("result", false);
	}

	// ---------------------------------------------------------------- forum

	private void loadForum(JSONObject f) throws JSONException, ParseException {
		boards.clear();
		topics.clear();
		avatar = f.getString("avatar");
		nextTid = 1;
		nextPid = 1;
		JSONArray list = f.getJSONArray("threads");
		for (int i = 0; i < list.length(); i++) {
			JSONObject t = list.getJSONObject(i);
			Topic topic = new Topic();
			topic.tid = t.getInt("tid");
			topic.fid = t.getInt("fid");
			topic.subject = t.getString("subject");
			topic.views = t.getInt("views");
			JSONArray posts = t.getJSONArray("posts");
			for (int j = 0; j < posts.length(); j++) {
				topic.posts.add(posts.getJSONObject(j));
				nextPid = Math.max(nextPid, posts.getJSONObject(j).getInt("pid") + 1);
			}
			topics.add(topic);
			nextTid = Math.max(nextTid, topic.tid + 1);
		}
		long base = parseDate(f.getString("basedate"));
		List<Integer> uids = new ArrayList<Integer>(users.keySet());
		list = f.getJSONArray("boards");
		for (int i = 0; i < list.length(); i++) {
			Board b = new Board();
			b.data = list.getJSONObject(i);
			JSONArray followers = b.data.optJSONArray("followers");
			for (int j = 0; followers != null && j < followers.length(); j++) {
				b.followers.add(followers.getInt(j));
			}
			boards.put(b.data.getInt("fid"), b);
			for (int n = 1; n <= b.data.optInt("generate"); n++) {
				Topic topic = new Topic();
				topic.tid = nextTid++;
				topic.fid = b.data.getInt("fid");
				topic.subject = b.data.getString("name") + " 话题" + n;
				topic.views = 10 * n;
				topic.posts.add(new JSONObject().put("pid", nextPid++).put("authorid", uids.get(n % uids.size()))
						.put("dateline", formatDate(base - n * 6L * 3600000L)).put("message", topic.subject + "的正文。")
						.put("images", new JSONArray()));
				topics.add(topic);
			}
		}
	}

	private String author(int uid) throws JSONException {
		JSONObject u = users.get(uid);
		return u == null ? "游客" : u.getString("username");
	}

	private Topic topic(int tid) {
		for (Topic t : topics) {
			if (t.tid == tid) {
				return t;
			}
		}
		return null;
	}

	private static String lastPost(Topic t) throws JSONException {
		return t.posts.get(t.posts.size() - 1).getString("dateline");
	}

	/** action=list: fid, page, pageSize -> the board's threads, latest activity first. */
	private JSONObject threadList(StubServer.Request r) throws JSONException {
		int fid = r.getInt(0, "fid");
		List<Topic> hits = new ArrayList<Topic>();
		for (Topic t : topics) {
			if (t.fid == fid) {
				hits.add(t);
			}
		}
		Collections.sort(hits, new Comparator<Topic>() {
			@Override
			public int compare(Topic x, Topic y) {
				try {
					int c = lastPost(y).compareTo(lastPost(x));
					return c != 0 ? c : y.tid - x.tid;
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
			}
		});
		JSONArray data = new JSONArray();
		for (Topic t : page(hits, r, 20)) {
			JSONObject first = t.posts.get(0);
			data.put(new JSONObject().put("tid", t.tid).put("subject", t.subject)
					.put("dateline", first.getString("dateline")).put("author", author(first.getInt("authorid")))
					.put("authoricon", avatar + first.getInt("authorid")).put("views", t.views)
					.put("replies", t.posts.size() - 1));
		}
		return paged(hits, r, 20).put("data", data);
	}

	/** action=viewthread: tid, page, pageSize -> the thread's posts (floors), with pictures. */
	private Answer thread(StubServer.Request r) throws JSONException {
		Topic t = topic(r.getInt(0, "tid"));
		if (t == null) {
			return notFound("帖子不存在");
		}
		List<JSONObject> posts = page(t.posts, r, 20);
		JSONArray data = new JSONArray();
		for (JSONObject p : posts) {
			data.put(new JSONObject().put("pid", p.getInt("pid")).put("tid", t.tid)
					.put("first", p == t.posts.get(0) ? 1 : 0).put("subject", t.subject)
					.put("dateline", p.getString("dateline")).put("author", author(p.getInt("authorid")))
					.put("authoricon", avatar + p.getInt("authorid"))
					.put("views", t.views).put("replies", t.posts.size() - 1).put("message", p.getString("message"))
					.put("imageids", p.optJSONArray("images") == null ? new JSONArray() : p.getJSONArray("images")));
		}
		return json(paged(t.posts, r, 20).put("data", data));
	}

	/** action=showforum: fid, uid -> the board header and whether uid follows it. */
	private Answer showForum(StubServer.Request r) throws JSONException {
		Board b = boards.get(r.getInt(0, "fid"));
		if (b == null) {
			return notFound("版块不存在");
		}
		int threads = 0;
		for (Topic t : topics) {
			threads += t.fid == b.data.getInt("fid") ? 1 : 0;
		}
		return json(new JSONObject().put("name", b.data.getString("name"))
				.put("icon", b.data.getString("icon")).put("threads", threads)
				.put("todayposts", b.data.optInt("todayposts") + b.newPosts)
				.put("favtimes", b.data.optInt("favtimes") + b.followers.size())
				.put("isfavorite", b.followers.contains(r.getInt(-1, "uid")) ? 1 : 0));
	}

	/** action=favorite: id (board), uid, status 1 follow / -1 unfollow -> status 2 / -2. */
	private JSONObject favorite(StubServer.Request r) throws JSONException {
		Board b = boards.get(r.getInt(0, "id"));
		int uid = r.getInt(-1, "uid");
		if (!users.containsKey(uid)) {
			return result(-1, "请先登录");
		}
		if (b == null) {
			return result(0, "版块不存在");
		}
		int status = r.getInt(0, "status");
		if (status == 1) {
			b.followers.add(uid);
			return result(2, "关注成功");
		} else if (status == -1) {
			b.followers.remove(uid);
			return result(-2, "已取消关注");
		}
		return result(0, "参数错误");
	}

	/** action=post: fid, uid, subject, message -> {status 1, tid} or {status <= 0, msg}. */
	private JSONObject post(StubServer.Request r) throws JSONException {
		Board b = boards.get(r.getInt(0, "fid"));
		int uid = r.getInt(-1, "uid");
		String subject = r.get("subject").trim();
		String message = r.get("message").trim();
		if (!users.containsKey(uid)) {
			return result(-1, "请先登录");
		}
		if (b == null) {
			return result(0, "版块不存在");
		}
		if (subject.length() == 0 || message.length() == 0) {
			return result(0, "标题和内容不能为空");
		}
		Topic t = new Topic();
		t.tid = nextTid++;
		t.fid = b.data.getInt("fid");
		t.subject = subject;
		t.posts.add(newPost(uid, message));
		topics.add(t);
		b.newPosts++;
		return result(1, "发帖成功").put("tid", t.tid);
	}

	private JSONObject newPost(int uid, String message) throws JSONException {
		return new JSONObject().put("pid", nextPid++).put("authorid", uid).put("dateline", formatDate(System.currentTimeMillis()))
				.put("message", message).put("images", new JSONArray());
	}

	/** action=reply: tid, uid, message -> {status 1, pid} or {status <= 0, msg}. */
	private JSONObject reply(StubServer.Request r) throws JSONException {
		Topic t = topic(r.getInt(0, "tid"));
		int uid = r.getInt(-1, "uid");
		String message = r.get("message").trim();
		if (!users.containsKey(uid)) {
			return result(-1, "请先登录");
		}
		if (t == null) {
			return result(0, "帖子不存在");
		}
		if (message.length() == 0) {
			return result(0, "回复内容不能为空");
		}
		JSONObject p = newPost(uid, message);
		t.posts.add(p);
		Board b = boards.get(t.fid);
		if (b != null) {
			b.newPosts++;
		}
		return result(1, "回复成功").put("pid", p.getInt("pid"));
	}

	/** action=deletecomment: id (tid, pid) -> status 1 when the comment was there. */
	private JSONObject deleteComment(StubServer.Request r) throws JSONException {
		int id = r.getInt(0, "id");
		int pid = r.getInt(0, "pid");
		for (Topic t : topics) {
			for (JSONObject p : t.posts) {
				JSONArray list = p.optJSONArray("comments");
				if (list == null || (pid > 0 && p.getInt("pid") != pid)) {
					continue;
				}
				for (int i = 0; i < list.length(); i++) {
					if (list.getJSONObject(i).getInt("id") == id) {
						list.remove(i);
						return result(1, "删除成功");
					}
				}
			}
		}
		return result(0, "评论不存在");
	}

	// ---------------------------------------------------------------- accounts

	/** .../login...: username, password -> {status 1, info {uid}} or {status, msg}. */
	private JSONObject login(StubServer.Request r) throws JSONException {
		String name = r.get("username");
		String password = r.get("password");
		if (name.length() == 0 || password.length() == 0) {
			return result(0, "用户名和密码不能为空");
		}
		for (JSONObject u : users.values()) {
			if (u.getString("username").equals(name)) {
				if (!u.getString("password").equals(password)) {
					return result(-1, "密码错误");
				}
				return result(1, "登录成功").put("info", new JSONObject().put("uid", String.valueOf(u.getInt("uid"))));
			}
		}
		return result(-2, "用户不存在");
	}

	/** .../reg/: username, password, email -> {status 1, info} or {status <= 0, msg}. */
	private JSONObject register(StubServer.Request r) throws JSONException {
		String name = r.get("username");
		String password = r.get("password");
		if (name.length() == 0 || password.length() == 0) {
			return result(0, "用户名和密码不能为空");
		}
		for (JSONObject u : users.values()) {
			if (u.getString("username").equals(name)) {
				return result(-1, "用户名已存在");
			}
		}
		int uid = nextUid++;
		users.put(uid, new JSONObject().put("uid", uid).put("username", name).put("password", password)
				.put("email", r.get("email")));
		return result(1, "注册成功").put("info", new JSONObject().put("uid", String.valueOf(uid)).put("username", name));
	}

	/** mod=lostpasswd: email -> status 1 when an account has it. */
	private JSONObject lostPassword(StubServer.Request r) throws JSONException {
		String email = r.get("email");
		for (JSONObject u : users.values()) {
			if (email.length() > 0 && email.equalsIgnoreCase(u.optString("email"))) {
				return result(1, "重置密码的邮件已发送");
			}
		}
		return result(-1, "该邮箱没有注册");
	}

	// ---------------------------------------------------------------- helpers

	private static <T> List<T> page(List<T> all, StubServer.Request r, int defSize) {
		int size = Math.max(1, r.getInt(defSize, "pageSize", "pagesize"));
		int page = Math.max(1, r.getInt(1, "page"));
		int from = Math.min(all.size(), (page - 1) * size);
		return all.subList(from, Math.min(all.size(), from + size));
	}

	private static JSONObject paged(List<?> all, StubServer.Request r, int defSize) throws JSONException {
		int size = Math.max(1, r.getInt(defSize, "pageSize", "pagesize"));
		int page = Math.max(1, r.getInt(1, "page"));
		return new JSONObject().put("next", page * size < all.size());
	}

	private static JSONObject result(int status, String msg) throws JSONException {
		return new JSONObject().put("status", status).put("msg", msg);
	}

	private static Answer json(JSONObject o) {
		return new Answer(200, JSON, o.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static Answer notFound(String msg) throws JSONException {
		return new Answer(404, JSON, result(0, msg).toString().getBytes(StandardCharsets.UTF_8));
	}

	private static long parseDate(String s) throws ParseException {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).parse(s).getTime();
	}

	private static String formatDate(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date(millis));
	}

	/** A 24x24 PNG of one colour (taken from seed), encoded by hand. */
	static byte[] png(int seed) {
		int size = 24;
		int rgb = (seed & 0x7f7f7f) | 0x404040;
		byte[] raw = new byte[size * (1 + size * 3)];
		for (int y = 0, i = 0; y < size; y++) {
			raw[i++] = 0;
			for (int x = 0; x < size; x++) {
				raw[i++] = (byte) (rgb >> 16);
				raw[i++] = (byte) (rgb >> 8);
				raw[i++] = (byte) rgb;
			}
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw);
		deflater.finish();
		ByteArrayOutputStream idat = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		while (!deflater.finished()) {
			idat.write(buf, 0, deflater.deflate(buf));
		}
		deflater.end();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' }, 0, 8);
		chunk(out, "IHDR", new byte[] { 0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0 });
		chunk(out, "IDAT", idat.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		int n = data.length;
		out.write(new byte[] { (byte) (n >>> 24), (byte) (n >>> 16), (byte) (n >>> 8), (byte) n }, 0, 4);
		out.write(t, 0, 4);
		out.write(data, 0, n);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		long c = crc.getValue();
		out.write(new byte[] { (byte) (c >>> 24), (byte) (c >>> 16), (byte) (c >>> 8), (byte) c }, 0, 4);
	}
}
