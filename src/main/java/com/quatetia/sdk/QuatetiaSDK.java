/*
 * Static facade that the game bridge calls for login, account management, progress tracking,
 * payments, notices, permissions and translation. Most methods either delegate to the DataManager
 * singleton or build a request with RequestFactory and run it through send. send splits the
 * backend answer into an ok branch and a refused branch, and the refused branch usually shows a
 * toast. UI work is wrapped in MainThreadPoster.post and uses the activity that AppContextProvider
 * tracks. For that reason init has to run first: it registers that tracking and sets the
 * SdkGlobals.appId that every request carries.
 */
package com.quatetia.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.quatetia.sdk.interf.AccountListener;
import com.quatetia.sdk.interf.OdmServiceCallback;
import com.quatetia.sdk.interf.PaymentListener;
import com.quatetia.sdk.interf.TranslationCallback;
import com.quatetia.sdk.mod.interf.ModTppCallback;
import com.quatetia.sdk.network.HttpRequest;
import com.quatetia.sdk.network.RequestFactory;
import com.quatetia.sdk.util.permission.PermissionCallback;
import com.quatetia.sdk.util.permission.PermissionFragment;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONObject;

import sdk.core.AppContextProvider;
import sdk.core.AppController;
import sdk.core.DataManager;
import sdk.core.DialogHelper;
import sdk.core.HttpCallback;
import sdk.core.LocalStorage;
import sdk.core.MainThreadPoster;
import sdk.core.SdkCallbackRegistry;
import sdk.core.SdkGlobals;
import sdk.core.SdkLogger;
import store.AppStore;

/** The SDK's public entry points, as the game's bridge calls them. */
public class QuatetiaSDK {

    public static void init(Application application, String appId) {
        // AppContextProvider is set up first because RequestFactory reads the application context
        // from it to resolve relative request paths.
        AppContextProvider.init(application);
        SdkGlobals.appId = appId;
        SdkCallbackRegistry.getInstance().setInitCallback(AppController.getInstance());
        DataManager.getInstance().checkFirstOpen();
        DataManager.getInstance().refreshOdmUrl();
    }

    public static void setAccountListener(AccountListener listener) {
        SdkCallbackRegistry.getInstance().setCallback(listener);
    }

    public static void setPaymentListener(PaymentListener listener) {
        SdkCallbackRegistry.getInstance().setPaymentListener(listener);
    }

    public static void setOdmServiceCallback(OdmServiceCallback callback) {
        DataManager.getInstance().setOdmCallback(callback);
    }

    /** Sends request; a resultCode 200 hands its data to ok, anything else the message to refused. */
    static void send(HttpRequest request, final Consumer<JSONObject> ok, final Consumer<String> refused) {
        request.setCallback(new HttpCallback() {
            @Override
            public void onStart(HttpRequest httpRequest) {
            }

            @Override
            public void onResponse(HttpRequest httpRequest, JSONObject json) {
                // Only resultCode 200 counts as success; a missing resultCode reads as 0 and goes
                // to refused. A missing or non-object data is replaced by an empty object, so ok
                // never receives null.
                if (json.optInt("resultCode") == 200) {
                    JSONObject data = json.optJSONObject("data");
                    ok.accept(data != null ? data : new JSONObject());
                } else {
                    refused.accept(json.optString("message"));
                }
            }

            @Override
            public void onError(HttpRequest httpRequest, Exception ex) {
                // Transport failures and JSON parse failures arrive here. Exception.getMessage()
                // can be null, so refused may receive null.
                refused.accept(ex.getMessage());
            }
        });
        request.start();
    }

    static void toast(String message) {
        Toast.makeText(AppContextProvider.getContext(), message, Toast.LENGTH_SHORT).show();
    }

    public static void showLoginView() {
        MainThreadPoster.post(() -> AccountDialog.show(AppContextProvider.getActivity(), false));
    }

    public static void showBindDialog() {
        MainThreadPoster.post(() -> AccountDialog.show(AppContextProvider.getActivity(), true));
    }

    /**
     * Tries the stored token first. With no saved user, or when the token login is refused or
     * fails for any reason, it falls back to the login dialog.
     */
    public static void autoLogin() {
        SdkUser saved = DataManager.getInstance().loadSavedUser();
        if (saved == null) {
            showLoginView();
            return;
        }
        send(RequestFactory.tokenLogin(saved), data -> DataManager.getInstance().handleLoginSuccess(data), message -> showLoginView());
    }

