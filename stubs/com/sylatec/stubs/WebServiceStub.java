package com.sylatec.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stands in for the outside web service (wire format in ../shared/API.md): the member logins of
 * www.northwind.example and www.members-portal.example, the town list of towns.example and
 * service.example, the pay profiles and averages of members.example and service.example, and the
 * news feed of www.news-feed.example. stubs/hosts maps those names to 127.0.0.1, where this
 * listens with HTTPS on 443 (key target/stub.keystore) and HTTP on 80. Members, towns, news items
 * and saved profiles are kept in memory; every answer is computed from them.
 */
public class WebServiceStub implements HttpHandler {

    private static final String STARTED = "com.sylatec.stubs.WebServiceStub.started";

    private final Map<String, String[]> members = new HashMap<String, String[]>();
    private final Map<String, String> towns = new LinkedHashMap<String, String>();
    private final List<String[]> news = new ArrayList<String[]>();
    private final Map<String, Map<String, String>> profiles = new HashMap<String, Map<String, String>>();

    /** Starts the servers once per JVM; later calls (from any test class) do nothing. */
    public static synchronized void start() throws Exception {
        if (System.getProperty(STARTED) != null) {
            return;
        }
        WebServiceStub stub = new WebServiceStub();
        KeyStore keys = KeyStore.getInstance("JKS");
        FileInputStream in = new FileInputStream("target/stub.keystore");
        keys.load(in, "changeit".toCharArray());
        in.close();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", stub);
        https.start();
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        http.createContext("/", stub);
        http.start();
        System.setProperty(STARTED, "true");
    }

    WebServiceStub() {
        members.put("jsmith", new String[] { "molar42", "101" });
        members.put("apatel", new String[] { "incisor7", "102" });
        members.put("lchen", new String[] { "canine9", "103" });

        towns.put("Leeds", "West Yorkshire");
        towns.put("Bradford", "West Yorkshire");
        towns.put("Bath", "Somerset");
        towns.put("Bristol", "Bristol");
        towns.put("York", "North Yorkshire");
        towns.put("Liverpool", "Merseyside");
        towns.put("London", "Greater London");

        news.add(new String[] { "New CPD requirements from August",
                "http://www.news-feed.example/news/cpd-requirements", "Mon, 02 Jun 2025 09:00:00 +0100" });
        news.add(new String[] { "Annual conference bookings open",
                "http://www.news-feed.example/news/conference", "Fri, 16 May 2025 14:30:00 +0100" });
        news.add(new String[] { "Pay survey results published",
                "http://www.news-feed.example/news/pay-survey", "Tue, 01 Apr 2025 08:15:00 +0000" });

        save("101", "West Yorkshire", "Leeds", "31200.00", "40.0", "15.00");
        save("102", "West Yorkshire", "Leeds", "18000.00", "30.0", "10.00");
    }

    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> in = new HashMap<String, String>();
        read(exchange.getRequestURI().getRawQuery(), in);
        read(new String(readAll(exchange.getRequestBody()), "UTF-8"), in);
        String path = exchange.getRequestURI().getPath();
        String type = "application/json";
        String body;
        if (path.equals("/c2/admin/showpage.fcg") && "UserAuth".equals(in.get("extmode"))) {
            type = "text/plain";
            body = login(in.get("username"), in.get("password"));
        } else if (path.equals("/webservice/api/GetAllTowns")) {
            body = towns();
        } else if (path.equals("/webservice/api/UserDetailById")) {
            body = profile(in.get("UserId"));
        } else if (path.equals("/webservice/api/UserRegistration") && in.get("UserId") != null) {
            boolean first = save(in.get("UserId"), in.get("County_Name"), in.get("City_Name"),
                    in.get("Salary"), in.get("Hours_Worked"), in.get("Hourly_Rate"));
            body = message(first ? "Registration Success" : "success");
        } else if (path.equals("/webservice/api/SearchByCounty")) {
            body = average(in.get("County_Name"), in.get("City_Name"));
        } else if (path.equals("/c2/rss/latest_news_rss_feed.xml")) {
            type = "application/rss+xml";
            body = feed();
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] bytes = body.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private synchronized String login(String username, String password) {
        String[] member = username == null ? null : members.get(username);
        return member != null && member[0].equals(password) ? member[1] : "0";
    }

    private synchronized String towns() {
        StringBuilder list = new StringBuilder();
        for (Map.Entry<String, String> town : towns.entrySet()) {
            list.append(list.length() == 0 ? "" : ",").append("{\"Town\":").append(quote(town.getKey()))
                    .append(",\"County\":").append(quote(town.getValue())).append("}");
        }
        return "{\"Message\":\"success\",\"Towns\":[" + list + "]}";
    }

    private synchronized String profile(String userId) {
        Map<String, String> saved = profiles.get(userId);
        if (saved == null) {
            return message("No record found");
        }
        StringBuilder json = new StringBuilder("{\"Message\":\"success\",\"UserId\":" + quote(userId));
        for (Map.Entry<String, String> field : saved.entrySet()) {
            json.append(",").append(quote(field.getKey())).append(":").append(quote(field.getValue()));
        }
        return json.append("}").toString();
    }

    /** Stores the member's profile; true when it is the member's first. */
    private synchronized boolean save(String userId, String county, String town, String salary,
            String hours, String rate) {
        Map<String, String> profile = new LinkedHashMap<String, String>();
        profile.put("County_Name", county);
        profile.put("City_Name", town);
        profile.put("Salary", salary);
        profile.put("Hours_Worked", hours);
        profile.put("Hourly_Rate", rate);
        return profiles.put(userId, profile) == null;
    }

    private synchronized String average(String county, String town) {
        double sum = 0;
        int count = 0;
        for (Map<String, String> profile : profiles.values()) {
            if (String.valueOf(county).equalsIgnoreCase(profile.get("County_Name"))
                    && String.valueOf(town).equalsIgnoreCase(profile.get("City_Name"))) {
                sum += Double.parseDouble(profile.get("Hourly_Rate"));
                count++;
            }
        }
        if (count == 0) {
            return message("No record found");
        }
        return "{\"Message\":\"success\",\"Average\":" + quote(String.valueOf(sum / count)) + "}";
    }

    private synchronized String feed() {
        StringBuilder rss = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<rss version=\"2.0\"><channel><title>Latest news</title>\n");
        for (String[] item : news) {
            rss.append("<item><title>").append(xml(item[0])).append("</title><link>").append(xml(item[1]))
                    .append("</link><pubDate>").append(item[2]).append("</pubDate></item>\n");
        }
        return rss.append("</channel></rss>\n").toString();
    }

    private static String message(String text) {
        return "{\"Message\":" + quote(text) + "}";
    }

    private static String quote(String text) {
        return text == null ? "\"\"" : "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static String xml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;");
    }

    private static void read(String form, Map<String, String> into) throws IOException {
        if (form == null || form.length() == 0) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int length;
        while ((length = in.read(buffer)) > 0) {
            bytes.write(buffer, 0, length);
        }
        return bytes.toByteArray();
    }
}
