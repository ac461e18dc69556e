/*
 * Adapts QuatetiaSDK to the Lua side of the game. InitSDK must run before any other method: it
 * initializes the SDK and registers account, payment, ODM and chat-masking listeners, and each
 * listener turns an SDK event into a small JSON object for a fixed Lua function name. Every other
 * public method reads fields from the Lua argument object and forwards them to one SDK call. Only
 * checkAccountBind and getProductPriceMap build a result. Exceptions thrown while building or
 * sending a callback payload are passed to CatchError, tagged with the callback's name, instead of
 * escaping into the SDK.
 */
package com.beltavo.sdk.SDKMgr;

import android.app.Activity;

import com.quatetia.sdk.QuatetiaSDK;
import com.quatetia.sdk.PaymentParam;
import com.quatetia.sdk.interf.AccountListener;
import com.quatetia.sdk.interf.OdmServiceCallback;
import com.quatetia.sdk.interf.PaymentListener;
import com.quatetia.sdk.interf.TranslationCallback;
import com.quatetia.sdk.mod.interf.ModTppCallback;
import com.quatetia.sdk.util.permission.PermissionCallback;
import com.quatetia.wordsmasking.ChatMaskingFilterCallback;
import com.quatetia.wordsmasking.ChatMaskingShieldCallback;
import com.quatetia.wordsmasking.WordsMasking;

import java.util.Map;

import org.json.JSONObject;

/**
 * Bridges Lua calls to QuatetiaSDK. Methods returning null have nothing to send back immediately.
 * Asynchronous results reach Lua through CallLua with a named function or CallSDKResponse with the
 * caller's guid.
 */
public class SDKQuatetiaTWAndroid extends SDKBase {

    static private final JSONObject emptyJson = new JSONObject();

    @Override
    public void InitSDK(String appKey, JSONObject jsonInfo, Activity act) throws Exception {
        // Base setup runs before QuatetiaSDK.init. jsonInfo must hold an "appId" string, or
        // getString throws and InitSDK stops before any listener is registered.
        super.InitSDK(appKey, jsonInfo, act);

        //初始化方法，传入application与appId
        QuatetiaSDK.init(act.getApplication(), jsonInfo.getString("appId"));

        //设置账号监听
        QuatetiaSDK.setAccountListener(new AccountListener() {

            // Lua's _didLoginSuccess receives {"accountId": ..., "token": ...}. The try/catch
            // keeps a JSON or Lua failure from throwing back into the SDK's listener.
            @Override
            public void didLoginSuccess(String accountID, String token) {
                try {
                    JSONObject jo = new JSONObject();
                    jo.put("accountId", accountID);
                    jo.put("token", token);
                    CallLua("_didLoginSuccess", jo);
                } catch (Exception e) {
                    CatchError("didLoginSuccess", e);
                }
            }

            // The payload is an empty object, so the Lua handler gets no fields, only the call
            // itself.
            @Override
            public void didLogout() {
                try {
                    JSONObject jo = new JSONObject();
                    CallLua("_didLogout", jo);
                } catch (Exception e) {
                    CatchError("didLogout", e);
                }
            }

            // Same payload shape as login, sent to _didBindSuccess.
            @Override
            public void didBindSuccess(String accountID, String token) {
                try {
                    JSONObject jo = new JSONObject();
                    jo.put("accountId", accountID);
                    jo.put("token", token);
                    CallLua("_didBindSuccess", jo);
                } catch (Exception e) {
                    CatchError("didBindSuccess", e);
                }
            }

            // Only the account id is sent, under "accountId".
            @Override
            public void didAccountDeleted(String accountID) {
                try {
                    JSONObject jo = new JSONObject();
                    jo.put("accountId", accountID);
                    CallLua("_didAccountDeleted", jo);
                } catch (Exception e) {
                    CatchError("didAccountDeleted", e);
                }
            }
        });

        // Each payment event maps to an underscore-prefixed Lua function. Start and success carry
        // "productId", failure carries the SDK's raw result string under "result", and a setup
        // failure carries "errMsg".
        QuatetiaSDK.setPaymentListener(new PaymentListener() {
            @Override
            public void setupHelperFailed(String errMsg) {
                try {
                    JSONObject jo = new JSONObject();
                    jo.put("errMsg", errMsg);
                    CallLua("_setupHelperFailed", jo);
                } catch (Exception e) {
                    CatchError("setupHelperFailed", e);
                }
            }

            @Override
            public void paymentStart(String productID) {
                try {
                    JSONObject jo = new JSONObject();
                    jo.put("productId", productID);
                    CallLua("_paymentStart", jo);
                } catch (Exception e) {
                    CatchError("paymentStart", e);
                }
            }

            @Override
            public void paymentFailed(String result) {
                try {
                    JSONObject jo = new JSONObject();
                    jo.put("result", result);
                    CallLua("_paymentFailed", jo);
                } catch (Exception e) {
                    CatchError("paymentFailed", e);
                }
            }

            @Override
            public void paymentSuccess(String productID) {
                try {
                    JSONObject jo = new JSONObject();
                    jo.put("productId", productID);
                    CallLua("_paymentSuccess", jo);
                } catch (Exception e) {
                    CatchError("paymentSuccess", e);
                }
            }

            // No data comes with this event, so Lua gets an empty object.
            @Override
            public void otherPaymentFinish() {
                try {
                    JSONObject jo = new JSONObject();
                    CallLua("_otherPaymentFinish", jo);
                } catch (Exception e) {
                    CatchError("otherPaymentFinish", e);
                }
            }
        });

        // Unlike the listeners above, the Lua target has no underscore prefix, and errors are
        // tagged with the setter's name. The payload is {"isNeedBind": true or false}.
        QuatetiaSDK.setOdmServiceCallback(new OdmServiceCallback() {
            @Override
            public void odmHandleBlock(boolean isNeedBind) {
                try {
                    JSONObject jo = new JSONObject();
                    jo.put("isNeedBind", isNeedBind);
                    CallLua("IsBindQuatetiaOdm", jo);
                } catch (Exception e) {
                    CatchError("setOdmServiceCallback", e);
                }
            }
        });
        // These no-op callbacks make sure WordsMasking holds non-null callbacks and that
        // isSetChatMasking is true, which stops its warning toast. chatMessageMasking later
        // replaces them with callbacks bound to a caller's guid.
        WordsMasking.setChatMessageMaskingCallback(new ChatMaskingFilterCallback() {
            @Override
            public void OnFiltered(String s) {

            }
        },new ChatMaskingShieldCallback() {
            @Override
            public void OnShielded(String s) {

            }
        });
    }


