package com.quatetia.sdk;

import org.json.JSONObject;

/** The game's payment request as Lua sent it; its fields go to the payment request. */
public class PaymentParam {
    private final JSONObject json;

    public PaymentParam(JSONObject json) {
        this.json = json;
    }

    public JSONObject getJson() {
        return json;
    }

    public String getProductId() {
        return json.optString("productId");
    }
}
