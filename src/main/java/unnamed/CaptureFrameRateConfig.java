/*
 * Metadata entry holding a capture frame rate and a temporal layer count, labelled smta in
 * toString. It wraps no format or bytes and adds nothing to a MetadataBuilder, so it serves as a
 * value compared by its two fields.
 */
package unnamed;

import androidx.media3.common.Format;

public final class CaptureFrameRateConfig implements MetadataEntry {
    public final float captureFrameRate;
    public final int temporalLayerCount;

    public CaptureFrameRateConfig(float captureFrameRate, int temporalLayerCount) {
        this.captureFrameRate = captureFrameRate;
        this.temporalLayerCount = temporalLayerCount;
    }

    @Override
    public final Format wrappedFormat() {
        return null;
    }

    @Override
    public final void populate(MetadataBuilder builder) {
    }

    @Override
    public final byte[] wrappedBytes() {
        return null;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj != null && CaptureFrameRateConfig.class == obj.getClass()) {
            CaptureFrameRateConfig other = (CaptureFrameRateConfig) obj;
            return this.captureFrameRate == other.captureFrameRate && this.temporalLayerCount == other.temporalLayerCount;
        } else {
            return false;
        }
    }

    @Override
    public final int hashCode() {
        // Uses the usual 17-and-31 scheme, where 527 is 17 times 31. For example, rate 0 hashes to
        // 0, so two layers give (0+527)*31+2 = 16339.
        return ((Float.valueOf(this.captureFrameRate).hashCode() + 527) * 31) + this.temporalLayerCount;
    }

    @Override
    public final String toString() {
        return "smta: captureFrameRate=" + this.captureFrameRate + ", svcTemporalLayerCount=" + this.temporalLayerCount;
    }
}