    public static void showAccountCenter() {
        MainThreadPoster.post(() -> {
            Activity activity = AppContextProvider.getActivity();
            String[] items = {activity.getString(R.string.quatetia_bind_account),
                    activity.getString(R.string.quatetia_switch_account), activity.getString(R.string.quatetia_delete_account)};
            // The dialog title is the current account id, and the chosen index decides the action:
            // 0 binds, 1 switches (logout, then the login dialog), and any other index deletes the
            // account.
            new AlertDialog.Builder(activity).setTitle(DataManager.getInstance().getAccountId()).setItems(items, (dialog, which) -> {
                if (which == 0) {
                    showBindDialog();
                } else if (which == 1) {
                    logout();
                    showLoginView();
                } else {
                    // The id is captured before the request, so didAccountDeleted reports the id
                    // as it was when the item was chosen, whatever setUser(null) changes
                    // afterwards.
                    final String accountId = DataManager.getInstance().getAccountId();
                    send(RequestFactory.deleteAccount(), data -> {
                        DataManager.getInstance().setUser(null);
                        SdkCallbackRegistry.getInstance().getCallback().didAccountDeleted(accountId);
                    }, QuatetiaSDK::toast);
                }
            }).show();
        });
    }

    public static boolean accountIsBinded() {
        SdkUser user = DataManager.getInstance().getUser();
        return user != null && user.isBinded();
    }

    public static void logout() {
        // Clears the user locally with no backend call, then notifies the account listener, which
        // is expected to have been registered through setAccountListener.
        DataManager.getInstance().setUser(null);
        SdkCallbackRegistry.getInstance().getCallback().didLogout();
    }

    public static void selectGameServer(String serverId, String serverName) {
        DataManager.getInstance().selectServer(serverId, serverName);
    }

    public static void createGameRole(String roleId, String roleName) {
        DataManager.getInstance().createRole(roleId, roleName);
    }

    public static void enterGame(String roleId, String roleName, int level) {
        DataManager.getInstance().enterGame(roleId, roleName, level);
    }

    public static void roleLevelUpgrade(int level) {
        DataManager.getInstance().upgradeRoleLevel(level);
    }

    public static void trackEvent(String eventName, Map<String, String> values) {
        DataManager.getInstance().trackEvent(eventName, values);
    }

    public static void onGameResourceLoading(String resName, String resVersion, long totalSize, long currentSize, float speed) {
        Map<String, String> data = new HashMap<>();
        data.put("resName", resName);
        data.put("resVersion", resVersion);
        // All values are sent as decimal text; for example, totalSize 1048576 becomes "1048576"
        // and speed 2.5f becomes "2.5".
        data.put("totalSize", String.valueOf(totalSize));
        data.put("currentSize", String.valueOf(currentSize));
        data.put("speed", String.valueOf(speed));
        DataManager.getInstance().sendTrackRequest("event_resource_loading", data);
    }

    public static void onGameResourceLoadError(String err) {
        Map<String, String> data = new HashMap<>();
        data.put("err", err);
        DataManager.getInstance().sendTrackRequest("event_resource_load_error", data);
    }

    public static void cdnDownloadStart() {
        DataManager.getInstance().trackReport("step_cdn_download_start");
    }

    public static void cdnDownloadEnd() {
        DataManager.getInstance().trackReport("step_cdn_download_end");
    }

    public static void startLoadingImage() {
        DataManager.getInstance().trackFirstLoading();
    }

    public static boolean getIsTpp() {
        // TPP mode is on only when the stored isOpenChangePay value is exactly "1"; a missing
        // value or any other text means off.
        return "1".equals(LocalStorage.getValue("isOpenChangePay"));
    }

    public static void getTppUrl(PaymentParam param, ModTppCallback callback) {
        // The payment endpoint URL comes from the local storage key e_pay_qz. The callback
        // receives the url field of the response data, or an empty string if that field is absent.
        send(RequestFactory.payment(LocalStorage.getValue("e_pay_qz"), param), data -> callback.urlCallBack(data.optString("url")), QuatetiaSDK::toast);
    }

