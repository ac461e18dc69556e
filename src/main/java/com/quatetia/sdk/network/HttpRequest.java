/*
 * Runs one backend HTTP call on a fresh thread: a POST of URL-encoded form fields when parameters
 * are given, otherwise a plain GET. The call order is setCallback, then start. onStart runs
 * synchronously on the caller's thread, and the parsed JSON answer or any exception is handed to
 * MainThreadPoster.
 */
package com.quatetia.sdk.network;

import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONObject;

import sdk.core.HttpCallback;
import sdk.core.MainThreadPoster;

/** One backend call: form parameters POSTed (or a plain GET), the JSON answer posted to the main thread. */
public class HttpRequest {
    private final String tag;
    private final String url;
    private final Map<String, String> params;
    private HttpCallback callback;

    public HttpRequest(String tag, String url, Map<String, String> params) {
        this.tag = tag;
        this.url = url;
        this.params = params;
    }

    public String getTag() {
        return tag;
    }

    public void setCallback(HttpCallback callback) {
        this.callback = callback;
    }

    public void start() {
        // The callback is read once here, so a setCallback after start does not affect this
        // request. A null callback is allowed, and the result is then dropped.
        final HttpCallback cb = callback;
        if (cb != null) {
            cb.onStart(this);
        }
        new Thread(() -> {
            try {
                // Any failure goes to onError: a connection error, a status of 400 or above (which
                // makes getInputStream throw), or a body that is not a JSON object.
                final JSONObject json = new JSONObject(execute());
                MainThreadPoster.post(() -> {
                    if (cb != null) cb.onResponse(this, json);
                });
            } catch (Exception e) {
                MainThreadPoster.post(() -> {
                    if (cb != null) cb.onError(this, e);
                });
            }
        }).start();
    }

    private String execute() throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Connecting gives up after 10 seconds and each read after 20, so a stalled server ends in
        // onError rather than a hung thread.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(20000);
        // Writing a body makes HttpURLConnection send a POST; with null params nothing is written
        // and the default GET is used.
        if (params != null) {
            Uri.Builder form = new Uri.Builder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                // Null values are sent as empty strings; for example, a null roleId becomes
                // roleId= in the body.
                form.appendQueryParameter(e.getKey(), e.getValue() == null ? "" : e.getValue());
            }
            byte[] body = String.valueOf(form.build().getEncodedQuery()).getBytes(StandardCharsets.UTF_8);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
        }
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            return bytes.toString("UTF-8");
        }
    }
}
