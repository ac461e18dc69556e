/*
 * Records an event named event_open_server_ plus the type (3 gives event_open_server_3), with the
 * current server and role ids.
 */
package sdk.core;

public class OpenServerTracker {
    private static final OpenServerTracker INSTANCE = new OpenServerTracker();

    public static OpenServerTracker getInstance() {
        return INSTANCE;
    }

    public void track(int type) {
        EventTracker.recordEvent("event_open_server_" + type, EventTracker.buildData(SdkGlobals.serverId, SdkGlobals.roleId));
    }
}
