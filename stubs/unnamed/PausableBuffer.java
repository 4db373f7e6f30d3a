// Stand-in for the vendored queued codec input parameters used by CodecHandler type 0: called members only (dead path).
package unnamed;

import android.media.MediaCodec;

public class PausableBuffer {
    public int index;
    public int size;
    public long time;
    public int flags;
    public MediaCodec.CryptoInfo info = new MediaCodec.CryptoInfo();
}
