/*
 * Receives an HttpRequest's start, its JSON response, or the exception that ended it.
 */
package sdk.core;

import com.quatetia.sdk.network.HttpRequest;

import org.json.JSONObject;

public interface HttpCallback {
    void onStart(HttpRequest httpRequest);

    void onResponse(HttpRequest httpRequest, JSONObject json);

    void onError(HttpRequest httpRequest, Exception ex);
}
