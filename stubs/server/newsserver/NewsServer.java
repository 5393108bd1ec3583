// Replacement, for runs and tests, of two servers that can't be had here: the app maker's news API
// (Constant.API) and the outside news feed (Constant.URL). It serves the countries, categories and
// items of stubs/server/news.txt on 127.0.0.1, and the placeholder image and article pages that the
// items name.
package newsserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class NewsServer {
	/** What Constant.API and Constant.URL are set to. */
	public final String api, feed;
	private final String base;
	private final List<String[]> rows = new ArrayList<>();

	public NewsServer() throws IOException {
		for (String line : Files.readAllLines(Paths.get("stubs/server/news.txt"), StandardCharsets.UTF_8)) {
			if (!line.isEmpty() && !line.startsWith("#")) {
				rows.add(line.split("\\|", -1));
			}
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/api/", this::api);
		server.createContext("/news", this::feed);
		server.createContext("/img/", ex -> reply(ex, "image/png", Files.readAllBytes(Paths.get("stubs/server/placeholder.png"))));
		server.createContext("/article/", this::article);
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		api = base + "/api/?";
		feed = base + "/news?output=rss";
	}

	/** action=get_country_list, or action=get_category_list_by_country&country_code=xx. */
	private void api(HttpExchange ex) throws IOException {
		Map<String, String> query = query(ex);
		String action = query.getOrDefault("action", "");
		StringBuilder data = new StringBuilder();
		for (String[] row : rows) {
			if (action.equals("get_country_list") && row[0].equals("country")) {
				data.append(data.length() > 0 ? "," : "").append("{\"id\":").append(quote(row[1])).append(",\"name\":").append(quote(row[2]))
						.append(",\"code\":").append(quote(row[3])).append('}');
			} else if (action.equals("get_category_list_by_country") && row[0].equals("category") && row[1].equalsIgnoreCase(query.get("country_code"))) {
				data.append(data.length() > 0 ? "," : "").append("{\"id\":").append(quote(row[2])).append(",\"name\":").append(quote(row[3])).append('}');
			}
		}
		String json;
		if (action.equals("get_country_list")) {
			json = "{\"status\":1,\"data\":[" + data + "]}";
		} else if (action.equals("get_category_list_by_country")) {
			json = "{\"status\":1,\"data\":" + (data.length() == 0 ? "false" : "[" + data + "]") + "}";
		} else {
			json = "{\"status\":0}";
		}
		reply(ex, "application/json", json.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * RSS 2.0, newest first: the items of edition ned whose title holds the search word q (any case,
	 * spaces aside), or without q the items of the topic code (none for top stories).
	 */
	private void feed(HttpExchange ex) throws IOException {
		Map<String, String> query = query(ex);
		String ned = query.getOrDefault("ned", ""), topic = query.getOrDefault("topic", ""), word = query.getOrDefault("q", "").toLowerCase();
		List<Integer> items = new ArrayList<>();
		for (int i = 0; i < rows.size(); i++) {
			String[] row = rows.get(i);
			if (row[0].equals("item") && row[1].equalsIgnoreCase(ned)
					&& (word.isEmpty() ? row[2].equals(topic) : row[5].replace(" ", "").toLowerCase().contains(word))) {
				items.add(i);
			}
		}
		items.sort(Comparator.comparingLong(i -> age(rows.get(i)[3])));
		SimpleDateFormat pubDate = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
		pubDate.setTimeZone(TimeZone.getTimeZone("GMT"));
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><rss version=\"2.0\"><channel><title>News</title>");
		for (int i : items) {
			String[] row = rows.get(i);
			String description = "<table><tr><td><img src=\"" + base.substring(5) + "/img/" + row[6] + "\" alt=\"\"></td><td><font size=\"-1\"><nobr>"
					+ row[4] + "</nobr></font><br>" + row[5] + "</td></tr></table>";
			xml.append("<item><title>").append(escape(row[5])).append("</title><link>").append(base).append("/article/").append(i)
					.append("</link><pubDate>").append(pubDate.format(new Date(System.currentTimeMillis() - age(row[3]))))
					.append("</pubDate><description>").append(escape(description)).append("</description></item>");
		}
		reply(ex, "application/rss+xml; charset=UTF-8", xml.append("</channel></rss>").toString().getBytes(StandardCharsets.UTF_8));
	}

	private void article(HttpExchange ex) throws IOException {
		String[] row = rows.get(Integer.parseInt(ex.getRequestURI().getPath().substring("/article/".length()).trim()));
		String html = "<html><body><h1>" + escape(row[5]) + "</h1><p>" + escape(row[4]) + "</p></body></html>";
		reply(ex, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
	}

	/** An age such as 5m, 3h or 2d, in milliseconds. */
	private static long age(String age) {
		long unit = age.endsWith("d") ? 86400000L : age.endsWith("h") ? 3600000L : 60000L;
		return Long.parseLong(age.substring(0, age.length() - 1)) * unit;
	}

	private static Map<String, String> query(HttpExchange ex) throws IOException {
		Map<String, String> query = new HashMap<>();
		String raw = ex.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			String[] kv = pair.split("=", 2);
			query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
		}
		return query;
	}

	private static String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static void reply(HttpExchange ex, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
