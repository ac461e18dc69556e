/*
 * Builds HttpRequest objects for each backend endpoint through one helper, api. api seeds the form
 * with the app id, account id, token, server id and role id as SdkGlobals holds them at build
 * time, then layers the caller's fields on top. Relative paths are prefixed with the
 * quatetia_server_url string resource, while URLs starting with http are used as given. Only get
 * skips all of this and produces a bare GET.
 */
package com.quatetia.sdk.network;

import com.quatetia.sdk.PaymentParam;
import com.quatetia.sdk.SdkUser;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import sdk.core.AppContextProvider;
import sdk.core.ResourceHelper;
import sdk.core.SdkGlobals;

/** Builds the backend's requests; each carries the app, account, server and role from SdkGlobals. */
public class RequestFactory {

    private static HttpRequest api(String tag, String url, Map<String, String> extra, String... pairs) {
        Map<String, String> params = new HashMap<>();
        params.put("appId", SdkGlobals.appId);
        params.put("accountId", SdkGlobals.accountId);
        params.put("token", SdkGlobals.token);
        params.put("serverId", SdkGlobals.serverId);
        params.put("roleId", SdkGlobals.roleId);
        // Extra fields are applied after the common ones, so a caller map can override any of
        // them; for example, a payment field named roleId replaces SdkGlobals.roleId.
        if (extra != null) {
            params.putAll(extra);
        }
        // Pairs are read as key, value, key, value and win over both the common fields and extra.
        // An odd trailing key is ignored because i + 1 must stay in range. tokenLogin relies on
        // this to send the saved user's accountId and token instead of the globals.
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            params.put(pairs[i], pairs[i + 1]);
        }
        // A URL starting with http, including https, is kept whole; a path such as user/login is
        // appended to the server base from resources.
        if (!url.startsWith("http")) {
            url = ResourceHelper.getString(AppContextProvider.getContext(), "quatetia_server_url") + url;
        }
        return new HttpRequest(tag, url, params);
    }

    public static HttpRequest get(String url) {
        // A null parameter map makes HttpRequest send a GET with no body and no session fields.
        return new HttpRequest("get", url, null);
    }

    public static HttpRequest post(String url, String message) {
        return api("post", url, null, "message", message);
    }

    public static HttpRequest userStatus() {
        return api("user-status", "user/status", null);
    }

    public static HttpRequest config(String type) {
        return api("get-url", "config", null, "type", type);
    }

    public static HttpRequest trackFirstOpen() {
        return api("tracking-install", "track/install", null);
    }

    public static HttpRequest refreshUrl() {
        return api("ipc", "init", null);
    }

    public static HttpRequest selectServer() {
        return api("select-server", "role/server", null, "serverName", SdkGlobals.serverName);
    }

    public static HttpRequest createRole() {
        return api("create-role", "role/create", null, "roleName", SdkGlobals.roleName);
    }

    public static HttpRequest trackOpenServer(int level) {
        return api("tracking-open-server", "track/open-server", null, "level", String.valueOf(level));
    }

    public static HttpRequest track(String event, Map<String, String> data) {
        return api("track", "track", data, "event", event);
    }

    public static HttpRequest report(String event, Map<String, String> data) {
        return api("report", "report", data, "event", event);
    }

    public static HttpRequest login(String account, String password) {
        return api("login", "user/login", null, "account", account, "password", password);
    }

    public static HttpRequest tokenLogin(SdkUser user) {
        return api("token-login", "user/token", null, "accountId", user.getAccountId(), "token", user.getToken());
    }

    public static HttpRequest bind(String email, String password) {
        return api("bind", "user/bind", null, "email", email, "password", password);
    }

    public static HttpRequest deleteAccount() {
        return api("delete", "user/delete", null);
    }

    public static HttpRequest notices(String level) {
        return api("notices", "notices", null, "level", level);
    }

    public static HttpRequest translate(String text, String from, String to) {
        return api("translate", "translate", null, "text", text, "from", from, "to", to);
    }

    public static HttpRequest payment(String url, PaymentParam param) {
        // Every top-level key of the payment JSON is copied as text through optString, so numbers
        // become their decimal text and nested objects their JSON text. The url here comes from
        // the caller, from local storage in QuatetiaSDK, rather than from a fixed path.
        Map<String, String> fields = new HashMap<>();
        for (Iterator<String> keys = param.getJson().keys(); keys.hasNext(); ) {
            String key = keys.next();
            fields.put(key, param.getJson().optString(key));
        }
        return api("payment", url, fields);
    }
}
