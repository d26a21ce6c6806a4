/*
 * Stand-in for the app's portal server (not part of the app): api.tvportal.example api.php and
 * stb.php, upgrade.example update.php, and the image, media, play-page and APK files their replies
 * name. Replies are computed from the small catalogue in stubs/server/data (system property
 * stub.data) and the request parameters; the placeholder files come from the folder files beside it.
 * Binds and shares live in memory for as long as the server runs.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers portal requests on a JDK HttpServer that ensureStarted binds once per JVM, with replies
 * built from JSON catalogue files reread from the data folder by each handler that needs them.
 * handle sends paths ending in api.php, stb.php or update.php to methods that pick a handler by
 * the api or s parameter, and serves every other path as a placeholder file or generated play
 * page. A Fail thrown anywhere becomes a {"code":0} body with its status, and any other exception
 * becomes a 500 text reply. A query key given more than once keeps all its values joined by
 * newlines, which the filter matching reads as alternatives. Binds and shares live in two maps
 * that only synchronized methods touch.
 */
public class PortalServer implements HttpHandler {
	private static boolean sStarted;

	private final File mData;
	private final File mFiles;
	private final int mPort;
	private final Map<String, Set<String>> mBinds = new HashMap<String, Set<String>>(); // phone -> boxes
	private final Map<String, Set<String>> mShares = new HashMap<String, Set<String>>(); // phone|box -> video ids

	private PortalServer(File data, int port) {
		mData = data;
		mFiles = new File(data.getParentFile(), "files");
		mPort = port;
	}

