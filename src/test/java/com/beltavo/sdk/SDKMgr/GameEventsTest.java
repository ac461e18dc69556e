/*
 * Checks what game-side calls send to the backend and what reaches Lua. It covers init with its
 * install tracking and listener outcome, server and role selection, level and custom events, and
 * loading reports. One InitListener is added once per class load in a static block and records
 * into a static list that @Before clears, so each test sees only its own outcomes.
 */
package com.beltavo.sdk.SDKMgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import sdk.core.AppController;
import sdk.core.InitListener;
import sdk.core.LocalStorage;

/** Start, server and role, custom event, loading reports. */
public class GameEventsTest extends BridgeTestBase {
    /**
     * Static because the static listener writes to it; cleared before each test.
     */
    static final List<String> outcomes = new ArrayList<>();
    static final InitListener listener = new InitListener() {
        @Override
        public void onInitialized() {
            outcomes.add("initialized");
        }

        @Override
        public void onUnavailable() {
            outcomes.add("unavailable");
        }
    };

    static {
        // Added once for the whole class rather than in each test.
        AppController.getInstance().addInitListener(listener);
    }

    @Before
    public void listen() {
        outcomes.clear();
    }

    @Test
    public void initStoresConfigTracksInstallOnceAndNotifiesListeners() throws Exception {
        start("app-1");
        // The first init tracks the install for app-1.
        served(1, "/track/install", "appId=app-1");
        // Waits until the boolean stored under that key reads true.
        await(() -> LocalStorage.getValue("kksdalsdjfqlwerwqerqrw", false));
        assertEquals(List.of("initialized"), outcomes);
        // Init stores the customer service page URL, ending in the app's service page path, under
        // CSAOnline.
        assertTrue(LocalStorage.getValue("CSAOnline").endsWith("/page/service?appId=app-1"));
        // A second init reaches /init again but does not track the install again.
        sdk.InitSDK("key", new JSONObject().put("appId", "app-1"), activity);
        served(2, "/init", "appId=app-1");
        served(1, "/track/install");
    }

    @Test
    public void initRefusedOrUnreachableReportsUnavailable() throws Exception {
        // An empty appId is refused with 400 "unknown app", tracked as a failure step, and
        // reported to the listener as unavailable.
        start("");
        served(1, "/track", "event=step_ipc_failure_error_400,", "message=unknown app");
        assertEquals(List.of("unavailable"), outcomes);

        // A network failure is tracked under its own event and notifies the listener a second
        // time.
        failInitOverNetwork();
        served(1, "/track", "event=step_ipc_failure_network,");
        assertEquals(List.of("unavailable", "unavailable"), outcomes);
    }

    @Test
    public void serverRoleAndEnterGameReachBackendAndOdmAnswerReachesLua() throws Exception {
        start("app-1");
        sdk.selectGameServer(new JSONObject("{\"serverID\":\"s1\",\"serverName\":\"S One\"}"));
        sdk.createGameRole(new JSONObject("{\"roleID\":\"r1\",\"roleName\":\"Hero\"}"));
        sdk.enterGame(new JSONObject("{\"roleID\":\"r1\",\"roleName\":\"Hero\",\"level\":12}"));
        // Role creation carries the server chosen before it, so selectGameServer must come first.
        served(1, "/role/server", "serverId=s1", "serverName=S One");
        served(1, "/role/create", "roleId=r1", "roleName=Hero", "serverId=s1");
        // enterGame sends an open-server track with the level, plus an event_enterGame track whose
        // numbered values are role id, role name, level, server id and server name.
        served(1, "/track/open-server", "level=12", "roleId=r1");
        served(1, "/track", "event=event_enterGame,", "0=r1, 1=Hero, 2=12, 3=s1, 4=S One");
        // Entering the game also leads to an ODM bind answer reaching Lua.
        await(() -> lua.contains("IsBindQuatetiaOdm {\"isNeedBind\":true}"));
    }

    @Test
    public void levelEventsOnlyForListedLevels() throws Exception {
        start("app-1");
        // Every level sends event_roleLevelUpgrade; levels 10 and 100 also send a named level
        // event, while 11 does not.
        for (int level : new int[]{10, 100, 11}) {
            sdk.roleLevelUpgrade(new JSONObject().put("level", level));
        }
        served(3, "/track", "event=event_roleLevelUpgrade,");
        served(1, "/track", "event=event_roleLevel10,");
        served(1, "/track", "event=event_roleLevel100,");
        // The served calls above already waited long enough, so a zero count here means no event
        // for level 11.
        assertEquals(0, count("/track", "event=event_roleLevel11,"));
    }

    @Test
    public void customEventSendsItsValuesAndNeedsThem() throws Exception {
        start("app-1");
        sdk.trackEvent(new JSONObject("{\"eventName\":\"quest\",\"eventValue\":{\"step\":3,\"reward\":{\"gold\":5}}}"));
        // Each eventValue entry becomes its own field, and a nested object is sent as its JSON
        // text.
        served(1, "/track", "event=quest,", "step=3", "reward={\"gold\":5}");
        // Without eventValue, the call throws JSONException instead of sending anything.
        assertThrows(JSONException.class, () -> sdk.trackEvent(new JSONObject("{\"eventName\":\"quest\"}")));
    }

    @Test
    public void loadingReportsReachBackend() throws Exception {
        start("app-1");
        // onGameResourceLoading forwards its fields under the same names.
        sdk.onGameResourceLoading(new JSONObject("{\"resName\":\"maps\",\"resVersion\":\"2\",\"totalSize\":100,\"currentSize\":40,\"speed\":2.5}"));
        // onGameResLoading renames version to resVersion, total_size to totalSize and finish_size
        // to currentSize.
        sdk.onGameResLoading(new JSONObject("{\"version\":\"3\",\"total_size\":90,\"finish_size\":80}"));
        sdk.onGameResLoadError(new JSONObject("{\"err\":\"timeout\"}"));
        // The CDN and loading-image calls each send one step or first_ event to /track.
        sdk.cdnDownloadStart(new JSONObject());
        sdk.cdnDownloadEnd(new JSONObject());
        sdk.startLoadingImage(new JSONObject());
        served(1, "/report", "resName=maps", "resVersion=2", "totalSize=100", "currentSize=40", "speed=2.5");
        served(1, "/report", "resVersion=3", "totalSize=90", "currentSize=80");
        served(1, "/report", "event=event_resource_load_error,", "err=timeout");
        served(1, "/track", "event=step_cdn_download_start,");
        served(1, "/track", "event=step_cdn_download_end,");
        served(1, "/track", "event=first_SdkLoginLoading,");
    }
}
