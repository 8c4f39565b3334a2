package com.belravan.standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the registration server that the app posts a pen's registration form to: a small
 * HTTP server on this machine. It keeps the registrations it receives, by the form's pen serial
 * number, and answers SUCCESS for a new pen and DUPLICATE_REGISTRATION_FOUND for one it holds.
 */
public class RegistrationServer {
    private final HttpServer server;
    private final Map<String, String> registrations = new LinkedHashMap<>();

    public RegistrationServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String serial = form.replaceAll("(^|.*&)penSerial=([^&]*).*", "$2");
            byte[] answer;
            synchronized (registrations) {
                answer = (registrations.containsKey(serial) ? "DUPLICATE_REGISTRATION_FOUND" : "SUCCESS").getBytes(StandardCharsets.UTF_8);
                registrations.putIfAbsent(serial, form);
            }
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
    }

    /** The address the forms are posted to. */
    public String url() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/register";
    }

    /** The registrations kept: each pen's serial number and the form it was first registered with. */
    public Map<String, String> registrations() {
        synchronized (registrations) {
            return new LinkedHashMap<>(registrations);
        }
    }

    public void stop() {
        server.stop(0);
    }
}
