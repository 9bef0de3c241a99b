// Stand-in for the exchanges' servers, which can't be reached here: an HTTP server on 127.0.0.1 that
// answers every address that the exchange classes read, in the shape each of them parses, from a
// price table of lines "exchange key,pair,bid,ask" (pairs in the exchange's own codes, "FROM/TO").
// start() points the app at it through the system property exchange.base.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Serves quotes from a price table that setPrices parses into rows of trimmed fields, skipping
 * blank and "#" lines, and swaps in whole through a volatile field so it can change while the
 * server runs. Each request picks the rows of one exchange by its key and builds that exchange's
 * reply from them. The port is chosen freely when the server is created. An unknown path or a
 * JSONException yields a 404 with no body.
 */
public class ExchangeServer {
	private final HttpServer server;
	private volatile List<String[]> prices;

	private ExchangeServer(String priceTable) throws IOException {
		setPrices(priceTable);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public static ExchangeServer start(String priceTable) throws IOException {
		ExchangeServer exchanges = new ExchangeServer(priceTable);
		System.setProperty("exchange.base", "http://127.0.0.1:" + exchanges.server.getAddress().getPort());
		return exchanges;
	}

	public void stop() {
		server.stop(0);
	}

	public void setPrices(String priceTable) {
		List<String[]> list = new ArrayList<>();
		for (String line : priceTable.split("\n")) {
			if (!line.trim().isEmpty() && !line.startsWith("#")) {
				list.add(line.trim().split("\\s*,\\s*"));
			}
		}
		prices = list;
	}

	private void handle(HttpExchange exchange) throws IOException {
		String body;
		try {
			body = answer(exchange.getRequestURI().getPath());
		} catch (JSONException e) {
			body = null;
		}
		byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private String answer(String path) throws JSONException {
		long now = System.currentTimeMillis();
		JSONObject root = new JSONObject();
		if (path.equals("/acx.io/api/v2/tickers.json")) {
			for (String[] p : prices("ACX")) {
				root.put(key(p[1], ""), new JSONObject().put("name", p[1]).put("at", now / 1000)
						.put("ticker", new JSONObject().put("buy", p[2]).put("sell", p[3])));
			}
		} else if (path.startsWith("/bit2c.co.il/exchanges/") && path.endsWith("Nis/ticker.json")) {
			String from = path.substring(23, path.length() - 15);
			for (String[] p : prices("Bit2C")) {
				if (p[1].equalsIgnoreCase(from + "/ILS")) {
					root.put("h", Double.parseDouble(p[2])).put("l", Double.parseDouble(p[3]));
				}
			}
		} else if (path.equals("/www.btcbox.co.jp/api/v1/tickers")) {
			for (String[] p : prices("BtcBox JP")) {
				root.put(p[1].replace("/", "_"), new JSONObject().put("buy", Double.parseDouble(p[2]))
						.put("sell", Double.parseDouble(p[3])));
			}
		} else if (path.equals("/ftx.com/api/markets") || path.equals("/ftx.us/api/markets")) {
			JSONArray result = new JSONArray();
			for (String[] p : prices(path.startsWith("/ftx.us") ? "FTX US" : "FTX")) {
				result.put(new JSONObject().put("name", p[1]).put("type", "spot").put("bid", p[2]).put("ask", p[3]));
			}
			root.put("success", true).put("result", result);
		} else if (path.equals("/www.okx.com/api/v5/market/tickers")) {
			JSONArray data = new JSONArray();
			for (String[] p : prices("OKX")) {
				data.put(new JSONObject().put("instId", p[1].replace("/", "-")).put("bidPx", p[2])
						.put("askPx", p[3]).put("ts", String.valueOf(now)));
			}
			root.put("code", "0").put("data", data);
		} else if (path.startsWith("/wex.nz/api/3/ticker/") || path.startsWith("/yobit.net/api/3/ticker/")) {
			// Only the pairs named in the address. "buy" is the ask, "sell" the bid.
			List<String> named = Arrays.asList(path.substring(path.lastIndexOf('/') + 1).split("-"));
			for (String[] p : prices(path.startsWith("/wex") ? "WEX" : "YoBit")) {
				if (named.contains(key(p[1], "_"))) {
					root.put(key(p[1], "_"), new JSONObject().put("updated", now / 1000)
							.put("buy", p[3]).put("sell", p[2]));
				}
			}
		} else if (path.equals("/yobit.net/en/market/")) {
			StringBuilder page = new StringBuilder("<html><body><table><thead><tr><th> Active pairs</th></tr></thead><tbody>");
			for (String[] p : prices("YoBit")) {
				page.append("<tr><td><a href='/en/trade/").append(p[1]).append("'>").append(p[1]).append("</a></td></tr>");
			}
			return page.append("</tbody></table></body></html>").toString();
		} else {
			return null;
		}
		return root.toString();
	}

	private static String key(String pair, String separator) {
		return pair.replace("/", separator).toLowerCase(Locale.ENGLISH);
	}

	private List<String[]> prices(String exchange) {
		List<String[]> list = new ArrayList<>();
		for (String[] p : prices) {
			if (p[0].equals(exchange)) list.add(p);
		}
		return list;
	}
}
