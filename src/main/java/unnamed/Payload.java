/*
 * One name for several small things: what a timeline window carries (its media item), the event and
 * component values the SCTE-35 parser lists (dead path), and the request bodies SabrStream sends.
 */
package unnamed;

import androidx.media3.common.MediaItem;

public final class Payload {
    public MediaItem mediaItem;

    public Payload(int unused) {
    }

    public static RequestBody create(int defaultsMask, MediaTypes contentType, byte[] content) {
        return RequestBodies.create(defaultsMask, contentType, content);
    }
}
