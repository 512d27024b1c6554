/*
 * Stand-in for the quote server, which can't be had here. It answers the app's quote request
 * (GET /quotes?lang=..&country=..&version=..&all=..) from a rates file: one "CODE price" a line,
 * the price being the units of that currency for one unit of a common base. Each currency is
 * sent with its name and symbol in the requested language, from java.util.Currency; a code that
 * is not ISO 4217 is sent as a crypto-currency, named by its code.
 *
 * Run: java stubs/quote-server/QuoteServer.java RATES_FILE [PORT]   (PORT defaults to 18085,
 * where R.string.quote_server_url points)
 */
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class QuoteServer {

    public static void main(String[] args) throws IOException {
        List<String[]> rates = new ArrayList<>();
        for (String line : Files.readAllLines(Path.of(args[0]))) {
            String[] rate = line.trim().split("\\s+");
            if (rate.length == 2 && !rate[0].startsWith("#")) {
                rates.add(rate);
            }
        }
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 18085;
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/quotes", exchange -> {
            Map<String, String> query = new HashMap<>();
            String raw = exchange.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                String[] keyValue = pair.split("=", 2);
                query.put(keyValue[0], keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
            }
            Locale locale = new Locale(query.getOrDefault("lang", "en"), query.getOrDefault("country", ""));
            List<String> list = new ArrayList<>();
            for (String[] rate : rates) {
                String name = rate[0];
                String symbol = rate[0];
                String type = "CRYPTO";
                try {
                    Currency currency = Currency.getInstance(rate[0]);
                    name = currency.getDisplayName(locale);
                    symbol = currency.getSymbol(locale);
                    type = "FIAT";
                } catch (IllegalArgumentException e) {
                    // not an ISO 4217 code
                }
                list.add("{\"code\":" + json(rate[0]) + ",\"name\":" + json(name) + ",\"symbol\":" + json(symbol)
                        + ",\"price\":" + json(rate[1]) + ",\"type\":" + json(type) + "}");
            }
            byte[] body = ("{\"list\":[" + String.join(",", list) + "]}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.out.println("Quote server on http://localhost:" + port + "/quotes with " + rates.size() + " rates");
    }

    private static String json(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
