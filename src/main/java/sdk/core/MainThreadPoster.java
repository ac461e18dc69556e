/*
 * Queues a runnable to run later on the main looper's thread.
 */
package sdk.core;

import android.os.Handler;
import android.os.Looper;

public class MainThreadPoster {
    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
