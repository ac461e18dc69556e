/*
 * Mutable static session state shared across the SDK; each field starts as the empty string rather
 * than null.
 */
package sdk.core;

public class SdkGlobals {
    public static String appId = "";
    public static String accountId = "";
    public static String token = "";
    public static String playerId = "";
    public static String serverId = "";
    public static String serverName = "";
    public static String roleId = "";
    public static String roleName = "";
}
