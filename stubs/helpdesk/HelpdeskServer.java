// Stand-in for the customer's helpdesk server (https://<UserInfo.helpAddress>/sdkmobile/...), which can't be had here:
// an in-process HTTPS server on 127.0.0.1 and a free port, with an in-memory store seeded from stubs/helpdesk/data.json.
// Tests and the example start it and point UserInfo.helpAddress at address(); start() makes this JVM trust its certificate.
package helpdesk;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONObject;

public class HelpdeskServer {
    public static final String FOLDER = "stubs/helpdesk/";
    private static final String PREFIX = "/sdkmobile/";
    private static final Pattern NAME = Pattern.compile(" name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    private final HttpsServer server;
    private final JSONObject data;
    private final Map<String, Route> routes = new HashMap<>();
    private final Set<String> pushTokens = new HashSet<>();
    /** Uploaded files by token: [0] is the name, [1] the bytes. */
    private final Map<String, Object[]> files = new HashMap<>();
    /** Chat tokens given by init/ImUser, to the user each names. */
    private final Map<String, JSONObject> chatTokens = new HashMap<>();

    private interface Route {
        JSONObject handle(Call call) throws Exception;
    }

    /** One request: its query and body fields, its uploaded files (name to bytes), and the app and user they name. */
    private static class Call {
        final Map<String, String> params = new HashMap<>();
        final Map<String, byte[]> uploads = new LinkedHashMap<>();
        JSONObject app;
        JSONObject user;

        int intParam(String key, int def) {
            String value = params.get(key);
            return value == null ? def : Integer.parseInt(value);
        }
    }

    public static HelpdeskServer start() throws Exception {
        return new HelpdeskServer();
    }

    private HelpdeskServer() throws Exception {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get(FOLDER + "data.json")), StandardCharsets.UTF_8));
        SSLContext ssl = sslContext();
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::serve);
        routes.put("init/verify", this::verify);
        routes.put("init/EndUserSaveToken", call -> {
            pushTokens.add(call.params.get("device_token"));
            return ok();
        });
        routes.put("init/EndUserDelToken", call -> pushTokens.remove(call.params.get("device_token"))
                ? ok().put("message", "删除成功") : error("Token不存在"));
        routes.put("ticketFields/active", call -> ok().put("ticket_fields", data.getJSONArray("ticket_fields")));
        routes.put("requests/view", call -> {
            JSONObject ticket = ticket(call);
            return ticket == null ? error("工单不存在") : ok().put("ticket_field", ticket.getJSONArray("fields"));
        });
        routes.put("requests/comments", call -> {
            JSONObject ticket = ticket(call);
            return ticket == null ? error("工单不存在") : page(call, ticket.getJSONArray("comments"), "comments")
                    .put("request", new JSONObject().put("id", ticket.get("id")).put("status", ticket.get("status")));
        });
        routes.put("requests/update", this::reply);
        routes.put("requests/create", this::create);
        routes.put("requests/list", call -> page(call, requests(call), "requests"));
        routes.put("posts/list", call -> page(call, posts(null), "posts"));
        routes.put("forums/posts", call -> {
            JSONObject forum = find(forums(), "id", call.params.get("forum_id"));
            return forum == null ? error("分区不存在") : page(call, forum.getJSONArray("posts"), "posts");
        });
        routes.put("posts/search", call -> page(call, posts(call.params.get("query")), "posts"));
        routes.put("categories/list", call -> page(call, data.getJSONArray("categories"), "categories"));
        routes.put("categories/forums", call -> {
            JSONObject category = find(data.getJSONArray("categories"), "id", call.params.get("category_id"));
            return category == null ? error("分类不存在") : page(call, category.getJSONArray("forums"), "forums");
        });
        routes.put("forums/list", call -> page(call, forums(), "forums"));
        routes.put("posts/view", call -> {
            JSONObject post = find(posts(null), "id", call.params.get("post_id"));
            return post == null ? error("文档不存在") : ok().put("post", post);
        });
        routes.put("attachments/create", this::upload);
        routes.put("init/ImUser", call -> {
            String token = UUID.randomUUID().toString();
            chatTokens.put(token, call.user);
            return ok().put("token", token);
        });
        routes.put("kchat/upload", this::upload);
        server.start();
    }

    /**
     * Serves with this stand-in's certificate and makes this JVM's HTTPS clients trust it. It speaks TLS 1.2: over TLS 1.3
     * the session tickets a server sends after the handshake can reach the client in one read with the first answer, and
     * the TLS socket in the tests then now and then waited for more and never returned that answer (seen on the chat
     * connection, a few times in a thousand, more on a busy machine).
     */
    public static SSLContext sslContext() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(FOLDER + "helpdesk.p12")) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
        trusted.load(null, null);
        trusted.setCertificateEntry("stub", keys.getCertificate("stub"));
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "changeit".toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trusted);
        SSLContext ssl = SSLContext.getInstance("TLSv1.2");
        ssl.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        SSLContext.setDefault(ssl);
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
        return ssl;
    }

    /** The value for UserInfo.helpAddress: "127.0.0.1:PORT". */
    public String address() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized boolean holdsPushToken(String token) {
        return pushTokens.contains(token);
    }

    /** The helpdesk side (an agent) sets a ticket's status; an "已关闭" ticket refuses replies. */
    public synchronized void setTicketStatus(String ticketId, String status) throws Exception {
        find(data.getJSONArray("tickets"), "id", ticketId).put("status", status);
    }

    /** The helpdesk side (an agent) comments on a ticket. */
    public synchronized void addComment(String ticketId, String content) throws Exception {
        find(data.getJSONArray("tickets"), "id", ticketId).getJSONArray("comments").put(new JSONObject()
                .put("author_name", "客服小王").put("content", content).put("created_at", "2026-12-01 10:00:00"));
    }

    /** The helpdesk side (an agent) writes a post into a forum. */
    public synchronized void addPost(String forumId, String title) throws Exception {
        find(forums(), "id", forumId).getJSONArray("posts").put(new JSONObject().put("id", 1000 + posts(null).length())
                .put("title", title).put("content", "<p>" + title + "</p>"));
    }

    private void serve(HttpExchange exchange) {
        try {
            Call call = new Call();
            parseForm(exchange.getRequestURI().getRawQuery(), call.params);
            byte[] body = exchange.getRequestBody().readAllBytes();
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/")) {
                parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), call);
            } else {
                parseForm(new String(body, StandardCharsets.UTF_8), call.params);
            }
            String path = exchange.getRequestURI().getPath().substring(PREFIX.length());
            byte[] out;
            int status = 200;
            synchronized (this) {
                Object[] file = path.startsWith("files/") ? files.get(path.substring(6)) : null;
                if (file != null) {
                    out = (byte[]) file[1];
                } else if (!routes.containsKey(path)) {
                    status = 404;
                    out = error("接口不存在").toString().getBytes(StandardCharsets.UTF_8);
                } else {
                    out = answer(routes.get(path), call, path).toString().getBytes(StandardCharsets.UTF_8);
                    exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                }
            }
            exchange.sendResponseHeaders(status, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            exchange.close();
        }
    }

    /** Every call names a known app; all but init/verify, init/EndUser* and attachments/create also name one of its users (by email, else phone). */
    private JSONObject answer(Route route, Call call, String path) throws Exception {
        call.app = find(data.getJSONArray("apps"), "appid", call.params.get("appid"));
        if (call.app == null) {
            return error("appid无效");
        }
        JSONArray users = call.app.getJSONArray("users");
        call.user = call.params.containsKey("email") ? find(users, "email", call.params.get("email"))
                : find(users, "phone", call.params.get("phone"));
        if (call.user == null && !path.equals("init/verify") && !path.startsWith("init/EndUser")
                && !path.equals("attachments/create")) {
            return error("用户不存在");
        }
        return route.handle(call);
    }

    /** Logs the user in, registering one it does not know yet. */
    private JSONObject verify(Call call) throws Exception {
        if (call.user == null) {
            call.user = new JSONObject().put("email", call.params.getOrDefault("email", ""))
                    .put("phone", call.params.getOrDefault("phone", "")).put("name", call.params.getOrDefault("name", ""));
            call.app.getJSONArray("users").put(call.user);
        }
        return ok().put("user", call.user);
    }

    /** Adds the user's comment, with the uploaded files named by the "uploads" tokens, to an open ticket. */
    private JSONObject reply(Call call) throws Exception {
        JSONObject ticket = ticket(call);
        if (ticket == null || "已关闭".equals(ticket.getString("status"))) {
            return error(ticket == null ? "工单不存在" : "工单已关闭");
        }
        JSONArray tokens = new JSONArray(call.params.getOrDefault("uploads", "[]"));
        JSONArray attachments = new JSONArray();
        for (int i = 0; i < tokens.length(); i++) {
            String token = tokens.getString(i);
            if (!files.containsKey(token)) {
                return error("附件不存在");
            }
            attachments.put(new JSONObject().put("name", files.get(token)[0]).put("token", token).put("content_url", fileUrl(token)));
        }
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        ticket.getJSONArray("comments").put(new JSONObject().put("author_name", call.user.optString("name"))
                .put("content", call.params.get("content")).put("created_at", now).put("attachments", attachments));
        ticket.put("updated_at", now);
        return new JSONObject().put("request", new JSONObject().put("id", ticket.get("id")).put("updated_at", now));
    }

    /** Opens a ticket for the user, titled by the "title" field or else the content, which is its first comment. */
    private JSONObject create(Call call) throws Exception {
        JSONArray tickets = data.getJSONArray("tickets");
        int id = 1;
        for (int i = 0; i < tickets.length(); i++) {
            id = Math.max(id, tickets.getJSONObject(i).getInt("id") + 1);
        }
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        String content = call.params.getOrDefault("content", "");
        tickets.put(new JSONObject().put("id", id).put("email", call.user.getString("email"))
                .put("title", call.params.getOrDefault("title", content)).put("status", "新建").put("updated_at", now)
                .put("fields", new JSONArray()).put("comments", new JSONArray().put(new JSONObject()
                        .put("author_name", call.user.optString("name")).put("content", content).put("created_at", now))));
        return ok().put("request", new JSONObject().put("id", id).put("updated_at", now));
    }

    /** The user's tickets (id, title, status, updated_at), newest first by updated_at; of equal times the later created first. */
    private JSONArray requests(Call call) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        JSONArray tickets = data.getJSONArray("tickets");
        for (int i = tickets.length() - 1; i >= 0; i--) {
            JSONObject ticket = tickets.getJSONObject(i);
            if (ticket.getString("email").equals(call.user.getString("email"))) {
                list.add(new JSONObject().put("id", ticket.get("id")).put("title", ticket.get("title"))
                        .put("status", ticket.get("status")).put("updated_at", ticket.get("updated_at")));
            }
        }
        list.sort((a, b) -> b.optString("updated_at").compareTo(a.optString("updated_at")));
        return new JSONArray(list);
    }

    private JSONObject upload(Call call) throws Exception {
        JSONArray datas = new JSONArray();
        for (Map.Entry<String, byte[]> file : call.uploads.entrySet()) {
            String token = UUID.randomUUID().toString();
            files.put(token, new Object[]{file.getKey(), file.getValue()});
            datas.put(new JSONObject().put("name", file.getKey()).put("token", token).put("content_url", fileUrl(token)));
        }
        return datas.length() == 0 ? error("没有上传文件") : ok().put("datas", datas);
    }

    /** The URL an uploaded file is served at; it ends with "=<file name>", as the chat rows expect. */
    private String fileUrl(String token) throws Exception {
        return "https://" + address() + PREFIX + "files/" + token + "?name=" + URLEncoder.encode((String) files.get(token)[0], "UTF-8");
    }

    /** The user a chat token was given to (ChatServer's visitors), or null. */
    synchronized JSONObject chatUser(String token) {
        return chatTokens.get(token);
    }

    /** Keeps a file as an upload does (ChatServer's agent files) and returns its URL. */
    synchronized String storeFile(String name, byte[] bytes) throws Exception {
        String token = UUID.randomUUID().toString();
        files.put(token, new Object[]{name, bytes});
        return fileUrl(token);
    }

    /** Whether an uploaded file is served at this URL. */
    synchronized boolean holdsFile(String url) throws Exception {
        for (String token : files.keySet()) {
            if (fileUrl(token).equals(url)) {
                return true;
            }
        }
        return false;
    }

    /** The user's ticket named by "ticket_id", or null. */
    private JSONObject ticket(Call call) throws Exception {
        JSONObject ticket = find(data.getJSONArray("tickets"), "id", call.params.get("ticket_id"));
        return ticket != null && ticket.getString("email").equals(call.user.getString("email")) ? ticket : null;
    }

    private JSONArray forums() throws Exception {
        JSONArray forums = new JSONArray();
        JSONArray categories = data.getJSONArray("categories");
        for (int i = 0; i < categories.length(); i++) {
            JSONArray list = categories.getJSONObject(i).getJSONArray("forums");
            for (int j = 0; j < list.length(); j++) {
                forums.put(list.get(j));
            }
        }
        return forums;
    }

    /** The posts whose title or content holds the query (all when null). */
    private JSONArray posts(String query) throws Exception {
        JSONArray forums = forums();
        JSONArray posts = new JSONArray();
        for (int i = 0; i < forums.length(); i++) {
            JSONArray list = forums.getJSONObject(i).getJSONArray("posts");
            for (int j = 0; j < list.length(); j++) {
                JSONObject post = list.getJSONObject(j);
                if (query == null || (post.getString("title") + post.getString("content")).toLowerCase().contains(query.toLowerCase())) {
                    posts.put(post);
                }
            }
        }
        return posts;
    }

    /** One page of items under key, with the paging fields; a missing page is null. */
    private static JSONObject page(Call call, JSONArray items, String key) throws Exception {
        int page = call.intParam("page", 1);
        int perPage = call.intParam("per_page", 10);
        JSONArray slice = new JSONArray();
        for (int i = (page - 1) * perPage; i < Math.min(items.length(), page * perPage); i++) {
            slice.put(items.get(i));
        }
        return new JSONObject().put(key, slice).put("count", items.length())
                .put("next_page", page * perPage < items.length() ? page + 1 : JSONObject.NULL)
                .put("previous_page", page > 1 ? page - 1 : JSONObject.NULL);
    }

    private static JSONObject find(JSONArray array, String key, String value) throws Exception {
        for (int i = 0; value != null && i < array.length(); i++) {
            if (value.equals(array.getJSONObject(i).optString(key))) {
                return array.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject ok() throws Exception {
        return new JSONObject().put("error", 0);
    }

    private static JSONObject error(String message) {
        try {
            return new JSONObject().put("error", 1).put("message", message);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void parseForm(String form, Map<String, String> params) throws Exception {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Call call) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(Pattern.quote("--" + boundary))) {
            int split = part.indexOf("\r\n\r\n");
            Matcher name = NAME.matcher(part);
            if (split < 0 || !name.find() || name.start() > split) {
                continue;
            }
            byte[] content = part.substring(split + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            Matcher filename = FILENAME.matcher(part.substring(0, split));
            if (filename.find()) {
                call.uploads.put(new String(filename.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8), content);
            } else {
                call.params.put(name.group(1), new String(content, StandardCharsets.UTF_8));
            }
        }
    }
}
