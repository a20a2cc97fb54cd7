/*
 * Lets the user pick stored scenes and add them to the scene command list of an IFTTT rule, which
 * arrives and is returned under the "INTENT_ACTION" extra. onCreate must run queryScene first,
 * because it creates the DAOs that every later database lookup uses; it then builds the sorted
 * order list and binds the views and adapters. The two list views show mSceneDataList and the
 * rule's own scene list, so adding a scene moves it from the first to the second and both adapters
 * are refreshed. Each chosen scene becomes an S1CommandSceneInfo holding one device command for
 * each usable scene entry read from the database.
 */
package com.talveren.smarthome.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;

import com.talveren.smarthome.R;
import com.talveren.smarthome.common.BitMapHelpUnit;
import com.talveren.smarthome.common.CommonUnit;
import com.talveren.smarthome.common.Settings;
import com.talveren.smarthome.db.dao.ManageDeviceDao;
import com.talveren.smarthome.db.dao.SceneContentCmdDataDao;
import com.talveren.smarthome.db.dao.SceneContentDataDao;
import com.talveren.smarthome.db.dao.SceneDataDao;
import com.talveren.smarthome.db.data.ManageDevice;
import com.talveren.smarthome.db.data.SceneContentCmdData;
import com.talveren.smarthome.db.data.SceneContentData;
import com.talveren.smarthome.db.data.SceneData;
import com.talveren.smarthome.net.data.S1CloudIftttInfo;
import com.talveren.smarthome.net.data.S1CommandDevicelInfo;
import com.talveren.smarthome.net.data.S1CommandSceneInfo;
import com.talveren.smarthome.view.OnSingleClickListener;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class S1SelectSceneActivity extends TitleActivity {
	private ListView mSceneListView;
	private ListView mSelectSceneListView;

	/**
	 * Scenes offered for selection, minus those already in the rule and those that
	 * sceneExistV1DeciveAndGroupButton rejects; SceneAdapter is backed by this same list.
	 */
	private List<SceneData> mSceneDataList = new ArrayList<SceneData>();
	private SceneAdapter mSceneAdapter;
	private SelectSceneAdapter mSelectSceneAdapter;
	private S1CloudIftttInfo mCloudIftttInfo;
	private ManageDeviceDao mManageDeviceDao;
	private SceneContentDataDao mSceneContentDataDao;
	private SceneContentCmdDataDao mSceneContentCmdDataDao;
	/**
	 * Order values of every device command and scene command in the rule, sorted ascending, so the
	 * last element is the largest.
	 */
	private List<Integer> mOrderList = new ArrayList<Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.s1_select_scene_layout);
		setTitle(R.string.scene_name, R.color.white);
		setBackVisible();
		setTitleBackgroundColor(getResources().getColor(R.color.sp_mini_title_bg));

		// The rule is changed in place and handed back as-is when the user saves.
		mCloudIftttInfo = (S1CloudIftttInfo) getIntent().getSerializableExtra("INTENT_ACTION");
		// Must come before initOrderList and the adapters: it creates the DAOs and reads
		// mCloudIftttInfo to skip scenes the rule already holds.
		queryScene();
		initOrderList();
		findView();
		setListener();
		// Wraps the rule's own scene list, so scenes added to it appear after
		// notifyDataSetChanged.
		mSelectSceneAdapter = new SelectSceneAdapter(this,mCloudIftttInfo.getCommandInfo().getSceneCommandList());
		mSceneAdapter = new SceneAdapter(this, mSceneDataList);
		mSceneListView.setAdapter(mSceneAdapter);
		mSelectSceneListView.setAdapter(mSelectSceneAdapter);
	}

	
	private void findView() {
		mSceneListView = (ListView) findViewById(R.id.scene_lsit);
		mSelectSceneListView = (ListView) findViewById(R.id.select_scene_lsit);
	}

	private void setListener() {
		mSceneListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Position indexes mSceneDataList directly because the adapter shares that list.
				addSceneToIfttt( mSceneDataList.get(position));
			}
		});

		setRightButtonOnClick(R.string.save, R.color.white, new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("INTENT_ACTION", mCloudIftttInfo);
				setResult(RESULT_OK, intent);
				back();
			}
		});
	}
	/**
	 * Rebuilt from scratch so it matches the rule's current commands.
	 */
	private void initOrderList(){
		mOrderList.clear();
		for(S1CommandDevicelInfo devicelInfo :mCloudIftttInfo.getCommandInfo().getDeviceCommandList()){
			mOrderList.add(devicelInfo.getOrder());
		}
		for(S1CommandSceneInfo sceneInfo :mCloudIftttInfo.getCommandInfo().getSceneCommandList()){
			mOrderList.add(sceneInfo.getOrder());
		}
		Collections.sort(mOrderList);
	}

	/**
	 * Validates the scene, builds its command entry, appends it to the rule and moves it from the
	 * available list to the selected list.
	 */
	private void addSceneToIfttt(SceneData sd) {
		try {
			List<SceneContentData> scl = mSceneContentDataDao
					.querySceneContentBySceneId(sd.getId());
			// A scene with no entries, or with more than 8, is refused with a toast; exactly 8 is
			// accepted.
			if (scl.isEmpty()) {
				CommonUnit.toastShow(this, R.string.scene_null_content);
			} else if (scl.size() > 8) {
				CommonUnit.toastShow(this, R.string.scene_content_too_much);
			} else {
				S1CommandSceneInfo sceneInfo = new S1CommandSceneInfo();
				sceneInfo.setName(sd.getName());
				sceneInfo.setId(sd.getId());
				// The new scene is ordered after every existing command, e.g. orders [0, 2, 5]
				// give 6; with no commands it gets 0.
				sceneInfo.setOrder(mOrderList.isEmpty()?0:mOrderList.get(mOrderList.size()-1)+1);
				List<S1CommandDevicelInfo> sCommandDevicelInfos = new ArrayList<S1CommandDevicelInfo>();
				for (SceneContentData sceneContentData : scl) {
					// Entries whose device is missing or that lack exactly one command come back
					// null and are skipped, so the content can be shorter than scl.
					S1CommandDevicelInfo d = checkOutCommand(sceneContentData);
					if (d != null) {
						sCommandDevicelInfos.add(d);
					}
				}
				sceneInfo.setContent(sCommandDevicelInfos);
				mCloudIftttInfo.getCommandInfo().getSceneCommandList().add(sceneInfo);
				// sd is an element of mSceneDataList itself, so remove finds and drops it.
				mSceneDataList.remove(sd);
				mSceneAdapter.notifyDataSetChanged();
				mSelectSceneAdapter.notifyDataSetChanged();
				// Refreshes the orders so the next scene added gets a higher value again.
				initOrderList();
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Builds the DAOs, then keeps only scenes that pass the device check and are not already in
	 * the rule.
	 */
	private void queryScene() {
		try {
			SceneDataDao sceneDataDao = new SceneDataDao(getHelper());
			mManageDeviceDao = new ManageDeviceDao(getHelper());
			mSceneContentDataDao = new SceneContentDataDao(getHelper());
			mSceneContentCmdDataDao = new SceneContentCmdDataDao(
					getHelper());
			List<SceneData> list = sceneDataDao.queryForAll();
			for (int i = 0; i < list.size(); i++) {
				SceneData sd = list.get(i);
				if (!sceneExistV1DeciveAndGroupButton(sd) && !isSelectScene(sd)) {
					mSceneDataList.add(sd);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}
	private boolean isSelectScene(SceneData scene){
		boolean iTrue = false;
		for(S1CommandSceneInfo sceneInfo : mCloudIftttInfo.getCommandInfo().getSceneCommandList()){
			if(sceneInfo.getId() == scene.getId()){
				iTrue = true;
				break;
			}
		}
		return iTrue;
	}

	/**
	 * Returns true when the scene cannot be used: it has no entries, an entry's device is not in
	 * the device table, or a type-10002 device entry has a null command list or more than one
	 * command. A database error falls through and returns false.
	 */
	public boolean sceneExistV1DeciveAndGroupButton(SceneData scene) {
		try {
			List<SceneContentData> sceneContentList = mSceneContentDataDao
					.querySceneContentBySceneId(scene.getId());
			if (sceneContentList.isEmpty()) {
				return true;
			}
			for (SceneContentData sceneCD : sceneContentList) {
				ManageDevice md = mManageDeviceDao
						.queryForId(sceneCD.getMac());
				if (md == null) {
					return true;
				}
				// Only devices of type 10002 get the command-count check; other device types pass.
				if (md.getDeviceType() == 10002) {

					List<SceneContentCmdData> commandList = mSceneContentCmdDataDao
							.queryCmdContentByCmdId(sceneCD.getId());
					if (commandList == null || commandList.size() > 1) {
						return true;
					} else
						continue;
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Turns one scene entry into a device command, or returns null when its device is missing or
	 * it has no command or more than one.
	 */
	public S1CommandDevicelInfo checkOutCommand(
			SceneContentData sceneContentData) throws SQLException {
		BLNetworkDataParse.getInstance();
		ManageDevice md = mManageDeviceDao
				.queryForId(sceneContentData.getMac());
		if (md == null) {
			return null;
		}
		List<SceneContentCmdData> listCmd = mSceneContentCmdDataDao
				.queryCmdContentByCmdId(sceneContentData.getId());
		if (listCmd == null || listCmd.size() != 1) {
			return null;
		}
		// The stored command text is parsed into bytes, which addDevicelCommmad then passes
		// through CommonUnit.parseData.
		byte[] sendData = CommonUnit.parseStringToByte(listCmd.get(0)
				.getCmd());
		return addDevicelCommmad(md, sceneContentData, sendData);
	}

	/**
	 * Copies the device's identity fields and the entry's order into a new command, with the delay
	 * rescaled.
	 */
	private S1CommandDevicelInfo addDevicelCommmad(ManageDevice md,SceneContentData scd, byte[] cmd) {
		S1CommandDevicelInfo device = new S1CommandDevicelInfo();
		device.setCommand(CommonUnit.parseData(cmd));
		// Integer arithmetic truncates: a stored delay of 1500 gives 3000 / 1000 = 3, and 400
		// gives 0.
		device.setDelay(scd.getDelay() * 2 /1000);
		device.setDeviceType(md.getDeviceType());
		device.setOrder(scd.getOrder());
		device.setMac(md.getMac());
		device.setTerminalId(md.getTerminalId());
		device.setPublicKey(md.getPublicKey());
		return device;
	}
	/**
	 * Rows for the scenes still available; the icon is loaded from SCENE_ICON_PATH by scene id.
	 */
	class SceneAdapter extends ArrayAdapter<SceneData> {

		private LayoutInflater mInflater;
		private FinalBitmap mBitmapUtils;

		public SceneAdapter(Context con, List<SceneData> list) {
			super(con, 0, 0, list);
			mInflater = LayoutInflater.from(con);
			mBitmapUtils = BitMapHelpUnit.getBitmapUtils(con);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.cloud_scene_list_item_layout, null);
				holder.sceneIcon = (ImageView) convertView
						.findViewById(R.id.scene_icon);
				holder.sceneName = (TextView) convertView
						.findViewById(R.id.scene_name);
				holder.selectIcon = (ImageView) convertView
						.findViewById(R.id.icon_select);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.sceneName.setText(getItem(position).getName());
			// Icon file path is SCENE_ICON_PATH, the separator, then the id plus ".png", e.g. id 7
			// gives ".../7.png".
			mBitmapUtils.display(holder.sceneIcon,Settings.SCENE_ICON_PATH + File.separator + getItem(position).getId()+".png");
			return convertView;
		}

		class ViewHolder {
			ImageView sceneIcon;
			TextView sceneName;
			ImageView selectIcon;
		}

	}
	/**
	 * Same row layout and icon lookup as SceneAdapter, but for the scenes already in the rule.
	 */
	class SelectSceneAdapter extends ArrayAdapter<S1CommandSceneInfo> {

		private LayoutInflater mInflater;
		private FinalBitmap mBitmapUtils;

		public SelectSceneAdapter(Context con, List<S1CommandSceneInfo> list) {
			super(con, 0, 0, list);
			mInflater = LayoutInflater.from(con);
			mBitmapUtils = BitMapHelpUnit.getBitmapUtils(con);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.cloud_scene_list_item_layout, null);
				holder.sceneIcon = (ImageView) convertView
						.findViewById(R.id.scene_icon);
				holder.sceneName = (TextView) convertView
						.findViewById(R.id.scene_name);
				holder.selectIcon = (ImageView) convertView
						.findViewById(R.id.icon_select);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.sceneName.setText(getItem(position).getName());
			mBitmapUtils.display(holder.sceneIcon,Settings.SCENE_ICON_PATH + File.separator + getItem(position).getId()+".png");
			return convertView;
		}

		class ViewHolder {
			ImageView sceneIcon;
			TextView sceneName;
			ImageView selectIcon;
		}
	}
}
