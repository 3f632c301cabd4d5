/*
 * Stand-in for the outside HTTP servers the app talks to (update check, app store, app info,
 * recommendations, ads, trackers and error reports): one small server on this machine that
 * answers each request from the data it is given, by the request's path, and keeps what it was
 * sent. The app's URL holders send to it when the system property "transfer.server" names it
 * (e.g. http://127.0.0.1:PORT), keeping their paths.
 */
package com.qihoo360.transfer.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class StandInServer {

    /** One request as the server got it. */
    public static class Request {
        public final String method;
        public final String path;
        public final String query;
        public final byte[] body;

        Request(String method, String path, String query, byte[] body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
        }
    }

    private final HttpServer server;
    private final Map<String, byte[]> answers = new ConcurrentHashMap<>();
    private final Map<String, Integer> statuses = new ConcurrentHashMap<>();
    private final List<Request> requests = new CopyOnWriteArrayList<>();
    private final File dataDir;

    /** Serves on a free loopback port; answers come from answer() and else from dataDir/PATH. */
    public StandInServer(File dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The value for the "transfer.server" property. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Answers requests to path with body (status 200). */
    public void answer(String path, byte[] body) {
        answers.put(path, body);
        statuses.remove(path);
    }

    /** Answers requests to path with an error status and no body. */
    public void fail(String path, int status) {
        statuses.put(path, status);
    }

    public List<Request> requests() {
        return requests;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body;
        try (InputStream in = ex.getRequestBody()) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            in.transferTo(buf);
            body = buf.toByteArray();
        }
        requests.add(new Request(ex.getRequestMethod(), path, ex.getRequestURI().getRawQuery(), body));
        System.out.println(ex.getRequestMethod() + " " + path);
        Integer status = statuses.get(path);
        byte[] answer = answers.get(path);
        File file = dataDir == null ? null : new File(dataDir, path);
        if (status == null && answer == null && file != null && file.isFile()) {
            answer = Files.readAllBytes(file.toPath());
        }
        if (status == null) {
            status = answer == null ? 404 : 200;
        }
        ex.sendResponseHeaders(status, answer == null ? -1 : answer.length);
        if (answer != null) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(answer);
            }
        }
        ex.close();
    }

    /** Runs the server on its own for a start of the app: StandInServer DATA_DIR; prints its URL. */
    public static void main(String[] args) throws Exception {
        StandInServer s = new StandInServer(new File(args[0]));
        System.out.println(s.url());
    }
}
