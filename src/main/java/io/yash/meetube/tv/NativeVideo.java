/*
 * Drives native video playback behind a WebView: initPlayer builds one ExoPlayer on the main
 * looper with a shared buffer policy and stream selector, layoutSurface places its SurfaceView
 * over the page, and startPieces hands manifest loading to a background thread. Track lists, the
 * SABR and live sessions, the pieces loader and the pending waiters are shared state that
 * releaseResources tears down. stopPlayback does the same and also stops the player and hides the
 * container. stopPlayback (when state is nonzero), prepareIfIdle, startPieces and fillRequest use
 * the player, loadControl or trackSelector without null checks, so initPlayer must have built them
 * first.
 */
package io.yash.meetube.tv;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

import androidx.media3.common.C;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.DefaultLoadControl;
import androidx.media3.exoplayer.upstream.DefaultAllocator;
import unnamed.BufferPolicy;
import unnamed.CallFactory;
import unnamed.CallbackAdapter;
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil;
import androidx.media3.exoplayer.ExoPlayer;
import unnamed.FrameTimeline;
import unnamed.ImmutableList;
import unnamed.ImmutableListIterator;
import unnamed.Logs;
import unnamed.SegmentIndexLoader;
import unnamed.Marker;
import okhttp3.OkHttpClient;
import unnamed.NetworkDefaults;
import unnamed.PendingWaiter;
import unnamed.LiveStreamSession;
import unnamed.MediaDrmWrapper;
import unnamed.RequestQueue;
import unnamed.Placeholder;
import unnamed.PlayerTask;
import unnamed.PlaybackOptions;
import unnamed.RendererFactory;
import unnamed.SharedHolder;
import unnamed.StartPiecesTask;
import unnamed.StreamRepresentation;
import unnamed.RendererTrackSelector;
import unnamed.TrackPreference;
import unnamed.TypedHolder;
import unnamed.VideoSession;

public final class NativeVideo {
    /**
     * Shared by every instance; startPieces draws its per-call hex token from it.
     */
    public static final SecureRandom secureRandom = new SecureRandom();
    public static final Marker DEFAULT_MARKER = new Marker(0);
    public FrameTimeline liveTimeline;
    public boolean buffering;
    public int commandNumber;
    public boolean fitted;
    public int aspectWidth;
    public int aspectHeight;
    public double videoX;
    public double videoY;
    public boolean hidden;
    public boolean fullscreen;
    public String errorCode;
    public String errorText;
    public boolean playRequested;
    public boolean decoderSent;
    public long[] starts;
    public String decoderName;
    public boolean urlsStale;
    /**
     * When null, logStep records nothing; entries are timed against logStartTime.
     */
    public StringBuilder debugLog;
    public long logStartTime;
    public long playerStartTime;
    public WebView webView;
    public FrameLayout container;
    public SurfaceView surfaceView;
    public View overlay;
    public volatile ExoPlayer player;
    public RendererTrackSelector trackSelector;
    public BufferPolicy loadControl;
    public CallbackAdapter dataSourceFactory;
    public String userAgent;
    public boolean heldAtStall;
    public boolean initFailed;
    public boolean released;
    /**
     * Zero means stopped: stopPlayback returns early on it and scheduleProgress posts no progress
     * update while it holds.
     */
    public volatile int state;
    public VideoSession sabrSession;
    public LiveStreamSession liveSession;
    public SegmentIndexLoader piecesLoader;
    public boolean awaitingManifest;
    public long manifestTime;
    public volatile VideoSession session;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * cancelAll on destroy cancels the plain-HTTP client's calls and releases the loading state.
     */
    public final RequestQueue requestQueue = new RequestQueue(this);
    /**
     * The DRM wrapper, created under lock by the protected-pieces path and released by PlayerTask
     * kind 1.
     */
    public MediaDrmWrapper mediaDrm;
    /**
     * Two random longs in hex without leading zeros, so the id is at most 32 characters and can be
     * shorter.
     */
    public final String sessionId = Long.toHexString(new SecureRandom().nextLong())
            + Long.toHexString(new SecureRandom().nextLong());
    public final PlaybackOptions playbackOptions;
    /**
     * findTrackForUri indexes into these lists and findTrackBitrate searches them; both start as
     * the immutable empty list and are reset to it by stopPlayback.
     */
    public volatile List videoTracks;
    public volatile List audioTracks;
    public final Object lock;
    /**
     * releaseResources counts down each waiter's latch so threads blocked on it wake; entries are
     * not removed there.
     */
    public final ConcurrentHashMap pendingWaiters;
    public final AtomicInteger activeCount;
    /**
     * Size of the video box in the page's 1280-unit-wide coordinate space, defaulting to 1280 by
     * 720; layoutSurface scales it to pixels.
     */
    public double videoWidth;
    public double videoHeight;
    /**
     * Each entry is a two-element {start, end} array; addRange locks the list itself while adding.
     */
    public final ArrayList ranges;
    public final PlayerTask progressUpdater;
    public final TypedHolder loadErrorPolicy;

