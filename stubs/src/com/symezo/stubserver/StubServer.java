/*
 * Stand-in for the app's backend, which can't be had: a small HTTP/1.1 server (plain sockets + Gson; the JDK's
 * HttpServer can't be used because it rewrites header names, and the AWS SDK reads "ETag" case-sensitively)
 * that serves the REST API under /api/2 (see Backend) and a minimal S3 object store (PUT, GET, HEAD, DELETE and
 * multipart upload by bucket and key, path-style, with MD5 ETags) on the same port. Everything lives in memory.
 * Start: java -cp <classes>:<gson.jar> com.symezo.stubserver.StubServer [port]   (default 8080; 0 = a free port)
 * The app is pointed at it with the system property symezo.server=http://localhost:<port> (see Constants.Server).
 */
package com.symezo.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubServer {

    private final ServerSocket mSocket;
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();
    private final Backend mBackend = new Backend();
    private final Map<String, StoredObject> mObjects = new ConcurrentHashMap<>();
    private final Map<String, Map<Integer, byte[]>> mMultipart = new ConcurrentHashMap<>();

    static final class StoredObject {
        byte[] bytes;
        String contentType;
        String eTag;
        long lastModified;
    }

    /** A response other than JSON or no content. */
    static final class Resp {
        final int status;
        final String contentType;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Resp(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }
    }

    /** A multipart part. */
    static final class Part {
        String name, filename, contentType;
        byte[] bytes;

        String text() {
            return new String(bytes, StandardCharsets.UTF_8);
        }
    }

    /** One parsed request. Form, query and multipart values are looked up by their decoded names. */
    static final class Req {
        String method, path, base;
        String[] groups;
        final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        final Map<String, List<String>> query = new LinkedHashMap<>();
        final Map<String, List<String>> form = new LinkedHashMap<>();
        final Map<String, Part> parts = new LinkedHashMap<>();
        byte[] body;
        JsonElement json;
        Backend.User user;

        String param(String name) {
            List<String> v = form.get(name);
            if (v == null) v = query.get(name);
            if (v != null && !v.isEmpty()) return v.get(0);
            Part part = parts.get(name);
            return part == null || part.filename != null ? null : part.text();
        }

        List<String> all(String name) {
            List<String> out = new ArrayList<>();
            if (form.containsKey(name)) out.addAll(form.get(name));
            if (query.containsKey(name)) out.addAll(query.get(name));
            return out;
        }

        long paramLong(String name, long def) {
            String v = param(name);
            if (v == null || v.isEmpty()) return def;
            try {
                return Long.parseLong(v.trim());
            } catch (NumberFormatException e) {
                return (long) Double.parseDouble(v.trim());
            }
        }

        int paramInt(String name, int def) {
            return (int) paramLong(name, def);
        }

        boolean paramBool(String name, boolean def) {
            String v = param(name);
            return v == null ? def : "true".equalsIgnoreCase(v) || "1".equals(v);
        }

        String header(String name) {
            return headers.get(name);
        }

        long id(int group) {
            return Long.parseLong(groups[group]);
        }
    }

    private volatile long mDelayMillis;

    private volatile long mBodyMillis;

    /** Sends each response body in ten parts spread over this time, as over a slow link. */
    public void setSlowBody(long millis) {
        mBodyMillis = millis;
    }

    /** Answers each request only after this delay, as over a slow network. */
    public void setDelay(long millis) {
        mDelayMillis = millis;
    }

    public StubServer(int port) throws IOException {
        mSocket = new ServerSocket(port, 50, InetAddress.getByName("localhost"));
    }

    public static StubServer start(int port) throws IOException {
        StubServer server = new StubServer(port);
        Thread accept = new Thread(() -> {
            while (!server.mSocket.isClosed()) {
                try {
                    Socket socket = server.mSocket.accept();
                    server.mExecutor.execute(() -> server.serve(socket));
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        }, "stub-server");
        accept.setDaemon(true);
        accept.start();
        return server;
    }

    public int port() {
        return mSocket.getLocalPort();
    }

    /** Makes the user the owner of a new company (see Backend.addCompany); returns the company's id. */
    public long addCompany(String email, String name) {
        return mBackend.addCompany(email, name);
    }

    /** Files the owner's item into the company's list (see Backend.addToCompany). */
    public void addToCompany(String email, long company, long itemId) {
        mBackend.addToCompany(email, company, itemId);
    }

    /** The AI proposes moving source into target, by server ids (see Backend.addSuggestion); returns its id. */
    public long addSuggestion(String email, long source, long target) {
        return mBackend.addSuggestion(email, source, target);
    }

    /** Adds a tip screen (see Backend.addAlertScreen); returns its id. */
    public int addAlertScreen(String name, String title) {
        return mBackend.addAlertScreen(name, title);
    }

    /** Adds a tip for the user on a screen (see Backend.addAlert); returns its id. */
    public long addAlert(String email, int screen, String title, String text) {
        return mBackend.addAlert(email, screen, title, text);
    }

    /** Turns group do-lists on or off for the user (see Backend.setGdlEnabled). */
    public void setGdlEnabled(String email, boolean enabled) {
        mBackend.setGdlEnabled(email, enabled);
    }

    /** Records a premium plan of the user that has ended, with its end in Unix seconds (see Backend.setPremium). */
    public void setPremium(String email, int type, long expiresAt) {
        mBackend.setPremium(email, type, expiresAt);
    }

    /** The names of the company's roles on the server. */
    public java.util.List<String> roles(long company) {
        return mBackend.roles(company);
    }

    /** The value for the app's symezo.server setting. */
    public String url() {
        return "http://localhost:" + port();
    }

    public void stop() {
        try {
            mSocket.close();
        } catch (IOException ignored) {
        }
        mExecutor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stand-in server on " + server.url() + "  (run the app with -Dsymezo.server=" + server.url() + ")");
        try {
            Thread.currentThread().join(); // serve until the process is stopped
        } catch (InterruptedException ignored) {
        }
    }

    /** One connection: requests are read and answered in turn while the client keeps it open. */
    private void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            String line;
            while ((line = readLine(in)) != null && !line.isEmpty()) {
                String[] request = line.split(" ");
                Req r = new Req();
                r.method = request[0].toUpperCase(Locale.ROOT);
                for (String h; !(h = readLine(in)).isEmpty(); ) {
                    int colon = h.indexOf(':');
                    String name = h.substring(0, colon).trim(), value = h.substring(colon + 1).trim();
                    r.headers.put(name, r.headers.containsKey(name) ? r.headers.get(name) + "," + value : value);
                }
                if ("100-continue".equalsIgnoreCase(r.header("Expect"))) {
                    out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                    out.flush();
                }
                if (r.header("Transfer-Encoding") != null && r.header("Transfer-Encoding").contains("chunked")) {
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    for (int size; (size = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0; readLine(in)) body.write(readN(in, size));
                    while (!readLine(in).isEmpty()) ; // trailers
                    r.body = body.toByteArray();
                } else {
                    r.body = readN(in, r.header("Content-Length") == null ? 0 : Integer.parseInt(r.header("Content-Length")));
                }
                URI uri = URI.create(request[1]);
                r.path = uri.getRawPath();
                parseQuery(uri.getRawQuery(), r.query);
                r.base = "http://" + (r.header("Host") != null ? r.header("Host") : "localhost:" + port());
                Object result = handle(r);
                if (mDelayMillis > 0) {
                    try {
                        Thread.sleep(mDelayMillis);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
                send(out, r, result);
                if ("close".equalsIgnoreCase(r.header("Connection"))) break;
            }
        } catch (IOException e) {
            // client went away
        }
    }

    private Object handle(Req r) {
        try {
            if (r.path.startsWith("/api/2/") || r.path.equals("/api/2")) {
                parseBody(r);
                r.path = r.path.substring("/api/2".length());
                return mBackend.api(r);
            } else if (mBackend.isPublicPage(r.path)) {
                parseBody(r);
                return mBackend.page(r);
            }
            return s3(r);
        } catch (Backend.HttpError e) {
            return e;
        } catch (Exception e) {
            e.printStackTrace();
            return new Backend.HttpError(500, e.toString());
        }
    }

    private static final Map<Integer, String> REASONS = new HashMap<>();

    static {
        int[] codes = {200, 204, 206, 400, 401, 403, 404, 405, 422, 500};
        String[] reasons = {"OK", "No Content", "Partial Content", "Bad Request", "Unauthorized", "Forbidden", "Not Found",
                "Method Not Allowed", "Unprocessable Entity", "Internal Server Error"};
        for (int i = 0; i < codes.length; i++) REASONS.put(codes[i], reasons[i]);
    }

    private void send(OutputStream out, Req r, Object result) throws IOException {
        Resp resp;
        if (result instanceof Resp) {
            resp = (Resp) result;
        } else if (result instanceof Backend.HttpError) {
            Backend.HttpError e = (Backend.HttpError) result;
            resp = new Resp(e.status, "application/json; charset=UTF-8", e.body.toString().getBytes(StandardCharsets.UTF_8));
        } else if (result == null) {
            resp = new Resp(204, null, null);
        } else {
            resp = new Resp(200, "application/json; charset=UTF-8", result.toString().getBytes(StandardCharsets.UTF_8));
        }
        byte[] body = resp.body == null || resp.status == 204 ? new byte[0] : resp.body;
        if (Boolean.getBoolean("symezo.stub.log")) System.out.println(r.method + " " + r.path + " " + r.query.keySet() + " -> " + resp.status);
        StringBuilder head = new StringBuilder("HTTP/1.1 " + resp.status + " " + REASONS.getOrDefault(resp.status, "Status") + "\r\n");
        head.append("Date: ").append(httpDate(System.currentTimeMillis())).append("\r\n");
        if (resp.contentType != null) head.append("Content-Type: ").append(resp.contentType).append("\r\n");
        if (!resp.headers.containsKey("Content-Length") && resp.status != 204) head.append("Content-Length: ").append(body.length).append("\r\n");
        for (Map.Entry<String, String> e : resp.headers.entrySet()) head.append(e.getKey()).append(": ").append(e.getValue()).append("\r\n");
        head.append("\r\n");
        out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
        if (!"HEAD".equals(r.method)) {
            long pause = mBodyMillis / 10;
            for (int part = 0, size = (body.length + 9) / 10; part * size < body.length; part++) {
                out.write(body, part * size, Math.min(size, body.length - part * size));
                out.flush();
                try {
                    Thread.sleep(pause);
                } catch (InterruptedException e) {
                    throw new SocketException("stopped");
                }
            }
        }
        out.flush();
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') if (c != '\r') line.write(c);
        if (c == -1 && line.size() == 0) return null;
        return new String(line.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    private static byte[] readN(InputStream in, int n) throws IOException {
        byte[] buf = new byte[n];
        for (int off = 0, k; off < n; off += k) if ((k = in.read(buf, off, n - off)) < 0) throw new SocketException("short body");
        return buf;
    }

    // ---------------------------------------------------------------- request parsing

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    static void parseQuery(String raw, Map<String, List<String>> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            into.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
        }
    }

    private static void parseBody(Req r) {
        String type = r.header("Content-Type");
        if (type == null || r.body.length == 0) return;
        String lower = type.toLowerCase(Locale.ROOT);
        if (lower.startsWith("application/x-www-form-urlencoded")) {
            parseQuery(new String(r.body, StandardCharsets.UTF_8), r.form);
        } else if (lower.startsWith("application/json")) {
            r.json = new Gson().fromJson(new String(r.body, StandardCharsets.UTF_8), JsonElement.class);
        } else if (lower.startsWith("multipart/")) {
            int b = type.indexOf("boundary=");
            String boundary = type.substring(b + 9).replace("\"", "").split(";")[0].trim();
            parseMultipart(r.body, boundary, r.parts);
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Map<String, Part> into) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String head = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            Part part = new Part();
            part.bytes = Arrays.copyOfRange(body, headerEnd + 4, next - 2);
            for (String line : head.split("\r\n")) {
                String l = line.toLowerCase(Locale.ROOT);
                if (l.startsWith("content-disposition:")) {
                    part.name = attr(line, "name");
                    part.filename = attr(line, "filename");
                } else if (l.startsWith("content-type:")) {
                    part.contentType = line.substring(13).trim();
                }
            }
            if (part.name != null) into.put(part.name, part);
            pos = next;
        }
    }

    private static String attr(String line, String name) {
        for (String piece : line.split(";")) {
            String t = piece.trim();
            if (t.startsWith(name + "=")) return t.substring(name.length() + 1).replace("\"", "");
        }
        return null;
    }

    static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = from; i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- S3 objects (path style: /bucket/key)

    private Object s3(Req r) throws Exception {
        String path = decode(r.path.replace("+", "%2B"));
        int slash = path.indexOf('/', 1);
        // Any bucket name is accepted without its having been created, where S3 answers
        // NoSuchBucket. A path with a bucket but no key, such as a ListObjects request, gets a 400
        // here instead of a listing.
        if (slash < 0 || slash == path.length() - 1) return s3Error(400, "InvalidRequest", "bucket and key required");
        String key = path.substring(1, slash) + "/" + path.substring(slash + 1).replaceAll("^/+", ""); // "bucket/key"
        if ("POST".equals(r.method) && r.query.containsKey("uploads")) {
            String id = UUID.randomUUID().toString();
            mMultipart.put(id, new TreeMap<>());
            return xml("InitiateMultipartUploadResult", "Bucket", path.substring(1, slash), "Key", path.substring(slash + 1), "UploadId", id);
        }
        if (r.query.containsKey("uploadId")) {
            String id = r.query.get("uploadId").get(0);
            Map<Integer, byte[]> parts = mMultipart.get(id);
            if (parts == null) return s3Error(404, "NoSuchUpload", id);
            if ("PUT".equals(r.method)) {
                byte[] data = payload(r);
                parts.put(Integer.parseInt(r.query.get("partNumber").get(0)), data);
                Resp resp = new Resp(200, null, new byte[0]);
                resp.headers.put("ETag", "\"" + md5Hex(data) + "\"");
                return resp;
            }
            if ("GET".equals(r.method)) {
                // All parts are listed in one reply with IsTruncated always false. S3 pages this
                // list and honours max-parts and part-number-marker, which are not read here.
                StringBuilder list = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ListPartsResult><UploadId>" + id
                        + "</UploadId><IsTruncated>false</IsTruncated>");
                for (Map.Entry<Integer, byte[]> p : parts.entrySet()) {
                    list.append("<Part><PartNumber>").append(p.getKey()).append("</PartNumber><ETag>\"").append(md5Hex(p.getValue()))
                            .append("\"</ETag><Size>").append(p.getValue().length).append("</Size></Part>");
                }
                return new Resp(200, "application/xml", list.append("</ListPartsResult>").toString().getBytes(StandardCharsets.UTF_8));
            }
            // Completion ignores the part list in the request body and joins every part uploaded
            // so far in part-number order. S3 joins only the listed parts and rejects the request
            // when a listed ETag does not match.
            mMultipart.remove(id);
            if ("DELETE".equals(r.method)) return null;
            ByteArrayOutputStream all = new ByteArrayOutputStream();
            for (byte[] p : parts.values()) all.write(p);
            // The object's type comes from the completion request's own Content-Type header. S3
            // takes it from the one given when the upload was started.
            StoredObject o = store(key, all.toByteArray(), r.header("Content-Type"));
            // The ETag is the MD5 of the whole joined object. S3 gives a multipart object the MD5
            // of its parts' digests followed by a dash and the part count, so the two differ for
            // the same data.
            return xml("CompleteMultipartUploadResult", "Location", r.base + "/" + key, "Bucket", path.substring(1, slash),
                    "Key", path.substring(slash + 1), "ETag", "\"" + o.eTag + "\"");
        }
        switch (r.method) {
            case "PUT": {
                byte[] data = payload(r);
                String md5 = r.header("Content-MD5");
                if (md5 != null && !md5.equals(Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest(data)))) {
                    return s3Error(400, "BadDigest", "The Content-MD5 you specified did not match what we received.");
                }
                StoredObject o = store(key, data, r.header("Content-Type"));
                Resp resp = new Resp(200, null, new byte[0]);
                resp.headers.put("ETag", "\"" + o.eTag + "\"");
                return resp;
            }
            case "GET":
            case "HEAD": {
                StoredObject o = mObjects.get(key);
                if (o == null) return s3Error(404, "NoSuchKey", "The specified key does not exist.");
                byte[] body = o.bytes;
                int status = 200;
                Resp resp;
                // Conditional headers such as If-None-Match or If-Modified-Since are not read, so
                // this never answers 304 or 412 as S3 does.
                String range = r.header("Range");
                // Only "bytes=first-" and "bytes=first-last" are handled. A suffix range such as
                // "bytes=-100", which S3 serves as the last 100 bytes, fails in parseInt and ends
                // as a 500. A start equal to the length gives an empty 206, and one further out
                // throws in copyOfRange and ends as a 500, where S3 answers 416 in both cases.
                if (range != null && range.startsWith("bytes=")) {
                    String[] se = range.substring(6).split("-", -1);
                    int from = Integer.parseInt(se[0]);
                    int to = se[1].isEmpty() ? body.length - 1 : Math.min(body.length - 1, Integer.parseInt(se[1]));
                    body = Arrays.copyOfRange(o.bytes, from, to + 1);
                    status = 206;
                    resp = new Resp(status, o.contentType, body);
                    resp.headers.put("Content-Range", "bytes " + from + "-" + to + "/" + o.bytes.length);
                } else {
                    resp = new Resp(status, o.contentType, body);
                }
                resp.headers.put("ETag", "\"" + o.eTag + "\"");
                resp.headers.put("Last-Modified", httpDate(o.lastModified));
                resp.headers.put("Accept-Ranges", "bytes");
                if ("HEAD".equals(r.method)) resp.headers.put("Content-Length", String.valueOf(body.length));
                return resp;
            }
            case "DELETE":
                mObjects.remove(key);
                return null;
            default:
                return s3Error(405, "MethodNotAllowed", r.method);
        }
    }

    private StoredObject store(String key, byte[] data, String contentType) throws Exception {
        StoredObject o = new StoredObject();
        o.bytes = data;
        o.contentType = contentType != null ? contentType : "application/octet-stream";
        o.eTag = md5Hex(data);
        o.lastModified = System.currentTimeMillis();
        mObjects.put(key, o);
        return o;
    }

    /** The object bytes: aws-chunked bodies ("<hex>;chunk-signature=..\r\n<data>\r\n") are unframed. */
    private static byte[] payload(Req r) {
        byte[] body = r.body;
        String sha = r.header("x-amz-content-sha256");
        String enc = r.header("Content-Encoding");
        // The per-chunk signatures are dropped without being checked, so any signature passes,
        // whereas S3 rejects a chunk whose signature is wrong.
        if (!"STREAMING-AWS4-HMAC-SHA256-PAYLOAD".equals(sha) && (enc == null || !enc.contains("aws-chunked"))) return body;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int pos = 0;
        while (pos < body.length) {
            int eol = indexOf(body, new byte[]{'\r', '\n'}, pos);
            String head = new String(body, pos, eol - pos, StandardCharsets.ISO_8859_1);
            int size = Integer.parseInt(head.split(";")[0].trim(), 16);
            if (size == 0) break;
            out.write(body, eol + 2, size);
            pos = eol + 2 + size + 2;
        }
        return out.toByteArray();
    }

    static String md5Hex(byte[] data) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    static String httpDate(long ms) {
        SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f.format(new Date(ms));
    }

    private static Resp xml(String root, String... kv) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<" + root + ">");
        for (int i = 0; i < kv.length; i += 2) sb.append('<').append(kv[i]).append('>').append(esc(kv[i + 1])).append("</").append(kv[i]).append('>');
        sb.append("</").append(root).append('>');
        return new Resp(200, "application/xml", sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Resp s3Error(int status, String code, String message) {
        Resp x = xml("Error", "Code", code, "Message", message, "RequestId", UUID.randomUUID().toString());
        return new Resp(status, x.contentType, x.body);
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
