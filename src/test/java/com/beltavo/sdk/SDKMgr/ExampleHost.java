/*
 * Runs the SDK bridge as a game engine would, under Robolectric, from a text file of calls. run()
 * parses the file and stores the first InitSDK line's JSON in initInfo before building
 * GameActivity, so onCreate can pass it on. It then invokes every other line by method name
 * through reflection, printing each call and result. Between calls, settle() runs the main-thread
 * work the SDK has posted, and its log lines reach standard output through ShadowLog.
 */
package com.beltavo.sdk.SDKMgr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The example host: does the game engine's part. It creates an activity that calls InitSDK in onCreate
 * (with the calls file's first InitSDK line), then calls each line "method {json}" of the file named by
 * -Dcalls on SDKQuatetiaTWAndroid and prints what it returns. Run: mvn -B test -Dtest=ExampleHost -Dcalls=FILE
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {
    /**
     * Static so that GameActivity, which Robolectric builds, reaches the same bridge and initInfo
     * as run().
     */
    static final SDKQuatetiaTWAndroid sdk = new SDKQuatetiaTWAndroid();
    /**
     * Must be set before the activity is built, because onCreate reads it.
     */
    static JSONObject initInfo;

    public static class GameActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            try {
                sdk.InitSDK("example-key", initInfo, this);
            } catch (Exception e) {
                // Wrapped because onCreate cannot throw checked exceptions.
                throw new RuntimeException(e);
            }
        }
    }

    @Test
    public void run() throws Exception {
        // Sends android.util.Log output, including SdkLog lines, to standard output.
        ShadowLog.stream = System.out;
        List<String[]> calls = new ArrayList<>();
        // Without -Dcalls, the example-calls.txt file next to this class is used.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "src/test/java/com/beltavo/sdk/SDKMgr/example-calls.txt")))) {
            if (!line.isBlank() && !line.startsWith("#")) {
                // Splits at the first whitespace run into method name and JSON text; blank lines
                // and lines beginning with # are skipped.
                calls.add(line.trim().split("\\s+", 2));
            }
        }
        boolean initFirst = !calls.isEmpty() && calls.get(0)[0].equals("InitSDK");
        // Without a leading InitSDK line, or with one that has no JSON, init uses appId
        // example-app.
        initInfo = new JSONObject(initFirst && calls.get(0).length > 1 ? calls.get(0)[1] : "{\"appId\":\"example-app\"}");
        System.out.println("host: InitSDK " + initInfo + " in onCreate");
        // setup() runs create, start and resume, so InitSDK runs during onCreate.
        Activity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        settle();
        int guid = 0;
        // The leading InitSDK line has already been used and is skipped; later InitSDK lines run
        // again on the same activity.
        for (String[] call : calls.subList(initFirst ? 1 : 0, calls.size())) {
            JSONObject json = new JSONObject(call.length > 1 ? call[1] : "{}");
            System.out.println("host: " + call[0] + " " + json);
            try {
                Object result = null;
                if (call[0].equals("InitSDK")) {
                    sdk.InitSDK("example-key", json, activity);
                } else {
                    // Matches by name only, so every public overload with that name runs.
                    // Two-parameter methods get the JSON and the next guid (1, 2, ...), others the
                    // JSON alone, and an unknown name just prints "returned null".
                    for (Method m : SDKQuatetiaTWAndroid.class.getMethods()) {
                        if (m.getName().equals(call[0])) {
                            result = m.getParameterCount() == 2 ? m.invoke(sdk, json, ++guid) : m.invoke(sdk, json);
                        }
                    }
                }
                System.out.println("host: " + call[0] + " returned " + result);
            } catch (InvocationTargetException e) {
                // Only exceptions thrown inside the called method are caught; a bad JSON line or a
                // wrong argument list ends the run.
                System.out.println("host: " + call[0] + " failed: " + e.getCause());
            }
            settle();
        }
    }

    /** Runs what the SDK's background work posts to the main thread for a while. */
    static void settle() throws InterruptedException {
        // Thirty rounds of idle plus a 40 ms sleep give each call about 1.2 seconds to finish.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(40);
        }
    }
}