    public NativeVideo() {
        PlaybackOptions options = new PlaybackOptions();
        options.audioSessionId = -1;
        options.level = 0.0F;
        playbackOptions = options;
        audioTracks = videoTracks = Collections.EMPTY_LIST;
        lock = new Object();
        pendingWaiters = new ConcurrentHashMap<>();
        activeCount = new AtomicInteger();
        videoWidth = 1280.0;
        videoHeight = 720.0;
        ranges = new ArrayList<>();
        progressUpdater = new PlayerTask(this, (byte) 0);
        loadErrorPolicy = new TypedHolder(this, (byte) 18);
    }

    /**
     * Linear search comparing each track's streamId, as a string, with id; returns the first
     * match's bitrate, or 0 for an unmatched or null id or an empty list.
     */
    public static int findTrackBitrate(String id, List tracks) {
        for (StreamRepresentation track : (List<StreamRepresentation>) tracks) {
            if (String.valueOf(track.streamId).equals(id)) {
                return track.bitrate;
            }
        }
        return 0;
    }

    /**
     * Synchronized and guarded so the player is built at most once; the WebView's context must be
     * an Activity or the cast fails.
     */
    public final synchronized void initPlayer() {
        if (player == null && !initFailed) {
            Activity activity = (Activity) webView.getContext();
            this.trackSelector = new RendererTrackSelector();
            DefaultAllocator allocator = new DefaultAllocator(true, C.DEFAULT_BUFFER_SEGMENT_SIZE);
            this.loadControl = new BufferPolicy(allocator, 30000, 30000, 250, 1000, DefaultLoadControl.DEFAULT_TARGET_BUFFER_BYTES, 20000, true);
            OkHttpClient client = NetworkDefaults.CLIENT;
            CallFactory callFactory = new CallFactory(client);
            callFactory.userAgent = userAgent;
            dataSourceFactory = new CallbackAdapter(this, callFactory, (byte) 7);
            RendererFactory rendererFactory = new RendererFactory(this, activity);
            rendererFactory.setEnableDecoderFallback(true);
            ExoPlayer.Builder playerBuilder = new ExoPlayer.Builder(activity, rendererFactory);
            RendererTrackSelector selector = this.trackSelector;
            playerBuilder.setTrackSelector(selector);
            BufferPolicy policy = this.loadControl;
            playerBuilder.setLoadControl(policy);
            Looper mainLooper = Looper.getMainLooper();
            playerBuilder.setLooper(mainLooper);
            playerBuilder.setUseLazyPreparation(false);
            ExoPlayer newPlayer = playerBuilder.build();
            // Query the decoders for the common formats once so later lookups are ready.
            String[] mimeTypes = {"video/x-vnd.on2.vp9", "video/avc", "video/av01", "audio/mp4a-latm", "audio/opus"};
            for (int i = 0; i < 5; i++) {
                String mimeType = mimeTypes[i];
                // A failed query is only logged, so a missing decoder does not stop the player
                // from being assigned.
                try {
                    MediaCodecUtil.getDecoderInfos(mimeType, false, false);
                } catch (MediaCodecUtil.DecoderQueryException e) {
                    Logs.warn("MediaCodecUtil", "Codec warming failed", e);
                }
            }
            // Assigned last, so the volatile field only becomes visible once building and the
            // decoder queries have finished.
            player = newPlayer;
        }
    }

