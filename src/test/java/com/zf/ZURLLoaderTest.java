/*
 * One plain HTTP LocalHttp is shared by the whole class, started before the first test and stopped
 * after the last; the HTTPS test makes its own server. Async calls report to the engine through
 * nativeAsyncLoadFinished, which EngineCalls records and awaitEngine waits for. Blocking calls
 * return the body and write the status into slot 0 of an int array the caller passes in.
 */
package com.zf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.zaldelix.zframework.EngineCalls;
import com.zaldelix.zframework.GameStart;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

import javax.net.ssl.HttpsURLConnection;

/** URLs through com.zf.ZURLLoader, which the engine creates itself, against servers on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class ZURLLoaderTest
{
    /**
     * Recorded calls carry this name followed by their arguments, such as "(byte[5], 3, 200)".
     */
    private static final String DONE = "com.zf.ZURLLoader.nativeAsyncLoadFinished";
    private static LocalHttp http;

    @BeforeClass
    public static void server() throws Exception
    {
        http = new LocalHttp(false);
    }

    @AfterClass
    public static void stop()
    {
        http.server.stop(0);
    }

    @Test
    public void asyncGetAndPostReachTheEngineWithTheirStatusOnTheGameThread() throws Exception
    {
        GameStart.start();
        ZURLLoader loader = new ZURLLoader();
        EngineCalls.record();

        // Each async request waits for its own callback before the next starts, so the recorded
        // order is fixed.
        loader.loadURLAsync(http.url("/data"), 3);
        LocalHttp.awaitEngine(DONE, 1);
        loader.postUrlWithDataAsync(http.url("/echo"), "abcdefgh".getBytes(StandardCharsets.UTF_8), 4);
        LocalHttp.awaitEngine(DONE, 2);
        loader.loadURLAsync(http.url("/missing"), 5);
        LocalHttp.awaitEngine(DONE, 3);

        // Each line records the body length, the request id passed in, and the status: 5 bytes for
        // "hello", 8 bytes echoed back, and byte[-1] for the 404.
        assertEquals(java.util.Arrays.asList(DONE + "(byte[5], 3, 200)", DONE + "(byte[8], 4, 200)", DONE + "(byte[-1], 5, 404)"),
                EngineCalls.matching(DONE));
    }

    @Test
    public void blockingGetAndPostGiveTheBodyOnlyFor200AndAlwaysTheStatus()
    {
        ZURLLoader loader = new ZURLLoader();
        // A one-slot array receives each call's status.
        int[] status = new int[1];

        assertArrayEquals("hello".getBytes(), loader.loadURLWithStatusCode(http.url("/data"), status));
        assertEquals(200, status[0]);
        assertNull(loader.loadURLWithStatusCode(http.url("/missing"), status));
        assertEquals(404, status[0]);

        // Parameters are form-encoded, with space as %20 and & as %26, so "a b&c" is echoed back
        // as name=a%20b%26c.
        assertArrayEquals("name=a%20b%26c".getBytes(),
                loader.postUrlWithParamsAndStatusCode(http.url("/echo"), Collections.singletonMap("name", "a b&c"), status));
        assertEquals("POST", http.method);
        assertArrayEquals(new byte[] { 1, 2, 3 }, loader.postUrlWithDataAndStatusCode(http.url("/echo"), new byte[] { 1, 2, 3 }, status));
        // A 404 still writes its status, though the body is null.
        assertNull(loader.postUrlWithDataAndStatusCode(http.url("/missing"), new byte[] { 1 }, status));
        assertEquals(404, status[0]);
    }

    @Test
    public void basicAuthGetIsHttpsOnlyWithAStrictHostnameCheck() throws Exception
    {
        // made in the test, where the sandbox's TLS provider is in place
        LocalHttp https = new LocalHttp(true);
        // This sets the JVM-wide default HTTPS socket factory, so the loader's connections trust
        // the self-signed server.
        HttpsURLConnection.setDefaultSSLSocketFactory(https.trusting.getSocketFactory());
        ZURLLoader loader = new ZURLLoader();
        int[] status = new int[1];

        // The right credentials give 200 and "secret"; a wrong password gives 401 and null.
        assertArrayEquals("secret".getBytes(), loader.loadAuthURLWithStatusCode(https.url("/auth"), "user", "pw", status));
        assertEquals(200, status[0]);
        assertNull(loader.loadAuthURLWithStatusCode(https.url("/auth"), "user", "wrong", status));
        assertEquals(401, status[0]);
        // the certificate names 127.0.0.1, not localhost
        assertNull(loader.loadAuthURLWithStatusCode(https.url("/auth").replace("127.0.0.1", "localhost"), "user", "pw", null));
        // The same auth request over plain HTTP gives null.
        assertNull(loader.loadAuthURLWithStatusCode(http.url("/auth"), "user", "pw", null));
        // a plain GET follows a redirect from http to https, which the connection does not do itself
        assertArrayEquals("hello".getBytes(), loader.loadURLWithStatusCode(http.url("/moved?" + https.url("/data")), status));
        // The status written is that of the final response after the redirect.
        assertEquals(200, status[0]);

        // back to the platform's trust: the self-signed server is refused
        loader.acceptAllCertificates();
        assertNull(loader.loadAuthURLWithStatusCode(https.url("/auth"), "user", "pw", null));
        // The HTTPS server belongs to this test, so it is stopped here.
        https.server.stop(0);
    }

    @Test
    public void sendPostRequestDeliversTheBody()
    {
        // This static call returns nothing to check, so the server's record of the last request
        // shows the method, content type and body.
        ZURLLoader.sendPostRequest(http.url("/echo"), "application/json", "{\"a\":1}".getBytes(StandardCharsets.UTF_8));

        assertEquals("POST", http.method);
        assertEquals("application/json", http.contentType);
        assertEquals("{\"a\":1}", http.body);
    }
}
