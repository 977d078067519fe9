// Stand-in for the expert's SignalR hub and the company's REST server, which can't be had here.
// One server on loopback serves both: the hub speaks the SignalR JSON hub protocol (negotiate,
// WebSocket transport, record separator 0x1E, handshake, invocations both ways, pings, close) to
// the real SignalR client, and every other path is plain HTTP. It records what the device sends
// and answers only with what it was given.
package com.ixbevo.remoteeye.standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

public class StandInServer implements AutoCloseable {
    private static final char RECORD_SEPARATOR = '\u001e';
    private static final String WS_GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";
    private static final Gson GSON = new Gson();

    /** A hub invocation the device made: method name and arguments. */
    public static final class HubCall {
        public final String method;
        public final JsonArray arguments;

        HubCall(String method, JsonArray arguments) {
            this.method = method;
            this.arguments = arguments;
        }

        @Override
        public String toString() {
            return method + arguments;
        }
    }

    /** A REST request the device made. */
    public static final class RestRequest {
        public final String method;
        public final String path;
        public final String body;

        RestRequest(String method, String path, String body) {
            this.method = method;
            this.path = path;
            this.body = body;
        }

        @Override
        public String toString() {
            return method + " " + path + " " + body;
        }
    }

    /** What the expert sends when the device invokes a method. */
    private static final class Reply {
        final String method;
        final Object[] arguments;

        Reply(String method, Object[] arguments) {
            this.method = method;
            this.arguments = arguments;
        }
    }

    public final List<HubCall> hubCalls = new CopyOnWriteArrayList<>();
    public final List<RestRequest> restRequests = new CopyOnWriteArrayList<>();
    private final Map<String, byte[]> restAnswers = new ConcurrentHashMap<>();
    private final Map<String, List<Reply>> hubReplies = new ConcurrentHashMap<>();
    private final List<HubSession> sessions = new CopyOnWriteArrayList<>();
    private final ServerSocket serverSocket;
    private volatile Consumer<String> log = line -> { };
    private volatile boolean closed;

    public StandInServer() throws IOException {
        serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::acceptLoop, "stand-in-server");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** The address to give the app's server setting. */
    public String url() {
        return "http://127.0.0.1:" + serverSocket.getLocalPort();
    }

    /** Every hub call and REST request is also handed to this, as it arrives. */
    public void setLog(Consumer<String> log) {
        this.log = log;
    }

    /** The REST answer for a path (without query): a JSON or plain body sent with status 200. */
    public void answer(String path, String body) {
        restAnswers.put(path, body.getBytes(StandardCharsets.UTF_8));
    }

    /** The REST answer for a path: raw bytes, e.g. a file to download. */
    public void answer(String path, byte[] body) {
        restAnswers.put(path, body);
    }

    /** When the device invokes deviceMethod, the expert sends method(arguments). */
    public void replyTo(String deviceMethod, String method, Object... arguments) {
        hubReplies.computeIfAbsent(deviceMethod, k -> new CopyOnWriteArrayList<>()).add(new Reply(method, arguments));
    }

    /** The expert sends a hub message to every connected device. */
    public void send(String method, Object... arguments) {
        for (HubSession session : sessions) session.invoke(method, GSON.toJsonTree(arguments).getAsJsonArray());
    }

    /** The expert sends a hub message whose arguments are given as a JSON array. */
    public void sendJson(String method, String jsonArguments) {
        JsonArray arguments = JsonParser.parseString(jsonArguments).getAsJsonArray();
        for (HubSession session : sessions) session.invoke(method, arguments);
    }

    /** The hub closes every connection, as a server that goes away. */
    public void closeHubConnections() {
        for (HubSession session : sessions) session.close(true);
    }

    public boolean hasHubConnection() {
        return !sessions.isEmpty();
    }

    /** Waits up to timeoutMs for a hub call of that method; the first one not yet taken. */
    public HubCall awaitHubCall(String method, long timeoutMs) throws InterruptedException {
        return awaitHubCall(method, 0, timeoutMs);
    }

    /** Waits for the (index+1)-th hub call of that method. */
    public HubCall awaitHubCall(String method, int index, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        do {
            int seen = 0;
            for (HubCall call : hubCalls) {
                if (call.method.equals(method) && seen++ == index) return call;
            }
            TimeUnit.MILLISECONDS.sleep(20);
        } while (System.currentTimeMillis() < end);
        return null;
    }

