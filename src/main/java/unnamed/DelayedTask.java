/*
 * A MainActivity action run on the UI thread, picked by a byte code: 0 starts voice input (the
 * in-app recognizer after asking for RECORD_AUDIO, else the system voice activity), 1 is the
 * listening timeout that makes the recognizer stop with what it heard, 2 stops listening at the
 * page's request.
 */
package unnamed;

import android.Manifest;

import io.yash.meetube.tv.MainActivity;

public final class DelayedTask implements Runnable {
    public final MainActivity activity;
    public final byte kind;

    public DelayedTask(MainActivity activity, byte kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                activity.listeningCancelled = false;
                if (!activity.canRecognizeSpeech()) {
                    activity.startVoiceInput(activity.buildVoiceIntent());
                    break;
                }
                activity.voiceRequestPending = true;
                activity.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 2);
                break;
            case 1:
                if (activity.listening) {
                    activity.timedOut = true;
                    activity.speechRecognizer.stopListening();
                }
                break;
            default:
                if (activity.listening) {
                    activity.cancelListening();
                    activity.notifyListening("end", "");
                }
                break;
        }
    }
}
