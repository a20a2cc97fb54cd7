/*
 * Backs up the app's ORMLite tables as JSON files, restores them, and rebuilds the in-memory
 * device lists from the database. Backup through creatAllJsonFile reads each table with its DAO
 * and writes one file per table under SettingsEntity.SHARED_PATH. Restore through resetDB reads
 * same-named files from CACHE_PATH plus SharedData, loads them into the tables, then copies that
 * folder to BASE_PATH on a new thread. All methods share one static DatabaseHelper taken by the
 * first constructor, so an instance must exist before any backup or restore, and again after
 * closeDataBaseHelper. resetApplactionData reads the tables again and rebuilds
 * GreeCommonApplication's device lists and network registrations.
 */
package com.talveren.smarthome.util;

import android.content.Context;
import android.text.TextUtils;

import cn.com.broadlink.blnetworkunit.ScanDevice;

import com.alibaba.fastjson.JSON;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.talveren.common.entity.SettingsEntity;
import com.talveren.common.util.CommonUtil;
import com.talveren.common.util.DeviceClassfiyUtil;
import com.talveren.common.util.FileUtil;
import com.talveren.common.util.LogUtil;
import com.talveren.smarthome.application.GreeCommonApplication;
import com.talveren.smarthome.db.DatabaseHelper;
import com.talveren.smarthome.db.dao.ButtonDataDao;
import com.talveren.smarthome.db.dao.CodeDataDao;
import com.talveren.smarthome.db.dao.ManageDeviceDao;
import com.talveren.smarthome.db.dao.SceneContentCmdDataDao;
import com.talveren.smarthome.db.dao.SceneContentDataDao;
import com.talveren.smarthome.db.dao.SceneDataDao;
import com.talveren.smarthome.db.dao.SubDeviceDao;
import com.talveren.smarthome.db.dao.SubIRTableDataDao;
import com.talveren.smarthome.db.entity.ButtonDataEntity;
import com.talveren.smarthome.db.entity.CodeDataEntity;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.db.entity.SceneContentCmdEntity;
import com.talveren.smarthome.db.entity.SceneContentEntity;
import com.talveren.smarthome.db.entity.SceneEntity;
import com.talveren.smarthome.db.entity.SubDeviceEntity;
import com.talveren.smarthome.db.entity.SubIRTableDataEntity;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonAndDBUtil {
	private Context mContext;
	/**
	 * Folder placed between CACHE_PATH and each file name on restore; it starts and ends with the
	 * path separator, so table names are appended directly.
	 */
	private final static String SHARE_FILE_NAME = File.separator + "SharedData" + File.separator;
	/**
	 * Static, so every instance shares one helper; it is null until the first constructor runs and
	 * again after closeDataBaseHelper.
	 */
	private static DatabaseHelper mDatabaseHelper;

	public JsonAndDBUtil(Context context) {
		mContext = context;
		// Only the first instance acquires the helper and later ones reuse it, so this class holds
		// one reference that closeDataBaseHelper gives back.
		if (mDatabaseHelper == null) {
			mDatabaseHelper = OpenHelperManager.getHelper(mContext, DatabaseHelper.class);
		}
	}

	/**
	 * Releases the shared helper and clears the field so the next constructor acquires a new one;
	 * a second call does nothing because of the null check.
	 */
	public static void closeDataBaseHelper() {
		if (mDatabaseHelper != null) {
			OpenHelperManager.releaseHelper();
			mDatabaseHelper = null;
		}
	}

	/**
	 * 从数据库生成json文件
	 */
	public void creatAllJsonFile() {
		// Each table method catches its own exceptions, so one failing table does not stop the
		// later ones; only creatPhoneDPI runs without a catch here.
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
	 * Records this phone's screen size so a restore on another screen can rescale button
	 * positions; it is written as a one-element array that parseRmSubDeviceButtonDB reads back.
	 */
	public void creatPhoneDPI() {
		JsonArray jsonArray = new JsonArray();
		JsonObject jsonObje = new JsonObject();
		jsonObje.addProperty("window_h", SettingsEntity.P_HEIGHT);
		jsonObje.addProperty("window_w", SettingsEntity.P_WIDTH);
		jsonArray.add(jsonObje);
		String jsonString = jsonArray.toString();
		FileUtil.saveStringToFile(jsonString, SettingsEntity.SHARED_PATH + File.separator + "phone_dpi");

	}

	/**
	 * 备份数据库
	 */
	private void createDeviceJsonFile() {
		try {
			// The same pattern repeats for each table below: query all rows, serialize the list
			// with fastjson, and overwrite the table's file under SHARED_PATH; an empty table
			// gives the text [].
			ManageDeviceDao manageDeviceDao = new ManageDeviceDao(mDatabaseHelper);
			List<ManageDeviceEntity> manageDeviceList = new ArrayList<ManageDeviceEntity>();
			manageDeviceList.addAll(manageDeviceDao.queryForAll());
			String jsonString = JSON.toJSONString(manageDeviceList);
			FileUtil.saveStringToFile(jsonString, SettingsEntity.SHARED_PATH + File.separator + "mainDeviceTable");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void createSubDeviceJsonFile() {
		try {
			SubDeviceDao manageDeviceDao = new SubDeviceDao(mDatabaseHelper);
			List<SubDeviceEntity> manageDeviceList = new ArrayList<SubDeviceEntity>();
			manageDeviceList.addAll(manageDeviceDao.queryForAll());
			String jsonString = JSON.toJSONString(manageDeviceList);
			FileUtil.saveStringToFile(jsonString, SettingsEntity.SHARED_PATH + File.separator + "subDeviceTable");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void createSceneJson() {
		try {
			SceneDataDao sceneDataDao = new SceneDataDao(mDatabaseHelper);
			List<SceneEntity> sceneList = new ArrayList<SceneEntity>();
			sceneList.addAll(sceneDataDao.queryForAll());
			String jsonString = JSON.toJSONString(sceneList);
			FileUtil.saveStringToFile(jsonString, SettingsEntity.SHARED_PATH + File.separator + "sceneTable");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void createSceneContentJson() {
		try {
			SceneContentDataDao sceneCtDao = new SceneContentDataDao(mDatabaseHelper);
			List<SceneContentEntity> sceneCtList = new ArrayList<SceneContentEntity>();
			sceneCtList.addAll(sceneCtDao.queryForAll());
			String jsonString = JSON.toJSONString(sceneCtList);
			FileUtil.saveStringToFile(jsonString, SettingsEntity.SHARED_PATH + File.separator + "sceneContentTable");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void createSceneContentCmdJson() {
		try {
			SceneContentCmdDataDao sceneContentDao = new SceneContentCmdDataDao(mDatabaseHelper);
			List<SceneContentCmdEntity> sceneCtList = new ArrayList<SceneContentCmdEntity>();
			sceneCtList.addAll(sceneContentDao.queryForAll());
			String jsonString = JSON.toJSONString(sceneCtList);
			FileUtil.saveStringToFile(jsonString, SettingsEntity.SHARED_PATH + File.separator + "sceneContentCmdTable");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// ----------------自学习数据库----------------------
	private void createRmSubTypeJson() {
		try {
			SubIRTableDataDao rmSubTypeDao = new SubIRTableDataDao(mDatabaseHelper);
			List<SubIRTableDataEntity> subIrList = new ArrayList<SubIRTableDataEntity>();
			subIrList.addAll(rmSubTypeDao.queryForAll());
			String jsonString = JSON.toJSONString(subIrList);
			FileUtil.saveStringToFile(jsonString, SettingsEntity.SHARED_PATH + File.separator + "rmSubTable");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void createRmButtonJson() {
		try {
			ButtonDataDao rmButtonDataDao = new ButtonDataDao(mDatabaseHelper);
			List<ButtonDataEntity> buttonList = new ArrayList<ButtonDataEntity>();
			buttonList.addAll(rmButtonDataDao.queryForAll());
			String jsonString = JSON.toJSONString(buttonList);
			FileUtil.saveStringToFile(jsonString, SettingsEntity.SHARED_PATH + File.separator + "rmButtonTable");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Key names for the records in rmCodeTable and in the phone_dpi file; they are instance
	 * fields, so an object is needed to use them.
	 */
	public final String ID = "id";
	public final String BUTTON_ID = "buttonId";
	public final String CODE = "irCode";
	public final String ORDER = "order";
	public final String DELAY = "delay";
	public final String NAME = "name";
	public final String WINDOW_WIDTHE = "window_w";
	public final String WINDOW_HEIGHT = "window_h";

	@SuppressWarnings("deprecation")
	private void createRmButtonCodeJson() {
		try {
			// Button codes are written by hand with org.json rather than fastjson, so each row
			// gets exactly these six keys.
			CodeDataDao rmCodeDataDao = new CodeDataDao(mDatabaseHelper);
			List<CodeDataEntity> codeList = new ArrayList<CodeDataEntity>();
			codeList.addAll(rmCodeDataDao.queryForAll());
			JSONArray jsonArray = new JSONArray();
			for (int i = 0; i < codeList.size(); i++) {
				JSONObject jsonObj = new JSONObject();
				jsonObj.put(ID, codeList.get(i).getId());
				jsonObj.put(BUTTON_ID, codeList.get(i).getButtonId());
				// A null name is stored as an empty string so the key is present in every record.
				jsonObj.put(NAME, codeList.get(i).getName() == null ? "" : codeList.get(i).getName());
				jsonObj.put(ORDER, codeList.get(i).getOrder());
				jsonObj.put(DELAY, codeList.get(i).getDelay());
				JSONArray codeArray = new JSONArray();
				// Each byte goes in as a number from -128 to 127, e.g. bytes 0x26 and 0xFF become
				// 38 and -1. A null code array throws here and the catch below then skips writing
				// the whole file.
				for (byte code : codeList.get(i).getIrCode()) {
					codeArray.put(code);
				}
				jsonObj.put(CODE, codeArray);
				jsonArray.put(jsonObj);
			}
			String jsonString = jsonArray.toString();
			FileUtil.saveStringToFile(jsonString, SettingsEntity.SHARED_PATH + File.separator + "rmCodeTable");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 解析json文件到数据库
	 */
	public void parseDeviceJsonToDB() {
		// Reads from the cache copy rather than SHARED_PATH; a null read leaves the table
		// untouched.
		String jsonString = FileUtil.getStringByFile(SettingsEntity.CACHE_PATH + SHARE_FILE_NAME + "mainDeviceTable");
		if (jsonString != null) {
			try {
				ManageDeviceDao manageDeviceDao = new ManageDeviceDao(mDatabaseHelper);
				List<ManageDeviceEntity> manageDeviceList = JSON.parseArray(jsonString, ManageDeviceEntity.class);
				// Emptying the table makes it mirror the backup. It is emptied only once the file
				// has parsed, so a file that does not parse leaves the table as it was.
				manageDeviceDao.clearTable(mContext);
				for (int i = 0; i < manageDeviceList.size(); i++) {
					ManageDeviceEntity useDefalutList = manageDeviceList.get(i);
					// Type rule per row: type 10001 with an empty mid becomes 11002; any non-empty
					// mid replaces the stored type with the one DeviceClassfiyUtil derives from
					// it; otherwise the saved type is kept.
					if (useDefalutList.getDeviceType() == 10001 && TextUtils.isEmpty(useDefalutList.getMid()))
						useDefalutList.setDeviceType((short) 11002);
					else if (!TextUtils.isEmpty(useDefalutList.getMid()))
						useDefalutList.setDeviceType(DeviceClassfiyUtil.getGreeDeviceType(useDefalutList.getMid()));
					manageDeviceDao.createOrUpdate(useDefalutList);
				}
			} catch (Exception e) {
				// If a row fails after clearTable, rows written before it stay and the rest are
				// not restored; the exception is logged, not rethrown.
				LogUtil.e("pm", "reset DB exception:" + JSON.toJSONString(e));
			}
		}
	}

	public void parseSubDeviceJsonToDB() {
		String jsonString = FileUtil.getStringByFile(SettingsEntity.CACHE_PATH + SHARE_FILE_NAME + "subDeviceTable");
		if (jsonString != null) {
			try {
				SubDeviceDao manageDeviceDao = new SubDeviceDao(mDatabaseHelper);
				List<SubDeviceEntity> manageDeviceList = JSON.parseArray(jsonString, SubDeviceEntity.class);
				// The catch below is silent: a failure after clearTable leaves only the rows
				// inserted so far, with nothing logged.
				manageDeviceDao.clearTable(mContext);
				for (int i = 0; i < manageDeviceList.size(); i++) {
					manageDeviceDao.createOrUpdate(manageDeviceList.get(i));
				}
			} catch (Exception e) {

			}
		}
	}

	public void parseSceneJsonToDB() {
		String jsonString = FileUtil.getStringByFile(SettingsEntity.CACHE_PATH + SHARE_FILE_NAME + "sceneTable");
		if (jsonString != null) {
			try {
				SceneDataDao sceneDao = new SceneDataDao(mDatabaseHelper);
				List<SceneEntity> sceneList = JSON.parseArray(jsonString, SceneEntity.class);
				// Same clear-then-insert order as the device tables, so an unparseable file keeps
				// the old scenes.
				sceneDao.clearTable(mContext);
				for (int i = 0; i < sceneList.size(); i++) {
					sceneDao.createOrUpdate(sceneList.get(i));
				}
			} catch (Exception e) {
			}
		}
	}

	public void parseSceneContentJsonToDB() {
		String jsonString = FileUtil.getStringByFile(SettingsEntity.CACHE_PATH + SHARE_FILE_NAME + "sceneContentTable");
		if (jsonString != null) {
			try {
				SceneContentDataDao sceneCtDao = new SceneContentDataDao(mDatabaseHelper);
				List<SceneContentEntity> sceneCtList = JSON.parseArray(jsonString, SceneContentEntity.class);
				// No clearTable here, so rows absent from the file survive and rows with matching
				// ids are overwritten.
				for (int i = 0; i < sceneCtList.size(); i++) {
					sceneCtDao.createOrUpdate(sceneCtList.get(i));
				}
			} catch (Exception e) {
			}
		}
	}

	public void parseSceneContentCmdJsonToDB() {
		String jsonString = FileUtil.getStringByFile(SettingsEntity.CACHE_PATH + SHARE_FILE_NAME + "sceneContentCmdTable");
		if (jsonString != null) {
			try {

				SceneContentCmdDataDao sceneContentDao = new SceneContentCmdDataDao(mDatabaseHelper);
				List<SceneContentCmdEntity> sceneCtList = JSON.parseArray(jsonString, SceneContentCmdEntity.class);
				// Cleared with the no-argument clearTable, while the other cleared tables pass the
				// context.
				sceneContentDao.clearTable();
				for (int i = 0; i < sceneCtList.size(); i++) {
					sceneContentDao.createOrUpdate(sceneCtList.get(i));
				}
			} catch (Exception e) {
			}
		}
	}

	// --------------------自学习数据库--------------------

	private void parseRmSubDeviceDB() {
		String jsonString = FileUtil.getStringByFile(SettingsEntity.CACHE_PATH + SHARE_FILE_NAME + "rmSubTable");
		if (jsonString != null) {
			try {
				SubIRTableDataDao parseRmSubDeviceTable = new SubIRTableDataDao(mDatabaseHelper);
				List<SubIRTableDataEntity> rmSubDeviceList = JSON.parseArray(jsonString, SubIRTableDataEntity.class);
				// Merged by id without clearing, like scene content.
				for (int i = 0; i < rmSubDeviceList.size(); i++) {
					parseRmSubDeviceTable.createOrUpdate(rmSubDeviceList.get(i));
				}
			} catch (Exception e) {

			}
		}
	}

	/*
	 * 适配屏幕大小
	 */
	private void parseRmSubDeviceButtonDB() {
		// Zero means the saved size is unknown; button positions are then left unscaled.
		int dpi_height = 0;
		int dpi_width = 0;
		try {
			String joson = FileUtil.getStringByFile(SettingsEntity.CACHE_PATH + SHARE_FILE_NAME + File.separator + "phone_dpi");
			JSONArray jsonArray = new JSONArray(joson);
			// If the file holds several objects the last one wins; a missing or malformed file is
			// caught here and the buttons are still restored.
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jo = jsonArray.getJSONObject(i);
				dpi_height = jo.getInt("window_h");
				dpi_width = jo.getInt("window_w");
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		String jsonString = FileUtil.getStringByFile(SettingsEntity.CACHE_PATH + SHARE_FILE_NAME + "rmButtonTable");
		if (jsonString != null) {
			try {
				ButtonDataDao parseRmSubDeviceTable = new ButtonDataDao(mDatabaseHelper);
				List<ButtonDataEntity> rmSubDeviceList = JSON.parseArray(jsonString, ButtonDataEntity.class);
				for (int i = 0; i < rmSubDeviceList.size(); i++) {
					// Rescales positions saved on the backup phone to this screen. For example,
					// with a saved width of 720 and a current P_WIDTH of 1080, x = 100 becomes
					// 150. If phone_dpi was not read, positions are kept as saved.
					if (dpi_width > 0 && dpi_height > 0) {
						// The float casts avoid integer division: with ints, 1080 / 720 would give
						// 1 and no scaling would happen.
						rmSubDeviceList.get(i).setX(rmSubDeviceList.get(i).getX() * ((float) SettingsEntity.P_WIDTH / (float) dpi_width));
						rmSubDeviceList.get(i).setY(rmSubDeviceList.get(i).getY() * ((float) SettingsEntity.P_HEIGHT / (float) dpi_height));
					}
					parseRmSubDeviceTable.createOrUpdate(rmSubDeviceList.get(i));
				}
			} catch (Exception e) {

			}
		}
	}

	private void parseRmSubCodeDB() {
		// Merged by id without clearing, so codes already in the table and absent from the file
		// stay.
		String jsonString = FileUtil.getStringByFile(SettingsEntity.CACHE_PATH + SHARE_FILE_NAME + "rmCodeTable");
		if (jsonString != null) {
			try {
				CodeDataDao parseRmSubDeviceTable = new CodeDataDao(mDatabaseHelper);
				List<CodeDataEntity> rmSubDeviceList = JSON.parseArray(jsonString, CodeDataEntity.class);
				for (int i = 0; i < rmSubDeviceList.size(); i++) {
					parseRmSubDeviceTable.createOrUpdate(rmSubDeviceList.get(i));
				}
			} catch (Exception e) {

			}
		}
	}

	/**
	 * 重置数据库 resetDB
	 */
	public void resetDB() {
		// Restores run in this order on the calling thread; each catches its own errors, so a bad
		// file affects only its own table.
		parseDeviceJsonToDB();
		parseSubDeviceJsonToDB();
		parseSceneJsonToDB();
		parseSceneContentJsonToDB();
		parseSceneContentCmdJsonToDB();

		parseRmSubDeviceDB();
		parseRmSubDeviceButtonDB();
		parseRmSubCodeDB();
		// The folder copy runs on a new thread and is not awaited, so resetDB returns before the
		// copy to BASE_PATH finishes.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					FileUtil.copyDirectiory(SettingsEntity.CACHE_PATH + File.separator + "SharedData", SettingsEntity.BASE_PATH + File.separator + "SharedData");
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		}).start();
	}

	/**
	 * 根据数据库重新加载应用中的设备列表
	 */
	public void resetApplactionData() {
		// 从网络模块中移除当前所有设备
		for (int x = 0; x < GreeCommonApplication.allDeviceList.size(); x++) {
			// Removal has to come before the clear below, because the MACs are read from
			// allDeviceList.
			GreeCommonApplication.mBlNetworkUnit.removeDevice(GreeCommonApplication.allDeviceList.get(x).getMac());
		}
		// 从数据库重新加载设备
		try {
			ManageDeviceDao mManageDeviceDao = new ManageDeviceDao(mDatabaseHelper);
			SubDeviceDao mSubDeviceDao = new SubDeviceDao(mDatabaseHelper);
			// Both lists are emptied before the query, so if the query throws they stay empty.
			GreeCommonApplication.allDeviceList.clear();
			GreeCommonApplication.allSubDeviceList.clear();
			List<ManageDeviceEntity> mainDeviceEntityList = mManageDeviceDao.queryForAll();
			for (ManageDeviceEntity mainDeviceEntity : mainDeviceEntityList) {
				try {
					// Devices whose mid maps to a type DeviceClassfiyUtil accepts get that type
					// and vender gree and are not added to mBlNetworkUnit; every other row is
					// registered there as a ScanDevice built from its stored fields.
					if (!TextUtils.isEmpty(mainDeviceEntity.getMid()) && DeviceClassfiyUtil.isGreeType(DeviceClassfiyUtil.getGreeDeviceType(mainDeviceEntity.getMid()))) {
						mainDeviceEntity.setDeviceType(DeviceClassfiyUtil.getGreeDeviceType(mainDeviceEntity.getMid()));
						mainDeviceEntity.setVender("gree");

					} else {
						ScanDevice scanDevice = new ScanDevice();
						scanDevice.deviceName = mainDeviceEntity.getDeviceName();
						scanDevice.deviceType = mainDeviceEntity.getDeviceType();
						scanDevice.id = mainDeviceEntity.getTerminalId();
						scanDevice.lock = mainDeviceEntity.getDeviceLock();
						scanDevice.mac = mainDeviceEntity.getMac();
						scanDevice.password = mainDeviceEntity.getDevicePassword();
						scanDevice.publicKey = CommonUtil.parseStringToByte(mainDeviceEntity.getPublicKey());
						scanDevice.subDevice = (short) mainDeviceEntity.getSubDeviceCount();
						GreeCommonApplication.mBlNetworkUnit.addDevice(scanDevice);
					}
				} catch (Exception e) {
				}

				// Added even when the block above threw, since its exceptions are swallowed.
				GreeCommonApplication.allDeviceList.add(mainDeviceEntity);
				// 此类型设备需要加载子设备信息
				if (mainDeviceEntity.getDeviceType() == 10201) {
					// Sub-devices are looked up by the main device's MAC and linked back to it;
					// only main devices of type 10201 get them.
					List<SubDeviceEntity> subDevices = mSubDeviceDao.querySubDeviceByMainMac(mainDeviceEntity.getMac());

					for (int n = 0; n < subDevices.size(); n++) {
						subDevices.get(n).setMainDevice(mainDeviceEntity);
					}
					GreeCommonApplication.allSubDeviceList.addAll(subDevices);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
