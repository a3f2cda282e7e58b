package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import jp.dorrevex.lib.util.Dorrevex;

/**
 * Stand-in for the servers the app talks to that can't be had here:
 * the reward-offer network (get.reward-cdn.example: publisher and advertiser lists; get.reward-api.example:
 * install notices and the offer wall), the maker's servers (ads.example: reward points and the vendor-app page;
 * uuid-service.example: user ids) and the maker's language server (lang.dorrevex.example: language files,
 * translation, timestamps). One JDK HttpServer on 127.0.0.1:80 and one HttpsServer on 127.0.0.1:443 answer them
 * all by the Host header, the reward-offer network's hosts over HTTPS only; the JVM is pointed here with
 * -Djdk.net.hosts.file=stubs/hosts. The HTTPS key and certificate (for the reward hosts' names) are in
 * {@value #KEYSTORE} (password {@value #KEYSTORE_PASSWORD}), which the build makes and the test JVM trusts
 * (javax.net.ssl.trustStore). Tests call {@link #start()}; alone:
 * {@code java -Djdk.net.hosts.file=stubs/hosts -cp target/classes standin.StandInServer}.
 * <p>
 * The publishers it knows (media id, secure key, project) are this app's, read from src/main/res/values.
 * Translation is answered plainly: the text marked with the target language's code.
 */
public final class StandInServer
{
    private static final Map<String, HttpHandler> HOSTS = new ConcurrentHashMap<>();
    private static HttpServer server;
    private static HttpsServer secure;
    /** System properties that hold the JVM's running servers */
    private static final String OWNER = "standin.server";
    private static final String SECURE_OWNER = "standin.server.secure";
    /** The HTTPS key store (made by the build, see pom.xml) and the hosts served over HTTPS alone */
    static final String KEYSTORE = "target/standin/standin.p12";
    static final String KEYSTORE_PASSWORD = "standin";
    private static final Set<String> HTTPS_ONLY = Set.of("get.reward-cdn.example", "get.reward-api.example");

    /** Offers of the network: program code, package, URL scheme, name, points */
    private static final String[][] OFFERS = {
        { "RW0001", "com.example.offer.puzzle", "rwpuzzle", "Puzzle Garden", "300" },
        { "RW0002", "com.example.offer.quiz", "rwquiz", "Animal Quiz", "200" },
        { "RW0003", "com.example.offer.farm", "rwfarm", "Happy Farm", "500" },
    };

    /** media id -> { secure key, project } */
    private static final Map<String, String[]> publishers = new HashMap<>();
    /** project + "\t" + user -> record id -> points */
    private static final Map<String, Map<Integer, Integer>> points = new HashMap<>();
    private static int nextRecordId = 1;
    /** pcode + "\t" + uid + "\t" + program code of completed offers; device + "\t" + program code of installs */
    private static final Set<String> completed = new HashSet<>();
    private static final Set<String> installs = new HashSet<>();
    /** click token -> { pcode, uid, program code, it } */
    private static final Map<String, String[]> clicks = new HashMap<>();
    /** target language -> source text -> translation; and the time each language last changed */
    private static final Map<String, Map<String, String>> translations = new HashMap<>();
    private static final Map<String, Long> langStamps = new HashMap<>();

    private StandInServer()
    {
    }

    public static void main(String[] args)
    {
        start();
    }

