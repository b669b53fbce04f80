// Stand-in for the iFlytek speech SDK's dictation recognizer (the cloud service and the
// microphone are not available here). The microphone stand-in is hear(words): what it was given
// is delivered when listening stops, as dictation results in the cloud's JSON format (one result
// per word, the last marked "ls":true), then onEndOfSpeech; nothing heard gives onError 10118.
package com.iflytek.cloud;

import android.content.Context;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {

    /** 10118: the session ended without any speech. */
    private static final int NO_SPEECH = 10118;

    /** What the microphone hears until the next session ends. */
    private static String heard;

    private final Map<String, String> params = new HashMap<>();

    /** The running session's listener, null when none runs. */
    private RecognizerListener session;

    public static void hear(String words) {
        heard = words;
    }

    public static SpeechRecognizer createRecognizer(Context context, InitListener listener) {
        SpeechRecognizer recognizer = new SpeechRecognizer();
        listener.onInit(ErrorCode.SUCCESS);
        return recognizer;
    }

    /** PARAMS with null clears all parameters. */
    public void setParameter(String key, String value) {
        if (SpeechConstant.PARAMS.equals(key) && value == null) {
            params.clear();
        } else {
            params.put(key, value);
        }
    }

    public String getParameter(String key) {
        return params.get(key);
    }

    public int startListening(RecognizerListener listener) {
        session = listener;
        listener.onBeginOfSpeech();
        return ErrorCode.SUCCESS;
    }

    public void stopListening() {
        RecognizerListener listener = session;
        if (listener == null) {
            return;
        }
        String words = end();
        if (words == null || words.trim().isEmpty()) {
            listener.onError(new SpeechError(NO_SPEECH, "No speech was heard."));
            return;
        }
        // Each word keeps the spaces after it, so the joined results give back what was heard.
        String[] chunks = words.trim().split("(?<=\\s)(?=\\S)");
        for (int i = 0; i < chunks.length; i++) {
            boolean last = i == chunks.length - 1;
            listener.onResult(new RecognizerResult("{\"sn\":" + (i + 1) + ",\"ls\":" + last
                    + ",\"bg\":0,\"ed\":0,\"ws\":[{\"bg\":0,\"cw\":[{\"sc\":0,\"w\":"
                    + JSONObject.quote(chunks[i]) + "}]}]}"), last);
        }
        listener.onEndOfSpeech();
    }

    public void cancel() {
        end();
    }

    public void destroy() {
        end();
    }

    /** Ends the running session, if any, and returns what the microphone heard during it. */
    private String end() {
        String words = null;
        if (session != null) {
            words = heard;
            heard = null;
            session = null;
        }
        return words;
    }
}
