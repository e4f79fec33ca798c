package com.zf;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.zaldelix.zframework.EngineCalls;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Base64;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Test helper: a small HTTP(S) server on 127.0.0.1. /data answers "hello", /echo answers the
 * request body, /auth answers "secret" to Basic user:pw (else 401), /moved?URL redirects (302) to
 * URL, anything else 404. The last
 * request's method, Content-Type and body are kept.
 */
public final class LocalHttp
{
    public final HttpServer server;
    /**
     * These fields are volatile because the server's handler thread writes them and the test
     * thread reads them.
     */
    public volatile String method, contentType, body;
    /** For HTTPS: a TLS context that trusts the server's own self-signed certificate (CN and IP name 127.0.0.1). */
    public SSLContext trusting;

    public LocalHttp(boolean https) throws Exception
    {
        // Port 0 lets the system pick a free port, and url reads the actual port back from the
        // server.
        InetSocketAddress address = new InetSocketAddress("127.0.0.1", 0);
        if (https)
        {
            HttpsServer secure = HttpsServer.create(address, 0);
            trusting = selfSigned();
            secure.setHttpsConfigurator(new HttpsConfigurator(trusting));
            server = secure;
        }
        else
        {
            server = HttpServer.create(address, 0);
        }
        // A single context at "/" catches every path, and answer tells them apart.
        server.createContext("/", this::answer);
        server.start();
    }

    public String url(String path)
    {
        return (server instanceof HttpsServer ? "https" : "http") + "://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private void answer(HttpExchange exchange) throws java.io.IOException
    {
        method = exchange.getRequestMethod();
        contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        // The whole body is read for every request before answering, so /echo can return it and
        // the body field always holds the last request's body.
        body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String path = exchange.getRequestURI().getPath();
        String answer = null;
        if (path.equals("/data")) answer = "hello";
        if (path.equals("/echo")) answer = body;
        String basic = "Basic " + Base64.getEncoder().encodeToString("user:pw".getBytes(StandardCharsets.UTF_8));
        if (path.equals("/auth")) answer = basic.equals(exchange.getRequestHeaders().getFirst("Authorization")) ? "secret" : null;
        // Any answer other than 200 carries the two-byte body "no".
        byte[] bytes = (answer == null ? "no" : answer).getBytes(StandardCharsets.UTF_8);
        if (path.equals("/moved")) exchange.getResponseHeaders().set("Location", exchange.getRequestURI().getQuery());
        // The status is chosen in order: 200 when there is an answer, otherwise 302 for /moved,
        // 401 for /auth with wrong credentials, and 404 for anything else.
        exchange.sendResponseHeaders(answer != null ? 200 : path.equals("/moved") ? 302 : path.equals("/auth") ? 401 : 404, bytes.length);
        // Closing the response body ends the exchange.
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(bytes);
        }
    }

    private static SSLContext selfSigned() throws Exception
    {
        File store = new File(Files.createTempDirectory("tls").toFile(), "local.p12");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "local",
                "-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-validity", "2", "-storetype", "PKCS12", "-keystore", store.getPath(),
                "-storepass", "secret", "-keypass", "secret").inheritIO().start();
        // Waits for keytool to finish before the store is read; its exit code is not checked.
        keytool.waitFor();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(store))
        {
            keys.load(in, "secret".toCharArray());
        }
        KeyManagerFactory km = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        km.init(keys, "secret".toCharArray());
        TrustManagerFactory tm = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // The same keystore serves as the trust store, so a client using this context trusts the
        // server's own certificate.
        tm.init(keys);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(km.getKeyManagers(), tm.getTrustManagers(), null);
        return context;
    }

    /** Runs the main looper until the engine has had `count` calls containing `part` (10 s at most). */
    public static void awaitEngine(String part, int count) throws InterruptedException
    {
        // Waits for at most 10 s; each round idles the main looper and then sleeps 20 ms. On
        // timeout it returns quietly, leaving the caller's assertions to report the failure.
        long end = System.currentTimeMillis() + 10000;
        while (EngineCalls.matching(part).size() < count && System.currentTimeMillis() < end)
        {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
