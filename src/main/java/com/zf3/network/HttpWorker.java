package com.zf3.network;

import com.zf3.core.ZLog;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * Runs one HttpRequest over HttpURLConnection and streams the response body to native code through
 * onChunk. The connection field ties the calls together. performRequest opens and configures the
 * connection, writes any body, and sends the request. responseCode, readBody and HeaderIterator
 * then read from that same connection, and disconnect releases it and sets the field to null.
 * cancel sets a flag that readStream checks around each read, so another caller can stop delivery
 * midway. Failures are logged through ZLog instead of thrown: responseCode returns 0 and readBody
 * returns false.
 */
public class HttpWorker {
    private HttpURLConnection urlConnection;
    private boolean cancelled = false;

    public HttpURLConnection connection() {
        return urlConnection;
    }

    /**
     * Installs a new TLS socket factory built from the platform's default trust managers (a null
     * KeyStore selects the system store), plus the default hostname verifier. If setup fails, the
     * error is logged and the connection keeps its existing settings.
     */
    private static void trustAllCertificates(HttpsURLConnection connection) {
        try {
            TrustManagerFactory trustManagerFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, trustManagerFactory.getTrustManagers(), new SecureRandom());
            connection.setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
            SSLSocketFactory factory = context.getSocketFactory();
            connection.setSSLSocketFactory(factory);
        }
        catch(NoSuchAlgorithmException e) {
            ZLog.errorLogWithException("Network", "HttpsURLConnection: ", e);
        }
        catch(KeyManagementException e) {
            ZLog.errorLogWithException("Network", "HttpsURLConnection: ", e);
        }
        catch(KeyStoreException e) {
            ZLog.errorLogWithException("Network", "HttpsURLConnection: ", e);
        }
    }

    public void performRequest(HttpRequest request) {
        try {
            urlConnection = (HttpURLConnection)request.url().openConnection();
            urlConnection.setDoInput(true);
            // One timeout value bounds both the connect phase and each read.
            urlConnection.setConnectTimeout(request.timeout());
            urlConnection.setReadTimeout(request.timeout());
            switch (request.method()) {
                case GET:
                    urlConnection.setRequestMethod("GET");
                    break;
                case POST:
                    urlConnection.setRequestMethod("POST");
                    // POST turns on output even when no parameters or data will be written.
                    urlConnection.setDoOutput(true);
                    break;
                default:
                    throw new IOException("Unsupported HTTP method.");
            }

            // Applies only to https connections, and only when the request asks for it.
            if (urlConnection instanceof HttpsURLConnection && request.ignoreSslErrors()) {
                trustAllCertificates((HttpsURLConnection)urlConnection);
            }

            urlConnection.setInstanceFollowRedirects(request.followRedirects());
            Map headerFields = request.headers();
            if (headerFields != null) {
                for (Object o : headerFields.entrySet()) {
                    Map.Entry pair = (Map.Entry) o;
                    List values = (List) pair.getValue();
                    for (Object value : values) {
                        // addRequestProperty adds rather than replaces, so each value in a
                        // header's list goes out as its own entry.
                        urlConnection.addRequestProperty((String) pair.getKey(), (String) value);
                    }
                }
            }

            // An empty parameter map is treated the same as no map.
            boolean hasParams = request.parameters() != null && request.parameters().size() > 0;

            // Parameters take precedence: when both parameters and data are set, only the
            // parameters are written.
            if (hasParams || request.data() != null) {
                urlConnection.setDoOutput(true);
                DataOutputStream output = new DataOutputStream(urlConnection.getOutputStream());
                if (hasParams) {
                    StringBuilder params = new StringBuilder();
                    boolean firstParam = true;
                    for (Object o : request.parameters().entrySet()) {
                        Map.Entry pair = (Map.Entry) o;
                        List values = (List) pair.getValue();
                        for (Object value : values) {
                            if (firstParam) {
                                firstParam = false;
                            } else {
                                params.append("&");
                            }
                            // Builds a form body: a -> [1, 2] and b -> ["x y"] give
                            // "a=1&a=2&b=x+y". Values keep their insertion order, but the order of
                            // names follows HashMap iteration.
                            params.append(URLEncoder.encode((String) pair.getKey(), "UTF-8"));
                            params.append("=");
                            params.append(URLEncoder.encode((String) value, "UTF-8"));
                        }
                    }
                    // writeBytes keeps only the low byte of each char, which loses nothing here
                    // because URL-encoded text is ASCII.
                    output.writeBytes(params.toString());
                } else if (request.data() != null) {
                    output.write(request.data());
                }
                output.flush();
                output.close();
            }
            urlConnection.connect();
            // Makes the connection send the request and read the status; for an error status this
            // throws, and the exception is logged below. The stream returned here is not used.
            urlConnection.getInputStream();
        }
        catch (IOException e) {
            ZLog.errorLogWithException("Network", String.format("HTTP request to %s failed: ", request.url().toString()), e);
        }
    }

    public int responseCode() {
        try {
            return urlConnection.getResponseCode();
        }
        catch (IOException e) {
            ZLog.errorLogWithException("Network", "Read of HTTP response code has failed.", e);
            return 0;
        }
    }

    /**
     * userData is passed through untouched so the native side can find the receiver for each
     * chunk.
     */
    private static native void onChunk(long userData, byte[] chunk, int numBytes);

    private void readStream(InputStream stream, long userData) throws IOException {
        // One 2048-byte buffer is reused for every read, so only the first numBytes bytes are
        // valid, and the native side must use them before the next read overwrites them.
        byte[] buffer = new byte[2048];
        while (!cancelled) {
            int numBytes = stream.read(buffer);
            if (numBytes == -1) {
                break;
            }
            // Checked again after the read, so a chunk that arrives after cancel is dropped rather
            // than delivered.
            if (!cancelled) {
                onChunk(userData, buffer, numBytes);
            }
        }
        stream.close();
    }

    /**
     * Returns true only when the success stream was read to its end or stopped by cancel. After a
     * failure, any error-stream body is still delivered through onChunk, yet the method returns
     * false.
     */
    public boolean readBody(long userData) {
        try {
            readStream(urlConnection.getInputStream(), userData);
            return true;
        }
        catch (IOException e) {
            ZLog.errorLogWithException("Network", "Read of input stream has failed.", e);
        }

        // Reading the input stream failed, so read the error stream instead.
        try {
            InputStream stream = urlConnection.getErrorStream();
            if (stream != null) {
                readStream(stream, userData);
            }
        }
        catch (IOException e) {
            ZLog.errorLogWithException("Network", "Read of error stream has failed.", e);
        }
        catch (IllegalStateException e) {
            ZLog.errorLogWithException("Network", "Read of error stream has failed.", e);
        }
        return false;
    }

    /**
     * The flag is never reset, so once cancelled, this worker delivers nothing in later reads
     * either.
     */
    public void cancel() {
        cancelled = true;
    }

    public void disconnect() {
        if (urlConnection != null) {
            urlConnection.disconnect();
        }
        // Clearing the field turns a second call into a no-op.
        urlConnection = null;
    }

    /**
     * Walks the response headers as flat key/value pairs from the enclosing worker's connection,
     * so use it only after performRequest. Call next() before key() or value(). The first next()
     * fetches the header map. Each value is one step: Set-Cookie -> [a, b] gives two steps with
     * the same key. An entry with an empty list gives one step whose value is null.
     */
    public class HeaderIterator {
        private Iterator entryIterator;
        private Iterator valueIterator;
        private Map.Entry currentEntry;
        private String currentValue;

        public String key() {
            return (String)currentEntry.getKey();
        }

        public boolean next() {
            if (entryIterator == null) {
                Map<String, List<String>> headerFields = urlConnection.getHeaderFields();
                if (headerFields == null) {
                    return false;
                }
                entryIterator = headerFields.entrySet().iterator();
            }
            // The remaining values of the current entry come first; only when they run out does
            // the iterator move to the next entry.
            if (valueIterator != null && valueIterator.hasNext()) {
                currentValue = (String)valueIterator.next();
                return true;
            } else if (entryIterator.hasNext()) {
                currentEntry = (Map.Entry)entryIterator.next();
                valueIterator = ((List)currentEntry.getValue()).iterator();
                if (valueIterator.hasNext()) {
                    currentValue = (String)valueIterator.next();
                }
                else {
                    currentValue = null;
                }
                return true;
            }
            return false;
        }

        public String value() {
            return currentValue;
        }
    }
}
