/*
 * Base for the bridge tests. Each test class gets one HttpServer from StandInServer, and a bridge
 * subclass records every Lua call and SDK response as a string in lua instead of passing it on.
 * start() resets the backend log and SDK state, builds an activity and waits for init. await and
 * served poll while idling the Robolectric main looper, because SDK answers arrive as posts to the
 * main thread.
 */
package com.beltavo.sdk.SDKMgr;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.quatetia.sdk.network.HttpRequest;
import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import sdk.core.DataManager;
import standin.StandInServer;

/** Runs the bridge as the game does, against the stand-in backend, recording what reaches Lua. */
@RunWith(RobolectricTestRunner.class)
public abstract class BridgeTestBase {
    /**
     * Shared by every test in the class and stopped with no grace period after the last one.
     */
    static HttpServer server;
    /**
     * Lua calls are recorded as "function json" and SDK responses as "guid json", in arrival
     * order; JUnit makes a fresh instance, and so a fresh list, for each test.
     */
    final List<String> lua = new ArrayList<>();
    final SDKQuatetiaTWAndroid sdk = new SDKQuatetiaTWAndroid() {
        @Override
        public void CallLua(String function, JSONObject json) {
            lua.add(function + " " + json);
        }

        @Override
        public void CallSDKResponse(int guid, JSONObject json) {
            lua.add(guid + " " + json);
        }
    };
    Activity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start(StandInServer.PORT);
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    /** InitSDK during the activity's creation, then resume it and wait for the init answer. */
    void start(String appId) throws Exception {
        // Clearing the log first lets served count only this test's requests.
        StandInServer.requests.clear();
        // Resetting the user and the request flag keeps a previous test's login or pending answer
        // out of this one; the await below reads the flag.
        DataManager.getInstance().user = null;
        DataManager.getInstance().odmRequesting = false;
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
        activity = controller.get();
        // Called between create and start, matching a game that calls InitSDK from onCreate.
        sdk.InitSDK("key", new JSONObject().put("appId", appId), activity);
        controller.start().resume();
        // Waits until odmRequesting reads false.
        await(() -> !DataManager.getInstance().odmRequesting);
    }

    /** Sends an init request to a closed port, as a network failure on init. */
    static void failInitOverNetwork() {
        // Port 1 on loopback normally refuses connections, so the request fails as a network
        // error.
        HttpRequest unreachable = new HttpRequest("ipc", "http://127.0.0.1:1/init", Map.of());
        // DataManager receives the failure exactly as it would for its own init request.
        unreachable.setCallback(DataManager.getInstance());
        unreachable.start();
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        // Five-second limit; each round runs posted main-thread work, then sleeps 10 ms so
        // background threads can progress.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Waits until the backend has seen n requests whose line starts with prefix and holds every part. */
    static void served(int n, String prefix, String... parts) throws InterruptedException {
        await(() -> count(prefix, parts) >= n);
        // After the count is reached, waits 100 ms and idles again so a late duplicate is caught
        // before asserting exactly n; served(0, ...) therefore checks that nothing arrived.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(prefix + " served more than " + n, count(prefix, parts) == n);
    }

    /**
     * A line matches when it starts with the prefix plus a space, so "/track" never matches
     * "/track/install", and contains every part as a substring.
     */
    static long count(String prefix, String... parts) {
        // Holds the log's lock while streaming so requests arriving concurrently cannot disturb
        // the count.
        synchronized (StandInServer.requests) {
            return StandInServer.requests.stream()
                    .filter(r -> r.startsWith(prefix + " ") && List.of(parts).stream().allMatch(r::contains)).count();
        }
    }
}
