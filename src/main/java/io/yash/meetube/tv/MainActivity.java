/*
 * Hosts one full-screen WebView that loads the bundled index.html and drives the page by calling
 * optional global functions through evaluateJavascript, each guarded with window.x&& so a missing
 * function does nothing. Remote keys, incoming view or share links and voice results reach the
 * page this way. The page calls back through the two JavaScript interfaces registered in onCreate.
 * Voice input uses an in-app SpeechRecognizer once RECORD_AUDIO is granted, or else an external
 * recognizer activity; voiceRequestPending keeps those trips from counting as leaving the app.
 * Lifecycle callbacks manage picture-in-picture, the native player and the launcher logo alias,
 * and static helpers probe and cache decoder capabilities.
 */
package io.yash.meetube.tv;

import android.Manifest;
import android.app.Activity;
import android.app.PictureInPictureParams;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.hardware.display.DisplayManager;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.Log;
import android.util.Rational;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

import unnamed.ActivityCallback;
import unnamed.DelayedTask;
import unnamed.VideoChromeClient;
import unnamed.ReceiverRegistry;
import unnamed.MeeTubeWebViewClient;
import unnamed.PlayerTask;
import unnamed.RecognitionHandler;
import unnamed.CodecEntry;
import unnamed.AndroidBridge;
import unnamed.StatusReceiver;
import unnamed.ReceiverCompat;
import unnamed.NativeVideoBridge;

/**
 * A single activity hosting a full-screen WebView that runs the MeeTube UI.
 */
public class MainActivity extends Activity {
    /**
     * Created in onCreate; most methods here use it without a null check, so they rely on onCreate
     * having run first.
     */
    public WebView webView;

    /**
     * Random for each activity instance; handed to the page as the fragment of the index.html URL.
     */
    public final String sessionId = UUID.randomUUID().toString();

    /**
     * Set from enterPip's result and from onPictureInPictureModeChanged, and cleared in onStop;
     * onPause skips pausing the WebView while it is true so the page keeps running in the PiP
     * window.
     */
    public boolean inPictureInPicture;

    /**
     * Shared by all instances and filled on the first isCodecSupported call; volatile so a
     * finished probe stored by one thread is seen by others, although two threads can both probe
     * before either stores.
     */
    public static volatile CodecEntry[] codecCache;

    /** true while Enter keys should reach the focused view instead of the page. */
    public volatile boolean voiceMode;

    /** logo launcher alias to switch to once the app goes away (null = keep unchanged). */
    public volatile String pendingLogo;

    /** MIME types the codec probe looks for. */
    public static final String[] supportedMimeTypes = {MediaFormat.MIMETYPE_VIDEO_AVC, MediaFormat.MIMETYPE_VIDEO_VP9,
            MediaFormat.MIMETYPE_VIDEO_AV1};

    /**
     * Built reflectively in onCreate and wired to the WebView there; the lifecycle callbacks check
     * it for null because it does not exist before that.
     */
    public NativeVideo nativeVideo;

