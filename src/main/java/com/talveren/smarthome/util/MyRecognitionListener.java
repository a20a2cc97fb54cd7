/*
 * Receives Android SpeechRecognizer callbacks, logs each stage and forwards it to a
 * RecognitionCallback. It also writes progress codes into the shared static
 * VoiceConstantEntity.status: 3 when ready, 4 at speech start, 5 at speech end, and 0 after an
 * error or results. setRecognitionCallback must be called before recognition starts, because most
 * handlers call recCallBack without a null check. Final results are split into success or failure
 * by whether the engine's "origin_result" text contains "air_conditioning".
 */
package com.talveren.smarthome.util;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;

import com.talveren.common.util.LogUtil;
import com.talveren.smarthome.entity.VoiceConstantEntity;

import java.util.ArrayList;
import java.util.Arrays;

public class MyRecognitionListener implements RecognitionListener {
	private static final String TAG = "MyRecognitionListener";
	private long speechEndTime;
	private long speechStartTime;
	Handler handler = new Handler();
	private Context context;

	public MyRecognitionListener(Context context) {
		super();
		this.context = context;
	}

	RecognitionCallback recCallBack;

	public void setRecognitionCallback(RecognitionCallback reccallBack) {

		recCallBack = reccallBack;
	}

	@Override
	public void onReadyForSpeech(Bundle params) {
		// Other code can read this static field to learn the recognizer's stage.
		VoiceConstantEntity.status = 3;
		print("准备就绪，可以开始说话");
		recCallBack.onReadyForSpeech();
	}

	@Override
	public void onBeginningOfSpeech() {
		VoiceConstantEntity.status = 4;
		speechStartTime = System.currentTimeMillis();
		print("检测到用户的已经开始说话");
	}

	@Override
	public void onRmsChanged(float rmsdB) {
	}

	@Override
	public void onBufferReceived(byte[] buffer) {
	}

	@Override
	public void onEndOfSpeech() {
		speechEndTime = System.currentTimeMillis();
		VoiceConstantEntity.status = 5;
		print("检测到用户的已经停止说话");
		recCallBack.onEndOfSpeech();
	}

	@Override
	public void onError(int error) {
		VoiceConstantEntity.status = 0;
		StringBuilder sb = new StringBuilder();
		// Known codes get a description, and ":" plus the raw code is always appended. An unlisted
		// code produces just the colon and the number.
		switch (error) {
		case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
			sb.append("连接超时");
			break;
		case SpeechRecognizer.ERROR_NETWORK:
			sb.append("网络问题");
			break;
		case SpeechRecognizer.ERROR_AUDIO:
			sb.append("音频问题");
			break;
		case SpeechRecognizer.ERROR_SERVER:
			sb.append("服务端错误");
			break;
		case SpeechRecognizer.ERROR_CLIENT:
			sb.append("其它客户端错误");
			break;
		case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
			sb.append("没有语音输入");
			break;
		case SpeechRecognizer.ERROR_NO_MATCH:
			sb.append("没有匹配的识别结果");
			break;
		case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
			sb.append("引擎忙");
			break;
		case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
			sb.append("权限不足");
			break;
		}
		sb.append(":" + error);
		recCallBack.onERROR(sb.toString());

	}

	@Override
	public void onResults(Bundle results) {
		// The raw bundle is forwarded before classification, so the callback receives both
		// onResults and then onSucces or onFailure.
		recCallBack.onResults(results);
		long end2finish = System.currentTimeMillis()
				- VoiceConstantEntity.speechEndTime;
		VoiceConstantEntity.status = 0;
		// The bundle must contain the recognition list and an "origin_result" string, because both
		// are used without null checks.
		ArrayList<String> nbest = results
				.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
		print("识别成功："
				+ Arrays.toString(nbest.toArray(new String[nbest.size()])));

		String origin_result = results.getString("origin_result");
		LogUtil.i("origin_result", origin_result);
		if (origin_result.contains("air_conditioning")) {
			recCallBack.onSucces(origin_result);
		} else {
			recCallBack.onFailure();
		}

		if (end2finish < 60 * 1000) {
			String s = "(waited " + end2finish + "ms)";
		}
	}

	@Override
	public void onPartialResults(Bundle partialResults) {
		ArrayList<String> nbest = partialResults
				.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
		// Empty partial lists are skipped. A list ["turn on"] is forwarded as the string "[turn
		// on]".
		if (nbest.size() > 0) {
			recCallBack.onPartialResults(Arrays.toString(nbest
					.toArray(new String[0])));
			print("~临时识别结果：" + Arrays.toString(nbest.toArray(new String[0])));
		}
	}

	@Override
	public void onEvent(int eventType, Bundle params) {
		switch (eventType) {
		// 引擎切换
		case 12:
			// An engine_type of 0 is logged as online, and any other value as offline.
			int type = params.getInt("engine_type");
			print("*引擎切换至" + (type == 0 ? "在线" : "离线"));
			break;
		// 识别出错
		case 11:
			// Concatenating with "" turns a missing reason into the text "null" instead of
			// throwing.
			String reason = params.get("reason") + "";
			print("EVENT_ERROR, " + reason);
			break;
		}
	}

	public void print(String msg) {
		LogUtil.d(TAG, "----" + msg);
	}

	public interface RecognitionCallback {

		void onPartialResults(String code);

		void onResults(Bundle results);

		void onERROR(String code);

		void onReadyForSpeech();

		void onSucces(String real_result);

		void onFailure();

		void onEndOfSpeech();

	}

}
