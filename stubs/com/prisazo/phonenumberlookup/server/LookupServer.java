package com.prisazo.phonenumberlookup.server;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.prisazo.phonenumberlookup.helper.StringEncoder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the app's lookup server, which can't be had: a small HTTP server (the JDK's
 * HttpServer) with the endpoints the app calls. It keeps, in memory, the spam, scam and
 * telemarketing reports and the name suggestions it receives, and answers lookups from them and
 * from the number's calling code (libphonenumber). Replies to the app's form posts are encoded
 * with the app's own protocol (StringEncoder); ping.php answers plain JSON from its own update
 * settings. The app is pointed at it with the system property lookup.server (http/ServerAddress).
 */
public class LookupServer {

    private static final String[] LABELS = {"Spam", "Scam", "Telemarketing"};

    private final Map<String, Map<String, Integer>> reports = new HashMap<>();
    private final Map<String, List<String>> names = new HashMap<>();
    private String latestVersion = "";
    private String updateUrl = "";
    private String minVersion = "0";
    private HttpServer server;

    /**
     * Starts on 127.0.0.1 at the port (0 picks a free one).
     */
    public static LookupServer start(int port) throws IOException {
        final LookupServer s = new LookupServer();
        s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                s.handle(exchange);
            }
        });
        s.server.start();
        return s;
    }

    public static void main(String[] args) throws IOException {
        LookupServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        if (args.length > 3) s.setUpdate(args[1], args[2], args[3]);
        System.out.println("lookup server: " + s.baseUrl());
    }

    /**
     * The value for the lookup.server property, e.g. http://127.0.0.1:8080.
     */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * ping.php: the latest version and its URL (a client at that version is current), and the
     * minimum version (a client at or below it must update).
     */
    public synchronized void setUpdate(String latestVersion, String updateUrl, String minVersion) {
        this.latestVersion = latestVersion;
        this.updateUrl = updateUrl;
        this.minVersion = minVersion;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] reply;
        int code = 200;
        try {
            Map<String, String> form = parseForm(readBody(exchange.getRequestBody()));
            form.putAll(parseForm(exchange.getRequestURI().getRawQuery()));
            String body = answer(path, form);
            if (body == null) {
                code = 404;
                body = "";
            }
            reply = body.getBytes("UTF-8");
        } catch (Exception e) {
            code = 500;
            reply = String.valueOf(e).getBytes("UTF-8");
        }
        exchange.sendResponseHeaders(code, reply.length == 0 ? -1 : reply.length);
        OutputStream out = exchange.getResponseBody();
        out.write(reply);
        out.close();
    }

    private synchronized String answer(String path, Map<String, String> form) throws Exception {
        switch (path) {
            case "/server_time.php":
                return encoded(new JSONObject().put("timestamp", String.valueOf(System.currentTimeMillis() / 1000)));
            case "/search.php":
                return encoded(numberInfo(form.get("tel_number"), cc(form)).put("status", 1).put("area_error_log", 0));
            case "/search_list.php": {
                JSONArray numbers = new JSONArray(StringEncoder.decode(form.get("tel_number_list")));
                JSONArray list = new JSONArray();
                for (int i = 0; i < numbers.length(); i++) {
                    list.put(numberInfo(numbers.getString(i), cc(form)));
                }
                return encoded(new JSONObject().put("status", 1).put("list", list.toString()));
            }
            case "/c_l/c_l_r_num.php": {
                JSONObject content = new JSONObject(StringEncoder.decode(form.get("content")));
                String label = label(content.getString("report_type"));
                if (label == null) return encoded(new JSONObject().put("status", 0));
                Map<String, Integer> counts = reportsOf(key(content.getString("tel_number"), content.optString("cc")));
                counts.put(label, counts.get(label) + 1);
                return encoded(new JSONObject().put("status", 1));
            }
            case "/c_l/c_l_r_nam.php": {
                JSONObject content = new JSONObject(StringEncoder.decode(form.get("content")));
                String name = URLDecoder.decode(content.getString("name"), "UTF-8").trim();
                if (name.isEmpty()) return encoded(new JSONObject().put("status", 0));
                String key = key(content.getString("tel_number"), form.get("cc"));
                if (!names.containsKey(key)) names.put(key, new ArrayList<String>());
                names.get(key).add(name);
                return encoded(new JSONObject().put("status", 1));
            }
            case "/gonglue_xilie/ping.php":
                return new JSONObject().put("status", 1).put("in_control", 0)
                        .put("update_url", latestVersion.equals(form.get("version")) ? "" : updateUrl)
                        .put("min_version_in_maintenance", minVersion).toString();
            default:
                return null;
        }
    }

    /**
     * What is known of a number: its form from its calling code, the reports and the names.
     */
    private JSONObject numberInfo(String number, String cc) throws Exception {
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        Phonenumber.PhoneNumber parsed = parse(number, cc);
        String region = parsed == null ? null : util.getRegionCodeForNumber(parsed);
        String e164 = parsed == null ? number : util.format(parsed, PhoneNumberUtil.PhoneNumberFormat.E164);
        String key = key(number, cc);

        Map<String, Integer> counts = reports.containsKey(key) ? reports.get(key) : emptyCounts();
        JSONObject typeTags = new JSONObject();
        String typeLabel = "";
        int total = 0;
        for (String label : LABELS) {
            int n = counts.get(label);
            typeTags.put(label, String.valueOf(n));
            if (n > 0 && (typeLabel.isEmpty() || n > counts.get(typeLabel))) typeLabel = label;
            total += n;
        }
        // The name suggested most often; a tie goes to the later suggestion.
        List<String> suggested = names.containsKey(key) ? names.get(key) : new ArrayList<String>();
        String name = "";
        int best = 0;
        for (String candidate : suggested) {
            int n = 0;
            for (String other : suggested) if (other.equals(candidate)) n++;
            if (n >= best) {
                best = n;
                name = candidate;
            }
        }

        return new JSONObject()
                .put("faild_error_log", total > 0 || !suggested.isEmpty() ? 1 : 0)
                .put("old_tel_number", number)
                .put("tel_number", e164)
                .put("e164_tel_number", e164)
                .put("format_tel_number", parsed == null ? "" : util.format(parsed, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL))
                .put("cc", parsed == null ? "" : String.valueOf(parsed.getCountryCode()))
                .put("country", region == null ? "" : new Locale("", region).getDisplayCountry(Locale.ENGLISH))
                .put("type", parsed == null ? "" : numberType(util.getNumberType(parsed)))
                .put("type_label", typeLabel)
                .put("report_count", String.valueOf(total))
                .put("type_tags", typeTags.toString())
                .put("name", name)
                .put("name_tags", new JSONArray(suggested).toString())
                .put("t_p", "").put("operator", "").put("avatar", "").put("address", "")
                .put("belong_area", "").put("soft_comments_tags", "");
    }

    private static String numberType(PhoneNumberUtil.PhoneNumberType type) {
        switch (type) {
            case MOBILE: return "Mobile";
            case FIXED_LINE: return "Fixed line";
            case FIXED_LINE_OR_MOBILE: return "Fixed line／Mobile";
            default: return "";
        }
    }

    private static String label(String reportType) {
        switch (reportType) {
            case "is_spam": return "Spam";
            case "is_scam": return "Scam";
            case "is_telemarketing": return "Telemarketing";
            default: return null;
        }
    }

    private Map<String, Integer> reportsOf(String key) {
        if (!reports.containsKey(key)) reports.put(key, emptyCounts());
        return reports.get(key);
    }

    private static Map<String, Integer> emptyCounts() {
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (String label : LABELS) counts.put(label, 0);
        return counts;
    }

    private static String cc(Map<String, String> form) {
        String cc = form.get("cc");
        return cc == null || cc.isEmpty() ? form.get("default_cc") : cc;
    }

    /**
     * A number read with the region of the calling code cc, or null when it is no phone number.
     */
    private static Phonenumber.PhoneNumber parse(String number, String cc) {
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        try {
            String region = util.getRegionCodeForCountryCode(Integer.parseInt(cc.replace("+", "").trim()));
            return util.parse(number, region);
        } catch (Exception e) {
            try {
                return util.parse(number, "ZZ");
            } catch (Exception e2) {
                return null;
            }
        }
    }

    /**
     * Reports and names are kept under the number's E.164 form, or its digits when it has none.
     */
    private static String key(String number, String cc) {
        Phonenumber.PhoneNumber parsed = parse(number, cc);
        return parsed != null ? PhoneNumberUtil.getInstance().format(parsed, PhoneNumberUtil.PhoneNumberFormat.E164)
                : number.replaceAll("[^0-9+]", "");
    }

    private static String encoded(JSONObject reply) {
        return StringEncoder.encode(reply.toString());
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toString("UTF-8");
    }

    private static Map<String, String> parseForm(String text) throws IOException {
        Map<String, String> form = new HashMap<>();
        if (text == null || text.isEmpty()) return form;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return form;
    }
}
