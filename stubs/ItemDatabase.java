/*
 * Stand-in for the game's item database web service, which can't be reached from here.
 * It answers GET .../detail.json?item=ID with {"item":{...}} on one line, taken from the item
 * catalogue beside it (one item a line), and with 404 for an id the catalogue does not hold, as
 * the service does.
 *
 * Start: java stubs/ItemDatabase.java PORT [CATALOGUE]
 * and point the program at it: java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT -jar ...
 */
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ItemDatabase {

	private static final Pattern ID = Pattern.compile("\"id\"\\s*:\\s*(\\d+)");
	private static final Pattern ITEM_QUERY = Pattern.compile("(?:^|&)item=(\\d+)(?:&|$)");

	public static void main(String[] args) throws IOException {
		int port = Integer.parseInt(args[0]);
		Map<String, String> catalogue = new HashMap<>();
		for (String line : Files.readAllLines(Paths.get(args.length > 1 ? args[1] : "stubs/catalogue.jsonl"))) {
			Matcher id = ID.matcher(line);
			if (id.find()) {
				catalogue.put(id.group(1), line.trim());
			}
		}
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			URI uri = exchange.getRequestURI();
			Matcher query = ITEM_QUERY.matcher(uri.getQuery() == null ? "" : uri.getQuery());
			String item = uri.getPath().endsWith("/detail.json") && query.find() ? catalogue.get(query.group(1))
					: null;
			int status = item == null ? 404 : 200;
			System.out.println(exchange.getRequestMethod() + " " + uri + " " + status);
			byte[] body = (item == null ? "" : "{\"item\":" + item + "}\n").getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json");
			exchange.sendResponseHeaders(status, item == null ? -1 : body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		System.out.println("Item database stand-in listening on port " + port);
	}
}
