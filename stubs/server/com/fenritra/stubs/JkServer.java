/*
 * Stand-in for the maker's /JK web server, which can't be had: a small HTTP server on 127.0.0.1
 * that does the work of every /JK endpoint the app calls, from the state it keeps in memory.
 * The app reaches it through the system property esmoking.server.
 * Run on its own: mvn -q test-compile exec:java -Dexec.classpathScope=test
 *   -Dexec.mainClass=com.fenritra.stubs.JkServer -Dexec.arguments=port[,latestVersion,apkFile]
 */
package com.fenritra.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public class JkServer implements HttpHandler {
	/** a code the app reads as failure, for a token the server never gave */
	public static final int UNKNOWN_TOKEN = 3;

	private final HttpServer http;
	private final Map<String, String> passwords = new HashMap<String, String>();
	private final Map<String, String> tokens = new HashMap<String, String>();
	private final Map<String, TreeMap<Integer, JSONObject>> days = new HashMap<String, TreeMap<Integer, JSONObject>>();
	private final Map<String, Map<String, String>> userInfos = new HashMap<String, Map<String, String>>();
	private final Map<String, Map<String, String>> vrps = new HashMap<String, Map<String, String>>();
	private final List<Map<String, String>> feedbacks = new ArrayList<Map<String, String>>();
	private final List<Map<String, String>> shops = new ArrayList<Map<String, String>>();
	private final List<byte[]> pictures = new ArrayList<byte[]>();
	private int latestVersion;
	private byte[] apk;
	/** how the app's file is sent: with its length, chunked without one, or cut off halfway */
	public static final int WHOLE = 0, CHUNKED = 1, CUT_OFF = 2;
	private int downloads = WHOLE;

	/** latestVersion: the newest app versionCode offered; apk: its file, or null */
	public JkServer(int port, int latestVersion, byte[] apk) throws IOException {
		this.latestVersion = latestVersion;
		this.apk = apk;
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/JK/", this);
		http.start();
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		int version = args.length > 1 ? Integer.parseInt(args[1]) : 1;
		byte[] apk = args.length > 2 ? Files.readAllBytes(Paths.get(args[2])) : null;
		JkServer server = new JkServer(port, version, apk);
		System.out.println("JK server on " + server.getAddress());
	}

	public String getAddress() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** forgets everything posted so far */
	public synchronized void reset() {
		passwords.clear();
		tokens.clear();
		days.clear();
		userInfos.clear();
		vrps.clear();
		feedbacks.clear();
		shops.clear();
		pictures.clear();
		downloads = WHOLE;
	}

	public synchronized void setDownloads(int mode) {
		downloads = mode;
	}

	public synchronized void setLatestVersion(int version, byte[] file) {
		latestVersion = version;
		apk = file;
	}

	/** what was sent to the server, for whoever runs it to look at */
	public synchronized Map<Integer, JSONObject> getDays(String deviceid) {
		return days.containsKey(deviceid) ? new TreeMap<Integer, JSONObject>(days.get(deviceid)) : new TreeMap<Integer, JSONObject>();
	}

	public synchronized Map<String, String> getUserInfo(String deviceid) {
		return userInfos.get(deviceid);
	}

	public synchronized Map<String, String> getVrp(String deviceid) {
		return vrps.get(deviceid);
	}

	public synchronized List<Map<String, String>> getFeedbacks() {
		return new ArrayList<Map<String, String>>(feedbacks);
	}

	public synchronized List<Map<String, String>> getShops() {
		return new ArrayList<Map<String, String>>(shops);
	}

	private void register(String deviceid) {
		if (!passwords.containsKey(deviceid)) {
			passwords.put(deviceid, "");
			days.put(deviceid, new TreeMap<Integer, JSONObject>());
		}
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> form = readForm(exchange);
		int status = 200;
		byte[] body;
		String logged;
		int mode = path.startsWith("/JK/download/") ? downloads() : WHOLE;
		try {
			if (path.startsWith("/JK/picture/") || path.startsWith("/JK/download/")) {
				body = file(path);
				logged = body == null ? "404" : body.length + " bytes";
			} else {
				JSONObject answer = answer(path.substring("/JK/".length()), form);
				body = answer == null ? null : answer.toString().getBytes("UTF-8");
				logged = answer == null ? "404" : shorten(answer.toString());
			}
		} catch (Exception e) {
			body = e.toString().getBytes("UTF-8");
			status = 500;
			logged = "500 " + e;
		}
		if (body == null) {
			status = 404;
			body = new byte[0];
		}
		System.out.println("[JK] " + exchange.getRequestMethod() + " " + path + " " + shorten(form.toString()) + " -> " + logged);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : mode != WHOLE && status == 200 ? 0 : body.length);
		OutputStream out = exchange.getResponseBody();
		if (mode == CUT_OFF && status == 200) {
			// the connection drops after half the file
			out.write(body, 0, body.length / 2);
			out.flush();
			throw new IOException("download cut off");
		}
		out.write(body);
		out.close();
	}

	private static String shorten(String text) {
		return text.length() > 300 ? text.substring(0, 300) + "..." : text;
	}

	private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			bytes.write(buffer, 0, len);
		}
		Map<String, String> form = new TreeMap<String, String>();
		for (String pair : bytes.toString("UTF-8").split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return form;
	}

	private synchronized int downloads() {
		return downloads;
	}

	private synchronized byte[] file(String path) {
		if (path.startsWith("/JK/download/")) {
			return apk;
		}
		int index = Integer.parseInt(path.substring("/JK/picture/".length()));
		return index < pictures.size() ? pictures.get(index) : null;
	}

	private static JSONObject code(int code) throws JSONException {
		return new JSONObject().put("code", code);
	}

	private String login(String deviceid) {
		String token = UUID.randomUUID().toString();
		tokens.put(token, deviceid);
		return token;
	}

	private synchronized JSONObject answer(String endpoint, Map<String, String> form) throws Exception {
		String deviceid = form.get("deviceid");
		if ("noAuthLogin".equals(endpoint)) {
			if (deviceid == null || deviceid.isEmpty()) {
				return code(1);
			}
			register(deviceid);
			return code(0).put("access", login(deviceid));
		}
		if ("login".equals(endpoint) || "updateNewPassword".equals(endpoint)) {
			if (!passwords.containsKey(deviceid)) {
				return code(1);
			}
			if (!passwords.get(deviceid).equals(form.get("password"))) {
				return code(2);
			}
			if ("updateNewPassword".equals(endpoint)) {
				passwords.put(deviceid, form.get("newpassword"));
			}
			return code(0).put("access", login(deviceid));
		}
		if ("updateShopApply".equals(endpoint)) {
			return applyShop(form);
		}
		if (!isKnownEndpoint(endpoint)) {
			return null;
		}
		// the near-shop query carries the token under "name"
		String user = tokens.get("getNearShop".equals(endpoint) ? form.get("name") : form.get("access"));
		if (user == null) {
			return code(UNKNOWN_TOKEN);
		}
		if ("updateDeviceData".equals(endpoint)) {
			JSONArray data = new JSONArray(form.get("data"));
			for (int i = 0; i < data.length(); i++) {
				days.get(user).put(data.getJSONObject(i).getInt("date"), data.getJSONObject(i));
			}
			return code(0);
		}
		if ("getMaxDate".equals(endpoint)) {
			TreeMap<Integer, JSONObject> stored = days.get(user);
			return code(0).put("maxdate", stored.isEmpty() ? "0" : String.valueOf(stored.lastKey()));
		}
		if ("getDataByDate".equals(endpoint)) {
			JSONArray data = new JSONArray();
			int from = Integer.parseInt(form.get("fromdate"));
			int to = Integer.parseInt(form.get("todate"));
			for (JSONObject record : days.get(user).subMap(from, true, to, true).values()) {
				data.put(record);
			}
			return code(0).put("data", data);
		}
		if ("getUserInfo".equals(endpoint)) {
			return userInfos.containsKey(user) ? new JSONObject(userInfos.get(user)).put("code", 0) : code(1);
		}
		if ("updateUserInfo".equals(endpoint)) {
			userInfos.put(user, pick(form, "name", "gender", "age", "flavor", "nicotine", "brand", "price"));
			return code(0);
		}
		if ("updateFeedback".equals(endpoint)) {
			Map<String, String> feedback = pick(form, "rating", "content");
			feedback.put("deviceid", user);
			feedbacks.add(feedback);
			return code(0);
		}
		if ("getVrpData".equals(endpoint)) {
			return vrps.containsKey(user) ? new JSONObject(vrps.get(user)).put("code", 0) : code(1);
		}
		if ("updateVrpData".equals(endpoint)) {
			vrps.put(user, pick(form, "voltage", "resistance", "power", "num"));
			return code(0);
		}
		if ("getNearShop".equals(endpoint)) {
			return code(0).put("data", nearShops(Double.parseDouble(form.get("longitude")), Double.parseDouble(form.get("latitude"))));
		}
		// getAndroidVersionInfo
		return code(0).put("version", String.valueOf(latestVersion)).put("url", getAddress() + "/JK/download/esmoking.apk")
				.put("content", "Version " + latestVersion);
	}

	private static boolean isKnownEndpoint(String endpoint) {
		return Arrays.asList("updateDeviceData", "getMaxDate", "getDataByDate", "getUserInfo", "updateUserInfo",
				"updateFeedback", "getVrpData", "updateVrpData", "getNearShop", "getAndroidVersionInfo").contains(endpoint);
	}

	private static Map<String, String> pick(Map<String, String> form, String... keys) {
		Map<String, String> values = new HashMap<String, String>();
		for (String key : keys) {
			values.put(key, form.containsKey(key) ? form.get(key) : "");
		}
		return values;
	}

	private JSONObject applyShop(Map<String, String> form) throws JSONException {
		Map<String, String> shop = pick(form, "name", "longitude", "latitude", "address", "phone");
		try {
			Double.parseDouble(shop.get("longitude"));
			Double.parseDouble(shop.get("latitude"));
		} catch (NumberFormatException e) {
			return code(1);
		}
		if (shop.get("name").isEmpty()) {
			return code(1);
		}
		String picture = form.get("picture");
		if (picture != null && !picture.isEmpty()) {
			pictures.add(Base64.getDecoder().decode(picture));
			shop.put("picture", getAddress() + "/JK/picture/" + (pictures.size() - 1));
		} else {
			shop.put("picture", "");
		}
		shops.add(shop);
		return code(0);
	}

	private JSONArray nearShops(final double longitude, final double latitude) throws JSONException {
		List<Map<String, String>> sorted = new ArrayList<Map<String, String>>(shops);
		final Map<Map<String, String>, Double> distances = new HashMap<Map<String, String>, Double>();
		for (Map<String, String> shop : sorted) {
			distances.put(shop, distanceKm(longitude, latitude, Double.parseDouble(shop.get("longitude")), Double.parseDouble(shop.get("latitude"))));
		}
		Collections.sort(sorted, new Comparator<Map<String, String>>() {
			public int compare(Map<String, String> a, Map<String, String> b) {
				return Double.compare(distances.get(a), distances.get(b));
			}
		});
		JSONArray data = new JSONArray();
		for (Map<String, String> shop : sorted) {
			data.put(new JSONObject(shop).put("longitude", Double.parseDouble(shop.get("longitude")))
					.put("latitude", Double.parseDouble(shop.get("latitude"))).put("distance", distances.get(shop)));
		}
		return data;
	}

	/** great-circle distance */
	static double distanceKm(double lon1, double lat1, double lon2, double lat2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}
}
