/*
 * Plays the track of the group whose id is the preference's preferredId, falling back to the
 * first kept track. The id is read afresh before every chunk, so a new preference switches from
 * the next chunk; with a preference time, queued chunks of another track from that time on are
 * discarded so the switch happens there.
 */
package unnamed;

import androidx.media3.common.C;
import androidx.media3.common.TrackGroup;
import androidx.media3.exoplayer.source.chunk.MediaChunk;
import androidx.media3.exoplayer.source.chunk.MediaChunkIterator;
import androidx.media3.exoplayer.trackselection.BaseTrackSelection;

import java.util.List;
import java.util.Objects;

public final class FixedTrackSelection extends BaseTrackSelection {
    public final TrackPreference preference;

    public FixedTrackSelection(TrackGroup group, int[] tracks, Object data) {
        super(group, tracks);
        preference = (TrackPreference) data;
    }

    @Override
    public int getSelectedIndex() {
        String id = preference.preferredId;
        for (int i = 0; i < length(); i++) {
            if (id.equals(getFormat(i).id)) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public int getSelectionReason() {
        return C.SELECTION_REASON_MANUAL;
    }

    @Override
    public Object getSelectionData() {
        return preference;
    }

    @Override
    public void updateSelectedTrack(long playbackPositionUs, long bufferedDurationUs, long availableDurationUs,
            List<? extends MediaChunk> queue, MediaChunkIterator[] mediaChunkIterators) {
    }

    @Override
    public int evaluateQueueSize(long playbackPositionUs, List<? extends MediaChunk> queue) {
        long timeUs = preference.timeUs;
        if (timeUs < 0) {
            return queue.size();
        }
        String id = getSelectedFormat().id;
        for (int i = 0; i < queue.size(); i++) {
            MediaChunk chunk = queue.get(i);
            if (chunk.startTimeUs >= timeUs && chunk.startTimeUs > playbackPositionUs && !Objects.equals(id, chunk.trackFormat.id)) {
                return i;
            }
        }
        return queue.size();
    }
}