    public static void tppChange(PaymentParam param) {
        final PaymentListener listener = SdkCallbackRegistry.getInstance().getPaymentListener();
        // In TPP mode the purchase runs in a web page. The dialog listener is set before the page
        // opens, and only cancelling that dialog reports otherPaymentFinish; the page's success
        // and failure reports do nothing here.
        if (getIsTpp()) {
            getTppUrl(param, url -> {
                DialogHelper.show(new DialogHelper.Listener() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onFailure(int code) {
                    }

                    @Override
                    public void onCancel() {
                        listener.otherPaymentFinish();
                    }
                });
                DialogHelper.show(AppContextProvider.getActivity(), url);
            });
            return;
        }
        // Store path: paymentStart, then setup, then purchase. A non-null error string from a step
        // ends the flow with that step's own listener call, and null means the step succeeded.
        String productId = param.getProductId();
        listener.paymentStart(productId);
        String error = AppStore.setup(AppContextProvider.getActivity());
        if (error != null) {
            listener.setupHelperFailed(error);
            return;
        }
        String result = AppStore.purchase(productId);
        if (result != null) {
            listener.paymentFailed(result);
            return;
        }
        Map<String, String> product = AppStore.productDetails().get(productId);
        // The store's price text is parsed as a double for tracking, e.g. "4.99" becomes 4.99,
        // with its currency alongside.
        DataManager.getInstance().trackPurchase(Double.parseDouble(product.get("price")), product.get("currency"));
        listener.paymentSuccess(productId);
    }

    public static Map<String, Map<String, String>> getProductInfoMap() {
        return AppStore.productDetails();
    }

    public static void popupList(String level) {
        send(RequestFactory.notices(level), data -> showNotices(data.optJSONArray("list"), 0, null), QuatetiaSDK::toast);
    }

    public static void popSingle(String level, String popType) {
        send(RequestFactory.notices(level), data -> showNotices(data.optJSONArray("list"), 0, popType), QuatetiaSDK::toast);
    }

    /** Shows the notices from index on, one after another; with a popType, only the first of that type. */
    private static void showNotices(final JSONArray list, int index, final String popType) {
        // Each dialog, when dismissed, calls back with next as the start index, so notices appear
        // one at a time. Without a popType, next is i + 1; with one, next is list.length(), so the
        // recursive call finds nothing and only the first match is shown. Example: a list of three
        // with popType null shows 0, then 1, then 2, and a null list shows nothing.
        for (int i = index; list != null && i < list.length(); i++) {
            JSONObject notice = list.optJSONObject(i);
            if (popType == null || popType.equals(notice.optString("popType"))) {
                final int next = popType == null ? i + 1 : list.length();
                new AlertDialog.Builder(AppContextProvider.getActivity()).setTitle(notice.optString("title"))
                        .setMessage(notice.optString("content")).setPositiveButton(R.string.quatetia_ok, null)
                        .setOnDismissListener(dialog -> showNotices(list, next, popType)).show();
                return;
            }
        }
    }

    public static void showOdmService() {
        DataManager.getInstance().initOdmService();
    }

    public static void showFeedback() {
        MainThreadPoster.post(() -> {
            // Clears the kept DialogHelper listener before opening, so the feedback page does not
            // report into a listener left over from an earlier TPP payment.
            DialogHelper.show(null);
            DialogHelper.show(AppContextProvider.getActivity(), LocalStorage.getValue("CSAOnline"));
        });
    }

    public static void requestPermission(final Context context, final String permission, final PermissionCallback callback) {
        // A permission that is already held is answered at once on the calling thread. Otherwise a
        // headless PermissionFragment is added to the current activity, and its callback arrives
        // later, after the system prompt.
        if (context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            SdkLogger.log("permission held: " + permission);
            callback.onPermissionGranted();
            return;
        }
        MainThreadPoster.post(() -> {
            PermissionFragment fragment = new PermissionFragment();
            fragment.ask(permission, callback);
            // commitAllowingStateLoss lets the fragment be added even after the activity has saved
            // its state, where a plain commit would throw.
            AppContextProvider.getActivity().getFragmentManager().beginTransaction()
                    .add(fragment, "quatetia_permission").commitAllowingStateLoss();
        });
    }

    public static void translate(String text, String from, String to, final TranslationCallback callback) {
        // onTranslateStart fires before the request. Exactly one of success or failure follows,
        // carrying either the text field of the data (empty if absent) or the error message.
        callback.onTranslateStart();
        send(RequestFactory.translate(text, from, to), data -> callback.onTranslateSuccess(data.optString("text")), callback::onTranslateFailed);
    }
}
