/*
 * Stand-in for the app's forum and handbook server: http on 127.0.0.1:80 and https on 127.0.0.1:443.
 *
 * The key pair and trust store beside data.json were made once with (run in stubs/server):
 *   keytool -genkeypair -alias stubserver -keyalg RSA -keysize 2048 -validity 7300 -dname "CN=api.forum.example" \
 *     -ext "SAN=dns:api.forum.example,dns:api.forum-host.example,dns:api.bbs.example,dns:api.board.example,dns:api.bbs.board.example,dns:bbs-api.portal.example,dns:api.portal.example,dns:api.guides.example,dns:api.handbook.example" \
 *     -keystore server.p12 -storetype PKCS12 \
 *     -storepass stubserver -keypass stubserver
 *   keytool -exportcert -alias stubserver -keystore server.p12 -storepass stubserver -file /tmp/stubserver.crt
 *   keytool -importcert -noprompt -alias stubserver -file /tmp/stubserver.crt -keystore trust.p12 -storetype PKCS12 \
 *     -storepass stubserver
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer implements HttpHandler {

    static final String PASSWORD = "stubserver";

    /** Starts the server in a child JVM unless something already answers on 127.0.0.1:80. */
    public static synchronized void ensureRunning() throws Exception {
        if (answers(80)) {
            return;
        }
        List<String> cmd = new ArrayList<String>();
        cmd.add(System.getProperty("java.home") + "/bin/java");
        cmd.add("-cp");
        cmd.add(System.getProperty("java.class.path"));
        if (System.getProperty("stubserver.data") != null) {
            cmd.add("-Dstubserver.data=" + System.getProperty("stubserver.data"));
        }
        cmd.add("stubserver.StubServer");
        File log = new File(System.getProperty("java.io.tmpdir"), "stubserver.log");
        final Process p = new ProcessBuilder(cmd).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.appendTo(log)).start();
        Runtime.getRuntime().addShutdownHook(new Thread() {
            public void run() {
                p.destroy();
            }
        });
        for (int i = 0; i < 300; i++) {
            if (answers(80) && answers(443)) {
                return;
            }
            if (!p.isAlive() && !answers(80)) {
                throw new IllegalStateException("stub server exited, see " + log);
            }
            Thread.sleep(100);
        }
        throw new IllegalStateException("stub server did not start, see " + log);
    }

    static boolean answers(int port) {
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress("127.0.0.1", port), 500);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static void main(String[] args) throws Exception {
        File data = new File(System.getProperty("stubserver.data", "stubs/server/data.json"));
        Api api = new Api(data);
        StubServer handler = new StubServer(api);

        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        http.createContext("/", handler);

        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(new File(data.getAbsoluteFile().getParentFile(), "server.p12"))) {
            ks.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", handler);

        http.start();
        https.start();
        System.out.println("stubserver: serving " + data + " on 127.0.0.1:80 and :443");
    }

    final Api api;

    StubServer(Api api) {
        this.api = api;
    }

    /** A parsed request: routing keys from the query, the rest from the body (form or multipart). */
    static class Req {
        String host;
        String path;
        Map<String, String> query = new HashMap<String, String>();
        Map<String, String> params = new HashMap<String, String>();
        Map<String, List<byte[]>> files = new HashMap<String, List<byte[]>>();

        String q(String key) {
            String v = query.get(key);
            return v == null ? "" : v;
        }

        /** A body param, or "" when absent. */
        String p(String key) {
            String v = params.get(key);
            return v == null ? "" : v;
        }
    }

    /** An answer: body bytes, their content type and the HTTP status. */
    static class Res {
        final byte[] body;
        final String type;
        final int status;

        Res(byte[] body, String type) {
            this(body, type, 200);
        }

        Res(byte[] body, String type, int status) {
            this.body = body;
            this.type = type;
            this.status = status;
        }
    }

    public void handle(HttpExchange ex) throws IOException {
        Res res;
        try {
            Req req = new Req();
            String raw = ex.getRequestURI().toString();
            int qm = raw.indexOf('?');
            req.path = (qm < 0 ? raw : raw.substring(0, qm)).replaceAll("/+", "/");
            req.host = ex.getRequestHeaders().getFirst("Host");
            parseForm(qm < 0 ? "" : raw.substring(qm + 1), req.query);
            byte[] body = ex.getRequestBody().readAllBytes();
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            if (ct != null && ct.startsWith("multipart/form-data")) {
                parseMultipart(body, ct.substring(ct.indexOf("boundary=") + 9).replace("\"", ""), req);
            } else {
                parseForm(new String(body, StandardCharsets.UTF_8), req.params);
            }
            synchronized (api) {
                res = api.route(req);
            }
        } catch (Exception e) {
            e.printStackTrace();
            res = Api.json(Api.fail("1", "服务器错误"));
        }
        ex.getResponseHeaders().set("Content-Type", res.type);
        ex.sendResponseHeaders(res.status, res.body.length);
        ex.getResponseBody().write(res.body);
        ex.close();
    }

    static void parseForm(String s, Map<String, String> into) throws IOException {
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    static void parseMultipart(byte[] body, String boundary, Req req) {
        String s = new String(body, StandardCharsets.ISO_8859_1);
        String delim = "--" + boundary;
        int i = s.indexOf(delim);
        while (i >= 0 && !s.startsWith("--", i + delim.length())) {
            int start = i + delim.length() + 2;
            int headEnd = s.indexOf("\r\n\r\n", start);
            int next = s.indexOf("\r\n" + delim, headEnd + 4);
            if (headEnd < 0 || next < 0) {
                return;
            }
            String head = s.substring(start, headEnd);
            String name = attr(head, "name");
            byte[] content = new byte[next - headEnd - 4];
            System.arraycopy(body, headEnd + 4, content, 0, content.length);
            if (attr(head, "filename") != null) {
                if (!req.files.containsKey(name)) {
                    req.files.put(name, new ArrayList<byte[]>());
                }
                req.files.get(name).add(content);
            } else {
                req.params.put(name, new String(content, StandardCharsets.UTF_8));
            }
            i = next + 2;
        }
    }

    /** The value of key="..." in a part's headers, or null. */
    static String attr(String head, String key) {
        int at = head.indexOf(" " + key + "=\"");
        if (at < 0) {
            at = head.indexOf(";" + key + "=\"");
        }
        if (at < 0) {
            return null;
        }
        int from = at + key.length() + 3;
        return new String(head.substring(from, head.indexOf('"', from)).getBytes(StandardCharsets.ISO_8859_1),
                StandardCharsets.UTF_8);
    }
}
