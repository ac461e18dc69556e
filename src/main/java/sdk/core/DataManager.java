/*
 * Holds the SDK's session state as a single shared instance: the logged-in user, the selected
 * server, the current role and the player id. It copies these values into SdkGlobals and saves the
 * user to LocalStorage. Game lifecycle calls (first open, server select, role creation, entering
 * the game, level-ups, purchases) go to three places: EventTracker, a backend request from
 * RequestFactory, and the optional analytics sink. The class is also the HttpCallback for some of
 * its requests, and onResponse picks the handling by request tag. The "ipc" response stores remote
 * config, runs applyInitParams and sets trackingReport, which then decides whether trackReport
 * sends anything.
 */
package sdk.core;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.quatetia.sdk.SdkUser;
import com.quatetia.sdk.interf.OdmServiceCallback;
import com.quatetia.sdk.interf.VipCustomerServiceMessageCallback;
import com.quatetia.sdk.network.HttpRequest;
import com.quatetia.sdk.network.RequestFactory;
import com.google.ads.conversiontracking.AdWordsConversionReporter;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class DataManager implements HttpCallback {

    /**
     * Returns the one instance created by InstanceHolder, so every caller shares the same user,
     * role and flag state.
     */
    public static DataManager getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * Stores an empty string instead of removing the key; loadSavedUser treats an empty value as
     * "no saved user" through TextUtils.isEmpty.
     */
    public void clearLastUser() {
        LocalStorage.putValue("lastLoginUser", "");
    }

    public SdkUser getUser() {
        return user;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    /**
     * The response comes back to this object's onResponse, which acts only if the tag matches one
     * of its branches.
     */
    public void requestUserStatus() {
        HttpRequest request = RequestFactory.userStatus();
        request.setCallback(this);
        request.start();
    }

    /**
     * Registers a DialogHelper listener whose success calls requestOdmConfig, then shows a URL. A
     * cached OdmServiceUrl is used if there is one; otherwise the "odm" config is fetched. That
     * fetch has its own callback, so its start and error events are ignored.
     */
    public void initOdmService() {
        final String odmUrl = LocalStorage.getValue("OdmServiceUrl");
        DialogHelper.show(new DialogHelper.Listener() {
            @Override
            public void onSuccess() {
                SdkLogger.log("Odm callback");
                requestOdmConfig();
            }

            @Override
            public void onFailure(int code) {

            }

            @Override
            public void onCancel() {
            }
        });
        // The cached URL is written by the "get-url" branch of onResponse and emptied by
        // refreshOdmUrl, which sends this method down the fetch path.
        if (odmUrl != null && !odmUrl.isEmpty()) {
            MainThreadPoster.post(new Runnable() {
                @Override
                public void run() {
                    DialogHelper.show(AppContextProvider.getActivity(), odmUrl);
                }
            });
            return;
        }
        HttpRequest request = RequestFactory.config("odm");
        request.setCallback(new HttpCallback() {
            @Override
            public void onStart(HttpRequest httpRequest) {

            }

            @Override
            public void onError(HttpRequest httpRequest, Exception ex) {

            }

            @Override
            public void onResponse(HttpRequest httpRequest, JSONObject json) {
                try {
                    // If there is no "data" or it has no "url", a JSONException is thrown and the
                    // network-error toast is shown.
                    final String url = json.getJSONObject("data")
                            .getString("url");
                    // An empty url shows no dialog and no toast.
                    if (!url.isEmpty()) {
                        MainThreadPoster.post(new Runnable() {
                            @Override
                            public void run() {
                                DialogHelper.show(AppContextProvider.getActivity(), url);
                            }
                        });
                    }
                } catch (JSONException e) {
                    Toast.makeText(
                            AppContextProvider.getContext(),
                            ResourceHelper.getString(
                                    AppContextProvider.getContext(),
                                    "quatetia_network_error"),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
        request.start();
    }

    public String getServerName() {
        return serverName;
    }

    /**
     * The in-memory user wins. Otherwise the saved JSON is parsed each call, because the result is
     * not assigned back to the user field. Missing, empty or malformed JSON gives null; a parse
     * error only prints a stack trace.
     */
    public SdkUser loadSavedUser() {
        if (user != null) {
            return user;
        }
        String userInfo = LocalStorage.getValue("lastLoginUser", null);
        SdkLogger.log("last user info " + userInfo);
        if (!TextUtils.isEmpty(userInfo)) {
            try {
                return new SdkUser(new JSONObject(userInfo));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public VipCustomerServiceMessageCallback getVipCallback() {
        return vipCallback;
    }

    /**
     * The flag is set only when the "tracking-install" request returns resultCode 200, so until
     * then every call sends the first-open request and event again. The user status request goes
     * out only after the flag is set.
     */
    public void checkFirstOpen() {
        // install already reported to the backend
        if (LocalStorage.getValue("kksdalsdjfqlwerwqerqrw", false)) {
            requestUserStatus();
        } else {
            // 通知后台第一次启动
            HttpRequest request = RequestFactory.trackFirstOpen();
            request.setCallback(this);
            request.start();

            // Capacity 1 because the map holds only the event's own name as key and value.
            Map<String, String> data = new HashMap<>(1);
            data.put("event_first_open", "event_first_open");
            trackEvent("event_first_open", data);
        }
    }

    public void setVipCallback(VipCustomerServiceMessageCallback vipCallback) {
        this.vipCallback = vipCallback;
    }

    public void trackFirstLoading() {
        Map<String, String> data = new HashMap<>(1);
        data.put("first_SdkLoginLoading", "first_SdkLoginLoading");
        trackEvent("first_SdkLoginLoading", data);
    }

    /**
     * Uses this object as callback, unlike the fetch inside initOdmService, so the reply goes
     * through onResponse.
     */
    public void requestOdmConfig() {
        HttpRequest request = RequestFactory.config("odm");
        request.setCallback(this);
        request.start();
    }

    /**
     * odmRequesting blocks a second refresh until it is cleared; in this class that happens only
     * in the "ipc" branches of onResponse and onError. The cached URL is emptied right after the
     * request starts, so initOdmService fetches fresh until a "get-url" reply stores a new one.
     */
    public void refreshOdmUrl() {
        if (odmRequesting) {
            return;
        }
        odmRequesting = true;
        HttpRequest request = RequestFactory.refreshUrl();
        request.setCallback(this);
        request.start();
        LocalStorage.putValue("OdmServiceUrl", "");
    }

    public String getServerId() {
        return serverId;
    }

    /**
     * setUser runs first, so SdkGlobals already holds the account id and token when the session
     * starts and the login callback fires. getCallback() is used without a null check.
     */
    public void handleLoginSuccess(JSONObject json) {
        SdkLogger.log("DataManager handleLoginSuccess");
        SdkUser user = new SdkUser(json);
        setUser(user);
        SessionManager.getInstance().startSession();
        SdkCallbackRegistry.getInstance().getCallback().didLoginSuccess(user.getAccountId(), user.getToken());
        AppController.getInstance().onLoginComplete();
    }

    public void setOdmCallback(OdmServiceCallback odmCallback) {
        this.odmCallback = odmCallback;
    }

    public void trackRegister(SdkUser user) {
        trackEvent("event_register", EventTracker.buildData(user.getAccountId()));
    }

    /**
     * A non-null user is saved as JSON and its account id and token are copied to SdkGlobals. Null
     * clears only the saved user; SdkGlobals keeps the old values.
     */
    public void setUser(SdkUser mUser) {
        user = mUser;
        if (user != null) {
            LocalStorage.putValue("lastLoginUser", user.toJSONString());
            SdkGlobals.accountId = user.getAccountId();
            SdkGlobals.token = user.getToken();
        } else {
            clearLastUser();
        }
    }

    /**
     * Called from the "ipc" response with data.json, which may be null. In that case the init
     * failure callback fires and nothing is saved. Otherwise the raw JSON is saved, a user status
     * request is posted to the main thread, ads and install tracking are reported, and only then
     * is init success reported.
     */
    public final void applyInitParams(final JSONObject json) {
        if (json == null) {
            Log.e("SdkLog", "IPC return null json");
            if (SdkCallbackRegistry.getInstance().getInitCallback() != null) {
                SdkCallbackRegistry.getInstance().getInitCallback().onInitializeFailure("IPC return null json");
            }
            return;
        }
        SdkLogger.log("参数下发：" + json.toString());
        LocalStorage.putValue("agqrasldfserwe", json.toString());


        //主线程操作
        try {
            // The catch covers only posting the Runnable, not errors raised later inside run().
            MainThreadPoster.post(new Runnable() {
                @Override
                public void run() {
                    AppController.getInstance().requestUserStatus();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        
        String adwid = json.optString("adwid");
        String adwlabel = json.optString("adwlabel");
        // The conversion is reported only when both the id and the label are non-empty.
        if (!TextUtils.isEmpty(adwid) && !TextUtils.isEmpty(adwlabel)) {
            AdWordsConversionReporter.reportWithConversionId(AppContextProvider.getAppContext().getApplicationContext(), adwid, adwlabel, "0", true);
        }
        // trType falls back to "af" when the key is missing.
        String trType = json.optString("trType", "af");
        String trAppId = json.optString("trAppId");
        EventTracker.trackInstall(AppContextProvider.getAppContext(), trType, trAppId);
        // 通知初始化流程
        if (SdkCallbackRegistry.getInstance().getInitCallback() != null) {
            SdkCallbackRegistry.getInstance().getInitCallback().onInitializeSuccess();
        }
    }

    public void trackLogin(SdkUser user) {
        trackEvent("event_login", EventTracker.buildData(user.getAccountId()));
    }

    public void setPlayerId(String mPlayerId) {
        playerId = mPlayerId;
        SdkGlobals.playerId = playerId;
    }

    /**
     * Stores the server, mirrors it to SdkGlobals and tracks it. The backend request has no
     * callback, so its result is never examined.
     */
    public void selectServer(String mServerId, String mServerName) {
        serverId = mServerId;
        serverName = mServerName;
        SdkGlobals.serverId = serverId;
        SdkGlobals.serverName = serverName;
        trackEvent("event_selectServer", EventTracker.buildData(serverId, serverName));

        // 通知后台选服
        HttpRequest request = RequestFactory.selectServer();
        request.start();
    }

    /**
     * Returns an empty string, not null, when no one is logged in.
     */
    public String getAccountId() {
        if (user == null) {
            return "";
        } else {
            return user.getAccountId();
        }
    }

    public void handleBindSuccess(JSONObject json) {
        SdkLogger.log("DataManager handleBindSuccess");
        SdkUser user = new SdkUser(json);
        setUser(user);
        SdkCallbackRegistry.getInstance().getCallback().didBindSuccess(user.getAccountId(), user.getToken());
    }

    /**
     * The tracked event carries the server chosen earlier by selectServer, so calling this before
     * selectServer sends empty server fields.
     */
    public void createRole(String mRoleId, String mRoleName) {
        roleId = mRoleId;
        roleName = mRoleName;
        SdkGlobals.roleId = roleId;
        SdkGlobals.roleName = roleName;
        trackEvent("event_createRole", EventTracker.buildData(serverId, serverName, roleId, roleName));
        //通知后台创建角色
        HttpRequest request = RequestFactory.createRole();
        request.start();
        // 通知创建角色
        SdkCallbackRegistry.getInstance().notifyRoleCreated();
    }

    public void sendTrackRequest(String eventName, Map<String, String> dataMap) {

        // 通知后台
        HttpRequest request = RequestFactory.report(eventName, dataMap);
        request.start();
    }

    /**
     * Sends nothing until an "ipc" response with isTrackingReport set to 1 has turned
     * trackingReport on.
     */
    public void trackReport(String value) {
        reportStep(value, trackingReport, "");
    }

    /**
     * enterGame also refreshes the ODM config. The open-server request's reply is handled under
     * the "tracking-open-server" tag in onResponse.
     */
    public void enterGame(String mRoleId, String mRoleName, int mRoleLevel) {
        roleId = mRoleId;
        roleName = mRoleName;
        roleLevel = mRoleLevel;
        SdkGlobals.roleId = roleId;
        SdkGlobals.roleName = roleName;
        trackEvent("event_enterGame", EventTracker.buildData(roleId, roleName, roleLevel, serverId, serverName));
        requestOdmConfig();
        //通知后台跟踪开服
        HttpRequest request = RequestFactory.trackOpenServer(roleLevel);
        SdkLogger.log("开始请求trackingOpenServer");
        request.setCallback(this);
        request.start();
    }

    /**
     * Records the event locally, sends it to the backend, then logs it to analytics if a sink
     * exists. dataMap must not be null because its keySet is read. Null values become the text
     * "null" via String.valueOf.
     */
    public void trackEvent(String eventName, Map<String, String> dataMap) {
        EventTracker.recordEvent(eventName, dataMap);

        //发送到后台
        HttpRequest request = RequestFactory.track(eventName, dataMap);
        request.start();
        AnalyticsSink analytics = AppController.getInstance().getAnalytics();
        Bundle b = new Bundle();
        for (String key : dataMap.keySet()) {
            b.putString(key, String.valueOf(dataMap.get(key)));
        }
        if (analytics != null) {
            analytics.logEvent(eventName, b);
        }
    }

    /**
     * The step name is used as the event name and as both key and value. Example:
     * reportStep("step_ipc_success", true, "") sends {step_ipc_success: step_ipc_success,
     * trackReportExtra: sessionId, time: current millis, message: ""}. The "ipc" handlers pass
     * true, so those steps are sent whatever trackingReport says.
     */
    public final void reportStep(String stepName, boolean trackingReport, String message) {
        if (!trackingReport) {
            return;
        }
        Map<String, String> data = new HashMap<String, String>();
        data.put(stepName, stepName);
        data.put("trackReportExtra", sessionId);
        data.put("time", System.currentTimeMillis() + "");
        data.put("message", message);
        HttpRequest request = RequestFactory.track(stepName, data);
        request.start();
    }

    /**
     * The amount is sent to the backend as text, e.g. 4.99 becomes "4.99". Analytics errors are
     * caught so they cannot break the purchase flow.
     */
    public void trackPurchase(double value, String currency) {
        EventTracker.recordPurchase(value, currency);

        //发送到后台
        HttpRequest request = RequestFactory.track("event_purchase", EventTracker.buildData(String.valueOf(value), currency));
        request.start();


        try {
            AnalyticsSink analytics = AppController.getInstance().getAnalytics();
            if (analytics != null) {
                analytics.logPurchase(value, currency);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * The generic level-up event is always sent. A milestone event is added only when "L<level>/"
     * appears in the list.
     */
    public void upgradeRoleLevel(int level) {
        roleLevel = level;
        Map<String, String> data = EventTracker.buildData(serverId, serverName, roleId, roleName, roleLevel);
        trackEvent("event_roleLevelUpgrade", data);

        Bundle b = new Bundle();
        b.putString("serverId", serverId);
        b.putString("serverName", serverName);
        b.putString("roleId", roleId);
        b.putString("roleName", roleName);
        b.putInt("level", roleLevel);

        // A non-empty stored list replaces the default entirely.
        String list = LocalStorage.getString("level-event-list");
        String defaultValue = "L10/L20/L25/L30/L40/L42/L60/L70/L80/L90/L100/L110/L120/L130/L135/L140/L150/L300/L400/L450/L500/";
        if (TextUtils.isEmpty(list)) {
            list = defaultValue;
        }

        // The leading L and trailing slash stop partial matches. Level 25 matches "L25/" and sends
        // event_roleLevel25, but level 5 gives "L5/", which does not occur inside "L150/" or
        // "L450/".
        if (list.contains(String.format("L%s/", level))) {
            trackEvent("event_roleLevel" + level, data);
        }


    }

    @Override
    public void onStart(HttpRequest httpRequest) {
    }

    @Override
    public void onError(HttpRequest httpRequest, Exception ex) {
        // Only "ipc" errors are handled; other failed requests are dropped. getTag() must not be
        // null here.
        if (httpRequest.getTag().equals("ipc")) {// ipc失败
            odmRequesting = false;
            if (SdkCallbackRegistry.getInstance().getInitCallback() != null) {
                SdkCallbackRegistry.getInstance().getInitCallback().onInitializeFailure(ex.getLocalizedMessage());
            }
            reportStep("step_ipc_failure_network", true, ex.getMessage());
        }
    }

    @Override
    public void onResponse(HttpRequest httpRequest, JSONObject json) {
        // A missing resultCode reads as 0 and falls to the else branch.
        if (json.optInt("resultCode") == 200) {
            if (httpRequest.getTag().equals("tracking-install")) {
                LocalStorage.putValue("kksdalsdjfqlwerwqerqrw", true);
            } else if (httpRequest.getTag().equals("ipc")) {// 处理ipc数据
                // With no data object, no config is saved and applyInitParams is not called, so
                // the init callback hears nothing. The flag is still cleared and step_ipc_success
                // is still reported.
                JSONObject data = json.optJSONObject("data");
                if (data != null) {
                    JSONObject initParams = data.optJSONObject("json");

                    LocalStorage.putValue("uploadUrl", data.optString("upload_url"));
                    LocalStorage.putValue("adsadas123123", data.optString("net_analysis"));
                    LocalStorage.putValue("sadhakjdhaskjdh1232143", data.optString("waitCheckIps"));
                    LocalStorage.putValue("CSAMessageReport", data.optString("CSAMessageReport"));
                    LocalStorage.putValue("CSAMessageWord", data.optString("CSAMessageWord"));
                    LocalStorage.putValue("CSAMessageUnreadCount", data.optString("CSAMessageUnreadCount"));
                    LocalStorage.putValue("e_pay_qz", data.optString("androidAppPayment"));
                    System.out.println("androidAppPayment:::"+data.optString("androidAppPayment"));
                    LocalStorage.putValue("CSAOnline", data.optString("CSAOnline"));
                    LocalStorage.putValue("CSAOnlineUploadImg", data.optString("CSAOnlineUploadImg"));
                    LocalStorage.putValue("vipClubUrl", data.optString("vipClubUrl"));
                    LocalStorage.putValue("isOpenChangePay", data.optString("isOpenChangePay"));
                    LocalStorage.putValue("isOpenStoreWebMall", data.optString("isOpenStoreWebMall"));

                    // applyInitParams runs before trackingReport is updated, so the flag reflects
                    // this response only after init callbacks have fired.
                    applyInitParams(initParams);
                    // Example: {"isTrackingReport":1} turns reporting on; a missing key or any
                    // other value turns it off.
                    trackingReport = initParams != null && initParams.optInt("isTrackingReport", 0) == 1;//读取配置，是否上报各步骤，默认关闭。
                }
                odmRequesting = false;
                reportStep("step_ipc_success", true, "");
            } else if (httpRequest.getTag().equals("tracking-open-server")) {//请求跟踪打开服务器 回放
                SdkLogger.log("请求API_TRACK_OPEN_SERVER放回");
                //开服跟踪回放
                try {
                    // A missing data object throws a NullPointerException that the catch only
                    // prints, so the version is not stored. When data is present the stored
                    // version is the fixed "2", not the logged response version.
                    OpenServerTracker.getInstance().track(json.optJSONObject("data").optInt("type"));
                    SdkLogger.log("version====" + json.optJSONObject("data").optString("version"));
                    LocalStorage.putValue("trackingOpenVersion", "2");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (httpRequest.getTag().equals("get-url")) {
                if (json.optJSONObject("data") != null) {
                    final String url = json.optJSONObject("data").optString("url");
                    String bind_email = json.optJSONObject("data").optString("bind_email");
                    String bind_phone = json.optJSONObject("data").optString("bind_phone");
                    // An empty url leaves the stored value as it was, which after refreshOdmUrl is
                    // empty.
                    if (!url.isEmpty()){
                        LocalStorage.putValue("OdmServiceUrl", url);
                    }
                    // Passes true when either the email or the phone is empty, e.g. email "a@b"
                    // with phone "" gives true. odmCallback must have been set through
                    // setOdmCallback.
                    odmCallback.odmHandleBlock(bind_email.isEmpty() || bind_phone.isEmpty());
                }
            }
        } else {
            // 处理ipc数据
            if (httpRequest.getTag().equals("ipc")) {// ipc失败
                // A non-200 reply on "ipc" fails init with the server message, and the step name
                // gets the code, e.g. resultCode 500 gives "step_ipc_failure_error_500". Non-200
                // replies on other tags are ignored.
                odmRequesting = false;
                if (SdkCallbackRegistry.getInstance().getInitCallback() != null) {
                    SdkCallbackRegistry.getInstance().getInitCallback().onInitializeFailure(json.optString("message"));
                }
                reportStep("step_ipc_failure_error_" + json.optInt("resultCode"), true, json.optString("message"));
            }
        }
    }

    public DataManager() {
    }

    /**
     * INSTANCE is created when the holder class is first initialized, which the JVM does once and
     * thread-safely.
     */
    public static abstract class InstanceHolder {
        public static final DataManager INSTANCE = new DataManager();

        public static DataManager getInstance() {
            return INSTANCE;
        }
    }

    /**
     * Updated by enterGame and upgradeRoleLevel.
     */
    public int roleLevel;// 角色等级
    public String playerId = "";// 玩家id
    public String serverId = "";// 区服id
    public String serverName = "";// 区服name
    public String roleId = "";// 角色id
    public String roleName = "";// 角色name
    /**
     * Set only from the "ipc" response; trackReport checks it.
     */
    public boolean trackingReport = false;
    public SdkUser user;
    /**
     * A random id made once per DataManager, sent as trackReportExtra so step reports from one run
     * can be grouped.
     */
    public final String sessionId = UUID.randomUUID().toString();
    /**
     * Set by refreshOdmUrl and cleared in the "ipc" handlers.
     */
    public boolean odmRequesting = false;
    /**
     * Called from the "get-url" response with whether email or phone binding is missing.
     */
    public OdmServiceCallback odmCallback;
    public VipCustomerServiceMessageCallback vipCallback;
}
