// Stand-in for the SDK's backend (sign-in, config, tracking, chat report, translation, notices, web payment).
// JDK only; run: java stubs/server/standin/StandInServer.java [--pay-open] [port]
// It keeps its state in memory, prints one line per request (path and parameters) and answers from what it was sent.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class StandInServer {
    public static final int PORT = 18611;
    static final List<String> WORDS = List.of("darn", "heck");
    static final String WORDS_VERSION = "1";
    public static final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    public static volatile boolean payOpen;
    public static final Map<String, String[]> accounts = new ConcurrentHashMap<>(); // accountId -> name, password, token, email

    public static void main(String[] args) throws Exception {
        int port = PORT;
        for (String arg : args) {
            if (arg.equals("--pay-open")) payOpen = true;
            else port = Integer.parseInt(arg);
        }
        start(port);
        System.out.println("stand-in backend on http://127.0.0.1:" + port + "/ (isOpenChangePay " + (payOpen ? 1 : 0) + ")");
    }

    public static HttpServer start(int port) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", StandInServer::handle);
        server.start();
        return server;
    }

    static Map<String, String> form(String text, Map<String, String> into) {
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                String[] kv = pair.split("=", 2);
                into.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return into;
    }

    static void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = form(ex.getRequestURI().getRawQuery(), new TreeMap<>());
            form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
            String line = path + " " + p;
            requests.add(line);
            System.out.println("backend " + line);
            String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
            String type = "application/json";
            String body;
            if (path.equals("/chat/words.txt")) {
                type = "text/plain";
                body = String.join("\n", WORDS) + "\n";
            } else if (path.startsWith("/page/")) {
                type = "text/html";
                body = "<html><body><h3>" + path.substring(6) + " " + p + "</h3>"
                        + "<button onclick='QuatetiaSDK.onSuccess()'>OK</button></body></html>";
            } else {
                body = answer(path, p, base);
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
            ex.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    static String ok(String data) {
        return "{\"resultCode\":200,\"data\":" + data + "}";
    }

    static String refuse(int code, String message) {
        return "{\"resultCode\":" + code + ",\"message\":" + quote(message) + "}";
    }

    static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static String user(String accountId, boolean isNew) {
        String[] a = accounts.get(accountId);
        return ok("{\"accountId\":" + quote(accountId) + ",\"token\":" + quote(a[2]) + ",\"isBind\":" + (a[3].isEmpty() ? 0 : 1)
                + ",\"isNew\":" + isNew + "}");
    }

    static String answer(String path, Map<String, String> p, String base) {
        String accountId = p.getOrDefault("accountId", "");
        String[] account = accounts.get(accountId);
        boolean signedIn = account != null && account[2].equals(p.get("token"));
        switch (path) {
            case "/init":
                if (p.getOrDefault("appId", "").isEmpty()) return refuse(400, "unknown app");
                return ok("{\"upload_url\":" + quote(base + "upload") + ",\"net_analysis\":\"\",\"waitCheckIps\":\"\""
                        + ",\"CSAMessageReport\":" + quote(base + "chat/report") + ",\"CSAMessageWord\":" + quote(base + "chat/words")
                        + ",\"CSAMessageUnreadCount\":" + quote(base + "chat/unread") + ",\"androidAppPayment\":" + quote(base + "pay/web")
                        + ",\"CSAOnline\":" + quote(base + "page/service?appId=" + p.get("appId")) + ",\"CSAOnlineUploadImg\":" + quote(base + "upload")
                        + ",\"vipClubUrl\":" + quote(base + "page/vip") + ",\"isOpenChangePay\":\"" + (payOpen ? 1 : 0) + "\",\"isOpenStoreWebMall\":\"0\""
                        + ",\"json\":{\"trType\":\"af\",\"trAppId\":" + quote(p.get("appId")) + ",\"adwid\":\"AW-" + p.get("appId")
                        + "\",\"adwlabel\":\"install\",\"isTrackingReport\":1}}");
            case "/track/open-server":
                return ok("{\"type\":" + (Integer.parseInt(p.getOrDefault("level", "0")) > 1 ? 2 : 1) + ",\"version\":\"2\"}");
            case "/config":
                if (!"odm".equals(p.get("type"))) return refuse(404, "no config " + p.get("type"));
                return ok("{\"url\":" + quote(base + "page/odm?accountId=" + accountId) + ",\"bind_email\":"
                        + quote(account == null ? "" : account[3]) + ",\"bind_phone\":\"\"}");
            case "/user/login": {
                String name = p.getOrDefault("account", "");
                if (name.isEmpty()) return refuse(400, "Please enter an account");
                for (Map.Entry<String, String[]> e : accounts.entrySet()) {
                    if (e.getValue()[0].equals(name)) {
                        return e.getValue()[1].equals(p.get("password")) ? user(e.getKey(), false) : refuse(401, "Wrong password");
                    }
                }
                String id = String.valueOf(100000 + accounts.size() + (int) (Math.random() * 800000));
                accounts.put(id, new String[]{name, p.getOrDefault("password", ""), UUID.randomUUID().toString(), ""});
                return user(id, true);
            }
            case "/user/token":
                return signedIn ? user(accountId, false) : refuse(401, "Please log in again");
            case "/user/bind":
                if (!signedIn) return refuse(401, "Please log in again");
                if (p.getOrDefault("email", "").isEmpty()) return refuse(400, "Please enter an e-mail");
                account[3] = p.get("email");
                return user(accountId, false);
            case "/user/delete":
                if (!signedIn) return refuse(401, "Please log in again");
                accounts.remove(accountId);
                return ok("{}");
            case "/chat/words":
                return ok("{\"url\":" + quote(base + "chat/words.txt") + ",\"version\":\"" + WORDS_VERSION + "\"}");
            case "/chat/report":
                boolean listed = WORDS.stream().anyMatch(w -> p.getOrDefault("message", "").contains(w));
                return ok("{\"disable\":" + (listed ? 1 : 0) + "}");
            case "/notices": {
                String level = p.getOrDefault("level", "");
                return ok("{\"list\":[{\"popType\":\"1\",\"title\":\"Level " + level + " events\",\"content\":\"Events for level " + level
                        + "\"},{\"popType\":\"2\",\"title\":\"Level " + level + " rewards\",\"content\":\"Rewards for level " + level + "\"}]}");
            }
            case "/translate":
                if (p.getOrDefault("text", "").isEmpty()) return refuse(400, "Nothing to translate");
                return ok("{\"text\":" + quote("[" + p.get("to") + "] " + p.get("text")) + "}");
            case "/pay/web":
                return ok("{\"url\":" + quote(base + "page/pay?productId=" + p.getOrDefault("productId", "") + "&accountId=" + accountId) + "}");
            case "/track/install": case "/track": case "/report": case "/user/status": case "/role/server": case "/role/create":
                return ok("{}");
            default:
                return refuse(404, "unknown path " + path);
        }
    }
}