    /**
     * Starts the server; later calls do nothing while this copy of the class serves the port. Robolectric loads
     * a copy of this class in each of its sandboxes: the JVM's server is kept in a system property, and a copy
     * that does not own it stops it and serves the port itself. Waits while another process holds the port.
     */
    public static synchronized void start()
    {
        Object running = System.getProperties().get(OWNER);
        if (server != null && running == server) {
            return;
        }
        if (running instanceof HttpServer) {
            ((HttpServer) running).stop(0);
        }
        Object runningSecure = System.getProperties().get(SECURE_OWNER);
        if (runningSecure instanceof HttpServer) {
            ((HttpServer) runningSecure).stop(0);
        }
        if (server == null) {
            loadPublishers(new File("src/main/res/values"));
            handle("get.reward-cdn.example", StandInServer::rewardCdn);
            handle("get.reward-api.example", StandInServer::rewardApi);
            handle("ads.example", StandInServer::ads);
            handle("uuid-service.example", ex -> send(ex, 200, "text/plain", UUID.randomUUID().toString()));
            handle("lang.dorrevex.example", StandInServer::lang);
            handle("api.twitter.example", new TwitterApi());
        }
        server = bind(80, false);
        secure = (HttpsServer) bind(443, true);
        try {
            secure.setHttpsConfigurator(new HttpsConfigurator(tls()));
        } catch (Exception e) {
            throw new IllegalStateException("no HTTPS key store " + KEYSTORE + " (made by the build)", e);
        }
        System.getProperties().put(OWNER, server);
        System.getProperties().put(SECURE_OWNER, secure);
        HttpHandler byHost = ex -> {
            try {
                String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
                HttpHandler h = HOSTS.get(host.toLowerCase());
                if (h == null) {
                    send(ex, 404, "text/plain", "unknown host " + host);
                } else if (HTTPS_ONLY.contains(host.toLowerCase()) && !(ex instanceof HttpsExchange)) {
                    send(ex, 403, "text/plain", "https only");
                } else {
                    h.handle(ex);
                }
            } catch (RuntimeException e) {
                send(ex, 500, "text/plain", String.valueOf(e));
            } finally {
                ex.close();
            }
        };
        Executor pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in server");
            t.setDaemon(true);
            return t;
        });
        for (HttpServer s : new HttpServer[] { server, secure }) {
            s.createContext("/", byHost);
            s.setExecutor(pool);
            s.start();
        }
    }

    /** A server on the port, plain or HTTPS; waits while another process holds the port. */
    private static HttpServer bind(int port, boolean https)
    {
        for (int i = 0;; i++) {
            try {
                InetSocketAddress at = new InetSocketAddress("127.0.0.1", port);
                return https ? HttpsServer.create(at, 0) : HttpServer.create(at, 0);
            } catch (BindException e) {
                if (i == 600) {
                    throw new IllegalStateException("port " + port + " stays busy", e);
                }
                sleep(500);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** TLS with the key of {@link #KEYSTORE} */
    private static SSLContext tls() throws Exception
    {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEYSTORE)) {
            ks.load(in, KEYSTORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, KEYSTORE_PASSWORD.toCharArray());
        // Robolectric puts Conscrypt first among the JVM's providers; once it is there, the JDK's TLS can no
        // longer start up (its EC groups fail in Conscrypt), so the server then takes Conscrypt's TLS, and else
        // starts the JDK's at once
        Provider conscrypt = Security.getProvider("Conscrypt");
        SSLContext ctx = conscrypt == null ? SSLContext.getInstance("TLS") : SSLContext.getInstance("TLS", conscrypt);
        ctx.init(kmf.getKeyManagers(), null, null);
        ctx.createSSLEngine();
        return ctx;
    }

    /** Registers the handler for one host name (the name must also be in stubs/hosts). */
    public static void handle(String host, HttpHandler h)
    {
        HOSTS.put(host.toLowerCase(), h);
    }

    // ---- get.reward-cdn.example: lists

    private static void rewardCdn(HttpExchange ex) throws IOException
    {
        Map<String, String> q = params(ex);
        String path = ex.getRequestURI().getPath();
        if (publisher(q.get("pCode")) == null) {
            send(ex, 403, "text/plain", "unknown publisher");
            return;
        }
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Response>");
        if (path.startsWith("/api/pub")) {
            synchronized (StandInServer.class) {
                for (String code : publishers.keySet()) {
                    sb.append("<Publisher><PublisherCode>").append(esc(code)).append("</PublisherCode></Publisher>");
                }
            }
        } else if (path.startsWith("/api/cadv")) {
            for (String[] o : OFFERS) {
                sb.append("<Advertiser><ProgramCode>").append(o[0]).append("</ProgramCode><URLScheme>").append(o[2])
                        .append("</URLScheme><PackageName>").append(o[1]).append("</PackageName></Advertiser>");
            }
        } else {
            send(ex, 404, "text/plain", "not found");
            return;
        }
        send(ex, 200, "text/xml; charset=UTF-8", sb.append("</Response>").toString());
    }

    // ---- get.reward-api.example: install notices, offer wall, offer links

    private static void rewardApi(HttpExchange ex) throws IOException
    {
        Map<String, String> q = params(ex);
        String path = ex.getRequestURI().getPath();
        if (path.startsWith("/api/etyItl")) {
            String pCode = q.get("pCode");
            String codes = nz(q.get("pPCode"));
            boolean ok = verified(pCode, q.get("sv"), q.get("v"), pCode, q.get("uId"), q.get("dId"), codes)
                    && !nz(q.get("dId")).isEmpty() && !codes.isEmpty();
            for (String code : codes.split(",")) {
                ok &= offer(code) != null;
            }
            if (ok) {
                synchronized (StandInServer.class) {
                    for (String code : codes.split(",")) {
                        installs.add(q.get("dId") + "\t" + code);
                    }
                }
            }
            send(ex, 200, "text/xml; charset=UTF-8", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Response><Result>"
                    + (ok ? "OK" : "NG") + "</Result></Response>");
        } else if (path.equals("/")) {
            offerWall(ex, q);
        } else if (path.equals("/click")) {
            String[] c;
            synchronized (StandInServer.class) {
                c = clicks.remove(nz(q.get("t")));
            }
            String[] o = c == null ? null : offer(c[2]);
            if (o == null) {
                send(ex, 404, "text/html; charset=UTF-8", page("Offer", "<p>This offer link is not valid.</p>"));
                return;
            }
            int pt = "icv".equals(c[3]) ? Integer.parseInt(o[4]) : 0;
            synchronized (StandInServer.class) {
                if (completed.add(c[0] + "\t" + c[1] + "\t" + o[0]) && pt > 0) {
                    addPoints(publisher(c[0])[1], c[1], pt);
                }
            }
            send(ex, 200, "text/html; charset=UTF-8", page("Offer", "<p>" + esc(o[3]) + ": completed"
                    + (pt > 0 ? ", " + pt + " points" : "") + "</p><p><a href=\"market://details?id=" + o[1]
                    + "\">Install</a></p>"));
        } else {
            send(ex, 404, "text/plain", "not found");
        }
    }

    private static void offerWall(HttpExchange ex, Map<String, String> q) throws IOException
    {
        String pcode = q.get("pcode");
        String uid = nz(q.get("uid"));
        if (uid.isEmpty() || !verified(pcode, q.get("sv"), q.get("v"), uid)) {
            send(ex, 403, "text/html; charset=UTF-8", page("Offers", "<p>This request is not valid.</p>"));
            return;
        }
        boolean icv = "icv".equals(q.get("it"));
        StringBuilder sb = new StringBuilder("<ul>");
        synchronized (StandInServer.class) {
            for (String[] o : OFFERS) {
                if (completed.contains(pcode + "\t" + uid + "\t" + o[0]) || installs.contains(q.get("did") + "\t" + o[0])) {
                    continue;
                }
                String token = UUID.randomUUID().toString();
                clicks.put(token, new String[] { pcode, uid, o[0], icv ? "icv" : "nonIcv" });
                sb.append("<li><a href=\"https://get.reward-api.example/click?t=").append(token).append("\">")
                        .append(esc(o[3])).append("</a>").append(icv ? " " + o[4] + " points" : "").append("</li>");
            }
        }
        send(ex, 200, "text/html; charset=UTF-8", page("Offers", sb.append("</ul>").toString()));
    }

    // ---- ads.example: the maker's point server and vendor-app page

    private static void ads(HttpExchange ex) throws IOException
    {
        Map<String, String> q = params(ex);
        String path = ex.getRequestURI().getPath();
        String key = q.get("project") + "\t" + q.get("user");
        if (path.equals("/appli_ad/belvevo/point.php")) {
            StringBuilder sb = new StringBuilder();
            synchronized (StandInServer.class) {
                Map<Integer, Integer> m = points.get(key);
                if (m != null) {
                    for (Map.Entry<Integer, Integer> e : m.entrySet()) {
                        sb.append(e.getKey()).append('\t').append(e.getValue()).append('\n');
                    }
                }
            }
            send(ex, 200, "text/plain; charset=UTF-8", sb.toString());
        } else if (path.equals("/appli_ad/belvevo/remove.php")) {
            boolean removed;
            synchronized (StandInServer.class) {
                Map<Integer, Integer> m = points.get(key);
                removed = m != null && q.get("id") != null && q.get("id").matches("\\d+")
                        && m.remove(Integer.valueOf(q.get("id"))) != null;
            }
            send(ex, 200, "text/plain", removed ? "OK" : "NG");
        } else if (path.equals("/appli_ad/apps/vendor_apps.php")) {
            boolean ja = "ja".equals(q.get("lang"));
            StringBuilder sb = new StringBuilder();
            for (String pkg : Dorrevex.getAppPackageNames()) {
                sb.append("<a href=\"market://details?id=").append(pkg).append("\">")
                        .append(esc(Dorrevex.getAppName(pkg, ja))).append("</a> ");
            }
            send(ex, 200, "text/html; charset=UTF-8", page("Apps", sb.toString()));
        } else {
            send(ex, 404, "text/plain", "not found");
        }
    }

    /** Credits points to a user of a project, as an advertiser's server reports a completed offer. */
    private static synchronized void addPoints(String project, String user, int point)
    {
        points.computeIfAbsent(project + "\t" + user, k -> new LinkedHashMap<>()).put(nextRecordId++, point);
    }

    // ---- lang.dorrevex.example: language files, translation, timestamps

    private static void lang(HttpExchange ex) throws IOException
    {
        Map<String, String> q = params(ex);
        String path = ex.getRequestURI().getPath();
        synchronized (StandInServer.class) {
            if (path.endsWith(".lang")) {
                // the language file: the app's string resources by name (arrays as name[i]), then every
                // translation made so far into that language, keyed by the source text
                String code = path.substring(path.lastIndexOf('/') + 1, path.length() - 5);
                StringBuilder sb = new StringBuilder();
                for (Map.Entry<String, String> e : resourceTexts(new File("src/main/res/values")).entrySet()) {
                    sb.append(e.getKey()).append('=').append(("[" + code + "] " + e.getValue()).replace("\n", "\\n")).append('\n');
                }
                for (Map.Entry<String, String> e : translations.getOrDefault(code, new HashMap<>()).entrySet()) {
                    if (!e.getKey().contains("=") && !e.getKey().contains("\n")) {
                        sb.append(e.getKey()).append('=').append(e.getValue().replace("\n", "\\n")).append('\n');
                    }
                }
                send(ex, 200, "text/plain; charset=UTF-8", sb.toString());
            } else if (q.containsKey("text") && q.containsKey("to")) {
                String text = q.get("text");
                String to = q.get("to");
                String t = "[" + to + "] " + text;
                if (!t.equals(translations.computeIfAbsent(to, k -> new HashMap<>()).put(text, t))) {
                    langStamps.put(to, System.currentTimeMillis());
                }
                send(ex, 200, "text/plain; charset=UTF-8", t);
            } else if (q.containsKey("lang")) {
                send(ex, 200, "text/plain", String.valueOf(langStamps.getOrDefault(q.get("lang"), 0L)));
            } else {
                send(ex, 404, "text/plain", "not found");
            }
        }
    }

    // ---- helpers

    /**
     * The verifier v: HmacSHA256, keyed with the SDK version sent as sv, over the fields followed by the
     * publisher's secure key, as lowercase hex.
     */
    private static boolean verified(String pcode, String sv, String v, String... fields)
    {
        String[] p = publisher(pcode);
        if (p == null || sv == null || v == null) {
            return false;
        }
        StringBuilder sb = new StringBuilder();
        for (String f : fields) {
            sb.append(nz(f));
        }
        sb.append(p[0]);
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(sv.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(sb.toString().getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString().equals(v);
        } catch (Exception e) {
            return false;
        }
    }

    private static synchronized String[] publisher(String code)
    {
        return code == null ? null : publishers.get(code);
    }

    private static String[] offer(String code)
    {
        for (String[] o : OFFERS) {
            if (o[0].equals(code)) {
                return o;
            }
        }
        return null;
    }

    /** This app's account with the network: belvevo_media_id, belvevo_security_key and project_name. */
    /** The texts of the string and string-array resources in dir, keyed name and name[i]. */
    private static Map<String, String> resourceTexts(File dir)
    {
        Map<String, String> texts = new LinkedHashMap<>();
        File[] files = dir.listFiles((d, n) -> n.endsWith(".xml"));
        for (File f : files == null ? new File[0] : files) {
            try {
                org.w3c.dom.Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f);
                NodeList strings = doc.getElementsByTagName("string");
                for (int i = 0; i < strings.getLength(); i++) {
                    Element e = (Element) strings.item(i);
                    texts.put(e.getAttribute("name"), unescape(e.getTextContent()));
                }
                NodeList arrays = doc.getElementsByTagName("string-array");
                for (int i = 0; i < arrays.getLength(); i++) {
                    Element a = (Element) arrays.item(i);
                    NodeList items = a.getElementsByTagName("item");
                    for (int j = 0; j < items.getLength(); j++) {
                        String item = unescape(items.item(j).getTextContent());
                        if (!item.startsWith("@")) {
                            texts.put(a.getAttribute("name") + "[" + j + "]", item);
                        }
                    }
                }
            } catch (Exception e) {
                // not a resource file
            }
        }
        return texts;
    }

    /** aapt's escapes in a resource text */
    private static String unescape(String text)
    {
        String t = text.trim();
        if (t.length() >= 2 && t.startsWith("\"") && t.endsWith("\"")) {
            t = t.substring(1, t.length() - 1);
        }
        return t.replace("\\n", "\n").replace("\\'", "'").replace("\\\"", "\"").replace("\\\\", "\\");
    }

    private static synchronized void loadPublishers(File dir)
    {
        Map<String, String> s = new HashMap<>();
        File[] files = dir.listFiles((d, n) -> n.endsWith(".xml"));
        for (File f : files == null ? new File[0] : files) {
            try {
                NodeList list = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f)
                        .getElementsByTagName("string");
                for (int i = 0; i < list.getLength(); i++) {
                    Element e = (Element) list.item(i);
                    s.put(e.getAttribute("name"), e.getTextContent().trim());
                }
            } catch (Exception e) {
                // not a resource file
            }
        }
        if (s.containsKey("belvevo_media_id")) {
            publishers.put(s.get("belvevo_media_id"),
                    new String[] { nz(s.get("belvevo_security_key")), nz(s.get("project_name")) });
        }
    }

    private static Map<String, String> params(HttpExchange ex) throws IOException
    {
        String query = ex.getRequestURI().getRawQuery();
        StringBuilder all = new StringBuilder(query == null ? "" : query);
        try (InputStream in = ex.getRequestBody()) {
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            if (!body.isEmpty()) {
                all.append('&').append(body);
            }
        }
        Map<String, String> m = new HashMap<>();
        for (String pair : all.toString().split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                m.put(decode(pair.substring(0, i)), decode(pair.substring(i + 1)));
            }
        }
        return m;
    }

    private static String decode(String s)
    {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static String page(String title, String body)
    {
        return "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + body + "</body></html>";
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException
    {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
        if (b.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(b);
            }
        }
    }

    private static String esc(String s)
    {
        return nz(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String nz(String s)
    {
        return s == null ? "" : s;
    }

    private static void sleep(long ms)
    {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
