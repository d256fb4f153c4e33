/*
 * Stand-in for the app's backend, not the real service: a small HTTP server (JDK
 * com.sun.net.httpserver) written from what the app's services send and read. This file is the
 * transport: form and multipart bodies, path forms, the {"status","message","data"} envelope, the
 * images it serves itself, and start/stop for tests. State and answers live in Data, Accounts,
 * Catalog and Orders.
 */
package apiserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public final class ApiServer {
    static final ObjectMapper JSON = new ObjectMapper();
    static final int PAGE_SIZE = 5;
    static final Path DEFAULT_SEED = Paths.get("stubs/api-server/seed.json");

    /** One API path: returns the whole envelope, or throws Fail. */
    interface Handler {
        ObjectNode handle(Req r);
    }

    /** A non-"1" answer: status "0" (message shown), "-1" (sign in again) or "2" (unbound id). */
    static final class Fail extends RuntimeException {
        final String status;

        Fail(String status, String message) {
            super(message);
            this.status = status;
        }

        ObjectNode envelope() {
            ObjectNode o = JSON.createObjectNode();
            o.put("status", status).put("message", getMessage()).putNull("data");
            return o;
        }
    }

    /** An uploaded file part. */
    static final class Upload {
        final String name, type;
        final byte[] bytes;

        Upload(String name, String type, byte[] bytes) {
            this.name = name;
            this.type = type;
            this.bytes = bytes;
        }
    }

    /** The request's fields (query, form or multipart); a missing field reads as "". */
    static final class Req {
        final Map<String, String> p = new HashMap<>();
        final Map<String, Upload> files = new HashMap<>();

        String get(String k) {
            String v = p.get(k);
            return v == null ? "" : v;
        }
    }

    private final HttpServer http;
    private final Path seed;
    private final Map<String, byte[]> pngs = new HashMap<>();
    private volatile Data data;
    private volatile Map<String, Handler> routes;

    private ApiServer(int port, Path seed) throws IOException {
        this.seed = seed;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::exchange);
        reset();
    }

    public static ApiServer start(int port) throws IOException {
        return start(port, DEFAULT_SEED);
    }

    public static ApiServer start(int port, Path seed) throws IOException {
        ApiServer s = new ApiServer(port, seed);
        s.http.start();
        return s;
    }

    /** Port as first argument (8080 when it is not a number), seed file as optional second. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 && args[0].matches("\\d+") ? Integer.parseInt(args[0]) : 8080;
        ApiServer s = start(port, args.length > 1 ? Paths.get(args[1]) : DEFAULT_SEED);
        System.out.println("api-server: " + s.url() + " (set alrodex.api.url to this address)");
    }

    public void stop() {
        http.stop(0);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The address to give the app as alrodex.api.url, ending in "/". */
    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /** Drops all changes and reloads the seed file. */
    public synchronized void reset() throws IOException {
        // Nothing is kept outside memory: the whole Data object is rebuilt from the seed file, and
        // new handlers are bound to it. Changes made through the API therefore last only until the
        // next reset. Rebuilding the routes is needed because each handler captures the Data it
        // was built with.
        Data d = new Data(JSON.readTree(seed.toFile()), url());
        Map<String, Handler> r = new HashMap<>();
        new Accounts(d).register(r);
        new Catalog(d).register(r);
        new Orders(d).register(r);
        data = d;
        routes = r;
    }

    /** The last verification code sent to a phone number or e-mail address, or null. */
    public String lastCode(String phoneOrEmail) {
        return data.codes.get(phoneOrEmail);
    }

    /** The payment provider's notice that an order was paid (payment itself is outside). */
    public synchronized boolean pay(String orderId) {
        return data.pay(orderId);
    }

    // ---- envelope helpers shared by the handlers

    static ObjectNode ok(String message, JsonNode data) {
        ObjectNode o = JSON.createObjectNode();
        o.put("status", "1").put("message", message).set("data", data);
        return o;
    }

    static Fail fail(String message) {
        return new Fail("0", message);
    }

    /** One page of items; past the last page a "0" with message, page 1 may be empty. */
    static ArrayNode page(Req r, List<? extends JsonNode> all, String endMessage) {
        int page;
        try {
            page = Math.max(1, Integer.parseInt(r.get("page").trim()));
        } catch (NumberFormatException e) {
            page = 1;
        }
        int from = (page - 1) * PAGE_SIZE;
        if (page > 1 && from >= all.size()) throw fail(endMessage);
        ArrayNode a = JSON.createArrayNode();
        a.addAll(all.subList(Math.min(from, all.size()), Math.min(from + PAGE_SIZE, all.size())));
        return a;
    }

    // ---- transport

    private synchronized void exchange(HttpExchange ex) throws IOException {
        try {
            // the whole request target: a path starting "//" would parse as an authority
            String target = ex.getRequestURI().toString().split("\\?", 2)[0];
            String path = String.join("/", Arrays.stream(target.split("/")).filter(s -> !s.isEmpty()).toArray(String[]::new));
            if (path.startsWith("images/")) {
                image(ex, path.substring(7));
                return;
            }
            // Any path ending in sns/oauth2/access_token is answered by this server's own handler.
            // So the WeChat token exchange, which the tests point at this server through
            // alrodex.weixin.url, never reaches the WeChat service.
            if (path.endsWith("sns/oauth2/access_token")) path = "sns/oauth2/access_token";
            Handler h = routes.get(path);
            ObjectNode body;
            if (h == null) {
                body = fail("接口不存在").envelope();
                send(ex, 404, "application/json; charset=utf-8", JSON.writeValueAsBytes(body));
                return;
            }
            Req r = read(ex);
            try {
                body = h.handle(r);
            } catch (Fail f) {
                body = f.envelope();
            }
            send(ex, 200, "application/json; charset=utf-8", JSON.writeValueAsBytes(body));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static Req read(HttpExchange ex) throws IOException {
        Req r = new Req();
        form(ex.getRequestURI().getRawQuery(), r.p);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
        if (type != null && type.toLowerCase().startsWith("multipart/") && b.find()) {
            multipart(body, b.group(1), r);
        } else {
            form(new String(body, StandardCharsets.UTF_8), r.p);
        }
        return r;
    }

    private static void form(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            into.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private static final Pattern NAME = Pattern.compile("(?i)(?:^|[;\\s])name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("(?i)filename=\"([^\"]*)\"");
    private static final Pattern PART_TYPE = Pattern.compile("(?im)^content-type:\\s*(\\S+)");

    private static void multipart(byte[] body, String boundary, Req r) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length + 2;
            int next = indexOf(body, delim, start);
            int headEnd = indexOf(body, blank, start);
            if (next < 0 || headEnd < 0 || headEnd > next) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
            Matcher name = NAME.matcher(head), file = FILENAME.matcher(head), type = PART_TYPE.matcher(head);
            if (name.find()) {
                if (file.find()) {
                    r.files.put(name.group(1), new Upload(file.group(1), type.find() ? type.group(1) : "", content));
                } else {
                    r.p.put(name.group(1), new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** Uploaded images as stored; any other *.png name is a small PNG of one colour. */
    private void image(HttpExchange ex, String name) throws IOException {
        Upload up = data.uploads.get(name);
        if (up != null) {
            send(ex, 200, up.type.isEmpty() ? "image/jpeg" : up.type, up.bytes);
        } else if (name.endsWith(".png")) {
            send(ex, 200, "image/png", pngs.computeIfAbsent(name, ApiServer::png));
        } else {
            send(ex, 404, "text/plain", new byte[0]);
        }
    }

    /**
     * The picture is 64×64 RGB in one colour taken from the low 24 bits of the name's hashCode.
     * The bytes are cached in pngs, so a given name shows the same colour each time.
     */
    private static byte[] png(String name) {
        int size = 64, rgb = name.hashCode() & 0xffffff;
        byte[] raw = new byte[size * (1 + 3 * size)];
        for (int y = 0, i = 0; y < size; y++) {
            raw[i++] = 0; // filter: none
            for (int x = 0; x < size; x++) {
                raw[i++] = (byte) (rgb >> 16);
                raw[i++] = (byte) (rgb >> 8);
                raw[i++] = (byte) rgb;
            }
        }
        Deflater z = new Deflater();
        z.setInput(raw);
        z.finish();
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!z.finished()) idat.write(buf, 0, z.deflate(buf));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put((byte) 8).put((byte) 2).array());
        chunk(out, "IDAT", idat.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(t);
        out.writeBytes(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