	/** Starts the server once per JVM; a port already bound (another class loader's copy) counts as running. */
	public static synchronized void ensureStarted() {
		if (sStarted) {
			return;
		}
		String host = System.getProperty("stub.host", "127.0.0.1");
		int port = Integer.parseInt(System.getProperty("stub.port", "80"));
		File data = new File(System.getProperty("stub.data", "stubs/server/data")).getAbsoluteFile();
		try {
			HttpServer server = HttpServer.create(new InetSocketAddress(host, port), 0);
			server.createContext("/", new PortalServer(data, port));
			server.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "PortalServer");
				t.setDaemon(true);
				return t;
			}));
			// started from a daemon thread, so its dispatcher thread is a daemon too and never holds the JVM open
			Thread starter = new Thread(server::start);
			starter.setDaemon(true);
			starter.start();
			starter.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} catch (BindException e) {
			// another copy already serves this address
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		sStarted = true;
	}

	public static void main(String[] args) throws InterruptedException {
		ensureStarted();
		Thread.currentThread().join();
	}

	/** An HTTP error; unknown apis and bad parameters answer with it, which the app counts as a failed request. */
	private static class Fail extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final int mStatus;
		Fail(int status, String message) {
			super(message);
			mStatus = status;
		}
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getRawPath();
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			if (path.endsWith("/api.php")) {
				send(ex, 200, "application/json; charset=utf-8", api(q).getBytes(StandardCharsets.UTF_8));
			} else if (path.endsWith("/stb.php")) {
				send(ex, 200, "application/json; charset=utf-8", stb(q).getBytes(StandardCharsets.UTF_8));
			} else if (path.endsWith("/update.php")) {
				send(ex, 200, "application/json; charset=utf-8", update(q).getBytes(StandardCharsets.UTF_8));
			} else {
				file(ex, path);
			}
		} catch (Fail f) {
			String body = "{\"code\":0,\"message\":" + JSONObject.quote(f.getMessage()) + "}";
			send(ex, f.mStatus, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			send(ex, 500, "text/plain; charset=utf-8", e.toString().getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		ex.getResponseBody().write(body);
	}

	/** Stands between the values of a key the query repeats. */
	private static final String ALSO = "\n";

	private static Map<String, String> query(String raw) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					q.merge(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"),
							(a, b) -> a + ALSO + b);
				}
			}
		}
		return q;
	}

	private String api(Map<String, String> q) throws Exception {
		String api = String.valueOf(q.get("api"));
		switch (api) {
		case "get_meta_data": return meta(q);
		case "get_entry_list": return entries(q);
		case "get_splash_screen": return splash();
		case "get_info_list": return infoList(q);
		case "get_related_list": return related(q);
		case "get_source": return sources(q);
		case "search_unicode": return search(q);
		case "get_hot_key": return hotKeys(q);
		case "get_singer_list": return singers(q);
		case "bind": return bind(q);
		case "unbind": return unbind(q);
		case "share": return share(q, true);
		case "unshare": return share(q, false);
		case "get_box_list": return boxList(q);
		default: throw new Fail(404, "unknown api: " + api);
		}
	}

	private String stb(Map<String, String> q) throws Exception {
		String s = String.valueOf(q.get("s")).replaceAll("^/+|/+$", "");
		if (s.equals("Index/getChannelList")) {
			return channels(q);
		} else if (s.equals("Index/getTvProgramList")) {
			return programs(q);
		}
		throw new Fail(404, "unknown service: " + s);
	}

	// ---- data helpers

	private JSONObject load(String name) throws IOException, JSONException {
		return new JSONObject(new String(Files.readAllBytes(new File(mData, name + ".json").toPath()), StandardCharsets.UTF_8));
	}

	private static List<JSONObject> objs(JSONArray a) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; i < a.length(); i++) {
			list.add(a.getJSONObject(i));
		}
		return list;
	}

	private static List<String> split(String s, String sep) {
		List<String> list = new ArrayList<String>();
		for (String part : (s == null ? "" : s).split(sep)) {
			if (part.trim().length() > 0) {
				list.add(part.trim());
			}
		}
		return list;
	}

	private static int num(Map<String, String> q, String key, int def) {
		try {
			return q.containsKey(key) ? Integer.parseInt(q.get(key).trim()) : def;
		} catch (NumberFormatException e) {
			throw new Fail(400, "bad " + key);
		}
	}

	private static String need(Map<String, String> q, String key) {
		String v = q.get(key);
		if (v == null || v.length() == 0) {
			throw new Fail(400, "missing " + key);
		}
		return v;
	}

	private String url(String host, String path) {
		return "http://" + host + (mPort == 80 ? "" : ":" + mPort) + path;
	}

	private static String md5(String s) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}

	private static JSONArray indexNames(JSONArray pairs) throws JSONException {
		JSONArray out = new JSONArray();
		for (int i = 0; i < pairs.length(); i++) {
			out.put(new JSONObject().put("index", pairs.getJSONArray(i).getInt(0)).put("showName", pairs.getJSONArray(i).getString(1)));
		}
		return out;
	}

	private static JSONObject site(JSONObject meta, String index) throws JSONException {
		for (JSONObject s : objs(meta.getJSONArray("sites"))) {
			if (String.valueOf(s.getInt("index")).equals(index)) {
				return s;
			}
		}
		return null;
	}

	// ---- catalogue

	private String meta(Map<String, String> q) throws Exception {
		JSONObject meta = load("meta");
		JSONArray sites = new JSONArray();
		for (JSONObject s : objs(meta.getJSONArray("sites"))) {
			sites.put(new JSONObject().put("index", s.getInt("index")).put("showName", s.getString("showName")).put("siteName", s.getString("siteName")));
		}
		JSONArray types = new JSONArray();
		int thisYear = LocalDate.now().getYear();
		for (JSONObject t : objs(meta.getJSONArray("types"))) {
			StringBuilder years = new StringBuilder();
			for (int y = thisYear; y >= t.getInt("yearsFrom"); y--) {
				years.append(years.length() > 0 ? ";" : "").append(y);
			}
			Object regions = t.get("regions");
			types.put(new JSONObject().put("dataType", t.getString("dataType")).put("showName", t.getString("showName"))
					.put("years", years.toString())
					.put("regionList", indexNames(regions instanceof String ? meta.getJSONArray((String) regions) : (JSONArray) regions))
					.put("categoryList", indexNames(t.getJSONArray("categories"))));
		}
		String md5 = md5(sites.toString() + types.toString());
		boolean same = md5.equals(q.get("md5"));
		return new JSONObject().put("updateFlag", same ? 0 : 1).put("md5", md5)
				.put("siteNameList", same ? new JSONArray() : sites).put("dataTypeList", same ? new JSONArray() : types).toString();
	}

	private String entries(Map<String, String> q) throws Exception {
		List<String> ids = q.containsKey("id") ? split(q.get("id"), ",") : null;
		JSONArray list = new JSONArray();
		for (JSONObject e : objs(load("entries").getJSONArray("entries"))) {
			if (ids != null && !ids.contains(String.valueOf(e.getInt("id")))) {
				continue;
			}
			Object sub = JSONObject.NULL;
			if (e.has("sub")) {
				JSONArray subs = new JSONArray();
				for (int i = 0; i < e.getJSONArray("sub").length(); i++) {
					JSONArray s = e.getJSONArray("sub").getJSONArray(i);
					subs.put(new JSONObject().put("entryName", s.getString(0)).put("filterStr", s.getString(1)));
				}
				sub = subs;
			}
			list.put(new JSONObject().put("id", e.getInt("id")).put("entryName", e.getString("name"))
					.put("posterUrl", url("img.tvportal.example", "/img/entry/" + e.getString("poster")))
					.put("filterStr", e.has("filter") ? e.get("filter") : JSONObject.NULL).put("userCount", e.getInt("users"))
					.put("dataType", e.getString("type")).put("resultType", e.getString("result"))
					.put("recommended", e.optBoolean("recommended")).put("subEntry", sub));
		}
		return new JSONObject().put("total", list.length()).put("list", list).toString();
	}

	private String splash() throws Exception {
		JSONObject s = load("splash");
		return new JSONObject().put("version", s.getString("version"))
				.put("image_url", url("img.tvportal.example", "/img/splash/" + s.getString("image"))).toString();
	}

	/** The catalogue; an item with "tracks": n stands for n numbered videos (ids id+1.., each a day older). */
	private List<JSONObject> videos() throws Exception {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject v : objs(load("videos").getJSONArray("videos"))) {
			for (int n = 1; n <= v.optInt("tracks"); n++) {
				list.add(new JSONObject(v.toString()).put("id", String.valueOf(v.getInt("id") + n))
						.put("name", v.getString("name") + " " + n).put("daysAgo", v.getInt("daysAgo") + n));
			}
			if (!v.has("tracks")) {
				list.add(v);
			}
		}
		return list;
	}

	private static LocalDate published(JSONObject v) throws JSONException {
		return LocalDate.now().minusDays(v.getInt("daysAgo"));
	}

	private JSONObject videoInfor(JSONObject v) throws JSONException {
		String id = v.getString("id");
		int episodes = v.optInt("episodes", 1);
		JSONObject o = new JSONObject().put("videoId", id).put("videoName", v.getString("name")).put("dataType", v.getString("type"))
				.put("urlImage", url("img.tvportal.example", "/img/cover/" + id + ".jpg")).put("description", v.optString("desc"))
				.put("urlBanner", v.optBoolean("banner") ? url("img.tvportal.example", "/img/banner/" + id + ".jpg") : "")
				.put("duration", v.getInt("minutes") * 60).put("episodeLatest", episodes).put("episodeCount", v.optInt("total", episodes))
				.put("score", v.getDouble("score")).put("year", published(v).getYear()).put("director", v.optString("director"))
				.put("actor", v.optString("actor")).put("regionIndexs", v.optString("regions")).put("siteIndexs", v.getString("sites"))
				.put("styleIndexs", v.optString("styles")).put("timePublish", published(v).toString()).put("status", v.optInt("status", 0));
		if (v.optBoolean("trailer")) {
			o.put("trailer", url("media.tvportal.example", "/media/" + id + "_trailer_v1.mp4"));
		}
		return o;
	}

	/** Whether the video matches each filter of the query, any value of a repeated one. */
	private static boolean matches(JSONObject v, Map<String, String> q) throws JSONException {
		for (Map.Entry<String, String> f : q.entrySet()) {
			boolean any = false;
			for (String val : f.getValue().split(ALSO)) {
				any |= matches(v, f.getKey(), val);
			}
			if (!any) {
				return false;
			}
		}
		return true;
	}

	private static boolean matches(JSONObject v, String key, String val) throws JSONException {
		switch (key) {
		case "data_type": return v.getString("type").equals(val);
		case "region_index": return split(v.optString("regions"), ";").contains(val);
		case "style_index": return split(v.optString("styles"), ";").contains(val);
		case "singer_name": return split(v.optString("actor"), ";").contains(val);
		case "year": return String.valueOf(published(v).getYear()).equals(val);
		case "publish_date": return published(v).toString().startsWith(val);
		case "on_theatre": return v.optBoolean("theatre") == Boolean.parseBoolean(val);
		case "topic_id": return split(v.optString("topics").replaceAll("[\\[\\]]", ""), ",").contains(val);
		default: return true;
		}
	}

	private static Comparator<JSONObject> order(String orderBy) {
		final String key = "rank_hot".equals(orderBy) ? "hot" : "rank_score".equals(orderBy) ? "score" : "daysAgo";
		final int sign = key.equals("daysAgo") ? 1 : -1; // newest first, else highest first
		return (a, b) -> sign * Double.compare(a.optDouble(key), b.optDouble(key));
	}

	/** {total, list} of the items in [start, end). */
	private String page(List<JSONObject> videos, Map<String, String> q, int defCount) throws JSONException {
		int start = Math.max(0, num(q, "start", 0));
		int end = Math.min(videos.size(), num(q, "end", start + defCount));
		JSONArray list = new JSONArray();
		for (int i = start; i < end; i++) {
			list.put(videoInfor(videos.get(i)));
		}
		return new JSONObject().put("total", videos.size()).put("list", list).toString();
	}

	private String infoList(Map<String, String> q) throws Exception {
		List<JSONObject> all = videos();
		List<JSONObject> out = new ArrayList<JSONObject>();
		if (q.containsKey("video_id_list")) {
			for (String id : split(q.get("video_id_list"), ",")) {
				for (JSONObject v : all) {
					if (v.getString("id").equals(id)) {
						out.add(v);
					}
				}
			}
		} else {
			Map<String, String> filters = new HashMap<String, String>(q);
			for (JSONObject v : all) {
				if (matches(v, filters)) {
					out.add(v);
				}
			}
			out.sort(order(q.get("order_by")));
		}
		return page(out, q, 60);
	}

	private JSONObject video(String id) throws Exception {
		for (JSONObject v : videos()) {
			if (v.getString("id").equals(id)) {
				return v;
			}
		}
		return null;
	}

	/** Other videos of the same type, most shared styles, regions and actors first. */
	private String related(Map<String, String> q) throws Exception {
		final JSONObject self = video(need(q, "video_id"));
		List<JSONObject> out = new ArrayList<JSONObject>();
		if (self != null) {
			for (JSONObject v : videos()) {
				if (v.getString("type").equals(self.getString("type")) && !v.getString("id").equals(self.getString("id"))) {
					int shared = 0;
					for (String k : new String[] { "styles", "regions", "actor" }) {
						List<String> mine = split(self.optString(k), ";");
						for (String s : split(v.optString(k), ";")) {
							shared += mine.contains(s) ? 1 : 0;
						}
					}
					out.add(v.put("shared", shared));
				}
			}
			out.sort((a, b) -> a.optInt("shared") != b.optInt("shared") ? b.optInt("shared") - a.optInt("shared") : b.optInt("hot") - a.optInt("hot"));
		}
		return page(out, new HashMap<String, String>(), num(q, "count", 20));
	}

	/** Episodes x sites of one video; an unknown video, or one without a main video yet (status != 0), gives []: no source. */
	private String sources(Map<String, String> q) throws Exception {
		JSONObject v = video(need(q, "video_id"));
		JSONArray episodes = new JSONArray();
		if (v == null || v.optInt("status", 0) != 0) {
			return episodes.toString();
		}
		JSONObject meta = load("meta");
		int count = v.optInt("episodes", 1);
		int end = Math.min(count, num(q, "episode_end", count));
		String type = v.getString("type");
		for (int ep = Math.max(1, num(q, "episode_start", 1)); ep <= end; ep++) {
			JSONArray sites = new JSONArray();
			for (String s : split(v.getString("sites"), ";")) {
				JSONObject site = site(meta, s);
				if (site == null || (q.containsKey("site_index") && !q.get("site_index").equals(s))) {
					continue;
				}
				String stem = v.getString("id") + "_" + ep + "_" + s;
				JSONObject versions = new JSONObject();
				JSONArray defs = site.getJSONArray("definitions");
				for (int i = 0; i < defs.length(); i++) {
					versions.put("v" + (i + 1), defs.getString(i));
				}
				JSONObject parseInfo = new JSONObject().put("mediaType", 2).put("maxVersion", defs.length()).put("versionsName", versions);
				int secs = v.getInt("minutes") * 60;
				String name = count == 1 ? v.getString("name") : ("第" + ep + (type.equals("variety") ? "期" : "集"));
				sites.put(new JSONObject().put("duration", secs).put("episodeIndex", ep).put("siteIndex", Integer.parseInt(s))
						.put("durationList", (secs / 2) + ";" + (secs - secs / 2))
						.put("urlPage", url("media.tvportal.example", "/page/" + stem + ".html"))
						.put("urlVideo", url("media.tvportal.example", "/media/" + stem + "_v1.mp4"))
						.put("episodeName", name).put("parseInfo", parseInfo.toString()));
			}
			if (sites.length() > 0) {
				episodes.put(sites);
			}
		}
		return episodes.toString();
	}

	private String search(Map<String, String> q) throws Exception {
		String key = q.containsKey("uk") ? q.get("uk").trim().toLowerCase() : "";
		List<String> types = split(q.get("data_type"), ";");
		if (types.isEmpty()) {
			for (JSONObject t : objs(load("meta").getJSONArray("types"))) {
				types.add(t.getString("dataType"));
			}
		}
		List<JSONObject> all = videos();
		all.sort(order("rank_hot"));
		JSONObject out = new JSONObject();
		int total = 0;
		for (String type : types) {
			List<JSONObject> hits = new ArrayList<JSONObject>();
			for (JSONObject v : all) {
				String text = (v.getString("name") + ";" + v.optString("actor") + ";" + v.optString("director")).toLowerCase();
				if (v.getString("type").equals(type) && key.length() > 0 && text.contains(key)) {
					hits.add(v);
				}
			}
			total += hits.size();
			out.put(type, new JSONObject(page(hits, q, 20)));
		}
		return out.put("total", total).toString();
	}

	private String hotKeys(Map<String, String> q) throws Exception {
		JSONArray keys = load("hotkeys").getJSONArray("keys");
		JSONArray list = new JSONArray();
		for (int i = 0; i < Math.min(keys.length(), num(q, "count", keys.length())); i++) {
			list.put(keys.getString(i));
		}
		return new JSONObject().put("total", list.length()).put("list", list).toString();
	}

	private String singers(Map<String, String> q) throws Exception {
		List<JSONObject> hits = new ArrayList<JSONObject>();
		for (JSONObject s : objs(load("singers").getJSONArray("singers"))) {
			if ((!q.containsKey("region_index") || q.get("region_index").equals(String.valueOf(s.getInt("region"))))
					&& (!q.containsKey("gender") || q.get("gender").equals(s.getString("gender")))
					&& (!q.containsKey("is_band") || q.get("is_band").equals(String.valueOf(s.getBoolean("band"))))) {
				hits.add(s);
			}
		}
		hits.sort((a, b) -> b.optInt("clicks") - a.optInt("clicks"));
		int start = Math.max(0, num(q, "start", 0));
		JSONArray list = new JSONArray();
		for (int i = start; i < Math.min(hits.size(), num(q, "end", start + 120)); i++) {
			JSONObject s = hits.get(i);
			list.put(new JSONObject().put("singerId", String.valueOf(s.getInt("id"))).put("singerName", s.getString("name"))
					.put("urlImage", url("img.tvportal.example", "/img/singer/" + s.getInt("id") + ".jpg"))
					.put("regionIndex", s.getInt("region")).put("clicks", s.getInt("clicks"))
					.put("isBand", String.valueOf(s.getBoolean("band"))).put("gender", s.getString("gender")));
		}
		return new JSONObject().put("total", hits.size()).put("list", list).toString();
	}

	// ---- home channel: binds and shares per phone and box

	private static String result(boolean ok, String message) throws JSONException {
		return new JSONObject().put("code", ok ? 1 : 0).put("message", message).toString();
	}

	private synchronized String bind(Map<String, String> q) throws Exception {
		String phone = need(q, "phone_id");
		String box = q.get("box_id");
		if (q.containsKey("box_code")) {
			box = null;
			for (JSONObject b : objs(load("boxes").getJSONArray("boxes"))) {
				if (b.getString("code").equals(q.get("box_code"))) {
					box = b.getString("boxID");
				}
			}
			if (box == null) {
				return new JSONObject(result(false, "绑定码无效")).put("boxID", "").toString();
			}
		}
		if (box == null || box.length() == 0) {
			return result(false, "缺少盒子");
		}
		if (!mBinds.containsKey(phone)) {
			mBinds.put(phone, new LinkedHashSet<String>());
		}
		mBinds.get(phone).add(box);
		return new JSONObject(result(true, "绑定成功")).put("boxID", box).toString();
	}

	private synchronized String unbind(Map<String, String> q) throws Exception {
		String phone = need(q, "phone_id");
		String box = need(q, "box_id");
		if (mBinds.containsKey(phone)) {
			mBinds.get(phone).remove(box);
		}
		mShares.remove(phone + "|" + box);
		return result(true, "解绑成功");
	}

	private synchronized String share(Map<String, String> q, boolean add) throws Exception {
		String phone = need(q, "phone_id");
		String box = need(q, "box_id");
		String videoId = need(q, "video_id");
		if (!mBinds.containsKey(phone) || !mBinds.get(phone).contains(box)) {
			return result(false, "未绑定该盒子");
		}
		if (video(videoId) == null) {
			return result(false, "视频不存在");
		}
		String key = phone + "|" + box;
		if (!mShares.containsKey(key)) {
			mShares.put(key, new LinkedHashSet<String>());
		}
		if (add) {
			mShares.get(key).add(videoId);
			return result(true, "分享成功");
		}
		mShares.get(key).remove(videoId);
		return result(true, "取消分享成功");
	}

	private synchronized String boxList(Map<String, String> q) throws Exception {
		Set<String> boxes = mBinds.containsKey(need(q, "phone_id")) ? mBinds.get(q.get("phone_id")) : new LinkedHashSet<String>();
		return new JSONObject().put("total", boxes.size()).put("list", new JSONArray(boxes)).toString();
	}

	// ---- live TV (stb.php)

	private String channels(Map<String, String> q) throws Exception {
		JSONObject live = load("live");
		JSONObject meta = load("meta");
		JSONObject titles = live.getJSONObject("titles");
		JSONObject body = new JSONObject().put("title", titles);
		for (Iterator<String> it = titles.keys(); it.hasNext();) {
			body.put(it.next(), new JSONObject().put("list", new JSONArray()));
		}
		for (JSONObject ch : objs(live.getJSONArray("channels"))) {
			int id = ch.getInt("id");
			JSONArray sources = new JSONArray();
			for (int k = 0; k < ch.getJSONArray("sites").length(); k++) {
				JSONObject site = site(meta, String.valueOf(ch.getJSONArray("sites").getInt(k)));
				sources.put(new JSONObject().put("SourceId", id * 10 + k + 1).put("RankPriority", k + 1).put("RetryNum", 3)
						.put("RetryTime", 5).put("VolumeWeight", 100).put("HD", site.getJSONArray("definitions").toString().contains("高清") ? 1 : 0)
						.put("LiveFrom", site.getString("showName")).put("LiveType", "live").put("MediaType", "2")
						.put("PageURL", url("media.tvportal.example", "/page/live_" + id + "_" + (k + 1) + ".html"))
						.put("SiteName", site.getString("siteName")));
			}
			JSONObject c = new JSONObject().put("SerialID", id).put("ChannelNum", ch.getInt("num")).put("RegionIdB", ch.getInt("region"))
					.put("VideoName", ch.getString("name")).put("DataType", "livetv").put("LiveType", "live")
					.put("logo", url("img.tvportal.example", "/img/logo/" + id + ".png")).put("ReviewSupport", ch.has("review") ? 1 : 0)
					.put("ReviewType", ch.has("review") ? "cntv" : "").put("ReviewData", ch.optString("review")).put("list", sources);
			for (int i = 0; i < ch.getJSONArray("sets").length(); i++) {
				body.getJSONObject(ch.getJSONArray("sets").getString(i)).getJSONArray("list").put(c);
			}
		}
		String md5 = md5(body.toString());
		if (md5.equals(q.get("md5"))) {
			return new JSONObject().put("md5", "").toString(); // the app keeps what it has
		}
		return body.put("md5", md5).toString();
	}

	private String programs(Map<String, String> q) throws Exception {
		LocalDate date;
		try {
			date = LocalDate.parse(need(q, "date"));
		} catch (RuntimeException e) {
			throw new Fail(400, "bad date");
		}
		JSONObject live = load("live");
		String n = String.valueOf(date.toEpochDay() % 30 + 1);
		JSONObject day = new JSONObject();
		for (JSONObject ch : objs(live.getJSONArray("channels"))) {
			if (q.containsKey("channel_id") && !q.get("channel_id").equals(String.valueOf(ch.getInt("id")))) {
				continue;
			}
			JSONArray template = live.getJSONObject("schedules").getJSONArray(ch.optString("schedule", "default"));
			JSONArray list = new JSONArray();
			for (int i = 0; i < template.length(); i++) {
				String program = template.getJSONArray(i).getString(1).replace("{channel}", ch.getString("name")).replace("{n}", n);
				list.put(new JSONObject().put("program", program).put("time", template.getJSONArray(i).getString(0)));
			}
			day.put(String.valueOf(ch.getInt("id")), list);
		}
		return new JSONObject().put(date.toString(), day).toString();
	}

	private static int halfHours(String[] window) {
		try {
			DateTimeFormatter f = DateTimeFormatter.ofPattern("uuuuMMddHHmm").withResolverStyle(ResolverStyle.STRICT);
			long minutes = Duration.between(LocalDateTime.parse(window[0], f), LocalDateTime.parse(window[1], f)).toMinutes();
			return (int) ((minutes + 29) / 30);
		} catch (RuntimeException e) {
			return 0;
		}
	}

	// ---- upgrade.example/update.php

	private String update(Map<String, String> q) throws Exception {
		JSONObject u = load("update");
		List<String> mine = split(q.get("cur_ver"), "\\.");
		List<String> newest = split(u.getString("version"), "\\.");
		int cmp = 0;
		for (int i = 0; cmp == 0 && i < Math.max(mine.size(), newest.size()); i++) {
			cmp = Integer.compare(i < newest.size() ? Integer.parseInt(newest.get(i)) : 0, i < mine.size() ? Integer.parseInt(mine.get(i)) : 0);
		}
		return new JSONObject().put("software_id", q.containsKey("software_id") ? q.get("software_id") : u.getString("software_id"))
				.put("has_newer", cmp > 0).put("version", u.getString("version")).put("ver_info", u.getString("ver_info"))
				.put("force_flag", u.getBoolean("force_flag"))
				.put("download_addr", new JSONArray().put(url("upgrade.example", "/files/" + u.getString("version") + ".apk"))).toString();
	}

	// ---- placeholder files

	private void file(HttpExchange ex, String path) throws Exception {
		String name = path.substring(path.lastIndexOf('/') + 1);
		String ext = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).toLowerCase() : "";
		String stem = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
		String[] parts = stem.split("_");
		JSONObject owner = parts.length >= 3 ? video(parts[0]) : null;
		if (owner != null && split(owner.optString("gone"), ";").contains(parts[2])) {
			throw new Fail(404, "gone from the site: " + path);
		}
		if (path.startsWith("/img/") && Arrays.asList("png", "jpg", "jpeg").contains(ext)) {
			String png = path.startsWith("/img/splash/") ? "splash.png" : "cover.png";
			send(ex, 200, "image/png", Files.readAllBytes(new File(mFiles, png).toPath()));
		} else if (path.startsWith("/media/") && Arrays.asList("mp4", "flv", "ts", "m3u8").contains(ext)) {
			send(ex, 200, "video/mp4", Files.readAllBytes(new File(mFiles, "media.mp4").toPath()));
		} else if (path.startsWith("/files/") && ext.equals("apk")) {
			send(ex, 200, "application/vnd.android.package-archive", Files.readAllBytes(new File(mFiles, "app.apk").toPath()));
		} else if (path.startsWith("/page/") && ext.equals("html") && playPage(stem) != null) {
			send(ex, 200, "text/html; charset=utf-8", playPage(stem).getBytes(StandardCharsets.UTF_8));
		} else {
			throw new Fail(404, "no such file: " + path);
		}
	}

	/**
	 * The play page of "<videoId>_<episode>_<site>" or "live_<channel>_<source>": one media address per definition; of
	 * "review_<channel>_<start>-<end>" (a recorded programme, times yyyyMMddHHmm): one per started half hour, none for
	 * a window that doesn't end after it starts.
	 */
	private String playPage(String stem) throws Exception {
		String[] p = stem.split("_");
		if (p.length != 3) {
			return null;
		}
		int versions = 1;
		String title = stem;
		if (p[0].equals("review")) {
			versions = halfHours(p[2].split("-"));
			if (versions <= 0) {
				return null;
			}
		} else if (!p[0].equals("live")) {
			JSONObject v = video(p[0]);
			JSONObject site = site(load("meta"), p[2]);
			if (v == null || site == null) {
				return null;
			}
			versions = site.getJSONArray("definitions").length();
			title = v.getString("name");
		}
		StringBuilder media = new StringBuilder();
		for (int i = 1; i <= versions; i++) {
			media.append("<video data-version=\"").append(i).append("\" src=\"")
					.append(url("media.tvportal.example", "/media/" + stem + "_v" + i + ".mp4")).append("\"></video>\n");
		}
		String page = new String(Files.readAllBytes(new File(mFiles, "page.html").toPath()), StandardCharsets.UTF_8);
		return page.replace("{title}", title).replace("{media}", media.toString());
	}
}
