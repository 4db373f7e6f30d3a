/*
 * Starts a protected-pieces load on its own thread ("meetube-otf"): piece 0 of every listed track
 * is fetched, the chosen video and audio first (it names the piece durations), then, on the main
 * thread and only while the load is still current, the player is prepared from the pieces
 * manifest at manifestTime and plays. awaitingManifest is cleared then, so the report and seeks go to
 * the player again. Its DRM sessions use the device's DRM and relay licence requests to the page.
 */
package unnamed;

import androidx.media3.common.C;
import androidx.media3.datasource.DataSource;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.dash.DashMediaSource;
import androidx.media3.exoplayer.drm.DefaultDrmSessionManager;
import androidx.media3.exoplayer.drm.ExoMediaDrm;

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
        return !loader.cancelled && video.state == generation && video.piecesLoader == loader;
    }

    @Override
    public final void run() {
        SeekTable videoTable;
        try {
            videoTable = loader.loadInitSegment(videoTrack);
            loader.loadInitSegment(audio);
            // The manifest gives every listed track its table, and DashMediaSource reads the first.
            for (ArrayList tracks : new ArrayList[] {videos, audios}) {
                for (Object track : tracks) {
                    loader.loadInitSegment((StreamRepresentation) track);
                }
            }
        } catch (Exception e) {
            // The loader rethrows its I/O failures unchecked.
            video.mainHandler.post(() -> {
                if (current()) {
                    video.errorCode = "protected";
                    video.errorText = String.valueOf(e);
                    video.scheduleProgress();
                }
            });
            return;
        }
        if (!current()) {
            return;
        }
        long durationMs = videoTable.timesUs[videoTable.timesUs.length - 1] / 1000L;
        // The device's DRM (made once per NativeVideo), whose sessions ask the page for licences.
        MediaDrmWrapper[] drm = new MediaDrmWrapper[1];
        new DispatchTask(video, drm, (byte) 14).run();
        video.mainHandler.post(() -> {
            if (!current()) {
                return;
            }
            video.logStep("protected: pieces " + token);
            DelegatingFactory extractors = new DelegatingFactory(new ReadyState(video, null, generation, new boolean[1], video.manifestTime * 1000L));
            DataSource.Factory pieces = () -> new PieceDataSource(video, loader);
            DashMediaSource.Factory factory = new DashMediaSource.Factory(new DelegatingFactory(extractors, pieces, (byte) 6, false), null);
            factory.setLoadErrorHandlingPolicy(video.loadErrorPolicy);
            if (drm[0] != null) {
                DefaultDrmSessionManager sessions = new DefaultDrmSessionManager.Builder()
                        .setUuidAndExoMediaDrmProvider(C.WIDEVINE_UUID, new ExoMediaDrm.AppManagedProvider(drm[0].drm))
                        .setLoadErrorHandlingPolicy(video.loadErrorPolicy)
                        .build(new TypedHolder(new LicenseSource(video), (byte) 0));
                factory.setDrmSessionManagerProvider(item -> sessions);
            }
            ExoPlayer player = video.player;
            player.setMediaSource(factory.createMediaSource(StreamRepresentation.createManifest(videos, audios, durationMs, null, loader)), video.manifestTime);
            player.prepare();
            video.awaitingManifest = false;
            player.play();
            video.scheduleProgress();
        });
    }
}
