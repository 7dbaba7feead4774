/*
 * Stand-in for the fitting server at https://api.fitting.example/, which can't be had here.
 * Written from the app's tasks (LoginTask, CreateUserTask, UpdateUserTask, NewRecommendationTask,
 * UpdateRecommendationTask, DownloadImageTask): it answers their POST endpoints with the XML they
 * read, computes recommendations from the answers out of a small shaft catalogue of its own, keeps
 * users and fittings in memory, and serves each shaft's image from stubs/images.
 *
 * Start it from the project's root: java stubs/FittingServer.java
 * It listens on 127.0.0.1:443 with the self-signed key in stubs/fitting-server.p12 (password
 * "stand-in"); stubs/hosts points api.fitting.example there, and the tests trust that key.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class FittingServer {

	static final String HOST = "api.fitting.example";
	static final String[] USER_FIELDS = {"email", "firstName", "lastName", "gender", "height", "weight", "age", "handicap", "zip", "handedness", "country"};
	static final String[] ANSWERS = {"type", "tempo", "transition", "release", "swingSpeed", "flight", "trajectory", "control", "price"};

	/** One catalogue shaft: type 0 is a driver shaft, 1 an iron shaft; tier is the price answer it suits. */
	record CatalogueShaft(int type, String manufacturer, String name, int weight, String torque, String launch, String spin, int tier, String msrp, String image) {}

	record Dealer(String name, String address, String website, String phone, String lat, String lng, boolean preferred, boolean lm) {}

	static final List<CatalogueShaft> CATALOGUE = List.of(
		new CatalogueShaft(0, "Apex Shafts", "Feather 50", 50, "5.2", "High", "High", 0, "59", "feather50"),
		new CatalogueShaft(0, "Apex Shafts", "Tour Line 60", 62, "3.9", "Mid", "Mid", 2, "180", "tourline60"),
		new CatalogueShaft(0, "Kite Golf", "Launcher 55", 56, "4.6", "High", "Mid", 1, "110", "launcher55"),
		new CatalogueShaft(0, "Kite Golf", "Bullet 70", 72, "3.1", "Low", "Low", 3, "350", "bullet70"),
		new CatalogueShaft(0, "Ridge Composites", "Steady 65", 66, "3.5", "Mid", "Low", 2, "200", "steady65"),
		new CatalogueShaft(0, "Ridge Composites", "Drive 45", 46, "5.8", "High", "Mid", 0, "45", "drive45"),
		new CatalogueShaft(1, "Apex Shafts", "Iron Lite 85", 85, "2.9", "High", "High", 0, "22", "ironlite85"),
		new CatalogueShaft(1, "Apex Shafts", "Precision 120", 120, "1.6", "Low", "Low", 3, "60", "precision120"),
		new CatalogueShaft(1, "Kite Golf", "Graphite Iron 65", 66, "3.4", "High", "Mid", 2, "75", "graphite65"),
		new CatalogueShaft(1, "Kite Golf", "Control 105", 105, "1.9", "Mid", "Low", 1, "32", "control105"),
		new CatalogueShaft(1, "Ridge Composites", "Modus 95", 96, "2.2", "Mid", "Mid", 2, "45", "modus95"));

	static final List<Dealer> DEALERS = List.of(
		new Dealer("Fairway Fitting Studio", "12 Links Road, Springfield", "https://fairway-fitting.example", "555-0100", "39.7817", "-89.6501", true, true),
		new Dealer("Green Valley Pro Shop", "400 Valley Drive, Shelbyville", "greenvalley.example", "555-0142", "", "", false, true),
		new Dealer("Club Doctor", "8 Main Street, Capital City", "", "", "40.1164", "-88.2434", true, false),
		new Dealer("Back Nine Golf", "77 Ninth Avenue, Ogdenville", "backnine.example", "555-0199", "41.8781", "-87.6298", false, false));

	static final String[] FLEX = {"A", "R", "R/S", "S", "X"};
	static final String[][] WEIGHT_RANGE = {{"40-50g", "50-55g", "55-65g", "65-70g", "70-80g"}, {"60-75g", "75-90g", "90-105g", "105-115g", "115-130g"}};
	static final int[][] WEIGHT_TARGET = {{45, 52, 60, 67, 75}, {68, 82, 97, 110, 122}};
	static final String[] LAUNCH = {"High", "Low", "Mid"};	// by the trajectory answer: Higher, Lower, It's Good
	static final String[] SPIN = {"High", "Mid", "Low"};	// by the release answer: Early, Middle, Late

	static class Fitting {
		String userId;
		Map<String, String> answers;
	}

	static final Map<String, Map<String, String>> users = new HashMap<>();
	static final Map<String, Fitting> fittings = new HashMap<>();
	static int nextId = 1000;

	public static void main(String[] args) throws Exception {
		char[] password = "stand-in".toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(Path.of("stubs", "fitting-server.p12"))) {
			keys.load(in, password);
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, password);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(keyManagers.getKeyManagers(), null, null);
		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(tls));
		server.createContext("/", FittingServer::handle);
		server.start();
		System.out.println("Fitting server stand-in listening on 127.0.0.1:443");
	}

	static synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		try {
			if (path.startsWith("/images/")) {
				Path image = Path.of("stubs", path.substring(1));
				if (!path.endsWith(".png") || !Files.isRegularFile(image)) {
					send(exchange, 404, "text/plain", "not found".getBytes());
				} else {
					send(exchange, 200, "image/png", Files.readAllBytes(image));
				}
				return;
			}
			Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			String xml;
			switch (path) {
				case "/user.php": xml = createUser(form); break;
				case "/user_update.php": xml = updateUser(form); break;
				case "/user_login.php": xml = login(form); break;
				case "/recommendation_new.php": xml = newRecommendation(form); break;
				case "/recommendation_update.php": xml = updateRecommendation(form); break;
				case "/recommendation_retrieve.php": xml = retrieve(form); break;
				default: send(exchange, 404, "text/plain", "not found".getBytes()); return;
			}
			send(exchange, 200, "text/xml", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><ObdeNia>" + xml + "</ObdeNia>").getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain", String.valueOf(e).getBytes());
		}
	}

	static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	static Map<String, String> parseForm(String body) {
		Map<String, String> form = new HashMap<>();
		for (String pair : body.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return form;
	}

	static String el(String name, Object value) {
		String text = String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		return "<" + name + ">" + text + "</" + name + ">";
	}

	static String status(String section, int status, String message, String extra) {
		return "<" + section + ">" + el("status", status) + el("statusMessage", message) + extra + "</" + section + ">";
	}

	static Map<String, String> userByEmail(String email) {
		for (Map<String, String> user : users.values()) {
			if (user.get("email").equalsIgnoreCase(email)) return user;
		}
		return null;
	}

	static void copyProfile(Map<String, String> form, Map<String, String> user) {
		for (String field : USER_FIELDS) user.put(field, form.getOrDefault(field, ""));
		String password = form.getOrDefault("password", "");
		if (!password.isEmpty() || !user.containsKey("password")) user.put("password", password);
	}

	static String createUser(Map<String, String> form) {
		String email = form.getOrDefault("email", "");
		if (email.isEmpty() || userByEmail(email) != null) {
			return status("UserStatus", 1, "The e-mail address " + email + " is already registered.", "");
		}
		String id = Integer.toString(nextId++);
		Map<String, String> user = new HashMap<>();
		user.put("id", id);
		copyProfile(form, user);
		users.put(id, user);
		return status("UserStatus", 0, "User created.", el("userID", id));
	}

	static String updateUser(Map<String, String> form) {
		Map<String, String> user = users.get(form.getOrDefault("guid", ""));
		if (user == null) {
			return status("UserStatus", 2, "Unknown user. Please register again.", "");
		}
		Map<String, String> other = userByEmail(form.getOrDefault("email", ""));
		if (other != null && other != user) {
			return status("UserStatus", 1, "The e-mail address " + form.get("email") + " is already registered.", "");
		}
		copyProfile(form, user);
		return status("UserStatus", 0, "User updated.", "");
	}

	static String login(Map<String, String> form) {
		Map<String, String> user = userByEmail(form.getOrDefault("email", ""));
		if (user == null || !user.get("password").equals(form.getOrDefault("password", ""))) {
			return status("UserStatus", 3, "The e-mail address or password is incorrect.", "");
		}
		String id = user.get("id");
		StringBuilder extra = new StringBuilder(el("userID", id));
		for (Map.Entry<String, Fitting> entry : fittings.entrySet()) {
			if (entry.getValue().userId.equals(id)) extra.append(el("recommendID", entry.getKey()));
		}
		StringBuilder profile = new StringBuilder("<UserProfile>");
		for (String field : USER_FIELDS) {
			profile.append(el(field.equals("zip") ? "postalCode" : field, user.get(field)));
		}
		return status("UserStatus", 0, "Welcome back.", extra.toString()) + profile + "</UserProfile>";
	}

	static String newRecommendation(Map<String, String> form) {
		String guid = form.getOrDefault("guid", "");
		if (!users.containsKey(guid)) {
			return status("Recommendation", 1, "Unknown user. Please save your profile first.", "");
		}
		String sid = Integer.toString(nextId++);
		Fitting fitting = new Fitting();
		fitting.userId = guid;
		fittings.put(sid, fitting);
		return storeAndRecommend(fitting, sid, form);
	}

	static String updateRecommendation(Map<String, String> form) {
		String sid = form.getOrDefault("rID", "");
		Fitting fitting = fittings.get(sid);
		if (fitting == null || !fitting.userId.equals(form.getOrDefault("guid", ""))) {
			return status("Recommendation", 2, "Unknown fitting " + sid + ".", "");
		}
		return storeAndRecommend(fitting, sid, form);
	}

	static String storeAndRecommend(Fitting fitting, String sid, Map<String, String> form) {
		fitting.answers = new HashMap<>();
		for (String answer : ANSWERS) fitting.answers.put(answer, form.getOrDefault(answer, "0"));
		int type = answer(fitting, "type");
		String drivers = type == 0 ? recommend(fitting, 0) : "";
		String irons = type == 1 ? recommend(fitting, 1) : "";
		return status("Recommendation", 0, "Recommendation ready.",
			el("sid", sid) + "<Shafts><Drivers>" + drivers + "</Drivers><Irons>" + irons + "</Irons></Shafts>");
	}

	static int answer(Fitting fitting, String name) {
		return Integer.parseInt(fitting.answers.get(name));
	}

	/** Summary and the three catalogue shafts of this type that suit the answers best. */
	static String recommend(Fitting fitting, int type) {
		int speed = Math.max(0, Math.min(4, answer(fitting, "swingSpeed")));
		int price = answer(fitting, "price");
		String launch = LAUNCH[Math.max(0, Math.min(2, answer(fitting, "trajectory")))];
		String spin = SPIN[Math.max(0, Math.min(2, answer(fitting, "release")))];
		int target = WEIGHT_TARGET[type][speed];

		List<CatalogueShaft> shafts = new ArrayList<>();
		for (CatalogueShaft shaft : CATALOGUE) if (shaft.type() == type) shafts.add(shaft);
		shafts.sort(Comparator.comparingInt((CatalogueShaft shaft) -> Math.abs(shaft.weight() - target)
			+ 8 * Math.abs(shaft.tier() - price)
			+ (shaft.launch().equals(launch) ? 0 : 6)
			+ (shaft.spin().equals(spin) ? 0 : 6)));

		StringBuilder xml = new StringBuilder();
		xml.append(el("shaftFlex", FLEX[speed])).append(el("shaftWeight", WEIGHT_RANGE[type][speed]));
		xml.append(el("shaftTrajectory", launch)).append(el("shaftSpin", spin));
		for (int i = 0; i < 3; i++) {
			CatalogueShaft shaft = shafts.get(i);
			xml.append("<Shaft>").append(el("shaftName", shaft.name())).append(el("manufacturer", shaft.manufacturer()));
			xml.append(el("shaftImage", "https://" + HOST + "/images/" + shaft.image() + ".png"));
			xml.append(el("shaftWeightActual", shaft.weight() + "g")).append(el("shaftFlex", FLEX[speed]));
			xml.append(el("shaftTorque", shaft.torque())).append(el("shaftButtDia", type == 0 ? "0.600" : "0.620"));
			xml.append(el("manufacturerWeb", shaft.manufacturer().toLowerCase().replace(' ', '-') + ".example"));
			xml.append(el("msrp", shaft.msrp())).append(el("qualityindex", 70 + shaft.weight() % 30));
			xml.append(el("spin", shaft.spin())).append(el("trajectory", shaft.launch())).append("<Dealers>");
			int first = CATALOGUE.indexOf(shaft);
			for (int d = 0; d < 3; d++) {
				Dealer dealer = DEALERS.get((first + d) % DEALERS.size());
				xml.append("<dealer>").append(el("name", dealer.name())).append(el("address", dealer.address()));
				xml.append(el("website", dealer.website())).append(el("phone", dealer.phone()));
				xml.append(el("lat", dealer.lat())).append(el("lng", dealer.lng()));
				if (dealer.preferred()) xml.append(el("preferred", 1));
				if (dealer.lm()) xml.append(el("lm", 1));
				xml.append("</dealer>");
			}
			xml.append("</Dealers></Shaft>");
		}
		return xml.toString();
	}

	static String retrieve(Map<String, String> form) {
		String sid = form.getOrDefault("recommendationID", "");
		Fitting fitting = fittings.get(sid);
		if (fitting == null) {
			return status("Recommendation", 2, "Unknown fitting " + sid + ".", "");
		}
		return status("Recommendation", 0, "", el("fittingType", answer(fitting, "type"))
			+ el("tempo", answer(fitting, "tempo")) + el("transition", answer(fitting, "transition"))
			+ el("release", answer(fitting, "release")) + el("distance", answer(fitting, "swingSpeed"))
			+ el("flight", answer(fitting, "flight")) + el("trajectory", answer(fitting, "trajectory"))
			+ el("control", answer(fitting, "control")) + el("price", answer(fitting, "price")));
	}
}
