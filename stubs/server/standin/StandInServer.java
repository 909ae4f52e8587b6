/*
 * Stand-in for the monitoring server the app talks to, which can't be had here. It serves the 17
 * endpoints the app calls under /api/YY15/ and /api/YY10/, the equipment icons (/csmaps/), the
 * monitor thumbnails (/jkdmaps/) and the monitor page, from the data of seed.json, loaded into
 * memory at start and on reset(); every call reads or changes that data. Replies are wrapped as the
 * app unwraps them: the payload as a quoted JSON string, "" for none.
 * Run on its own: java -cp target/test-classes:<android-all jar, for org.json> standin.StandInServer [port]
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StandInServer implements HttpHandler {
    /** Replies take about as long as over a network; a frame of the app's comes before them. */
    private static final long LATENCY_MS = 40;
    private static final String OK = "操作成功";
    private static final String AUTH_FAILED = "验证失败";
    private static final String[] TABLES = {"users", "projects", "departments", "cs", "switches", "groups", "reasons", "monitors"};
    private static StandInServer running;

    private final SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /** Reads the app's dates, padded or not. */
    private final SimpleDateFormat looseTime = new SimpleDateFormat("yyyy-M-d HH:mm:ss");
    private final Map<String, List<JSONObject>> data = new HashMap<>();

    /** Starts the server on the port once per process, and brings its data back to the seed. */
    public static synchronized StandInServer start(int port) throws IOException {
        if (running == null) {
            running = new StandInServer();
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.createContext("/", running);
            server.start();
        }
        running.reset();
        return running;
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        System.out.println("stand-in server on 127.0.0.1:" + (args.length > 0 ? args[0] : "18080"));
    }

    /** The rows of one table, for a caller that looks at what the app has changed. */
    public synchronized List<JSONObject> rows(String table) {
        return data.get(table);
    }

    public synchronized void reset() {
        try {
            JSONObject seed = new JSONObject(new String(read(getClass().getResourceAsStream("seed.json")), "UTF-8"));
            for (String table : TABLES) {
                data.put(table, list(seed.getJSONArray(table)));
            }
            long now = System.currentTimeMillis() / 60000 * 60000;
            List<JSONObject> history = new ArrayList<>();
            for (JSONObject series : list(seed.getJSONArray("history"))) {
                String[] vals = series.getString("vals").split(",");
                for (int i = 0; i < vals.length; i++) {
                    long minutes = Long.parseLong(series.getString("from")) + i * Long.parseLong(series.getString("step"));
                    history.add(new JSONObject().put("csid", series.getString("csid"))
                            .put("updatetime", time.format(new Date(now - minutes * 60000))).put("val", vals[i]));
                }
            }
            // newest first; equal times cannot occur within one cs
            Collections.sort(history, byDesc("updatetime"));
            data.put("history", history);
            for (JSONObject cs : data.get("cs")) {
                List<JSONObject> samples = select("history", "csid", cs.getString("id"));
                cs.put("updatetime", samples.isEmpty() ? time.format(new Date(now)) : samples.get(0).getString("updatetime"));
                if (!samples.isEmpty()) {
                    cs.put("val", samples.get(0).getString("val"));
                }
            }
            List<JSONObject> warnings = new ArrayList<>();
            for (JSONObject w : list(seed.getJSONArray("warnings"))) {
                JSONObject cs = find("cs", "id", w.getString("csid"));
                w.put("xmid", cs.getString("xmid")).put("name", cs.getString("name"))
                        .put("bmname", find("departments", "id", cs.getString("bmid")).getString("name"))
                        .put("stimes", minutesAgo(now, w.getString("ago")))
                        .put("etimes", minutesAgo(now, w.getString("cleared")))
                        .put("qrtimes", minutesAgo(now, w.optString("confirmed")));
                warnings.add(w);
            }
            data.put("warnings", warnings);
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("seed.json", e);
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> p = params(exchange);
        byte[] body;
        int status = 200;
        try {
            if (path.startsWith("/api/YY15/") || path.startsWith("/api/YY10/")) {
                Thread.sleep(LATENCY_MS);
                String reply;
                synchronized (this) {
                    reply = api(path.substring(10).toLowerCase(), p);
                }
                body = JSONObject.quote(reply).getBytes("UTF-8");
            } else if (path.matches("/(csmaps|jkdmaps)/[\\w.]+")) {
                InputStream in = getClass().getResourceAsStream(path.substring(1));
                body = in == null ? null : read(in);
            } else if (path.equals("/demo/jiankonglist/newmonimap.html")) {
                body = monitorPage(p.get("jkdid"));
            } else {
                body = null;
            }
        } catch (JSONException | ParseException | InterruptedException e) {
            throw new IOException(e);
        }
        if (body == null) {
            status = 404;
            body = "not found".getBytes("UTF-8");
        }
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private String api(String name, Map<String, String> p) throws JSONException, ParseException {
        switch (name) {
            case "login": {
                JSONObject user = find("users", "uid", p.get("uid"));
                if (user == null || !password(user, p.get("pwd"))) {
                    return "";
                }
                return table(Collections.singletonList(copy(user, "id", "xmid", "xmids")
                        .put("xmname", find("projects", "id", user.getString("xmid")).getString("name"))));
            }
            case "getbms": {
                List<JSONObject> rows = new ArrayList<>();
                for (JSONObject bm : select("departments", "xmid", p.get("xmid"))) {
                    rows.add(copy(bm, "id", "name"));
                }
                return table(rows);
            }
            case "getvcsv1":
                return table(csRows(select("cs", "xmid", p.get("xmid"))));
            case "getvcsv2":
                return tableOrNone(csRows(select("cs", "bmid", p.get("bmid"))));
            case "csgget":
                return table(select("groups", "xmid", p.get("xmid")));
            case "csgupd": {
                if (!auth(p)) {
                    return AUTH_FAILED;
                }
                JSONObject group = find("groups", "id", p.get("id"));
                if (group == null) {
                    // no id (the create screen), or an unknown one: a new group
                    int id = 0;
                    for (JSONObject g : data.get("groups")) {
                        id = Math.max(id, Integer.parseInt(g.getString("id")));
                    }
                    String xmid = p.get("xmid");
                    if (xmid == null) {
                        xmid = find("cs", "id", p.get("csids").split(",")[0]).getString("xmid");
                    }
                    group = new JSONObject().put("id", String.valueOf(id + 1)).put("xmid", xmid).put("code", "")
                            .put("bmid", "").put("bmname", "").put("bz", "");
                    data.get("groups").add(group);
                }
                group.put("name", p.get("name")).put("csids", p.get("csids"));
                return OK;
            }
            case "csgdel": {
                if (!auth(p)) {
                    return AUTH_FAILED;
                }
                return data.get("groups").remove(find("groups", "id", p.get("id"))) ? OK : "";
            }
            case "cssget": {
                List<JSONObject> rows = new ArrayList<>();
                for (JSONObject sw : select("switches", "csid", p.get("csid"))) {
                    rows.add(copy(sw, "id", "outval", "name"));
                }
                return tableOrNone(rows);
            }
            case "send": {
                JSONObject cs = find("cs", "id", p.get("id"));
                if (!auth(p)) {
                    return AUTH_FAILED;
                }
                if (cs == null) {
                    return "";
                }
                cs.put("lastoutval", p.get("val")).put("val", p.get("val")).put("updatetime", time.format(new Date(System.currentTimeMillis())));
                return OK;
            }
            case "csupd": {
                JSONObject cs = find("cs", "id", p.get("id"));
                if (!auth(p) || cs == null) {
                    return AUTH_FAILED;
                }
                cs.put("sxTemp", p.get("sxTemp")).put("xxTemp", p.get("xxTemp"));
                return OK;
            }
            case "cscget": {
                List<JSONObject> rows = new ArrayList<>();
                long newest = 0;
                for (JSONObject sample : select("history", "csid", p.get("id"))) {
                    long t = time.parse(sample.getString("updatetime")).getTime();
                    newest = Math.max(newest, t);
                    if (t >= newest - 3600000) {
                        rows.add(sampleRow(sample));
                    }
                }
                return tableOrNone(rows);
            }
            case "cshget": {
                long from = looseTime.parse(p.get("sdate")).getTime();
                long to = looseTime.parse(p.get("edate")).getTime();
                List<JSONObject> rows = new ArrayList<>();
                for (JSONObject sample : select("history", "csid", p.get("id"))) {
                    long t = time.parse(sample.getString("updatetime")).getTime();
                    if (t >= from && t < to) {
                        rows.add(sampleRow(sample));
                    }
                }
                return tableOrNone(rows);
            }
            case "bjjl": {
                long from = looseTime.parse(p.get("sdate")).getTime();
                long to = looseTime.parse(p.get("edate")).getTime();
                String sfqr = p.get("sfqr") == null ? null : p.get("sfqr").equals("1") ? "是" : "否";
                List<JSONObject> rows = new ArrayList<>();
                for (JSONObject w : select("warnings", "xmid", p.get("xmid"))) {
                    long t = time.parse(w.getString("stimes")).getTime();
                    if (t >= from && t <= to && (p.get("csid") == null || p.get("csid").equals(w.getString("csid")))
                            && (sfqr == null || sfqr.equals(w.getString("sfqr")))) {
                        rows.add(copy(w, "tp", "id", "nr", "bmname", "name", "stimes", "sfqr", "etimes", "val", "qrtimes"));
                    }
                }
                Collections.sort(rows, byDesc("stimes"));
                return table(rows);
            }
            case "bjyyget": {
                List<JSONObject> rows = new ArrayList<>();
                for (JSONObject reason : select("reasons", "xmid", p.get("xmid"))) {
                    rows.add(copy(reason, "name"));
                }
                return tableOrNone(rows);
            }
            case "qrbj": {
                if (find("users", "id", p.get("userid")) == null) {
                    return AUTH_FAILED;
                }
                JSONObject w = find("warnings", "id", p.get("id"));
                String tp = "cs".equals(p.get("type")) ? "参数" : "sb".equals(p.get("type")) ? "设备" : null;
                if (w == null || tp != null && !tp.equals(w.getString("tp"))) {
                    return "报警记录不存在";
                }
                w.put("sfqr", "是").put("qrtimes", time.format(new Date(System.currentTimeMillis()))).put("qrnr", p.get("qrnr")).put("qruserid", p.get("userid"));
                return OK;
            }
            case "jkdget": {
                List<JSONObject> rows = new ArrayList<>();
                for (JSONObject m : select("monitors", "xmid", p.get("xmid"))) {
                    rows.add(copy(m, "id", "xmid", "bmid", "suf", "name"));
                }
                return tableOrNone(rows);
            }
            case "getxms": {
                List<String> ids = Arrays.asList(String.valueOf(p.get("xmids")).split(","));
                List<JSONObject> rows = new ArrayList<>();
                for (JSONObject xm : data.get("projects")) {
                    if (ids.contains(xm.getString("id"))) {
                        rows.add(copy(xm, "id", "name", "homepage"));
                    }
                }
                return tableOrNone(rows);
            }
            default:
                return "";
        }
    }

    /** The page of a monitor point; the app sends jkdid as '31'!bmid='11'. */
    private synchronized byte[] monitorPage(String jkdid) throws JSONException, UnsupportedEncodingException {
        JSONObject m = jkdid == null ? null : find("monitors", "id", jkdid.split("!")[0].replace("'", ""));
        if (m == null) {
            return null;
        }
        String html = "<html><head><meta charset=\"utf-8\"></head><body><h3>" + m.getString("name") + "</h3><p>"
                + find("departments", "id", m.getString("bmid")).getString("name") + "</p></body></html>";
        return html.getBytes("UTF-8");
    }

    private List<JSONObject> csRows(List<JSONObject> list) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject cs : list) {
            JSONObject row = new JSONObject(cs.toString());
            rows.add(row.put("bmname", find("departments", "id", cs.getString("bmid")).getString("name")));
        }
        return rows;
    }

    private JSONObject sampleRow(JSONObject sample) throws JSONException {
        JSONObject cs = find("cs", "id", sample.getString("csid"));
        return copy(cs, "code", "name", "zt", "sbid", "bmid", "xmid").put("id", cs.getString("id"))
                .put("updatetime", sample.getString("updatetime")).put("val", sample.getString("val"));
    }

    private boolean auth(Map<String, String> p) throws JSONException {
        JSONObject user = find("users", "id", p.get("uid"));
        return password(user == null ? find("users", "uid", p.get("uid")) : user, p.get("pwd"));
    }

    private static boolean password(JSONObject user, String pwd) throws JSONException {
        return user != null && pwd != null && (pwd.equals(user.getString("pwd")) || pwd.equalsIgnoreCase(md5(user.getString("pwd"))));
    }

    private JSONObject find(String table, String key, String value) throws JSONException {
        List<JSONObject> rows = select(table, key, value);
        return rows.isEmpty() ? null : rows.get(0);
    }

    private List<JSONObject> select(String table, String key, String value) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject row : data.get(table)) {
            if (row.getString(key).equals(value)) {
                rows.add(row);
            }
        }
        return rows;
    }

    private static JSONObject copy(JSONObject row, String... keys) throws JSONException {
        JSONObject out = new JSONObject();
        for (String key : keys) {
            out.put(key, row.optString(key));
        }
        return out;
    }

    private static String table(List<JSONObject> rows) throws JSONException {
        return new JSONObject().put("Table", new JSONArray(rows)).toString();
    }

    private static String tableOrNone(List<JSONObject> rows) throws JSONException {
        return rows.isEmpty() ? "" : table(rows);
    }

    private String minutesAgo(long now, String minutes) {
        return minutes.isEmpty() ? "" : time.format(new Date(now - Long.parseLong(minutes) * 60000));
    }

    private static Comparator<JSONObject> byDesc(final String key) {
        return new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return b.optString(key).compareTo(a.optString(key));
            }
        };
    }

    private static List<JSONObject> list(JSONArray array) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            rows.add(array.getJSONObject(i));
        }
        return rows;
    }

    /** Query and form parameters together, the query first; a body that is not k=v pairs is left out. */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> p = new HashMap<>();
        String body = new String(read(exchange.getRequestBody()), "UTF-8");
        if (body.contains("=")) {
            parse(body, p);
        }
        if (exchange.getRequestURI().getRawQuery() != null) {
            parse(exchange.getRequestURI().getRawQuery(), p);
        }
        return p;
    }

    private static void parse(String pairs, Map<String, String> p) throws UnsupportedEncodingException {
        for (String pair : pairs.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                p.put(decode(pair.substring(0, i)), decode(pair.substring(i + 1)));
            }
        }
    }

    private static String decode(String s) throws UnsupportedEncodingException {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
