// Stand-in for the app's api.ashx server: computes every reply from one data file (api-data.json).
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;

public class ApiServer {

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final File dataFile;
    private final File filesDir;
    private JsonObject data;
    private List<JsonObject> areas;
    private HttpServer server;

    public ApiServer(File dataFile) {
        this.dataFile = dataFile;
        this.filesDir = new File(dataFile.getAbsoluteFile().getParentFile(), "files");
    }

    /** Reads the data file, binds 127.0.0.1:port (0 = any free port) and returns the port. */
    public int start(int port) {
        try (Reader r = new InputStreamReader(new FileInputStream(dataFile), StandardCharsets.UTF_8)) {
            data = GSON.fromJson(r, JsonObject.class);
            areas = new ArrayList<>();
            data.getAsJsonArray("areas").forEach(e -> areas.add(e.getAsJsonObject()));
            // The city row (pi_pater_id 0) takes its name from "city".
            children(0).forEach(row -> row.add("pi_city", data.get("city")));
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/api.ashx", this::api);
        server.createContext("/files/", this::file);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8001;
        File file = new File(args.length > 1 ? args[1] : "stubs/server/api-data.json");
        int p = new ApiServer(file).start(port);
        System.out.println("API server at http://127.0.0.1:" + p + "/");
    }

    private void api(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        String host = ex.getRequestHeaders().getFirst("Host");
        String base = "http://" + (host != null ? host : "127.0.0.1:" + server.getAddress().getPort()) + "/";
        JsonObject reply;
        try {
            reply = reply(q, base);
        } catch (IllegalArgumentException e) {
            // No "Result" key: the app then shows the Message.
            reply = obj("Message", e.getMessage());
        }
        send(ex, 200, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    private JsonObject reply(Map<String, String> q, String base) {
        String action = arg(q, "action");
        if (action == null) {
            throw new IllegalArgumentException("缺少参数: action");
        }
        switch (action) {
            case "GetSystemSetting": {
                String version = data.get("versionCode").getAsString();
                String apk = data.get("apk").getAsString();
                // ID 1 + ID 2 = the update/share link, ID 3 = the newest versionCode.
                JsonObject r = ok(toArray(Arrays.asList(obj("ID", "1", "Value", base),
                        obj("ID", "2", "Value", apk), obj("ID", "3", "Value", version))));
                r.addProperty("version", version);
                r.addProperty("install_url", base + apk);
                return r;
            }
            case "GetApplicationStart": {
                List<JsonObject> pics = new ArrayList<>();
                for (JsonElement e : data.getAsJsonArray("startPictures")) {
                    pics.add(obj("im_path", base + "files/" + e.getAsString()));
                }
                return ok(paged(pics, num(q, "PageSize", 10), num(q, "PageIndex", 1)));
            }
            case "GetNews":
                return ok(news(q, base));
            case "GetCityArea":
                return ok(tree(0));
            case "GetStatisticAnalyze":
                return ok(toArray(statistic(q)));
            default:
                throw new IllegalArgumentException("未知的操作: " + action);
        }
    }

    private JsonObject news(Map<String, String> q, String base) {
        int type = num(q, "type", -1);
        JsonArray list = data.getAsJsonObject("news").getAsJsonArray(String.valueOf(type));
        if (list == null) {
            throw new IllegalArgumentException("没有这个新闻类型: " + type);
        }
        List<JsonElement> sorted = new ArrayList<>();
        list.forEach(sorted::add);
        // Newest first; peta_rn is the row number in this whole list.
        sorted.sort(Comparator.comparing((JsonElement e) -> e.getAsJsonObject().get("time").getAsString()).reversed());
        List<JsonObject> items = new ArrayList<>();
        for (int i = 0; i < sorted.size(); i++) {
            JsonObject n = sorted.get(i).getAsJsonObject();
            String content = "<p>" + n.get("desc").getAsString() + "</p>";
            if (n.has("pic")) {
                content += "<p><img src=\"" + base + "files/" + n.get("pic").getAsString() + "\"/></p>";
            }
            JsonObject item = new JsonObject();
            item.addProperty("peta_rn", i + 1);
            item.add("bi_id", n.get("id"));
            item.add("bi_title", n.get("title"));
            item.addProperty("bi_content", content);
            item.add("bi_upd_time", n.get("time"));
            item.add("description", n.get("desc"));
            items.add(item);
        }
        return paged(items, num(q, "PageSize", 10), num(q, "PageIndex", 1));
    }

    private List<JsonObject> statistic(Map<String, String> q) {
        List<JsonObject> rows = areas;
        if (arg(q, "AreaNumber") != null) {
            int id = num(q, "AreaNumber", -1);
            rows = children(id);
            if (rows.isEmpty()) {
                rows = filter("pi_id", id, null);
            }
        } else if (arg(q, "AreaName") != null) {
            rows = filter(null, 0, arg(q, "AreaName"));
        }
        return arg(q, "PageSize") != null ? page(rows, num(q, "PageSize", 10), num(q, "PageIndex", 1)) : rows;
    }

    private List<JsonObject> children(int parent) {
        return filter("pi_pater_id", parent, null);
    }

    /** The area rows whose int field equals value, or (field null) whose name contains text. */
    private List<JsonObject> filter(String field, int value, String text) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject row : areas) {
            if (field != null ? row.get(field).getAsInt() == value : row.get("pi_city").getAsString().contains(text)) {
                list.add(row);
            }
        }
        return list;
    }

    /** The nested {pi_id, pi_city, Items} nodes of the areas under parent. */
    private JsonArray tree(int parent) {
        JsonArray nodes = new JsonArray();
        for (JsonObject row : children(parent)) {
            JsonObject node = new JsonObject();
            node.add("pi_id", row.get("pi_id"));
            node.add("pi_city", row.get("pi_city"));
            node.add("Items", tree(row.get("pi_id").getAsInt()));
            nodes.add(node);
        }
        return nodes;
    }

    private static JsonObject ok(JsonElement payload) {
        JsonObject r = new JsonObject();
        r.addProperty("Result", true);
        r.addProperty("Message", "");
        r.add("Data", payload);
        return r;
    }

    private static JsonObject obj(String... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            o.addProperty(keysAndValues[i], keysAndValues[i + 1]);
        }
        return o;
    }

