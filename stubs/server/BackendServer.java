// Stand-in for the app's backend: HTTP plumbing (JDK HttpServer), the real work is in Store.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class BackendServer {
    static final String NAME = "qcst backend stand-in";
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    public static void main(String[] args) {
        System.out.println("listening on 127.0.0.1:" + start(args.length > 0 ? Integer.parseInt(args[0]) : 30006));
    }

    /** Starts the server in-process and returns its port. */
    public static synchronized int start(int port) {
        try {
            Store store = Store.load();
            HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            s.createContext("/", ex -> serve(store, ex));
            s.start();
            return port;
        } catch (BindException e) {
            if (isOurs(port)) return port;
            throw new UncheckedIOException(e);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static boolean isOurs(int port) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/").openConnection();
            c.setConnectTimeout(2000);
            c.setReadTimeout(2000);
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8).contains(NAME);
            }
        } catch (IOException e) {
            return false;
        }
    }

    private static void serve(Store store, HttpExchange ex) throws IOException {
        Object r;
        try {
            // the request target as sent: URI would read "//carclub/update" as host "carclub"
            String target = ex.getRequestURI().toString();
            int qi = target.indexOf('?');
            String path = dec(target.substring(0, qi < 0 ? target.length() : qi).replace("+", "%2B")).replaceAll("/{2,}", "/");
            Map<String, String> q = new HashMap<>();
            if (qi >= 0) for (String kv : target.substring(qi + 1).split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) q.put(dec(kv.substring(0, i)), dec(kv.substring(i + 1)));
            }
            byte[] body = ex.getRequestBody().readAllBytes();
            InetSocketAddress a = ex.getLocalAddress();
            String base = "http://" + a.getAddress().getHostAddress() + ":" + a.getPort();
            synchronized (store) {
                r = store.handle(path, q, body, ex.getRequestHeaders().getFirst("X-Access-Auth-Token"), base);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            r = Store.err(10000, String.valueOf(e));
        }
        Store.Raw out = r instanceof Store.Raw ? (Store.Raw) r
                : new Store.Raw(r == null ? 404 : 200, "application/json;charset=utf-8",
                GSON.toJson(r == null ? Store.err(10000, "no such endpoint") : r).getBytes(StandardCharsets.UTF_8));
        ex.getResponseHeaders().set("Content-Type", out.type);
        ex.sendResponseHeaders(out.status, out.data.length == 0 ? -1 : out.data.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(out.data);
        }
    }

    private static String dec(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }
}
