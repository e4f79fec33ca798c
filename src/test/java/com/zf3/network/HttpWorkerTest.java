/*
 * Runs HttpRequest and HttpWorker against an HttpServer on a free loopback port, which records
 * each request as method, path, X-Test header and body. performRequest has finished the exchange
 * when it returns. After that, responseCode, HeaderIterator and readBody(id) read the result, with
 * readBody passing the body on as onChunk(id, buffer, count) calls that the tests count. The
 * server answers by path: 404 with 8 bytes for /missing, a redirect for /moved, a two-second delay
 * for /slow, and 5000 bytes otherwise.
 */
package com.zf3.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zaldelix.zframework.EngineCalls;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

/** The engine's HTTP requests: HttpRequest and HttpWorker against a small server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class HttpWorkerTest
{
    /**
     * Recorded chunk calls look like onChunk(42, byte[2048], 2048): request id, buffer, and the
     * number of bytes in it.
     */
    private static final String CHUNK = "com.zf3.network.HttpWorker.onChunk(";

    private HttpServer server;
    private final List<String> received = new ArrayList<String>();

    @BeforeClass
    public static void loadEngine()
    {
        System.loadLibrary("ctr-tt");
    }

    @Before
    public void startServer() throws IOException
    {
        // Port 0 lets the system pick a free port, which url() reads back; a backlog of 0 means
        // the default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        server.start();
    }

    @After
    public void stopServer()
    {
        server.stop(0);
    }

    /** Keeps "METHOD path X-Test body" of each request; /missing is a 404, /moved a redirect, /slow late. */
    private void handle(HttpExchange exchange) throws IOException
    {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        synchronized (received)
        {
            received.add(exchange.getRequestMethod() + " " + path + " " + exchange.getRequestHeaders().getFirst("X-Test") + " " + body);
        }
        // The body is zero bytes of fixed length (8 for /missing, 5000 otherwise), so the chunk
        // total can be checked.
        byte[] answer = new byte[path.equals("/missing") ? 8 : 5000];
        int code = path.equals("/missing") ? 404 : 200;
        if (path.equals("/moved"))
        {
            exchange.getResponseHeaders().add("Location", "/echo");
            code = 302;
            answer = new byte[0];
        }
        if (path.equals("/slow"))
        {
            // The delay comes before any header is sent, so a client timeout hits while waiting
            // for the response. An interrupt ends the handler without an answer.
            try { Thread.sleep(2000); } catch (InterruptedException e) { return; }
        }
        exchange.getResponseHeaders().add("X-Served", "yes");
        // In HttpServer a length of -1 means no body and 0 would mean chunked, so the empty
        // redirect answer uses -1.
        exchange.sendResponseHeaders(code, answer.length == 0 ? -1 : answer.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(answer);
        }
    }

    private String url(String path)
    {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private static int chunkBytes(List<String> chunks)
    {
        int total = 0;
        for (String chunk : chunks)
        {
            // Takes the last number before the closing parenthesis of each call and adds them up.
            // For example, 2048 + 2048 + 904 = 5000 when every read but the last fills a 2048-byte
            // buffer.
            total += Integer.parseInt(chunk.replaceAll(".*, (\\d+)\\)$", "$1"));
        }
        return total;
    }

    private static String header(HttpWorker worker, String name)
    {
        // Walks the headers with next() until it returns false, comparing names without regard to
        // case. Returns the first match's value, or null if none matches.
        HttpWorker.HeaderIterator headers = worker.new HeaderIterator();
        while (headers.next())
        {
            if (name.equalsIgnoreCase(headers.key()))
            {
                return headers.value();
            }
        }
        return null;
    }

    @Test
    public void postWithHeadersAndParametersStreamsTheBodyToTheEngine()
    {
        HttpRequest request = new HttpRequest(1, url("/echo"));
        request.addHeader("X-Test", "one");
        // Both values of the repeated name are sent, form-encoded in order: "x y" becomes x+y and
        // "z&" becomes z%26.
        request.addParameter("name", "x y");
        request.addParameter("name", "z&");
        request.setTimeout(5000);
        HttpWorker worker = new HttpWorker();
        EngineCalls.record();

        worker.performRequest(request);

        assertEquals(200, worker.responseCode());
        assertEquals("yes", header(worker, "X-Served"));
        assertTrue(worker.readBody(42));
        List<String> chunks = EngineCalls.matching(CHUNK);
        // The first chunk fills a 2048-byte buffer, and the sum over all chunks equals the 5000
        // bytes served.
        assertEquals(CHUNK + "42, byte[2048], 2048)", chunks.get(0));
        assertEquals(5000, chunkBytes(chunks));
        assertEquals(List.of("POST /echo one name=x+y&name=z%26"), received);
        worker.disconnect();
        assertNull(worker.connection());
    }

    @Test
    public void bodyIsTheParametersElseTheDataElseNothing()
    {
        HttpRequest both = new HttpRequest(1, url("/a"));
        both.addParameter("k", "v");
        both.setData("raw".getBytes(StandardCharsets.UTF_8));
        HttpRequest data = new HttpRequest(1, url("/b"));
        data.setData("raw".getBytes(StandardCharsets.UTF_8));
        HttpRequest get = new HttpRequest(0, url("/c"));
        HttpRequest getWithParameters = new HttpRequest(0, url("/d"));
        getWithParameters.addParameter("k", "v");

        // Parameters win over data, and data is sent when there are no parameters. Parameters also
        // turn the GET request into a POST.
        for (HttpRequest request : List.of(both, data, get, getWithParameters))
        {
            new HttpWorker().performRequest(request);
        }

        // a body can only be sent by POST
        assertEquals(List.of("POST /a null k=v", "POST /b null raw", "GET /c null ", "POST /d null k=v"), received);
    }

    @Test
    public void redirectsAreFollowedOnlyWhenAsked()
    {
        HttpRequest stay = new HttpRequest(0, url("/moved"));
        HttpWorker stayed = new HttpWorker();
        stayed.performRequest(stay);
        HttpRequest follow = new HttpRequest(0, url("/moved"));
        follow.setFollowRedirects(true);
        HttpWorker followed = new HttpWorker();
        followed.performRequest(follow);

        assertEquals(302, stayed.responseCode());
        assertEquals("/echo", header(stayed, "Location"));
        assertEquals(200, followed.responseCode());
        // The requests run one after another, so the server sees the unfollowed /moved first, then
        // /moved and /echo from the worker that follows redirects.
        assertEquals(List.of("GET /moved null ", "GET /moved null ", "GET /echo null "), received);
    }

    @Test
    public void notFoundAndUnreachableHostTakeTheErrorPath() throws IOException
    {
        HttpWorker missing = new HttpWorker();
        EngineCalls.record();
        missing.performRequest(new HttpRequest(0, url("/missing")));

        // A 404 is logged once as a failed request and readBody(7) returns false, yet the 8-byte
        // error body still reaches the engine under id 7.
        assertEquals(1, EngineCalls.matching("HTTP request to " + url("/missing") + " failed").size());
        assertEquals(404, missing.responseCode());
        assertFalse(missing.readBody(7));
        assertEquals(8, chunkBytes(EngineCalls.matching(CHUNK + "7,")));

        int closedPort;
        // A port is bound and released at once, so nothing listens there and the connection is
        // refused.
        try (ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1")))
        {
            closedPort = socket.getLocalPort();
        }
        HttpWorker unreachable = new HttpWorker();
        EngineCalls.record();
        unreachable.performRequest(new HttpRequest(0, "http://127.0.0.1:" + closedPort + "/"));

        // Without a connection, the response code stays 0, readBody gives false and no chunk is
        // passed.
        assertEquals(0, unreachable.responseCode());
        assertFalse(unreachable.readBody(8));
        assertEquals(0, EngineCalls.matching(CHUNK).size());
    }

    @Test
    public void timeoutEndsAStalledRequest()
    {
        HttpRequest request = new HttpRequest(0, url("/slow"));
        request.setTimeout(300);
        HttpWorker worker = new HttpWorker();
        long start = System.currentTimeMillis();

        worker.performRequest(request);

        // The 300 ms timeout ends the call well before the server's two-second delay, and the code
        // is 0 because no response came.
        assertTrue(System.currentTimeMillis() - start < 1500);
        assertEquals(0, worker.responseCode());
    }

    @Test
    public void cancelledWorkerPassesNoChunks()
    {
        HttpWorker worker = new HttpWorker();
        worker.performRequest(new HttpRequest(0, url("/echo")));
        worker.cancel();
        EngineCalls.record();

        // After cancel, readBody still reports success but passes no chunks.
        assertTrue(worker.readBody(1));
        assertEquals(0, EngineCalls.matching(CHUNK).size());
    }
}
