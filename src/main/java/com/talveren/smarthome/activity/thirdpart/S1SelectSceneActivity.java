/*
 * Lets the user add locally stored scenes to a cloud command set passed in through the intent
 * extra "INTENT_ACTION", then hands the edited set back. The top list shows stored scenes that
 * pass a support check and are not yet in the set. The bottom list shows the set's own scene
 * command list. Tapping a top row turns that scene's content rows into device commands, wraps them
 * in a new scene command with the next free order, and moves the scene between the lists. The Save
 * button returns the same mutated entity as the activity result.
 */
package com.talveren.smarthome.activity.thirdpart;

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

import com.talveren.common.entity.SettingsEntity;
import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.common.util.BitMapHelpUtil;
import com.talveren.common.util.CommonUtil;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.base.TitleActivity;
import com.talveren.smarthome.db.dao.ManageDeviceDao;
import com.talveren.smarthome.db.dao.SceneContentCmdDataDao;
import com.talveren.smarthome.db.dao.SceneContentDataDao;
import com.talveren.smarthome.db.dao.SceneDataDao;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.db.entity.SceneContentCmdEntity;
import com.talveren.smarthome.db.entity.SceneContentEntity;
import com.talveren.smarthome.db.entity.SceneEntity;
import com.talveren.smarthome.entity.S1CloudIftttInfoEntity;
import com.talveren.smarthome.entity.S1CommandDevicelInfoEntity;
import com.talveren.smarthome.entity.S1CommandSceneInfoEntity;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class S1SelectSceneActivity extends TitleActivity{

	private ListView mSceneListView;
	private ListView mSelectSceneListView;
	
	private SelectSceneAdapter mSelectSceneAdapter;
	private SceneAdapter mSceneAdapter;
	
	/**
	 * Scenes still offered for selection. The same list instance backs mSceneAdapter, so removing
	 * an entry here and notifying the adapter updates the top list.
	 */
	private List<SceneEntity> mSceneDataList = new ArrayList<SceneEntity>();
	private ManageDeviceDao mManageDeviceDao;
	private SceneContentDataDao mSceneContentDataDao;
	private SceneContentCmdDataDao mSceneContentCmdDataDao;
	
	/**
	 * Order values of every device and scene command in the set, sorted ascending, so the last
	 * element is the highest order in use.
	 */
	private List<Integer> mOrderList = new ArrayList<Integer>();
	/**
	 * Read from the intent and edited in place; this same object is returned on save.
	 */
	private S1CloudIftttInfoEntity mCloudIftttInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.s1_select_scene_layout);
		setTitle(R.string.scene_name, R.color.white);
		setBackVisible();
		setTitleBackgroundColor(this.getResources().getColor(R.color.sp_mini_title_bg));
		
		mCloudIftttInfo = (S1CloudIftttInfoEntity) getIntent().getSerializableExtra("INTENT_ACTION");
		// Must run before the adapters are built and before any tap, because it creates the DAOs
		// that the support check and addSceneToIfttt use, and it fills mSceneDataList.
		queryScene();
		initOrderList();
		findView();
		setListener();
		// Wraps the entity's own scene command list rather than a copy, so commands appended in
		// addSceneToIfttt appear here after notifyDataSetChanged.
		mSelectSceneAdapter = new SelectSceneAdapter(this,mCloudIftttInfo.getCommandInfo().getSceneCommandList());
		mSceneAdapter = new SceneAdapter(this,mSceneDataList);
		mSceneListView.setAdapter(mSceneAdapter);
		mSelectSceneListView.setAdapter(mSelectSceneAdapter);
	}
	
	private void findView(){
		mSceneListView = (ListView) findViewById(R.id.scene_lsit);
		mSelectSceneListView = (ListView) findViewById(R.id.select_scene_lsit);
	}
	
	private void setListener(){
		mSceneListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes mSceneDataList directly because the adapter is backed by
				// that same list.
				addSceneToIfttt(mSceneDataList.get(position));
			}
		});
		setRightButtonOnClick(R.string.save,R.color.black, new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent();
				// The result carries the entity under the same key it arrived with, including
				// every scene added on this screen.
				intent.putExtra("INTENT_ACTION", mCloudIftttInfo);
				S1SelectSceneActivity.this.setResult(RESULT_OK, intent);
				back();
			}
		});
	}
	
	/**
	 * Rebuilds the order list from both device and scene commands. For example, device orders 0
	 * and 2 plus scene order 1 give [0, 1, 2].
	 */
	private void initOrderList(){
		mOrderList.clear();
		for(S1CommandDevicelInfoEntity deviceInfo:mCloudIftttInfo.getCommandInfo().getDeviceCommandList()){
			mOrderList.add(deviceInfo.getOrder());
		}
		
		for(S1CommandSceneInfoEntity sceneInfo:mCloudIftttInfo.getCommandInfo().getSceneCommandList()){
			mOrderList.add(sceneInfo.getOrder());
		}
		
		Collections.sort(mOrderList);
	}
	
	@SuppressWarnings("unchecked")
	private void addSceneToIfttt(SceneEntity sceneEntity){
		try {
			List<SceneContentEntity> sceneContentEntityList = mSceneContentDataDao.querySceneContentBySceneId(sceneEntity.getId());
			// Empty scenes and scenes with more than 8 content rows are rejected with a toast, and
			// the set is left unchanged.
			if(sceneContentEntityList.isEmpty()){
				CommonUtil.toastShow(this, R.string.scene_null_content);
				return;
			}else if(sceneContentEntityList.size() > 8){
				CommonUtil.toastShow(this, R.string.scene_content_too_much);
				return;
			}
			S1CommandSceneInfoEntity commandScene = new S1CommandSceneInfoEntity();
			commandScene.setName(sceneEntity.getName());
			commandScene.setId(sceneEntity.getId());
			// The new scene takes one more than the highest order in use, or 0 when there is none.
			// For example, [0, 1, 2] gives 3.
			commandScene.setOrder(mOrderList.isEmpty()?0:mOrderList.get(mOrderList.size()-1)+1);
			List<S1CommandDevicelInfoEntity> commandDeviceList = new ArrayList<S1CommandDevicelInfoEntity>();
			for(SceneContentEntity sceneContentData :sceneContentEntityList){
				S1CommandDevicelInfoEntity commond = checkOutCommand(sceneContentData);
				// Rows that yield no command are skipped, so the scene's content can hold fewer
				// entries than the scene has rows.
				if(commond != null){
					commandDeviceList.add(commond);
				}
			}
			commandScene.setContent(commandDeviceList);
			mCloudIftttInfo.getCommandInfo().getSceneCommandList().add(commandScene);
			mSceneDataList.remove(sceneEntity);
			mSceneAdapter.notifyDataSetChanged();
			mSelectSceneAdapter.notifyDataSetChanged();
			// Recomputes the orders so that the next scene added gets a higher order than this
			// one.
			initOrderList();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/******************** 数据库操作 ********************/
	@SuppressWarnings("unchecked")
	private void queryScene(){
		try {
			SceneDataDao dao = new SceneDataDao(getHelper());
			mManageDeviceDao = new ManageDeviceDao(getHelper());
			mSceneContentDataDao = new SceneContentDataDao(getHelper());
			mSceneContentCmdDataDao = new SceneContentCmdDataDao(getHelper());
			// Every stored scene is checked. A scene is listed only if it passes the support check
			// and its id is not already in the scene command list.
			List<SceneEntity> sceneDataList = dao.queryForAll();
			for(int i=0;i<sceneDataList.size();i++){
				SceneEntity sceneData = sceneDataList.get(i);
				if(!sceneExistV1DeciveAndGroupButton(sceneData) && !isSelectScene(sceneData)){
					mSceneDataList.add(sceneData);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	private boolean isSelectScene(SceneEntity sceneEntity){
		for(S1CommandSceneInfoEntity sceneInfo : mCloudIftttInfo.getCommandInfo().getSceneCommandList()){
			if(sceneInfo.getId() == sceneEntity.getId()){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 场景中是否存在不支持的设备
	 */
	public boolean sceneExistV1DeciveAndGroupButton(SceneEntity sceneEntity){
		try {
			List<SceneContentEntity> sceneContentDataList = mSceneContentDataDao.querySceneContentBySceneId(sceneEntity.getId());
			// A scene with no content counts as unsupported and is hidden.
			if(sceneContentDataList.isEmpty())return true;
			for(SceneContentEntity sceneContentData : sceneContentDataList){
				ManageDeviceEntity manageDeviceData = mManageDeviceDao.queryForId(sceneContentData.getMac());
				// A content row whose device record is missing also hides the scene.
				if(manageDeviceData == null)return true;
				// V1 device / group button type
				if(manageDeviceData.getDeviceType() == 10002){
					List<SceneContentCmdEntity> sceneContentCmdDataList = mSceneContentCmdDataDao.queryCmdContentByCmdId(sceneContentData.getId());
					// For this device type, a row is unsupported when it has a null command list
					// or more than one command.
					if(sceneContentCmdDataList == null || sceneContentCmdDataList.size() > 1){
						return true;
					}
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Returns null unless the device record exists and the row has exactly one command. That
	 * command string is parsed to bytes and then re-encoded by addDevicelCommmad.
	 */
	public S1CommandDevicelInfoEntity checkOutCommand(SceneContentEntity sceneContentData) throws SQLException {
		S1CommandDevicelInfoEntity commond = null;
		
		BLNetworkDataParse.getInstance();
		ManageDeviceEntity manageDeviceData = mManageDeviceDao.queryForId(sceneContentData.getMac());
		if (manageDeviceData != null) {
			List<SceneContentCmdEntity> sceneContentCmdDataList = mSceneContentCmdDataDao
					.queryCmdContentByCmdId(sceneContentData.getId());
			if (sceneContentCmdDataList != null && sceneContentCmdDataList.size()==1) {
				byte[] sendData = CommonUtil.parseStringToByte(sceneContentCmdDataList.get(0).getCmd());
				commond = addDevicelCommmad(manageDeviceData,sceneContentData, sendData);
			}
		}
		return commond;
	}
	
	private S1CommandDevicelInfoEntity addDevicelCommmad(ManageDeviceEntity manageDeviceData,
			SceneContentEntity sceneContentData, byte[] sendData) {
		S1CommandDevicelInfoEntity devicelInfo = new S1CommandDevicelInfoEntity();
		devicelInfo.setCommand(CommonUtil.parseData(sendData));
		// Integer arithmetic: the stored delay is doubled and then divided by 1000. For example,
		// 1500 becomes 3000/1000 = 3, and 400 becomes 800/1000 = 0.
		devicelInfo.setDelay(sceneContentData.getDelay()*2/1000);
		devicelInfo.setDeviceType(manageDeviceData.getDeviceType());
		// The device command keeps the content row's own order, which is separate from the
		// scene-level order set in addSceneToIfttt.
		devicelInfo.setOrder(sceneContentData.getOrder());
		devicelInfo.setMac(manageDeviceData.getMac());
		devicelInfo.setTerminalId(manageDeviceData.getTerminalId());
		devicelInfo.setPublicKey(manageDeviceData.getPublicKey());
		return devicelInfo;
	}
	
	/**
	 * Renders the available scenes. Resource id 0 is passed because getView inflates its own row
	 * layout.
	 */
	class SceneAdapter extends ArrayAdapter<SceneEntity>{
		
		private LayoutInflater mInflater;
		private FinalBitmap mBitmapUtils;
		
		public SceneAdapter(Context context, List<SceneEntity> objects) {
			super(context, 0, 0,objects);
			mInflater = LayoutInflater.from(context);
			mBitmapUtils = BitMapHelpUtil.getBitmapUtils(context);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder ;
			// Reuses recycled rows through the ViewHolder tag, so findViewById runs only when a
			// row is first inflated.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.cloud_scene_list_item_layout, null);
				viewHolder.sceneIcon = (ImageView) convertView.findViewById(R.id.scene_icon);
				viewHolder.sceneName = (TextView) convertView.findViewById(R.id.scene_name);
				viewHolder.selectIcon = (ImageView) convertView.findViewById(R.id.icon_select);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.sceneName.setText(getItem(position).getName());
			// The icon path is built from the scene id. For example, id 5 gives
			// SCENE_ICON_PATH/5.png.
			mBitmapUtils.display(viewHolder.sceneIcon, SettingsEntity.SCENE_ICON_PATH + File.separator + getItem(position).getId() + ".png");
			return convertView;
		}
		
		class ViewHolder{
			ImageView sceneIcon;
			TextView sceneName;
			ImageView selectIcon;
		}
	}
	
	/**
	 * Renders the selected scene commands with the same row layout as SceneAdapter.
	 */
	class SelectSceneAdapter extends ArrayAdapter<S1CommandSceneInfoEntity>{
		
		private LayoutInflater mInflater;
		private FinalBitmap mBitmapUtils;
		
		public SelectSceneAdapter(Context context, List<S1CommandSceneInfoEntity> objects) {
			super(context, 0, 0,objects);
			mInflater = LayoutInflater.from(context);
			mBitmapUtils = BitMapHelpUtil.getBitmapUtils(context);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.cloud_scene_list_item_layout, null);
				viewHolder.sceneIcon = (ImageView) convertView.findViewById(R.id.scene_icon);
				viewHolder.sceneName = (TextView) convertView.findViewById(R.id.scene_name);
				viewHolder.selectIcon = (ImageView) convertView.findViewById(R.id.icon_select);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.sceneName.setText(getItem(position).getName());
			// The command id was copied from the scene id in addSceneToIfttt, so a selected scene
			// shows the same icon file it had in the top list.
			mBitmapUtils.display(viewHolder.sceneIcon, SettingsEntity.SCENE_ICON_PATH + File.separator + getItem(position).getId() + ".png");
			return convertView;
		}
		
		class ViewHolder{
			ImageView sceneIcon;
			TextView sceneName;
			ImageView selectIcon;
		}
	}
	
}
