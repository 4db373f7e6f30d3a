/*
 * Stream helpers.
 */
package unnamed;

import androidx.media3.common.util.Util;

import java.io.IOException;
import java.io.InputStream;

public final class Streams {

    /**
     * Reads the stream through to its end into one array; any read failure propagates as
     * IOException.
     */
    public static byte[] readAll(InputStream in) throws IOException {
        return Util.toByteArray(in);
    }
}
