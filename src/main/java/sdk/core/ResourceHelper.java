/*
 * Looks up a string resource by its name at run time, in the context's own package.
 */
package sdk.core;

import android.content.Context;

public class ResourceHelper {
    public static String getString(Context context, String name) {
        return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
    }
}
