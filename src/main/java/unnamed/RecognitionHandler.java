/*
 * Passes the in-app speech recognizer's callbacks to the MainActivity and its page: ready and
 * partial text while listening, the heard text at the end, "nothing" when nothing was heard or
 * the listening timeout stopped it, and the error code otherwise. Callbacks that arrive after
 * listening was cancelled are dropped.
 */
package unnamed;

import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;

import io.yash.meetube.tv.MainActivity;

import java.util.ArrayList;

public final class RecognitionHandler implements RecognitionListener {
    public final MainActivity activity;

    public RecognitionHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReadyForSpeech(Bundle params) {
        if (!activity.listeningCancelled) activity.notifyListening("ready", "");
    }

    @Override
    public final void onBeginningOfSpeech() {
    }

    @Override
    public final void onRmsChanged(float rmsdB) {
    }

    @Override
    public final void onBufferReceived(byte[] buffer) {
    }

    @Override
    public final void onEndOfSpeech() {
    }

    @Override
    public final void onError(int error) {
        if (activity.listeningCancelled) return;
        activity.listening = false;
        activity.webView.removeCallbacks(activity.listeningTimeout);
        if (activity.timedOut || error == SpeechRecognizer.ERROR_NO_MATCH || error == SpeechRecognizer.ERROR_SPEECH_TIMEOUT) activity.notifyListening("nothing", "");
        else activity.notifyListening("error", String.valueOf(error));
    }

    @Override
    public final void onResults(Bundle results) {
        if (activity.listeningCancelled) return;
        activity.listening = false;
        activity.webView.removeCallbacks(activity.listeningTimeout);
        activity.onSpeechResults(results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION));
    }

    @Override
    public final void onPartialResults(Bundle partialResults) {
        if (activity.listeningCancelled) return;
        ArrayList<String> matches = partialResults.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        if (matches != null && !matches.isEmpty()) activity.notifyListening("partial", matches.get(0));
    }

    @Override
    public final void onEvent(int eventType, Bundle params) {
    }
}
