/*
 * Stand-in for the clinic web server, which can't be had: one small HTTP server on this machine,
 * at the address of HTTPHelper.BASE_URL, serving every URL the app names from
 * stubs/clinic-data.json. Sign-in is a plain check against the users there; everything else is
 * computed from the request and the data. Device-usage and bug-report posts are recorded.
 */
package standins;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import jp.co.renrevan.helpers.HTTPHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClinicServer {

	public static final int PAGE_SIZE = 20;
	/** Each recorded device-usage post: clinic, device serial, sensor serial, start date, count. */
	public static final List<String[]> deviceReports = Collections.synchronizedList(new ArrayList<String[]>());
	/** Each recorded bug report: subject, body. */
	public static final List<String[]> bugReports = Collections.synchronizedList(new ArrayList<String[]>());

	private static HttpServer server;
	private static JSONObject data;

	/** Starts the server once; later calls keep the running one. */
	public static synchronized void start() throws IOException, JSONException {
		if (server != null) {
			return;
		}
		data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/clinic-data.json")), StandardCharsets.UTF_8));
		URI base = URI.create(HTTPHelper.BASE_URL);
		server = HttpServer.create(new InetSocketAddress(base.getHost(), base.getPort()), 0);
		server.createContext("/", ClinicServer::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	/** Stops answering, as a server that is down. */
	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	private static void handle(HttpExchange exchange) throws IOException {
		try {
			Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
			byte[] body = readAll(exchange.getRequestBody());
			if ("POST".equals(exchange.getRequestMethod())) {
				query.putAll(parse(new String(body, StandardCharsets.UTF_8)));
			}
			route(exchange, exchange.getRequestURI().getPath(), query);
		} catch (Exception e) {
			send(exchange, 500, "text/plain", e.toString());
		}
	}

	private static void route(HttpExchange ex, String path, Map<String, String> q) throws Exception {
		switch (path) {
			case "/appweb/login":
				signIn(ex, q);
				break;
			case "/appweb/api/sports":
				send(ex, 200, "application/json", data.getJSONArray("sports").toString());
				break;
			case "/appweb/api/news":
				send(ex, 200, "application/json", newsPage(q.get("clinic_code"), Integer.parseInt(q.get("page"))).toString());
				break;
			case "/appweb/news/detail":
				JSONObject entry = news(q.get("clinic_code")).getJSONObject(Integer.parseInt(q.get("id")) - 1);
				page(ex, entry.getString("title"), "<p>" + entry.getString("title") + "</p>");
				break;
			case "/appweb/api/device":
				deviceReports.add(new String[] { q.get("clinic_code"), q.get("device_serial"), q.get("sensor_serial"),
						q.get("start_date"), q.get("count") });
				send(ex, 200, "text/plain", "OK");
				break;
			case "/appweb/api/bug":
				bugReports.add(new String[] { q.get("subject"), q.get("body") });
				send(ex, 200, "text/plain", "OK");
				break;
			case "/appweb/patient/search":
				page(ex, "会員検索", memberLinks(q));
				break;
			case "/appweb/api/patient":
				send(ex, 200, "application/json", patientInfo(q.get("patient_id")).toString());
				break;
			case "/appweb/patient/measure_native":
				page(ex, "測定", "<p>測定画面へ移動します</p>");
				break;
			case "/appweb/patient/register":
				page(ex, "患者登録", "<form method='post'><input name='lname'><input name='fname'><button>登録</button></form>");
				break;
			case "/appweb/shop":
				page(ex, "ショップ", "<ul><li>センサー交換キット</li><li>測定用ジェル</li></ul>");
				break;
			case "/appweb/patient/measure_result":
				page(ex, "測定結果", result(q));
				break;
			case "/appweb/patient/advice":
				page(ex, "アドバイス", "<p>弱い側のストレッチを毎日行ってください。</p>");
				break;
			case "/weather":
				send(ex, 200, "application/json", weather(Double.parseDouble(q.get("lon")), Double.parseDouble(q.get("lat"))).toString());
				break;
			default:
				send(ex, 404, "text/plain", "Not Found");
		}
	}

	private static void signIn(HttpExchange ex, Map<String, String> q) throws Exception {
		JSONArray users = data.getJSONArray("users");
		for (int i = 0; i < users.length(); i++) {
			JSONObject user = users.getJSONObject(i);
			if (user.getString("login_id").equals(q.get("login_id")) && user.getString("password").equals(q.get("password"))) {
				String session = Long.toHexString(System.nanoTime());
				ex.getResponseHeaders().add("Set-Cookie", "erssession_clinic_code=" + user.getString("clinic_code") + "; Path=/");
				ex.getResponseHeaders().add("Set-Cookie", "erssession_appweb_ransu=" + session + "; Path=/");
				ex.getResponseHeaders().add("Set-Cookie", "erssession_appweb_ssl_ransu=s" + session + "; Path=/");
				send(ex, 200, "text/html", "OK<br/>" + user.getString("clinic_code") + "\n");
				return;
			}
		}
		send(ex, 401, "text/plain", "Unauthorized");
	}

	private static JSONArray news(String clinic) throws JSONException {
		JSONObject all = data.getJSONObject("news");
		return all.has(clinic) ? all.getJSONArray(clinic) : new JSONArray();
	}

	private static JSONArray newsPage(String clinic, int page) throws JSONException {
		JSONArray items = news(clinic);
		JSONArray out = new JSONArray();
		for (int i = (page - 1) * PAGE_SIZE; i < Math.min(items.length(), page * PAGE_SIZE); i++) {
			JSONObject item = new JSONObject(items.getJSONObject(i).toString());
			item.put("news_detail_url", HTTPHelper.BASE_URL + "/appweb/news/detail?clinic_code=" + clinic + "&id=" + (i + 1));
			out.put(item);
		}
		return out;
	}

	private static final String[] SEARCH_KEYS = { "mcode", "lname", "fname", "lname_kana", "fname_kana", "tel", "email" };

	/** The patients whose fields equal every given criterion, each a link to the native URL. */
	private static String memberLinks(Map<String, String> q) throws JSONException {
		StringBuilder html = new StringBuilder("<ul>");
		JSONArray patients = data.getJSONArray("patients");
		for (int i = 0; i < patients.length(); i++) {
			JSONObject p = patients.getJSONObject(i);
			boolean match = true;
			for (String key : SEARCH_KEYS) {
				match &= !q.containsKey(key) || q.get(key).equals(p.getString(key));
			}
			if (match) {
				html.append("<li><a href='").append(HTTPHelper.MEASUREMENT_NATIVE_URL).append("?patient_id=")
						.append(p.getString("patient_id")).append("'>").append(p.getString("lname")).append(' ')
						.append(p.getString("fname")).append("</a></li>");
			}
		}
		return html.append("</ul>").toString();
	}

	private static JSONObject patient(String id) throws JSONException {
		JSONArray patients = data.getJSONArray("patients");
		for (int i = 0; i < patients.length(); i++) {
			if (patients.getJSONObject(i).getString("patient_id").equals(id)) {
				return patients.getJSONObject(i);
			}
		}
		return null;
	}

	private static JSONArray patientInfo(String id) throws JSONException {
		JSONArray out = new JSONArray();
		JSONObject p = patient(id);
		if (p != null) {
			out.put(new JSONObject().put("fullname", p.getString("lname") + " " + p.getString("fname"))
					.put("measure_date", p.getString("measure_date")).put("illness_name", p.getString("illness_name"))
					.put("instruction_code_disp", p.getString("instruction_code_disp")));
		}
		return out;
	}

	private static String sportName(String id) throws JSONException {
		JSONArray sports = data.getJSONArray("sports");
		for (int i = 0; i < sports.length(); i++) {
			if (sports.getJSONObject(i).getString("id").equals(id)) {
				return sports.getJSONObject(i).getString("sports_name");
			}
		}
		return "-";
	}

	private static final String[][] PARTS = { { "中斜角筋", "scalene" }, { "側胸部", "side_chest" }, { "スナッフボックス", "snuff_box" },
			{ "膝蓋靭帯", "patellar" }, { "内果後方", "malleolus" } };

	/** The patient, the sports and each pair of values, the weaker side marked "▼". */
	private static String result(Map<String, String> q) throws JSONException {
		JSONObject p = patient(q.get("patient_id"));
		StringBuilder html = new StringBuilder("<p>患者: ").append(p == null ? "-" : p.getString("lname") + " " + p.getString("fname"))
				.append("</p><p>動作分析: ").append(sportName(q.get("sports_id"))).append(" / ").append(sportName(q.get("sports_id2")))
				.append("</p><p>地域: ").append(q.get("prefecture")).append("</p><table>");
		for (String[] part : PARTS) {
			double right = Double.parseDouble(q.get(part[1] + "_r"));
			double left = Double.parseDouble(q.get(part[1] + "_l"));
			html.append("<tr><td>").append(part[0]).append("</td><td>右 ").append(q.get(part[1] + "_r")).append(right < left ? " ▼" : "")
					.append("</td><td>左 ").append(q.get(part[1] + "_l")).append(left < right ? " ▼" : "").append("</td></tr>");
		}
		return html.append("</table><a href='").append(HTTPHelper.PATIENT_ADVICE_URL).append("'>アドバイス</a>").toString();
	}

	/** The observation nearest to the coordinates. */
	private static JSONObject weather(double lon, double lat) throws JSONException {
		JSONArray observations = data.getJSONArray("weather");
		JSONObject nearest = null;
		double best = Double.MAX_VALUE;
		for (int i = 0; i < observations.length(); i++) {
			JSONObject o = observations.getJSONObject(i);
			double d = Math.pow(o.getDouble("lon") - lon, 2) + Math.pow(o.getDouble("lat") - lat, 2);
			if (d < best) {
				best = d;
				nearest = o;
			}
		}
		return new JSONObject().put("weather", new JSONArray().put(new JSONObject().put("id", nearest.getInt("id"))))
				.put("main", new JSONObject().put("temp", nearest.getDouble("kelvin")));
	}

	private static void page(HttpExchange ex, String title, String content) throws IOException {
		send(ex, 200, "text/html", "<html><head><meta charset='utf-8'><title>" + title + "</title></head><body><h1>" + title
				+ "</h1>" + content + "</body></html>");
	}

	private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		ex.sendResponseHeaders(status, bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static Map<String, String> parse(String raw) throws IOException {
		Map<String, String> map = new LinkedHashMap<String, String>();
		if (raw != null && !raw.isEmpty()) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		return map;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
