package com.zf3.network;

import com.zf3.core.ZLog;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds the settings for one HTTP request; callers fill it through setters and
 * HttpWorker.performRequest reads it through the getters. Headers and form parameters are
 * multimaps from a name to a list of values, created on first add, so headers() and parameters()
 * return null until something is added. A URL that fails to parse is logged and leaves url() null.
 * The timeout defaults to 0, and following redirects and ignoreSslErrors default to off.
 */
public class HttpRequest {
    private URL requestUrl;
    private Method requestMethod;
    private HashMap headerFields;
    private HashMap parameterFields;
    private boolean followRedirectsEnabled;
    private boolean ignoreSslErrorsEnabled;
    private int timeoutMillis;
    private byte[] body;

    enum Method {
        GET,
        POST
    }

    /**
     * Repeated names append rather than replace: addHeader("Accept","a") then
     * addHeader("Accept","b") gives Accept -> [a, b], which HttpWorker sends as two header
     * entries.
     */
    private static void addToMultiMap(HashMap fields, Object key, Object value) {
        List values = (List)fields.get(key);
        if (values == null) {
            values = new ArrayList();
            fields.put(key, values);
        }
        values.add(value);
    }

    public void addHeader(String name, String value) {
        if (headerFields == null) {
            headerFields = new HashMap();
        }
        addToMultiMap(headerFields, name, value);
    }

    public void addParameter(String name, String value) {
        if (parameterFields == null) {
            parameterFields = new HashMap();
        }
        addToMultiMap(parameterFields, name, value);
    }

    public byte[] data() {
        return body;
    }

    public boolean followRedirects() {
        return followRedirectsEnabled;
    }

    public HashMap<String, List<String>> headers() {
        return headerFields;
    }

    public boolean ignoreSslErrors() {
        return ignoreSslErrorsEnabled;
    }

    /**
     * Integer form: 0 selects GET and any other value, such as 1 or -1, selects POST.
     */
    public HttpRequest(int method, String url) {
        this(method == 0 ? Method.GET : Method.POST, url);
    }

    public HttpRequest(Method method, String url) {
        requestMethod = method;
        try {
            requestUrl =  new URL(url);
        }
        catch (MalformedURLException e) {
            // The error is only logged, so requestUrl stays null.
            ZLog.errorLogWithException("Network", String.format("Malformed URL: %s", url), e);
        }
    }

    public Method method() {
        return requestMethod;
    }

    public HashMap<String, List<String>> parameters() {
        return parameterFields;
    }

    public void setData(byte[] data) {
        body = data;
    }

    public void setFollowRedirects(boolean value) {
        followRedirectsEnabled = value;
    }

    public void setIgnoreSslErrors(boolean value) {
        ignoreSslErrorsEnabled = value;
    }

    /**
     * HttpWorker uses this value for both the connect and the read timeout; 0 means
     * HttpURLConnection waits without limit.
     */
    public void setTimeout(int milliseconds) {
        timeoutMillis = milliseconds;
    }

    public int timeout() {
        return timeoutMillis;
    }

    public URL url() {
        return requestUrl;
    }
}
