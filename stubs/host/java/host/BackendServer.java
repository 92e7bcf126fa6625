/*
 * Stand-in for the app's backend (https://<host>/api/public/api/<name>), which can't be had here.
 * A small HTTP server on 127.0.0.1 that answers from stubs/backend/data.json: it posts back the
 * envelope {code, message, cause, data} that GsonRequest reads, issues guest tokens and refuses
 * any other token with 401 "Token Expired." and a new one, and serves each image that the data
 * names as a small solid PNG of its colour under /images/<name>.png.
 */
package host;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

public final class BackendServer {
    private static final String API = "/api/public/api/";
    private final JsonObject data;
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final HttpServer server;
    /** How a token that this server didn't issue is refused: 401 with a new token, unless a test changes it. */
    public volatile int refusalCode = 401;
    public volatile boolean refusalRenews = true;
    public final AtomicInteger refusals = new AtomicInteger();

    public BackendServer(int port) throws IOException {
        this(port, "stubs/backend/data.json");
    }

    public BackendServer(int port, String dataFile) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(dataFile)),
                StandardCharsets.UTF_8)).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(API, this::api);
        server.createContext("/images/", this::image);
        server.start();
    }

    /** The base URL that the app's backend.url setting takes. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void api(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(API.length());
        JsonObject body;
        try (InputStreamReader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            JsonElement parsed = JsonParser.parseReader(reader);
            body = parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            body = new JsonObject();
        }
        JsonObject reply;
        if (name.equals("doLoginForGuest")) {
            reply = envelope(200, "Login successfully.", token("token"));
        } else if (!tokens.contains(bearer(exchange))) {
            refusals.incrementAndGet();
            reply = envelope(refusalCode, "Token Expired.", refusalRenews ? token("new_token") : new JsonObject());
        } else {
            reply = answer(name, body);
        }
        send(exchange, 200, "application/json", reply.toString().replace("{base}", url())
                .getBytes(StandardCharsets.UTF_8));
    }

    private JsonObject answer(String name, JsonObject body) {
        JsonObject out = new JsonObject();
        switch (name) {
            case "getSampleImagesForMobile":
                if (!body.has("sub_category_id")) return missing("sub_category_id");
                out.add("image_list", list("featured", field(body, "sub_category_id"),
                        "original_compressed_img", "display_compressed_img"));
                return envelope(200, "Sample images fetched successfully.", out);
            case "getLink":
                if (!body.has("sub_category_id")) return missing("sub_category_id");
                out.add("link_list", list("links", field(body, "sub_category_id") + "/" + field(body, "platform"),
                        "app_logo_compressed_img", "app_logo_original_img", "app_logo_thumbnail_img",
                        "compressed_img", "original_img", "thumbnail_img"));
                return envelope(200, "Links fetched successfully.", out);
            case "getCatalogBySubCategoryId":
                if (!body.has("sub_category_id")) return missing("sub_category_id");
                JsonArray catalogs = list("catalogs", field(body, "sub_category_id"),
                        "compressed_img", "original_img", "thumbnail_img");
                out.addProperty("total_record", catalogs.size());
                out.add("last_sync_time", data.get("last_sync_time"));
                out.add("category_list", catalogs);
                return envelope(200, "Catalogs fetched successfully.", out);
            case "getImagesByCatalogId":
                if (!body.has("catalog_id")) return missing("catalog_id");
                JsonArray images = new JsonArray();
                for (String catalogId : catalogIds(field(body, "catalog_id"))) {
                    images.addAll(list("catalog_images", catalogId, "compressed_img", "original_img", "thumbnail_img"));
                }
                // A catalog with no images answers without an image list.
                if (images.size() > 0) out.add("image_list", images);
                out.addProperty("is_next_page", false);
                return envelope(200, "Images fetched successfully.", out);
            case "getAllCategory":
                int page = body.has("page") ? body.get("page").getAsInt() : 1;
                int size = data.get("page_size").getAsInt();
                JsonArray all = expand(data.getAsJsonArray("categories"), "thumbnail_category_img");
                JsonArray part = new JsonArray();
                for (int i = (page - 1) * size; i >= 0 && i < Math.min(all.size(), page * size); i++) {
                    part.add(all.get(i));
                }
                out.add("category_list", part);
                out.addProperty("is_next_page", page * size < all.size());
                return envelope(200, "Categories fetched successfully.", out);
            default:
                return envelope(404, "Api " + name + " not found.", new JsonObject());
        }
    }

    /** Catalog -1 stands for the featured catalogs: those the data marks is_featured 1. */
    private List<String> catalogIds(String catalogId) {
        if (!catalogId.equals("-1")) return Collections.singletonList(catalogId);
        List<String> featured = new ArrayList<>();
        for (Map.Entry<String, JsonElement> subCategory : data.getAsJsonObject("catalogs").entrySet()) {
            for (JsonElement catalog : subCategory.getValue().getAsJsonArray()) {
                if (catalog.getAsJsonObject().get("is_featured").getAsInt() == 1) {
                    featured.add(catalog.getAsJsonObject().get("catalog_id").getAsString());
                }
            }
        }
        return featured;
    }

    private static String field(JsonObject body, String key) {
        return body.has(key) && !body.get(key).isJsonNull() ? body.get(key).getAsString() : "";
    }

    private JsonArray list(String table, String key, String... imageFields) {
        JsonObject byKey = data.getAsJsonObject(table);
        return byKey.has(key) ? expand(byKey.getAsJsonArray(key), imageFields) : new JsonArray();
    }

    /** Copies each record, turning its "image" name into the image URLs the app reads. */
    private static JsonArray expand(JsonArray records, String... imageFields) {
        JsonArray out = new JsonArray();
        for (JsonElement element : records) {
            JsonObject record = element.getAsJsonObject().deepCopy();
            JsonElement image = record.remove("image");
            for (String imageField : imageFields) {
                record.addProperty(imageField, "{base}/images/" + image.getAsString() + ".png");
            }
            out.add(record);
        }
        return out;
    }

    private JsonObject token(String key) {
        String token = UUID.randomUUID().toString();
        tokens.add(token);
        JsonObject out = new JsonObject();
        out.addProperty(key, token);
        return out;
    }

    private static String bearer(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        return header != null && header.startsWith("Bearer ") ? header.substring(7) : "";
    }

    private static JsonObject missing(String key) {
        return envelope(201, "Required field " + key + " is missing or empty.", new JsonObject());
    }

    private static JsonObject envelope(int code, String message, JsonObject payload) {
        JsonObject out = new JsonObject();
        out.addProperty("code", code);
        out.addProperty("message", message);
        out.addProperty("cause", "");
        out.add("data", payload);
        return out;
    }

    private void image(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/images/".length()).replace(".png", "");
        JsonObject colours = data.getAsJsonObject("images");
        if (!colours.has(name)) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.decode(colours.get(name).getAsString()).getRGB();
        for (int y = 0; y < 96; y++) {
            for (int x = 0; x < 96; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        send(exchange, 200, "image/png", png.toByteArray());
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type + (type.startsWith("image") ? "" : "; charset=utf-8"));
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
