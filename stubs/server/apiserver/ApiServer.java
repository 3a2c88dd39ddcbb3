/*
 * Serves on loopback, with the JDK HttpServer, a code request, a login that issues a random token,
 * a version check pointing at its own APK download, a task lookup and a multipart photo upload,
 * the last two needing a token from login. Every reply goes out as HTTP 200, and the result sits
 * in the JSON "code" field. Tasks are read once, in the constructor, from a path relative to the
 * working directory, so start has to run from the project root.
 */
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's own API server, which can't be had: a small working replacement that
 * answers the endpoints the app calls, with its state kept in memory. SMS codes are printed on
 * the console instead of being sent. Tasks come from stubs/server/tasks.tsv.
 *
 * Run: java stubs/server/apiserver/ApiServer.java PORT APK_FILE VERSION
 */
public class ApiServer {
    final HttpServer mServer;
    final Path mApk;
    final String mVersion;
    final SecureRandom mRandom = new SecureRandom();
    final Map<String, String> mSmsCodes = new ConcurrentHashMap<>();
    final Map<String, Integer> mUserIds = new ConcurrentHashMap<>();
    final Map<String, Integer> mTokens = new ConcurrentHashMap<>();
    final Map<String, Map<String, String>> mTasks = new HashMap<>();
    final Map<String, byte[]> mUploads = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        ApiServer server = start(Integer.parseInt(args[0]), Paths.get(args[1]), args[2]);
        System.out.println("API server stand-in on http://127.0.0.1:" + server.port());
    }

    public static ApiServer start(int port, Path apk, String version) throws IOException {
        return new ApiServer(port, apk, version);
    }

    ApiServer(int port, Path apk, String version) throws IOException {
        mApk = apk;
        mVersion = version;
        for (String line : Files.readAllLines(Paths.get("stubs/server/tasks.tsv"))) {
            String[] f = line.split("\t");
            if (line.startsWith("#") || f.length < 5) continue;
            Map<String, String> task = new LinkedHashMap<>();
            task.put("username", f[1]);
            task.put("license", f[2]);
            task.put("repair", f[3]);
            task.put("repairaddress", f[4]);
            mTasks.put(f[0], task);
        }
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/app/getVerificationCode", ex -> reply(ex, sendCode(jsonBody(ex))));
        mServer.createContext("/app/login", ex -> reply(ex, login(jsonBody(ex))));
        mServer.createContext("/app/getLatestVersion", ex -> reply(ex, ok("ok", "{\"version\":" + quote(mVersion)
                + ",\"url\":" + quote("http://127.0.0.1:" + port() + "/download/app.apk") + "}")));
        mServer.createContext("/app/getShuiyinByTaskno", ex -> reply(ex, task(jsonBody(ex))));
        mServer.createContext("/app/uploadPhoto", ex -> reply(ex, upload(ex)));
        mServer.createContext("/download/app.apk", ex -> send(ex, "application/vnd.android.package-archive", Files.readAllBytes(mApk)));
        mServer.start();
    }

    public int port() {
        return mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    /** The last SMS code issued for a phone, as a user would read it from the message. */
    public String smsCode(String phone) {
        return mSmsCodes.get(phone);
    }

    /** The user id a token was issued to, or null. */
    public Integer userOf(String token) {
        return mTokens.get(token);
    }

    /** The bytes of a photo uploaded for a task, or null. */
    public byte[] uploaded(String taskno, String filename) {
        return mUploads.get(taskno + "/" + filename);
    }

    String sendCode(Map<String, String> body) {
        String phone = body.getOrDefault("phoneNumber", "");
        if (!phone.matches("\\d{11}")) return fail(400, "手机号格式错误");
        String code = String.format("%06d", mRandom.nextInt(1000000));
        mSmsCodes.put(phone, code);
        System.out.println("SMS code for " + phone + ": " + code);
        return ok("验证码已发送", null);
    }

    String login(Map<String, String> body) {
        String phone = body.getOrDefault("phoneNumber", "");
        String code = mSmsCodes.get(phone);
        if (code == null || !code.equals(body.get("vcode"))) return fail(401, "验证码错误");
        // Ids count up from 1 in order of each phone's first login; a later login keeps the
        // phone's id and adds a new token, and the older tokens stay valid.
        int id = mUserIds.computeIfAbsent(phone, p -> mUserIds.size() + 1);
        String token = Long.toHexString(mRandom.nextLong()) + Long.toHexString(mRandom.nextLong());
        mTokens.put(token, id);
        return ok("登录成功", "{\"token\":" + quote(token) + ",\"id\":" + id + ",\"user_type\":1}");
    }

    String task(Map<String, String> body) {
        if (!mTokens.containsKey(body.getOrDefault("token", ""))) return fail(401, "登录已失效");
        Map<String, String> task = mTasks.get(body.get("taskno"));
        if (task == null) return fail(404, "任务不存在");
        StringBuilder data = new StringBuilder("{");
        for (Map.Entry<String, String> e : task.entrySet()) {
            data.append(data.length() > 1 ? "," : "").append(quote(e.getKey())).append(':').append(quote(e.getValue()));
        }
        return ok("ok", data.append('}').toString());
    }

    /** multipart/form-data: text fields, then the file under "file". */
    String upload(HttpExchange ex) throws IOException {
        Matcher m = Pattern.compile("boundary=(.+)").matcher(ex.getRequestHeaders().getFirst("Content-Type"));
        if (!m.find()) return fail(400, "不是 multipart 请求");
        byte[] body = ex.getRequestBody().readAllBytes();
        // ISO-8859-1 maps each byte to one char, so file bytes survive the split.
        String raw = new String(body, StandardCharsets.ISO_8859_1);
        Map<String, String> fields = new HashMap<>();
        String filename = null;
        byte[] file = null;
        for (String part : raw.split(Pattern.quote("--" + m.group(1)))) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0) continue;
            String head = new String(part.substring(0, headEnd).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            // Drops the CRLF that comes before the next boundary.
            String value = part.substring(headEnd + 4, part.length() - 2);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"(; filename=\"([^\"]*)\")?").matcher(head);
            if (!name.find()) continue;
            if (name.group(3) != null) {
                filename = name.group(3);
                file = value.getBytes(StandardCharsets.ISO_8859_1);
            } else {
                fields.put(name.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        if (!mTokens.containsKey(fields.getOrDefault("token", ""))) return fail(401, "登录已失效");
        if (file == null || fields.get("taskno") == null) return fail(400, "缺少文件或任务号");
        mUploads.put(fields.get("taskno") + "/" + filename, file);
        System.out.println("Uploaded " + fields.get("taskno") + "/" + filename + " (" + file.length + " bytes)");
        return ok("上传成功", null);
    }

    /** The beans post flat JSON objects of strings and numbers. */
    static Map<String, String> jsonBody(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> map = new HashMap<>();
        // Takes either a quoted string with its escapes removed or a bare token up to a comma,
        // brace or space, so nested objects and arrays are not read as values.
        Matcher m = Pattern.compile("\"(\\w+)\"\\s*:\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|([^,}\\s]+))").matcher(body);
        while (m.find()) {
            map.put(m.group(1), m.group(2) != null ? m.group(2).replaceAll("\\\\(.)", "$1") : m.group(3));
        }
        return map;
    }

    static String ok(String msg, String data) {
        return "{\"code\":200,\"msg\":" + quote(msg) + (data == null ? "" : ",\"data\":" + data) + "}";
    }

    static String fail(int code, String msg) {
        return "{\"code\":" + code + ",\"msg\":" + quote(msg) + "}";
    }

    static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static void reply(HttpExchange ex, String json) throws IOException {
        send(ex, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
