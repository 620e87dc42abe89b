/*
 * Stand-in for the image-recognition web service, on the JDK alone. Its catalogue
 * (stubs/resources/stubs/webservice/catalogue.json) holds reference pictures, each with the JSON
 * that the app reads. An uploaded picture is compared with every reference picture by a grey
 * 8 × 8 average hash; the nearest within MAX_DISTANCE is answered with a new SessionId, none within
 * it with 404. A request by id answers that entry; a click is accepted only for a known session
 * and one of its actions. Pictures are served at their
 * BigThumbnailUrl, relative to this server.
 * Run: mvn -q -B compile exec:java@webservice   (port 8580, or the first argument)
 */
package stubs.webservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public class WebService {
    static final int MAX_DISTANCE = 10;
    private final HttpServer server;
    private final List<JSONObject> entries = new ArrayList<>();
    private final List<Long> hashes = new ArrayList<>();
    private final Map<String, JSONObject> sessions = new ConcurrentHashMap<>();
    /** Accepted clicks, as "sessionId actionId". */
    public final List<String> clicks = new ArrayList<>();

    public static void main(String[] args) throws Exception {
        WebService service = new WebService(args.length > 0 ? Integer.parseInt(args[0]) : 8580);
        System.out.println("web service stand-in on " + service.url());
    }

    public WebService(int port) throws Exception {
        JSONArray catalogue = new JSONArray(resource("catalogue.json"));
        for (int i = 0; i < catalogue.length(); i++) {
            JSONObject entry = catalogue.getJSONObject(i);
            entries.add(entry);
            hashes.add(hash(ImageIO.read(new ByteArrayInputStream(picture(entry.getString("Picture"))))));
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.startsWith("/pictures/")) {
                send(exchange, 200, "image/jpeg", picture(path.substring("/pictures/".length())));
                return;
            }
            byte[] body = exchange.getRequestBody().readAllBytes();
            String method = exchange.getRequestMethod();
            if (method.equals("POST") && path.equals("/api/EnrichedImages")) {
                BufferedImage image = ImageIO.read(new ByteArrayInputStream(body));
                if (image == null) {
                    send(exchange, 400, "text/plain", "Not a picture".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                long hash = hash(image);
                int best = -1, bestDistance = MAX_DISTANCE + 1;
                for (int i = 0; i < hashes.size(); i++) {
                    int distance = Long.bitCount(hash ^ hashes.get(i));
                    if (distance < bestDistance) {
                        best = i;
                        bestDistance = distance;
                    }
                }
                answer(exchange, best < 0 ? null : entries.get(best));
            } else if (method.equals("GET") && path.startsWith("/api/EnrichedImages/")) {
                String id = path.substring("/api/EnrichedImages/".length());
                JSONObject found = null;
                for (JSONObject entry : entries)
                    if (entry.getJSONObject("Result").getString("Id").equals(id))
                        found = entry;
                answer(exchange, found);
            } else if (method.equals("POST") && path.equals("/api/Clicks")) {
                JSONObject click = new JSONObject(new String(body, StandardCharsets.UTF_8));
                JSONObject result = sessions.get(click.optString("SessionId"));
                boolean known = false;
                JSONArray actions = result == null ? new JSONArray() : result.optJSONArray("Actions");
                for (int i = 0; actions != null && i < actions.length(); i++)
                    known |= actions.getJSONObject(i).optString("Id").equals(click.optString("ActionId"));
                if (!known) {
                    send(exchange, 400, "text/plain", "Unknown session or action".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                synchronized (clicks) {
                    clicks.add(click.getString("SessionId") + " " + click.getString("ActionId"));
                }
                send(exchange, 200, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 404, "text/plain", new byte[0]);
            }
        } catch (Exception e) {
            send(exchange, 500, "text/plain", String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The entry's result with a new session and its relative addresses made absolute; 404 for none. */
    private void answer(HttpExchange exchange, JSONObject entry) throws Exception {
        if (entry == null) {
            send(exchange, 404, "text/plain", "No match".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String text = entry.getJSONObject("Result").toString().replaceAll("\"pictures\\\\?/", "\"" + url() + "pictures/");
        JSONObject result = new JSONObject(text);
        String session = UUID.randomUUID().toString();
        result.put("SessionId", session);
        sessions.put(session, result);
        send(exchange, 200, "application/json", result.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Bit i is set when pixel i of the 8 × 8 grey picture is brighter than the mean. */
    static long hash(BufferedImage image) {
        BufferedImage small = new BufferedImage(8, 8, BufferedImage.TYPE_BYTE_GRAY);
        Graphics2D g = small.createGraphics();
        g.drawImage(image, 0, 0, 8, 8, null);
        g.dispose();
        int[] grey = small.getRaster().getPixels(0, 0, 8, 8, new int[64]);
        long sum = 0;
        for (int value : grey)
            sum += value;
        long hash = 0;
        for (int i = 0; i < 64; i++)
            if (grey[i] * 64L > sum)
                hash |= 1L << i;
        return hash;
    }

    private static byte[] picture(String name) throws IOException {
        try (InputStream in = WebService.class.getResourceAsStream(name)) {
            if (in == null)
                throw new IOException("no picture " + name);
            return in.readAllBytes();
        }
    }

    private static String resource(String name) throws IOException {
        try (Scanner scanner = new Scanner(WebService.class.getResourceAsStream(name), StandardCharsets.UTF_8.name())) {
            return scanner.useDelimiter("\\A").next();
        }
    }
}
