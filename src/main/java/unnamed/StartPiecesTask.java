/*
 * Starts a protected-pieces load on its own thread ("meetube-otf"): piece 0 of the video and the
 * audio track is fetched (it names the piece durations), then, on the main thread and only while
 * the load is still current, the player is prepared from the pieces manifest at manifestTime and
 * plays. hasManifest is cleared then, so the report and seeks go to the player again.
 */
package unnamed;

import androidx.media3.datasource.DataSource;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.dash.DashMediaSource;

import io.yash.meetube.tv.NativeVideo;

import java.util.ArrayList;

public final class StartPiecesTask implements Runnable {
    public final NativeVideo video;
    public final SegmentIndexLoader loader;
    public final StreamRepresentation audio;
    public final StreamRepresentation videoTrack;
    public final int generation;
    public final ArrayList videos;
    public final ArrayList audios;
    public final String token;

    public StartPiecesTask(NativeVideo video, SegmentIndexLoader loader, StreamRepresentation audio, StreamRepresentation videoTrack,
            int generation, ArrayList videos, ArrayList audios, String token) {
        this.video = video;
        this.loader = loader;
        this.audio = audio;
        this.videoTrack = videoTrack;
        this.generation = generation;
        this.videos = videos;
        this.audios = audios;
        this.token = token;
    }

    private boolean current() {
        return !loader.cancelled && video.state == generation && video.manifest == loader;
    }

    @Override
    public final void run() {
        SeekTable videoTable;
        try {
            videoTable = loader.loadInitSegment(videoTrack);
            loader.loadInitSegment(audio);
        } catch (Exception e) {
            // The loader rethrows its I/O failures unchecked.
            video.mainHandler.post(() -> {
                if (current()) {
                    video.primaryUrl = "protected";
                    video.secondaryUrl = String.valueOf(e);
                    video.scheduleProgress();
                }
            });
            return;
        }
        if (videoTable == null || !current()) {
            return;
        }
        long durationMs = videoTable.timesUs[videoTable.timesUs.length - 1] / 1000L;
        video.mainHandler.post(() -> {
            if (!current()) {
                return;
            }
            video.logStep("protected: pieces " + token);
            DelegatingFactory extractors = new DelegatingFactory(new ReadyState(video, null, generation, new boolean[1], video.manifestTime * 1000L));
            DataSource.Factory pieces = () -> new PieceDataSource(video, loader);
            DashMediaSource.Factory factory = new DashMediaSource.Factory(new DelegatingFactory(extractors, pieces, (byte) 6, false), null);
            factory.setLoadErrorHandlingPolicy(video.stopper);
            ExoPlayer player = video.player;
            player.setMediaSource(factory.createMediaSource(StreamRepresentation.createManifest(videos, audios, durationMs, null, loader)), video.manifestTime);
            player.prepare();
            video.hasManifest = false;
            player.play();
            video.scheduleProgress();
        });
    }
}
