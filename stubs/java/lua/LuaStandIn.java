// Stand-in for the game engine's Lua side: it receives what the bridge sends to Lua and prints one line each.
package lua;

public class LuaStandIn {
    public static void callLua(String function, String json) {
        System.out.println("Lua " + function + " " + json);
    }

    public static void sdkResponse(int guid, String json) {
        System.out.println("Lua response " + guid + " " + json);
    }
}
