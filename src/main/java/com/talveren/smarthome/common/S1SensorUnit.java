/*
 * Looks up cloud descriptions of S1 sensors and turns raw sensor readings into display text.
 * Sensor ids come from 16-character barcodes, which are parsed into S1GetSensorParam objects. A
 * list of these is flattened into a query string that is both the request body and the key of a
 * running download. getS1CloudSensorInfo first reads a JSON file cached for that sensor. On a miss
 * it downloads through an AsyncTask, saves the first result to that file and hands it to the
 * listener. The state and name helpers match values against the cloud sub-sensor list or a local
 * sensor list.
 */
package com.talveren.smarthome.common;

import android.content.Context;
import android.os.AsyncTask;

import cn.com.broadlink.blnetworkdataparse.S1SensorInfo;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.talveren.net.lib.http.DataParseUtils;
import com.talveren.smarthome.net.BLAesHttpAccessor;
import com.talveren.smarthome.net.data.S1BaseHeader;
import com.talveren.smarthome.net.data.S1CloudSensorInfo;
import com.talveren.smarthome.net.data.S1CloudSubSensorInfo;
import com.talveren.smarthome.net.data.S1CloudSubSensorInfo.DataInfo;
import com.talveren.smarthome.net.data.S1GetSensorInfoResult;
import com.talveren.smarthome.net.data.S1GetSensorParam;
import com.talveren.smarthome.udp.Other;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class S1SensorUnit {

	private BLAesHttpAccessor mBlAesHttpAccessor;
	/**
	 * Running downloads keyed by their param string; an entry is added in onPreExecute and removed
	 * in onPostExecute.
	 */
	private Map<String, DowloadSensorInfoTask> mTaskManager = new HashMap<String, DowloadSensorInfoTask>();
	/**
	 * Used only to read cached sensor files back, while saving writes them with fastjson's JSON.
	 */
	private Gson mGson;

	public S1SensorUnit(Context context) {
		mBlAesHttpAccessor = new BLAesHttpAccessor(context);
		mGson = new Gson();
	}

	/**
	 * A second call with the same ids while a download is running is dropped, and its listener is
	 * never called.
	 */
	public void downLoadSingleSensor(List<S1GetSensorParam> list, OnLoadListener listener) {
		String key = getParamString(list);
		if (!mTaskManager.containsKey(key)) {
			DowloadSensorInfoTask downloadSensorInfoTask = new DowloadSensorInfoTask(key, listener);
			downloadSensorInfoTask.execute();
		}
	}

	class DowloadSensorInfoTask extends AsyncTask<Void, Void, S1GetSensorInfoResult> {
		private String key;
		private OnLoadListener onLoadListener;

		public DowloadSensorInfoTask(String key, OnLoadListener onLoadListener) {
			this.key = key;
			this.onLoadListener = onLoadListener;
		}

		@Override
		protected void onPreExecute() {
			// onPreExecute runs inside execute(), so the key is in the map before
			// downLoadSingleSensor returns and a repeated call sees it.
			mTaskManager.put(key, this);
		}

		@Override
		protected S1GetSensorInfoResult doInBackground(Void... params) {
			return downloadSensorInfo(key);
		}

		@Override
		protected void onPostExecute(S1GetSensorInfoResult result) {
			super.onPostExecute(result);
			// Removed before the listener runs, so the listener may start a new download for the
			// same ids.
			mTaskManager.remove(key);
			onLoadListener.onLoad(result);
		}
	}

	public interface OnLoadListener {
		public void onLoad(S1GetSensorInfoResult s1GetSensorInfoResult);
	}

	public interface OnLoadSensorInfoListener {
		public void onLoad(S1CloudSensorInfo s1CloudSensorInfo);
	}

	/**
	 * Blocking request on the calling thread. The list is flattened by getParamString first, so
	 * this sends the same body as the String overload given that key.
	 */
	public S1GetSensorInfoResult downloadSensorInfo(List<S1GetSensorParam> list) {
		S1BaseHeader baseHeader = new S1BaseHeader();
		S1GetSensorInfoResult s1GetSensorInfoResult = mBlAesHttpAccessor.execute(
				CommonUnit.getDistrictUrl("http://%1$s-clouddb.ibroadlink.com/sensor/getinfo"), baseHeader, getParamString(list),
				S1GetSensorInfoResult.class);
		return s1GetSensorInfoResult;
	}

	/**
	 * Takes a param string that is already built, as the task passes its key.
	 */
	public S1GetSensorInfoResult downloadSensorInfo(String param) {
		S1BaseHeader baseHeader = new S1BaseHeader();
		S1GetSensorInfoResult s1GetSensorInfoResult = mBlAesHttpAccessor.execute(
				CommonUnit.getDistrictUrl("http://%1$s-clouddb.ibroadlink.com/sensor/getinfo"), baseHeader, param,
				S1GetSensorInfoResult.class);
		return s1GetSensorInfoResult;
	}

	/**
	 * Builds name=value for each non-null field of each param. Pairs are joined with '&' and
	 * params with '#': per param the last '&' is cut and '#' appended, and at the end the last '#'
	 * is cut. Example: two params with fields a=1,b=2 and a=3 give "a=1&b=2#a=3". Field order is
	 * whatever DataParseUtils.getFields returns.
	 */
	private String getParamString(List<S1GetSensorParam> list) {
		String resultBuffer = new String();
		try {
			for (S1GetSensorParam s1GetSensorParam : list) {
				List<Field> heaFields = DataParseUtils.getFields(s1GetSensorParam.getClass(), Object.class);
				Field field;
				for (Iterator iterator = heaFields.iterator(); iterator.hasNext();) {
					field = (Field) iterator.next();
					field.setAccessible(true);
					// Null fields are left out entirely, so unset ids do not appear in the query.
					if (field.get(s1GetSensorParam) == null)
						continue;
					resultBuffer = new StringBuilder(String.valueOf(resultBuffer)).append(field.getName()).toString();
					resultBuffer = new StringBuilder(String.valueOf(resultBuffer)).append("=").toString();
					resultBuffer = new StringBuilder(String.valueOf(resultBuffer)).append(field.get(s1GetSensorParam)).toString();
					resultBuffer = new StringBuilder(String.valueOf(resultBuffer)).append("&").toString();
				}
				resultBuffer = resultBuffer.substring(0, resultBuffer.length() - 1);
				resultBuffer = new StringBuilder(String.valueOf(resultBuffer)).append("#").toString();
			}

		} catch (Exception e) {
		}
		return resultBuffer.substring(0, resultBuffer.length() - 1).toString();
	}

	/**
	 * 拆解二维码
	 * 
	 * @param rm2Info
	 * @return
	 */
	public static S1GetSensorParam splitBarcodeInfo(String rm2Info) {
		// The input is upper-cased first, so lower-case hex and "bl" are accepted. It must be 16
		// characters long and contain "BL" anywhere, and characters 0-3 are not parsed. Characters
		// 4-5 and 6-7 are the hex vendor and product ids, and 8-15 go to Other.hexto10 as the
		// device id. Example: "BL000A1F" followed by eight more characters gives vendor 10 and
		// product 31.
		String Rm2InfoToUpper = rm2Info.toUpperCase();
		try {
			if (Rm2InfoToUpper.contains("BL") && Rm2InfoToUpper.length() == 16) {
				S1GetSensorParam s1GetSensorParam = new S1GetSensorParam();
				s1GetSensorParam.setVendorID(Integer.parseInt(Rm2InfoToUpper.substring(4, 6), 16));
				s1GetSensorParam.setProductID(Integer.parseInt(Rm2InfoToUpper.substring(6, 8), 16));
				s1GetSensorParam.setDeviceID(Other.hexto10(Rm2InfoToUpper.substring(8, Rm2InfoToUpper.length())));
				return s1GetSensorParam;
			}
		} catch (Exception e) {
			// Bad hex is logged and falls through to null, the same result as a wrong length.
			LogUnit.e("Broadlink split Qr info Error->", e.getMessage(), e);
		}
		return null;
	}

	public static List<S1GetSensorParam> splitQrcodeInfo(String qrCode) {
		// Pieces separated by '-' are parsed one by one and invalid ones are skipped, so the list
		// may be empty but is never null.
		String[] qrList = qrCode.split("-");
		List<S1GetSensorParam> list = new ArrayList<S1GetSensorParam>();
		for (int i = 0; i < qrList.length; i++) {
			S1GetSensorParam s1GetSensorParam = splitBarcodeInfo(qrList[i]);
			if (s1GetSensorParam != null) {
				list.add(s1GetSensorParam);
			}
		}
		return list;
	}

	public void saveSensorInfoToLoaclFile(S1CloudSensorInfo s1CloudSensorInfo) {
		// The file name is the three ids run together with no separator; getS1CloudSensorInfo
		// reads the same path.
		FileUtils.saveStringToFile(JSON.toJSONString(s1CloudSensorInfo),
				Settings.S1_PATH + File.separator + String.valueOf(s1CloudSensorInfo.getVendor_id()) + s1CloudSensorInfo.getProduct_id()
						+ s1CloudSensorInfo.getDevice_id());
	}

	public void getS1CloudSensorInfo(final S1SensorInfo s1SensorInfo, final OnLoadSensorInfoListener onLoadSensorInfoListener) {
		String json = FileUtils.getStringByFile(Settings.S1_PATH + File.separator + String.valueOf(s1SensorInfo.getVendor_id())
				+ s1SensorInfo.getProduct_id() + s1SensorInfo.getDevice_id());
		// A missing file gives null and goes straight to the download.
		S1CloudSensorInfo cached = json == null ? null : mGson.fromJson(json, S1CloudSensorInfo.class);
		// A cache hit calls the listener synchronously. A miss calls it later on the UI thread,
		// and only when the code is 200 and the list is non-null. Otherwise it is never called.
		// The ids run together in the file name, so a file of another sensor with the same digits
		// is a miss.
		if (cached != null && (s1SensorInfo.getVendor_id() + "_" + s1SensorInfo.getProduct_id() + "_" + s1SensorInfo.getDevice_id())
				.equals(cached.getVendor_id() + "_" + cached.getProduct_id() + "_" + cached.getDevice_id())) {
			onLoadSensorInfoListener.onLoad(cached);
			return;
		}
		// Only this sensor is requested, so the download key is its own param string.
		List<S1GetSensorParam> list = new ArrayList<S1GetSensorParam>();
		S1GetSensorParam s1GetSensorParam = new S1GetSensorParam();
		s1GetSensorParam.setDeviceID(s1SensorInfo.getDevice_id());
		s1GetSensorParam.setProductID(s1SensorInfo.getProduct_id());
		s1GetSensorParam.setVendorID(s1SensorInfo.getVendor_id());
		list.add(s1GetSensorParam);
		downLoadSingleSensor(list, new OnLoadListener() {

			@Override
			public void onLoad(S1GetSensorInfoResult s1GetSensorInfoResult) {
				if (null != s1GetSensorInfoResult && s1GetSensorInfoResult.getCode() == 200 && s1GetSensorInfoResult.getList() != null) {
					try {
						// Only the first entry is used and cached; an empty list throws inside the
						// try and is just logged.
						S1CloudSensorInfo s1CloudSensorInfo = (S1CloudSensorInfo) s1GetSensorInfoResult.getList().get(0);
						saveSensorInfoToLoaclFile(s1CloudSensorInfo);
						onLoadSensorInfoListener.onLoad(s1CloudSensorInfo);
					} catch (Exception e) {
						LogUnit.e("download sensor info err", e.getMessage(), e);
					}
				}
			}
		});

	}

	/**
	 * Uses entries whose master field parses to 1. For type "cont" it returns the value followed
	 * by the unit, so 23 and "C" give "23C". Otherwise it returns the name of the data entry whose
	 * value equals value, and a master entry with no match lets the loop go on. A non-numeric
	 * master or data value ends the search with null, and so does finding no match.
	 */
	public String getMasterSensorState(List<S1CloudSubSensorInfo> s1CloudSubSensorInfosList, int value) {
		try {
			for (S1CloudSubSensorInfo object : s1CloudSubSensorInfosList) {
				int master = Integer.parseInt(object.getMaster());
				if (master == 1) {
					if (object.getType().equals("cont")) {
						return value + object.getUnit();
					} else {
						if (object.getData() != null) {
							for (DataInfo dataInfo : object.getData()) {
								if (Integer.parseInt(dataInfo.getValue()) == value) {
									return dataInfo.getName();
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
	 * 
	 * @param index
	 *            对应于云端的列值
	 * @param value
	 *            获取的列值对应的值
	 * @param s1CloudSubSensorInfosList
	 *            云端数据
	 * @return
	 */
	public String getSensorState(List<S1CloudSubSensorInfo> s1CloudSubSensorInfosList, int value, int index, long masterIndex) {
		try {
			// Maps the raw column index to a position in the cloud list, four columns per master
			// index: index 6 with masterIndex 2 gives 6 - 4 = 2. An index out of range is caught
			// and gives null.
			int sutIndex = (int) (index - 4 * (masterIndex - 1));
			S1CloudSubSensorInfo s1CloudSubSensorInfo = s1CloudSubSensorInfosList.get(sutIndex);
			// Same text rules as getMasterSensorState: a unit suffix for "cont", otherwise the
			// matching data name.
			if (s1CloudSubSensorInfo.getType().equals("cont")) {
				return value + s1CloudSubSensorInfo.getUnit();
			}else { 
				List<DataInfo> data = s1CloudSubSensorInfo.getData();
				if (data != null) {
					for (DataInfo dataInfo : data) {
						if (Integer.parseInt(dataInfo.getValue()) == value) {
							return dataInfo.getName();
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
	 * Matches by device id only and decodes the stored name bytes as UTF-8, trimmed; returns ""
	 * when no item matches.
	 */
	public String getSensroName(S1SensorInfo s1SensorInfo, ArrayList<S1SensorInfo> mS1SensorInfoList){
		String name = "";
		for (S1SensorInfo item : mS1SensorInfoList) {
			if (item.getDevice_id() == s1SensorInfo.getDevice_id()) {
				try {
					name = new String(item.getName(), "utf-8").trim();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				break;
			}
		}
		return name;
	}
	
	/**
	 * Returns the index of the first item with the same device id, or 0 when none matches.
	 */
	public long getSensorIndex(S1SensorInfo s1SensorInfo, ArrayList<S1SensorInfo> mS1SensorInfoList){
		long index = 0;
		for (S1SensorInfo item : mS1SensorInfoList) {
			if (item.getDevice_id() == s1SensorInfo.getDevice_id()) {
				index = item.getIndex();
				break;
			}
		}
		return index;
	} 

}