    public RestRequest awaitRest(String path, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        do {
            for (RestRequest request : restRequests) if (request.path.equals(path)) return request;
            TimeUnit.MILLISECONDS.sleep(20);
        } while (System.currentTimeMillis() < end);
        return null;
    }

    @Override
    public void close() throws IOException {
        closed = true;
        for (HubSession session : sessions) session.close(false);
        serverSocket.close();
    }

    private void acceptLoop() {
        while (!closed) {
            try {
                Socket socket = serverSocket.accept();
                Thread handler = new Thread(() -> handle(socket), "stand-in-connection");
                handler.setDaemon(true);
                handler.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void handle(Socket socket) {
        try {
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            while (!socket.isClosed()) {
                String requestLine = readLine(in);
                if (requestLine == null || requestLine.isEmpty()) break;
                String[] parts = requestLine.split(" ");
                Map<String, String> headers = new ConcurrentHashMap<>();
                for (String line = readLine(in); line != null && !line.isEmpty(); line = readLine(in)) {
                    int colon = line.indexOf(':');
                    if (colon > 0) headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
                }
                int length = Integer.parseInt(headers.getOrDefault("content-length", "0"));
                byte[] body = in.readNBytes(length);
                String target = parts[1];
                String path = target.contains("?") ? target.substring(0, target.indexOf('?')) : target;
                if ("websocket".equalsIgnoreCase(headers.get("upgrade"))) {
                    upgrade(socket, in, out, headers.get("sec-websocket-key"));
                    return;
                }
                if (path.endsWith("/negotiate")) {
                    String id = UUID.randomUUID().toString();
                    JsonObject negotiate = new JsonObject();
                    negotiate.addProperty("negotiateVersion", 1);
                    negotiate.addProperty("connectionId", id);
                    negotiate.addProperty("connectionToken", id);
                    negotiate.add("availableTransports", JsonParser.parseString(
                            "[{\"transport\":\"WebSockets\",\"transferFormats\":[\"Text\",\"Binary\"]}]"));
                    respond(out, 200, "application/json", negotiate.toString().getBytes(StandardCharsets.UTF_8));
                    continue;
                }
                RestRequest request = new RestRequest(parts[0], path, new String(body, StandardCharsets.UTF_8));
                restRequests.add(request);
                log.accept("REST " + request);
                byte[] answer = restAnswers.get(path);
                if (answer == null) respond(out, 404, "text/plain", "no answer given".getBytes(StandardCharsets.UTF_8));
                else respond(out, 200, answer.length > 0 && (answer[0] == '{' || answer[0] == '[') ? "application/json" : "application/octet-stream", answer);
            }
        } catch (IOException | RuntimeException e) {
            // the device closed the connection
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static void respond(OutputStream out, int status, String type, byte[] body) throws IOException {
        String head = "HTTP/1.1 " + status + (status == 200 ? " OK" : " Not Found") + "\r\nContent-Type: " + type
                + "\r\nContent-Length: " + body.length + "\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.US_ASCII));
        out.write(body);
        out.flush();
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1) {
            if (b == '\n') break;
            if (b != '\r') line.write(b);
        }
        if (b == -1 && line.size() == 0) return null;
        return line.toString(StandardCharsets.UTF_8);
    }

    private void upgrade(Socket socket, InputStream in, OutputStream out, String key) throws IOException {
        String accept;
        try {
            accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
                    .digest((key + WS_GUID).getBytes(StandardCharsets.US_ASCII)));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\nSec-WebSocket-Accept: "
                + accept + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.flush();
        HubSession session = new HubSession(socket, out);
        session.run(in);
    }

    /** One device's hub connection over WebSocket. */
    private final class HubSession {
        private final Socket socket;
        private final OutputStream out;
        private final StringBuilder pending = new StringBuilder();
        private boolean handshakeDone;
        private Thread pinger;

        HubSession(Socket socket, OutputStream out) {
            this.socket = socket;
            this.out = out;
        }

        void run(InputStream in) throws IOException {
            try {
                ByteArrayOutputStream message = new ByteArrayOutputStream();
                while (true) {
                    int b0 = in.read();
                    if (b0 == -1) return;
                    int b1 = in.read();
                    int opcode = b0 & 0x0F;
                    long length = b1 & 0x7F;
                    if (length == 126) length = ((in.read() & 0xFF) << 8) | (in.read() & 0xFF);
                    else if (length == 127) {
                        length = 0;
                        for (int i = 0; i < 8; i++) length = (length << 8) | (in.read() & 0xFF);
                    }
                    byte[] mask = (b1 & 0x80) != 0 ? in.readNBytes(4) : null;
                    byte[] payload = in.readNBytes((int) length);
                    if (mask != null) for (int i = 0; i < payload.length; i++) payload[i] ^= mask[i % 4];
                    if (opcode == 0x8) return;
                    if (opcode == 0x9) {
                        frame(0xA, payload);
                        continue;
                    }
                    if (opcode == 0x1 || opcode == 0x2 || opcode == 0x0) message.write(payload);
                    if ((b0 & 0x80) != 0 && opcode != 0xA) {
                        receive(message.toString(StandardCharsets.UTF_8));
                        message.reset();
                    }
                }
            } finally {
                close(false);
            }
        }

        private void receive(String text) {
            pending.append(text);
            int end;
            while ((end = pending.indexOf(String.valueOf(RECORD_SEPARATOR))) >= 0) {
                String record = pending.substring(0, end);
                pending.delete(0, end + 1);
                JsonObject json = JsonParser.parseString(record).getAsJsonObject();
                if (!handshakeDone) {
                    handshakeDone = true;
                    sessions.add(this);
                    write("{}");
                    startPings();
                    continue;
                }
                int type = json.has("type") ? json.get("type").getAsInt() : 0;
                if (type == 1 || type == 4) invoked(json);
                else if (type == 7) close(false);
            }
        }

        private void invoked(JsonObject json) {
            String method = json.get("target").getAsString();
            JsonArray arguments = json.has("arguments") ? json.getAsJsonArray("arguments") : new JsonArray();
            HubCall call = new HubCall(method, arguments);
            hubCalls.add(call);
            log.accept("HUB " + call);
            if (json.has("invocationId")) {
                JsonObject completion = new JsonObject();
                completion.addProperty("type", 3);
                completion.add("invocationId", json.get("invocationId"));
                write(completion.toString());
            }
            List<Reply> replies = hubReplies.get(method);
            if (replies != null) {
                for (Reply reply : replies) invoke(reply.method, GSON.toJsonTree(reply.arguments).getAsJsonArray());
            }
        }

        void invoke(String method, JsonElement arguments) {
            JsonObject invocation = new JsonObject();
            invocation.addProperty("type", 1);
            invocation.addProperty("target", method);
            invocation.add("arguments", arguments);
            write(invocation.toString());
        }

        private void startPings() {
            pinger = new Thread(() -> {
                try {
                    while (!socket.isClosed()) {
                        TimeUnit.SECONDS.sleep(10);
                        write("{\"type\":6}");
                    }
                } catch (InterruptedException ignored) {
                }
            }, "stand-in-hub-ping");
            pinger.setDaemon(true);
            pinger.start();
        }

        private synchronized void write(String record) {
            frame(0x1, (record + RECORD_SEPARATOR).getBytes(StandardCharsets.UTF_8));
        }

        private synchronized void frame(int opcode, byte[] payload) {
            try {
                ByteArrayOutputStream frame = new ByteArrayOutputStream();
                frame.write(0x80 | opcode);
                if (payload.length < 126) frame.write(payload.length);
                else if (payload.length < 65536) {
                    frame.write(126);
                    frame.write(payload.length >> 8);
                    frame.write(payload.length & 0xFF);
                } else {
                    frame.write(127);
                    for (int i = 7; i >= 0; i--) frame.write((int) ((long) payload.length >> (8 * i)) & 0xFF);
                }
                frame.write(payload);
                out.write(frame.toByteArray());
                out.flush();
            } catch (IOException e) {
                close(false);
            }
        }

        /** Ends the connection; with a close message first when the hub itself closes it. */
        void close(boolean announce) {
            if (announce && handshakeDone) write("{\"type\":7}");
            sessions.remove(this);
            if (pinger != null) pinger.interrupt();
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }
}
