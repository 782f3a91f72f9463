/*
 * A stand-in for the SDK's back end, which can't be had here; it is not the real service. It
 * serves the tests and the example: a small HTTP server on 127.0.0.1 and a free port, with one
 * account (operator, auth, sign and encrypt keys). It checks the headers that
 * NetworkInterceptors adds and answers a BaseResponse JSON whose body is the request's JSON body,
 * or an error code and message when a check fails. Under ENCRYPTED_PATH it sends the same answer
 * encrypted, as {"u": ...}.
 */
package backend;

import base.CryptoUtil;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class BackendStub {
    public static final String ENCRYPTED_PATH = "/encrypted/";
    public static final String REFUSED_CODE = "401";

    public final String operator;
    public final String authKey;
    public final String signKey;
    public final String encryptKey;
    public final HttpServer server;

    public BackendStub(String operator, String authKey, String signKey, String encryptKey) throws IOException {
        this.operator = operator;
        this.authKey = authKey;
        this.signKey = signKey;
        this.encryptKey = encryptKey;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonObject answer = new JsonObject();
        String error = check(exchange.getRequestHeaders(), body);
        if (error == null) {
            answer.addProperty("code", "200");
            answer.addProperty("message", "success");
            answer.add("body", body.isEmpty() ? null : JsonParser.parseString(body));
        } else {
            answer.addProperty("code", REFUSED_CODE);
            answer.addProperty("message", error);
        }
        String json = answer.toString();
        if (exchange.getRequestURI().getPath().startsWith(ENCRYPTED_PATH)) {
            JsonObject encrypted = new JsonObject();
            encrypted.addProperty("u", CryptoUtil.encrypt(json, encryptKey));
            json = encrypted.toString();
        }
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * Null when the request is signed by this account, else what is wrong.
     */
    public String check(Headers headers, String body) {
        String timestamp = headers.getFirst("timestamp");
        if (timestamp == null || !operator.equals(headers.getFirst("operator"))) {
            return "unknown operator or no timestamp";
        }
        String encode = CryptoUtil.sign(operator, authKey, Long.valueOf(timestamp), headers.getFirst("randomstr"));
        if (!encode.equals(headers.getFirst("encode"))) {
            return "encode does not match";
        }
        // The SDK digests a missing body as null.
        String sign = headers.getFirst("sign");
        if (sign != null && !sign.equals(CryptoUtil.digest(body.isEmpty() ? null : body, signKey))) {
            return "sign does not match";
        }
        return null;
    }
}
