/*
 * Stand-in for the station's feed server, which can't be had here. On localhost it builds each
 * feed, /feeds/NAME.xml, as RSS from item data, answers the first N items for size=N, and serves
 * the images that the items name from /images/. Item data is text: a line "[item]" (or another
 * element name, such as "[current_observation]") opens an item, "tag: value" lines give its
 * elements, and lines starting with '#' are comments. The sample data is in stubs/feeds/.
 */
package com.velberio.android.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StationFeedServer {
    /** The port that the feed URLs in strings.xml name. */
    public static final int PORT = 8089;

    private static final Pattern SIZE = Pattern.compile("(?:^|&)size=(\\d+)");

    private final HttpServer mServer;
    private final File mImageDir;
    private final Map<String, String> mFeeds = new ConcurrentHashMap<String, String>();
    private final Map<String, Integer> mStatus = new ConcurrentHashMap<String, Integer>();
    private final List<String> mRequests = new CopyOnWriteArrayList<String>();

    /** Starts the server with the feeds in dataDir/feeds/NAME.txt and the images in dataDir/images/. */
    public StationFeedServer(File dataDir) throws IOException {
        mImageDir = new File(dataDir, "images");
        File[] feedFiles = new File(dataDir, "feeds").listFiles();
        if (feedFiles != null) {
            for (File feedFile : feedFiles) {
                putFeed(feedFile.getName().replace(".txt", ""),
                        new String(Files.readAllBytes(feedFile.toPath()), StandardCharsets.UTF_8));
            }
        }
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        mServer.setExecutor(Executors.newFixedThreadPool(4));
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    /** Serves /feeds/NAME.xml built from the given item data. */
    public void putFeed(String name, String itemData) {
        mFeeds.put(name, itemData);
        mStatus.remove(name);
    }

    /**
     * Answers /feeds/NAME.xml with the status and the body as given; a status of -1 closes the
     * connection without an answer, as a failing host does.
     */
    public void putResponse(String name, int status, String body) {
        mFeeds.put(name, body);
        mStatus.put(name, status);
    }

    /** The path and query of each request, in the order they came. */
    public List<String> requests() {
        return mRequests;
    }

    public void stop() {
        mServer.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        mRequests.add(query == null ? path : path + "?" + query);

        byte[] body = null;
        int status = 200;
        String contentType = "text/xml; charset=utf-8";
        if (path.startsWith("/feeds/") && path.endsWith(".xml")) {
            String name = path.substring("/feeds/".length(), path.length() - ".xml".length());
            String data = mFeeds.get(name);
            Integer givenStatus = mStatus.get(name);
            if (givenStatus != null && givenStatus < 0) {
                exchange.close();
                return;
            }
            if (givenStatus != null) {
                status = givenStatus;
                body = data.getBytes(StandardCharsets.UTF_8);
            } else if (data != null) {
                Matcher size = SIZE.matcher(query == null ? "" : query);
                int count = size.find() ? Integer.parseInt(size.group(1)) : Integer.MAX_VALUE;
                body = buildFeed(data, count).getBytes(StandardCharsets.UTF_8);
            }
        } else if (path.startsWith("/images/")) {
            File image = new File(mImageDir, path.substring("/images/".length()));
            if (image.isFile() && image.getParentFile().equals(mImageDir)) {
                body = Files.readAllBytes(image.toPath());
                contentType = "image/png";
            }
        }
        if (body == null) {
            status = 404;
            body = "not found".getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Builds the RSS document of the first count items of the item data. */
    static String buildFeed(String itemData, int count) {
        List<String> elementNames = new ArrayList<String>();
        List<Map<String, String>> items = new ArrayList<Map<String, String>>();
        for (String line : itemData.split("\r?\n")) {
            line = line.trim();
            if (line.startsWith("[") && line.endsWith("]")) {
                elementNames.add(line.substring(1, line.length() - 1));
                items.add(new LinkedHashMap<String, String>());
            } else if (!line.isEmpty() && !line.startsWith("#") && !items.isEmpty() && line.contains(":")) {
                int colon = line.indexOf(": ") > 0 ? line.indexOf(": ") : line.lastIndexOf(':');
                items.get(items.size() - 1).put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
            }
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<rss version=\"2.0\" xmlns:xmo=\"http://xmo.feeds.example/\"><channel>\n");
        for (int i = 0; i < items.size() && i < count; i++) {
            xml.append('<').append(elementNames.get(i)).append('>');
            for (Map.Entry<String, String> element : items.get(i).entrySet()) {
                xml.append('<').append(element.getKey()).append('>').append(escape(element.getValue()))
                        .append("</").append(element.getKey()).append('>');
            }
            xml.append("</").append(elementNames.get(i)).append(">\n");
        }
        return xml.append("</channel></rss>\n").toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
