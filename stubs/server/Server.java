/*
 * Stand-in for the remote servers the app talks to (the event organiser's server, the chat server,
 * the positioning cloud API). One HTTP server on 127.0.0.1:80 and one HTTPS server on 127.0.0.1:443
 * (ports: -Dstub.http.port, -Dstub.https.port); each request goes to the handler registered for its
 * Host header (exact name, or a ".suffix" entry for sub-domains). Host names reach 127.0.0.1 (-Dstub.address) through
 * -Djdk.net.hosts.file=stubs/server/hosts; the TLS key is made by keytool at build time
 * (-Dstub.keystore, trusted by the client through -Djavax.net.ssl.trustStore).
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Server {

    private static final Map<String, HttpHandler> hosts = new ConcurrentHashMap<String, HttpHandler>();
    private static boolean started;

    /** Registers the handler for a host name, or for every sub-domain when the name starts with a dot. */
    public static void route(String host, HttpHandler handler) {
        hosts.put(host.toLowerCase(), handler);
    }

    public static synchronized void start() throws Exception {
        if (started) return;
        InetAddress lo = InetAddress.getByName(System.getProperty("stub.address", "127.0.0.1"));
        HttpServer http = HttpServer.create(new InetSocketAddress(lo, Integer.getInteger("stub.http.port", 80)), 50);
        http.createContext("/", Server::dispatch);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        String ks = System.getProperty("stub.keystore");
        if (ks != null) {
            char[] pw = System.getProperty("stub.keystore.password", "changeit").toCharArray();
            KeyStore k = KeyStore.getInstance("JKS");
            try (FileInputStream in = new FileInputStream(ks)) { k.load(in, pw); }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(k, pw);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer https = HttpsServer.create(new InetSocketAddress(lo, Integer.getInteger("stub.https.port", 443)), 50);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            https.createContext("/", Server::dispatch);
            https.setExecutor(Executors.newCachedThreadPool());
            https.start();
        }
        started = true;
    }

    private static void dispatch(HttpExchange ex) throws IOException {
        String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).toLowerCase().replaceAll(":\\d+$", "");
        HttpHandler h = hosts.get(host);
        for (Map.Entry<String, HttpHandler> e : hosts.entrySet())
            if (h == null && e.getKey().startsWith(".") && host.endsWith(e.getKey())) h = e.getValue();
        try {
            if (h == null) reply(ex, 404, "text/plain", "unknown host " + host);
            else h.handle(ex);
        } catch (RuntimeException e) {
            reply(ex, 500, "text/plain", String.valueOf(e));
        }
    }

    /** Query string and url-encoded or multipart form fields of a request, in one map. */
    public static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new LinkedHashMap<String, String>();
        decode(ex.getRequestURI().getRawQuery(), p);
        byte[] body = readAll(ex);
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        String text = new String(body, StandardCharsets.ISO_8859_1);
        if (type.contains("multipart/form-data")) {
            String boundary = "--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
            for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
                int head = part.indexOf("\r\n\r\n");
                if (head < 0) continue;
                java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(part.substring(0, head));
                if (!m.find()) continue;
                String v = part.substring(head + 4);
                if (v.endsWith("\r\n")) v = v.substring(0, v.length() - 2);
                p.put(m.group(1), new String(v.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        } else if (body.length > 0) {
            decode(new String(body, StandardCharsets.UTF_8), p);
        }
        return p;
    }

    private static void decode(String q, Map<String, String> p) throws IOException {
        if (q == null) return;
        for (String kv : q.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            p.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
    }

    public static byte[] readAll(HttpExchange ex) throws IOException {
        return ex.getRequestBody().readAllBytes();
    }

    public static void reply(HttpExchange ex, int code, String type, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(b); }
    }
}
