/*
 * Resolves cloud metadata for S1 sensors and turns raw sensor readings into display text.
 * getS1CloudSensorInfo first tries a JSON file cached under SettingsEntity.S1_PATH. On a miss it
 * builds one request entity, and downLoadSingleSensor serializes it into a parameter string. An
 * AsyncTask then sends that string through BLAesHttpAccessor, and the first returned entry is
 * written back to the cache before the listener sees it. mTaskManager holds each in-flight request
 * under its parameter string so identical requests do not overlap.
 */
package com.talveren.smarthome.util;

import android.content.Context;
import android.os.AsyncTask;

import cn.com.broadlink.blnetworkdataparse.S1SensorInfo;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.talveren.common.entity.SettingsEntity;
import com.talveren.common.net.BLAesHttpAccessor;
import com.talveren.common.protocol.util.DataParseUtil;
import com.talveren.common.util.CommonUtil;
import com.talveren.common.util.ConvertUtil;
import com.talveren.common.util.FileUtil;
import com.talveren.common.util.LogUtil;
import com.talveren.smarthome.entity.S1BaseHeaderEntity;
import com.talveren.smarthome.entity.S1CloudSensorInfoEntity;
import com.talveren.smarthome.entity.S1CloudSubSensorInfoEntity;
import com.talveren.smarthome.entity.S1GetSensorInfoResultEntity;
import com.talveren.smarthome.entity.S1GetSensorParamEntity;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class S1SensorUtil {
	/**
	 * Performs the sensor/getinfo request for both downloadSensorInfo overloads, deserializing the
	 * reply into S1GetSensorInfoResultEntity.
	 */
	private BLAesHttpAccessor mBlAesHttpAccessor;
	/**
	 * Parses the cached sensor JSON in getS1CloudSensorInfo; the file itself is written with
	 * fastjson.
	 */
	private Gson mGson;
	/**
	 * In-flight tasks keyed by parameter string; entries are added in onPreExecute and removed in
	 * onPostExecute, both on the main thread, which is also where downLoadSingleSensor reads it.
	 */
	private Map<String, DowloadSensorInfoTask> mTaskManager = new HashMap<String, S1SensorUtil.DowloadSensorInfoTask>();
	
	/**
	 * One background fetch for one parameter string; it stays registered in mTaskManager while
	 * running and hands the raw result, which may be null, to its listener.
	 */
	class DowloadSensorInfoTask extends AsyncTask<Void, Void, S1GetSensorInfoResultEntity> {

		private String key;
		private OnLoadListener onLoadListener;
		
		public DowloadSensorInfoTask(String key, OnLoadListener onLoadListener) {
			this.key = key;
			this.onLoadListener = onLoadListener;
		}
		@Override
		protected void onPreExecute() {
			// Runs synchronously inside execute(), so the key is registered before
			// downLoadSingleSensor returns and an identical call made right after is skipped.
			mTaskManager.put(key, this);
		}

		@Override
		protected S1GetSensorInfoResultEntity doInBackground(Void... params) {
			return downloadSensorInfo(key);
		}
		
		@Override
		protected void onPostExecute(S1GetSensorInfoResultEntity result) {
			super.onPostExecute(result);
			// Removing the key before notifying lets the listener start a fresh request for the
			// same sensors.
			mTaskManager.remove(key);
			onLoadListener.onLoad(result);
		}
		
	}
	
	public S1SensorUtil(Context context) {
		mBlAesHttpAccessor = new BLAesHttpAccessor(context);
		mGson = new Gson();
	}
	
	/**
	 * Starts a fetch unless one with the same parameter string is already running, in which case
	 * this call's listener is never called. Must run on the main thread, as AsyncTask.execute
	 * requires.
	 */
	public void downLoadSingleSensor(List<S1GetSensorParamEntity> sensorParamList, OnLoadListener onLoadListener) {
		String key = getParamString(sensorParamList);
		if (!mTaskManager.containsKey(key)) {
			new DowloadSensorInfoTask(key, onLoadListener).execute();
		}
	}
	
	/**
	 * Returns the reply directly, so the caller waits for the request and should not be on the
	 * main thread; the list is serialized with getParamString first.
	 */
	public S1GetSensorInfoResultEntity downloadSensorInfo(List<S1GetSensorParamEntity> sensorParamList) {
		S1BaseHeaderEntity s1BaseHeader = new S1BaseHeaderEntity();
		return mBlAesHttpAccessor.execute(CommonUtil.getDistrictUrl("http://%1$s-clouddb.ibroadlink.com/sensor/getinfo"), s1BaseHeader, getParamString(sensorParamList), S1GetSensorInfoResultEntity.class);
	}
	
	public S1GetSensorInfoResultEntity downloadSensorInfo(String paramString) {
		S1BaseHeaderEntity s1BaseHeader = new S1BaseHeaderEntity();
		return mBlAesHttpAccessor.execute(CommonUtil.getDistrictUrl("http://%1$s-clouddb.ibroadlink.com/sensor/getinfo"), s1BaseHeader, paramString, S1GetSensorInfoResultEntity.class);
	}
	
	/**
	 * Builds both the request parameters and the task key: each non-null field of an entity
	 * becomes name=value joined by &, and entities are joined by #. Example: entities with a=1,b=2
	 * and a=3,b=4 give a=1&b=2#a=3&b=4; a null field is omitted.
	 */
	private String getParamString(List<S1GetSensorParamEntity> sensorParamList) {
		String resultBuffer = new String();
		try {
			for (S1GetSensorParamEntity entity : sensorParamList) {
				List<Field> heaFields = DataParseUtil.getFields(entity.getClass(), Object.class);
				for (Field f : heaFields) {
					f.setAccessible(true);
					if (f.get(entity) != null) {
						resultBuffer += f.getName();
						resultBuffer += "=";
						resultBuffer += f.get(entity);
						resultBuffer += "&";
					}
				}
				// Drops this entity's trailing & before the # separator is added.
				resultBuffer = resultBuffer.substring(0, resultBuffer.length() - 1);
				resultBuffer += "#";
			}
		} catch (Exception e) {
		}
		// Drops the final # so no separator follows the last entity.
		return resultBuffer.substring(0, resultBuffer.length() - 1).toString();
	}
	
    /**
	 * 解析16位的条形码，内容如下
	 * 
	 * 厂商id vendor_id 第4-6位
	 * 产品id product_id 第6-8位
	 * 设备id device_id  第8-16位
	 * 
	 * @param barcode 条形码
	 */
    public static S1GetSensorParamEntity splitBarcodeInfo(String barcode) {
    	// Upper-casing first lets a lower-case bl marker and lower-case hex digits pass the checks
    	// and parsing below.
    	barcode = barcode.toUpperCase();
		try {
			// Anything not exactly 16 characters long or lacking BL anywhere returns null.
			// Example: characters 4-5 "0A" give vendor 10, characters 6-7 "1F" give product 31,
			// and the last eight go to ConvertUtil.hexto10 for the device id.
			if (barcode.contains("BL") && barcode.length() == 16) {
				S1GetSensorParamEntity qrCodeEntity = new S1GetSensorParamEntity();
				qrCodeEntity.setVendorID(Integer.parseInt(barcode.substring(4, 6), 16));
				qrCodeEntity.setProductID(Integer.parseInt(barcode.substring(6, 8), 16));
				qrCodeEntity.setDeviceID(ConvertUtil.hexto10(barcode.substring(8, 16)));

				return qrCodeEntity;
			}
		} catch (Exception e) {
			// A non-hex field ends up here, and the method then returns null.
			LogUtil.e("Broadlink split Qr info Error->", e.getMessage(), e);
		}
		return null;
	}

	/**
	 * 
	 * @param qrcode 二维码标签，多个条形码以 - 分隔
	 */
	public static List<S1GetSensorParamEntity> splitQrcodeInfo(String qrcode) {
		// Each dash-separated part is parsed on its own; parts rejected by splitBarcodeInfo are
		// dropped, so the list may be empty but is never null.
		String qrcodes[] = qrcode.split("-");
		List<S1GetSensorParamEntity> list = new ArrayList<S1GetSensorParamEntity>();
		for (int i = 0; i < qrcodes.length; i++) {
			S1GetSensorParamEntity info = splitBarcodeInfo(qrcodes[i]);
			if (info != null) {
				list.add(info);
			}
		}
		return list;
	}
	/**
	 * 保存查询到的传感器到本地
	 * @param sensorInfo
	 */
	public void saveSensorInfoToLoaclFile(S1CloudSensorInfoEntity sensorInfo) {
		// This path must match the one read in getS1CloudSensorInfo, or saved entries are never
		// found.
		FileUtil.saveStringToFile(JSON.toJSONString(sensorInfo), SettingsEntity.S1_PATH + File.separator + sensorInfo.getVendor_id() + sensorInfo.getProduct_id() + sensorInfo.getDevice_id());
	}
	
	/**
	 *	获取传感器信息
	 * @param sensorInfo
	 */
	public void getS1CloudSensorInfo(S1SensorInfo sensorInfo, OnLoadSensorInfoListener onLoadSensorInfoListener) {
		// A null read means there is no cache file, and the network path is taken.
		String local = FileUtil.getStringByFile(SettingsEntity.S1_PATH + File.separator + sensorInfo.getVendor_id() + sensorInfo.getProduct_id() + sensorInfo.getDevice_id());
		S1CloudSensorInfoEntity cached = local == null ? null : mGson.fromJson(local, S1CloudSensorInfoEntity.class);
		// A local copy of this very sensor wins, and the network is used only on a cache miss. The ids
		// run together in the file name, so a file of another sensor with the same digits is a miss.
		if (cached != null && (sensorInfo.getVendor_id() + "_" + sensorInfo.getProduct_id() + "_" + sensorInfo.getDevice_id())
				.equals(cached.getVendor_id() + "_" + cached.getProduct_id() + "_" + cached.getDevice_id())) {
			// On a hit the listener runs synchronously, before this method returns.
			onLoadSensorInfoListener.onLoad(cached);
		} else {
			List<S1GetSensorParamEntity> list = new ArrayList<S1GetSensorParamEntity>();
			S1GetSensorParamEntity param = new S1GetSensorParamEntity();
			param.setDeviceID(sensorInfo.getDevice_id());
			param.setProductID(sensorInfo.getProduct_id());
			param.setVendorID(sensorInfo.getVendor_id());
			list.add(param);
			// On a miss the listener is called later on the main thread, and only if the reply is
			// non-null, has code 200 and a non-empty list; any other reply gives no callback.
			downLoadSingleSensor(list, new OnLoadListener() {
				
				@Override
				public void onLoad(S1GetSensorInfoResultEntity result) {
				
					if (result != null) {
						if (result.getCode() == 200) {
							if (result.getList() != null) {
								try {
									// Only the first entry is used because the request named a
									// single sensor; an empty list throws here and is only logged.
									S1CloudSensorInfoEntity sensorInfo = result.getList().get(0);
									saveSensorInfoToLoaclFile(sensorInfo);
									onLoadSensorInfoListener.onLoad(sensorInfo);
								} catch (Exception e) {
									LogUtil.e("download sensor info err", e.getMessage(), e);
								}
							}
						}
					}
				}
			});
		}
	}
	/**
	 *  根据主传感器的值，获取对应的名字
	 * @param subList
	 * @param masterValue
	 * @return
	 */
	public String getMasterSensorState(List<S1CloudSubSensorInfoEntity> subList, int masterValue) {
		// Scans for sub-sensors whose master field is 1: a cont type returns the value with its
		// unit appended (25 with unit % gives 25%); otherwise the value is matched against the
		// data entries. If no entry matches, the scan moves on; a non-numeric field returns null.
		try {

			for (S1CloudSubSensorInfoEntity sub : subList) {
				if (Integer.parseInt(sub.getMaster()) == 1) {
					if (sub.getType().equals("cont")) {
						return masterValue + sub.getUnit();
					} else {
						if (sub.getData() != null) {
							for (S1CloudSubSensorInfoEntity.DataInfo info : sub.getData()) {
								if (Integer.parseInt(info.getValue()) == masterValue) {
									return info.getName();
								}
							}
						}
					}
					
				}
			}


		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;

	}
	/**
	 * 根据对应的传感器类型和传感器值，获取传感器对应的状态（名字）
	 * @param subList 
	 * @param value
	 * @param sensorType
	 * @return
	 */
	public String getSensorState(List<S1CloudSubSensorInfoEntity> subList, int value, int sensorType, long subDeviceCount) {
		// Maps the sensor type to an index in subList, shifting down four per sub-device beyond
		// the first. Example: type 5 with subDeviceCount 2 gives 5 - 4 = 1, the second entry; an
		// index outside the list is caught and yields null.
		int whichSensor = (int) (sensorType - (subDeviceCount - 1) * 4);
		try {
			S1CloudSubSensorInfoEntity sub = subList.get(whichSensor);
			// Same cont-or-enumerated lookup as getMasterSensorState but on one chosen sub-sensor;
			// an unmatched value returns null.
			if (sub.getType().equals("cont")) {
				return value + sub.getUnit();
			} else {
				if (sub.getData() != null) {
					for (S1CloudSubSensorInfoEntity.DataInfo info : sub.getData()) {
						if (Integer.parseInt(info.getValue()) == value) {
							return info.getName();
						}
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;

	}
	
	public String getSensroName(S1SensorInfo info, ArrayList<S1SensorInfo> mS1SensorInfoList) {
		String sensorName = "";
		for (S1SensorInfo s1Info : mS1SensorInfoList) {
			if (s1Info.getDevice_id() == info.getDevice_id()) {
				try {
					// The name is kept as bytes; trim also strips NUL characters, since it removes
					// every leading and trailing character at or below a space.
					sensorName = new String(s1Info.getName(), "utf-8").trim();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				break;
			}
		}
		return sensorName;
	}
	
	public long getSensorIndex(S1SensorInfo info, ArrayList<S1SensorInfo> mS1SensorInfoList) {
		// Returns 0 when no entry matches, the same value an entry with index 0 yields.
		long sensorType = 0;
		for (S1SensorInfo s1Info : mS1SensorInfoList) {
			if (s1Info.getDevice_id() == info.getDevice_id()) {
				sensorType = s1Info.getIndex();
				break;
			}
		}
		return sensorType;
	}
	
	public interface OnLoadListener {
		public void onLoad(S1GetSensorInfoResultEntity result);
	}
	
	/**
	 * Receives one sensor's metadata, from the cache or from the first entry of a successful
	 * reply.
	 */
	public interface OnLoadSensorInfoListener {
		public void onLoad(S1CloudSensorInfoEntity result);
	}
}
