/*
 * Keeps static references to the application and to the latest created or resumed activity,
 * updated through lifecycle callbacks registered in init. Before init, or after the tracked
 * activity is destroyed with none resumed since, getActivity returns null. getContext and
 * getAppContext return the same application.
 */
package sdk.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

/** Holds the application and follows the activity currently in front. */
public class AppContextProvider {
    private static Application application;
    private static Activity activity;

    public static void init(Application app) {
        application = app;
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, Bundle b) { activity = a; }
            public void onActivityStarted(Activity a) { }
            public void onActivityResumed(Activity a) { activity = a; }
            public void onActivityPaused(Activity a) { }
            public void onActivityStopped(Activity a) { }
            public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            public void onActivityDestroyed(Activity a) {
                // Clears the reference only when the destroyed activity is the tracked one, so
                // destroying a background activity does not drop the front one.
                if (activity == a) {
                    activity = null;
                }
            }
        });
    }

    public static Context getContext() {
        return application;
    }

    public static Application getAppContext() {
        return application;
    }

    public static Activity getActivity() {
        return activity;
    }
}
