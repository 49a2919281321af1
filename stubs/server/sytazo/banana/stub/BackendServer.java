// Stand-in for the app's two outside services, for tests and local runs: its App Engine backend
// (the Cloud Endpoints API "bananaEndpoint" v1 that sytazo.bananaEndpoint.BananaEndpoint calls)
// and Amazon S3 (path-style PUT and GET of objects, as the AWS SDK's AmazonS3Client and Picasso
// use them). The API is a com.sun.net.httpserver server on 127.0.0.1, S3 a plain socket (see
// serveS3), each on a free port. It keeps the registered users, the peels, the GCM messages the
// backend would push and the stored objects in memory, and does each operation on what it is sent.
package sytazo.banana.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public class BackendServer {

    private static final String API = "/bananaEndpoint/v1/";
    private static final double NEAR_METERS = 1000;

    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final List<JsonObject> peels = new ArrayList<>();
    private final List<JsonObject> messages = new ArrayList<>();
    private final Map<String, byte[]> objects = new LinkedHashMap<>();
    private HttpServer server;
    private ServerSocket s3;
    private long lastId;

    /** Starts on a free port of 127.0.0.1 and returns the port. */
    public int start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.start();
        s3 = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!s3.isClosed()) {
                    // Serves one connection at a time and, as every response ends with Connection:
                    // close, one request per connection; real S3 keeps connections open for
                    // further requests.
                    try (Socket socket = s3.accept()) {
                        socket.setSoTimeout(10000);
                        serveS3(socket);
                    } catch (IOException e) {
                        // closed by stop(), or a broken connection
                    }
                }
            }
        }, "s3-stand-in");
        thread.setDaemon(true);
        thread.start();
        return port();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The backend root URL (the app's preference "backendUrl"). */
    public String rootUrl() {
        return "http://127.0.0.1:" + port() + "/_ah/api/";
    }

    /** The S3 endpoint (the app's preference "s3Endpoint"). */
    public String s3Endpoint() {
        return "http://127.0.0.1:" + s3.getLocalPort();
    }

    public void stop() throws IOException {
        server.stop(0);
        s3.close();
    }

    /** Registered users: email, username, registrationId. */
    public synchronized JsonObject user(String email) {
        return users.get(email);
    }

    /** Peels left: id, type, data, created, user {email, username}, lat, lon. */
    public synchronized List<JsonObject> peels() {
        return new ArrayList<>(peels);
    }

    /** GCM messages pushed: to (registration id), receiver (e-mail) and the extras type, data, email, username, created, id. */
    public synchronized List<JsonObject> messages() {
        return new ArrayList<>(messages);
    }

    /** Stored S3 objects by "bucket/key". */
    public synchronized Map<String, byte[]> objects() {
        return new LinkedHashMap<>(objects);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        JsonObject response;
        try {
            int api = path.indexOf(API);
            if (api < 0) {
                throw new Failure(404, "No operation " + path);
            }
            byte[] in = read(exchange);
            JsonObject request = in.length == 0 ? new JsonObject()
                    : new JsonParser().parse(new String(in, "UTF-8")).getAsJsonObject();
            response = endpoint(path.substring(api + API.length()), request);
        } catch (RuntimeException e) {
            status = e instanceof Failure ? ((Failure) e).status : 400;
            JsonObject error = new JsonObject();
            error.addProperty("code", status);
            error.addProperty("message", String.valueOf(e.getMessage()));
            response = new JsonObject();
            // Errors carry only code and message; the Cloud Endpoints frontend also sends an
            // errors list with domain and reason.
            response.add("error", error);
        }
        byte[] body = response.toString().getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    // S3 is served from a plain socket: com.sun.net.httpserver writes header names as "Etag", and
    // the AWS SDK checks an upload against the MD5 it reads from "ETag", case-sensitively.
    private void serveS3(Socket socket) throws IOException {
        InputStream in = new BufferedInputStream(socket.getInputStream());
        OutputStream out = socket.getOutputStream();
        String[] request = line(in).split(" ");
        // Headers are read only to frame the request; Authorization and the other signature
        // headers are never checked, whereas real S3 refuses a request whose signature does not
        // match.
        Map<String, String> headers = new HashMap<>();
        for (String header; !(header = line(in)).isEmpty(); ) {
            int colon = header.indexOf(':');
            headers.put(header.substring(0, colon).trim().toLowerCase(Locale.US), header.substring(colon + 1).trim());
        }
        // The whole path, bucket included, is the map key, and no bucket has to exist first,
        // unlike real S3, which answers NoSuchBucket for a missing one.
        String key = URI.create(request[1]).getPath().substring(1);
        String status = "200 OK";
        String head = "";
        byte[] body = new byte[0];
        if ("PUT".equals(request[0])) {
            if ("100-continue".equalsIgnoreCase(headers.get("expect"))) {
                out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes("UTF-8"));
                out.flush();
            }
            byte[] data;
            if (headers.containsKey("x-amz-decoded-content-length")) {
                // aws-chunked (signature V4 streaming): "<hex size>;chunk-signature=...", the bytes, CRLF
                ByteArrayOutputStream decoded = new ByteArrayOutputStream();
                // Chunk signatures after the semicolon are dropped unverified, unlike real S3,
                // which checks each one against the seed signature.
                for (int size; (size = Integer.parseInt(line(in).split(";")[0], 16)) > 0; line(in)) {
                    decoded.write(bytes(in, size));
                }
                data = decoded.toByteArray();
            } else {
                data = bytes(in, Integer.parseInt(headers.get("content-length")));
            }
            synchronized (this) {
                objects.put(key, data);
            }
            head = "ETag: \"" + md5(data) + "\"\r\n";
        } else {
            synchronized (this) {
                body = objects.get(key);
            }
            if (body == null) {
                status = "404 Not Found";
                // The error body holds only Code and Key, without the XML declaration, Message or
                // request ids that real S3 sends.
                body = ("<Error><Code>NoSuchKey</Code><Key>" + key + "</Key></Error>").getBytes("UTF-8");
            }
        }
        // Only Content-Length, plus ETag on uploads, is sent; a GET here carries no ETag,
        // Content-Type or Last-Modified, all of which real S3 includes.
        out.write(("HTTP/1.1 " + status + "\r\n" + head + "Content-Length: " + body.length
                + "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
        out.write(body);
        out.flush();
    }

    private static byte[] bytes(InputStream in, int size) throws IOException {
        byte[] data = new byte[size];
        new DataInputStream(in).readFully(data);
        return data;
    }

    private static String line(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c; (c = in.read()) != -1 && c != '\n'; ) {
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }

    private synchronized JsonObject endpoint(String operation, JsonObject request) {
        JsonObject response = new JsonObject();
        if (operation.equals("registerDevice")) {
            JsonObject user = new JsonObject();
            user.addProperty("email", required(request, "email"));
            put(user, "username", optional(request, "username"));
            user.addProperty("registrationId", required(request, "registrationId"));
            users.put(user.get("email").getAsString(), user);
            response.add("user", publicUser(user));
        } else if (operation.equals("sendBananas")) {
            JsonObject sender = registered(required(request, "email"));
            String id = String.valueOf(++lastId);
            String created = String.valueOf(System.currentTimeMillis());
            if (request.has("lat") && request.has("lon")) {
                JsonObject peel = new JsonObject();
                peel.addProperty("id", id);
                peel.addProperty("type", "peel");
                put(peel, "data", optional(request, "data"));
                peel.addProperty("created", created);
                peel.add("user", publicUser(sender));
                peel.addProperty("lat", request.get("lat").getAsDouble());
                peel.addProperty("lon", request.get("lon").getAsDouble());
                peels.add(peel);
            }
            if (!request.has("receivers")) {
                throw new Failure(400, "receivers required");
            }
            for (JsonElement receiver : request.getAsJsonArray("receivers")) {
                push(required(receiver.getAsJsonObject(), "email"), required(request, "type"),
                        optional(request, "data"), sender, created, id);
            }
            response.addProperty("status", "ok");
        } else if (operation.equals("getLocalBananas")) {
            double lat = Double.parseDouble(required(request, "lat"));
            double lon = Double.parseDouble(required(request, "lon"));
            String email = optional(request, "email");
            JsonArray bananas = new JsonArray();
            for (JsonObject peel : peels) {
                String owner = peel.getAsJsonObject("user").get("email").getAsString();
                if (!owner.equals(email) && meters(lat, lon, peel.get("lat").getAsDouble(),
                        peel.get("lon").getAsDouble()) <= NEAR_METERS) {
                    bananas.add(peel);
                }
            }
            response.add("bananas", bananas);
            response.addProperty("status", "ok");
        } else if (operation.equals("deleteBanana")) {
            String id = required(request, "id");
            JsonObject found = null;
            for (Iterator<JsonObject> it = peels.iterator(); it.hasNext(); ) {
                JsonObject peel = it.next();
                if (peel.get("id").getAsString().equals(id)) {
                    found = peel;
                    it.remove();
                }
            }
            if (found == null) {
                throw new Failure(404, "No banana " + id);
            }
            // Someone else slipped on it: its owner hears of it.
            String owner = found.getAsJsonObject("user").get("email").getAsString();
            String email = optional(request, "email");
            if (email != null && !email.equals(owner) && users.containsKey(email)) {
                push(owner, "peel", optional(found, "data"), users.get(email),
                        String.valueOf(System.currentTimeMillis()), id);
            }
            response.addProperty("status", "ok");
        } else if (operation.startsWith("getUser/")) {
            return publicUser(registered(operation.substring("getUser/".length())));
        } else {
            throw new Failure(404, "No operation " + operation);
        }
        return response;
    }

    private void push(String to, String type, String data, JsonObject sender, String created, String id) {
        JsonObject receiver = users.get(to);
        if (receiver == null) {
            return; // GCM only reaches registered devices
        }
        JsonObject message = new JsonObject();
        message.addProperty("to", receiver.get("registrationId").getAsString());
        message.addProperty("receiver", to);
        message.addProperty("type", type);
        put(message, "data", data);
        message.addProperty("email", sender.get("email").getAsString());
        put(message, "username", optional(sender, "username"));
        message.addProperty("created", created);
        message.addProperty("id", id);
        messages.add(message);
    }

    private JsonObject registered(String email) {
        JsonObject user = users.get(email);
        if (user == null) {
            throw new Failure(404, "No user " + email);
        }
        return user;
    }

    private static JsonObject publicUser(JsonObject user) {
        JsonObject result = new JsonObject();
        result.addProperty("email", user.get("email").getAsString());
        put(result, "username", optional(user, "username"));
        return result;
    }

    private static void put(JsonObject object, String name, String value) {
        if (value != null) {
            object.addProperty(name, value);
        }
    }

    private static String required(JsonObject object, String name) {
        String value = optional(object, name);
        if (value == null || value.isEmpty()) {
            throw new Failure(400, name + " required");
        }
        return value;
    }

    private static String optional(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static double meters(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371000 * 2 * Math.asin(Math.sqrt(a));
    }

    private static byte[] read(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static class Failure extends RuntimeException {
        final int status;

        Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }
}
