/*
 * Drives the account flows through the bridge and checks three things: the Lua calls, what the
 * backend holds in StandInServer.accounts and StandInServer.requests, and what is saved locally.
 * Every test begins with start, either directly or through login(). login() then creates a new
 * account through the login dialog, and System.nanoTime keeps each name unique. Dialog forms are
 * driven by child position, so the tests rely on the dialogs' view order.
 */
package com.beltavo.sdk.SDKMgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import sdk.core.DataManager;
import sdk.core.LocalStorage;
import standin.StandInServer;

/** Log in, auto login, account center, bind state, bind, log out. */
public class AccountTest extends BridgeTestBase {
    /**
     * Shared empty argument for bridge calls that take no options; no test may add to it.
     */
    static final JSONObject none = new JSONObject();

    /** Fills the shown login or bind dialog through its views and presses its button. */
    void fill(String account, String password) throws Exception {
        // The dialog can appear only after queued main-thread work runs, and await drives that
        // work.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The form is the first child of the content frame, with children in order: account field,
        // password field, submit button.
        ViewGroup form = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText(account);
        ((EditText) form.getChildAt(1)).setText(password);
        // Submitting only queues the login; callers await its Lua answer.
        form.getChildAt(2).performClick();
    }

    /**
     * Returns the new account's id once exactly one Lua call, the login success, has arrived.
     */
    String login() throws Exception {
        start("app-1");
        sdk.showLoginView(none);
        fill("player" + System.nanoTime(), "secret");
        await(() -> lua.size() == 1);
        return DataManager.getInstance().getAccountId();
    }

    @Test
    public void loginDialogLogsInNewAccountAndRefusesWrongPassword() throws Exception {
        start("app-1");
        String name = "player" + System.nanoTime();
        sdk.showLoginView(none);
        fill(name, "secret");
        await(() -> lua.size() == 1);
        String id = DataManager.getInstance().getAccountId();
        String[] account = StandInServer.accounts.get(id);
        assertEquals(name, account[0]);
        // The login answer carries the account id and the token the backend keeps as the account's
        // third element.
        assertEquals("_didLoginSuccess " + new JSONObject().put("accountId", id).put("token", account[2]), lua.get(0));
        // A new name registers the account, so exactly one event_register track for its id is
        // expected.
        served(1, "/track", "event=event_register,", "0=" + id);

        sdk.showLoginView(none);
        fill(name, "wrong");
        // A wrong password for an existing name shows a toast and adds no Lua call, so lua stays
        // at one entry.
        await(() -> "Wrong password".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, lua.size());
    }

    @Test
    public void autoLoginUsesSavedTokenElseShowsLoginDialog() throws Exception {
        String id = login();
        // Clearing the in-memory user makes autoLogin fall back on the saved login.
        DataManager.getInstance().user = null;
        int dialogs = ShadowDialog.getShownDialogs().size();
        sdk.autoLogin(none);
        // The saved login is checked once against /user/token, and no new dialog is shown.
        served(1, "/user/token", "accountId=" + id);
        await(() -> lua.size() == 2 && lua.get(1).startsWith("_didLoginSuccess {\"accountId\":\"" + id));
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

        // After logout nothing is saved, so autoLogin shows exactly one more login dialog.
        sdk.logout(none);
        sdk.autoLogin(none);
        await(() -> ShadowDialog.getShownDialogs().size() == dialogs + 1);
    }

    @Test
    public void accountCenterDeletesAccount() throws Exception {
        String id = login();
        sdk.showAccountCenter(none);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog center = ShadowAlertDialog.getLatestAlertDialog();
        // Item 2 of the account center list is the delete action.
        shadowOf(center).clickOnItem(2);
        await(() -> lua.size() == 2);
        assertEquals("_didAccountDeleted {\"accountId\":\"" + id + "\"}", lua.get(1));
        assertFalse(StandInServer.accounts.containsKey(id));
        // lastLoginUser reads as empty afterwards, whether the entry was removed or blanked.
        assertEquals("", LocalStorage.getValue("lastLoginUser"));
    }

    @Test
    public void bindDialogBindsAccount() throws Exception {
        String id = login();
        // A freshly created login account is unbound until the bind dialog succeeds.
        assertEquals(false, sdk.checkAccountBind(none).getBoolean("accountIsBinded"));
        sdk.showBindDialog(none);
        fill("me@example.org", "secret");
        await(() -> lua.size() == 2);
        assertTrue(lua.get(1).startsWith("_didBindSuccess {\"accountId\":\"" + id));
        assertEquals(true, sdk.checkAccountBind(none).getBoolean("accountIsBinded"));
    }

    @Test
    public void logoutClearsSavedUser() throws Exception {
        login();
        sdk.logout(none);
        assertEquals("_didLogout {}", lua.get(1));
        // logout sends _didLogout with an empty object and leaves no saved user to load.
        assertEquals(null, DataManager.getInstance().loadSavedUser());
    }
}
