/*
 * Stand-in for the Mcoupon backend, the app's own server, which cannot be had here. It answers
 * the app's POST requests (GlobalVars.HOST plus the LINK_* paths) with JSON and serves the images
 * it hands out, on 127.0.0.1 at the port it is given (0 picks a free one). Its state lives in
 * memory for the run, loaded from data.json beside this file; accounts made during the run are
 * lost when it stops. Mails it would send are written to its output.
 *
 * Start: java -cp <classes and org.json> server.BackendServer [port] [folder of data.json]
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {

	private static final int PAGE = 10;
	private static final int ALL = Integer.MAX_VALUE;
	private static final SecureRandom RANDOM = new SecureRandom();

	/** A user account; codes maps a coupon id to the user's latest code of it. */
	static class Account {
		int id;
		String email, password, key = "", fullName, phone = "", dob = "", address = "", jobTitle = "", fbId = "", token = "";
		int point;
		byte[] avatar;
		LinkedHashSet<Integer> likes = new LinkedHashSet<Integer>();
		LinkedHashSet<Integer> bookmarks = new LinkedHashSet<Integer>();
		LinkedHashSet<Integer> history = new LinkedHashSet<Integer>();
		Map<Integer, Code> codes = new HashMap<Integer, Code>();
		JSONArray gifts = new JSONArray();
	}

	static class Code {
		String text;
		long created, expires;
		boolean used;
	}

	private final File folder;
	private final HttpServer http;
	private final String base;
	private final JSONArray categories, coupons, banners, gifts, messages, help;
	private final Map<Integer, JSONObject> merchants = new HashMap<Integer, JSONObject>();
	private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	private String lang = "en";

	public BackendServer(File folder, int port) throws IOException, JSONException {
		this.folder = folder;
		JSONObject data = new JSONObject(new String(Files.readAllBytes(new File(folder, "data.json").toPath()), StandardCharsets.UTF_8));
		categories = data.getJSONArray("categories");
		coupons = data.getJSONArray("coupons");
		banners = data.getJSONArray("banners");
		gifts = data.getJSONArray("gifts");
		messages = data.getJSONArray("messages");
		help = data.getJSONArray("help");
		JSONArray list = data.getJSONArray("merchants");
		for (int i = 0; i < list.length(); i++) {
			merchants.put(list.getJSONObject(i).getInt("id"), list.getJSONObject(i));
		}
		for (int i = 0; i < coupons.length(); i++) {
			coupons.getJSONObject(i).put("taken", 0);
		}
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
		http.createContext("/", exchange -> serve(exchange));
		http.start();
	}

	public static void main(String[] args) throws Exception {
		BackendServer server = new BackendServer(new File(args.length > 1 ? args[1] : "stubs/server"),
				args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Mcoupon backend stand-in at " + server.url());
	}

	/** The address to give the app as GlobalVars.HOST. */
	public String url() {
		return base;
	}

	/** The push token that the account's device sent last, the one its pushes would go to. */
	public synchronized String deviceToken(String email) {
		return accounts.get(email.toLowerCase()).token;
	}

	public void stop() {
		http.stop(0);
	}

	// ===== HTTP =====

	private void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring(1);
		byte[] reply;
		String type = "application/json; charset=utf-8";
		try {
			if (exchange.getRequestMethod().equals("GET")) {
				reply = image(path);
				type = "image/png";
			} else {
				byte[] body = readAll(exchange.getRequestBody());
				String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
				Object json = handle(path, contentType.startsWith("multipart/") ? multipart(body, contentType) : form(body));
				reply = json == null ? null : json.toString().getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply = null;
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(reply == null ? 404 : 200, reply == null ? -1 : reply.length);
		if (reply != null) {
			OutputStream out = exchange.getResponseBody();
			out.write(reply);
			out.close();
		}
		exchange.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static Map<String, String> form(byte[] body) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : new String(body, StandardCharsets.US_ASCII).split("&")) {
			if (!pair.isEmpty()) {
				int eq = pair.indexOf('=');
				params.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
			}
		}
		return params;
	}

	/** Parts of a multipart/form-data body, each held byte for byte in an ISO-8859-1 string. */
	private static Map<String, String> multipart(byte[] body, String contentType) {
		Map<String, String> params = new HashMap<String, String>();
		String boundary = "--" + contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
		Pattern name = Pattern.compile("name=\"([^\"]*)\"");
		for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
			int start = part.indexOf("\r\n\r\n");
			Matcher m = name.matcher(part);
			if (start > 0 && m.find() && m.start() < start) {
				params.put(m.group(1), part.substring(start + 4, Math.max(start + 4, part.length() - 2)));
			}
		}
		return params;
	}

	private byte[] image(String path) throws IOException {
		String file;
		if (path.startsWith("avatar/")) {
			Account account = accountById(Integer.parseInt(path.split("/")[1]));
			if (account != null && account.avatar != null) {
				return account.avatar;
			}
			file = "avatar.png";
		} else if (path.startsWith("img/code/")) {
			file = "code.png";
		} else if (path.startsWith("app_mobile/get_image_get_gift/")) {
			file = "gift_" + (path.split("/")[2].equals("vn") ? "vn" : "en") + ".png";
		} else if (path.startsWith("img/")) {
			file = new File(path).getName();
		} else {
			return null;
		}
		File image = new File(new File(folder, "img"), file);
		return image.isFile() ? Files.readAllBytes(image.toPath()) : null;
	}

	// ===== Requests =====

	private synchronized Object handle(String path, Map<String, String> p) throws Exception {
		lang = "vn".equals(p.get("language")) ? "vn" : "en";
		Account user = auth(p);
		switch (path) {
		case "user/login":
			return login(p);
		case "user/register":
			return register(p);
		case "user/forget_password":
			return forgetPassword(p.get("email"));
		case "coupon/get_banner":
			return bannerList();
		case "coupon/get_list_category":
			return categoryList();
		case "merchant/check_code_admin":
			return checkCode(user, p);
		}
		if (user == null) {
			return fail(text("Your session has ended, please log in again.", "Phiên đăng nhập đã hết hạn, vui lòng đăng nhập lại."));
		}
		int id = number(p.get("id"));
		int start = number(p.get("start"));
		switch (path) {
		case "user/get_user":
			user.token = String.valueOf(p.get("token"));
			return ok(null).put("info", info(user));
		case "user/update_user":
			return updateUser(user, p);
		case "user/upload_avatar":
			user.avatar = p.get("file").getBytes(StandardCharsets.ISO_8859_1);
			return ok(text("Your photo has been changed.", "Ảnh đại diện đã được đổi."));
		case "user/get_message":
			return new JSONObject().put("data", page(messageList(), start));
		case "help/get_help":
			return page(helpList(user), start);
		case "help/inset_help":
			return askHelp(user, decode(p.get("question")).trim());
		case "gift/get_gift":
			return giftList(user, start);
		case "gift/user_get_gift":
			return takeGift(user, id);
		case "gift/get_history":
			return new JSONObject().put("data", page(user.gifts, start))
					.put("message", text("You have not got any gift yet.", "Bạn chưa đổi quà nào."));
		case "coupon/get_home":
			return home();
		case "coupon/get_home_type":
			return list(sorted(all(0), p.get("filter"), p), start, PAGE, null);
		case "coupon/get_list_by_category":
			return list(sorted(all(id), p.get("filter"), p), start, PAGE, null);
		case "coupon/get_list_nearby":
			return list(sorted(all(id), "nearby", p), start, PAGE, p);
		case "coupon/get_coupon_search":
			return search(decode(p.get("search")).trim().toLowerCase(), start);
		case "coupon/get_list_coupon_bookmark":
			return list(byIds(reversed(user.bookmarks)), start, PAGE, null);
		case "coupon_history/get_list_suggested":
			return menuList(suggested(user));
		case "coupon_history/get_list_history":
			return menuList(byIds(reversed(user.history)));
		case "coupon/get_info_coupon":
			JSONObject merchant = merchants.get(id);
			return merchant == null ? fail("") : ok(null).put("data", new JSONObject().put("merchant_info", text(merchant.get("info"))));
		}
		JSONObject coupon = coupon(id);
		if (coupon == null) {
			return fail(text("This coupon no longer exists.", "Coupon này không còn nữa."));
		}
		switch (path) {
		case "coupon/get_detail_coupon":
			return detail(user, coupon);
		case "coupon/like_coupon":
			return like(user, coupon, "true".equals(p.get("like")));
		case "coupon/favourite_coupon":
			return favourite(user, coupon, "true".equals(p.get("favourite")));
		case "coupon/get_code_coupon":
			return takeCode(user, coupon);
		case "coupon/share_coupon":
			user.point += 5;
			return ok(text("You earned 5 points for sharing this coupon.", "Bạn được cộng 5 điểm khi chia sẻ coupon."))
					.put("title", text("Thank you", "Cảm ơn bạn")).put("point", user.point);
		case "coupon/get_location_coupon":
			return locations(coupon);
		case "coupon/get_gallery_coupon":
			return gallery(coupon);
		case "coupon/get_comment":
			return comments(coupon, ALL);
		case "coupon/get_last_comment":
			return comments(coupon, 3);
		case "coupon/post_comment":
			return postComment(user, coupon, decode(p.get("comment")).trim());
		}
		return null;
	}

	// ===== Accounts =====

	private Account auth(Map<String, String> p) {
		Account account = accounts.get(String.valueOf(p.get("email")).toLowerCase());
		return account != null && !account.key.isEmpty() && account.key.equals(p.get("key")) ? account : null;
	}

	private Account accountById(int id) {
		for (Account account : accounts.values()) {
			if (account.id == id) {
				return account;
			}
		}
		return null;
	}

	private Account newAccount(String email, String password, String fullName) {
		Account account = new Account();
		account.id = accounts.size() + 1;
		account.email = email.toLowerCase();
		account.password = password;
		account.fullName = fullName;
		accounts.put(account.email, account);
		return account;
	}

	private JSONObject signedIn(Account account, Map<String, String> p, String message) throws JSONException {
		account.key = token(16);
		account.token = String.valueOf(p.get("token"));
		return ok(message).put("info", info(account));
	}

	private JSONObject login(Map<String, String> p) throws JSONException {
		String email = String.valueOf(p.get("email")).toLowerCase();
		Account account = accounts.get(email);
		if ("fb".equals(p.get("type"))) {
			for (Account other : accounts.values()) {
				if (!other.fbId.isEmpty() && other.fbId.equals(p.get("fb_id"))) {
					account = other;
				}
			}
			if (account == null) {
				account = newAccount(email, token(8), String.valueOf(p.get("full_name")));
			}
			account.fbId = String.valueOf(p.get("fb_id"));
		} else if (account == null || !account.password.equals(p.get("password"))) {
			return fail(text("Wrong email or password.", "Sai email hoặc mật khẩu."));
		}
		return signedIn(account, p, text("Welcome back!", "Chào mừng bạn trở lại!"));
	}

	private JSONObject register(Map<String, String> p) throws JSONException {
		String email = String.valueOf(p.get("email"));
		if (accounts.containsKey(email.toLowerCase())) {
			return fail(text("This email is already registered.", "Email này đã được đăng ký."));
		}
		Account account = newAccount(email, String.valueOf(p.get("password")), String.valueOf(p.get("full_name")));
		account.phone = String.valueOf(p.get("phone"));
		return signedIn(account, p, text("Welcome to Mcoupon!", "Chào mừng bạn đến với Mcoupon!"));
	}

	private JSONObject forgetPassword(String email) throws JSONException {
		Account account = accounts.get(String.valueOf(email).toLowerCase());
		if (account == null) {
			return fail(text("No account uses this email.", "Không có tài khoản nào dùng email này."));
		}
		account.password = token(4);
		System.out.println("To: " + account.email + "\nSubject: Your new Mcoupon password\n\nYour new password is "
				+ account.password + "\n");
		return ok(text("A new password has been sent to " + account.email + ".", "Mật khẩu mới đã được gửi đến " + account.email + "."));
	}

	private JSONObject updateUser(Account user, Map<String, String> p) throws Exception {
		if (p.containsKey("password_new")) {
			if (!user.password.equals(p.get("password_current"))) {
				return fail(text("Your current password is wrong.", "Mật khẩu hiện tại không đúng."));
			}
			user.password = p.get("password_new");
		}
		user.fullName = decode(p.get("full_name"));
		user.jobTitle = decode(p.get("job_title"));
		user.address = decode(p.get("address"));
		user.phone = String.valueOf(p.get("phone"));
		user.dob = String.valueOf(p.get("dob"));
		return ok(text("Your profile has been saved.", "Thông tin của bạn đã được lưu.")).put("info", info(user));
	}

	/** The user object the app stores; counts are computed now. */
	private JSONObject info(Account account) throws JSONException {
		int waiting = 0;
		for (int i = 0; i < account.gifts.length(); i++) {
			waiting += account.gifts.getJSONObject(i).getBoolean("got") ? 0 : 1;
		}
		return new JSONObject().put("id", account.id).put("email", account.email).put("key", account.key)
				.put("full_name", account.fullName).put("avatar", base + "avatar/" + account.id).put("point", account.point)
				.put("phone", account.phone).put("dob", account.dob).put("address", account.address)
				.put("job_title", account.jobTitle).put("count_my_bookmark", account.bookmarks.size())
				.put("count_message", messages.length()).put("count_notification", waiting);
	}

	// ===== Coupon lists =====

	private JSONObject coupon(int id) throws JSONException {
		for (int i = 0; i < coupons.length(); i++) {
			if (coupons.getJSONObject(i).getInt("id") == id) {
				return coupons.getJSONObject(i);
			}
		}
		return null;
	}

	/** All coupons, or those of one category when category is not 0. */
	private List<JSONObject> all(int category) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; i < coupons.length(); i++) {
			if (category == 0 || coupons.getJSONObject(i).getInt("category") == category) {
				list.add(coupons.getJSONObject(i));
			}
		}
		return list;
	}

	private List<JSONObject> byIds(List<Integer> ids) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int id : ids) {
			JSONObject coupon = coupon(id);
			if (coupon != null) {
				list.add(coupon);
			}
		}
		return list;
	}

	private static List<Integer> reversed(LinkedHashSet<Integer> ids) {
		List<Integer> list = new ArrayList<Integer>(ids);
		Collections.reverse(list);
		return list;
	}

	/**
	 * Orders coupons by a list slug: newest, hot, most codes taken, most liked, most viewed or
	 * nearest to the latitude and longitude asked from; ties keep the id order.
	 */
	private List<JSONObject> sorted(List<JSONObject> list, String slug, final Map<String, String> p) {
		final String by = slug == null ? "" : slug;
		Collections.sort(list, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				switch (by) {
				case "hot-coupon":
					return a.optBoolean("hot") != b.optBoolean("hot") ? (a.optBoolean("hot") ? -1 : 1) : b.optInt("likes") - a.optInt("likes");
				case "most-buy":
				case "top-buy":
					return b.optInt("taken") - a.optInt("taken");
				case "most-like":
				case "top-like":
					return b.optInt("likes") - a.optInt("likes");
				case "top-view":
					return b.optInt("views") - a.optInt("views");
				case "nearby":
					return Double.compare(distance(a, p), distance(b, p));
				default:
					return b.optString("created").compareTo(a.optString("created"));
				}
			}
		});
		return list;
	}

	/** Kilometres from the asked position to the coupon's nearest shop. */
	private double distance(JSONObject coupon, Map<String, String> p) {
		double lat = Double.parseDouble(p.get("latitude")), lng = Double.parseDouble(p.get("longitude"));
		JSONObject shop = nearestShop(coupon, lat, lng);
		double dLat = Math.toRadians(shop.optDouble("latitude") - lat), dLng = Math.toRadians(shop.optDouble("longitude") - lng);
		double h = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(shop.optDouble("latitude"))) * Math.pow(Math.sin(dLng / 2), 2);
		return 6371 * 2 * Math.asin(Math.sqrt(h));
	}

	private JSONObject nearestShop(JSONObject coupon, double lat, double lng) {
		JSONArray shops = merchants.get(coupon.optInt("merchant")).optJSONArray("locations");
		JSONObject best = shops.optJSONObject(0);
		for (int i = 1; i < shops.length(); i++) {
			JSONObject shop = shops.optJSONObject(i);
			if (Math.hypot(shop.optDouble("latitude") - lat, shop.optDouble("longitude") - lng)
					< Math.hypot(best.optDouble("latitude") - lat, best.optDouble("longitude") - lng)) {
				best = shop;
			}
		}
		return best;
	}

	/**
	 * A page of coupon rows from the item offset start; an empty page ends the list. With nearby,
	 * the asked position, each row holds the coupon's nearest shop.
	 */
	private JSONObject list(List<JSONObject> list, int start, int size, Map<String, String> nearby) throws JSONException {
		return new JSONObject().put("link", base + "img/").put("data", rows(list, start, size, nearby));
	}

	private JSONArray rows(List<JSONObject> list, int start, int size, Map<String, String> nearby) throws JSONException {
		JSONArray rows = new JSONArray();
		for (int i = Math.max(0, start); i < list.size() && rows.length() < size; i++) {
			rows.put(row(list.get(i), nearby));
		}
		return rows;
	}

	private JSONObject row(JSONObject c, Map<String, String> nearby) throws JSONException {
		JSONObject merchant = merchants.get(c.getInt("merchant"));
		String[] date = c.getString("created").split("-");
		JSONArray thumbs = c.getJSONArray("thumbs");
		JSONObject row = new JSONObject().put("id", c.getInt("id")).put("count_comment", c.getJSONArray("comments").length())
				.put("count_favourite", c.getInt("favourites")).put("count_like", c.getInt("likes"))
				.put("coupon_title", text(c.get("title"))).put("discount", c.getString("discount"))
				.put("merchant_name", merchant.getString("name")).put("thumb", thumbs.getString(0))
				.put("thumb_1", thumbs.optString(1)).put("thumb_2", thumbs.optString(2))
				.put("time_start", date[2] + "/" + date[1] + "/" + date[0]);
		if (nearby != null) {
			JSONObject shop = nearestShop(c, Double.parseDouble(nearby.get("latitude")), Double.parseDouble(nearby.get("longitude")));
			row.put("address", shop.getString("address")).put("latitude", shop.getDouble("latitude"))
					.put("longitude", shop.getDouble("longitude")).put("merchant_logo", base + "img/" + merchant.getString("logo"));
		}
		return row;
	}

	private JSONObject home() throws JSONException {
		JSONArray rows = new JSONArray();
		for (int i = 0; i < categories.length(); i++) {
			JSONObject category = categories.getJSONObject(i);
			rows.put(new JSONObject().put("category", text(category.get("name")))
					.put("data", rows(sorted(all(category.getInt("id")), "", null), 0, PAGE, null)));
		}
		return new JSONObject().put("link", base + "img/").put("data", rows);
	}

	private JSONObject search(String words, int start) throws JSONException {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject c : sorted(all(0), "", null)) {
			JSONObject title = c.getJSONObject("title");
			String haystack = (title.getString("en") + " " + title.getString("vn") + " "
					+ merchants.get(c.getInt("merchant")).getString("name")).toLowerCase();
			if (haystack.contains(words)) {
				found.add(c);
			}
		}
		return list(found, start, PAGE, null).put("count", found.size());
	}

	/** The coupons this user has not taken a code of, most liked first. */
	private List<JSONObject> suggested(Account user) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject c : sorted(all(0), "most-like", null)) {
			if (!user.codes.containsKey(c.getInt("id")) && list.size() < 5) {
				list.add(c);
			}
		}
		return list;
	}

	private JSONObject menuList(List<JSONObject> list) throws JSONException {
		JSONArray rows = new JSONArray();
		for (JSONObject c : list.subList(0, Math.min(10, list.size()))) {
			rows.put(new JSONObject().put("id", c.getInt("id")).put("coupon_title", text(c.get("title")))
					.put("thumb", c.getJSONArray("thumbs").getString(0)));
		}
		return new JSONObject().put("link", base + "img/").put("data", rows);
	}

	private JSONObject categoryList() throws JSONException {
		JSONArray rows = new JSONArray();
		for (int i = 0; i < categories.length(); i++) {
			JSONObject c = categories.getJSONObject(i);
			rows.put(new JSONObject().put("id", c.getInt("id")).put("cate_name", text(c.get("name"))).put("cate_icon", c.getString("icon")));
		}
		return new JSONObject().put("link", base + "img/").put("data", rows);
	}

	private JSONObject bannerList() throws JSONException {
		JSONArray rows = new JSONArray();
		for (int i = 0; i < banners.length(); i++) {
			rows.put(new JSONObject(banners.getJSONObject(i).toString()));
		}
		return new JSONObject().put("link", base + "img/").put("data", rows);
	}

	// ===== One coupon =====

	private JSONObject detail(Account user, JSONObject c) throws JSONException {
		c.put("views", c.getInt("views") + 1);
		visited(user, c);
		JSONObject merchant = merchants.get(c.getInt("merchant"));
		JSONArray images = new JSONArray();
		for (int i = 0; i < c.getJSONArray("images").length(); i++) {
			images.put(base + "img/" + c.getJSONArray("images").getString(i));
		}
		Code code = currentCode(user, c);
		JSONObject data = new JSONObject().put("count_comment", c.getJSONArray("comments").length())
				.put("type_coupon", c.getInt("code_type")).put("merchant_logo", base + "img/" + merchant.getString("logo"))
				.put("merchant_name", merchant.getString("name")).put("image", images).put("info", text(c.get("info")))
				.put("count_favourite", c.getInt("favourites")).put("count_like", c.getInt("likes"))
				.put("coupon_title", text(c.get("title"))).put("isLike", user.likes.contains(c.getInt("id")))
				.put("isFavourite", user.bookmarks.contains(c.getInt("id"))).put("merchant_id", merchant.getInt("id"))
				.put("code_available", text(left(c) + " codes left", "Còn " + left(c) + " mã"));
		codeFields(data, c, code);
		return ok(null).put("data", data);
	}

	/** Moves the coupon to the newest end of the user's history. */
	private static void visited(Account user, JSONObject c) {
		user.history.remove(c.optInt("id"));
		user.history.add(c.optInt("id"));
	}

	private static int left(JSONObject c) {
		return c.optInt("codes") - c.optInt("taken");
	}

	private static Code currentCode(Account user, JSONObject c) {
		Code code = user.codes.get(c.optInt("id"));
		return code != null && !code.used && code.expires > System.currentTimeMillis() ? code : null;
	}

	/** The code fields of a detail or get_code reply; a missing code leaves them empty. */
	private JSONObject codeFields(JSONObject reply, JSONObject c, Code code) throws JSONException {
		int type = c.getInt("code_type");
		return reply.put("type_coupon", type).put("time_countdown_total", c.getInt("validity"))
				.put("code", code != null && type == 2 ? code.text : "")
				.put("banner_code", code != null && type == 1 ? base + "img/code/" + code.text + ".png" : "")
				.put("time_countdown", code == null ? 0 : (int) ((code.expires - System.currentTimeMillis()) / 1000))
				.put("time_code_created", code == null ? "" : new SimpleDateFormat("HH:mm dd/MM/yyyy").format(new Date(code.created)));
	}

	private JSONObject takeCode(Account user, JSONObject c) throws JSONException {
		Code code = currentCode(user, c);
		if (code == null) {
			if (c.getInt("code_type") == 0) {
				return fail(text("This coupon needs no code.", "Coupon này không cần mã."));
			}
			if (left(c) <= 0) {
				return fail(text("Sorry, all the codes of this coupon have been taken.", "Rất tiếc, mã của coupon này đã hết."));
			}
			c.put("taken", c.getInt("taken") + 1);
			code = new Code();
			code.text = "MC" + c.getInt("id") + "-" + token(3).toUpperCase();
			code.created = System.currentTimeMillis();
			code.expires = code.created + c.getInt("validity") * 1000L;
			user.codes.put(c.getInt("id"), code);
			visited(user, c);
		}
		return codeFields(ok(null), c, code);
	}

	private JSONObject like(Account user, JSONObject c, boolean like) throws JSONException {
		if (like ? user.likes.add(c.getInt("id")) : user.likes.remove(c.getInt("id"))) {
			c.put("likes", c.getInt("likes") + (like ? 1 : -1));
			user.point = Math.max(0, user.point + (like ? 1 : -1));
		}
		return ok(null).put("point", user.point);
	}

	private JSONObject favourite(Account user, JSONObject c, boolean favourite) throws JSONException {
		if (favourite ? user.bookmarks.add(c.getInt("id")) : user.bookmarks.remove(c.getInt("id"))) {
			c.put("favourites", c.getInt("favourites") + (favourite ? 1 : -1));
		}
		return ok(null);
	}

	private JSONObject locations(JSONObject c) throws JSONException {
		JSONObject merchant = merchants.get(c.getInt("merchant"));
		return ok(null).put("data", new JSONObject().put("location", merchant.getJSONArray("locations"))
				.put("merchant", new JSONObject().put("merchant_name", merchant.getString("name"))
						.put("merchant_logo", base + "img/" + merchant.getString("logo"))));
	}

	private JSONObject gallery(JSONObject c) throws JSONException {
		JSONArray photos = new JSONArray();
		JSONArray images = c.getJSONArray("images");
		for (int i = 0; i < images.length(); i++) {
			photos.put(new JSONObject().put("thumb", base + "img/" + images.getString(i)));
		}
		return ok(null).put("data", photos);
	}

	/** The newest comments first, at most limit of them; texts go out URL-encoded. */
	private JSONObject comments(JSONObject c, int limit) throws Exception {
		JSONArray all = c.getJSONArray("comments");
		JSONArray rows = new JSONArray();
		for (int i = all.length() - 1; i >= 0 && rows.length() < limit; i--) {
			JSONObject comment = all.getJSONObject(i);
			rows.put(new JSONObject().put("id", i + 1).put("avatar", base + "img/avatar.png")
					.put("user", encode(comment.getString("user"))).put("comments", encode(comment.getString("comments")))
					.put("admin", encode(comment.getString("admin"))).put("answer", encode(comment.getString("answer")))
					.put("time", encode(comment.getString("time"))));
		}
		return ok(null).put("point_comment", all.length()).put("data", rows);
	}

	private JSONObject postComment(Account user, JSONObject c, String comment) throws Exception {
		if (!comment.isEmpty()) {
			c.getJSONArray("comments").put(new JSONObject().put("user", user.fullName).put("comments", comment)
					.put("admin", "").put("answer", "").put("time", new SimpleDateFormat("HH:mm dd/MM/yyyy").format(new Date())));
			user.point += 2;
		}
		return comments(c, ALL).put("point", user.point);
	}

	/**
	 * The merchant's check of a user's code: the merchant's password, then the user's current
	 * code of one of the merchant's coupons, the one given or, with none given, any.
	 */
	private JSONObject checkCode(Account user, Map<String, String> p) throws JSONException {
		JSONObject merchant = merchants.get(number(p.get("merchant_id")));
		if (merchant == null || !merchant.getString("password").equals(p.get("pwd"))) {
			return fail(text("Wrong merchant password.", "Sai mật khẩu cửa hàng."));
		}
		String given = String.valueOf(p.get("code"));
		for (int i = 0; user != null && i < coupons.length(); i++) {
			JSONObject c = coupons.getJSONObject(i);
			Code code = c.getInt("merchant") == merchant.getInt("id") ? currentCode(user, c) : null;
			if (code != null && (given.isEmpty() || given.equals("null") || given.equals(code.text))) {
				code.used = true;
				user.point += 10;
				return ok(text("Code " + code.text + " is accepted. You earned 10 points.",
						"Mã " + code.text + " hợp lệ. Bạn được cộng 10 điểm.")).put("point", user.point);
			}
		}
		return fail(text("No valid code of this shop was found.", "Không tìm thấy mã hợp lệ của cửa hàng này."));
	}

	// ===== Gifts, help, messages =====

	private JSONObject giftList(Account user, int start) throws JSONException {
		JSONArray rows = new JSONArray();
		for (int i = 0; i < gifts.length(); i++) {
			JSONObject g = gifts.getJSONObject(i);
			rows.put(new JSONObject().put("id", g.getInt("id")).put("txt", text(g.get("txt"))).put("point", g.getInt("point"))
					.put("can_get", user.point >= g.getInt("point")));
		}
		return new JSONObject().put("point", user.point).put("data", page(rows, start));
	}

	private JSONObject takeGift(Account user, int id) throws JSONException {
		for (int i = 0; i < gifts.length(); i++) {
			JSONObject g = gifts.getJSONObject(i);
			if (g.getInt("id") != id) {
				continue;
			}
			if (user.point < g.getInt("point")) {
				return fail(text("You need " + g.getInt("point") + " points for this gift.", "Bạn cần " + g.getInt("point") + " điểm để đổi quà này."));
			}
			user.point -= g.getInt("point");
			user.gifts.put(new JSONObject().put("id", user.gifts.length() + 1).put("txt", text(g.get("txt")))
					.put("time", new SimpleDateFormat("dd/MM/yyyy").format(new Date())).put("got", false));
			return ok(text("Your gift is on its way.", "Quà của bạn đang được gửi đi."));
		}
		return fail(text("This gift no longer exists.", "Quà này không còn nữa."));
	}

	/** The help desk's answers, then this user's own questions. */
	private JSONArray helpList(Account user) throws Exception {
		JSONArray rows = new JSONArray();
		for (int i = 0; i < help.length(); i++) {
			JSONObject h = help.getJSONObject(i);
			if (!h.has("email") || h.getString("email").equals(user.email)) {
				rows.put(new JSONObject().put("id", i + 1).put("admin", base + "img/admin.png")
						.put("user", base + "avatar/" + user.id).put("question", encode(text(h.get("question"))))
						.put("answer", encode(text(h.get("answer")))));
			}
		}
		return rows;
	}

	private JSONObject askHelp(Account user, String question) throws JSONException {
		if (question.isEmpty()) {
			return fail(text("Please write your question.", "Vui lòng nhập câu hỏi."));
		}
		help.put(new JSONObject().put("email", user.email).put("question", question).put("answer", ""));
		return ok(text("Thank you, we will answer your question soon.", "Cảm ơn bạn, chúng tôi sẽ sớm trả lời."));
	}

	/** A page of the rows from the item offset start; an empty page ends the list. */
	private JSONArray page(JSONArray rows, int start) throws JSONException {
		JSONArray page = new JSONArray();
		for (int i = Math.max(0, start); i < rows.length() && page.length() < PAGE; i++) {
			page.put(rows.get(i));
		}
		return page;
	}

	private JSONArray messageList() throws JSONException {
		JSONArray rows = new JSONArray();
		for (int i = 0; i < messages.length(); i++) {
			JSONObject m = messages.getJSONObject(i);
			rows.put(new JSONObject().put("id", i + 1).put("avatar", base + "img/admin.png")
					.put("message", text(m.get("message"))).put("time", m.getString("time")));
		}
		return rows;
	}

	// ===== Helpers =====

	private String text(String en, String vn) {
		return lang.equals("vn") ? vn : en;
	}

	/** A data file text: either one string or one per language. */
	private String text(Object value) {
		return value instanceof JSONObject ? ((JSONObject) value).optString(lang) : String.valueOf(value);
	}

	private static JSONObject ok(String message) throws JSONException {
		return new JSONObject().put("status", true).put("message", message == null ? "" : message);
	}

	private static JSONObject fail(String message) throws JSONException {
		return new JSONObject().put("status", false).put("message", message);
	}

	private static int number(String value) {
		try {
			return Integer.parseInt(value.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	private static String token(int bytes) {
		StringBuilder token = new StringBuilder();
		for (int i = 0; i < bytes; i++) {
			token.append(String.format("%02x", RANDOM.nextInt(256)));
		}
		return token.toString();
	}

	private static String decode(String value) {
		try {
			return value == null ? "" : URLDecoder.decode(value, "UTF-8");
		} catch (Exception e) {
			return value;
		}
	}

	private static String encode(String value) throws IOException {
		return URLEncoder.encode(value, "UTF-8");
	}
}
