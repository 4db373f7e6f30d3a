// Stand-in for the vendored DRM log tag read by CodecHandler (dead path).
package unnamed;

public final class InjectedReportsCache {
    public static final String TAG = "DefaultDrmSession";
}