    /**
     * Only opens the SDK's dialog. Any login outcome arrives later through the listeners set in
     * InitSDK.
     */
    public JSONObject showLoginView(JSONObject json) throws Exception {
        //sdk配置登录窗口，用于拉出登录弹窗
        QuatetiaSDK.showLoginView();
        return null;
    }


    public JSONObject autoLogin(JSONObject json) throws Exception {
        QuatetiaSDK.autoLogin();
        return null;
    }


    public JSONObject showAccountCenter(JSONObject json) throws Exception {
        QuatetiaSDK.showAccountCenter();
        return null;
    }


    /**
     * Answers synchronously with {"accountIsBinded": true or false}. The Lua argument is ignored.
     */
    public JSONObject checkAccountBind(JSONObject json) throws Exception {
        JSONObject response = new JSONObject();
        //检测当前账号是否绑定过
        boolean bind = QuatetiaSDK.accountIsBinded();
        //传递数据给lua
        response.put("accountIsBinded", bind);
        return response;
    }


    public JSONObject showBindDialog(JSONObject json) throws Exception {
        //拉出绑定窗口
        QuatetiaSDK.showBindDialog();
        return null;
    }

    public JSONObject logout(JSONObject json) throws Exception {
        //退出登陆
        QuatetiaSDK.logout();
        return null;
    }


    /**
     * "serverID" and "serverName" must both be strings. A missing key makes getString throw, and
     * the exception goes back to the caller.
     */
    public JSONObject selectGameServer(JSONObject json) throws Exception {
        //游戏服信息
        QuatetiaSDK.selectGameServer(json.getString("serverID"), json.getString("serverName"));
        return null;
    }


    /**
     * Requires "roleID" and "roleName". The same role fields are reused by enterGame, which also
     * needs "level".
     */
    public JSONObject createGameRole(JSONObject json) throws Exception {
        //游戏角色信息
        QuatetiaSDK.createGameRole(json.getString("roleID"), json.getString("roleName"));
        return null;
    }


    /**
     * "level" is read with getInt, so a missing key throws, while a numeric value such as 12.0 is
     * accepted as 12.
     */
    public JSONObject enterGame(JSONObject json) throws Exception {
        //游戏进入信息
        QuatetiaSDK.enterGame(json.getString("roleID"), json.getString("roleName"), json.getInt("level"));
        return null;
    }


