/*
 * Checks notice dialogs, the ODM web page, the feedback page, runtime permissions and translation
 * through the bridge. Web pages are read from the first child of the latest dialog's content
 * frame. Notices are read from the latest AlertDialog, which is dismissed so the next queued one
 * can show. Each test waits on dialogs, fragments or Lua entries, because the SDK answers by
 * posting to the main thread.
 */
package com.beltavo.sdk.SDKMgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.quatetia.sdk.QuatetiaSDK;
import com.quatetia.sdk.util.permission.PermissionCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import sdk.core.LocalStorage;

/** Notices, ODM service, feedback, permission, translate. */
public class ServiceTest extends BridgeTestBase {
    /**
     * Permission outcomes in arrival order; a new list for each test.
     */
    final List<String> answers = new ArrayList<>();

    /**
     * Waits for a dialog and returns its WebView, the first child of the content frame.
     */
    WebView shownPage() throws Exception {
        await(() -> ShadowDialog.getLatestDialog() != null);
        return (WebView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * Returns the showing notice's title after dismissing it and idling, so the next queued notice
     * can appear.
     */
    String notice() throws Exception {
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.dismiss();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return String.valueOf(shadowOf(dialog).getTitle());
    }

    @Test
    public void noticesShowInTurnAndSingleByType() throws Exception {
        start("app-1");
        // For level 5, popWindowList shows its notices one after another: events, then rewards.
        sdk.popWindowList(new JSONObject("{\"level\":\"5\"}"));
        assertEquals("Level 5 events", notice());
        assertEquals("Level 5 rewards", notice());
        // PopSingleWindow shows only the notice of the given popType for that level.
        sdk.PopSingleWindow(new JSONObject("{\"level\":\"7\",\"popType\":\"2\"}"));
        assertEquals("Level 7 rewards", notice());
        // Three notices in all, so none was shown twice.
        assertEquals(3, ShadowAlertDialog.getShownDialogs().size());
    }

    @Test
    public void odmPageSuccessAsksConfigAgainAndCachedUrlOpensDirectly() throws Exception {
        start("app-1");
        sdk.openOdmService(new JSONObject());
        WebView page = shownPage();
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("/page/odm"));
        // Calls onSuccess on the page's QuatetiaSDK JavaScript object, as the page would.
        Object bridge = shadowOf(page).getJavascriptInterface("QuatetiaSDK");
        java.lang.reflect.Method success = bridge.getClass().getMethod("onSuccess");
        // setAccessible lets the reflective call reach a bridge class that is not public.
        success.setAccessible(true);
        success.invoke(bridge);
        await(() -> lua.contains("IsBindQuatetiaOdm {\"isNeedBind\":true}"));
        // Success requests the odm config a second time and tells Lua that a bind is needed.
        served(2, "/config", "type=odm");
        // Reset so that shownPage waits for the new dialog instead of returning the old one.
        ShadowDialog.reset();
        sdk.openOdmService(new JSONObject());
        assertTrue(shadowOf(shownPage()).getLastLoadedUrl().contains("/page/odm"));
        // Still two config requests, because the second open uses the URL it already has.
        served(2, "/config");
    }

    @Test
    public void feedbackShowsCustomerServicePage() throws Exception {
        start("app-1");
        sdk.CustomerFeedBack(new JSONObject());
        // Feedback opens exactly the URL that init stored under CSAOnline.
        assertEquals(LocalStorage.getValue("CSAOnline"), shadowOf(shownPage()).getLastLoadedUrl());
    }

    @Test
    public void permissionHeldAnswersAtOnceElseActivityAsks() throws Exception {
        start("app-1");
        PermissionCallback record = new PermissionCallback() {
            public void onPermissionGranted() {
                answers.add("granted");
            }

            public void onPermissionDenied() {
                answers.add("denied");
            }
        };
        // A permission already granted is answered synchronously, with no fragment.
        shadowOf(activity.getApplication()).grantPermissions("android.permission.CAMERA");
        QuatetiaSDK.requestPermission(activity, "android.permission.CAMERA", record);
        assertEquals(List.of("granted"), answers);
        sdk.RequestPermission(new JSONObject("{\"permission\":\"android.permission.READ_CONTACTS\"}"));
        QuatetiaSDK.requestPermission(activity, "android.permission.RECORD_AUDIO", record);
        // For a permission not held, a fragment tagged quatetia_permission is added and asks
        // through the system permission request.
        await(() -> activity.getFragmentManager().findFragmentByTag("quatetia_permission") != null);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        Fragment asking = activity.getFragmentManager().findFragmentByTag("quatetia_permission");
        // Feeding the fragment a denied result calls onPermissionDenied on the same callback.
        asking.onRequestPermissionsResult(1, new String[]{"android.permission.RECORD_AUDIO"}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(List.of("granted", "denied"), answers);
    }

    @Test
    public void translateAnswersOnStartAndOutcome() throws Exception {
        start("app-1");
        // translate first answers the guid with an empty object, then with the outcome once the
        // backend replies.
        sdk.translate(new JSONObject("{\"text\":\"hello\",\"from\":\"en\",\"to\":\"nl\"}"), 9);
        assertEquals(List.of("9 {}"), lua);
        served(1, "/translate", "text=hello", "to=nl");
        await(() -> lua.size() == 2);
        // Empty text fails with "Nothing to translate", again after an empty first answer.
        sdk.translate(new JSONObject("{\"text\":\"\",\"from\":\"en\",\"to\":\"nl\"}"), 10);
        await(() -> lua.size() == 4);
        // The backend's translation is the text prefixed by the target language in brackets.
        assertEquals(List.of("9 {}", "9 {\"event\":\"onTranslateSuccess\",\"s\":\"[nl] hello\"}",
                "10 {}", "10 {\"event\":\"onTranslateFailed\",\"s\":\"Nothing to translate\"}"), lua);
    }
}
