// Stand-in for the engine's static device-info string read before event dispatch: called members only (dead path).
package unnamed;

public class PlatformInfo {
    public static String deviceInfo;
}
