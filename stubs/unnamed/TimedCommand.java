// Stand-in for the vendored media3 splice commands that carry times (private, insert, time signal): called members only (dead path).
package unnamed;

import androidx.media3.common.C;
import androidx.media3.common.util.ParsableByteArray;

import java.util.List;

public final class TimedCommand extends Command {
    public final long first;
    public final long second;
    public final List components;

    /** Kind 0: identifier and pts adjustment; kind 2: time and adjusted time. */
    public TimedCommand(byte kind, long first, long second) {
        this.first = first;
        this.second = second;
        this.components = null;
    }

    public TimedCommand(long time, long adjustedTime, List components) {
        this.first = time;
        this.second = adjustedTime;
        this.components = components;
    }

    /** A splice_time(): the 33-bit time plus ptsAdjustment, or unset when no time is given. */
    public static long readTime(long ptsAdjustment, ParsableByteArray reader) {
        long first = reader.readUnsignedByte();
        if ((first & 0x80) == 0) {
            return C.TIME_UNSET;
        }
        return ((first & 1) << 32 | reader.readUnsignedInt()) + ptsAdjustment & 0x1FFFFFFFFL;
    }
}
