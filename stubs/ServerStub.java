/*
 * ServerStub stands in for the app's server, which cannot be had here. It takes the four uploads
 * that RequestBuilder posts (user, trouble, testresult, record), keeps and prints each one that it
 * accepts, and answers {"status":"1"} to an upload that carries the device id and, where it names
 * one, the trouble or treatment id; {"status":"0"} to one that lacks them.
 * Alone, from the project's root: java stubs/ServerStub.java
 * It listens on the port of the ServerUrl setting in src/main/res/values/strings.xml.
 */
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ServerStub {
    /** The uploads accepted so far, each with its path under "path". */
    public static final List<Map<String, String>> uploads = new CopyOnWriteArrayList<>();

    /** Each upload's path and the values it must carry. */
    private static final Map<String, List<String>> required = Map.of(
            "/user", List.of("deviceId"),
            "/trouble", List.of("deviceId", "troubleID"),
            "/testresult", List.of("deviceId", "troubleID"),
            "/record", List.of("deviceId", "troubleID", "treatmentID"));

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        required.forEach((path, names) -> server.createContext(path, exchange -> {
            Map<String, String> upload = new HashMap<>();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            for (String pair : body.split("&")) {
                String[] nameValue = pair.split("=", 2);
                if (nameValue.length == 2) {
                    upload.put(nameValue[0], URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8));
                }
            }
            boolean accepted = names.stream().allMatch(name -> !upload.getOrDefault(name, "").isEmpty());
            if (accepted) {
                upload.put("path", path);
                uploads.add(upload);
                System.out.println("upload " + upload);
            }
            byte[] answer = ("{\"status\":\"" + (accepted ? "1" : "0") + "\"}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        }));
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        String strings = Files.readString(Paths.get("src/main/res/values/strings.xml"));
        Matcher url = Pattern.compile("name=\"ServerUrl\">[^<]*:(\\d+)").matcher(strings);
        int port = url.find() ? Integer.parseInt(url.group(1)) : 80;
        start(port);
        System.out.println("ServerStub listening on port " + port);
    }
}
