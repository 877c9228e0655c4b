/*
 * Answers the app's HTTP requests on the loopback address from files under a data folder, handling
 * each request on a cached thread pool. handle merges the query string and either a urlencoded or
 * a multipart body into one parameter map, then dispatches on method and path; the path may carry
 * a prefix before /rest/. Logon adds a random token to a shared set, and every catalogue and
 * transfer request must present a token from it. An exception in any handler becomes a 500 text
 * answer beginning "Erreur interne :". Catalogue answers are a V4,count header followed by the
 * records, joined by "@\n".
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's central management server, for local runs and tests only (plain JDK).
 * Serves, from a data dir: POST /rest/logon/logon/ (users.txt, lines user:password, gives a token),
 * GET /rest/inventaire/catalogue/NAME (catalogue/NAME.txt, filters selBatiments, selFamilles, campagneId),
 * POST /rest/inventaire/transfert (rows appended to RECEIVED/transfert_CAMPAIGN.txt),
 * POST /rest/inventaire/transfert/uploadFile (multipart photo stored in RECEIVED/photos/CAMPAIGN/),
 * GET /update/ (HTML listing of update/*.apk) and GET /update/NAME (the file).
 * RECEIVED is DATA/received unless given to start.
 */
public class AMServerStub {

    /** Catalogue format version sent in the header; articles carry dimensions from version 4 on. */
    private static final int VERSION = 4;
    private static final String CATALOGUE = "/rest/inventaire/catalogue/";

