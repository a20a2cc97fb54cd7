package com.talveren.smarthome.util;

import android.speech.tts.TextToSpeech;

import com.talveren.smarthome.application.GreeCommonApplication;

/**
 * Reads a short confirmation aloud through the system speech engine; a text given before the
 * engine is ready is spoken once it is.
 */
public class SpeechSynthesizerHelperUtil {
	private static TextToSpeech sTts;
	private static boolean sReady;
	private static String sPending;

	public static synchronized void speak(String text) {
		if (sTts == null) {
			sPending = text;
			sTts = new TextToSpeech(GreeCommonApplication.getAppContext(), new TextToSpeech.OnInitListener() {
				@Override
				public void onInit(int status) {
					synchronized (SpeechSynthesizerHelperUtil.class) {
						sReady = status == TextToSpeech.SUCCESS;
						if (sReady && sPending != null) sTts.speak(sPending, TextToSpeech.QUEUE_FLUSH, null, null);
						sPending = null;
					}
				}
			});
		} else if (sReady) {
			sTts.speak(text, TextToSpeech.QUEUE_FLUSH, null, null);
		} else {
			sPending = text;
		}
	}
}
