/*
 * Wraps another ChunkExtractor and passes reading, initialisation, format queries and release
 * straight through to it, while watching the chunk index it returns. The first non-null ChunkIndex
 * is recorded once in the shared VideoSession as a SegmentTimeline for the matching
 * StreamRepresentation. That recording happens only while the NativeVideo state still equals the
 * SessionHolder's generation. Then the holder is told to begin at the index's start times for a
 * video track, or to abandon otherwise. Later calls return the index unchanged.
 */
package unnamed;

import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.exoplayer.source.chunk.ChunkExtractor;
import androidx.media3.extractor.ChunkIndex;
import androidx.media3.extractor.ExtractorInput;
import io.yash.meetube.tv.NativeVideo;

import java.io.IOException;
import java.util.List;

public final class CachingExtractor implements ChunkExtractor {
    public final Pipeline holder;
    public final ChunkExtractor upstream;
    public final byte trackType;
    public final Format loadInfo;
    /**
     * Set on the first non-null segment so the session is updated once per instance; nothing here
     * clears it.
     */
    public boolean wroteCache;

    public CachingExtractor(Pipeline holder, ChunkExtractor upstream, int trackType, Format loadInfo) {
        this.holder = holder;
        this.upstream = upstream;
        this.trackType = (byte) trackType;
        this.loadInfo = loadInfo;
    }

    @Override
    public final void release() {
        upstream.release();
    }

    // region Extractor delegation
    @Override
    public final boolean read(ExtractorInput input) throws IOException {
        return upstream.read(input);
    }

    @Override
    public final void init(ChunkExtractor.TrackOutputProvider output, long startMs, long cueMs) {
        upstream.init(output, startMs, cueMs);
    }

    @Override
    public final Format[] getSampleFormats() {
        return upstream.getSampleFormats();
    }
    // endregion

    @Override
    public final ChunkIndex getChunkIndex() {
        ChunkIndex segment = upstream.getChunkIndex();
        if (segment == null || wroteCache) return segment;
        wroteCache = true;

        SessionHolder sh = (SessionHolder) holder.attachment;
        boolean isVideo = trackType == C.TRACK_TYPE_VIDEO;
        String id = loadInfo.id;
        // When the state no longer equals the generation, no entry is recorded and only the begin
        // or abandon step below runs.
        if (sh.session != null && sh.nativeVideo.state == sh.generation) {
            VideoSession session = sh.session;
            NativeVideo nv = sh.nativeVideo;
            List list = isVideo ? nv.videoTracks : nv.audioTracks;
            // The format id is parsed as a decimal index into the video or audio track list; a
            // non-numeric id throws NumberFormatException.
            StreamRepresentation rep = (StreamRepresentation) list.get(Integer.parseInt(id));
            synchronized (session) {
                SegmentTimeline entry = new SegmentTimeline(segment);
                session.trackIndex.put(rep, entry);
                SabrStream track = rep.isVideo ? session.videoTrack : session.audioTrack;
                // The timeline is replaced only when this representation is the stream's current
                // format, so a segment for another format never becomes the active timeline.
                if (track.format == rep) {
                    track.timeline = entry;
                }
            }
        }

        if (trackType == C.TRACK_TYPE_VIDEO) {
            sh.begin(segment.timesUs);
        } else {
            sh.abandon();
        }
        return segment;
    }
}
