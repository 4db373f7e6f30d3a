/*
 * Declares what the player needs from a media codec wrapper: fetching and queuing input buffers,
 * plain or with SampleCryptoInfo for protected samples; dequeuing and dropping output buffers;
 * reading the output format; and controlling surface, parameters, scaling, flush, stop and
 * release. setCallback takes a CodecCallback together with the Handler it is paired with.
 */
package unnamed;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Bundle;
import android.os.Handler;
import android.view.Surface;

import java.nio.ByteBuffer;

public interface CodecAdapter {
    public ByteBuffer getInputBuffer(int i);

    public ByteBuffer getOutputBuffer(int i);

    public MediaFormat getOutputFormat();

    public boolean supportsFormat(TypedHolder format);

    public int dequeueInputBufferIndex();

    public int dequeueOutputBuffer(MediaCodec.BufferInfo bufferInfo);

    public void queueInputBuffer(int i, int offset, long presentationTimeUs, int flags);

    /**
     * Unlike queueInputBuffer, this takes no offset, only the SampleCryptoInfo that describes the
     * sample.
     */
    public void queueSecureInputBuffer(int i, SampleCryptoInfo info, long presentationTimeUs,
                                       int flags);

    public void flush();

    public void dropOutputBuffer(int i);

    public void setOutputSurface(Surface surface);

    public void setParameters(Bundle params);

    public void setVideoScalingMode(int videoScalingMode);

    public void setPresentationTime(int mediaFlags, long presentationTimeUs);

    public void release();

    public void stop();

    public void setCallback(CodecCallback callback, Handler handler);
}