    /**
     * Tears down loading state but not the player: the worker is flagged released, its tracks are
     * closed and its monitor is notified so threads waiting on it wake and can see the flag.
     */
    public final void releaseResources() {
        VideoSession worker = this.sabrSession;
        if (worker != null) {
            worker.released = true;
            worker.videoTrack.cancelRequests(true);
            worker.audioTrack.cancelRequests(true);
            synchronized (worker) {
                worker.notifyAll();
            }
            this.sabrSession = null;
        }
        SegmentIndexLoader loader = this.piecesLoader;
        if (loader != null) {
            loader.cancelled = true;
            this.piecesLoader = null;
        }
        this.awaitingManifest = false;
        // Waiters stay in the map; only their latches are released.
        for (PendingWaiter waiter : (Collection<PendingWaiter>) pendingWaiters.values()) {
            waiter.latch.countDown();
        }
        FrameTimeline frameTimeline = this.liveTimeline;
        if (frameTimeline != null) {
            frameTimeline.markUpdated(false);
            this.liveTimeline = null;
        }
        liveSession = null;
    }

    public final void stopPlayback() {
        // Setting state to 0 first makes repeat calls return here, so teardown runs once per
        // start.
        if (this.state == 0) {
            return;
        }
        this.state = 0;
        loadControl.active = false;
        this.mainHandler.removeCallbacks(this.progressUpdater);
        this.player.stop();
        Object placeholder = Placeholder.DEFAULT;
        ImmutableListIterator emptyIterator = ImmutableList.EMPTY_ITERATOR;
        SharedHolder empty = SharedHolder.EMPTY;
        new Placeholder(empty);
        this.player.clearMediaItems();
        releaseResources();
        videoTracks = audioTracks = Collections.EMPTY_LIST;
        // The video container stops taking layout space; the WebView background is then reset to
        // the bgColor resource.
        this.container.setVisibility(View.GONE);
        WebView webView = this.webView;
        TypedValue typedValue = new TypedValue();
        webView.getResources().getValue(R.color.bgColor, typedValue, true);
        webView.setBackgroundColor(typedValue.data);
    }

    public final void addRange(long start, long end) {
        synchronized (this.ranges) {
            this.ranges.add(new long[]{start, end});
        }
    }

    /**
     * A URI whose host is v selects videoTracks and any other host selects audioTracks, with the
     * first path segment as the index. For example, host v with path /2 returns videoTracks.get(2)
     * when three or more tracks exist, and null otherwise. A non-numeric or missing segment, or a
     * negative index, throws instead.
     */
    public final StreamRepresentation findTrackForUri(Uri uri) {
        List list;
        if ("v".equals(uri.getHost())) {
            list = this.videoTracks;
        } else {
            list = this.audioTracks;
        }
        int parseInt = Integer.parseInt((String) uri.getPathSegments().get(0));
        if (parseInt < list.size()) {
            return (StreamRepresentation) list.get(parseInt);
        }
        return null;
    }

    public final void layoutSurface() {
        // A zero width means the WebView is not laid out yet, so the surface is left untouched.
        if (this.webView.getWidth() != 0) {
            // Page coordinates assume a 1280-unit width: a 1920-pixel WebView gives scale 1.5, so
            // videoX 100 becomes a 150-pixel left margin.
            float scale = this.webView.getWidth() / 1280.0f;
            int left = Math.round((float) this.videoX * scale);
            int top = Math.round((float) this.videoY * scale);
            int width = Math.round((float) this.videoWidth * scale);
            int height = Math.round((float) this.videoHeight * scale);
            int visibility = View.VISIBLE;
            // Fullscreen ignores the page box and fills the container from its origin.
            if (this.fullscreen) {
                width = this.container.getWidth();
                height = this.container.getHeight();
                left = 0;
                top = 0;
            }
            int aspectW = this.aspectWidth;
            if (aspectW > 0) {
                int aspectH = this.aspectHeight;
                if (aspectH > 0 && width > 0 && height > 0) {
                    // Shrink one side to keep the video's aspect ratio and centre the surface.
                    float ratio = (float) aspectW / aspectH;
                    float availableWidth = width;
                    float widthForHeight = height * ratio;
                    // Example: a 1280 by 720 box with aspect 4:3 gives ratio 1.333 and
                    // widthForHeight 960, so width becomes 960 and left grows by 160.
                    if (availableWidth > widthForHeight) {
                        int fittedWidth = Math.round(widthForHeight);
                        left += (width - fittedWidth) / 2;
                        width = fittedWidth;
                    } else {
                        int fittedHeight = Math.round(availableWidth / ratio);
                        top += (height - fittedHeight) / 2;
                        height = fittedHeight;
                    }
                }
            }
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.surfaceView.getLayoutParams();
            // Layout params are reassigned only on change, which avoids a new layout request on
            // every call.
            if (layoutParams.width != width || layoutParams.height != height || layoutParams.leftMargin != left
                    || layoutParams.topMargin != top) {
                layoutParams.width = width;
                layoutParams.height = height;
                layoutParams.leftMargin = left;
                layoutParams.topMargin = top;
                this.surfaceView.setLayoutParams(layoutParams);
            }
            // The overlay is GONE while hidden or fullscreen and VISIBLE otherwise.
            if (this.hidden || this.fullscreen) {
                visibility = View.GONE;
            }
            if (this.overlay.getVisibility() != visibility) {
                this.overlay.setVisibility(visibility);
            }
        }
    }

