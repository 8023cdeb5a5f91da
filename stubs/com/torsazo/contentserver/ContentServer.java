// Stands in for the app's content server, the JSON API that net.NetUtil posts to: it takes a POST whose
// body is the app's request {method, version, client, jsession, ...}, answers {code, msg, content} from
// the content store on disk (ContentStore), and its write methods change that store. A GET serves a file of the
// store's files/ folder (the video host): play addresses there are kept relative ("files/a.mp4").
package com.torsazo.contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContentServer implements HttpHandler {

	/**
	 * Reads: {method, collection, reply key, filters, nested lists, other names}; rows of one method fill
	 * one reply. Reply key "x[]": the matching items paged by first/count; "x#": their number; "x": the
	 * one match; "": the one match's fields are the content (no match: code 3). Filter "a=b": the
	 * request's a equals the item's b ("a" alone when both are named alike; "~" instead of "=": the
	 * item's b contains it), applied when the request has a, or always when it ends in "!". Nested
	 * "f<coll.key": each item gets the list f of the coll items whose key is its id. Other names
	 * "new=old": each item also shows its field old as new, the name that screen reads.
	 */
	private static final String[][] READS = {
		{"recommendDetail", "recommend", "recommend[]"},
		{"recommendDetail", "columns", "columns[]", "", "program<programs.columnId", "ptype=pType,picv=picV,pich=picH"},
		{"columnVideoList", "programs", "columnVideo[]", "columnId"},
		{"columnVideoListNew", "subcolumns", "column[]", "columnId", "program<programs.columnId", "pname=name"},
		{"programVideoList", "programs", "program", "programId=id", "", "pname=name,intro=shortIntro"},
		{"programVideoList", "videos", "videoList[]", "programId,labelId"},
		{"programVideoList", "chases", "isChased#", "programId,userId!"},
		{"programSearch", "programs", "program[]", "keyword~name"},
		{"programSearch", "videos", "sub[]", "keyword~name"},
		{"hotSearch", "keywords", "keywords[]"},
		{"hotChannelDota", "channels", "channel[]"},
		{"hotVodProgramList", "programs", "video[]", "", "", "description=shortIntro,photo=pic"},
		{"matchList", "leagues", "match[]", "gameType"},
		{"matchTeamList", "leagues", "", "matchId=id"},
		{"matchTeamList", "teams", "team[]", "matchId"},
		{"matchTeamDetail", "teams", "team", "teamId=id", "player<players.teamId"},
		{"matchPlayerDetail", "players", "player", "playerId=id"},
		{"shakeInfoList", "shakes", "shake[]", "gameType"},
		{"userWinInfo", "prizes", "win[]", "clientIdentify!"},
		{"newsDetail", "news", "", "objectId"},
		{"zoneDetail", "zones", "", "zoneId=id"},
		{"getHeroInfo", "heroes", "hero", "heroId=id"},
		{"getRecommendEquip", "heroes", "", "heroId=id"},
		{"getHeroVideoList", "heroes", "", "heroId=id"},
		{"getEquipInfo", "equips", "equip", "equipId=id"},
		{"getNpcList", "npcs", "npc[]", "", "equip<equips.npcId"},
		{"getDotaShopList", "shops", "shop[]", "type", "hero<heroes.shopId"},
		{"talkList", "comments", "talk[]", "topicId"},
		{"talkList", "comments", "talkCount#", "topicId"},
		{"replyList", "comments", "talk[]", "talkId=rootId!"},
		{"userTalkList", "comments", "talk[]", "userId!"},
		{"userTalkList", "comments", "talkCount#", "userId!"},
		{"chaseList", "chases", "chase[]", "userId!"},
		{"chaseList", "chases", "chaseCount#", "userId!"},
		{"mailUserList", "mails", "mail[]", "userId=ownerId!"},
		{"recommendAppList", "apps", "app[]"},
	};

	/** Methods that need a logged-in user (a session found by the request's sessionId or jsession); bindUser
	 *  without one logs in the user the third-party account is bound to. */
	private static final List<String> NEED_LOGIN = Arrays.asList("chaseList", "chaseAdd", "chaseDelete",
			"userUpdate", "bindDelete", "talkAdd", "userTalkList", "mailUserList");

	/** A refusal: the reply gets this code (1 unknown method or missing field, 2 not logged in, 3 not found, 4 refused). */
	static class Refused extends Exception {
		final int code;

		Refused(int code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	/** The fields of play entries that hold video addresses; a value starting with "files/" goes out absolute. */
	private static final List<String> ADDRESSES = Arrays.asList("url", "video", "videoPath", "videoPathHigh", "videoPathSuper");

	private final ContentStore store;
	private final Random random = new Random();
	private HttpServer server;

	public ContentServer(File storeDir) {
		store = new ContentStore(storeDir);
	}

	/** Listens on 127.0.0.1 at port (0: a free port). */
	public ContentServer start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
		server.start();
		return this;
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** Arguments: the store folder (default stubs/store) and the port (default 8090). */
	public static void main(String[] args) throws IOException {
		File dir = new File(args.length > 0 ? args[0] : "stubs/store");
		ContentServer s = new ContentServer(dir).start(args.length > 1 ? Integer.parseInt(args[1]) : 8090);
		System.out.println("content server on http://127.0.0.1:" + s.getPort() + "/, store " + dir.getAbsolutePath());
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		if (exchange.getRequestMethod().equals("GET")) {
			serve(exchange);
			return;
		}
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) {
			body.write(buf, 0, n);
		}
		String reply;
		JSONObject req = null;
		try {
			req = new JSONObject(body.toString("UTF-8"));
			reply = absolute(answer(req), "http://" + exchange.getRequestHeaders().getFirst("Host") + "/").toString();
		} catch (Exception e) { // code 1: the request is no JSON object; 5: the store could not be read or written
			reply = "{\"code\":" + (req == null ? 1 : 5) + ",\"msg\":" + JSONObject.quote(e.toString()) + "}";
		}
		byte[] out = reply.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, out.length);
		OutputStream os = exchange.getResponseBody();
		os.write(out);
		os.close();
	}

	/** A file under the store's files/ folder, whole (200) or from "Range: bytes=start-[end]" (206; 416 past its end). */
	private void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		File file = new File(store.dir, path);
		if (!path.startsWith("/files/") || path.contains("..") || !file.isFile()) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		long length = file.length(), start = 0, end = length - 1;
		String range = exchange.getRequestHeaders().getFirst("Range");
		Matcher m = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range == null ? "" : range);
		boolean partial = m.matches();
		if (partial) {
			start = Long.parseLong(m.group(1));
			end = m.group(2).length() > 0 ? Math.min(end, Long.parseLong(m.group(2))) : end;
		}
		Headers headers = exchange.getResponseHeaders();
		headers.set("Accept-Ranges", "bytes");
		if (partial && start >= length) {
			headers.set("Content-Range", "bytes */" + length);
			exchange.sendResponseHeaders(416, -1);
			exchange.close();
			return;
		}
		String ext = path.substring(path.lastIndexOf('.') + 1);
		headers.set("Content-Type", ext.equals("m3u8") ? "application/vnd.apple.mpegurl" : ext.equals("ts") ? "video/mp2t"
				: ext.equals("mp4") ? "video/mp4" : "application/octet-stream");
		if (partial) {
			headers.set("Content-Range", "bytes " + start + "-" + end + "/" + length);
		}
		exchange.sendResponseHeaders(partial ? 206 : 200, end - start + 1);
		try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream os = exchange.getResponseBody()) {
			in.seek(start);
			byte[] buf = new byte[8192];
			for (long left = end - start + 1, n; left > 0; left -= n) {
				n = in.read(buf, 0, (int) Math.min(buf.length, left));
				os.write(buf, 0, (int) n);
			}
		}
	}

	/** Turns the reply's play addresses that are relative to the store ("files/...") into URLs on base. */
	private static Object absolute(Object node, String base) throws JSONException {
		JSONArray names = node instanceof JSONObject ? ((JSONObject) node).names() : null;
		for (int i = 0; names != null && i < names.length(); i++) {
			JSONObject item = (JSONObject) node;
			Object value = item.get(names.getString(i));
			if (ADDRESSES.contains(names.getString(i)) && value instanceof String && ((String) value).startsWith("files/")) {
				item.put(names.getString(i), base + value);
			} else {
				absolute(value, base);
			}
		}
		for (int i = 0; node instanceof JSONArray && i < ((JSONArray) node).length(); i++) {
			absolute(((JSONArray) node).get(i), base);
		}
		return node;
	}

	synchronized JSONObject answer(JSONObject req) throws IOException, JSONException {
		JSONObject reply = new JSONObject().put("code", 0).put("msg", "");
		JSONObject content = new JSONObject();
		try {
			unescape(req);
			String method = req.optString("method");
			JSONObject user = sessionUser(req);
			if (user != null && !method.equals("uploadPushInfo")) { // that userId is the push service's, kept as sent
				req.put("userId", user.get("id"));
			} else if (NEED_LOGIN.contains(method)) {
				throw new Refused(2, "please log in");
			}
			boolean read = false;
			for (String[] r : READS) {
				if (r[0].equals(method)) {
					read(r, req, content);
					read = true;
				}
			}
			if (!write(method, req, user, reply, content) && !read) {
				throw new Refused(1, "unknown method " + method);
			}
		} catch (Refused e) {
			return new JSONObject().put("code", e.code).put("msg", e.getMessage());
		}
		return reply.put("content", content);
	}

	private void read(String[] r, JSONObject req, JSONObject content) throws Refused, IOException, JSONException {
		String key = r[2], name = key.replaceAll("\\W", "");
		List<JSONObject> items = select(store.load(r[1]), r.length > 3 ? r[3] : "", req);
		if (key.endsWith("#")) {
			content.put(name, items.size());
			return;
		}
		int first = key.endsWith("[]") ? Math.max(0, req.optInt("first")) : 0;
		// a count of 0 (or none) asks for all the rest: the episode lists send first 0, count 0
		int count = req.optInt("count") > 0 ? req.optInt("count") : items.size();
		int end = key.endsWith("[]") ? Math.min(items.size(), first + count) : 1;
		if (end > items.size()) {
			throw new Refused(3, "nothing in " + r[1] + " for this request");
		}
		JSONArray page = new JSONArray();
		for (int i = first; i < end; i++) {
			JSONObject item = items.get(i);
			if (r.length > 4 && r[4].length() > 0) {
				String[] nest = r[4].split("[<.]");
				List<JSONObject> kids = ContentStore.where(store.load(nest[1]), nest[2], item.optString("id"));
				for (JSONObject kid : kids) {
					rename(kid, r);
				}
				item.put(nest[0], new JSONArray(kids));
			}
			page.put(rename(item, r));
		}
		if (key.endsWith("[]")) {
			content.put(name, page);
		} else if (name.length() > 0) {
			content.put(name, page.get(0));
		} else {
			JSONObject item = page.getJSONObject(0);
			for (Iterator<String> k = item.keys(); k.hasNext(); ) {
				String field = k.next();
				content.put(field, item.get(field));
			}
		}
	}

	private static JSONObject rename(JSONObject item, String[] r) throws JSONException {
		if (r.length > 5) {
			for (String pair : r[5].split(",")) {
				String[] names = pair.split("=");
				if (item.has(names[1])) {
					item.put(names[0], item.get(names[1]));
				}
			}
		}
		return item;
	}

	private static List<JSONObject> select(JSONArray items, String filters, JSONObject req) throws JSONException {
		List<JSONObject> found = ContentStore.list(items);
		for (String f : filters.split(",")) {
			if (f.length() == 0) {
				continue;
			}
			boolean always = f.endsWith("!"), contains = f.contains("~");
			String[] names = f.replace("!", "").split("[=~]");
			String asked = names[0], field = names.length > 1 ? names[1] : asked;
			if (!always && req.optString(asked).length() == 0) {
				continue;
			}
			String want = req.optString(asked).toLowerCase();
			for (Iterator<JSONObject> it = found.iterator(); it.hasNext(); ) {
				String have = it.next().optString(field).toLowerCase();
				if (contains ? !have.contains(want) : !have.equals(want)) {
					it.remove();
				}
			}
		}
		return found;
	}

	/** The methods that change the store, and the replies that need more than a read; false if none. */
	private boolean write(String method, JSONObject req, JSONObject user, JSONObject reply, JSONObject content)
			throws Refused, IOException, JSONException {
		String cid = req.optString("clientIdentify");
		JSONArray items;
		JSONObject item;
		switch (method) {
		case "programSearch": // a found episode also names its program and its first play address
			JSONArray programs = store.load("programs"), subs = content.getJSONArray("sub");
			for (int i = 0; i < subs.length(); i++) {
				JSONObject sub = subs.getJSONObject(i);
				item = ContentStore.first(programs, "id", sub.optString("programId"));
				JSONObject play = sub.has("play") ? sub.getJSONArray("play").optJSONObject(0) : null;
				sub.put("programName", item == null ? "" : item.optString("name"));
				sub.put("url", play == null ? "" : play.optString("url")).put("video", play == null ? "" : play.optString("video"));
			}
			// a page past the first with none leaves its list out: the more-results screen's end of results;
			// the first page sends both, empty when none, as the search screen keeps a list whose reply has none
			for (String list : new String[] {"program", "sub"}) {
				if (content.getJSONArray(list).length() == 0 && req.optInt("first") > 0) {
					content.remove(list);
				}
			}
			return false;
		case "newsDetail": // the app reads both lists unchecked: an item without one gets it empty
			for (String list : new String[] {"play", "pic"}) {
				if (!content.has(list)) {
					content.put(list, new JSONArray());
				}
			}
			return false;
		case "matchTeamDetail":
			item = content.getJSONObject("team");
			item.put("supported", ContentStore.first(supportsOf(item.optString("id")), "clientIdentify", cid) != null);
			return false;
		case "matchTeamSupport": // follow a team, once per device
			items = store.load("teams");
			item = need(ContentStore.first(items, "id", req.optString("teamId")), "team");
			if (ContentStore.first(supportsOf(item.optString("id")), "clientIdentify", cid) == null) {
				store.add("supports", new JSONObject().put("teamId", item.get("id")).put("clientIdentify", cid));
				item.put("supportCount", item.optInt("supportCount") + 1);
				store.save("teams", items);
			}
			content.put("support", true).put("supportCount", item.optInt("supportCount"));
			return true;
		case "feedbackAdd":
			store.add("feedback", new JSONObject().put("userId", req.opt("userId")).put("content", req.optString("content"))
					.put("contactNumber", req.optString("contactNumber")).put("phoneType", req.optString("phoneType"))
					.put("time", now()));
			if (user != null) {
				reply.put("newUserInfo", new JSONObject().put("level", user.optString("level")));
			}
			return true;
		case "chaseAdd":
			item = need(ContentStore.first(store.load("programs"), "id", req.optString("programId")), "program");
			if (select(store.load("chases"), "programId!,userId!", req).isEmpty()) {
				store.add("chases", new JSONObject().put("userId", user.get("id")).put("programId", item.get("id"))
						.put("topicId", item.optLong("topicId")).put("programPic", item.optString("pic"))
						.put("programName", item.optString("name")).put("lastSubName", item.optString("updateName"))
						.put("isOver", item.optInt("isOver")));
			}
			return true;
		case "chaseDelete":
			List<String> ids = Arrays.asList(req.optString("programIds").split(","));
			items = store.load("chases");
			JSONArray kept = new JSONArray();
			for (int i = 0; i < items.length(); i++) {
				item = items.getJSONObject(i);
				if (!item.optString("userId").equals(user.optString("id")) || !ids.contains(item.optString("programId"))) {
					kept.put(item);
				}
			}
			store.save("chases", kept);
			return true;
		case "inputWinInfo":
		case "contactCommit": // the winner's contact for a prize
			items = store.load("prizes");
			item = need(ContentStore.first(items, "id", req.optString("winId")), "prize");
			item.put("name", req.optString("name")).put("contactNumber", req.optString("contactNumber")).put("hasInputInfo", true);
			store.save("prizes", items);
			return true;
		case "shakeAdd":
			return shake(req, cid, content);
		case "shakeShareAdd": // a share earns the device one more shake
			need(ContentStore.first(store.load("shakes"), "id", req.optString("shakeId")), "shake event");
			store.add("shares", new JSONObject().put("shakeId", req.opt("shakeId")).put("clientIdentify", cid)
					.put("shareChannel", req.opt("shareChannel")));
			return true;
		case "register":
			String name = req.optString("userName");
			if (name.length() == 0 || req.optString("password").length() == 0) {
				throw new Refused(1, "a user name and a password are needed");
			}
			if (ContentStore.first(store.load("users"), "userName", name) != null) {
				throw new Refused(4, "the user name " + name + " is taken");
			}
			store.add("users", new JSONObject().put("userName", name).put("password", req.optString("password"))
					.put("email", req.optString("email")).put("sex", 0).put("level", "1").put("signature", "")
					.put("pic", "").put("client", new JSONArray()));
			// then logged in, as with login
		case "login":
			item = ContentStore.first(store.load("users"), "userName", req.optString("userName"));
			if (item == null || !item.optString("password").equals(req.optString("password"))) {
				throw new Refused(4, "wrong user name or password");
			}
			return login(item, reply, content);
		case "cancel": // log off: the session ends
			items = store.load("sessions");
			item = sessionOf(items, req);
			if (item != null) {
				item.put("ended", now());
				store.save("sessions", items);
			}
			return true;
		case "userUpdate":
			items = store.load("users");
			item = ContentStore.first(items, "id", user.optString("id"));
			if (req.has("password")) {
				if (!item.optString("password").equals(req.optString("oldPassword"))) {
					throw new Refused(4, "the old password is wrong");
				}
				item.put("password", req.optString("password"));
			}
			JSONObject other = ContentStore.first(items, "userName", req.optString("userName"));
			if (req.has("userName") && other != null && other != item) {
				throw new Refused(4, "the user name " + req.optString("userName") + " is taken");
			}
			for (String field : new String[] {"userName", "signature", "sex"}) {
				if (req.has(field)) {
					item.put(field, req.get(field));
				}
			}
			if (req.has("pic")) { // a picture sent as base64 is kept in the store's upload folder
				File pic = new File(store.dir, "upload/user" + item.optString("id") + ".jpg");
				pic.getParentFile().mkdirs();
				Files.write(pic.toPath(), Base64.getMimeDecoder().decode(req.optString("pic")));
				item.put("pic", "upload/" + pic.getName());
			}
			store.save("users", items);
			profile(item, content);
			return true;
		case "bindUser": // a third-party account (type 1: Sina Weibo) joined to the user; without a session, a log-in by it
		case "bindDelete":
			int type = req.optInt("type", 1);
			if (user == null) {
				return login(boundTo(type, req.optString("thirdUserId")), reply, content);
			}
			items = store.load("users");
			item = ContentStore.first(items, "id", user.optString("id"));
			JSONArray clients = new JSONArray(), had = item.optJSONArray("client");
			long next = 1;
			for (int i = 0; had != null && i < had.length(); i++) {
				next = Math.max(next, had.getJSONObject(i).optLong("id") + 1);
				if (had.getJSONObject(i).optInt("type") != type) {
					clients.put(had.get(i));
				}
			}
			if (method.equals("bindDelete") && clients.length() == (had == null ? 0 : had.length())) {
				throw new Refused(4, "no account of type " + type + " is bound");
			}
			if (method.equals("bindUser")) {
				clients.put(new JSONObject().put("id", next).put("type", type).put("token", req.optString("token"))
						.put("userId", req.optString("thirdUserId")).put("expiresIn", req.optString("expiresIn")));
			}
			item.put("client", clients);
			store.save("users", items);
			content.put("client", clients);
			return true;
		case "talkAdd": // a comment on a topic, or a reply to a comment (rootId)
			item = store.add("comments", new JSONObject().put("topicId", req.opt("topicId")).put("rootId", req.opt("rootId"))
					.put("userId", user.get("id")).put("content", req.optString("content"))
					.put("talkType", req.optInt("talkType")).put("actionType", 0).put("displayTime", now())
					.put("source", req.optString("source")).put("replyCount", 0).put("forwardCount", 0)
					.put("user", new JSONObject().put("id", user.get("id")).put("name", user.optString("userName"))
							.put("pic", user.optString("pic"))));
			content.put("id", item.get("id"));
			return true;
		case "playVideo": // counts a play of a program
			items = store.load("programs");
			item = need(ContentStore.first(items, "id", req.optString("programId")), "program");
			item.put("playCount", item.optInt("playCount") + 1);
			store.save("programs", items);
			return true;
		case "appUpdate": // the newest of the versions, the one with the highest vid
			item = null;
			for (JSONObject version : ContentStore.list(store.load("versions"))) {
				if (item == null || newer(version.optString("vid"), item.optString("vid"))) {
					item = version;
				}
			}
			item = need(item, "version");
			for (Iterator<String> k = item.keys(); k.hasNext(); ) {
				String field = k.next();
				content.put(field, item.get(field));
			}
			return true;
		case "uploadPushInfo": // the push service's ids of this device
			store.add("pushIds", new JSONObject().put("userId", req.optString("userId")).put("channelId", req.optString("channelId"))
					.put("deviceType", req.optInt("deviceType")).put("time", now()));
			return true;
		default:
			return false;
		}
	}

	/** One shake at an event: a device has the event's "chances" (default 1) plus one per share; a win draws a
	 *  prize whose stock is left, with the event's "winRate" (default 0.3), and is recorded in prizes. */
	private boolean shake(JSONObject req, String cid, JSONObject content) throws Refused, IOException, JSONException {
		JSONArray shakes = store.load("shakes");
		JSONObject shake = need(ContentStore.first(shakes, "id", req.optString("shakeId")), "shake event");
		JSONArray goods = shake.optJSONArray("goods");
		List<JSONObject> left = ContentStore.list(goods == null ? new JSONArray() : goods);
		for (Iterator<JSONObject> it = left.iterator(); it.hasNext(); ) {
			if (it.next().optInt("stock") <= 0) {
				it.remove();
			}
		}
		int played = select(store.load("shakePlays"), "shakeId!,clientIdentify!", req).size();
		int shared = select(store.load("shares"), "shakeId!,clientIdentify!", req).size();
		boolean can = shake.optBoolean("canClick", true) && !left.isEmpty() && played < shake.optInt("chances", 1) + shared;
		content.put("canShake", can).put("isWin", false);
		if (can) {
			store.add("shakePlays", new JSONObject().put("shakeId", shake.get("id")).put("clientIdentify", cid).put("time", now()));
			if (random.nextDouble() < shake.optDouble("winRate", 0.3)) {
				JSONObject g = left.get(random.nextInt(left.size()));
				g.put("stock", g.optInt("stock") - 1);
				store.save("shakes", shakes);
				JSONObject win = store.add("prizes", new JSONObject().put("shakeId", shake.get("id")).put("clientIdentify", cid)
						.put("goodsId", g.opt("id")).put("goodsName", g.optString("name")).put("goodsPic", g.optString("pic"))
						.put("goodsPicList", g.optString("picList", g.optString("pic"))).put("hasInputInfo", false));
				content.put("isWin", true).put("goods", new JSONObject().put("id", g.opt("id")).put("name", g.optString("name"))
						.put("pic", g.optString("pic")).put("winId", win.get("id")));
			}
		}
		return true;
	}

	/** A new session of the user: its ids in the reply, the profile as its content. */
	private boolean login(JSONObject user, JSONObject reply, JSONObject content) throws IOException, JSONException {
		String sessionId = token(), jsession = token();
		store.add("sessions", new JSONObject().put("sessionId", sessionId).put("jsession", jsession).put("userId", user.get("id")));
		reply.put("jsession", jsession).put("sessionId", sessionId);
		profile(user, content).put("sessionId", sessionId);
		return true;
	}

	/** The user a third-party account (type, its user id) is bound to; code 2 when none is. */
	private JSONObject boundTo(int type, String thirdUserId) throws Refused, IOException, JSONException {
		for (JSONObject user : ContentStore.list(store.load("users"))) {
			JSONArray clients = user.optJSONArray("client");
			for (int i = 0; clients != null && i < clients.length(); i++) {
				JSONObject c = clients.getJSONObject(i);
				if (c.optInt("type") == type && c.optString("userId").equals(thirdUserId) && thirdUserId.length() > 0) {
					return user;
				}
			}
		}
		throw new Refused(2, "no user is bound to this account");
	}

	private JSONArray supportsOf(String teamId) throws IOException, JSONException {
		return new JSONArray(ContentStore.where(store.load("supports"), "teamId", teamId));
	}

	/** The user of the request's session: found by its sessionId, else by its jsession; none once logged off. */
	private JSONObject sessionUser(JSONObject req) throws IOException, JSONException {
		JSONObject session = sessionOf(store.load("sessions"), req);
		return session == null || session.has("ended") ? null
				: ContentStore.first(store.load("users"), "id", session.optString("userId"));
	}

	private static JSONObject sessionOf(JSONArray sessions, JSONObject req) throws JSONException {
		String sid = req.optString("sessionId"), js = req.optString("jsession");
		if (sid.length() > 0) {
			return ContentStore.first(sessions, "sessionId", sid);
		}
		return js.length() > 0 ? ContentStore.first(sessions, "jsession", js) : null;
	}

	private static JSONObject profile(JSONObject user, JSONObject content) throws JSONException {
		JSONArray clients = user.optJSONArray("client");
		return content.put("userId", user.get("id")).put("userName", user.optString("userName")).put("sex", user.optInt("sex"))
				.put("level", user.optString("level")).put("signature", user.optString("signature"))
				.put("pic", user.optString("pic")).put("client", clients == null ? new JSONArray() : clients);
	}

	/** Whether version a is above b, their parts (split at ".") compared as numbers: 1.10 is above 1.9. */
	private static boolean newer(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < x.length || i < y.length; i++) {
			long p = i < x.length ? Long.parseLong("0" + x[i].replaceAll("\\D.*", "")) : 0;
			long q = i < y.length ? Long.parseLong("0" + y[i].replaceAll("\\D.*", "")) : 0;
			if (p != q) {
				return p > q;
			}
		}
		return false;
	}

	private static JSONObject need(JSONObject item, String what) throws Refused {
		if (item == null) {
			throw new Refused(3, "no such " + what);
		}
		return item;
	}

	/** The app sends typed text as \\uXXXX escapes (utils.ConvertToUnicode); the store keeps the text. */
	private static void unescape(JSONObject req) throws JSONException {
		Pattern escape = Pattern.compile("\\\\u([0-9a-fA-F]{4})");
		for (Iterator<String> k = req.keys(); k.hasNext(); ) {
			String field = k.next();
			if (req.get(field) instanceof String) {
				Matcher m = escape.matcher(req.getString(field));
				StringBuffer text = new StringBuffer();
				while (m.find()) {
					m.appendReplacement(text, Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(m.group(1), 16))));
				}
				req.put(field, m.appendTail(text).toString());
			}
		}
	}

	private static String token() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}
}
