package com.quatetia.sdk;

import org.json.JSONObject;

/** A logged-in account as the backend describes it: accountId, token, isBind. */
public class SdkUser {
    private final JSONObject json;

    public SdkUser(JSONObject json) {
        this.json = json;
    }

    public String getAccountId() {
        return json.optString("accountId");
    }

    public String getToken() {
        return json.optString("token");
    }

    public boolean isBinded() {
        return json.optInt("isBind") == 1;
    }

    public String toJSONString() {
        return json.toString();
    }
}