    public JSONObject roleLevelUpgrade(JSONObject json) throws Exception {
        //角色升级信息
        QuatetiaSDK.roleLevelUpgrade(json.getInt("level"));
        return null;
    }

    //上报事件（eventName：事件名称，eventValue：Json对象）
    public JSONObject trackEvent(JSONObject json) throws Exception {
        // "eventValue" must be a JSON object. It is turned into a map by JsonToMapTree; for
        // example, {"eventName":"stage_clear","eventValue":{"stage":3}} forwards "stage_clear"
        // with that object's contents.
        QuatetiaSDK.trackEvent(json.getString("eventName"), JsonToMapTree(json.getJSONObject("eventValue")));
        return null;
    }

    //游戏资源正在加载中
    public JSONObject onGameResourceLoading(JSONObject json) throws Exception {
        //CDN下载资源加载回调
        QuatetiaSDK.onGameResourceLoading(json.getString("resName"), json.getString("resVersion"), json.getInt("totalSize"), json.getInt("currentSize"), (float) json.getDouble("speed"));
        // Here all five keys are required and the sizes must fit an int. onGameResLoading further
        // down is the lenient variant with defaults.
        return null;
    }

    //渠道支付充值
    public JSONObject paymentDefault(JSONObject json) throws Exception {//充值的充值信息

        //渠道支付接口

        PaymentParam param = new PaymentParam(json);
        // PaymentParam is built from the whole Lua object, so PaymentParam decides which keys are
        // needed. Progress and outcome come back through the PaymentListener from InitSDK.
        QuatetiaSDK.tppChange(param);
        return null;
    }

    /**
     * Copies the SDK's two-level map into nested JSON. For example, {"gem_60": {"price": "30"}}
     * comes out as the same shape in JSON.
     */
    public JSONObject getProductPriceMap(JSONObject json) throws Exception {
        // 返回商品信息
        Map<String, Map<String, String>> productInfo = QuatetiaSDK.getProductInfoMap();
        // When the SDK has no product info, null is returned and Lua receives nothing.
        if (productInfo == null) {
            return null;
        }
        JSONObject jsonProductInfo = new JSONObject();
        for (Map.Entry<String, Map<String, String>> elem : productInfo.entrySet()) {
            JSONObject info = new JSONObject();
            // Inner values are put as strings, so prices stay text and are not converted to
            // numbers.
            for (Map.Entry<String, String> subElem : elem.getValue().entrySet()) {
                info.put(subElem.getKey(), subElem.getValue());
            }
            jsonProductInfo.put(elem.getKey(), info);
        }

        return jsonProductInfo;
    }


    public JSONObject ThirdRechargeURLInit(JSONObject json) throws Exception {
//聚合支付第三方支付链接回调
        final boolean isThirdRecharge = QuatetiaSDK.getIsTpp();
        // When getIsTpp is false, nothing is requested and SetThirdRechargeURL is never called for
        // this request.
        if (isThirdRecharge) {
            PaymentParam paymentParam = new PaymentParam(json);
            QuatetiaSDK.getTppUrl(paymentParam, new ModTppCallback() {
                @Override
                public void urlCallBack(String s) {
                    try {
                        JSONObject jo = new JSONObject();
                        jo.put("url", s);
                        // The URL reaches Lua through a named function, not through a guid, so
                        // concurrent requests cannot be told apart.
                        CallLua("SetThirdRechargeURL", jo);
                    } catch (Exception e) {
                        CatchError("urlCallBack", e);
                    }
                }
            });
        }
        return null;
    }



    /**
     * Each call replaces the shared WordsMasking callbacks, so every later masking result goes to
     * this call_guid until the next call. The reply is {"event": "OnFiltered" or "OnShielded",
     * "s": text}.
     */
    public JSONObject chatMessageMasking(JSONObject json ,final int call_guid) throws Exception {
        WordsMasking.setChatMessageMaskingCallback(new ChatMaskingFilterCallback() {
            @Override
            public void OnFiltered(String s) {
                try {
                    JSONObject jo = new JSONObject();
                    jo.put("event", "OnFiltered");
                    jo.put("s",s);
                    CallSDKResponse(call_guid, jo);
                }catch (Exception e){
                    CatchError("chatMessageMasking",e);
                }
            }
        }, new ChatMaskingShieldCallback() {
            @Override
            public void OnShielded(String s) {
                try {
                    JSONObject jo = new JSONObject();
                    jo.put("event", "OnShielded");
                    jo.put("s",s);
                    CallSDKResponse(call_guid, jo);
                }catch (Exception e){
                    CatchError("chatMessageMasking",e);
                }
            }
        });
        // WordsMasking.chatMessageMasking calls one of the callbacks before it returns, so
        // CallSDKResponse runs before this method returns null. "s" must be present.
        WordsMasking.chatMessageMasking(json.getString("s"));
        return null;
    }

