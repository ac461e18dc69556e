package com.beltavo.sdk.SDKMgr;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

import lua.LuaStandIn;

/** What every SDK bridge shares: the init values and the two ways answers reach Lua. */
public class SDKBase {
    public String appKey;
    public JSONObject jsonInfo;
    public Activity activity;

    public void InitSDK(String appKey, JSONObject jsonInfo, Activity activity) throws Exception {
        this.appKey = appKey;
        this.jsonInfo = jsonInfo;
        this.activity = activity;
    }

    public void CallLua(String function, JSONObject json) {
        LuaStandIn.callLua(function, json.toString());
    }

    public void CallSDKResponse(int guid, JSONObject json) {
        LuaStandIn.sdkResponse(guid, json.toString());
    }

    public void CatchError(String function, Exception e) {
        Log.e("SDKBase", function + " failed", e);
    }

    /** One level of text values; a nested object or array stays as its JSON text. */
    public static Map<String, String> JsonToMapTree(JSONObject json) {
        Map<String, String> map = new HashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, String.valueOf(json.opt(key)));
        }
        return map;
    }
}
