/*
 * Checks chat masking through the bridge: the word list download during init, masking of messages,
 * the report each message sends, and the toast warning when masking is not set up.
 */
package com.beltavo.sdk.SDKMgr;

import static org.junit.Assert.assertEquals;

import com.quatetia.wordsmasking.WordsMasking;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import sdk.core.LocalStorage;

/** Chat masking: word list after init, masking, report and shield. */
public class ChatMaskingTest extends BridgeTestBase {

    void startWithWordList() throws Exception {
        start("app-1");
        // The word list is in place once the stored list version reads 1.
        await(() -> LocalStorage.getValue("downloadMaskWorkJsonVersion").equals("1"));
    }

    String mask(String message, int guid) throws Exception {
        // Each masked message sends one /chat/report, so seeing one report more than before means
        // its answer has arrived as the last Lua entry.
        int reports = (int) count("/chat/report");
        sdk.chatMessageMasking(new JSONObject().put("s", message), guid);
        served(reports + 1, "/chat/report");
        return lua.get(lua.size() - 1);
    }

    @Test
    public void masksListedWordsAndShieldsAfterDisableAnswer() throws Exception {
        startWithWordList();
        // The first message only advances the report count; its answer is not checked.
        mask("hello", 1);
        // Guid 2 is answered OnFiltered, with each listed word replaced by asterisks of equal
        // length.
        assertEquals("2 {\"event\":\"OnFiltered\",\"s\":\"oh **** and ****\"}", mask("oh darn and heck", 2));
        // Message 3 is answered OnShielded with its text unchanged, and message 4 is OnFiltered
        // again.
        assertEquals("3 {\"event\":\"OnShielded\",\"s\":\"fine\"}", mask("fine", 3));
        assertEquals("4 {\"event\":\"OnFiltered\",\"s\":\"bye\"}", mask("bye", 4));
    }

    @Test
    public void downloadsWordListOnlyForNewVersion() throws Exception {
        startWithWordList();
        sdk.InitSDK("key", new JSONObject().put("appId", "app-1"), activity);
        // A second init asks for the list version again but downloads words.txt only once, because
        // the stored version is current.
        served(2, "/chat/words");
        served(1, "/chat/words.txt");
        // Lowering the stored version makes the next init download the list again.
        LocalStorage.putValue("downloadMaskWorkJsonVersion", "0");
        sdk.InitSDK("key", new JSONObject().put("appId", "app-1"), activity);
        served(2, "/chat/words.txt");
    }

    @Test
    public void warnsOfMissingMaskingOnlyWithoutCallbacks() throws Exception {
        // An empty appId makes init fail with a 400; while masking is set, no toast appears.
        start("");
        served(1, "/track", "event=step_ipc_failure_error_400,");
        assertEquals(0, ShadowToast.shownToastCount());
        // With the flag cleared, a network failure on init shows exactly one toast.
        WordsMasking.isSetChatMasking = false;
        failInitOverNetwork();
        await(() -> ShadowToast.shownToastCount() == 1);
    }
}
