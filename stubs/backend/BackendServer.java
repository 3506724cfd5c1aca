// Replacement for the app's backend server, written for this project: the HTTP side (JDK HttpServer).
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lanvovia.administrator.cityface.config.UrlConfig;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves the endpoints of UrlConfig at the host, port and path of UrlConfig.BASE_IP, with all data
 * in memory. Business errors are HTTP 200 with isSuccess false; unknown paths are 404.
 */
public final class BackendServer {

    private static final URI BASE = URI.create(UrlConfig.BASE_IP);
    private static final String RUNNING = "backend.BackendServer.running";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Pattern NAME = Pattern.compile("\\bname=\"([^\"]*)\"");

    private static HttpServer server;
    private static Handlers api = new Handlers(new Store());

    private BackendServer() {
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("backend listening on " + UrlConfig.BASE_IP);
        Thread.currentThread().join();
    }

    /** Starts the server once; does nothing if it (or one started earlier in this JVM) runs. */
    public static synchronized void start() {
        if (server != null) return;
        try {
            HttpServer s = HttpServer.create(new InetSocketAddress(BASE.getHost(), BASE.getPort()), 0);
            s.createContext(BASE.getPath(), BackendServer::handle);
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "backend");
                t.setDaemon(true);
                return t;
            }));
            // 在守护线程里启动，这样 HttpServer 的调度线程也是守护线程
            Thread starter = new Thread(s::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
            server = s;
            System.setProperty(RUNNING, "true");
        } catch (BindException e) {
            // 端口已被本 JVM 里先启动的服务器占用（例如另一个类加载器里的）
            if (System.getProperty(RUNNING) == null) throw new UncheckedIOException(e);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Forgets all users, tokens, codes, topics, posts, pictures, notices and chat sessions. */
    public static synchronized void reset() {
        api = new Handlers(new Store());
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring(BASE.getPath().length());
            Handlers.Req r = new Handlers.Req();
            parseForm(ex.getRequestURI().getRawQuery(), r.params);
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/")) parseMultipart(body, type, r);
            else parseForm(new String(body, StandardCharsets.UTF_8), r.params);
            r.token = ex.getRequestHeaders().getFirst("token");

            Object out;
            synchronized (BackendServer.class) {
                if (path.equals(Handlers.IMAGE)) {
                    Store.Image img = api.db.images.get(r.p("id"));     // size=Small/Middle 不管
                    if (img == null) {
                        ex.sendResponseHeaders(404, -1);
                    } else {
                        ex.getResponseHeaders().set("Content-Type", img.type);
                        ex.sendResponseHeaders(200, img.data.length);
                        ex.getResponseBody().write(img.data);
                    }
                    return;
                }
                Function<Handlers.Req, Object> f = api.routes.get(path);
                if (f == null) {
                    ex.sendResponseHeaders(404, -1);
                    return;
                }
                try {
                    out = f.apply(r);
                } catch (Handlers.Fail e) {
                    out = Handlers.map("isSuccess", false, "resultDescription", e.getMessage());
                }
            }
            if (r.newToken != null) ex.getResponseHeaders().set("token", r.newToken);
            byte[] json = GSON.toJson(out).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
            ex.sendResponseHeaders(200, json.length);
            ex.getResponseBody().write(json);
        } catch (RuntimeException e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    /** application/x-www-form-urlencoded in UTF-8; a bare name is an empty value. */
    private static void parseForm(String s, Map<String, String> params) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            params.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    /** multipart/form-data: parts with a filename go to files, the others to params. */
    private static void parseMultipart(byte[] body, String type, Handlers.Req r) {
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (!m.find()) return;
        byte[] delim = ("\r\n--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        // 第一条分隔线前面没有 CRLF：补上，每段就都以 CRLF--boundary 开头
        byte[] data = new byte[body.length + 2];
        data[0] = '\r';
        data[1] = '\n';
        System.arraycopy(body, 0, data, 2, body.length);
        int pos = indexOf(data, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 >= data.length || data[start] == '-' && data[start + 1] == '-') break;
            int headEnd = indexOf(data, crlf2, start);
            int next = headEnd < 0 ? -1 : indexOf(data, delim, headEnd + 4);
            if (next < 0) break;
            String head = new String(data, start, headEnd - start, StandardCharsets.UTF_8);
            Matcher name = NAME.matcher(head);
            if (name.find()) {
                byte[] part = Arrays.copyOfRange(data, headEnd + 4, next);
                if (head.contains("filename=")) r.files.put(name.group(1), part);
                else r.params.put(name.group(1), new String(part, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = from; i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
