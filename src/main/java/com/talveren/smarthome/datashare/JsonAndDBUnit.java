/*
 * Exports database tables to JSON files for sharing, imports shared JSON files back into the
 * database, and rebuilds the in-memory device lists from the tables. creatAllJsonFile writes the
 * phone dimensions and eight tables to fixed file names under Settings.SHARED_PATH. resetDB reads
 * files with the same names from the SharedData folder under Settings.CACHE_PATH, writes their
 * rows, and then copies that folder to Settings.BASE_PATH in the background. All instances share
 * one static DatabaseHelper, which the first constructor acquires and closeDataBaseHelper
 * releases. resetApplactionData rereads the device tables, so calling it after resetDB makes
 * GreeApplaction's lists and network registrations reflect the imported rows.
 */
package com.talveren.smarthome.datashare;

import android.content.Context;

import cn.com.broadlink.blnetworkunit.ScanDevice;

import com.alibaba.fastjson.JSON;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.common.CommonUnit;
import com.talveren.smarthome.common.FileUtils;
import com.talveren.smarthome.common.LogUnit;
import com.talveren.smarthome.common.Settings;
import com.talveren.smarthome.db.DatabaseHelper;
import com.talveren.smarthome.db.dao.ButtonDataDao;
import com.talveren.smarthome.db.dao.CodeDataDao;
import com.talveren.smarthome.db.dao.ManageDeviceDao;
import com.talveren.smarthome.db.dao.SceneContentCmdDataDao;
import com.talveren.smarthome.db.dao.SceneContentDataDao;
import com.talveren.smarthome.db.dao.SceneDataDao;
import com.talveren.smarthome.db.dao.SubDeviceDao;
import com.talveren.smarthome.db.dao.SubIRTableDataDao;
import com.talveren.smarthome.db.data.ButtonData;
import com.talveren.smarthome.db.data.CodeData;
import com.talveren.smarthome.db.data.ManageDevice;
import com.talveren.smarthome.db.data.SceneContentCmdData;
import com.talveren.smarthome.db.data.SceneContentData;
import com.talveren.smarthome.db.data.SceneData;
import com.talveren.smarthome.db.data.SubDevice;
import com.talveren.smarthome.db.data.SubIRTableData;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonAndDBUnit {
	/**
	 * Shared by every instance. It is null until the first constructor runs, and null again after
	 * closeDataBaseHelper.
	 */
	private static DatabaseHelper mDatabaseHelper;
	private Context mContext;

	/**
	 * Joined to Settings.CACHE_PATH in every import path, which gives a path ending in
	 * "/SharedData/" plus the file name.
	 */
	private static final String SHARE_FILE_NAME = File.separator
			+ "SharedData" + File.separator;

	/**
	 * These keys are used for the phone dimension file and for the hand-built code file; the other
	 * files are written with fastjson bean serialization.
	 */
	public final String ID = "id";
	public final String BUTTON_ID = "buttonId";
	public final String CODE = "irCode";
	public final String ORDER = "order";
	public final String DELAY = "delay";
	public final String NAME = "name";
	public final String WINDOW_WIDTHE = "window_w";
	public final String WINDOW_HEIGHT = "window_h";

	public JsonAndDBUnit(Context pContext) {
		mContext = pContext;
		// Only the first instance, or the first one after closeDataBaseHelper, acquires a helper,
		// and later instances reuse it whatever Context they pass.
		if (mDatabaseHelper == null)
			mDatabaseHelper = OpenHelperManager.getHelper(mContext,
					DatabaseHelper.class);
	}

	public static void closeDataBaseHelper() {
		if (mDatabaseHelper != null) {
			OpenHelperManager.releaseHelper();
			// Nulling the field makes the next constructor acquire a new helper instead of reusing
			// the released one.
			mDatabaseHelper = null;
		}
	}

	/**
	 * Each table writer catches its own exceptions, so one failing table does not stop the later
	 * ones. creatPhoneDPI has no try block, however, so an exception from it ends the run before
	 * any table is written.
	 */
	public void creatAllJsonFile() {
		creatPhoneDPI();
		createDeviceJsonFile();
		createSubDeviceJsonFile();
		createSceneJson();
		createSceneContentJson();
		createSceneContentCmdJson();
		createRmSubTypeJson();
		createRmButtonJson();
		createRmButtonCodeJson();
	}
	
	/**
	 * 保持分享手机dpi
	 */

	public void creatPhoneDPI(){
		// Writes a one-element array holding window_h and window_w. parseRmSubDeviceButtonDB reads
		// this on the receiving phone to scale button positions.
		JsonArray array = new JsonArray();
		
		JsonObject object = new JsonObject();
		object.addProperty(WINDOW_HEIGHT, Settings.P_HEIGHT);
		object.addProperty(WINDOW_WIDTHE, Settings.P_WIDTH);
		array.add(object);
		String json = array.toString(); 
		
		FileUtils.saveStringToFile(json, Settings.SHARED_PATH + File.separator + "phone_dpi");
	}


	private void createDeviceJsonFile() {
		ManageDeviceDao mainDeviceDao;
		try {
			mainDeviceDao = new ManageDeviceDao(mDatabaseHelper);
			ArrayList<ManageDevice> mManageDeviceList = new ArrayList<ManageDevice>();
			mManageDeviceList.addAll(mainDeviceDao.queryForAll());
			// fastjson serializes each row's bean properties, and an empty table gives "[]". When
			// the device table is imported, "[]" clears the table and inserts nothing.
			String json = JSON.toJSONString(mManageDeviceList);
			FileUtils.saveStringToFile(json, Settings.SHARED_PATH
					+ File.separator + "mainDeviceTable");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void createSubDeviceJsonFile() {
		SubDeviceDao subDeviceDao;
		try {
			subDeviceDao = new SubDeviceDao(mDatabaseHelper);
			ArrayList<SubDevice> mSubDeviceList = new ArrayList<SubDevice>();
			mSubDeviceList.addAll(subDeviceDao.queryForAll());
			String json = JSON.toJSONString(mSubDeviceList);
			FileUtils.saveStringToFile(json, Settings.SHARED_PATH
					+ File.separator + "subDeviceTable");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void createSceneJson() {
		SceneDataDao sceneDataDao;
		try {
			sceneDataDao = new SceneDataDao(mDatabaseHelper);
			List<SceneData> sceneDataList = new ArrayList<SceneData>();
			sceneDataList.addAll(sceneDataDao.queryForAll());
			String json = JSON.toJSONString(sceneDataList);

			FileUtils.saveStringToFile(json, Settings.SHARED_PATH
					+ File.separator + "sceneTable");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void createSceneContentJson() {
		try {
			SceneContentDataDao sceneContentDataDao = new SceneContentDataDao(
					mDatabaseHelper);
			ArrayList<SceneContentData> mSceneDataList = new ArrayList<SceneContentData>();
			mSceneDataList.addAll(sceneContentDataDao.queryForAll());
			String json = JSON.toJSONString(mSceneDataList);
			FileUtils.saveStringToFile(json, Settings.SHARED_PATH
					+ File.separator + "sceneContentTable");

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void createSceneContentCmdJson() {
		try {
			SceneContentCmdDataDao mSceneContentCmdDataDao = new SceneContentCmdDataDao(
					mDatabaseHelper);
			ArrayList<SceneContentCmdData> sceneContentCmdDataList = new ArrayList<SceneContentCmdData>();
			sceneContentCmdDataList.addAll(mSceneContentCmdDataDao
					.queryForAll());
			String json = JSON.toJSONString(sceneContentCmdDataList);

			FileUtils.saveStringToFile(json, Settings.SHARED_PATH
					+ File.separator + "sceneContentCmdTable");

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void createRmSubTypeJson() {
		try {
			SubIRTableDataDao sceneContentDataDao = new SubIRTableDataDao(
					mDatabaseHelper);
			ArrayList<SubIRTableData> rmSubTableDataList = new ArrayList<SubIRTableData>();
			rmSubTableDataList.addAll(sceneContentDataDao.queryForAll());
			String json = JSON.toJSONString(rmSubTableDataList);
			FileUtils.saveStringToFile(json, Settings.SHARED_PATH
					+ File.separator + "rmSubTable");

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void createRmButtonJson() {
		try {
			ButtonDataDao sceneContentDataDao = new ButtonDataDao(
					mDatabaseHelper);
			ArrayList<ButtonData> butonDatas = new ArrayList<ButtonData>();
			butonDatas.addAll(sceneContentDataDao.queryForAll());
			String json = JSON.toJSONString(butonDatas);

			FileUtils.saveStringToFile(json, Settings.SHARED_PATH
					+ File.separator + "rmButtonTable");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void createRmButtonCodeJson() {
		try {
			CodeDataDao sceneContentDataDao = new CodeDataDao(mDatabaseHelper);
			ArrayList<CodeData> mCodeDatas = new ArrayList<CodeData>();
			mCodeDatas.addAll(sceneContentDataDao.queryForAll());

			// Built by hand with org.json: each IR code byte is written as a signed number from
			// -128 to 127, so byte 0xC8 becomes -56.
			JSONArray array = new JSONArray();
			for (int i = 0; i < mCodeDatas.size(); i++) {
				JSONObject josn = new JSONObject();
				josn.put(ID, mCodeDatas.get(i).getId());
				josn.put(BUTTON_ID, mCodeDatas.get(i).getButtonId());
				// A null name is written as an empty string so the key is always present.
				josn.put(NAME, mCodeDatas.get(i).getName() == null ? ""
						: mCodeDatas.get(i).getName());
				josn.put(ORDER, mCodeDatas.get(i).getOrder());
				josn.put(DELAY, mCodeDatas.get(i).getDelay());
				JSONArray codeArray = new JSONArray();
				// A null IR code throws here, and the outer catch then skips writing the whole
				// file.
				for (byte b : mCodeDatas.get(i).getIrCode()) {
					codeArray.put(b);
				}

				josn.put(CODE, codeArray);
				array.put(josn);
			}
			// The full array is logged only when GreeApplaction.DEBUG is set.
			if (GreeApplaction.DEBUG)
				LogUnit.i("rm button code", array.toString() + "");

			FileUtils.saveStringToFile(array.toString(), Settings.SHARED_PATH
					+ File.separator + "rmCodeTable");

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * If the file content is null or does not parse, the table is left as it is. Otherwise the
	 * table is cleared and refilled from the file.
	 */
	public void parseDeviceJsonToDB() {
		String deviceTableJsonString = null;
		deviceTableJsonString = FileUtils
				.getStringByFile(Settings.CACHE_PATH + SHARE_FILE_NAME
						+ "mainDeviceTable");

		try {
			if (deviceTableJsonString != null) {
				ManageDeviceDao mainDeviceDao = new ManageDeviceDao(
						mDatabaseHelper);
				List<ManageDevice> mainDeviceList = JSON.parseArray(
						deviceTableJsonString, ManageDevice.class);
				mainDeviceDao.clearTable(mContext);
				for (int i = 0; i < mainDeviceList.size(); i++) {
					mainDeviceDao.createOrUpdate(mainDeviceList.get(i));
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Follows the same flow as parseDeviceJsonToDB, except that failures are printed instead of
	 * ignored.
	 */
	public void parseSubDeviceJsonToDB() {
		String deviceTableString = FileUtils.getStringByFile(Settings.CACHE_PATH
				+ SHARE_FILE_NAME + "subDeviceTable");
		try {
			if (deviceTableString != null) {
				SubDeviceDao subDeviceDao = new SubDeviceDao(mDatabaseHelper);
				List<SubDevice> mainDeviceList = JSON.parseArray(
						deviceTableString, SubDevice.class);
				// The table is cleared only after a successful parse, so a malformed file leaves
				// it intact. If an insert fails later, only the rows before it remain.
				subDeviceDao.clearTable(mContext);
				for (int i = 0; i < mainDeviceList.size(); i++) {
					subDeviceDao.createOrUpdate(mainDeviceList.get(i));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void parseSceneJsonToDB() {
		String sceneTableString = null;
		sceneTableString = FileUtils.getStringByFile(Settings.CACHE_PATH
				+ SHARE_FILE_NAME + "sceneTable");
		try {

			if (sceneTableString != null) {
				SceneDataDao sceneDataDao = new SceneDataDao(mDatabaseHelper);
				List<SceneData> sceneDataList = JSON.parseArray(
						sceneTableString, SceneData.class);
				sceneDataDao.clearTable(mContext);
				for (int i = 0; i < sceneDataList.size(); i++) {
					sceneDataDao.createOrUpdate(sceneDataList.get(i));
				}
			}
		} catch (Exception e) {
		}
	}

	public void parseSceneContentJsonToDB() {
		String sceneTableString = null;
		sceneTableString = FileUtils.getStringByFile(Settings.CACHE_PATH
				+ SHARE_FILE_NAME + "sceneContentTable");
		try {

			if (sceneTableString != null) {
				SceneContentDataDao sceneDataDao = new SceneContentDataDao(
						mDatabaseHelper);
				List<SceneContentData> sceneDataList = JSON.parseArray(
						sceneTableString, SceneContentData.class);
				// Unlike the device, sub-device, scene and command imports, this import does not
				// clear the table first. createOrUpdate merges the file's rows into the existing
				// ones, so rows that are absent from the file stay in the table.
				for (int i = 0; i < sceneDataList.size(); i++) {
					sceneDataDao.createOrUpdate(sceneDataList.get(i));
				}
			}
		} catch (Exception e) {
		}
	}

	public void parseSceneContentCmdJsonToDB() {
		String sceneTableString = null;
		sceneTableString = FileUtils.getStringByFile(Settings.CACHE_PATH
				+ SHARE_FILE_NAME + "sceneContentCmdTable");
		try {

			if (sceneTableString != null) {
				SceneContentCmdDataDao sceneDataDao = new SceneContentCmdDataDao(
						mDatabaseHelper);
				List<SceneContentCmdData> sceneDataList = JSON.parseArray(
						sceneTableString, SceneContentCmdData.class);
				// This DAO's clearTable takes no Context, unlike the other imports.
				sceneDataDao.clearTable();
				for (int i = 0; i < sceneDataList.size(); i++) {
					sceneDataDao.createOrUpdate(sceneDataList.get(i));
				}
			}
		} catch (Exception e) {
		}
	}

	private void parseRmSubDeviceDB() {
		String rmSubTableString = null;
		rmSubTableString = FileUtils.getStringByFile(Settings.CACHE_PATH
				+ SHARE_FILE_NAME + "rmSubTable");
		try {
			if (rmSubTableString != null) {
				SubIRTableDataDao contralSubDao = new SubIRTableDataDao(
						mDatabaseHelper);
				List<SubIRTableData> rmSubList = JSON.parseArray(
						rmSubTableString, SubIRTableData.class);
				// This import also merges without clearing, so existing rows that are absent from
				// the file are kept.
				for (int i = 0; i < rmSubList.size(); i++) {
					contralSubDao.createOrUpdate(rmSubList.get(i));
				}
			}
		} catch (Exception e) {
		}
	}

	private void parseRmSubDeviceButtonDB() {
		// Both values stay 0 if the dimension file cannot be read or parsed, and button positions
		// are then imported unscaled.
		int dpi_height = 0; // 手机分辨率高度
		int dpi_width = 0;  //手机分辨率宽度
		try {
			String joson = FileUtils.getStringByFile(Settings.CACHE_PATH
					+ SHARE_FILE_NAME+File.separator+"phone_dpi");
			// Any read or parse failure is caught here. If the array holds several entries, the last one
			// wins.
			JSONArray array = new JSONArray(joson);
			for(int i=0;i<array.length();i++){
				JSONObject object = array.getJSONObject(i);
				dpi_height = object.getInt(WINDOW_HEIGHT);
				dpi_width = object.getInt(WINDOW_WIDTHE);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		String ButtonTableString = null;
		ButtonTableString = FileUtils.getStringByFile(Settings.CACHE_PATH
				+ SHARE_FILE_NAME + "rmButtonTable");
		try {
			if (ButtonTableString != null) {
				ButtonDataDao contralButtonDao = new ButtonDataDao(
						mDatabaseHelper);
				List<ButtonData> rmButtonList = JSON.parseArray(
						ButtonTableString, ButtonData.class);
				// 按分享方与本机分辨率之比换算按键位置
				for (int i = 0; i < rmButtonList.size(); i++) {
					// For example, a shared width of 720 and a local P_WIDTH of 1080 turn x = 100
					// into 150. The float cast forces floating division, where two ints would
					// divide 1080 by 720 to give 1.
					if (dpi_width > 0 && dpi_height > 0) {
					rmButtonList.get(i).setX(
							rmButtonList.get(i).getX()
									* (Settings.P_WIDTH / (float) dpi_width));
					rmButtonList.get(i).setY(
							rmButtonList.get(i).getY()
									* (Settings.P_HEIGHT / (float) dpi_height));
					}

					// Buttons are merged into the table without clearing it first.
					contralButtonDao.createOrUpdate(rmButtonList.get(i));
				}
			}
		} catch (Exception e) {
			
		}
	}

	private void parseRmSubCodeDB() {
		String rmCodeTableString = null;

		rmCodeTableString = FileUtils.getStringByFile(Settings.CACHE_PATH
				+ SHARE_FILE_NAME + "rmCodeTable");

		try {
			if (rmCodeTableString != null) {
				CodeDataDao contralSubDao = new CodeDataDao(mDatabaseHelper);
				List<CodeData> rmSubList = JSON.parseArray(rmCodeTableString,
						CodeData.class);

				// Codes are merged without clearing, like the buttons and the rm sub table.
				for (int i = 0; i < rmSubList.size(); i++) {
					contralSubDao.createOrUpdate(rmSubList.get(i));
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Each import reads its own file and catches its own parse and database failures, so one bad
	 * file does not stop the imports after it.
	 */
	public void resetDB() {
		parseDeviceJsonToDB();
		parseSubDeviceJsonToDB();
		parseSceneJsonToDB();
		parseSceneContentJsonToDB();
		parseSceneContentCmdJsonToDB();
		parseRmSubDeviceDB();
		parseRmSubDeviceButtonDB();
		parseRmSubCodeDB();

		// The copy starts on a new thread after all imports and is not joined, so resetDB returns
		// before it finishes. Copy errors are only printed.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					FileUtils.copyDirectiory(
							Settings.CACHE_PATH + File.separator
									+ "SharedData", Settings.BASE_PATH
									+ File.separator + "SharedData");

				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	public void resetApplactionData() {
		// Devices are unregistered by MAC from the old list, which must happen before the clear
		// below, since the list no longer holds those MACs afterwards.
		for (int i = 0; i < GreeApplaction.allDeviceList.size(); i++) {
			GreeApplaction.mBlNetworkUnit
					.removeDevice(GreeApplaction.allDeviceList.get(i).getMac());
		}

		ManageDeviceDao manageDeviceDao;
		SubDeviceDao subDeviceDao;
		try {
			manageDeviceDao = new ManageDeviceDao(mDatabaseHelper);
			subDeviceDao = new SubDeviceDao(mDatabaseHelper);
			GreeApplaction.allDeviceList.clear();
			GreeApplaction.allSubDeviceList.clear();

			ScanDevice mScanDevice = new ScanDevice();
			for (ManageDevice mManageDevice : manageDeviceDao.queryForAll()) {
				// 类型 20001、20049、20002 不注册到网络单元
				if (mManageDevice.getDeviceType() != 20001
						&& mManageDevice.getDeviceType() != 20049
						&& mManageDevice.getDeviceType() != 20002) {
					// A failure while filling or registering one device is swallowed, and the
					// device is still added to allDeviceList below.
					try {
						mScanDevice.deviceName = mManageDevice.getDeviceName();
						mScanDevice.deviceType = mManageDevice.getDeviceType();
						mScanDevice.id = mManageDevice.getTerminalId();
						mScanDevice.lock = mManageDevice.getDeviceLock();
						mScanDevice.mac = mManageDevice.getMac();
						mScanDevice.password = mManageDevice
								.getDevicePassword();
						mScanDevice.publicKey = CommonUnit
								.parseStringToByte(mManageDevice.getPublicKey());
						mScanDevice.subDevice = (short) mManageDevice
								.getSubDeviceCount();

						GreeApplaction.mBlNetworkUnit.addDevice(mScanDevice);
					} catch (Exception e) {

					}
				}
				// Every row goes into allDeviceList, whatever its type.
				GreeApplaction.allDeviceList.add(mManageDevice);
				// 类型 20049 带有子设备
				if (mManageDevice.getDeviceType() == 20049) {
					List<SubDevice> mSubDevice = subDeviceDao
							.querySubDeviceByMainMac(mManageDevice.getMac());
					for (int i = 0; i < mSubDevice.size(); i++) {
						// Each sub-device is linked back to the same ManageDevice object that was
						// just added to allDeviceList.
						mSubDevice.get(i).setMainDevice(mManageDevice);
					}
					GreeApplaction.allSubDeviceList.addAll(mSubDevice);
				}
			}
		} catch (SQLException e) {
			// Both lists were already cleared, so a SQLException leaves them holding only the
			// devices processed before it.
			e.printStackTrace();
		}
	}

}