    private static JsonObject paged(List<JsonObject> all, int size, int index) {
        JsonObject d = new JsonObject();
        d.addProperty("Total", all.size());
        d.add("Items", toArray(page(all, size, index)));
        return d;
    }

    private static List<JsonObject> page(List<JsonObject> all, int size, int index) {
        int from = Math.min(all.size(), Math.max(0, (index - 1) * size));
        return all.subList(from, Math.min(all.size(), from + Math.max(0, size)));
    }

    private static JsonArray toArray(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        list.forEach(a::add);
        return a;
    }

    /** The parameter's value (names are matched without case), or null when absent or empty. */
    private static String arg(Map<String, String> q, String name) {
        return q.get(name.toLowerCase(Locale.ROOT));
    }

    /** The int parameter, or def when absent; a negative def marks it required. */
    private static int num(Map<String, String> q, String name, int def) {
        if (arg(q, name) == null) {
            if (def < 0) {
                throw new IllegalArgumentException("缺少参数: " + name);
            }
            return def;
        }
        try {
            return Integer.parseInt(arg(q, name).trim());
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("参数不是数字: " + name);
        }
    }

    /** Non-empty query parameters by lower-cased name (the app sends both PageSize and pagesize). */
    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<>();
        for (String pair : raw != null ? raw.split("&") : new String[0]) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2 && !kv[1].isEmpty()) {
                q.put(URLDecoder.decode(kv[0], "UTF-8").toLowerCase(Locale.ROOT), URLDecoder.decode(kv[1], "UTF-8"));
            }
        }
        return q;
    }

    private void file(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/files/".length());
        File f = new File(filesDir, name);
        if (name.isEmpty() || name.contains("/") || name.contains("..") || !f.isFile()) {
            send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String lower = name.toLowerCase(Locale.ROOT);
        String type = lower.endsWith(".png") ? "image/png"
                : lower.endsWith(".jpg") || lower.endsWith(".jpeg") ? "image/jpeg"
                : lower.endsWith(".apk") ? "application/vnd.android.package-archive"
                : "application/octet-stream";
        send(ex, 200, type, Files.readAllBytes(f.toPath()));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