    /**
     * "level" is read as a string here, unlike the int level of enterGame.
     */
    public JSONObject popWindowList(JSONObject json) throws Exception {
//    系统公告
        QuatetiaSDK.popupList(json.getString("level"));
        return null;
    }

    /**
     * Both "level" and "popType" are required strings.
     */
    public JSONObject PopSingleWindow(JSONObject json) throws Exception {
//    发送单个系统公告
        QuatetiaSDK.popSingle(json.getString("level"), json.getString("popType"));
        return null;
    }

    public JSONObject CustomerFeedBack(JSONObject json) throws Exception {
//    客服反馈
        QuatetiaSDK.showFeedback();
        return null;
    }

    //请求权限的
    public JSONObject RequestPermission(JSONObject json) throws Exception {
        // Both permission outcomes are empty, so Lua never learns the result. The request uses the
        // application context, not the activity.
        String permission = json.getString("permission");
        QuatetiaSDK.requestPermission(activity.getApplicationContext(), permission, new PermissionCallback() {
            @Override
            public void onPermissionGranted() {
//            同意权限的

            }

            @Override
            public void onPermissionDenied() {
//            拒绝权限的

            }
        });

        return null;
    }

    public JSONObject cdnDownloadStart(JSONObject json) throws Exception {
//CDN下载资源加载开始
        QuatetiaSDK.cdnDownloadStart();
        return null;
    }

    public JSONObject cdnDownloadEnd(JSONObject json) throws Exception {
//CDN下载资源加载结束
        QuatetiaSDK.cdnDownloadEnd();
        return null;
    }

    //游戏资源正在加载中
    public JSONObject onGameResLoading(JSONObject json) throws Exception {
        //CDN下载资源加载回调
        QuatetiaSDK.onGameResourceLoading("", json.optString("version", ""), (long) json.optDouble("total_size", 0), (long) json.optDouble("finish_size", 0), (float) json.optDouble("speed", 0));
        // Every key is optional and falls back to "" or 0, and resName is always sent empty. The
        // sizes are read as doubles and truncated to long, so "total_size": 3000000000 survives
        // where getInt could not hold it, and 1023.9 becomes 1023.
        return null;
    }

    //游戏资源下载错误异常回调
    public JSONObject onGameResLoadError(JSONObject json) throws Exception {
        // A missing "err" is reported as an empty string rather than throwing.
        QuatetiaSDK.onGameResourceLoadError(json.optString("err", ""));
        return null;
    }

    public JSONObject startLoadingImage(JSONObject json) throws Exception {
        QuatetiaSDK.startLoadingImage();
        return null;
    }

    public JSONObject openOdmService(JSONObject json) throws Exception {
        QuatetiaSDK.showOdmService();
        return null;
    }

    //翻译的回调
    public JSONObject translate(JSONObject json, final int call_guid) throws Exception {
        // Start, failure and success each answer the same call_guid: start with {}, the outcome with
        // {"event": "onTranslateSuccess" or "onTranslateFailed", "s": translated text or error}.
        QuatetiaSDK.translate(json.getString("text"), json.getString("from"), json.getString("to"), new TranslationCallback() {

            // The start event carries an empty object and has no try/catch, unlike the two outcome
            // callbacks.
            @Override
            public void onTranslateStart() {
                CallSDKResponse(call_guid, new JSONObject());
            }

            @Override
            public void onTranslateFailed(String s) {
                System.out.println(String.format("翻译失败，Error：%s", s));
                try {
                    JSONObject jo = new JSONObject();
                    jo.put("event", "onTranslateFailed");
                    jo.put("s", s);
                    CallSDKResponse(call_guid, jo);
                } catch (Exception e) {
                    CatchError("translate", e);
                }
            }

            @Override
            public void onTranslateSuccess(String s) {
                System.out.println(String.format("我爱你的荷兰语：%s", s));
                try {
                    JSONObject jo = new JSONObject();
                    jo.put("event", "onTranslateSuccess");
                    jo.put("s", s);
                    CallSDKResponse(call_guid, jo);
                } catch (Exception e) {
                    CatchError("translate", e);
                }
            }
        });
        return null;
    }
}
