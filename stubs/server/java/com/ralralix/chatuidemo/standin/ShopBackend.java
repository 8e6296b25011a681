/*
 * Stand-in for the shop's back-end server: the api.ashx methods the app calls, worked out from the app's
 * calls alone. Data lives in memory: seeded at start from resources standin/standin-data.json, and what the
 * app creates (accounts, demands, replies, orders, addresses, favourites, uploads...) lives until the
 * server stops.
 */
package com.ralralix.chatuidemo.standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One call = method name (query or form body, any letter case) + parameters (query, form body or
 * multipart fields; raw, &-padded) + identity (userUUID parameter or UUID header). Every reply is the
 * envelope {"error":{"err_code":0,"err_msg":""}, "obj":..., "list":[...], "property":{"total_size":n}}:
 * err_code 0 = success, 2 = refused (err_msg says why), -1 = unknown userUUID on a method that needs a
 * user (the app then logs in again by User.AutoLogin).
 */
final class ShopBackend {
	/** Host that relative image paths are served from (every host serves them alike). */
	private static final String IMAGE_HOST = "https://api.shop.example";
	/** Methods whose values the app URL-encodes ('+' is a space there); everywhere else they come raw. */
	private static final Set<String> ENCODED = Set.of("user.login", "buyer.registerv2", "common.sendvalidcode",
			"inquiry.reply", "common.sendwelcome");
	private static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"");
	private static final Pattern MOBILE = Pattern.compile("1\\d{10}");
	private static final SecureRandom RANDOM = new SecureRandom();

	/** A refused call: answered with this err_code and message. */
	static final class Fail extends RuntimeException {
		final int code;

		Fail(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	/** The parameters of one call, already decoded. */
	static final class Call {
		final Map<String, String> params;
		final String uuidHeader;
		final byte[] file;

		Call(Map<String, String> params, String uuidHeader, byte[] file) {
			this.params = params;
			this.uuidHeader = uuidHeader == null ? "" : uuidHeader.trim();
			this.file = file;
		}

		String p(String name) {
			String v = params.get(name);
			return v == null ? "" : v;
		}
	}

	interface Pred {
		boolean test(JSONObject o) throws JSONException;
	}

	interface View {
		JSONObject of(JSONObject o) throws JSONException;
	}

	private final List<JSONObject> accounts, shops, products, demands, inquiries, blacklist, addresses, orders,
			favorites, ads, news;
	private final JSONArray categories, keywords;
	private final JSONObject units, version;
	private final String servicePhone;
	private final Map<String, String> validCodes = new HashMap<>();
	private final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
	private int nextId = 10001;

	ShopBackend() throws IOException {
		try (InputStream in = ShopBackend.class.getResourceAsStream("/standin/standin-data.json")) {
			if (in == null) throw new IOException("stand-in: resource standin/standin-data.json is missing");
			JSONObject d = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			accounts = list(d, "accounts");
			shops = list(d, "shops");
			products = list(d, "products");
			demands = list(d, "demands");
			inquiries = list(d, "inquiries");
			blacklist = list(d, "blacklist");
			addresses = list(d, "addresses");
			orders = list(d, "orders");
			favorites = list(d, "favorites");
			ads = list(d, "ads");
			news = list(d, "news");
			categories = d.getJSONArray("categories");
			keywords = d.getJSONArray("keywords");
			units = d.getJSONObject("units");
			version = d.getJSONObject("version");
			servicePhone = d.getString("servicePhone");
		} catch (JSONException e) {
			throw new IOException("stand-in: standin-data.json: " + e.getMessage(), e);
		}
	}

	private static List<JSONObject> list(JSONObject d, String key) throws JSONException {
		List<JSONObject> l = new ArrayList<>();
		JSONArray a = d.optJSONArray(key);
		for (int i = 0; a != null && i < a.length(); i++) l.add(a.getJSONObject(i));
		return l;
	}

	synchronized String sentValidCode(String mobile) {
		return validCodes.get(mobile);
	}

	synchronized void setAppVersion(String v) throws JSONException {
		version.put("fdApveVersions", v);
	}

	byte[] uploaded(String path) {
		return uploads.get(path);
	}

	// ------------------------------------------------------------------ transport

	/** Answers one api.ashx request: the raw query, the body and its Content-Type, the UUID header. */
	String handle(String query, byte[] body, String contentType, String uuidHeader) {
		Map<String, String> raw = new LinkedHashMap<>();
		byte[] file = null;
		if (contentType != null && contentType.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
			file = multipart(body, contentType, raw);
		} else {
			pairs(new String(body, StandardCharsets.UTF_8), raw);
		}
		pairs(query, raw); // the query wins: a replay after auto-login puts the new userUUID there
		String method = decode(raw.getOrDefault("method", ""), false).trim().toLowerCase(Locale.ROOT);
		Map<String, String> params = new LinkedHashMap<>();
		for (Map.Entry<String, String> e : raw.entrySet()) params.put(e.getKey(), decode(e.getValue(), ENCODED.contains(method)));
		try {
			synchronized (this) {
				return call(method, new Call(params, uuidHeader, file)).toString();
			}
		} catch (Fail f) {
			return error(f.code, f.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			return error(2, "服务器繁忙，请稍后再试 (" + e + ")");
		}
	}

	private static String error(int code, String message) {
		try {
			return new JSONObject().put("error", new JSONObject().put("err_code", code).put("err_msg", message)).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** k=v pairs split on '&', empty ones (leading, trailing, doubled '&') skipped, values left raw. */
	private static void pairs(String s, Map<String, String> into) {
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			into.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
		}
	}

	/** Encoded values: full URL decoding. Raw ones: only %XX sequences, a '+' stays a '+'. */
	private static String decode(String v, boolean encoded) {
		try {
			return URLDecoder.decode(encoded ? v : v.replace("+", "%2B"), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return v; // a lone '%' in raw text
		}
	}

	/** Fields of a multipart body into params; returns the bytes of the part named "file" (or the first file part). */
	private static byte[] multipart(byte[] body, String contentType, Map<String, String> params) {
		int b = contentType.indexOf("boundary=");
		if (b < 0) return null;
		String boundary = "--" + contentType.substring(b + 9).split(";")[0].replace("\"", "").trim();
		byte[] file = null;
		for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
			int headEnd = part.indexOf("\r\n\r\n");
			if (headEnd < 0) continue;
			String head = part.substring(0, headEnd);
			Matcher name = PART_NAME.matcher(head);
			if (!name.find()) continue;
			String content = part.substring(headEnd + 4);
			if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
			byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
			if (head.contains("filename=")) {
				if (file == null || name.group(1).equals("file")) file = bytes;
			} else {
				params.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
			}
		}
		return file;
	}

	private JSONObject call(String method, Call c) throws JSONException {
		switch (method) {
		// account
		case "user.login": return login(c);
		case "user.autologin": return autoLogin(c);
		case "common.sendvalidcode": return sendValidCode(c);
		case "buyer.registerv2": return register(c);
		case "user.updatepassword": return updatePassword(c);
		case "user.anonymousupdatepassword": return resetPassword(c);
		case "buyer.update": return updateBuyer(c);
		case "user.detail": return ok("", detail(user(c)));
		// uploads
		case "user.upload": return upload(c, "user");
		case "blacklist.upload": return upload(c, "blacklist");
		case "demand.upload": return upload(c, "demand");
		case "transfer.upload": return upload(c, "transfer");
		case "storemgr.uploadlogo": return upload(c, "shop");
		case "storemgr.uploadimage": return upload(c, "shop");
		case "productmgr.uploadlogo": return upload(c, "product");
		// demands (purchase) and transfers (supply)
		case "demand.list": return demandList(c, "Demand");
		case "transfer.list": return demandList(c, "Transfer");
		case "demand.myposted": return myPosted(c);
		case "demand.mine": return myTaken(c);
		case "demand.getv2": return ok("", demandView(demand(c.p("id"), "Demand")));
		case "transfer.getv2": return ok("", demandView(demand(c.p("id"), "Transfer")));
		case "demand.save": return saveDemand(c, "Demand");
		case "transfer.save": return saveDemand(c, "Transfer");
		case "demand.reply": return replyDemand(c);
		case "common.unit": return ok("").put("list", units);
		// inquiries
		case "inquiry.list": return inquiryList(c);
		case "inquiry.detail": return ok("", inquiryView(inquiry(c, c.p("id"))));
		case "inquiry.reply": return replyInquiry(c);
		// blacklist
		case "blacklist.list": return page(c, newest(blacklist, o -> true), this::blacklistView);
		case "blacklist.post": return postBlacklist(c);
		// shops and products
		case "store.detail": return ok("", storeDetail(storeByIdOrProduct(c.p("id"))));
		case "stroe.get": return c.p("id").isEmpty() ? storeMgrGet(c) : ok("", storeDetail(storeByIdOrProduct(c.p("id"))));
		case "store.hotproducts": return page(c, published(p -> p.optString("shopId").equals(c.p("shopId").trim())), this::productItem);
		case "product.detail": return ok("", productDetail(product(c.p("id"))));
		case "product.search": return productSearch(c);
		case "product.new": return page(c, published(p -> true), this::productItem);
		case "product.stock": return page(c, published(p -> p.optBoolean("stock")), this::productItem);
		case "product.homepagerecommend": return page(c, published(p -> p.optBoolean("recommend")), this::productItem);
		case "store.search": return storeSearch(c);
		case "common.keywords": return ok("").put("list", keywords).put("property", total(keywords.length()));
		case "common.categories": return ok("").put("list", categoriesView()).put("property", total(categories.length()));
		// favourites
		case "favorites.check": return ok("", favorite(user(c), c) == null ? 0 : 1);
		case "favorites.save": return saveFavorite(c);
		case "favorites.remove": return removeFavorite(c);
		case "favorites.list": return favoriteList(c);
		// shipping addresses
		case "shippingaddress.list": return addressList(c);
		case "shippingaddress.save": return saveAddress(c);
		case "shippingaddress.setdefault": return setDefaultAddress(c);
		case "shippingaddress.delete": return deleteAddress(c);
		case "shippingaddress.getdefault": return defaultAddress(c);
		// sample orders
		case "order.add": return addOrder(c);
		case "order.mine": return myOrders(c);
		case "order.detail": return ok("", orderView(order(c, c.p("id"))));
		case "order.delivery": return deliverOrder(c);
		case "order.urging": return urgeOrder(c);
		// supplier's own shop and goods
		case "storemgr.get": return storeMgrGet(c);
		case "storemgr.update": return storeMgrUpdate(c);
		case "productmgr.list": return myProducts(c);
		case "productmgr.chnagepublish": return changePublish(c);
		case "productmgr.classify": return ok("").put("list", classifyTree()).put("property", total(categories.length()));
		case "productmgr.get": return ok("", goodsForEdit(ownProduct(c, c.p("id"))));
		case "productmgr.save": return saveGoods(c);
		// chat and customer service
		case "user.im": return userIm(c);
		case "user.pipiphone": return ok("", servicePhone);
		case "user.kefu": return kefuList();
		case "common.sendwelcome": return sendWelcome(c);
		// misc
		case "advertising.get": return advertisingGet(c);
		case "advertising.click": return advertisingClick(c);
		case "common.version": return ok("", version);
		case "news.list": return page(c, newest(news, o -> true), this::newsView);
		case "common.log": return commonLog(c);
		case "": throw new Fail(2, "缺少参数 method");
		default: throw new Fail(2, "未知的接口: " + method);
		}
	}

	// ------------------------------------------------------------------ replies

	private static JSONObject ok(String message) throws JSONException {
		return new JSONObject().put("error", new JSONObject().put("err_code", 0).put("err_msg", message));
	}

	private static JSONObject ok(String message, Object obj) throws JSONException {
		return ok(message).put("obj", obj);
	}

	private static JSONObject total(int n) throws JSONException {
		return new JSONObject().put("total_size", n);
	}

	/** A page of items (1-based CurrentPageIndex of PageSize rows; no PageSize = all) with the total. */
	private static JSONObject page(Call c, List<JSONObject> items, View view) throws JSONException {
		int from = 0, to = items.size();
		if (!c.p("PageSize").trim().isEmpty()) {
			long size = Math.max(1, number(c.p("PageSize"), 20));
			long index = Math.max(1, number(c.p("CurrentPageIndex"), 1));
			from = (int) Math.min(items.size(), (index - 1) * size);
			to = (int) Math.min(items.size(), from + size);
		}
		JSONArray list = new JSONArray();
		for (int i = from; i < to; i++) list.put(view.of(items.get(i)));
		return ok("").put("list", list).put("property", total(items.size()));
	}

	/** An object of key/value pairs; a null value becomes "" (the app reads JSON null as the text "null"). */
	private static JSONObject o(Object... kv) throws JSONException {
		JSONObject o = new JSONObject();
		for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
		return o;
	}

	// ------------------------------------------------------------------ helpers

	private static long number(String s, long fallback) {
		try {
			return Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** "刚刚", "n分钟前", "n小时前", else the date: the list's display time. */
	private static String ago(String date) {
		try {
			long minutes = (System.currentTimeMillis() - new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date).getTime()) / 60000;
			if (minutes < 1) return "刚刚";
			if (minutes < 60) return minutes + "分钟前";
			if (minutes < 24 * 60) return minutes / 60 + "小时前";
		} catch (ParseException e) {
			// shown as stored
		}
		return date.length() >= 10 ? date.substring(0, 10) : date;
	}

	private String newId() {
		return Integer.toString(nextId++);
	}

	/** The app loads images by absolute URL: a "/path" gets the image host. */
	private static String abs(String path) {
		return path != null && path.startsWith("/") ? IMAGE_HOST + path : path == null ? "" : path;
	}

	private static JSONArray absAll(JSONArray paths) throws JSONException {
		JSONArray a = new JSONArray();
		for (int i = 0; paths != null && i < paths.length(); i++) a.put(abs(paths.getString(i)));
		return a;
	}

	/** "u1,u2" (the app's Images= parameter) as an array of the non-empty entries. */
	private static JSONArray split(String commaJoined) {
		JSONArray a = new JSONArray();
		for (String s : commaJoined.split(",")) if (!s.trim().isEmpty()) a.put(s.trim());
		return a;
	}

	private static JSONObject find(List<JSONObject> l, String key, String value) {
		for (JSONObject o : l) if (o.optString(key).equals(value)) return o;
		return null;
	}

	/** Matching records, newest (last added) first. */
	private static List<JSONObject> newest(List<JSONObject> l, Pred p) throws JSONException {
		List<JSONObject> r = new ArrayList<>();
		for (int i = l.size() - 1; i >= 0; i--) if (p.test(l.get(i))) r.add(l.get(i));
		return r;
	}

	private static String need(Call c, String name, String what) {
		String v = c.p(name).trim();
		if (v.isEmpty()) throw new Fail(2, what);
		return v;
	}

	private static boolean contains(String text, String key) {
		return text.toLowerCase(Locale.ROOT).contains(key.toLowerCase(Locale.ROOT));
	}

	// ------------------------------------------------------------------ accounts

	/** The caller: userUUID parameter, else the UUID header. Unknown id: -1 (the app logs in again). */
	private JSONObject user(Call c) {
		boolean given = false;
		for (String uuid : new String[] {c.p("userUUID").trim(), c.uuidHeader}) {
			if (uuid.isEmpty()) continue;
			given = true;
			JSONObject a = find(accounts, "userUUID", uuid);
			if (a != null) return a;
		}
		if (given) throw new Fail(-1, "登录已过期，请重新登录");
		throw new Fail(2, "请先登录");
	}

	private JSONObject account(String id) {
		return find(accounts, "id", id);
	}

	private boolean isSupplier(JSONObject a) {
		return a.optString("userType").equals("Supplier");
	}

	private JSONObject shopOf(JSONObject a) {
		return a == null || a.optString("shopId").isEmpty() ? null : find(shops, "fdShopId", a.optString("shopId"));
	}

	/** The caller's own shop (suppliers only). */
	private JSONObject ownShop(Call c) {
		JSONObject s = shopOf(user(c));
		if (s == null) throw new Fail(2, "您还没有店铺");
		return s;
	}

	/** Company / display name: a shop's name, a buyer's unit or name, else the mobile. */
	private String coName(JSONObject a) {
		JSONObject s = shopOf(a);
		for (String n : new String[] {s == null ? "" : s.optString("fdShopName"), a.optString("name"),
				a.optString("fdBuyeUnit"), a.optString("fdBuyeName")}) {
			if (!n.isEmpty()) return n;
		}
		return a.optString("mobile");
	}

	private String personName(JSONObject a) {
		JSONObject s = shopOf(a);
		String n = isSupplier(a) ? (s == null ? a.optString("name") : s.optString("Shopkeeper")) : a.optString("fdBuyeName");
		return n.isEmpty() ? a.optString("mobile") : n;
	}

	private String image(JSONObject a) {
		JSONObject s = shopOf(a);
		return abs(s != null ? s.optString("fdShopLogo") : isSupplier(a) ? a.optString("image") : a.optString("fdBuyeImage"));
	}

	private String phone(JSONObject a) {
		JSONObject s = shopOf(a);
		return s != null ? s.optString("Phone") : a.optString("mobile");
	}

	private JSONObject detail(JSONObject a) throws JSONException {
		if (!isSupplier(a)) {
			return o("fdBuyeId", a.optString("id"), "fdAutoId", a.optString("id"), "fdBuyeMobile", a.optString("mobile"),
					"fdBuyeName", a.optString("fdBuyeName"), "fdBuyeUnit", a.optString("fdBuyeUnit"),
					"fdBuyeEmail", a.optString("fdBuyeEmail"), "fdBuyeAddress", a.optString("fdBuyeAddress"),
					"fdBuyeImage", abs(a.optString("fdBuyeImage")), "fdBuyeIP", "", "fdBuyeStatus", "1", "propStatusName", "正常");
		}
		JSONObject s = shopOf(a);
		JSONObject d = s == null ? o("fdShopId", "", "fdShopName", coName(a), "fdShopLogo", image(a)) : shopBasic(s);
		return d.put("fdShopAccount", a.optString("mobile")).put("fdShopPhone", phone(a));
	}

	/** The IM (chat) profile; its password only in the caller's own login reply. */
	private JSONObject im(JSONObject a, boolean withPassword) throws JSONException {
		JSONObject im = o("fdHuxiAccount", a.optString("imAccount"), "fdHuxiUsername", personName(a),
				"fdHuxiPhone", a.optString("mobile"), "CoName", coName(a), "IsKefu", a.optBoolean("kefu") ? "true" : "false",
				"Image", image(a));
		return withPassword ? im.put("fdHuxiPassword", a.optString("imPassword")) : im;
	}

	private JSONObject session(JSONObject a) throws JSONException {
		return o("userUUID", a.optString("userUUID"), "userType", a.optString("userType"), "code", a.optString("code"),
				"detail", detail(a), "huanxin", im(a, true));
	}

	private JSONObject login(Call c) throws JSONException {
		JSONObject a = find(accounts, "mobile", need(c, "Mobile", "请输入手机号"));
		if (a == null || !a.optString("password").equals(c.p("Password"))) throw new Fail(2, "手机号或密码错误");
		return ok("登录成功", session(a));
	}

	/** Phone + Code (the login reply's "code"); MacId is the device id and is not checked. */
	private JSONObject autoLogin(Call c) throws JSONException {
		JSONObject a = find(accounts, "mobile", c.p("Phone").trim());
		if (a == null || c.p("Code").isEmpty() || !a.optString("code").equals(c.p("Code"))) {
			throw new Fail(2, "自动登录失败，请重新登录");
		}
		return ok("", session(a));
	}

	/** No SMS gateway exists: the code is kept per mobile and printed on the server's console. */
	private JSONObject sendValidCode(Call c) throws JSONException {
		String mobile = c.p("mobile").trim();
		if (!MOBILE.matcher(mobile).matches()) throw new Fail(2, "请输入正确的手机号");
		String code = String.format("%06d", RANDOM.nextInt(1000000));
		validCodes.put(mobile, code);
		System.out.println("stand-in: SMS to " + mobile + ": 您的验证码是 " + code);
		return ok("验证码已发送，请注意查收");
	}

	private void checkValidCode(Call c, String mobile) {
		String code = c.p("ValidCode").trim();
		if (code.isEmpty() || !code.equals(validCodes.get(mobile))) throw new Fail(2, "验证码错误");
	}

	private static String newPassword(Call c, String name) {
		String pw = c.p(name);
		if (pw.length() < 6) throw new Fail(2, "密码不能少于6位");
		if (!pw.equals(c.p("confirmPassword"))) throw new Fail(2, "两次输入的密码不一致");
		return pw;
	}

	private JSONObject register(Call c) throws JSONException {
		String mobile = c.p("Mobile").trim();
		if (!MOBILE.matcher(mobile).matches()) throw new Fail(2, "请输入正确的手机号");
		if (find(accounts, "mobile", mobile) != null) throw new Fail(2, "该手机号已注册");
		checkValidCode(c, mobile);
		String password = newPassword(c, "Password");
		validCodes.remove(mobile);
		JSONObject a = o("id", newId(), "userType", "Buyer", "mobile", mobile, "password", password,
				"code", UUID.randomUUID().toString().replace("-", ""), "userUUID", UUID.randomUUID().toString(),
				"imAccount", "pgg" + mobile, "imPassword", UUID.randomUUID().toString().substring(0, 8));
		accounts.add(a);
		return ok("注册成功", session(a));
	}

	private JSONObject updatePassword(Call c) throws JSONException {
		JSONObject a = user(c);
		if (!a.optString("password").equals(c.p("Password"))) throw new Fail(2, "原密码错误");
		a.put("password", newPassword(c, "newPassword"));
		return ok("密码修改成功");
	}

	private JSONObject resetPassword(Call c) throws JSONException {
		String mobile = c.p("Mobile").trim();
		JSONObject a = find(accounts, "mobile", mobile);
		if (a == null) throw new Fail(2, "该手机号尚未注册");
		checkValidCode(c, mobile);
		a.put("password", newPassword(c, "Password"));
		validCodes.remove(mobile);
		return ok("密码重置成功，请重新登录");
	}

	/** Stores the profile fields sent (the app sends all, with one of them edited). */
	private JSONObject updateBuyer(Call c) throws JSONException {
		JSONObject a = user(c);
		if (isSupplier(a)) throw new Fail(2, "只有采购商可以修改此资料");
		String mobile = c.p("fdBuyeMobile").trim();
		if (c.params.containsKey("fdBuyeMobile") && !mobile.equals(a.optString("mobile"))) {
			if (!MOBILE.matcher(mobile).matches()) throw new Fail(2, "请输入正确的手机号");
			if (find(accounts, "mobile", mobile) != null) throw new Fail(2, "该手机号已被使用");
			a.put("mobile", mobile);
		}
		for (String k : new String[] {"fdBuyeName", "fdBuyeUnit", "fdBuyeEmail", "fdBuyeAddress", "fdBuyeImage"}) {
			if (c.params.containsKey(k)) a.put(k, c.p(k));
		}
		return ok("修改成功");
	}

	// ------------------------------------------------------------------ uploads

	/** Keeps the file in memory and answers the path it is served at on every host. */
	private JSONObject upload(Call c, String folder) throws JSONException {
		if (c.file == null || c.file.length == 0) throw new Fail(2, "没有收到上传的文件");
		String type = StandInServer.imageType(c.file);
		String path = "/upload/" + folder + "/" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + "/"
				+ UUID.randomUUID().toString().replace("-", "") + (type.equals("image/png") ? ".png" : ".jpg");
		uploads.put(path, c.file);
		return ok("上传成功", o("Url", path));
	}

	// ------------------------------------------------------------------ demands and transfers

	private JSONObject demand(String id, String kind) {
		for (JSONObject d : demands) {
			if (d.optString("fdDemaId").equals(id.trim()) && d.optString("kind").equals(kind)) return d;
		}
		throw new Fail(2, "该信息不存在或已删除");
	}

	private JSONObject demandList(Call c, String kind) throws JSONException {
		String type = c.p("type").trim();
		return page(c, newest(demands, d -> d.optString("kind").equals(kind)
				&& (type.isEmpty() || d.optString("fdDemaType").equals(type))), this::demandView);
	}

	private JSONObject myPosted(Call c) throws JSONException {
		String me = user(c).optString("id");
		return page(c, newest(demands, d -> d.optString("kind").equals("Demand") && d.optString("owner").equals(me)), this::demandView);
	}

	/** A supplier's "我的接单": the demands they replied to. */
	private JSONObject myTaken(Call c) throws JSONException {
		String me = user(c).optString("id");
		return page(c, newest(demands, d -> {
			JSONArray replies = d.optJSONArray("replies");
			for (int i = 0; replies != null && i < replies.length(); i++) {
				if (replies.getJSONObject(i).optString("by").equals(me)) return true;
			}
			return false;
		}), this::demandView);
	}

	private JSONObject demandView(JSONObject d) throws JSONException {
		JSONArray images = new JSONArray();
		JSONArray paths = d.optJSONArray("images");
		for (int i = 0; paths != null && i < paths.length(); i++) images.put(o("fdDeimImage", abs(paths.getString(i))));
		JSONArray replysV2 = new JSONArray(), replys = new JSONArray();
		JSONArray replies = d.optJSONArray("replies");
		for (int i = 0; replies != null && i < replies.length(); i++) {
			JSONObject r = replies.getJSONObject(i);
			JSONObject by = account(r.optString("by"));
			if (by == null) continue;
			JSONObject s = shopOf(by);
			JSONArray pictures = absAll(r.optJSONArray("images"));
			String userId = s == null ? by.optString("id") : s.optString("fdShopId");
			replysV2.put(o("Image", image(by), "Content", r.optString("content"), "Name", coName(by), "Phone", phone(by),
					"ReplyAt", r.optString("at"), "Images", pictures.length() == 0 ? "" : pictures, "UserId", userId,
					"UserType", by.optBoolean("kefu") ? "kefu" : by.optString("userType"), "fdDereStatus", r.optString("status")));
			replys.put(o("fdDereContent", r.optString("content"), "fdDereCreateAt", r.optString("at"),
					"propShop", o("fdShopId", userId, "fdShopName", coName(by), "fdShopImage", image(by))));
		}
		String at = d.optString("fdDemaCreateAt");
		JSONObject v = o("fdDemaId", d.optString("fdDemaId"), "fdDemaType", d.optString("fdDemaType"),
				"fdDemaTitle", d.optString("fdDemaTitle"), "fdDemaRemark", d.optString("fdDemaRemark"),
				"fdDemaQuantity", d.optString("fdDemaQuantity"), "fdDemaUnit", d.optString("fdDemaUnit"),
				"fdDemaNum", d.optString("fdDemaNum"), "fdDemaCreateAt", at, "propCreateAtName", ago(at),
				"propImages", images, "propReplyCount", replysV2.length(), "propReplyCountV2", replysV2.length(),
				"propReplys", replys, "propReplysV2", replysV2);
		JSONObject owner = account(d.optString("owner"));
		if (owner != null) {
			v.put("propBuyer", o("fdBuyeId", owner.optString("id"), "fdBuyeName", isSupplier(owner) ? coName(owner)
					: owner.optString("fdBuyeName"), "fdBuyeImage", image(owner), "fdBuyeMobile", owner.optString("mobile")));
			JSONObject s = shopOf(owner);
			if (s != null) {
				v.put("propShop", shopBasic(s).put("fdBuyeImage", abs(s.optString("fdShopLogo"))).put("fdBuyeName", s.optString("fdShopName")));
			}
		}
		return v;
	}

	/** Demand.Save (purchase, anyone logged in) and Transfer.Save (supply, shops only). */
	private JSONObject saveDemand(Call c, String kind) throws JSONException {
		JSONObject a = user(c);
		if (kind.equals("Transfer") && shopOf(a) == null) throw new Fail(2, "只有商家可以发布调货信息");
		String remark = need(c, "fdDemaRemark", "请填写需求描述");
		String id = newId();
		demands.add(o("fdDemaId", id, "kind", kind, "owner", a.optString("id"), "fdDemaType", c.p("fdDemaType").trim(),
				"fdDemaTitle", c.p("fdDemaTitle"), "fdDemaRemark", remark, "fdDemaQuantity", c.p("fdDemaQuantity").trim(),
				"fdDemaUnit", c.p("fdDemaUnit").trim(), "images", split(c.p("Images")),
				"fdDemaNum", (kind.equals("Demand") ? "QG" : "DH") + new SimpleDateFormat("yyyyMMdd").format(new Date()) + id,
				"fdDemaCreateAt", now(), "replies", new JSONArray()));
		return ok("发布成功");
	}

	/** A supplier's (or customer service's) answer to a demand: 接单. */
	private JSONObject replyDemand(Call c) throws JSONException {
		JSONObject a = user(c);
		if (!isSupplier(a)) throw new Fail(2, "只有商家可以接单");
		JSONObject d = demand(c.p("fdDereDemand"), "Demand");
		String content = need(c, "fdDereContent", "请填写回复内容");
		d.getJSONArray("replies").put(o("by", a.optString("id"), "content", content, "images", split(c.p("Images")),
				"status", c.p("fdDereStatus").trim(), "at", now()));
		return ok("接单成功");
	}

	// ------------------------------------------------------------------ inquiries

	private JSONObject inquiry(Call c, String id) {
		JSONObject a = user(c);
		JSONObject q = find(inquiries, "fdInquId", id.trim());
		if (q == null) throw new Fail(2, "该询价不存在");
		if (!mine(a, q)) throw new Fail(2, "无权查看该询价");
		return q;
	}

	/** The buyer who asked, or the supplier whose goods were asked about. */
	private boolean mine(JSONObject a, JSONObject q) {
		if (!isSupplier(a)) return q.optString("buyer").equals(a.optString("id"));
		JSONObject p = find(products, "fdProdId", q.optString("productId"));
		JSONObject s = shopOf(a);
		return s != null && p != null && p.optString("shopId").equals(s.optString("fdShopId"));
	}

	private JSONObject inquiryList(Call c) throws JSONException {
		JSONObject a = user(c);
		String status = c.p("Status").trim();
		return page(c, newest(inquiries, q -> mine(a, q) && (status.isEmpty()
				|| status.equalsIgnoreCase("Reply") == !q.optString("fdInquReply").isEmpty())), this::inquiryView);
	}

	private JSONObject inquiryView(JSONObject q) throws JSONException {
		int sum = 0;
		for (String sku : q.optString("fdInquSKU").split(",")) {
			sum += (int) number(sku.substring(sku.indexOf(':') + 1), 0);
		}
		JSONObject p = find(products, "fdProdId", q.optString("productId"));
		JSONObject s = p == null ? null : find(shops, "fdShopId", p.optString("shopId"));
		JSONObject v = new JSONObject(q.toString());
		v.remove("buyer");
		v.remove("productId");
		v.put("propStatusName", q.optString("fdInquReply").isEmpty() ? "未回复" : "已回复").put("propSumCount", sum);
		if (p != null) {
			v.put("propProduct", o("fdProdId", p.optString("fdProdId"), "fdProdName", p.optString("fdProdName"),
					"fdProdImage", abs(firstImage(p)), "fdProdUnit", p.optString("fdProdUnit")));
		}
		if (s != null) {
			v.put("propShop", o("fdShopId", s.optString("fdShopId"), "fdShopName", s.optString("fdShopName"),
					"fdShopLogo", abs(s.optString("fdShopLogo"))));
		}
		return v;
	}

	private JSONObject replyInquiry(Call c) throws JSONException {
		JSONObject q = inquiry(c, c.p("id"));
		if (!isSupplier(user(c))) throw new Fail(2, "只有商家可以回复询价");
		q.put("fdInquReply", need(c, "content", "请填写回复内容")).put("fdInquReplyAt", now());
		return ok("回复成功");
	}

	// ------------------------------------------------------------------ blacklist

	private JSONObject blacklistView(JSONObject b) throws JSONException {
		JSONArray images = new JSONArray();
		JSONArray paths = absAll(b.optJSONArray("images"));
		for (int i = 0; i < paths.length(); i++) images.put(o("fdBlimUrl", paths.getString(i)));
		JSONObject by = account(b.optString("by"));
		return o("fdBlacId", b.optString("fdBlacId"), "fdBlacUnit", b.optString("fdBlacUnit"),
				"fdBlacRemark", b.optString("fdBlacRemark"), "fdBlacCreateAt", b.optString("fdBlacCreateAt"),
				"propImage", paths.length() == 0 ? "" : paths.getString(0), "propImages", images,
				"propShop", o("fdShopName", by == null ? "" : coName(by)));
	}

	private JSONObject postBlacklist(Call c) throws JSONException {
		JSONObject a = user(c);
		String unit = need(c, "fdBlacUnit", "请填写单位名称");
		blacklist.add(o("fdBlacId", newId(), "by", a.optString("id"), "fdBlacUnit", unit, "fdBlacRemark", c.p("fdBlacRemark"),
				"images", split(c.p("Images")), "fdBlacCreateAt", now()));
		return ok("提交成功");
	}

	// ------------------------------------------------------------------ shops and products

	private JSONObject shopBasic(JSONObject s) throws JSONException {
		return o("fdShopId", s.optString("fdShopId"), "fdShopName", s.optString("fdShopName"),
				"fdShopLogo", abs(s.optString("fdShopLogo")), "fdShopImage", abs(s.optString("fdShopImage")),
				"fdShopNum", s.optString("fdShopNum"), "fdShopLevel", s.optString("fdShopLevel"),
				"fdShopProduct", s.optString("fdShopProduct"), "fdShopSummary", s.optString("fdShopSummary"),
				"fdShopTelephone", s.optString("fdShopTelephone"), "propFloorName", s.optString("propFloorName"),
				"propKeeper", o("fdShopName", s.optString("Shopkeeper"), "fdShopPhone", s.optString("Phone")));
	}

	/** A shop by its id, or the shop of the goods with that short id (the goods page asks so). */
	private JSONObject storeByIdOrProduct(String id) {
		JSONObject s = find(shops, "fdShopId", id.trim());
		if (s == null) {
			JSONObject p = find(products, "fdProdShortId", id.trim());
			s = p == null ? null : find(shops, "fdShopId", p.optString("shopId"));
		}
		if (s == null) throw new Fail(2, "该店铺不存在");
		return s;
	}

	private JSONObject storeDetail(JSONObject s) throws JSONException {
		JSONObject v = shopBasic(s).put("fdShopQRCode", abs(s.optString("fdShopQRCode")))
				.put("propMobileUrl", "http://m.demandshop.example/dianpu.html?id=" + s.optString("fdShopId"))
				.put("propImages", absAll(s.optJSONArray("propImages"))).put("propFloorId", s.optString("propFloorId"))
				.put("Address", s.optString("Address")).put("propClassifyName", s.optString("classifyName"));
		if (!s.optString("fdFlmaMapId").isEmpty()) v.put("propFloorMap", o("fdFlmaMapId", s.optString("fdFlmaMapId")));
		return v;
	}

	private JSONObject product(String id) {
		JSONObject p = find(products, "fdProdId", id.trim());
		if (p == null) throw new Fail(2, "该商品不存在");
		return p;
	}

	private List<JSONObject> published(Pred p) throws JSONException {
		return newest(products, x -> x.optString("fdProdIsPublish").equals("1") && p.test(x));
	}

	private static String firstImage(JSONObject p) {
		JSONArray images = p.optJSONArray("images");
		return images == null || images.length() == 0 ? "" : images.optString(0);
	}

	private JSONObject productItem(JSONObject p) throws JSONException {
		JSONObject s = find(shops, "fdShopId", p.optString("shopId"));
		String shopName = s == null ? "" : s.optString("fdShopName");
		String price = p.optString("price"), unit = p.optString("fdProdUnit");
		JSONArray skus = new JSONArray();
		JSONArray raw = p.optJSONArray("skus");
		for (int i = 0; raw != null && i < raw.length(); i++) {
			JSONArray values = raw.getJSONObject(i).optJSONArray("Values");
			StringBuilder joined = new StringBuilder();
			for (int j = 0; values != null && j < values.length(); j++) joined.append(j > 0 ? "," : "").append(values.getString(j));
			skus.put(o("Name", raw.getJSONObject(i).optString("Name"), "Values", values == null ? new JSONArray() : values,
					"ValuesString", joined.toString()));
		}
		return o("fdProdId", p.optString("fdProdId"), "fdProdName", p.optString("fdProdName"), "fdProdImage", abs(firstImage(p)),
				"ShopName", shopName, "fdShopName", shopName, "fdShopId", p.optString("shopId"),
				"fdShopLevel", s == null ? "" : s.optString("fdShopLevel"), "fdShopNum", s == null ? "" : s.optString("fdShopNum"),
				"propPrice", price, "propFullPrice", price.isEmpty() ? "" : "¥" + price + "/" + unit, "fdProdUnit", unit,
				"fdProdCreateAt", p.optString("fdProdCreateAt"), "fdProdIsPublish", p.optString("fdProdIsPublish"), "propSKUs", skus);
	}

	private JSONObject productDetail(JSONObject p) throws JSONException {
		JSONObject v = productItem(p);
		JSONArray images = new JSONArray();
		JSONArray paths = absAll(p.optJSONArray("images"));
		for (int i = 0; i < paths.length(); i++) images.put(o("propTargetUrl", paths.getString(i), "fdPrimUrl", paths.getString(i)));
		String category = categoryName(p.optString("category"));
		JSONObject s = find(shops, "fdShopId", p.optString("shopId"));
		return v.put("propImages", images).put("fdProdShortId", p.optString("fdProdShortId"))
				.put("propPCUrl", "http://m.demandshop.example/shangpin.html?id=" + p.optString("fdProdId"))
				.put("propAppListImage", abs(firstImage(p))).put("propProperties", p.optJSONArray("props") == null ? new JSONArray() : p.optJSONArray("props"))
				.put("propCategory", category.isEmpty() ? "" : o("fdCateId", p.optString("category"), "fdCateName", category))
				.put("propShopName", v.optString("fdShopName")).put("propClassifyName", s == null ? "" : s.optString("classifyName"))
				.put("propStartTip", p.optString("propStartTip")).put("fdProdOrigin", p.optString("fdProdOrigin"))
				.put("fdProdNum", p.optString("fdProdNum")).put("fdProdUses", p.optString("fdProdUses"))
				.put("fdProdSummary", p.optString("fdProdSummary")).put("fdProdIntroduce", p.optString("fdProdIntroduce"));
	}

	/** The name of a third-level category by its key, or "". */
	private String categoryName(String key) throws JSONException {
		for (int i = 0; i < categories.length(); i++) {
			JSONArray seconds = categories.getJSONObject(i).getJSONArray("secondList");
			for (int j = 0; j < seconds.length(); j++) {
				JSONArray thirds = seconds.getJSONObject(j).getJSONArray("thirdList");
				for (int k = 0; k < thirds.length(); k++) {
					if (thirds.getJSONObject(k).optString("thirdKey").equals(key)) return thirds.getJSONObject(k).optString("thirdName");
				}
			}
		}
		return "";
	}

	/** The category tree (firName/firIcon/secondList[secName/thirdList[thirdName/thirdIcon/thirdKey]]), icons absolute. */
	private JSONArray categoriesView() throws JSONException {
		JSONArray tree = new JSONArray(categories.toString());
		for (int i = 0; i < tree.length(); i++) {
			JSONObject first = tree.getJSONObject(i);
			first.put("firIcon", abs(first.optString("firIcon"))).put("firIconSeleted", abs(first.optString("firIconSeleted")));
			JSONArray seconds = first.getJSONArray("secondList");
			for (int j = 0; j < seconds.length(); j++) {
				JSONArray thirds = seconds.getJSONObject(j).getJSONArray("thirdList");
				for (int k = 0; k < thirds.length(); k++) {
					thirds.getJSONObject(k).put("thirdIcon", abs(thirds.getJSONObject(k).optString("thirdIcon")));
				}
			}
		}
		return tree;
	}

	/**
	 * Published goods filtered by key (name, summary, category or shop name), category (third-level key),
	 * classify (the shop's market: 11 leather, 12 hardware), type (1 leather, 2 metal, 3 accessories) and
	 * preferential=true (the special-offer zone).
	 */
	private JSONObject productSearch(Call c) throws JSONException {
		String key = c.p("key").trim(), category = c.p("category").trim(), classify = c.p("classify").trim();
		String type = c.p("type").trim();
		boolean preferential = c.p("preferential").trim().equalsIgnoreCase("true");
		return page(c, published(p -> {
			JSONObject s = find(shops, "fdShopId", p.optString("shopId"));
			String text = p.optString("fdProdName") + " " + p.optString("fdProdSummary") + " " + categoryName(p.optString("category"))
					+ " " + (s == null ? "" : s.optString("fdShopName"));
			return (key.isEmpty() || contains(text, key)) && (category.isEmpty() || p.optString("category").equals(category))
					&& (classify.isEmpty() || (s != null && s.optString("classify").equals(classify)))
					&& (type.isEmpty() || p.optString("fdProdType").equals(type)) && (!preferential || p.optBoolean("preferential"));
		}), this::productItem);
	}

	private JSONObject storeSearch(Call c) throws JSONException {
		String key = c.p("key").trim();
		return page(c, newest(shops, s -> key.isEmpty() || contains(s.optString("fdShopName") + " " + s.optString("fdShopProduct")
				+ " " + s.optString("fdShopSummary") + " " + s.optString("fdShopNum"), key)), this::shopBasic);
	}

	// ------------------------------------------------------------------ favourites

	/** Type=Shop (1) or Goods (2). */
	private static int favoriteType(String type) {
		if (type.trim().equalsIgnoreCase("Shop")) return 1;
		if (type.trim().equalsIgnoreCase("Goods")) return 2;
		throw new Fail(2, "收藏类型错误");
	}

	private JSONObject favorite(JSONObject a, Call c) {
		int type = favoriteType(c.p("Type"));
		for (JSONObject f : favorites) {
			if (f.optString("owner").equals(a.optString("id")) && f.optInt("fdFavoObjectType") == type
					&& f.optString("fdFavoObjectId").equals(c.p("Id").trim())) return f;
		}
		return null;
	}

	private JSONObject saveFavorite(Call c) throws JSONException {
		JSONObject a = user(c);
		if (favorite(a, c) != null) return ok("已收藏");
		int type = favoriteType(c.p("Type"));
		String id = need(c, "Id", "收藏对象不存在");
		JSONObject target = type == 1 ? find(shops, "fdShopId", id) : find(products, "fdProdId", id);
		if (target == null) throw new Fail(2, "收藏对象不存在");
		String title = c.p("Title").isEmpty() ? target.optString(type == 1 ? "fdShopName" : "fdProdName") : c.p("Title");
		favorites.add(o("fdFavoId", newId(), "owner", a.optString("id"), "fdFavoObjectType", type, "fdFavoObjectId", id,
				"fdFavoObjectTitle", title, "fdFavoCreateAt", now()));
		return ok("收藏成功");
	}

	private JSONObject removeFavorite(Call c) throws JSONException {
		favorites.remove(favorite(user(c), c));
		return ok("已取消收藏");
	}

	private JSONObject favoriteList(Call c) throws JSONException {
		String me = user(c).optString("id");
		int type = favoriteType(c.p("type"));
		return page(c, newest(favorites, f -> f.optString("owner").equals(me) && f.optInt("fdFavoObjectType") == type), f -> {
			JSONObject v = new JSONObject(f.toString());
			v.remove("owner");
			String id = f.optString("fdFavoObjectId");
			if (type == 1) {
				JSONObject s = find(shops, "fdShopId", id);
				v.put("Object", s == null ? o("fdShopId", id, "fdShopName", "", "fdShopImage", "", "fdShopNum", "") : shopBasic(s));
			} else {
				JSONObject p = find(products, "fdProdId", id);
				v.put("Object", p == null ? o("fdProdId", id, "fdProdImage", "", "fdShopName", "") : productItem(p));
			}
			return v;
		});
	}

	// ------------------------------------------------------------------ shipping addresses

	private JSONObject address(Call c, JSONObject a) {
		JSONObject ad = find(addresses, "fdShadId", c.p("id").trim());
		if (ad == null || !ad.optString("fdShadBuyerId").equals(a.optString("id"))) throw new Fail(2, "该地址不存在");
		return ad;
	}

	private JSONObject addressList(Call c) throws JSONException {
		String me = user(c).optString("id");
		List<JSONObject> mine = new ArrayList<>();
		for (JSONObject ad : addresses) if (ad.optString("fdShadBuyerId").equals(me)) mine.add(ad);
		return page(c, mine, ad -> ad);
	}

	/**
	 * ShippingAddress.Save (the add/edit address screen): fdShadId (empty = a new address), fdShadContact,
	 * fdShadPhone, fdShadRegion, fdShadAddress, fdShadIsDefault=true|false, userUUID. A user's first address
	 * is the default. Answers the saved address as obj.
	 */
	private JSONObject saveAddress(Call c) throws JSONException {
		JSONObject a = user(c);
		String contact = need(c, "fdShadContact", "请填写联系人");
		String phone = need(c, "fdShadPhone", "请填写联系电话");
		String region = need(c, "fdShadRegion", "请选择所在地区");
		String street = need(c, "fdShadAddress", "请填写详细地址");
		JSONObject ad;
		if (c.p("fdShadId").trim().isEmpty()) {
			boolean first = true;
			for (JSONObject x : addresses) first &= !x.optString("fdShadBuyerId").equals(a.optString("id"));
			ad = o("fdShadId", newId(), "fdShadBuyerId", a.optString("id"), "fdShadIsDefault", first ? "true" : "false");
			addresses.add(ad);
		} else {
			ad = find(addresses, "fdShadId", c.p("fdShadId").trim());
			if (ad == null || !ad.optString("fdShadBuyerId").equals(a.optString("id"))) throw new Fail(2, "该地址不存在");
		}
		ad.put("fdShadContact", contact).put("fdShadPhone", phone).put("fdShadRegion", region).put("fdShadAddress", street);
		if (c.p("fdShadIsDefault").trim().equalsIgnoreCase("true")) makeDefault(a, ad);
		return ok("保存成功", ad);
	}

	private void makeDefault(JSONObject a, JSONObject ad) throws JSONException {
		for (JSONObject x : addresses) {
			if (x.optString("fdShadBuyerId").equals(a.optString("id"))) x.put("fdShadIsDefault", x == ad ? "true" : "false");
		}
	}

	private JSONObject setDefaultAddress(Call c) throws JSONException {
		JSONObject a = user(c);
		makeDefault(a, address(c, a));
		return ok("设置成功");
	}

	private JSONObject deleteAddress(Call c) throws JSONException {
		JSONObject a = user(c);
		addresses.remove(address(c, a));
		return ok("删除成功");
	}

	private JSONObject defaultAddress(Call c) throws JSONException {
		String me = user(c).optString("id");
		for (JSONObject ad : addresses) {
			if (ad.optString("fdShadBuyerId").equals(me) && ad.optString("fdShadIsDefault").equals("true")) return ok("", ad);
		}
		throw new Fail(2, "暂无默认收货地址");
	}

	// ------------------------------------------------------------------ sample orders

	/** The order if the caller placed it or owns its shop. */
	private JSONObject order(Call c, String id) {
		JSONObject a = user(c);
		JSONObject o = find(orders, "Id", id.trim());
		JSONObject s = shopOf(a);
		if (o == null || !(o.optString("buyer").equals(a.optString("id"))
				|| (s != null && o.optString("shopId").equals(s.optString("fdShopId"))))) {
			throw new Fail(2, "该拿样单不存在");
		}
		return o;
	}

	private JSONObject orderView(JSONObject o) throws JSONException {
		JSONObject p = find(products, "fdProdId", o.optString("productId"));
		JSONObject s = find(shops, "fdShopId", o.optString("shopId"));
		JSONObject b = account(o.optString("buyer"));
		int reminds = o.optInt("reminds");
		return o("Id", o.optString("Id"), "Status", o.optInt("Status"), "OrderAt", o.optString("OrderAt"),
				"SendAt", o.optString("SendAt"), "Delivery", o.optString("Delivery"), "ExpressNumber", o.optString("ExpressNumber"),
				"DeliveryMode", o.optString("DeliveryMode"), "Remarks", o.optString("Remarks"), "Contact", o.optString("Contact"),
				"Phone", o.optString("Phone"), "Address", o.optString("Address"),
				"Remind", reminds == 0 ? "" : "买家已提醒发货" + (reminds > 1 ? "(" + reminds + "次)" : ""),
				"Product", o("fdProdId", o.optString("productId"), "fdProdName", p == null ? "" : p.optString("fdProdName"),
						"fdProdImage", p == null ? "" : abs(firstImage(p))),
				"Store", o("fdShopId", o.optString("shopId"), "fdShopName", s == null ? "" : s.optString("fdShopName"),
						"fdShopImage", s == null ? "" : abs(s.optString("fdShopLogo")), "fdShopPhone", s == null ? "" : s.optString("Phone")),
				"Buyer", b == null ? "" : o("fdBuyeId", b.optString("id"), "fdBuyeName", personName(b), "fdBuyeImage", image(b),
						"fdBuyeMobile", b.optString("mobile")));
	}

	private JSONObject addOrder(Call c) throws JSONException {
		JSONObject a = user(c);
		JSONObject p = product(c.p("ProductId"));
		String contact = need(c, "Contact", "请填写收货人"), phone = need(c, "Phone", "请填写联系电话");
		String address = need(c, "Address", "请填写收货地址");
		orders.add(o("Id", newId(), "buyer", a.optString("id"), "productId", p.optString("fdProdId"), "shopId", p.optString("shopId"),
				"Remarks", c.p("Remarks"), "Contact", contact, "Phone", phone, "Address", address, "DeliveryMode", "快递（运费到付）",
				"OrderAt", now(), "SendAt", "", "Delivery", "", "ExpressNumber", "", "Status", 0, "reminds", 0));
		return ok("提交成功");
	}

	/** Status=0 not sent yet, 4 sent; a buyer's own orders, or those of a supplier's shop. */
	private JSONObject myOrders(Call c) throws JSONException {
		JSONObject a = user(c);
		JSONObject s = shopOf(a);
		String status = c.p("Status").trim();
		return page(c, newest(orders, o -> (isSupplier(a) ? s != null && o.optString("shopId").equals(s.optString("fdShopId"))
				: o.optString("buyer").equals(a.optString("id"))) && (status.isEmpty() || o.optString("Status").equals(status))),
				this::orderView);
	}

	private JSONObject deliverOrder(Call c) throws JSONException {
		JSONObject o = order(c, c.p("OrderId"));
		JSONObject s = shopOf(user(c));
		if (s == null || !o.optString("shopId").equals(s.optString("fdShopId"))) throw new Fail(2, "只有该店铺可以发货");
		o.put("Delivery", need(c, "DeliveryName", "请输入物流公司")).put("ExpressNumber", need(c, "ExpressNumber", "请输入物流单号"))
				.put("SendAt", now()).put("Status", 4);
		return ok("发货成功");
	}

	private JSONObject urgeOrder(Call c) throws JSONException {
		JSONObject o = order(c, c.p("OrderId"));
		if (!o.optString("buyer").equals(user(c).optString("id"))) throw new Fail(2, "只有下单人可以提醒发货");
		if (o.optInt("Status") != 0) throw new Fail(2, "该样品已发货");
		o.put("reminds", o.optInt("reminds") + 1);
		return ok("已提醒商家发货");
	}

	// ------------------------------------------------------------------ supplier's own shop and goods

	private JSONObject storeMgrGet(Call c) throws JSONException {
		JSONObject s = ownShop(c);
		return ok("", o("fdShopId", s.optString("fdShopId"), "fdShopName", s.optString("fdShopName"),
				"fdShopImage", abs(s.optString("fdShopImage")), "fdShopLogo", abs(s.optString("fdShopLogo")),
				"fdShopProduct", s.optString("fdShopProduct"), "fdShopSummary", s.optString("fdShopSummary"),
				"Shopkeeper", s.optString("Shopkeeper"), "Phone", s.optString("Phone"), "fdShopTelephone", s.optString("fdShopTelephone"),
				"Address", s.optString("Address"), "propImages", absAll(s.optJSONArray("propImages"))));
	}

	/** Stores the fields sent (ShopKeeper here is Shopkeeper in StoreMgr.Get; Images = u1,u2). */
	private JSONObject storeMgrUpdate(Call c) throws JSONException {
		JSONObject s = ownShop(c);
		if (c.params.containsKey("fdShopName") && c.p("fdShopName").trim().isEmpty()) throw new Fail(2, "店铺名称不能为空");
		for (String k : new String[] {"fdShopImage", "fdShopLogo", "fdShopName", "fdShopProduct", "fdShopSummary", "Phone", "fdShopTelephone"}) {
			if (c.params.containsKey(k)) s.put(k, c.p(k).trim());
		}
		if (c.params.containsKey("ShopKeeper")) s.put("Shopkeeper", c.p("ShopKeeper").trim());
		if (c.params.containsKey("Images")) s.put("propImages", split(c.p("Images")));
		return ok("保存成功");
	}

	/** All goods of the caller's shop, on sale or not (the app sends no userUUID here: the UUID header says who). */
	private JSONObject myProducts(Call c) throws JSONException {
		String shopId = ownShop(c).optString("fdShopId");
		return page(c, newest(products, p -> p.optString("shopId").equals(shopId)), this::productItem);
	}

	/** Id=<fdProdId>&IsPublish=true|false; the caller (UUID header) must own the goods. */
	private JSONObject changePublish(Call c) throws JSONException {
		JSONObject p = product(c.p("Id"));
		if (!p.optString("shopId").equals(ownShop(c).optString("fdShopId"))) throw new Fail(2, "只能操作自己店铺的商品");
		boolean publish = c.p("IsPublish").trim().equalsIgnoreCase("true") || c.p("IsPublish").trim().equals("1");
		p.put("fdProdIsPublish", publish ? "1" : "0");
		return ok(publish ? "上架成功" : "下架成功");
	}

	/**
	 * The goods classes for the goods editor: the categories as a tree of {fdClasId, fdClasName,
	 * fdClasUnit, Childs}; a leaf's id is its third-level key, its unit the first unit of its top class.
	 */
	private JSONArray classifyTree() throws JSONException {
		JSONArray tree = new JSONArray();
		for (int i = 0; i < categories.length(); i++) {
			JSONObject first = categories.getJSONObject(i);
			JSONArray unitsOf = units.optJSONArray(first.optString("firName"));
			String unit = unitsOf == null ? "" : unitsOf.optString(0);
			JSONArray seconds = new JSONArray();
			JSONArray secondList = first.getJSONArray("secondList");
			for (int j = 0; j < secondList.length(); j++) {
				JSONArray thirds = new JSONArray();
				JSONArray thirdList = secondList.getJSONObject(j).getJSONArray("thirdList");
				for (int k = 0; k < thirdList.length(); k++) {
					thirds.put(o("fdClasId", Integer.parseInt(thirdList.getJSONObject(k).getString("thirdKey")),
							"fdClasName", thirdList.getJSONObject(k).getString("thirdName"), "fdClasUnit", unit, "Childs", new JSONArray()));
				}
				seconds.put(o("fdClasId", (i + 1) * 10 + j, "fdClasName", secondList.getJSONObject(j).getString("secName"),
						"fdClasUnit", unit, "Childs", thirds));
			}
			tree.put(o("fdClasId", i + 1, "fdClasName", first.getString("firName"), "fdClasUnit", unit, "Childs", seconds));
		}
		return tree;
	}

	/** Goods of the caller's own shop. */
	private JSONObject ownProduct(Call c, String id) throws JSONException {
		JSONObject p = product(id);
		if (!p.optString("shopId").equals(ownShop(c).optString("fdShopId"))) throw new Fail(2, "只能操作自己店铺的商品");
		return p;
	}

	private JSONObject goodsForEdit(JSONObject p) throws JSONException {
		return o("fdProdId", p.optString("fdProdId"), "fdProdClassifyId", p.optString("category"), "fdProdName", p.optString("fdProdName"),
				"fdProdNum", p.optString("fdProdNum"), "fdProdPrice", p.optString("price"), "fdProdUnit", p.optString("fdProdUnit"),
				"fdProdStart", p.optString("propStartTip"), "fdProdOrigin", p.optString("fdProdOrigin"), "fdProdUses", p.optString("fdProdUses"),
				"fdProdIsPublish", p.optString("fdProdIsPublish"), "propImages", absAll(p.optJSONArray("images")),
				"propSKUs", p.optJSONArray("skus") == null ? new JSONArray() : p.optJSONArray("skus"),
				"propProperties", p.optJSONArray("props") == null ? new JSONArray() : p.optJSONArray("props"));
	}

	/**
	 * fdProdId (empty = new goods of the caller's shop), fdProdClassifyId (a leaf class), fdProdName, fdProdNum,
	 * fdProdPrice (empty = 面议), fdProdUnit, fdProdStart, fdProdOrigin, fdProdUses, fdProdIsPublish, Images=u1,u2,
	 * SKU and Properties (JSON arrays [{Name, Values:[..]}], [{Name, Value}]).
	 */
	private JSONObject saveGoods(Call c) throws JSONException {
		JSONObject shop = ownShop(c);
		String name = need(c, "fdProdName", "请输入商品名称");
		String category = need(c, "fdProdClassifyId", "请选择商品分类");
		JSONObject p;
		if (c.p("fdProdId").trim().isEmpty()) {
			String id = newId();
			p = o("fdProdId", id, "fdProdShortId", "G" + id, "shopId", shop.optString("fdShopId"), "fdProdCreateAt", now(),
					"fdProdSummary", "", "fdProdIntroduce", "");
			products.add(p);
		} else {
			p = ownProduct(c, c.p("fdProdId"));
		}
		p.put("fdProdName", name).put("category", category).put("fdProdType", category.substring(0, 1))
				.put("fdProdNum", c.p("fdProdNum").trim()).put("price", c.p("fdProdPrice").trim())
				.put("fdProdUnit", c.p("fdProdUnit").trim()).put("propStartTip", c.p("fdProdStart").trim())
				.put("fdProdOrigin", c.p("fdProdOrigin").trim()).put("fdProdUses", c.p("fdProdUses").trim())
				.put("fdProdIsPublish", c.p("fdProdIsPublish").trim().equals("1") ? "1" : "0")
				.put("images", split(c.p("Images")))
				.put("skus", c.p("SKU").trim().isEmpty() ? new JSONArray() : new JSONArray(c.p("SKU")))
				.put("props", c.p("Properties").trim().isEmpty() ? new JSONArray() : new JSONArray(c.p("Properties")));
		return ok("保存成功", o("fdProdId", p.optString("fdProdId")));
	}

	// ------------------------------------------------------------------ chat and customer service

	/** The IM profile of a phone: an account's mobile, or a shop's phone (then its owner's profile). */
	private JSONObject userIm(Call c) throws JSONException {
		String phone = need(c, "phone", "请提供手机号");
		JSONObject a = find(accounts, "mobile", phone);
		if (a == null) {
			JSONObject s = find(shops, "Phone", phone);
			a = s == null ? null : find(accounts, "shopId", s.optString("fdShopId"));
		}
		if (a == null) throw new Fail(2, "该用户不存在");
		return ok("", im(a, false));
	}

	private JSONObject kefuList() throws JSONException {
		JSONArray list = new JSONArray();
		for (JSONObject a : accounts) {
			if (a.optBoolean("kefu")) list.put(im(a, false).put("Phone", a.optString("mobile")));
		}
		return ok("").put("list", list).put("property", total(list.length()));
	}

	private JSONObject sendWelcome(Call c) throws JSONException {
		System.out.println("stand-in: welcome message from " + c.p("from") + ": " + c.p("Message"));
		return ok("");
	}

	// ------------------------------------------------------------------ misc

	/** locID (e.g. INDEX-BANNER) and count. */
	private JSONObject advertisingGet(Call c) throws JSONException {
		String loc = c.p("locID").trim();
		long count = number(c.p("count"), Long.MAX_VALUE);
		JSONArray list = new JSONArray();
		for (JSONObject ad : ads) {
			if (list.length() < count && (loc.isEmpty() || ad.optString("locID").equalsIgnoreCase(loc))) {
				list.put(new JSONObject(ad.toString()).put("image", abs(ad.optString("image"))));
			}
		}
		return ok("").put("list", list).put("property", total(list.length()));
	}

	private JSONObject advertisingClick(Call c) throws JSONException {
		JSONObject ad = find(ads, "advertiseID", c.p("id").trim());
		if (ad == null) throw new Fail(2, "该广告不存在");
		ad.put("clicks", ad.optInt("clicks") + 1);
		return ok("");
	}

	private JSONObject newsView(JSONObject n) throws JSONException {
		return new JSONObject(n.toString()).put("Image", abs(n.optString("Image")));
	}

	/** The crash reporter's upload (multipart fileName, to, subject, message): printed on the console. */
	private JSONObject commonLog(Call c) throws JSONException {
		System.out.println("stand-in: log report to " + c.p("to") + ": " + c.p("subject") + " / " + c.p("message")
				+ (c.file == null ? "" : " (+" + c.file.length + " bytes)"));
		return ok("");
	}
}
