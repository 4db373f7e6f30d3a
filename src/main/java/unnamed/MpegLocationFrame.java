/*
 * Holds the five values of an MLLT frame: three spacings between reference points (in MPEG frames,
 * bytes and milliseconds) and two arrays of bit widths for byte and millisecond deviations. The
 * constructor passes the frame id to Frame and stores both arrays by reference, so changing a
 * caller's array afterwards changes this frame's equality and hash too. equals and hashCode use
 * all five values and compare arrays by content, so frames built from equal inputs act as equal
 * map keys.
 */
package unnamed;

import java.util.Arrays;

public final class MpegLocationFrame extends Frame {
    public final int bytesBetweenReferences;
    public final int[] bitsForBytesDeviation;
    public final int[] bitsForMillisecondsDeviation;
    public final int mpegFramesBetweenReferences;
    public final int millisecondsBetweenReferences;

    public MpegLocationFrame(
            int mpegFramesBetweenReferences,
            int bytesBetweenReferences,
            int millisecondsBetweenReferences,
            int[] bitsForBytesDeviation,
            int[] bitsForMillisecondsDeviation) {
        super("MLLT");
        this.mpegFramesBetweenReferences = mpegFramesBetweenReferences;
        this.bytesBetweenReferences = bytesBetweenReferences;
        this.millisecondsBetweenReferences = millisecondsBetweenReferences;
        this.bitsForBytesDeviation = bitsForBytesDeviation;
        this.bitsForMillisecondsDeviation = bitsForMillisecondsDeviation;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // An exact class match rather than instanceof, so a subclass of Frame with the same fields
        // never counts as equal.
        if (obj == null || MpegLocationFrame.class != obj.getClass()) {
            return false;
        }
        MpegLocationFrame other = (MpegLocationFrame) obj;
        return this.mpegFramesBetweenReferences == other.mpegFramesBetweenReferences
                && this.bytesBetweenReferences == other.bytesBetweenReferences
                && this.millisecondsBetweenReferences == other.millisecondsBetweenReferences
                && Arrays.equals(this.bitsForBytesDeviation, other.bitsForBytesDeviation)
                && Arrays.equals(this.bitsForMillisecondsDeviation, other.bitsForMillisecondsDeviation);
    }

    @Override
    public final int hashCode() {
        // Folds in each field with the usual 31 multiplier, starting from 527 (17 × 31). For
        // all-zero ints this gives 527 × 31 × 31 × 31 = 15699857; null arrays hash to 0 through
        // Arrays.hashCode, so the final value is 15699857 × 31 = 486695567.
        int result = (((527 + this.mpegFramesBetweenReferences) * 31 + this.bytesBetweenReferences) * 31
                + this.millisecondsBetweenReferences) * 31;
        result = (Arrays.hashCode(this.bitsForBytesDeviation) + result) * 31;
        return Arrays.hashCode(this.bitsForMillisecondsDeviation) + result;
    }
}