    private final HttpServer server;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final File dataDir;
    private final File receivedDir;
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        File dataDir = new File(args.length > 1 ? args[1] : "stubs/data");
        AMServerStub stub = start(port, dataDir);
        System.out.println("AMServerStub on http://127.0.0.1:" + stub.getPort() + " data " + dataDir
                + " received " + stub.receivedDir);
    }

    public static AMServerStub start(int port, File dataDir) throws IOException {
        return start(port, dataDir, new File(dataDir, "received"));
    }

    public static AMServerStub start(int port, File dataDir, File receivedDir) throws IOException {
        return new AMServerStub(port, dataDir, receivedDir);
    }

    private AMServerStub(int port, File dataDir, File receivedDir) throws IOException {
        this.dataDir = dataDir;
        this.receivedDir = receivedDir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", ex -> {
            try {
                handle(ex);
            } catch (Exception e) {
                e.printStackTrace();
                text(ex, 500, "Erreur interne : " + e);
            } finally {
                ex.close();
            }
        });
        server.setExecutor(pool);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        boolean post = "POST".equals(ex.getRequestMethod());
        boolean get = "GET".equals(ex.getRequestMethod());
        Map<String, String> params = form(ex.getRequestURI().getRawQuery(), new LinkedHashMap<>());
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        byte[] body = ex.getRequestBody().readAllBytes();
        Multipart multipart = null;
        if (type.toLowerCase().startsWith("multipart/form-data")) {
            multipart = new Multipart(type, body);
            params.putAll(multipart.fields);
        } else if (post) {
            form(new String(body, StandardCharsets.UTF_8), params);
        }
        // The app's server URL may carry a context path before /rest/
        String rest = path.contains("/rest/") ? path.substring(path.indexOf("/rest/")) : "";

        if (post && rest.matches("/rest/logon/logon/?")) {
            logon(ex, params);
        } else if (get && rest.startsWith(CATALOGUE)) {
            if (authorized(ex, params))
                catalogue(ex, rest.substring(CATALOGUE.length()).replaceAll("/$", ""), params);
        } else if (post && rest.matches("/rest/inventaire/transfert/?")) {
            if (authorized(ex, params))
                transfert(ex, params);
        } else if (post && rest.matches("/rest/inventaire/transfert/uploadFile/?")) {
            if (authorized(ex, params))
                uploadFile(ex, params, multipart);
        } else if (get && path.startsWith("/update/")) {
            update(ex, path.substring("/update/".length()));
        } else {
            text(ex, 404, "Ressource inconnue : " + ex.getRequestMethod() + " " + path);
        }
    }

    private void logon(HttpExchange ex, Map<String, String> params) throws IOException {
        String user = params.get("username");
        String password = params.get("password");
        for (String line : Files.readAllLines(new File(dataDir, "users.txt").toPath(), StandardCharsets.UTF_8)) {
            int sep = line.indexOf(':');
            if (sep > 0 && line.substring(0, sep).equals(user) && line.substring(sep + 1).equals(password)) {
                String token = UUID.randomUUID().toString();
                tokens.add(token);
                text(ex, 200, token);
                return;
            }
        }
        text(ex, 401, "Identifiant ou mot de passe incorrect");
    }

    private boolean authorized(HttpExchange ex, Map<String, String> params) throws IOException {
        String token = params.get("token");
        if (token != null && tokens.contains(token))
            return true;
        text(ex, 401, "Jeton de connexion invalide ou expiré");
        return false;
    }

    /** Records are lines of NAME.txt; for articles the last field is the campaign code, used only here. */
    private void catalogue(HttpExchange ex, String name, Map<String, String> params) throws IOException {
        File file = new File(dataDir, "catalogue/" + name + ".txt");
        if (!name.matches("[A-Za-z]+") || !file.isFile()) {
            text(ex, 404, "Catalogue inconnu : " + name);
            return;
        }
        // Codes are sent without their 3-letter prefix, as the records hold them
        int field = -1;
        String selection = null;
        if (name.equals("locaux")) {
            field = 4;
            selection = params.get("selBatiments");
        } else if (name.equals("produits")) {
            field = 3;
            selection = params.get("selFamilles");
        } else if (name.equals("articles")) {
            selection = params.get("campagneId");
        }
        Set<String> wanted = null;
        if (selection != null && !selection.isBlank()) {
            wanted = new HashSet<>();
            for (String code : selection.split(","))
                wanted.add(code.trim());
        }
        List<String> records = new ArrayList<>();
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            String record = line.trim();
            if (record.isEmpty())
                continue;
            String key;
            if (name.equals("articles")) {
                key = record.substring(record.lastIndexOf(',') + 1);
                record = record.substring(0, record.lastIndexOf(','));
            } else {
                String[] cols = record.split(",", -1);
                key = field >= 0 && field < cols.length ? cols[field] : "";
            }
            if (wanted == null || wanted.contains(key))
                records.add(record);
        }
        // Header V<version>,<count>, then one record per "@\n"-separated element, none trailing
        String response = "V" + VERSION + "," + records.size()
                + (records.isEmpty() ? "" : "@\n" + String.join("@\n", records));
        text(ex, 200, response);
    }

    private void transfert(HttpExchange ex, Map<String, String> params) throws IOException {
        String campagne = campagne(ex, params);
        if (campagne == null)
            return;
        StringBuilder row = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (e.getKey().equals("token"))
                continue;
            if (row.length() > 0)
                row.append('&');
            row.append(enc(e.getKey())).append('=').append(enc(e.getValue()));
        }
        row.append('\n');
        synchronized (this) {
            receivedDir.mkdirs();
            Files.write(new File(receivedDir, "transfert_" + campagne + ".txt").toPath(),
                    row.toString().getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        }
        text(ex, 200, "OK");
    }

    private void uploadFile(HttpExchange ex, Map<String, String> params, Multipart multipart) throws IOException {
        if (multipart == null || multipart.fileData == null) {
            text(ex, 400, "Fichier absent");
            return;
        }
        String campagne = campagne(ex, params);
        if (campagne == null)
            return;
        String fileName = new File(multipart.fileName.replace('\\', '/')).getName().replaceAll("[^\\w.-]", "_");
        if (fileName.isEmpty() || fileName.startsWith("."))
            fileName = params.getOrDefault("artCodeBarre", params.getOrDefault("geoCodeBarre", "photo"))
                    .replaceAll("[^\\w.-]", "_") + ".jpeg";
        File dir = new File(receivedDir, "photos/" + campagne);
        dir.mkdirs();
        Files.write(new File(dir, fileName).toPath(), multipart.fileData);
        text(ex, 200, "OK");
    }

    private String campagne(HttpExchange ex, Map<String, String> params) throws IOException {
        String campagne = params.get("inventaireCampagneId");
        if (campagne != null && campagne.matches("\\w+"))
            return campagne;
        text(ex, 400, "Campagne d'inventaire absente ou incorrecte");
        return null;
    }

    private void update(HttpExchange ex, String name) throws IOException {
        File dir = new File(dataDir, "update");
        if (name.isEmpty()) {
            File[] apks = dir.listFiles((d, n) -> n.endsWith(".apk"));
            if (apks == null)
                apks = new File[0];
            Arrays.sort(apks);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            StringBuilder html = new StringBuilder("<html><head><title>Index of /update/</title></head><body>\n<table>\n");
            html.append("<tr><th></th><th>Nom</th><th>Date</th></tr>\n");
            for (File apk : apks)
                html.append("<tr><td></td><td><a href=\"").append(apk.getName()).append("\">").append(apk.getName())
                        .append("</a></td><td>").append(sdf.format(new Date(apk.lastModified()))).append("</td></tr>\n");
            html.append("</table>\n</body></html>\n");
            send(ex, 200, "text/html; charset=UTF-8", html.toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        File file = new File(dir, name);
        if (name.contains("/") || name.startsWith(".") || !file.isFile()) {
            text(ex, 404, "Fichier inconnu : " + name);
            return;
        }
        send(ex, 200, "application/vnd.android.package-archive", Files.readAllBytes(file.toPath()));
    }

    private static Map<String, String> form(String encoded, Map<String, String> into) {
        if (encoded == null || encoded.isEmpty())
            return into;
        for (String pair : encoded.split("&")) {
            if (pair.isEmpty())
                continue;
            int eq = pair.indexOf('=');
            into.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return into;
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    private static void text(HttpExchange ex, int code, String body) throws IOException {
        send(ex, code, "text/plain; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI().getPath() + " -> " + code);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /** multipart/form-data body: text fields, and the (last) file part. */
    private static final class Multipart {
        final Map<String, String> fields = new LinkedHashMap<>();
        String fileName;
        byte[] fileData;

        Multipart(String contentType, byte[] body) {
            Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
            if (!b.find())
                return;
            byte[] delimiter = ("\r\n--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
            byte[] data = new byte[body.length + 2];
            data[0] = '\r';
            data[1] = '\n';
            System.arraycopy(body, 0, data, 2, body.length);
            int pos = indexOf(data, delimiter, 0);
            while (pos >= 0) {
                int start = pos + delimiter.length;
                int next = indexOf(data, delimiter, start);
                int headersEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                if (next < 0 || headersEnd < 0 || headersEnd > next)
                    break;
                String headers = new String(data, start, headersEnd - start, StandardCharsets.UTF_8);
                byte[] content = Arrays.copyOfRange(data, headersEnd + 4, next);
                String name = attribute(headers, "name");
                String file = attribute(headers, "filename");
                if (file != null) {
                    fileName = file;
                    fileData = content;
                } else if (name != null) {
                    fields.put(name, new String(content, StandardCharsets.UTF_8));
                }
                pos = next;
            }
        }

        private static String attribute(String headers, String key) {
            Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
            return m.find() ? m.group(1) : null;
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = from; i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++)
                    if (data[i + j] != pattern[j])
                        continue outer;
                return i;
            }
            return -1;
        }
    }
}
