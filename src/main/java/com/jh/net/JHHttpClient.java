/*
 * Sends a JSON body by HTTP POST over HttpURLConnection and returns the response body decoded as
 * UTF-8, optionally asking for gzip and unpacking it. Timeouts, extra headers and a retry count
 * are set on the instance before calling request or requestGzip. Each attempt opens a new
 * connection. When every attempt fails, the last IOException is wrapped in a JHException.
 */
package com.jh.net;

import com.jh.exception.JHException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * POSTs a JSON body to a service and returns the answer's text.
 */
public class JHHttpClient {

    /**
     * Defaults are 15 s to connect and 30 s between reads.
     */
    private int connectTimeout = 15000;
    private int readTimeout = 30000;
    /**
     * Extra attempts after the first: 0 means one try, 2 means up to three.
     */
    private int retryTimes = 0;
    /**
     * Keeps insertion order. These headers are set after the content type, so a Content-Type entry
     * here replaces the default.
     */
    private final Map<String, String> headers = new LinkedHashMap<String, String>();

    public JHHttpClient() {
    }

    public JHHttpClient(Map<String, String> headers) {
        this.headers.putAll(headers);
    }

    public void setConnectTimeout(int millis) {
        connectTimeout = millis;
    }

    public void setReadTimeout(int millis) {
        readTimeout = millis;
    }

    public void setRetryTimes(int times) {
        retryTimes = times;
    }

    public String request(String url, String json) throws JHException {
        return post(url, json, false);
    }

    public String requestGzip(String url, String json) throws JHException {
        return post(url, json, true);
    }

    private String post(String url, String json, boolean gzip) throws JHException {
        IOException last = null;
        // For example, retryTimes 2 runs attempts 0, 1 and 2, and a success returns at once. Only
        // IOExceptions are retried; runtime exceptions leave straight away.
        for (int attempt = 0; attempt <= retryTimes; attempt++) {
            try {
                return postOnce(url, json, gzip);
            } catch (IOException e) {
                last = e;
            }
        }
        throw new JHException(last);
    }

    private String postOnce(String url, String json, boolean gzip) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(readTimeout);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            if (gzip) {
                connection.setRequestProperty("Accept-Encoding", "gzip");
            }
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            try (OutputStream out = connection.getOutputStream()) {
                // A null body is sent as an empty one.
                out.write((json == null ? "" : json).getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            // A status of 400 or above is treated as a failure and retried like a network error.
            if (code >= 400) {
                throw new IOException("HTTP " + code + " from " + url);
            }
            InputStream in = connection.getInputStream();
            // Unpacks the body only when the server marks it as gzip, whichever method was called.
            if ("gzip".equalsIgnoreCase(connection.getContentEncoding())) {
                in = new GZIPInputStream(in);
            }
            try (InputStream body = in) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                // Stops when read returns -1 at the end of the stream.
                for (int n; (n = body.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                }
                return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
            }
        } finally {
            // Runs on every path, whether the attempt succeeds or fails.
            connection.disconnect();
        }
    }
}
