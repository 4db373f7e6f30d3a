// Stand-in for the vendored string helpers used by TypedHolder's provisioning and WebVTT paths: called members only.
package unnamed;

import java.nio.charset.StandardCharsets;

public final class StringUtils {
    public static final String defaultValue = "";

    public static String fromUtf8Bytes(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
