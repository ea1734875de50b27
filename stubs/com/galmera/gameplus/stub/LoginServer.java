/*
 * Stand-in for the game's login server, which is a host outside this project: a JDK HttpServer on
 * 127.0.0.1 that keeps its accounts in memory and answers {"code","msg","data"} as the SDK expects.
 * Run: java stubs/com/galmera/gameplus/stub/LoginServer.java PORT [name:password ...]
 * [limit=userId:message ...] [notice=userId:message ...]
 */
package com.galmera.gameplus.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class LoginServer {

    public final Map<String, Map<String, String>> accounts = new ConcurrentHashMap<>();
    /** The answer each check page asks for, by check guid. */
    public final Map<String, String> checks = new ConcurrentHashMap<>();
    /** The last SMS code sent to each phone. */
    public final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, String> limits = new HashMap<>();
    private final Map<String, String> notices = new HashMap<>();
    private final Random random = new Random();
    private final HttpServer server;
    private int guests;

    public LoginServer(int port, String... args) throws IOException {
        for (String arg : args) {
            String[] pair = arg.split("=", 2);
            String[] value = pair[pair.length - 1].split(":", 2);
            Map<String, String> target = pair.length == 1 ? passwords : "limit".equals(pair[0]) ? limits : notices;
            target.put(value[0], value[1]);
            if (pair.length == 1) {
                account(value[0]);
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private Map<String, String> account(String id) {
        return accounts.computeIfAbsent(id, key -> new HashMap<>(Map.of("userId", key, "guestId", "",
                "isBindPhone", "0", "isRealName", "0", "isTapBind", "0", "isActivate", "0")));
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> p = form(exchange.getRequestURI().getRawQuery());
        p.putAll(form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        String path = exchange.getRequestURI().getPath().substring(1);
        String type = "application/json; charset=utf-8";
        String body;
        Map<String, String> user = accounts.get(p.getOrDefault("userId", ""));
        switch (path) {
            case "login":
                body = login(p);
                break;
            case "sms":
                body = newCheck(3, "请先完成安全验证");
                break;
            case "verify":
                String answer = checks.remove(p.getOrDefault("checkCodeGuid", ""));
                if (answer == null || !answer.equals(p.get("checkCode"))) {
                    body = newCheck(1, "验证失败，请重试");
                    break;
                }
                String code = String.format("%06d", random.nextInt(1000000));
                smsCodes.put(p.get("phone"), code);
                System.out.println("SMS code for " + p.get("phone") + ": " + code);
                body = answer(0, "验证码已发送", null);
                break;
            case "realname":
                user.put("name", p.get("name"));
                user.put("idNo", p.get("idNo"));
                user.put("isRealName", "1");
                body = answer(0, "实名认证成功", null);
                break;
            case "face":
                boolean same = p.get("name").equals(user.get("name")) && p.get("idNo").equals(user.get("idNo"));
                body = same ? answer(0, "人脸核验通过", null) : answer(1, "身份信息不匹配", null);
                break;
            case "tapbind":
                user.put("isTapBind", "bind".equals(p.get("action")) ? "1" : "0");
                body = answer(0, "", Map.of("isTapBind", user.get("isTapBind")));
                break;
            case "limit":
                String userId = p.getOrDefault("userId", "");
                body = answer(0, "", Map.of("isLimit", limits.containsKey(userId) ? "1" : "0",
                        "limitMsg", limits.getOrDefault(userId, notices.getOrDefault(userId, ""))));
                break;
            case "check":
                type = "text/html; charset=utf-8";
                answer = checks.getOrDefault(p.getOrDefault("guid", ""), "");
                body = "<html><body><p>请输入 " + answer + "</p><button onclick=\"VALIDATE.submit('" + answer + "')\">验证</button></body></html>";
                break;
            case "agreement":
                type = "text/html; charset=utf-8";
                body = "<html><body><p>" + p.get("name") + " agreement of the login server stand-in.</p></body></html>";
                break;
            default:
                body = answer(404, "unknown path " + path, null);
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private String login(Map<String, String> p) {
        String type = p.getOrDefault("type", "");
        String id = p.get("account");
        switch (type) {
            case "pwd":
                if (!passwords.containsKey(id) || !passwords.get(id).equals(p.get("password"))) {
                    return answer(1, "账号或密码错误", null);
                }
                break;
            case "sms":
            case "reset":
            case "upgrade":
            case "bind":
                id = p.get("phone");
                if (!smsCodes.containsKey(id) || !smsCodes.get(id).equals(p.get("code"))) {
                    return answer(1, "验证码错误", null);
                }
                account(id).put("isBindPhone", "1");
                if ("reset".equals(type)) {
                    passwords.put(id, p.get("password"));
                }
                break;
            case "quick":
                if (!accounts.containsKey(id)) {
                    return answer(2, "账号已失效，请重新登录", null);
                }
                break;
            case "guest":
                id = "g" + (++guests);
                account(id).put("userId", "");
                account(id).put("guestId", id);
                break;
            case "activate":
                account(id).put("isActivate", "1");
                break;
            default:
                break;
        }
        Map<String, String> data = new HashMap<>(account(id));
        data.put("token", UUID.randomUUID().toString());
        return answer(0, "登录成功", data);
    }

    private String newCheck(int code, String msg) {
        String guid = UUID.randomUUID().toString();
        checks.put(guid, String.format("%04d", random.nextInt(10000)));
        return answer(code, msg, Map.of("checkCodeGuid", guid, "checkCodeUrl", url() + "check?guid=" + guid));
    }

    private static String answer(int code, String msg, Map<String, String> data) {
        StringBuilder json = new StringBuilder("{\"code\":" + code + ",\"msg\":" + quote(msg) + ",\"data\":{");
        if (data != null) {
            for (Map.Entry<String, String> entry : data.entrySet()) {
                json.append(json.charAt(json.length() - 1) == '{' ? "" : ",").append(quote(entry.getKey())).append(':').append(quote(entry.getValue()));
            }
        }
        return json.append("}}").toString();
    }

    private static String quote(String s) {
        return "\"" + String.valueOf(s).replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static Map<String, String> form(String text) {
        Map<String, String> map = new HashMap<>();
        for (String pair : text == null || text.isEmpty() ? new String[0] : text.split("&")) {
            String[] kv = pair.split("=", 2);
            map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return map;
    }

    public static void main(String[] args) throws IOException {
        LoginServer server = new LoginServer(Integer.parseInt(args[0]), Arrays.copyOfRange(args, 1, args.length));
        System.out.println("login server stand-in listening on " + server.url());
    }
}
