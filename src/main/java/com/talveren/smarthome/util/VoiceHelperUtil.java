/*
 * Drives one shared speech recognizer bound to the Baidu recognition service. It is built once in
 * the static initializer, together with an intent whose extras come from the default shared
 * preferences. buttonClick moves a status value held in VoiceConstantEntity through start, stop
 * and cancel, and results reach MyRecognitionListener and its callback. getVoiceCmd turns a raw
 * result into a VoiceCmdEntity, and getAirCmd maps that entity to parallel lists of
 * air-conditioner option names and values.
 */
package com.talveren.smarthome.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.SpeechRecognizer;

import com.alibaba.fastjson.JSON;
import com.baidu.speech.VoiceRecognitionService;
import com.talveren.common.protocol.entity.DeviceControlParamEntity;
import com.talveren.common.util.CommonUtil;
import com.talveren.smarthome.R;
import com.talveren.smarthome.application.GreeCommonApplication;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.entity.VoiceCmdEntity;
import com.talveren.smarthome.entity.VoiceConstantEntity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VoiceHelperUtil {

	private static MyRecognitionListener myRecognitionListener;
	private static SpeechRecognizer speechRecognizer;
	private static Intent intent;
	
	static {
		// Runs on first use of the class, so the application context must already be available by
		// then.
		myRecognitionListener = new MyRecognitionListener(GreeCommonApplication.getAppContext());
		speechRecognizer = SpeechRecognizer.createSpeechRecognizer(GreeCommonApplication.getAppContext(),new ComponentName(GreeCommonApplication.getAppContext(), VoiceRecognitionService.class) );
		speechRecognizer.setRecognitionListener(myRecognitionListener);
		intent = new Intent();
		// Preferences are read only here; later changes apply only if bindParams is called again
		// on this intent.
		bindParams(intent);
	}

	/**
	 * Passes a results Bundle to the shared listener, so it is handled the same way as results
	 * from the in-process recognizer.
	 */
	public static void onResults(Bundle results){
		myRecognitionListener.onResults(results);
	}
	
    public static void bindParams(Intent intent) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(GreeCommonApplication.getAppContext());
        if (sp.getBoolean("tips_sound", true)) {
        }
        if (sp.getBoolean("infile", false)) {
            // Only the text before the first comma is kept, e.g. "16000,x" becomes "16000"; an
            // empty value leaves the default of 8000.
            String tmp = sp.getString("sample", "").replaceAll(",.*", "").trim();
            int sample = 8000;
            if (!(tmp == null || "".equals(tmp))) {
                // A non-numeric value makes parseInt throw here, and nothing in this method
                // catches it.
                sample = Integer.parseInt(tmp);
            }
            // Only 8000 and 16000 choose a test input file; any other rate adds no infile extra.
            if (sample == 8000) {
                intent.putExtra("infile", "res:///com/baidu/android/voicedemo/8k_test.pcm");
            } else if (sample == 16000) {
                intent.putExtra("infile", "res:///com/baidu/android/voicedemo/16k_test.pcm");
            }
        }
        if (sp.getBoolean("outfile", false)) {
            intent.putExtra("outfile", "sdcard/outfile.pcm");
        }
        if (sp.contains("sample")) {
            String tmp = sp.getString("sample", "").replaceAll(",.*", "").trim();
            if (!(tmp == null || "".equals(tmp))) {
                intent.putExtra("sample", Integer.parseInt(tmp));
            }
        }
        if (sp.contains("language")) {
            String tmp = sp.getString("language", "").replaceAll(",.*", "").trim();
            if (!(tmp == null || "".equals(tmp))) {
                intent.putExtra("language", tmp);
            }
        }
        intent.putExtra("nlu", "enable");
        if (sp.contains("vad")) {
            String tmp = sp.getString("vad", "").replaceAll(",.*", "").trim();
            if (!(tmp == null || "".equals(tmp))) {
                intent.putExtra("vad", tmp);
            }
        }
        // The prop value is kept as text so that the offline block below can choose a
        // language-model path from it.
        String prop = null;
        if (sp.contains("prop")) {
            String tmp = sp.getString("prop", "").replaceAll(",.*", "").trim();
            if (!(tmp == null || "".equals(tmp))) {
                intent.putExtra("prop", Integer.parseInt(tmp));
                prop = tmp;
            }
        }

        // offline asr
        {
            // This block always runs. The lm-res path is added only when prop is 10060 or 20000.
            intent.putExtra("asr-base-file-path", "/sdcard/easr/s_1");
                intent.putExtra("license-file-path", "/sdcard/easr/license-tmp-20150530.txt");
                if (null != prop) {
                    int propInt = Integer.parseInt(prop);
                    if (propInt == 10060) {
                        intent.putExtra("lm-res-file-path", "/sdcard/easr/s_2_Navi");
                    } else if (propInt == 20000) {
                        intent.putExtra("lm-res-file-path", "/sdcard/easr/s_2_InputMethod");
                    }
                }
                intent.putExtra("slot-data", buildTestSlotData());
        }
    }
    
    
    /**
     * Builds a JSON object with five keys, each mapped to an array of two fixed strings, and
     * returns it as text for the slot-data extra.
     */
    private static String buildTestSlotData() {
        JSONObject slotData = new JSONObject();
        JSONArray name = new JSONArray().put("\ufffd\ufffd\u04ff\u022a").put("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
        JSONArray song = new JSONArray().put("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd").put("\ufffd\ufffd\ufffd\ufffd\u0469");
        JSONArray artist = new JSONArray().put("\ufffd\u073d\ufffd\ufffd\ufffd").put("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
        JSONArray app = new JSONArray().put("\ufffd\u05bb\ufffd\ufffd\u0676\ufffd").put("\ufffd\u0676\u0235\ufffd\u037c");
        JSONArray usercommand = new JSONArray().put("\ufffd\u0635\ufffd").put("\ufffd\ufffd\ufffd\ufffd");
        // A JSONException is ignored, so the returned text holds whatever keys were added before
        // it.
        try {
            slotData.put("name", name);
            slotData.put("song", song);
            slotData.put("artist", artist);
            slotData.put("app", app);
            slotData.put("usercommand", usercommand);
        } catch (JSONException e) {

        }
        return slotData.toString();
    }

    
    /**
     * When the network flag is false, only a toast is shown. With api true, the shared intent goes
     * to the in-process recognizer; otherwise the recognition activity is started for a result.
     */
    public static void Recongnizer_start(Activity context,boolean api) {
		//联网检测
		if(CheckNetworkIsAvailableUtil.networkIsAvailable){
			if(api){
				VoiceConstantEntity.speechEndTime = -1;
				speechRecognizer.startListening(intent);
			}else{
				//使用语音输入窗口
				intent.setAction("com.baidu.action.RECOGNIZE_SPEECH");
				// setAction changes the shared intent, so later startListening calls also carry
				// this action. The result comes back to the activity with request code 1.
				context.startActivityForResult(intent, 1);
			}
		}else{
			CommonUtil.toastShow(context,R.string.network_is_not_avaliable);
		}
	}
	
	
	public static void Recongnizer_stop() {
		// stopListening ends capture but, unlike cancel, still lets the recognizer deliver a
		// result.
		speechRecognizer.stopListening();
	}
	
	
	public static void Recongnizer_cancel() {
		speechRecognizer.cancel();
		VoiceConstantEntity.status = 0;
	}
	
	public static void voiceCancel(){
		Recongnizer_stop();
		// Unlike Recongnizer_cancel, this sets the status to 5, so the next button click cancels
		// and returns to 0.
		VoiceConstantEntity.status = 5;
		
	}
	
	/**
	 * The status changes as follows: 0 starts and becomes 2; 2, 3 and 5 cancel and become 0; 4
	 * stops and becomes 5. Any other value, such as 1, does nothing.
	 */
	public static void buttonClick(Activity context,boolean api) {
		switch (VoiceConstantEntity.status) {
			case 0:
				Recongnizer_start(context,api);
				// The status is set even when Recongnizer_start only showed the no-network toast,
				// so the next click cancels and resets to 0.
				VoiceConstantEntity.status = 2;
				break;
			case 2:
				Recongnizer_cancel();
				VoiceConstantEntity.status = 0;
				break;
			case 3:
				Recongnizer_cancel();
				VoiceConstantEntity.status = 0;
				break;
			case 4:
				Recongnizer_stop();
				VoiceConstantEntity.status = 5;
				break;
			case 5:
				Recongnizer_cancel();
				VoiceConstantEntity.status = 0;
				break;

		}
	}

	public static void setRecognitionCallback(MyRecognitionListener.RecognitionCallback recCallback) {
		myRecognitionListener.setRecognitionCallback(recCallback);
	}

	
	//解析语音识别原始结果，获取语音对象
	public static VoiceCmdEntity getVoiceCmd(String origin_result){
		// The raw text is JSON with a "content" string, which is itself JSON whose "json_res"
		// string is JSON again, holding a "results" array. Each string is parsed in turn.
		String result;
		VoiceCmdEntity voice_Cmd;
		try {
			JSONObject jObject = new JSONObject(origin_result);
			result = jObject.getString("content");
			//Object内容解析
			jObject = new JSONObject(result);
			result = jObject.getString("json_res");
			jObject = new JSONObject(result);
			JSONArray result_arry = jObject.getJSONArray("results");
			// Returns on the first element, so only results[0] is ever used; an empty array falls
			// through to null.
			for(int i=0; i<result_arry.length();i++){
				result = result_arry.get(i).toString();
				//读取领域
				jObject = new JSONObject(result);
				// The value is discarded. The call only makes a result without "domain" throw
				// JSONException, which is caught and gives null.
				jObject.getString("domain");
				// fastjson failures are not org.json JSONException, so they are not caught here.
				voice_Cmd = JSON.parseObject(result, VoiceCmdEntity.class);
				return voice_Cmd;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	
	/**
	 * 格力空调语音指令集合处理
	 */
	public static DeviceControlParamEntity<Integer> getAirCmd(VoiceCmdEntity voice_Cmd){
		//控制参数
		DeviceControlParamEntity<Integer> param = new DeviceControlParamEntity<Integer>();
		//主要内容
		if(voice_Cmd.domain.equals("air_conditioning")){
			// The branch depends on which of action_time, settingtype and value are set. If none
			// is set, power is switched by intent; if only action_time is set, it is a timer;
			// anything else goes to the value and settingtype checks. Each name added to opt is
			// paired with the value added to p at the same index. Domains other than
			// air_conditioning return an empty param.
			if((voice_Cmd.object.action_time==null)&&(voice_Cmd.object.settingtype==null)&&(voice_Cmd.object.value==null)){
				//Pow
				if("open".equals(voice_Cmd.intent)){
					// Sets Pow to 1 for "open" and 0 for "close"; any other intent adds nothing.
					param.getOpt().add("Pow");
					param.getP().add(1);
				}else if("close".equals(voice_Cmd.intent)){
					param.getOpt().add("Pow");
					param.getP().add(0);
				}
			}else if((voice_Cmd.object.action_time!=null)&&(voice_Cmd.object.settingtype==null)&&(voice_Cmd.object.value==null)){
				//定时器
				String[] strs = voice_Cmd.object.action_time.split(":");
				// Both parts of action_time are parsed, but the numbers are not used, so this
				// branch adds no option. A time with no colon splits into one element, and strs[1]
				// then throws an index exception that this catch does not handle.
				try {
					Integer.parseInt(strs[0]);
					Integer.parseInt(strs[1]);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}else{
				// Values are checked before settingtype, so a matching value wins. The mode codes
				// are: automatic 0, refrigeration 1, dehumidification 2, air_supply 3, heating 4.
				if("automatic".equals(voice_Cmd.object.value)){//Mod【自动】
					param.getOpt().add("Mod");
					param.getP().add(0);
				}else if("dehumidification".equals(voice_Cmd.object.value)){//Mod【除湿】
					param.getOpt().add("Mod");
					param.getP().add(2);
				}else if("air_supply".equals(voice_Cmd.object.value)){//Mod【送风】
					param.getOpt().add("Mod");
					param.getP().add(3);
				}else if("heating".equals(voice_Cmd.object.value)){//Mod【制热】
					param.getOpt().add("Mod");
					param.getP().add(4);
				}else if("refrigeration".equals(voice_Cmd.object.value)){//Mod【制冷】
					param.getOpt().add("Mod");
					param.getP().add(1);
				}else if("sleep".equals(voice_Cmd.object.value)){//sleep【睡眠】
					// Sleep switches on with intent "set", not "open", and sends SwhSlp and SlpMod
					// together, both 1 or both 0.
					if("set".equals(voice_Cmd.intent)){//睡眠打开
						param.getOpt().add("SwhSlp");
						param.getP().add(1);
						param.getOpt().add("SlpMod");
						param.getP().add(1);
					}else if("close".equals(voice_Cmd.intent)){//睡眠关闭
						param.getOpt().add("SwhSlp");
						param.getP().add(0);
						param.getOpt().add("SlpMod");
						param.getP().add(0);
					}
				}else if("super".equals(voice_Cmd.object.value)){//super【超强】开关
					if("set".equals(voice_Cmd.intent)){//超强打开
						param.getOpt().add("Tur");
						param.getP().add(1);
					}else if("close".equals(voice_Cmd.intent)){//超强关闭
						param.getOpt().add("Tur");
						param.getP().add(0);
					}
				}else if("silent".equals(voice_Cmd.object.value)){//silent【静音】
					if("set".equals(voice_Cmd.intent)){//静音打开
						param.getOpt().add("Quiet");
						param.getP().add(1);
					}else if("close".equals(voice_Cmd.intent)){//静音关闭
						param.getOpt().add("Quiet");
						param.getP().add(0);
					}
				}else if("set_wind_speed".equals(voice_Cmd.object.settingtype)){
					// high_wind gives 5, and low_wind and automatic_wind give 1. Any other value
					// is parsed as a number, e.g. "3" gives 3, and unparseable text falls back to
					// 1. No range check is applied, so "9" sends 9.
					int value = 1;
					if("high_wind".equals(voice_Cmd.object.value)){//设置风速【强】
						value = 5;
					}else if("low_wind".equals(voice_Cmd.object.value)){//设置风速【弱】
						value = 1;
					}else if("automatic_wind".equals(voice_Cmd.object.value)){//设置风速【自动】
						value = 1;
					}else{
						try {
							value = Integer.parseInt(voice_Cmd.object.value);//设置风速
						} catch (NumberFormatException e) {
							e.printStackTrace();
							value = 1;
						}
					}
					param.getOpt().add("WdSpd");
					param.getP().add(value);
				}else if("wind_speed".equals(voice_Cmd.object.settingtype)){
					// Unlike set_wind_speed, values other than high_wind and low_wind are not
					// parsed and send 0, e.g. "3" gives WdSpd 0.
					int value = 0;
					if("high_wind".equals(voice_Cmd.object.value)){//设置风速【强】
						value = 5;
					}else if("low_wind".equals(voice_Cmd.object.value)){
						value = 1;
					}
					param.getOpt().add("WdSpd");
					param.getP().add(value);
				}else if(("raise_wind_speed".equals(voice_Cmd.object.settingtype))
						||("reduce_wind_speed".equals(voice_Cmd.object.settingtype))){//风速【调高】【调低】
					//不做处理
				}else if("light".equals(voice_Cmd.object.value)){
					if("set".equals(voice_Cmd.intent)){
						param.getOpt().add("Lig");
						param.getP().add(1);
					}else if("close".equals(voice_Cmd.intent)){
						param.getOpt().add("Lig");
						param.getP().add(0);
					}
				}else if("set_temperature".equals(voice_Cmd.object.settingtype)){
					// The option is added only after parseInt succeeds, so a non-numeric value
					// leaves both lists unchanged.
					try {
						int value = Integer.parseInt(voice_Cmd.object.value);//设置温度
						param.getOpt().add("SetTem");
						param.getP().add(value);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}else if("raise_temperature".equals(voice_Cmd.object.settingtype)){//调高温度
					if(voice_Cmd.object.value!=null){
						try {
							int value = Integer.parseInt(voice_Cmd.object.value);
							param.getOpt().add("SetTem");
							// Adds the spoken amount to the controlled device's current
							// temperature, e.g. 24 and "2" give 26, with no limit applied.
							// mControlDevice must be a ManageDeviceEntity for the cast to work.
							param.getP().add(((ManageDeviceEntity) GreeCommonApplication.mControlDevice).getGreeAcInfo().getTem() + value);
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}
				}else if("reduce_temperature".equals(voice_Cmd.object.settingtype)){//调低温度
					if(voice_Cmd.object.value!=null){
						try {
							int value = Integer.parseInt(voice_Cmd.object.value);
							param.getOpt().add("SetTem");
							// Works like raising the temperature but subtracts the amount, e.g. 24
							// and "2" give 22.
							param.getP().add(((ManageDeviceEntity) GreeCommonApplication.mControlDevice).getGreeAcInfo().getTem() - value);
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}
				}else if("up_and_down".equals(voice_Cmd.object.value)){
					if("set".equals(voice_Cmd.intent)){//上下导风打开
						param.getOpt().add("SwUpDn");
						param.getP().add(1);
					}else if("close".equals(voice_Cmd.intent)){//上下导风关闭
						param.getOpt().add("SwUpDn");
						param.getP().add(0);
					}
				}else if("left_and_righ".equals(voice_Cmd.object.value)){//左右导风
					if("set".equals(voice_Cmd.intent)){
						param.getOpt().add("SwingLfRig");
						param.getP().add(1);
					}else if("close".equals(voice_Cmd.intent)){
						param.getOpt().add("SwingLfRig");
						param.getP().add(0);
					}
				}
			}
		}
		// Empty opt and p lists mean the command matched nothing that sets an option.
		return param;
	}
}
