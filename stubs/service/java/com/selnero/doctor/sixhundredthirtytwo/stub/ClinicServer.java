/*
 * Stand-in for the clinic's web service: a small HTTP server on 127.0.0.1 (JDK's
 * com.sun.net.httpserver) with one handler per action that the app sends (POST <base>/<action>,
 * a JSON body). Its state lives in memory, in the area classes beside this one; each answer is
 * computed from that state and the request, in the JSON shape that the screens parse. GET <base>/photo.png
 * answers with stubs/service/photo.png, the image of the sample patient photo and category image.
 * The port is free unless -Dservice.port= names one (for an address given to Start).
 */
package com.selnero.doctor.sixhundredthirtytwo.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ClinicServer {

    /** Answers one action's request body with the reply's JSON. */
    public interface Action {
        JSONObject answer(JSONObject request) throws Exception;
    }

    /** One request as the service received it. */
    public static class Request {
        public final String action;
        public final JSONObject body;

        Request(String action, JSONObject body) {
            this.action = action;
            this.body = body;
        }
    }

    // Bound first, so that the areas can give addresses on it (baseUrl).
    private final HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("service.port", 0)), 0);
    private final Map<String, Action> actions = new ConcurrentHashMap<>();
    public final List<Request> received = Collections.synchronizedList(new ArrayList<Request>());
    // Each area of the service registers its actions and keeps its state (declared after actions).
    public final Logins logins = new Logins(this);
    public final Collaborators collaborators = new Collaborators(this);
    public final DoctorSchedule doctorSchedule = new DoctorSchedule(this);
    public final Prescriptions prescriptions = new Prescriptions(this);
    public final Payments payments = new Payments(this);
    public final Categories categories = new Categories(this);
    public final QuickAppointments quickAppointments = new QuickAppointments(this);

    private ClinicServer() throws IOException {
        http.createContext("/", this::handle);
        http.createContext("/photo.png", exchange -> {
            byte[] bytes = Files.readAllBytes(Paths.get("stubs/service/photo.png"));
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
    }

    /** Starts the service on a free port of this machine (or -Dservice.port), with every area's actions and sample data. */
    public static ClinicServer start() throws IOException {
        ClinicServer server = new ClinicServer();
        server.http.start();
        return server;
    }

    public void on(String action, Action handler) {
        actions.put(action, handler);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** The requests received for the action, oldest first. */
    public List<JSONObject> requests(String action) {
        List<JSONObject> bodies = new ArrayList<>();
        synchronized (received) {
            for (Request request : received) {
                if (request.action.equals(action)) {
                    bodies.add(request.body);
                }
            }
        }
        return bodies;
    }

    /** The reply every action gives: a status (1 for success) and a message, then the data. */
    public static JSONObject reply(int status, String message) throws Exception {
        return new JSONObject().put("status", String.valueOf(status)).put("message", message);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String action = exchange.getRequestURI().getPath().replaceAll("^/+", "");
        int code = 200;
        String answer;
        try {
            String text = read(exchange.getRequestBody());
            JSONObject body = text.isEmpty() ? new JSONObject() : new JSONObject(text);
            received.add(new Request(action, body));
            Action handler = actions.get(action);
            if (handler == null) {
                code = 404;
                answer = reply(0, "Unknown action " + action).toString();
            } else {
                answer = handler.answer(body).toString();
            }
        } catch (Exception e) {
            code = 500;
            answer = "{\"status\":\"0\",\"message\":" + JSONObject.quote(String.valueOf(e)) + "}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
