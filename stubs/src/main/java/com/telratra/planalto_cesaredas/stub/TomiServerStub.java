/*
 * Stand-in for the app's server, which can't be had: a small working replacement that serves the
 * calls of services/TOMIServices from stubs/data.json. Every answer is computed from the request;
 * accounts, their pictures and their clipped posts are kept in memory while it runs.
 *
 * Start: mvn -q -f stubs/pom.xml compile exec:java -Dexec.args=8080   (or PORT=8080; default 8080)
 * Tests: TomiServerStub.start(0) returns the bound port.
 */
package com.telratra.planalto_cesaredas.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TomiServerStub {

    private static final Gson GSON = new Gson();

    private final JsonObject data;
    private final Map<Integer, String> slugs = new HashMap<>();
    private final List<Account> accounts = new ArrayList<>();

    private static class Account {
        int id;
        String name, email, password, apikey, socialId, provider, createdAt;
        byte[] image;
        final Map<Integer, JsonObject> clips = new LinkedHashMap<>();
    }

    public static void main(String[] args) throws IOException {
        String port = args.length > 0 ? args[0] : System.getenv().getOrDefault("PORT", "8080");
        System.out.println("Server stand-in listening on port " + start(Integer.parseInt(port)));
    }

    /** Starts a stand-in with fresh accounts on the port (0 = any free one); returns the bound port. */
    public static int start(int port) throws IOException {
        TomiServerStub stub = new TomiServerStub(loadData());
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", stub::handle);
        server.start();
        return server.getAddress().getPort();
    }

    /** The data file: -Dstub.data, else stubs/data.json from the project folder, else data.json from stubs/. */
    private static JsonObject loadData() throws IOException {
        for (String name : new String[]{System.getProperty("stub.data", ""), "stubs/data.json", "data.json"}) {
            if (!name.isEmpty() && Files.isRegularFile(Path.of(name))) {
                return JsonParser.parseString(Files.readString(Path.of(name))).getAsJsonObject();
            }
        }
        throw new IOException("stubs/data.json not found: run from the project or stubs/ folder, or set -Dstub.data");
    }

    private TomiServerStub(JsonObject data) {
        this.data = data;
        for (String list : new String[]{"agendaCategories", "directoryCategories"}) {
            for (JsonElement category : data.getAsJsonArray(list)) {
                JsonObject c = category.getAsJsonObject();
                slugs.put(c.get("categoryID").getAsInt(), c.get("categorySlug").getAsString());
                if (c.has("children")) {
                    for (JsonElement child : c.getAsJsonArray("children")) {
                        slugs.put(child.getAsJsonObject().get("categoryID").getAsInt(), child.getAsJsonObject().get("categorySlug").getAsString());
                    }
                }
            }
        }
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        byte[] out;
        String type = "application/json; charset=utf-8";
        try {
            String path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            Map<String, String> p = new HashMap<>();
            Map<String, byte[]> files = new HashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), p);
            byte[] body = exchange.getRequestBody().readAllBytes();
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            if (contentType != null && contentType.startsWith("multipart/form-data")) {
                parseMultipart(body, contentType.substring(contentType.indexOf("boundary=") + 9), p, files);
            } else {
                parseForm(new String(body, StandardCharsets.UTF_8), p);
            }
            Account user = find(a -> a.apikey.equals(exchange.getRequestHeaders().getFirst("apikey")));
            String host = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
            Object answer = answer(exchange.getRequestMethod() + " " + path, p, files, user, host);
            if (answer instanceof byte[]) {
                out = (byte[]) answer;
                type = "image/jpeg";
            } else {
                out = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
            }
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, out.length);
        } catch (RuntimeException e) {
            out = GSON.toJson(result(1, "Bad request: " + e)).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(400, out.length);
        }
        exchange.getResponseBody().write(out);
        exchange.close();
    }

    private Object answer(String call, Map<String, String> p, Map<String, byte[]> files, Account user, String host) {
        if (call.startsWith("GET image/")) {
            Account a = find(x -> call.equals("GET image/" + x.id));
            return a != null && a.image != null ? a.image : result(1, "No such picture.");
        }
        switch (call) {
            case "GET municipios":
                return listData(data.getAsJsonArray("municipios"));
            case "GET agenda/categories":
                return listData(data.getAsJsonArray("agendaCategories"));
            case "GET directory/categories":
                return listData(data.getAsJsonArray("directoryCategories"));
            case "GET agenda":
                return filter("agenda", near(p));
            case "GET directory": {
                Set<String> wanted = split(p.get("categories"));
                return filter("directory", near(p).and(post -> wanted.isEmpty() || hasAny(slugsOf(post), wanted)));
            }
            case "GET posts": {
                Set<String> ids = split(p.get("ids"));
                return posts(post -> ids.contains(post.get("postID").getAsString()));
            }
            case "GET search": {
                Set<String> categories = split(p.get("categories"));
                Set<String> municipios = split(p.get("municipios"));
                return posts(post -> (categories.isEmpty() || hasAny(slugsOf(post), categories))
                        && (municipios.isEmpty() || hasAny(split(join(post.getAsJsonArray("municipios"))), municipios)));
            }
            case "POST login": {
                Account a = find(x -> x.email.equalsIgnoreCase(p.get("email")));
                return a != null && a.password.equals(p.get("password")) ? user(a, host) : result(1, "Wrong e-mail or password.");
            }
            case "POST login/social": {
                String socialId = p.get("social_id");
                Account a = find(x -> socialId != null && socialId.equals(x.socialId));
                if (a == null) {
                    a = find(x -> x.email.equalsIgnoreCase(p.get("email")));
                }
                if (a == null) {
                    return result(0, "start_sign");
                }
                if (a.socialId == null && !"1".equals(p.get("force_join"))) {
                    return result(0, "force_join");
                }
                if (a.socialId == null) {
                    a.socialId = socialId;
                    a.provider = p.get("provider");
                }
                return user(a, host);
            }
            case "POST register": {
                if (blank(p.get("name")) || blank(p.get("email")) || blank(p.get("password"))) {
                    return result(1, "Name, e-mail and password are required.");
                }
                if (find(x -> x.email.equalsIgnoreCase(p.get("email"))) != null) {
                    return result(1, "This e-mail is already registered.");
                }
                Account a = new Account();
                a.id = accounts.size() + 1;
                a.name = p.get("name");
                a.email = p.get("email");
                a.password = p.get("password");
                a.socialId = blank(p.get("social_id")) ? null : p.get("social_id");
                a.provider = p.get("provider");
                a.apikey = UUID.randomUUID().toString().replace("-", "");
                a.createdAt = LocalDateTime.now().withNano(0).toString().replace('T', ' ');
                a.image = files.get("imagefile");
                accounts.add(a);
                return result(0, "Account created. You can now log in.");
            }
            case "POST password/forgot":
                return find(x -> x.email.equalsIgnoreCase(p.get("email"))) != null
                        ? result(0, "We sent you an e-mail to reset your password.")
                        : result(1, "There is no account with this e-mail.");
        }
        if (!call.equals("GET me") && !call.equals("POST me") && !call.equals("POST clip")) {
            return result(1, "Unknown call: " + call);
        }
        if (user == null) {
            return result(1, "Your session has expired. Please log in again.");
        }
        if (call.equals("POST me")) {
            if (!blank(p.get("new_password"))) {
                if (!user.password.equals(p.get("password"))) {
                    return result(1, "The current password is wrong.");
                }
                user.password = p.get("new_password");
            }
            if (!blank(p.get("name"))) {
                user.name = p.get("name");
            }
        } else if (call.equals("POST clip")) {
            int id = Integer.parseInt(p.get("resource_id"));
            boolean wish = isTrue(p.get("is_wish")), visited = isTrue(p.get("is_visited"));
            if (!wish && !visited) {
                user.clips.remove(id);
                return result(0, "Removed.");
            }
            JsonObject clip = new JsonObject();
            clip.addProperty("id", String.valueOf(user.id * 10000 + id));
            clip.addProperty("resource_id", String.valueOf(id));
            clip.addProperty("tag", p.get("tag"));
            clip.addProperty("is_wish", wish ? "1" : "0");
            clip.addProperty("is_visited", visited ? "1" : "0");
            clip.addProperty("user_id", String.valueOf(user.id));
            clip.addProperty("last_update", LocalDateTime.now().withNano(0).toString().replace('T', ' '));
            clip.addProperty("deleted", "0");
            user.clips.put(id, clip);
            return result(0, "Saved.");
        }
        return user(user, host);
    }

    private Predicate<JsonObject> near(Map<String, String> p) {
        double lat = Double.parseDouble(p.get("lat")), lng = Double.parseDouble(p.get("lng"));
        double radius = data.get("radiusKm").getAsDouble();
        return post -> {
            JsonObject c = post.getAsJsonObject("coordinates");
            double dLat = Math.toRadians(c.get("latitude").getAsDouble() - lat);
            double dLng = Math.toRadians(c.get("longitude").getAsDouble() - lng);
            double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat))
                    * Math.cos(Math.toRadians(c.get("latitude").getAsDouble())) * Math.pow(Math.sin(dLng / 2), 2);
            return 2 * 6371 * Math.asin(Math.sqrt(h)) <= radius;
        };
    }

    private JsonArray filter(String list, Predicate<JsonObject> test) {
        JsonArray out = new JsonArray();
        for (JsonElement post : data.getAsJsonArray(list)) {
            if (test.test(post.getAsJsonObject())) {
                out.add(post);
            }
        }
        return out;
    }

    private JsonObject posts(Predicate<JsonObject> test) {
        JsonObject out = new JsonObject();
        out.add("agendaList", filter("agenda", test));
        out.add("directoryList", filter("directory", test));
        return out;
    }

    /** Slugs of a post's categories: agenda category ids, or a place's sub-categories and their parents. */
    private Set<String> slugsOf(JsonObject post) {
        Set<String> out = new HashSet<>();
        for (JsonElement id : post.getAsJsonArray("categories")) {
            out.add(slugs.get(id.getAsInt()));
        }
        if (post.has("allCategories")) {
            for (JsonElement c : post.getAsJsonArray("allCategories")) {
                out.add(slugs.get(c.getAsJsonObject().get("categoryId").getAsInt()));
                out.add(slugs.get(c.getAsJsonObject().get("parentId").getAsInt()));
            }
        }
        out.remove(null);
        return out;
    }

    private JsonObject listData(JsonArray list) {
        JsonObject inner = new JsonObject();
        inner.addProperty("code", 200);
        inner.addProperty("status", 1);
        inner.addProperty("total", list.size());
        inner.add("categories", list);
        JsonObject out = new JsonObject();
        out.add("data", inner);
        return out;
    }

    private JsonObject user(Account a, String host) {
        JsonObject u = new JsonObject();
        u.addProperty("id", String.valueOf(a.id));
        u.addProperty("name", a.name);
        u.addProperty("email", a.email);
        u.addProperty("apikey", a.apikey);
        u.addProperty("app_package_name", "com.telratra.planalto_cesaredas");
        u.addProperty("gender", "0");
        u.addProperty("country", "PT");
        u.addProperty("created_at", a.createdAt);
        u.addProperty("confirmed", "1");
        u.addProperty("profile_image", a.image != null ? host + "image/" + a.id : "");
        u.add("clipped", GSON.toJsonTree(a.clips.values()));
        JsonObject out = result(0, "");
        out.add("user", u);
        return out;
    }

    private static JsonObject result(int error, String message) {
        JsonObject out = new JsonObject();
        out.addProperty("error", error);
        out.addProperty("message", message);
        return out;
    }

    private Account find(Predicate<Account> test) {
        for (Account a : accounts) {
            if (test.test(a)) {
                return a;
            }
        }
        return null;
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static boolean isTrue(String s) {
        return "1".equals(s) || "true".equalsIgnoreCase(s);
    }

    private static boolean hasAny(Set<String> values, Set<String> wanted) {
        for (String v : values) {
            if (wanted.contains(v)) {
                return true;
            }
        }
        return false;
    }

    private static Set<String> split(String csv) {
        Set<String> out = new TreeSet<>(Arrays.asList(csv == null ? new String[0] : csv.split(",")));
        out.remove("");
        return out;
    }

    private static String join(JsonArray array) {
        StringBuilder out = new StringBuilder();
        for (JsonElement e : array) {
            out.append(e.getAsString()).append(',');
        }
        return out.toString();
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            into.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    /** Text parts go to fields, parts with a file name to files. Bytes are kept 1:1 through ISO-8859-1. */
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> fields, Map<String, byte[]> files) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String head = part.substring(0, split);
            String content = part.substring(split + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (!name.find()) {
                continue;
            }
            if (head.contains("filename=")) {
                files.put(name.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
            } else {
                fields.put(name.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }
}
