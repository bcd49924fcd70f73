/*
 * Stand-in for the WiFi device's web interface, not the device: a plain HTTP server on 127.0.0.1
 * that answers the requests of DeviceFinishActivity for hardware version 3 or 4 and keeps what
 * they write in its settings, printing them after each write. Start it alone with
 * `java stubs/device/StandInDevice.java VERSION PORT` and point the app at it with
 * -Ddevice.url=http://127.0.0.1:PORT.
 */
package device;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public class StandInDevice {

    private static final String AUTHORIZATION = "Authorization=Basic "
            + Base64.getEncoder().encodeToString("admin:admin".getBytes(StandardCharsets.UTF_8));

    private final int version;
    private final HttpServer server;
    private final Map<String, String> settings = new TreeMap<>();
    private final long started = System.currentTimeMillis();
    private String session;

    public StandInDevice(int version, int port) throws IOException {
        this.version = version;
        if (version == 4) {
            settings.put("mode", "AccessPoint");
            settings.put("LANDeviceNumberOfEntries", "1");
            settings.put("softwareVersion", "1.0.0");
            settings.put("hardwareVersion", "4.0");
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        StandInDevice device = new StandInDevice(Integer.parseInt(args[0]), Integer.parseInt(args[1]));
        System.out.println("Stand-in device, version " + args[0] + ", at " + device.url());
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public synchronized Map<String, String> settings() {
        return new TreeMap<>(settings);
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void answer(HttpExchange exchange) throws IOException {
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        if (cookie == null || !URLDecoder.decode(cookie, StandardCharsets.UTF_8).equals(AUTHORIZATION)) {
            reply(exchange, 401, "Unauthorized");
            return;
        }
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        if (version == 4 && path.equals("/cgi") && "1&1&1&5&5&5&5&5&5&5".equals(query)) {
            reply(exchange, 200, read(body(exchange)));
        } else if (version == 4 && path.equals("/cgi") && "2&2&2&2&2".equals(query)) {
            write(body(exchange));
            reply(exchange, 200, "[error]0\r\n");
        } else if (version == 3 && path.equals("/userRpm/LoginRpm.htm")) {
            session = "/" + UUID.randomUUID().toString().replace("-", "").substring(0, 16).toUpperCase();
            reply(exchange, 200, "<script type=\"text/javascript\">window.parent.location.href = \""
                    + url() + session + "/userRpm/Index.htm\";</script>");
        } else if (version == 3 && session != null && path.matches(session
                + "/userRpm/(WzdWorkingModeRpm|WzdWlanApRpm|WzdNetworkRpm|WzdEndRpm|LogoutRpm)\\.htm")) {
            if (query != null) {
                for (String pair : query.split("&")) {
                    String[] keyValue = pair.split("=", 2);
                    settings.put(keyValue[0], keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
                }
                System.out.println(settings);
            }
            if (path.endsWith("LogoutRpm.htm")) {
                session = null;
            }
            reply(exchange, 200, "<html><body></body></html>");
        } else {
            reply(exchange, 404, "Not Found");
        }
    }

    /** Answers each key that a read names with the value held for it, section by section. */
    private String read(String request) {
        settings.put("upTime", Long.toString((System.currentTimeMillis() - started) / 1000));
        StringBuilder response = new StringBuilder();
        for (String line : request.split("\r\n")) {
            if (line.startsWith("[")) {
                response.append("[").append(line.substring(line.lastIndexOf(']') + 1).split(",")[0]).append("]\r\n");
            } else if (settings.containsKey(line)) {
                response.append(line).append("=").append(settings.get(line)).append("\r\n");
            }
        }
        return response.append("[error]0\r\n").toString();
    }

    /** Takes the key=value lines of each section of a write into the settings. */
    private void write(String request) {
        for (String line : request.split("\r\n")) {
            int equals = line.indexOf('=');
            if (!line.startsWith("[") && equals > 0) {
                settings.put(line.substring(0, equals), line.substring(equals + 1));
            }
        }
        System.out.println(settings);
    }

    private static String body(HttpExchange exchange) throws IOException {
        StringBuilder body = new StringBuilder();
        try (BufferedReader input = new BufferedReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = input.readLine()) != null) {
                body.append(line).append("\r\n");
            }
        }
        return body.toString();
    }

    private static void reply(HttpExchange exchange, int status, String text) throws IOException {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, data.length);
        try (OutputStream output = exchange.getResponseBody()) {
            output.write(data);
        }
    }
}