    /**
     * Returns a speech-recognition intent bound to one concrete activity, or null when nothing
     * handles it. The first resolved handler is the default, but a preferred package replaces it
     * when it appears anywhere in the list; setting the component sends the intent straight to
     * that activity.
     */
    public final Intent buildVoiceIntent() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                .putExtra(RecognizerIntent.EXTRA_PROMPT, "Say what you are looking for");
        List<ResolveInfo> activities = getPackageManager().queryIntentActivities(intent, 0);
        // A null result makes startVoiceInput report "error" with "no voice input" to the page.
        if (activities.isEmpty()) return null;
        ResolveInfo best = activities.get(0);
        for (ResolveInfo activity : activities) if ("com.google.android.katniss".equals(activity.activityInfo.packageName)) best = activity;
        return intent.setComponent(new ComponentName(best.activityInfo.packageName, best.activityInfo.name));
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this newest intent rather than the one that
        // launched the activity.
        setIntent(intent);
        String link = getIntentLink(intent);
        if (!link.isEmpty()) {
            // The script call carries no argument, so the link is handed over only through
            // pendingLink; the page is just told one is waiting.
            pendingLink = link;
            webView.evaluateJavascript("window.meetubeLink&&meetubeLink()", null);
        }
    }

    public static String getIntentLink(Intent intent) {
        if (intent == null) return "";
        String link = null;
        if (Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null) link = intent.getDataString();
        else if (Intent.ACTION_SEND.equals(intent.getAction())) link = intent.getStringExtra(Intent.EXTRA_TEXT);
        if (link == null) return "";
        if (!link.contains("youtu") && !link.startsWith("vnd.youtube")) return "";
        // Links over 2000 characters are dropped too, bounding what is stored and passed to the
        // page.
        if (link.length() > 2000) return "";
        return link;
    }

    /**
     * Written by onCreate and onNewIntent; volatile so reads made on other threads see the latest
     * link.
     */
    public volatile String pendingLink = "";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Remote WebView debugging is turned on only for debuggable builds.
        if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) WebView.setWebContentsDebuggingEnabled(true);

        webView = new WebView(this);
        // Use the theme's background colour for the view.
        TypedValue value = new TypedValue();
        // Resolves the colour resource so the view shows that colour before the page paints
        // anything.
        webView.getResources().getValue(R.color.window_background, value, true);
        webView.setBackgroundColor(value.data);

        WebSettings settings = webView.getSettings();
        // Fixed user agent for every page request; it is copied into nativeVideo.userAgent below
        // so native requests carry the same string.
        settings.setUserAgentString("LG Browser/8.00.00 (webOS.TV-2017), _TV_O18/06.00.25 (LG, OLED55C7V-Z, wired)");
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setAllowFileAccess(true);
        settings.setAllowUniversalAccessFromFileURLs(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(false);
        // Text zoom is pinned at 100 percent so the system font scale does not change the page
        // layout.
        settings.setTextZoom(100);

        webView.setWebChromeClient(new VideoChromeClient());

        webView.setWebViewClient(new MeeTubeWebViewClient(this));

        webView.addJavascriptInterface(new AndroidBridge(this), "MeeTubeAndroid");

        // The registry holds both the receiver and the activity; the lines below read them back
        // with casts to register for the UPDATE_STATUS broadcast.
        receiverHelper = new ReceiverRegistry(this, new ActivityCallback(this, (byte) 20));
        StatusReceiver receiver = (StatusReceiver) receiverHelper.receiver;
        IntentFilter filter = new IntentFilter("io.yash.meetube.tv.UPDATE_STATUS");
        Context context = (MainActivity) receiverHelper.activity;
        // From Android 13 the registration goes through ReceiverCompat; earlier versions use the
        // plain registerReceiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) ReceiverCompat.register(context, receiver, filter);
        else context.registerReceiver(receiver, filter);

        setContentView(webView);

        try {
            // Created through its no-argument constructor by reflection; any failure is rethrown
            // unchecked so onCreate fails outright instead of leaving nativeVideo null.
            Constructor<NativeVideo> ctor = NativeVideo.class.getDeclaredConstructor();
            nativeVideo = ctor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        nativeVideo.webView = webView;
        nativeVideo.userAgent = webView.getSettings().getUserAgentString();
        // The video bridge exists only on Android 7.0 and later; on older versions the page sees
        // no MeeTubeVideo object.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) webView.addJavascriptInterface(new NativeVideoBridge(nativeVideo), "MeeTubeVideo");

        // Measured on the uptime clock, which does not advance during deep sleep, 2500 ms after
        // creation.
        nativeVideo.playerStartTime = SystemClock.uptimeMillis() + 2500;

        // The page gets the session id through location.hash.
        pendingLink = getIntentLink(getIntent());
        webView.loadUrl("file:///android_asset/index.html#" + sessionId);
    }

    /**
     * Does nothing unless the player is active, hidden, at least 1270×710, and actually playing.
     * Example: a playing 1280×720 video with no aspect set uses 16:9, ratio 1.7777778,
     * ceil(1777.7778) = 1778, so the Rational is 1778/1000.
     */
    public final void enterPip() {
        // PictureInPictureParams needs Android 8.0, so older versions return at once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || nativeVideo == null || inPictureInPicture || nativeVideo.state == 0 || !nativeVideo.hidden) return;
        if (nativeVideo.videoWidth < 1270 || nativeVideo.videoHeight < 710 || nativeVideo.player == null || !nativeVideo.player.isPlaying()) return;
        int[] aspectRatio;
        if (nativeVideo.aspectWidth > 0 && nativeVideo.aspectHeight > 0) aspectRatio = new int[]{nativeVideo.aspectWidth, nativeVideo.aspectHeight};
        else aspectRatio = new int[]{16, 9};
        // must be 1/2.39...2.39/1
        // (thousandths rounded up: to nearest, 1/2.39 gives 418/1000, under the system minimum, and PiP fails)
        float ratio = Math.max(1 / 2.39f, Math.min(2.39f, aspectRatio[0] / (float) aspectRatio[1]));
        boolean pip = false;
        try {
            // A refusal returns false and bad parameters throw; both leave inPictureInPicture
            // false.
            pip = enterPictureInPictureMode(new PictureInPictureParams.Builder().setAspectRatio(new Rational((int) Math.ceil(ratio * 1000), 1000)).build());
        } catch (IllegalStateException | IllegalArgumentException e) {
            Log.w("MeeTube", "picture in picture: " + e);
        }
        // Set here and in onPictureInPictureModeChanged, so a second call before the system
        // callback arrives returns early.
        inPictureInPicture = pip;
    }

    /**
     * Only the top-ranked match is sent, escaped by JSONObject.quote into a string argument; a
     * null, empty or blank first result reports "nothing" instead.
     */
    public final void onSpeechResults(ArrayList<String> matches) {
        if (matches != null && !matches.isEmpty() && !matches.get(0).isEmpty()) webView.evaluateJavascript("window.meetubeHeard&&meetubeHeard(" + JSONObject.quote(matches.get(0)) + ")", null);
        else notifyListening("nothing", "");
    }

    /**
     * timedOut is reset at every recognition start; listeningCancelled is set by cancelListening.
     */
    public boolean listeningCancelled, timedOut;

    /**
     * Posted on the WebView 8 seconds after each start and removed on restart or cancel.
     */
    public final DelayedTask listeningTimeout = new DelayedTask(this, (byte) 1);

    /**
     * Null until the first canRecognizeSpeech call, then caches whether the manifest requests
     * RECORD_AUDIO.
     */
    public Boolean recordAudioPermission;

    /** whether in-app recognition can be used: RECORD_AUDIO is requested in the manifest and a recognizer is available. */
    public final boolean canRecognizeSpeech() {
        // Only the manifest lookup is cached; recognizer availability is asked afresh every call,
        // and a failed package lookup counts as not requested.
        if (recordAudioPermission == null) {
            boolean permission = false;
            try {
                String[] requested = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
                permission = requested != null && Arrays.asList(requested).contains(Manifest.permission.RECORD_AUDIO);
            } catch (PackageManager.NameNotFoundException ignored) {
            }
            recordAudioPermission = permission;
        }
        // This tests that the permission is declared, not granted; the grant is handled in
        // onRequestPermissionsResult.
        return recordAudioPermission && SpeechRecognizer.isRecognitionAvailable(this);
    }

    /** in-app recognizer, created once RECORD_AUDIO has been granted. */
    public SpeechRecognizer speechRecognizer;

    /**
     * Removing the timeout before posting it keeps only one pending timeout when listening
     * restarts. Needs speechRecognizer, which is created in onRequestPermissionsResult; partial
     * results are requested as well.
     */
    public final void startSpeechRecognition() {
        timedOut = false;
        webView.removeCallbacks(listeningTimeout);
        webView.postDelayed(listeningTimeout,  8000);
        speechRecognizer.startListening(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                .putExtra(RecognizerIntent.EXTRA_PROMPT, "Say what you are looking for")
                .putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true)
                .putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, getPackageName()));
    }

    /**
     * Within this class it runs only while listening is true, which is set only after the
     * recognizer has been created.
     */
    public final void cancelListening() {
        listening = false;
        listeningCancelled = true;
        webView.removeCallbacks(listeningTimeout);
        speechRecognizer.cancel();
    }

    /**
     * States sent from this class are "nothing", "end", "denied" and "error"; both arguments are
     * quoted, so any text can be passed.
     */
    public final void notifyListening(String state, String text) {
        webView.evaluateJavascript("window.meetubeListening&&meetubeListening(" + JSONObject.quote(state) + "," + JSONObject.quote(text) + ")", null);
    }

    /** true while a voice activity or permission dialog started by us is in front, so leaving the app is not assumed. */
    public boolean voiceRequestPending;

    /**
     * Request code for the RECORD_AUDIO permission prompt; the external recognizer activity uses
     * request code 1 instead.
     */
    private static final int REQUEST_RECORD_AUDIO = 2;

    /**
     * Set when in-app recognition starts and cleared by cancelListening; onPause checks it.
     */
    public boolean listening;

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_RECORD_AUDIO) return;
        voiceRequestPending = false;
        if (grantResults.length == 0) notifyListening("end", "");
        else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (speechRecognizer == null) {
                speechRecognizer = SpeechRecognizer.createSpeechRecognizer(this);
                speechRecognizer.setRecognitionListener(new RecognitionHandler(this));
            }
            listening = true;
            startSpeechRecognition();
        } else {
            notifyListening("denied", "");
            // If no activity handles recognition, startVoiceInput reports "error" instead of
            // launching.
            startVoiceInput(buildVoiceIntent());
        }
    }

    /**
     * Sets voiceRequestPending before launching, so onUserLeaveHint skips PiP and onStop skips the
     * logo switch while the recognizer is in front. Request code 1 is matched in onActivityResult.
     */
    public final void startVoiceInput(Intent intent) {
        if (intent == null) notifyListening("error", "no voice input");
        else {
            voiceRequestPending = true;
            startActivityForResult(intent, 1);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != 1) return;
        voiceRequestPending = false;
        if (resultCode == RESULT_OK && data != null) onSpeechResults(data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS));
        else notifyListening("end", "");
    }

    /** Launcher logo aliases declared in the manifest, enabled or not. */
    public final ArrayList<ActivityInfo> findLogoActivities() {
        ArrayList<ActivityInfo> logos = new ArrayList<>();
        try {
            ActivityInfo[] activities = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES | PackageManager.GET_DISABLED_COMPONENTS).activities;
            if (activities != null) for (ActivityInfo activity : activities) if (activity.name.startsWith("io.yash.meetube.tv.logo.")) logos.add(activity);
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return logos;
    }

    public final Display defaultDisplay() {
        return ((DisplayManager) getSystemService(Context.DISPLAY_SERVICE)).getDisplay(Display.DEFAULT_DISPLAY);
    }

    /**
     * Set by onUserLeaveHint and cleared in onResume; onStop uses it to tell a real exit from
     * other stops.
     */
    public boolean leftApp;

    /**
     * When true, leaving the app tries enterPip, unless a voice request is in front.
     */
    public boolean autoPip;

    public final DelayedTask stopListeningTask = new DelayedTask(this, (byte) 2), listenTask = new DelayedTask(this, (byte) 0);

    /**
     * Assigned in onCreate; onDestroy reads it to unregister the receiver.
     */
    public ReceiverRegistry receiverHelper;

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        if (voiceMode && (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER)) return super.dispatchKeyEvent(event);
        // Map Android key codes to the DOM key codes the page handles; 0 = not handled.
        int webKey;
        // KEYCODE_0 is 7 and becomes 48, KEYCODE_9 is 16 and becomes 57, the character codes of
        // '0' to '9'.
        if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) webKey = keyCode + 41;
        else switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_ESCAPE:
                webKey = 461;
                break;
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_NUMPAD_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                webKey = 13;
                break;
            case KeyEvent.KEYCODE_GUIDE:
                webKey = 458;
                break;
            case KeyEvent.KEYCODE_MEDIA_REWIND:
                webKey = 412;
                break;
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                webKey = 417;
                break;
            case KeyEvent.KEYCODE_PAGE_UP:
            case KeyEvent.KEYCODE_CHANNEL_UP:
                webKey = 33;
                break;
            case KeyEvent.KEYCODE_PAGE_DOWN:
            case KeyEvent.KEYCODE_CHANNEL_DOWN:
                webKey = 34;
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                webKey = 415;
                break;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                webKey = 19;
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                webKey = 38;
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                webKey = 40;
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                webKey = 37;
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                webKey = 39;
                break;
            case KeyEvent.KEYCODE_SEARCH:
                webKey = 10084;
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                webKey = 179;
                break;
            case KeyEvent.KEYCODE_MEDIA_STOP:
                webKey = 413;
                break;
            case KeyEvent.KEYCODE_INFO:
                webKey = 457;
                break;
            case KeyEvent.KEYCODE_PROG_RED:
                webKey = 403;
                break;
            case KeyEvent.KEYCODE_PROG_GREEN:
                webKey = 404;
                break;
            case KeyEvent.KEYCODE_PROG_YELLOW:
                webKey = 405;
                break;
            case KeyEvent.KEYCODE_PROG_BLUE:
                webKey = 406;
                break;
            default:
                webKey = 0;
                break;
        }
        // Keys without a mapping, such as volume keys, keep normal system handling.
        if (webKey == 0) return super.dispatchKeyEvent(event);
        boolean up = event.getAction() == KeyEvent.ACTION_UP;
        // Only key-downs reach the page, except Enter, which also sends its release. Example:
        // holding DPAD_DOWN sends meetubeKey(40,false,true), then (40,false,false) for each
        // repeat, and nothing on release; Enter's release sends (13,true,true).
        if (!up || webKey == 13) webView.evaluateJavascript("window.meetubeKey&&meetubeKey(" + webKey + "," + up + "," + (event.getRepeatCount() == 0) + ")", null);
        return true;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Coming back clears both flags, whatever took the app to the background.
        voiceRequestPending = false;
        leftApp = false;
        webView.onResume();
    }

    @Override
    public final void onStop() {
        super.onStop();
        // Switch to the chosen launcher logo once the user has left the app.
        if (!voiceRequestPending && (leftApp || isFinishing())) {
            String logo = pendingLogo;
            if (logo != null) {
                pendingLogo = null;
                ArrayList<ActivityInfo> activities = findLogoActivities();
                ActivityInfo target = null;
                // The full alias name is the prefix plus the logo value; with no match every alias
                // stays as it is.
                for (ActivityInfo activity : activities) if (activity.name.equals("io.yash.meetube.tv.logo.".concat(logo))) target = activity;
                if (target != null) {
                    PackageManager pm = getPackageManager();
                    int state = pm.getComponentEnabledSetting(new ComponentName(this, target.name));
                    // An alias counts as enabled when its setting is ENABLED, or DEFAULT with the
                    // manifest flag on. The target is enabled before the others are disabled, so
                    // some alias stays enabled at each step, and DONT_KILL_APP keeps the process
                    // alive.
                    if (state != PackageManager.COMPONENT_ENABLED_STATE_ENABLED && (state != PackageManager.COMPONENT_ENABLED_STATE_DEFAULT || !target.enabled)) pm.setComponentEnabledSetting(new ComponentName(this, target.name), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                    for (ActivityInfo activity : activities) {
                        if (activity == target) continue;
                        state = pm.getComponentEnabledSetting(new ComponentName(this, activity.name));
                        if (state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED || (state == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT && activity.enabled)) pm.setComponentEnabledSetting(new ComponentName(this, activity.name), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                    }
                }
            }
        }
        // The WebView is paused here even when onPause skipped it for PiP, since the window is no
        // longer visible.
        inPictureInPicture = false;
        webView.onPause();
        if (nativeVideo != null) {
            // Playback stops; a pending play request is also dropped, its decoder name cleared and
            // autoplay turned off, so returning does not resume on its own.
            nativeVideo.stopPlayback();
            if (nativeVideo.playRequested) {
                nativeVideo.playRequested = false;
                nativeVideo.decoderName = null;
                nativeVideo.player.setPlayWhenReady(false);
            }
        }
    }

    @Override
    public final void onPictureInPictureModeChanged(boolean inPictureInPicture, Configuration newConfig) {
        super.onPictureInPictureModeChanged(inPictureInPicture, newConfig);
        this.inPictureInPicture = inPictureInPicture;
        if (nativeVideo != null) {
            nativeVideo.fullscreen = inPictureInPicture;
            if (nativeVideo.container != null) {
                if (inPictureInPicture) nativeVideo.container.bringToFront();
                else nativeVideo.webView.bringToFront();
                nativeVideo.layoutSurface();
            }
        }
    }

    @Override
    public final void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Marks a real exit for onStop; auto-PiP is skipped while our own voice activity is in
        // front.
        leftApp = true;
        if (autoPip && !voiceRequestPending) enterPip();
    }

    @Override
    public final void onPause() {
        super.onPause();
        // In-app recognition is cancelled on pause and the page is told "end".
        if (listening) {
            cancelListening();
            notifyListening("end", "");
        }
        // Skipped in PiP so the page keeps running in the small window.
        if (!inPictureInPicture) webView.onPause();
    }

    @Override
    public final void onDestroy() {
        try {
            ((MainActivity) receiverHelper.activity).unregisterReceiver((StatusReceiver) receiverHelper.receiver);
        } catch (IllegalArgumentException ignored) {
        }
        NativeVideo video = nativeVideo;
        if (video != null) {
            synchronized (video) {
                video.released = true;
                video.mainHandler.removeCallbacksAndMessages(null);
                if (video.player != null) {
                    video.player.release();
                    video.player = null;
                }
                video.requestQueue.cancelAll();
                new Thread(new PlayerTask(video, (byte) 1), "meetube-keys-release").start();
            }
        }
        if (speechRecognizer != null) speechRecognizer.destroy();
        ViewGroup parent = (ViewGroup) webView.getParent();
        parent.removeView(webView);
        webView.destroy();
        super.onDestroy();
    }

    /** Check codec support */
    public static boolean isCodecSupported(String mime, boolean needsHardware, int[] profiles, int width, int height, double frameRate, boolean allowPerformancePoints) {
        // True if any decoder for the MIME type, hardware when required, accepts the size and
        // rate, trying portrait sizes rotated, and lists every requested profile. Levels are not
        // checked, and an empty profile array passes.
        CodecEntry[] codecs = codecCache;
        if (codecs == null) {
            ArrayList<CodecEntry> entries = new ArrayList<>();
            // Encoders are skipped. Types are matched case-insensitively but stored under the
            // constant from supportedMimeTypes, so the later equals test against mime works.
            for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
                if (info.isEncoder()) continue;
                for (String type : info.getSupportedTypes()) {
                    for (String supportedMimeType : supportedMimeTypes) {
                        if (type.equalsIgnoreCase(supportedMimeType)) {
                            boolean hardware;
                            // Before Android 10 there is no hardware flag, so known
                            // software-decoder name patterns count as software.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) hardware = info.isHardwareAccelerated();
                            else {
                                String name = info.getName().toLowerCase();
                                hardware = !name.startsWith("omx.google.") && !name.startsWith("c2.android.") && !name.contains(".sw.");
                            }
                            entries.add(new CodecEntry(supportedMimeType, hardware, info.getCapabilitiesForType(type)));
                        }
                    }
                }
            }
            // Cached even when empty, so a device without matching decoders is not probed again.
            codecs = entries.toArray(new CodecEntry[0]);
            codecCache = codecs;
        }
        int i = 0, len = codecs.length;
        for (; i < len; i++) {
            CodecEntry entry = codecs[i];
            if (entry.mimeType.equals(mime) && (!needsHardware || entry.hardwareAccelerated)) {
                var videoCaps = entry.capabilities.getVideoCapabilities();
                if (videoCaps == null) continue;
                // portrait sizes are also tried rotated
                if (!isSizeAndRateSupported(videoCaps, width, height, frameRate, allowPerformancePoints) && (!(height > width) || !isSizeAndRateSupported(videoCaps, height, width, frameRate, allowPerformancePoints))) continue;
                int i1 = 0;
                // every requested profile must be listed by the codec
                boolean secure = true;
                // The loop stops at the first requested profile the decoder does not list.
                for (; secure && i1 < profiles.length; i1++) {
                    var wanted = profiles[i1];
                    secure = false;
                    for (MediaCodecInfo.CodecProfileLevel p : entry.capabilities.profileLevels) if (p.profile == wanted) {
                        secure = true;
                        break;
                    }
                }
                if (!secure) continue;
                return true;
            }
        }
        return false;
    }

    /**
     * Rounds the size up to the codec's alignment, then checks it against the performance points (API 29+) or size and rate.
     */
    public static boolean isSizeAndRateSupported(MediaCodecInfo.VideoCapabilities caps, int width, int height, double frameRate, boolean allowPerformancePoints) {
        // Example: width 1366 with alignment 16 gives (1366 + 15) / 16 * 16 = 1376.
        int alignment = caps.getWidthAlignment();
        if (alignment > 1) width = (width + alignment - 1) / alignment * alignment;
        alignment = caps.getHeightAlignment();
        if (alignment > 1) height = (height + alignment - 1) / alignment * alignment;
        // A frame rate below 1, such as 0, means only the size is checked.
        if (frameRate < 1) return caps.isSizeSupported(width, height);
        // Fractional rates round down, so 29.97 is checked as 29.
        double fps = Math.floor(frameRate);
        Boolean byPoint = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            int rate = (int) fps;
            List<MediaCodecInfo.VideoCapabilities.PerformancePoint> points = caps.getSupportedPerformancePoints();
            if (points != null && !points.isEmpty()) {
                MediaCodecInfo.VideoCapabilities.PerformancePoint wanted = new MediaCodecInfo.VideoCapabilities.PerformancePoint(width, height, rate);
                boolean covered = false;
                for (MediaCodecInfo.VideoCapabilities.PerformancePoint point : points) if (point.covers(wanted)) {
                    covered = true;
                    break;
                }
                byPoint = covered;
            }
        }
        // When performance points exist, a covered point returns true. An uncovered one returns
        // false unless allowPerformancePoints is set, which falls back to areSizeAndRateSupported;
        // without points that check alone decides.
        if (byPoint != null && (byPoint || !allowPerformancePoints)) return byPoint;
        return caps.areSizeAndRateSupported(width, height, fps);
    }

    /**
     * Maps a codecs string to a MIME type by prefix; anything not AV1 or VP9, including an empty
     * string, counts as AVC.
     */
    public static String mimeFromCodec(String codec) {
        if (codec.startsWith("av01")) return MediaFormat.MIMETYPE_VIDEO_AV1;
        if (codec.startsWith("vp9") || codec.startsWith("vp09")) return MediaFormat.MIMETYPE_VIDEO_VP9;
        return MediaFormat.MIMETYPE_VIDEO_AVC;
    }

}
