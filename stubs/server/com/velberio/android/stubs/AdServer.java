/*
 * Stand-in for the banner ad server a.adserver.example, which can't be had here. It serves HTTPS
 * on 127.0.0.1:443 with the key that the build makes with keytool (the test JVM trusts it and
 * finds the host through a hosts file; see pom.xml). GET /ad_m answers an HTML ad fragment that
 * names the category and position of the request; each request's query and User-Agent are kept.
 */
package com.velberio.android.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class AdServer {
    private final HttpsServer mServer;
    private final List<Map<String, String>> mRequests = new CopyOnWriteArrayList<Map<String, String>>();

    /** Starts on 127.0.0.1:443 with the key store that javax.net.ssl.trustStore names. */
    public AdServer() throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(keyManagers.getKeyManagers(), null, null);

        mServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        mServer.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        mServer.createContext("/ad_m", this::handle);
        mServer.start();
    }

    /** The query parameters of each request, with its User-Agent under "User-Agent". */
    public List<Map<String, String>> requests() {
        return mRequests;
    }

    public void stop() {
        mServer.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> request = new LinkedHashMap<String, String>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : (query == null ? "" : query).split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                request.put(pair.substring(0, equals),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        request.put("User-Agent", exchange.getRequestHeaders().getFirst("User-Agent"));
        mRequests.add(request);

        String category = html(request.getOrDefault("category", ""));
        byte[] body = ("<div class=\"ad\">\n<a href=\"https://shop.ads.example/?category=" + category + "\">"
                + "Ad for " + category + " at " + html(request.getOrDefault("position", "")) + "</a>\n</div>")
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