    /**
     * Replaces piecesLoader and clears the player's items before the thread starts, so StartPiecesTask
     * runs with the new loader.
     */
    public final void startPieces(int index, ArrayList firstList, ArrayList secondList, StreamRepresentation firstTrack,
            StreamRepresentation secondTrack, JSONObject config, long time) throws JSONException {
        SegmentIndexLoader loader = piecesLoader = new SegmentIndexLoader(this.userAgent, config);
        awaitingManifest = true;
        // Integer division truncates, so a time of 12345 stores 12.
        manifestTime = time / 1000L;
        player.clearMediaItems();
        String token = Long.toHexString(secureRandom.nextLong());
        logStep("protected: init pieces");
        // Work runs on a new thread named meetube-otf, which gets the random token along with both
        // track lists.
        new Thread(new StartPiecesTask(this, loader, secondTrack, firstTrack, index, firstList, secondList, token),
                "meetube-otf").start();
    }

    /**
     * Acts only when the playback state is STATE_IDLE; both worker resets run under the worker's monitor,
     * so other holders of that lock never see a half-reset worker before prepare.
     */
    public final void prepareIfIdle() {
        if (player.getPlaybackState() == Player.STATE_IDLE) {
            VideoSession worker = this.sabrSession;
            if (worker != null) {
                synchronized (worker) {
                    worker.resetTrack(true);
                    worker.resetTrack(false);
                }
            }
            player.prepare();
        }
    }

    /**
     * Appends comma-separated "step at ms" entries such as "a at 12, b at 40", timed as
     * elapsedRealtime minus logStartTime; once the log contains "picture", nothing more is added.
     */
    public final void logStep(String str) {
        StringBuilder sb = this.debugLog;
        if (sb != null && sb.indexOf("picture") < 0) {
            sb.append(sb.length() > 0 ? ", " : "").append(str).append(" at ").append(SystemClock.elapsedRealtime() - this.logStartTime);
        }
    }

    /**
     * Removing before posting keeps at most one queued progressUpdater; nothing is posted once
     * state is 0.
     */
    public final void scheduleProgress() {
        this.mainHandler.removeCallbacks(this.progressUpdater);
        if (this.state != 0) {
            this.mainHandler.post(this.progressUpdater);
        }
    }

    /**
     * Sets the preference, then recomputes loadControl.totalBitrate from the selector's current
     * video and audio ids: 2,500,000 plus 128,000 gives 2,628,000, and an id matching no track
     * adds 0.
     */
    public final void fillRequest(TrackPreference trackPreference, StreamRepresentation streamRepresentation, long timeUs) {
        trackPreference.preferredId = String.valueOf(streamRepresentation.streamId);
        trackPreference.timeUs = timeUs;
        BufferPolicy policy = this.loadControl;
        int videoBitrate = findTrackBitrate(trackSelector.videoPreference.preferredId, videoTracks);
        policy.totalBitrate = findTrackBitrate(trackSelector.audioPreference.preferredId, audioTracks) + videoBitrate;
    }
}
