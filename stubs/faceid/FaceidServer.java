/*
 * Stand-in for the face-ID server: its OCR, liveness and real-name checks are not rebuilt. A
 * loopback HTTP server for the two paths that FaceidAsyncTask posts to, for any app key. It reads
 * the multipart body, signs the text fields it received (all but signature) with the key it was
 * started with, and answers a failure when the signature does not match or an image part is
 * missing or empty; otherwise it answers with the reply it was started with.
 */
package faceid;

import com.belleria.faceu.sdk.common.api.HmacSHA1Signer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class FaceidServer {
    private static final Pattern PATHS = Pattern.compile("/sdk/faceid/3\\.0/[^/]+/sdk_faceid(_real_auth)?");
    private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");
    private static final Pattern CHARSET = Pattern.compile("charset=([^\\s;]+)");

    private final String key;
    private final String reply;
    private final HttpServer server;

    /** key: the secret key or token that requests are signed with; reply: the answer to a valid request. */
    public FaceidServer(String key, String reply) throws IOException {
        this.key = key;
        this.reply = reply;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Scheme, host and port, for the faceid.host setting. */
    public String host() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String answer;
        int status = 200;
        try {
            if (!PATHS.matcher(exchange.getRequestURI().getPath()).matches()) {
                status = 404;
                answer = failure("404", "no such path");
            } else {
                answer = check(exchange);
            }
        } catch (JSONException | RuntimeException e) {
            status = 400;
            answer = "{\"success\":false,\"error_code\":\"400\",\"message\":\"bad request\"}";
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String check(HttpExchange exchange) throws IOException, JSONException {
        Matcher boundary = Pattern.compile("boundary=([^\\s;]+)")
                .matcher(exchange.getRequestHeaders().getFirst("Content-Type"));
        boundary.find();
        // ISO-8859-1 keeps each byte as one char, so file parts survive and text parts are decoded after
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        JSONObject fields = new JSONObject();
        String signature = null;
        int images = 0;
        boolean emptyImage = false;
        for (String part : body.split(Pattern.quote("--" + boundary.group(1)))) {
            int end = part.indexOf("\r\n\r\n");
            if (end < 0) {
                continue;
            }
            String headers = part.substring(0, end);
            String content = part.substring(end + 4, part.length() - 2);
            Matcher name = NAME.matcher(headers);
            name.find();
            if (headers.contains("filename=")) {
                images++;
                emptyImage |= content.isEmpty();
                continue;
            }
            Matcher charset = CHARSET.matcher(headers);
            String value = new String(content.getBytes(StandardCharsets.ISO_8859_1),
                    charset.find() ? Charset.forName(charset.group(1)) : StandardCharsets.US_ASCII);
            if (name.group(1).equals("signature")) {
                signature = value;
            } else {
                fields.put(name.group(1), value);
            }
        }
        String expected = HmacSHA1Signer.signString(
                HmacSHA1Signer.composeStringToSign(fields, exchange.getRequestMethod()), key);
        if (!expected.equals(signature)) {
            return failure("1001", "signature does not match");
        }
        if (images == 0 || emptyImage) {
            return failure("1002", "image missing");
        }
        return reply;
    }

    private static String failure(String code, String message) throws JSONException {
        return new JSONObject().put("success", false).put("error_code", code).put("message", message).toString();
    }
}
