/*
 * Stand-in for the app's servers, which can't be had here: content.example, media.example,
 * backend.example, app-backend.example, recovery.example and the www.google.com connectivity
 * check. stubs/hosts points those names at this machine; this server answers on port 80 and, with
 * the certificate that the build makes, on 443. Its catalogue and user come from stubs/seed.txt;
 * each answer is computed from that data and the request, as the '*' and '#' records the app reads.
 * The payment page (purchaseRequest) stands in for a billing service and always answers unpaid.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {
    private static StandInServer running;

    /** Seed tables by section name, each row its '#' fields. */
    public final Map<String, List<String[]>> data = new LinkedHashMap<>();
    /** Purchases: userId, itemId, type, date, price, subject. Only tests add paid ones. */
    public final List<String[]> purchases = new ArrayList<>();
    /** Contact messages kept: subject, message, uId, and "https" or "http" as they came. */
    public final List<String[]> messages = new ArrayList<>();
    /** Catalogue and purchase version; grows with every change. */
    public int dataVersion = 1;

    private HttpServer http;
    private HttpsServer https;

    /** Starts the stand-in once per JVM (ports 80 and 443) and returns it with its seed data. */
    public static synchronized StandInServer start() throws Exception {
        if (running == null) {
            StandInServer s = new StandInServer();
            s.reset();
            s.http = HttpServer.create(new InetSocketAddress(80), 0);
            s.https = HttpsServer.create(new InetSocketAddress(443), 0);
            s.https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            for (HttpServer server : new HttpServer[]{s.http, s.https}) {
                server.createContext("/", s::handle);
                server.setExecutor(Executors.newCachedThreadPool());
                server.start();
            }
            running = s;
        }
        return running;
    }

    private static SSLContext sslContext() throws Exception {
        char[] pass = "standin".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream("target/stubs/keystore.p12")) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    /** Reloads stubs/seed.txt and forgets purchases, messages and new users. */
    public synchronized void reset() throws IOException {
        data.clear();
        purchases.clear();
        messages.clear();
        List<String[]> section = null;
        for (String line : Files.readAllLines(Paths.get("stubs/seed.txt"), StandardCharsets.UTF_8)) {
            if (line.startsWith("//") || line.isEmpty()) {
                continue;
            }
            if (line.startsWith("[")) {
                section = new ArrayList<>();
                data.put(line.substring(1, line.length() - 1), section);
            } else {
                section.add(line.replace("\\n", "\n").split("#", -1));
            }
        }
        changed();
    }

    /** Marks a change of the catalogue or of a purchase, so the app's next start syncs again. */
    public synchronized void changed() {
        dataVersion++;
    }

    private void handle(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> p = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                p.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String path = ex.getRequestURI().getPath();
        String endpoint = path.substring(path.lastIndexOf('/') + 1);
        byte[] answer;
        String contentType = "text/plain; charset=utf-8";
        synchronized (this) {
            switch (endpoint) {
                case "":
                    answer = bytes("ok");
                    break;
                case "selectUpdateChaeck.php":
                    answer = bytes("" + dataVersion);
                    break;
                case "selectAllSubjects.php":
                    answer = records("subjects", r -> r[0] + "#" + r[1] + "#" + r[2] + "#" + r[3] + "#" + r[4]);
                    break;
                case "selectPrice.php":
                    answer = records("prices", r -> r[0] + "#" + r[1] + "#" + r[2]);
                    break;
                case "selectItemSubject.php":
                    answer = bytes(String.join("", itemSubjects("sounds", "sound"), itemSubjects("sciencebook", "science"),
                            itemSubjects("poembook", "poem")));
                    break;
                case "selectSound.php":
                    answer = records("sounds", r -> r[0] + "#" + r[2] + "#" + r[3] + "#" + r[4] + "#" + r[5]);
                    break;
                case "selectSBook.php":
                    answer = books("sciencebook");
                    break;
                case "selectPBook.php":
                    answer = books("poembook");
                    break;
                case "selectBoughtItemsByType.php":
                    answer = boughtItems(p.get("userId"), p.get("type"));
                    break;
                case "selectSoundTrack.php":
                    answer = find("sounds", 0, p.get("soundId")) != null ? tone(Integer.parseInt(p.get("soundId"))) : null;
                    contentType = "audio/wav";
                    break;
                case "selectBook.php":
                    answer = bookText(p.get("type") + "book", p.get("bookId"));
                    break;
                case "insertUser.php":
                    answer = bytes(insertUser(p));
                    break;
                case "selectUser.php":
                    answer = bytes(selectUser(p.get("user"), p.get("pass")));
                    break;
                case "RecoveryPass.php":
                    answer = bytes(recoverPassword(p.get("email")));
                    break;
                case "CallToUs.php":
                    messages.add(new String[]{p.get("subject"), p.get("message"), p.get("uId"), ex instanceof HttpsExchange ? "https" : "http"});
                    answer = bytes(find("users", 0, p.get("uId")) != null ? "true" : "false");
                    break;
                case "purchaseRequest.php":
                    answer = bytes(paymentPage(p));
                    contentType = "text/html; charset=utf-8";
                    break;
                default:
                    answer = null;
            }
        }
        ex.getResponseHeaders().set("Content-Type", contentType);
        if (answer == null) {
            ex.sendResponseHeaders(404, -1);
        } else {
            ex.sendResponseHeaders(200, answer.length == 0 ? -1 : answer.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(answer);
            }
        }
        ex.close();
    }

    private static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    private byte[] records(String table, java.util.function.Function<String[], String> record) {
        StringBuilder sb = new StringBuilder();
        for (String[] r : data.get(table)) {
            sb.append(record.apply(r)).append('*');
        }
        return bytes(sb.toString());
    }

    /** itemId#subjectId#type for each item of the table; field 1 of a seed item is its subject. */
    private String itemSubjects(String table, String type) {
        StringBuilder sb = new StringBuilder();
        for (String[] r : data.get(table)) {
            sb.append(r[0]).append('#').append(r[1]).append('#').append(type).append('*');
        }
        return sb.toString();
    }

    private String[] find(String table, int field, String value) {
        for (String[] r : data.get(table)) {
            if (r[field].equals(value)) {
                return r;
            }
        }
        return null;
    }

    /** id#image#info#name#priceId#sample: a made cover, and the sample's UTF-8 text in Base64. */
    private byte[] books(String table) {
        return records(table, r -> r[0] + "#" + Base64.getEncoder().encodeToString(cover(table.hashCode() + 31 * Integer.parseInt(r[0])))
                + "#" + r[3] + "#" + r[2] + "#" + r[4] + "#"
                + (r[5].isEmpty() ? "" : Base64.getEncoder().encodeToString(bytes(r[5]))));
    }

    private byte[] bookText(String table, String id) {
        String[] book = data.containsKey(table) ? find(table, 0, id) : null;
        return book == null ? new byte[0] : bytes(Base64.getEncoder().encodeToString(bytes(book[6])));
    }

    private byte[] boughtItems(String userId, String type) {
        StringBuilder sb = new StringBuilder();
        for (String[] b : purchases) {
            if (b[0].equals(userId) && ("%".equals(type) || b[2].equals(type))) {
                sb.append(b[1]).append('#').append(b[2]).append('#').append(b[3]).append('#')
                        .append(b[4]).append('#').append(b[5]).append('*');
            }
        }
        return bytes(sb.toString());
    }

    private String insertUser(Map<String, String> p) {
        if (find("users", 1, p.get("user")) != null) {
            return "این نام کاربری قبلا ثبت شده است";
        }
        if (find("users", 5, p.get("email")) != null) {
            return "این ایمیل قبلا ثبت شده است";
        }
        List<String[]> users = data.get("users");
        users.add(new String[]{"" + (Integer.parseInt(users.get(users.size() - 1)[0]) + 1), p.get("user"),
                p.get("pass"), p.get("mode"), "", p.get("email")});
        return "true";
    }

    private String selectUser(String user, String pass) {
        String[] u = find("users", 1, user);
        if (u == null || !u[2].equals(pass)) {
            return "نام کاربری یا کلمه عبور اشتباه است";
        }
        return u[0] + "#" + u[1] + "#" + u[3] + "#" + u[4] + "#" + u[5];
    }

    private String recoverPassword(String email) {
        String[] u = find("users", 5, email);
        if (u == null) {
            return "noEmail";
        }
        System.out.println("stand-in mail to " + email + ": username " + u[1]);
        return "true";
    }

    /** The billing stand-in: records nothing and sends the app back with a failure link. */
    private static String paymentPage(Map<String, String> p) {
        String back = "myrec://itsfailed?itemId=" + p.get("itemId") + "&type=" + p.get("type");
        return "<html><head><meta http-equiv=\"refresh\" content=\"0;url=" + back + "\"></head><body dir=\"rtl\">"
                + "<p>پرداخت انجام نشد: " + p.get("info") + " (" + p.get("price") + ")</p>"
                + "<a href=\"" + back + "\">بازگشت به برنامه</a></body></html>";
    }

    /** A 4 s, 8 kHz, 8-bit mono WAV tone whose pitch follows the talk's id. */
    private static byte[] tone(int soundId) {
        int rate = 8000, samples = rate * 4;
        double freq = 300 + 40 * soundId;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(bytes("RIFF"));
        le(out, 36 + samples, 4);
        out.writeBytes(bytes("WAVEfmt "));
        le(out, 16, 4);
        le(out, 1, 2);
        le(out, 1, 2);
        le(out, rate, 4);
        le(out, rate, 4);
        le(out, 1, 2);
        le(out, 8, 2);
        out.writeBytes(bytes("data"));
        le(out, samples, 4);
        for (int i = 0; i < samples; i++) {
            out.write((int) (128 + 100 * Math.sin(2 * Math.PI * freq * i / rate)));
        }
        return out.toByteArray();
    }

    private static void le(ByteArrayOutputStream out, int value, int size) {
        for (int i = 0; i < size; i++) {
            out.write(value >> (8 * i));
        }
    }

    /** A 60x80 PNG of one solid colour taken from the seed number. */
    private static byte[] cover(int seed) {
        int w = 60, h = 80;
        int rgb = java.awt.Color.HSBtoRGB((seed & 0xff) / 255f, 0.6f, 0.8f);
        byte[] raw = new byte[h * (1 + 3 * w)];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int at = y * (1 + 3 * w) + 1 + 3 * x;
                raw[at] = (byte) (rgb >> 16);
                raw[at + 1] = (byte) (rgb >> 8);
                raw[at + 2] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        byte[] buf = new byte[raw.length];
        byte[] idat = java.util.Arrays.copyOf(buf, deflater.deflate(buf));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(png, "IHDR", new byte[]{0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0});
        chunk(png, "IDAT", idat);
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] body) {
        CRC32 crc = new CRC32();
        crc.update(bytes(type));
        crc.update(body);
        be(png, body.length);
        png.writeBytes(bytes(type));
        png.writeBytes(body);
        be(png, (int) crc.getValue());
    }

    private static void be(ByteArrayOutputStream out, int value) {
        for (int i = 3; i >= 0; i--) {
            out.write(value >> (8 * i));
        }
    }
}
