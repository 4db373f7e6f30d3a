/*
 * Runs one of many small deferred jobs, chosen by a kind byte, so a caller can hand a Handler or
 * executor a single Runnable. Each branch of run casts target and payload to the types that kind
 * expects and forwards them: analytics and metrics events, network classification, DRM setup,
 * player state updates, audio setup and a full stream load. The stream load is kind 15. It parses
 * a JSON message, builds the video views once per NativeVideo, resets playback state, and prepares
 * a DASH source from the listed tracks. Instances never change after construction; all shared
 * state lives in the objects they point to.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.UnsupportedSchemeException;
import android.media.metrics.NetworkEvent;
import android.media.metrics.PlaybackErrorEvent;
import android.media.metrics.PlaybackMetrics;
import android.media.metrics.PlaybackStateEvent;
import android.media.metrics.TrackChangeEvent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.media3.common.AudioAttributes;
import androidx.media3.common.C;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Player;
import androidx.media3.common.util.Assertions;
import androidx.media3.common.util.ConditionVariable;
import androidx.media3.common.util.HandlerWrapper;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.dash.DashMediaSource;
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy;
import com.google.common.base.Function;

import io.yash.meetube.tv.MainActivity;
import io.yash.meetube.tv.NativeVideo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DispatchTask implements Runnable {
    /**
     * Selects the branch of run. Any value without its own case falls to the default branch, which
     * sends the payload string as an analytics event.
     */
    public final byte kind;
    /**
     * Cast in run to whatever type the kind needs. A mismatch throws ClassCastException when the
     * task runs, not when it is built.
     */
    public final Object payload;
    public final Object target;

    /**
     * Takes the payload first and the Context second. Kinds 0, 17 and 18 read the Context back
     * from target, so the argument order matters.
     */
    public DispatchTask(final Object payload, final Context context, final byte kind) {
        this.kind = kind;
        this.payload = payload;
        this.target = context;
    }

    /**
     * Fills the same fields with target first. The two constructors differ only in argument order
     * and in the declared types of the first two parameters.
     */
    public DispatchTask(final Object target, final Object view2, final byte kind) {
        this.kind = kind;
        this.target = target;
        this.payload = view2;
    }

    /**
     * Handles a load message in a fixed order: session check, one-time view and player setup,
     * state reset, track parsing, then source build and prepare. After the session check, any
     * JSONException or RuntimeException is not thrown. It is stored as errorCode "stream" with
     * the exception text in errorText.
     */
    private void loadStream() {
        final NativeVideoBridge nativeVideoBridge = (NativeVideoBridge) this.target;
        final String message = (String) this.payload;
        final NativeVideo video = nativeVideoBridge.video;
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(message);
            // Messages meant for another session are ignored.
            if (!video.sessionId.equals(jsonObject.optString("key"))) {
                return;
            }
            // g becomes the video state, and a missing g drops the whole message. Kind 16 later
            // runs its queued work only when this state is non-zero.
            video.state = jsonObject.getInt("g");
        } catch (final JSONException ex) {
            return;
        }
        // Restarts the step-log timing and removes any queued progressUpdater run before the
        // player is reset. scheduleProgress posts it again on every later exit, but not on the
        // early returns above.
        video.logStartTime = SystemClock.elapsedRealtime();
        video.debugLog = new StringBuilder();
        video.mainHandler.removeCallbacks(video.progressUpdater);
        video.initPlayer();
        // released is set true on the first load, so the views, surface binding and listeners
        // below are made only once per NativeVideo. Later loads reuse them.
        if (!video.released) {
            video.released = true;
            final Activity activity = (Activity) video.webView.getContext();
            video.container = new FrameLayout(activity);
            // The container and overlay are black, while the web view background is made
            // transparent further down.
            video.container.setBackgroundColor(Color.BLACK);
            video.surfaceView = new SurfaceView(activity);
            video.overlay = new View(activity);
            video.overlay.setBackgroundColor(Color.BLACK);
            // The container is inserted at index 0 of the web view's parent, so it draws beneath
            // the web view.
            final ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            video.container.addView(video.surfaceView, new FrameLayout.LayoutParams(layoutParams));
            video.container.addView(video.overlay, new FrameLayout.LayoutParams(layoutParams));
            ((ViewGroup) video.webView.getParent()).addView(video.container, 0, layoutParams);
            video.container.addOnLayoutChangeListener(new ContainerLayoutListener(video));
            // Movie audio, with audio focus handled.
            if (!video.player.isReleased()) {
                video.player.setAudioAttributes(new AudioAttributes.Builder().setContentType(C.AUDIO_CONTENT_TYPE_MOVIE).build(), true);
            }
            final ExoPlayer player2 = video.player;
            final SurfaceView surfaceView = video.surfaceView;
            SurfaceHolder holder;
            // With no SurfaceView, the player is detached from any surface and reports 0x0.
            // Otherwise it registers for holder callbacks, and it uses the surface at once only
            // when that surface is already valid, taking its size from the surface frame.
            if (surfaceView == null) {
                holder = null;
            } else {
                holder = surfaceView.getHolder();
            }
            if (holder == null) {
                player2.setVideoSurface(null);
            } else {
                player2.setVideoSurfaceHolder(holder);
            }
            video.playbackOptions.update(video.player.getAudioSessionId());
            // Both listeners are added inside the one-time block, so repeated loads never register
            // them twice.
            final PlayerListener playerListener = new PlayerListener(video);
            video.player.addListener(playerListener);
            final StatsListener statsListener = new StatsListener(video);
            video.player.addAnalyticsListener(statsListener);
        }
        video.logStep("player");
        // playRequested acts as a one-shot flag: setPlayWhenReady(true) runs on the first load only.
        if (!video.playRequested) {
            video.playRequested = true;
            video.player.setPlayWhenReady(true);
        }
        // Per-stream state is cleared before the tracks are read, so a failed parse leaves no
        // values from the previous stream. ranges is cleared while holding its own monitor.
        video.commandNumber = 0;
        video.fitted = false;
        video.heldAtStall = false;
        video.releaseResources();
        video.loadControl.holdPositionUs = 0L;
        video.loadControl.stalled = false;
        video.loadControl.bufferDurationUs = 0L;
        video.aspectHeight = 0;
        video.aspectWidth = 0;
        video.errorCode = null;
        video.decoderSent = false;
        video.buffering = false;
        video.urlsStale = false;
        video.starts = null;
        synchronized (video.ranges) {
            video.ranges.clear();
        }
        // The web view background becomes transparent so the video container behind it shows
        // through.
        video.container.setVisibility(View.VISIBLE);
        video.webView.setBackgroundColor(Color.TRANSPARENT);
        try {
            // Each track keeps its index within its own array. "v" and "a" pick the selected
            // video and audio track. An index out of range throws IndexOutOfBoundsException, which
            // the RuntimeException handler records as a stream error.
            final JSONArray jsonArray = jsonObject.getJSONArray("video");
            final ArrayList<StreamRepresentation> videoTracks = new ArrayList<StreamRepresentation>();
            for (int i2 = 0; i2 < jsonArray.length(); ++i2) {
                videoTracks.add(new StreamRepresentation(true, i2, jsonArray.getJSONObject(i2)));
            }
            final JSONArray jsonArray2 = jsonObject.getJSONArray("audio");
            final ArrayList<StreamRepresentation> audioTracks = new ArrayList<StreamRepresentation>();
            for (int j = 0; j < jsonArray2.length(); ++j) {
                audioTracks.add(new StreamRepresentation(false, j, jsonArray2.getJSONObject(j)));
            }
            video.videoTracks = videoTracks;
            video.audioTracks = audioTracks;
            video.fillRequest(video.trackSelector.videoPreference, videoTracks.get(jsonObject.getInt("v")), -1L);
            video.fillRequest(video.trackSelector.audioPreference, audioTracks.get(jsonObject.getInt("a")), -1L);
            // playWhenReady is switched off while the new source is built; play() after prepare
            // switches it back on.
            video.player.setPlayWhenReady(false);
            // rate and volume default to 1.0 when absent from the message.
            video.player.setPlaybackParameters(new PlaybackParameters((float) jsonObject.optDouble("rate", 1.0)));
            video.player.setVolume((float) jsonObject.optDouble("volume", 1.0));
            LiveStreamSession liveSession = null;
            final int state = video.state;
            // at is a start time in seconds, converted to microseconds and rounded; for example
            // 12.5 becomes 12,500,000. When absent it is 0.
            long round = Math.round(jsonObject.optDouble("at", 0.0) * C.MICROS_PER_SECOND);
            final JSONObject optJSONObject = jsonObject.optJSONObject("live");
            final JSONObject optJSONObject2 = jsonObject.optJSONObject("sabr");
            final JSONObject optJSONObject3 = jsonObject.optJSONObject("drm");
            // A drm object takes a separate path through startPieces and returns before any DASH
            // source is built here.
            if (optJSONObject3 != null) {
                video.startPieces(state, videoTracks, audioTracks, videoTracks.get(jsonObject.getInt("v")), audioTracks.get(jsonObject.getInt("a")), optJSONObject3, round);
                video.scheduleProgress();
                return;
            }
            Object sourceDelegate;
            DelegatingFactory chunkFactory;
            if (optJSONObject != null) {
                // segment is required and throws JSONException when missing; dvr defaults to 0 and
                // over to false. The live buffer target is 15,000,000 µs. The start then becomes
                // segmentCount × segmentDurationUs; for example, 100 segments of 5,000,000 µs
                // start at 500,000,000 µs.
                final double double1 = optJSONObject.getDouble("segment");
                final double optDouble = optJSONObject.optDouble("dvr", 0.0);
                final boolean optBoolean = optJSONObject.optBoolean("over");
                final FrameTimeline liveTimeline = new FrameTimeline(double1, optDouble, optBoolean);
                video.liveTimeline = liveTimeline;
                video.loadControl.bufferDurationUs = 15000000L;
                // A sabr object adds a LiveStreamSession. Without one, liveSession is set to
                // null, so no session from an earlier load remains.
                if (optJSONObject2 != null) {
                    liveSession = new LiveStreamSession(video.userAgent, optJSONObject2, videoTracks.get(jsonObject.getInt("v")), audioTracks.get(jsonObject.getInt("a")), optJSONObject.getDouble("segment"));
                }
                video.liveSession = liveSession;
                sourceDelegate = new LiveSourceFactory(video, liveTimeline, liveSession);
                chunkFactory = new DelegatingFactory(liveTimeline);
                // Live playback starts at the end of the available segments.
                round = liveTimeline.offsetIndex * liveTimeline.stepMicros;
            } else {
                VideoSession videoSession;
                // For non-live streams, a sabr object creates a VideoSession that receives the
                // start in milliseconds (round / 1000). The buffer target is 10,000,000 µs with a
                // session and 0 without. With a session, a session-backed SourceDelegate replaces
                // video.dataSourceFactory.
                if (optJSONObject2 == null) {
                    videoSession = null;
                } else {
                    videoSession = new VideoSession(video.userAgent, optJSONObject2, videoTracks.get(jsonObject.getInt("v")), audioTracks.get(jsonObject.getInt("a")), round / 1000L, video);
                }
                video.sabrSession = videoSession;
                video.loadControl.bufferDurationUs = ((videoSession != null) ? 10000000L : 0L);
                SourceDelegate renderer;
                if (videoSession != null) {
                    renderer = new SourceDelegate(video, videoSession, (byte) 9);
                } else {
                    renderer = video.dataSourceFactory;
                }
                final boolean[] b9 = { false };
                final ReadyState readyState = new ReadyState(video, videoSession, state, b9, round);
                chunkFactory = new DelegatingFactory(readyState);
                sourceDelegate = renderer;
            }
            final ExoPlayer player7 = video.player;
            // Both branches end with a chunk factory and a source delegate. These are wrapped into
            // the data source factory that the DASH media source loads through.
            final DelegatingFactory sourceFactory = new DelegatingFactory(chunkFactory, sourceDelegate, (byte) 6, false);
            final DashMediaSource.Factory dashMediaSourceFactory = new DashMediaSource.Factory(sourceFactory, null);
            final LoadErrorHandlingPolicy loadErrorPolicy = video.loadErrorPolicy;
            // The error policy must be set. A null here throws NullPointerException, which the
            // RuntimeException handler below turns into the stored stream error.
            if (loadErrorPolicy == null) {
                throw new NullPointerException("MediaSource.Factory#setLoadErrorHandlingPolicy no longer handles null by instantiating a new DefaultLoadErrorHandlingPolicy. Explicitly construct and pass an instance in order to retain the old behavior.");
            }
            dashMediaSourceFactory.setLoadErrorHandlingPolicy(loadErrorPolicy);
            // length is in seconds and is converted to milliseconds for the manifest; for example
            // 212.4 becomes 212400. setMediaSource receives the start in milliseconds, so 12,500,000 µs
            // becomes 12,500.
            player7.setMediaSource(dashMediaSourceFactory.createMediaSource(StreamRepresentation.createManifest(videoTracks, audioTracks, Math.round(jsonObject.optDouble("length", 0.0) * C.MILLIS_PER_SECOND), video.liveTimeline, null)), round / 1000L);
            player7.prepare();
            video.player.play();
            video.logStep("asked");
        } catch (final JSONException ex5) {
            // Failures are kept as a stream error rather than thrown; scheduleProgress still runs
            // afterwards.
            video.errorCode = "stream";
            video.errorText = String.valueOf(ex5);
        } catch (final RuntimeException ex6) {
            video.errorCode = "stream";
            video.errorText = String.valueOf(ex6);
        }
        video.scheduleProgress();
    }

    @Override
    public final void run() {
        // networkType is used only by kind 18. It starts at 6 and stays 6 when a mobile subtype
        // matches no case.
        int networkType = 6;
        // positionChanged is used only by kind 6. It starts true and is cleared when no
        // discontinuity is deferred or the position did not move.
        boolean positionChanged = true;
        switch (kind) {
            // Any kind without its own case sends the payload string as analytics event 1019.
            // Kinds 1 and 21 follow the same pattern, with event 1012 and with an Exception as
            // event 1030.
            default: {
                final RendererEventDispatcher eventDispatcher = (RendererEventDispatcher) this.target;
                final String str = (String) this.payload;
                final PlayerComponentListener listener = eventDispatcher.listener;
                final AnalyticsDispatcher dispatcher = listener.player.dispatcher;
                final AnalyticsTime eventTime = dispatcher.currentEventTime();
                dispatcher.sendEvent(eventTime, AnalyticsListener.EVENT_VIDEO_DECODER_RELEASED, new AnalyticsEvent(eventTime, str, (byte) 6));
                return;
            }
            case 21: {
                final RendererEventDispatcher eventDispatcher = (RendererEventDispatcher) this.target;
                final Exception ex = (Exception) this.payload;
                final PlayerComponentListener listener = eventDispatcher.listener;
                final AnalyticsDispatcher dispatcher = listener.player.dispatcher;
                final AnalyticsTime eventTime = dispatcher.currentEventTime();
                dispatcher.sendEvent(eventTime, AnalyticsListener.EVENT_VIDEO_CODEC_ERROR, new AnalyticsErrorEvent(eventTime, ex, (byte) 12));
                return;
            }
            // Sends the new frame size to the player's listeners as event 25.
            case 20: {
                final RendererEventDispatcher eventDispatcher = (RendererEventDispatcher) this.target;
                final FrameSize size = (FrameSize) this.payload;
                final PlayerComponentListener listener = eventDispatcher.listener;
                listener.player.listeners.send(Player.EVENT_VIDEO_SIZE_CHANGED, new VideoSizeEvent(size));
                return;
            }
            // Runs a string command. On failure, the callback is sent "failed" with the exception
            // message, or with toString when the message is null. busy is reset in finally, so it
            // clears after success and failure alike.
            case 19: {
                final CommandRunner runner = (CommandRunner) this.target;
                final String command = (String) this.payload;
                try {
                    runner.execute(command);
                }
                catch (Exception ex2) {
                    String s4;
                    if (ex2.getMessage() == null) {
                        s4 = ex2.toString();
                    }
                    else {
                        s4 = ex2.getMessage();
                    }
                    ((ActivityCallback) runner.callback).emit("failed", s4);
                }
                finally {
                    runner.busy = false;
                }
                return;
            }
            // Reduces the active network to a small integer for the monitor. A missing
            // ConnectivityManager or a SecurityException gives 0, and no connected network gives
            // 1. Otherwise the value comes from the network type, and for types 0, 4 and 5 from
            // the subtype.
            case 18: {
                final ConnectivityReceiver receiver = (ConnectivityReceiver) this.payload;
                final Context context = (Context) this.target;
                final NetworkTypeMonitor monitor = (NetworkTypeMonitor) receiver.monitor;
                final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                resolve: {
                    if (connectivityManager == null) {
                        networkType = 0;
                        break resolve;
                    }
                    NetworkInfo activeNetworkInfo;
                    try {
                        activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                    }
                    catch (final SecurityException ex3) {
                        networkType = 0;
                        break resolve;
                    }
                    if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) {
                        networkType = 1;
                        break resolve;
                    }
                    final int type = activeNetworkInfo.getType();
                    // Type 1 gives 2, type 6 gives 5, type 9 gives 7, and any other type that is
                    // not 0, 4 or 5 gives 8.
                    if (type != 0) {
                        if (type == 1) {
                            networkType = 2;
                            break resolve;
                        }
                        if (type != 4 && type != 5) {
                            if (type != 6) {
                                if (type != 9) {
                                    networkType = 8;
                                }
                                else {
                                    networkType = 7;
                                }
                                break resolve;
                            }
                            networkType = 5;
                            break resolve;
                        }
                    }
                    // Mobile connections are classified by their subtype.
                    switch (activeNetworkInfo.getSubtype()) {
                        case 1:
                        case 2: {
                            networkType = 3;
                            break;
                        }
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                        case 9:
                        case 10:
                        case 11:
                        case 12:
                        case 14:
                        case 15:
                        case 17: {
                            networkType = 4;
                            break;
                        }
                        case 13: {
                            networkType = 5;
                            break;
                        }
                        case 18: {
                            networkType = 2;
                            break;
                        }
                        case 20: {
                            // Subtype 20 maps to 9 only from API 29 on; earlier releases get 0.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                networkType = 9;
                            }
                            else {
                                networkType = 0;
                            }
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                }
                // On API 31 and later, a result of 5 is not sent directly. A DisplayInfoCallback
                // for the monitor is registered on the monitor's executor and then unregistered.
                // If that throws, 5 is sent after all.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && networkType == 5) {
                    try {
                        final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                        final DisplayInfoCallback callback = new DisplayInfoCallback(monitor);
                        telephonyManager.registerTelephonyCallback(monitor.executor, callback);
                        telephonyManager.unregisterTelephonyCallback(callback);
                    }
                    catch (final RuntimeException ex4) {
                        monitor.updateNetworkType(5);
                    }
                }
                else {
                    monitor.updateNetworkType(networkType);
                }
                return;
            }
            // Registers a new ConnectivityReceiver for the monitor on CONNECTIVITY_CHANGE
            // broadcasts. Kind 18 reads its monitor back from a receiver of this same type.
            case 17: {
                final NetworkTypeMonitor monitor = (NetworkTypeMonitor) this.payload;
                final Context context2 = (Context) this.target;
                final IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
                context2.registerReceiver(new ConnectivityReceiver(monitor, (byte) 1), intentFilter);
                return;
            }
            // Runs the wrapped Runnable only after a load message has set a non-zero state;
            // otherwise the work is dropped.
            case 16: {
                final NativeVideoBridge nativeVideoBridge = (NativeVideoBridge) this.target;
                final Runnable r = (Runnable) this.payload;
                if (nativeVideoBridge.video.state != 0) {
                    r.run();
                }
                return;
            }
            case 15: {
                loadStream();
                return;
            }
            // Returns the shared MediaDrmWrapper through the one-element array, creating it under
            // video2.lock on first use. Any creation error becomes DrmUnsupportedException and
            // yields null. initFailed is read but not set here. When initFailed is true and no
            // wrapper exists, the result is null.
            case 14: {
                final NativeVideo video2 = (NativeVideo) this.target;
                final MediaDrmWrapper[] value = (MediaDrmWrapper[]) this.payload;
                final Object lock = video2.lock;
                MediaDrmWrapper drm;
                synchronized (lock) {
                    if (video2.mediaDrm == null && !video2.initFailed) {
                        try {
                            final UUID scheme = C.WIDEVINE_UUID;
                            MediaDrmWrapper created;
                            try {
                                created = new MediaDrmWrapper(scheme);
                            }
                            catch (final UnsupportedSchemeException ex) {
                                throw new DrmUnsupportedException(ex);
                            }
                            catch (final Exception ex) {
                                throw new DrmUnsupportedException(ex);
                            }
                            video2.mediaDrm = created;
                            drm = video2.mediaDrm;
                        }
                        catch (final DrmUnsupportedException ex) {
                            drm = null;
                        }
                    }
                    else {
                        drm = video2.mediaDrm;
                    }
                }
                value[0] = drm;
                return;
            }
            case 13: {
                ((EventConsumer) this.target).accept((QueuedEvent) this.payload);
                return;
            }
            // Kinds 8 to 12 each forward one android.media.metrics event to the reporter's
            // playback session.
            case 12: {
                final MetricsReporter reporter = (MetricsReporter) this.target;
                final PlaybackStateEvent state2 = (PlaybackStateEvent) this.payload;
                reporter.playbackSession.reportPlaybackStateEvent(state2);
                return;
            }
            case 11: {
                final MetricsReporter reporter = (MetricsReporter) this.target;
                final PlaybackMetrics metrics = (PlaybackMetrics) this.payload;
                reporter.playbackSession.reportPlaybackMetrics(metrics);
                return;
            }
            case 10: {
                final MetricsReporter reporter = (MetricsReporter) this.target;
                final PlaybackErrorEvent error = (PlaybackErrorEvent) this.payload;
                reporter.playbackSession.reportPlaybackErrorEvent(error);
                return;
            }
            case 9: {
                final MetricsReporter reporter = (MetricsReporter) this.target;
                final NetworkEvent event = (NetworkEvent) this.payload;
                reporter.playbackSession.reportNetworkEvent(event);
                return;
            }
            case 8: {
                final MetricsReporter reporter = (MetricsReporter) this.target;
                final TrackChangeEvent trackChangeEvent = (TrackChangeEvent) this.payload;
                reporter.playbackSession.reportTrackChangeEvent(trackChangeEvent);
                return;
            }
            // Hands the intent to the activity's getIntentLink.
            case 7: {
                final MainActivityCallback callback = (MainActivityCallback) this.target;
                final Intent intent = (Intent) this.payload;
                final MainActivity activity = callback.activity;
                activity.getIntentLink(intent);
                return;
            }
            // Applies a playback info update. operationAcks are subtracted from pending and any
            // discontinuity reason is stored, but the update is applied only when pending reaches
            // 0. For example, pending 2 and an update with 1 ack leaves 1. Only the discontinuity
            // is kept until a later update brings pending to 0.
            case 6: {
                final PlaybackController player = (PlaybackController) this.target;
                final PlaybackInfoUpdate update = (PlaybackInfoUpdate) this.payload;
                final int pending = player.pending -= update.operationAcks;
                if (update.positionDiscontinuity) {
                    player.deferred = update.discontinuityReason;
                    player.hasDeferred = true;
                }
                if (pending == 0) {
                    final MediaTimeline timeline = update.playbackInfo.timeline;
                    // Going from a non-empty to an empty timeline resets the window index to -1
                    // and the window position to 0.
                    if (!player.playbackInfo.timeline.isEmpty() && timeline.isEmpty()) {
                        player.windowIndex = C.INDEX_UNSET;
                        player.windowPosition = 0L;
                    }
                    if (!timeline.isEmpty()) {
                        // The playlist timeline's children must match the playlist one to one, and
                        // each entry takes its child timeline. A size mismatch fails checkState.
                        final List list = Arrays.asList(((PlaylistTimeline) timeline).childTimelines);
                        Assertions.checkState(list.size() == player.playlist.size());
                        for (int i5 = 0; i5 < list.size(); ++i5) {
                            ((PlaylistEntry) player.playlist.get(i5)).timeline = (MediaTimeline) list.get(i5);
                        }
                    }
                    // C.TIME_UNSET is passed on whenever no discontinuity is pending or the position
                    // did not change.
                    long positionUs = C.TIME_UNSET;
                    if (player.hasDeferred) {
                        // When the period is the same and the requested position equals the
                        // current one, no position change is reported.
                        if (update.playbackInfo.periodId.equals(player.playbackInfo.periodId) && update.playbackInfo.requestedContentPositionUs == player.playbackInfo.positionUs) {
                            positionChanged = false;
                        }
                        if (positionChanged) {
                            // Outside ads, the requested content position becomes window-relative
                            // by adding the period's offset. For example, 5,000,000 µs into a
                            // period that starts 2,000,000 µs into its window gives 7,000,000 µs.
                            if (!timeline.isEmpty() && !update.playbackInfo.periodId.isAd()) {
                                final PlaybackState playbackState = update.playbackInfo;
                                final PeriodId periodId = playbackState.periodId;
                                final long d = playbackState.requestedContentPositionUs;
                                final Object periodUid = periodId.periodUid;
                                final PeriodInfo period = player.period;
                                timeline.getPeriodByUid(periodUid, period);
                                positionUs = d + period.positionInWindowUs;
                            }
                            else {
                                positionUs = update.playbackInfo.requestedContentPositionUs;
                            }
                        }
                    }
                    else {
                        positionUs = C.TIME_UNSET;
                        positionChanged = false;
                    }
                    // The deferred flag is cleared before applyPlayback, while player.deferred
                    // keeps the last reason.
                    player.hasDeferred = false;
                    player.applyPlayback(update.playbackInfo, Player.TIMELINE_CHANGE_REASON_SOURCE_UPDATE, positionChanged, player.deferred, positionUs, C.INDEX_UNSET);
                }
                return;
            }
            // Forwards a new frame size to the VideoFrameRenderer's size listener.
            case 5: {
                final DelegatingFactory factory = (DelegatingFactory) this.target;
                final FrameSize size = (FrameSize) this.payload;
                ((VideoFrameRenderer) factory.delegate).sizeListener.onSizeChanged(size);
                return;
            }
            // Acquires a session for the format only while the manager's prepareCount is non-zero
            // and the reference is not released. It then adds the reference to the manager's list.
            case 4: {
                final SessionReference reference = (SessionReference) this.target;
                final TrackFormat format = (TrackFormat) this.payload;
                final SessionManager manager = reference.manager;
                if (manager.prepareCount != 0 && !reference.released) {
                    final Looper looper = manager.playbackLooper;
                    reference.session = manager.acquireSession(looper, reference.eventDispatcher, format, false);
                    manager.references.add(reference);
                }
                return;
            }
            // Posts an AudioEventTask with the config to the renderer's event handler; with no
            // handler, the event is dropped.
            case 3: {
                final ErrorPolicyCallback callback = (ErrorPolicyCallback) this.target;
                final AudioTrackConfig config = (AudioTrackConfig) this.payload;
                final RendererEventDispatcher eventDispatcher = ((AudioCodecRenderer) callback.owner).eventDispatcher;
                final Handler handler = eventDispatcher.handler;
                if (handler != null) {
                    handler.post(new AudioEventTask(eventDispatcher, config, (byte) 1));
                }
                return;
            }
            // Applies the updater to secondaryValue on this thread, then posts the new value to
            // the primary handler, so each looper's thread reads its own copy as in loadStream.
            // The post is skipped when that handler's thread is no longer alive.
            case 2: {
                final SelectorPair pair = (SelectorPair) this.target;
                final Object apply = ((Function) this.payload).apply(pair.secondaryValue);
                pair.secondaryValue = apply;
                final ValueUpdateTask task = new ValueUpdateTask(pair, apply, (byte) 0);
                final HandlerWrapper looperHandler = (HandlerWrapper) pair.primaryHandler;
                if (looperHandler.getLooper().getThread().isAlive()) {
                    looperHandler.post(task);
                }
                return;
            }
            case 1: {
                final RendererEventDispatcher eventDispatcher = (RendererEventDispatcher) this.target;
                final String name = (String) this.payload;
                final PlayerComponentListener listener = eventDispatcher.listener;
                final AnalyticsDispatcher dispatcher = listener.player.dispatcher;
                final AnalyticsTime eventTime = dispatcher.currentEventTime();
                dispatcher.sendEvent(eventTime, AnalyticsListener.EVENT_AUDIO_DECODER_RELEASED, new AnalyticsEvent(eventTime, name, (byte) 6));
                return;
            }
            // Stores the system AudioManager in a static holder before opening the condition, so
            // it is set when a waiter wakes.
            case 0: {
                final Context context3 = (Context) this.target;
                final ConditionVariable condition = (ConditionVariable) this.payload;
                AudioManagerHolder.audioManager = (AudioManager) context3.getSystemService(Context.AUDIO_SERVICE);
                condition.open();
                return;
            }
        }
    }
}
