/*
 * Shows a bottom-anchored dialog listing a scene's items, then runs those items one by one on a
 * background AsyncTask and sends each item's stored commands to its device. The task writes each
 * item's execution state onto the SceneContentEntity objects in the list given to both the adapter
 * and the task. It reports progress by posting the item index to a Handler, which refreshes the
 * list and scrolls to that item. A repeating Timer counts down an item's delay while the task
 * sleeps through it. The cancel button sets a shared flag that the task checks around each delay,
 * stops the countdown and dismisses the dialog. Dismissal releases the partial wake lock taken
 * when the dialog opened.
 */
package com.talveren.smarthome.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;
import cn.com.broadlink.blnetworkdataparse.BLRM2Irda;
import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.common.protocol.entity.PackInfoParamEntity;
import com.talveren.common.protocol.entity.PackInfoResultEntity;
import com.talveren.common.protocol.util.DecryptUtil;
import com.talveren.common.util.CommonUtil;
import com.talveren.smarthome.R;
import com.talveren.smarthome.application.GreeCommonApplication;
import com.talveren.smarthome.db.DatabaseHelper;
import com.talveren.smarthome.db.dao.ManageDeviceDao;
import com.talveren.smarthome.db.dao.SceneContentCmdDataDao;
import com.talveren.smarthome.db.dao.SubDeviceDao;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.db.entity.SceneContentCmdEntity;
import com.talveren.smarthome.db.entity.SceneContentEntity;
import com.talveren.smarthome.db.entity.SubDeviceEntity;
import com.talveren.smarthome.util.DataPassthroughNetUtil;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Holds per-dialog state, so a second executeScene call on the same instance overwrites the fields
 * that a running task reads.
 */
public final class BLSceneExecutAlert {
	
	private ListView mListView;
	
	private SceneContentAdapter mSceneContentAdapter;
	
	private TextView mSceneExecutSate;
	
	private Button mCancelButton;
	
	private Context context;
	
	private Dialog dlg;
	
	private DatabaseHelper mDatabaseHelper;
	
	/**
	 * Set by the cancel button and read by the worker thread only before and after each item's
	 * delay; once true the task returns and leaves later items untouched, while a command already
	 * in progress still completes.
	 */
	private boolean mExist = false;
	
	/**
	 * Countdown for the item currently waiting out its delay; null when none runs, which
	 * startDelayTimer relies on to avoid starting a second one.
	 */
	private Timer mDelaTimer;
	
	private PowerManager.WakeLock wakeLock = null;//.WakeLock：电源锁
	
	/**
	 * Keeps context and databaseHelper in fields for the task and onPostExecute, shows the dialog,
	 * takes the wake lock, starts the task and returns the shown dialog.
	 */
	public Dialog executeScene(Context context , String title , List<SceneContentEntity> sceneContentDataList , DatabaseHelper databaseHelper) {
		this.context = context;
		mDatabaseHelper = databaseHelper;
		dlg = new Dialog(context, R.style.MMTheme_DataSheet);
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout)inflater.inflate(R.layout.alert_dialog_scene_execut_layout, null);
		// A minimum width far beyond any screen makes the layout take the full width the dialog
		// window allows.
		layout.setMinimumWidth(10000);
		
		TextView mSceneTextView = (TextView) layout.findViewById(R.id.scene_text);
		mSceneExecutSate = (TextView) layout.findViewById(R.id.scene_execute_state);
		mListView = (ListView) layout.findViewById(R.id.content_list);
		
		mCancelButton = (Button) layout.findViewById(R.id.alert_cancle_button);
		mSceneExecutSate.setText(R.string.scene_executing);
		mSceneContentAdapter = new SceneContentAdapter(context, sceneContentDataList);
		mListView.setAdapter(mSceneContentAdapter);
		mSceneTextView.setText(title);
		mCancelButton.setOnClickListener(new  OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				// The flag stops the task at its next check, closing the timer stops further
				// countdown updates, and dismissing fires the listener that releases the wake
				// lock.
				mExist = true;
				closeDelayTimer();
				dlg.dismiss();
			}
		});
		
		PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
		// A partial wake lock keeps the CPU running through commands and delays even with the
		// screen off; it is held until the dialog is dismissed, either here or by the timer
		// scheduled in onPostExecute.
		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "My Lock");
		wakeLock.acquire();
		
		Window w = dlg.getWindow();
		WindowManager.LayoutParams lp = w.getAttributes(); 
		lp.x = 0;
		lp.y = -1000;
		lp.gravity=Gravity.BOTTOM; 
		dlg.onWindowAttributesChanged(lp);
		dlg.setCanceledOnTouchOutside(false);
		// Neither the back key nor outside touches close the dialog, so the cancel button and the
		// finish timer are the only ways it closes.
		dlg.setCancelable(false);
		dlg.setContentView(layout);
		dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if(wakeLock != null) {
					wakeLock.release();
				}
			}
		});
		dlg.show();
		
		// The task's Handler field is created while this constructor runs, so progress messages
		// are delivered on the looper of the thread calling executeScene.
		new ExecuteSceneTask(sceneContentDataList).execute();
		
		return dlg;
	}
	
	/**
	 * Runs the scene items in list order on a worker thread and leaves each item's execution state
	 * on its SceneContentEntity.
	 */
	final class ExecuteSceneTask extends AsyncTask<Void, Integer, Void> {

		private List<SceneContentEntity> sceneList;

		public ExecuteSceneTask(List<SceneContentEntity> sceneList){
			this.sceneList = sceneList;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			Message message = new Message();
			message.what = values[0];
			handler.sendMessage(message);

		}

		@SuppressWarnings("static-access")
		@Override
		protected Void doInBackground(Void... params) {
			
			//场景执行逻辑
			//执行逻辑
			//1、根据ID获取该场景下面包含的设备信息，以及对应的命令，根据设备ID和类型，直连执行，或者透传执行
			//2、场景界面中，对执行成功和失败的场景进行提示
			//3、启动一个定时器，用于动态计数延时和获取执行情况
			
			try{
				new ManageDeviceDao(mDatabaseHelper);
				SubDeviceDao subDeviceDao = new SubDeviceDao(mDatabaseHelper);
				SceneContentCmdDataDao sceneContentCmdDataDao = new SceneContentCmdDataDao(mDatabaseHelper);
				
				for(int i = 0 ; i < sceneList.size() ; i ++) {//遍历当前场景下面包含的内容信息
					SceneContentEntity sceneContentEntity = sceneList.get(i);
					try {
					
					if(mExist){
						return null;
					}
					
					sceneContentEntity.setExecution(1);
					onProgressUpdate(i);
					
					int delay = sceneContentEntity.getDelay();
					// The countdown starts before the sleep and closes after it, so the displayed
					// delay changes only while this item waits.
					startDelayTimer(this, i, sceneContentEntity);
					Thread.sleep(delay);
					closeDelayTimer();
					
					if(mExist){
						return null;
					}
					
					// An empty sub-device table ID means the item targets a main device, found by
					// MAC in the in-memory device list; otherwise the sub-device row is loaded and
					// its parent is found by MAC.
					if (TextUtils.isEmpty(sceneContentEntity.getSubDeviceTableID()) ) {//当前获取的是主设备
						//根据设备ID获取设备信息
						ManageDeviceEntity nanageDeviceEntity = null;
						for (ManageDeviceEntity managedeEvice : GreeCommonApplication.allDeviceList) {
							if (managedeEvice.getMac().equals(sceneContentEntity.getMac())) {
								nanageDeviceEntity = managedeEvice;
								break;
							}
						}
						// A MAC with no match marks the item failed and skips its commands. Past
						// this check the device type code selects one of four send paths; a type
						// in none of them sends nothing and leaves the item at 1.
						if (nanageDeviceEntity == null) {
							sceneContentEntity.setExecution(2);
							onProgressUpdate(i);
							continue;
						}

						//根据设备类型，执行不同的步骤
						//根据设备的命令类型执行不同的动作
						if (nanageDeviceEntity.getDeviceType() == 10001 
								|| nanageDeviceEntity.getDeviceType() == 10301 
								|| nanageDeviceEntity.getDeviceType() == 10203 
								|| nanageDeviceEntity.getDeviceType() == 10303 
								|| nanageDeviceEntity.getDeviceType() == 10304
								|| nanageDeviceEntity.getDeviceType() == 10302)
						{//透传
							// Commands are loaded by the item's id. Each one is delayed, encrypted
							// with the device's public key and sent as a pack to the device's
							// server, and a missing reply or an empty reply pack counts as
							// failure.
							List<SceneContentCmdEntity> cmdList = sceneContentCmdDataDao.queryCmdContentByCmdId(sceneContentEntity.getId());
							for(int j = 0 ; j < cmdList.size() ; j ++){
								SceneContentCmdEntity cmdEntity = cmdList.get(j);
								 
								//延时
								Thread.sleep(cmdEntity.getDelay());
								 
								String sendData = DecryptUtil.Encrypt(cmdEntity.getCmd(), nanageDeviceEntity.getPublicKey());
								PackInfoParamEntity packInfoParamEntity = new PackInfoParamEntity();
								packInfoParamEntity.setPack(sendData);
								packInfoParamEntity.setI(0);
								packInfoParamEntity.setTcid(nanageDeviceEntity.getCid());
								packInfoParamEntity.setUid(GreeCommonApplication.mUserInfoUnit.getUserId());
								packInfoParamEntity.setCid(GreeCommonApplication.mUserInfoUnit.getUserCid());
								 
								PackInfoResultEntity myPackInfoResultEntity  = GreeCommonApplication.mGreeNetWorkUtil.sendData(nanageDeviceEntity.getMac() , nanageDeviceEntity.getSvr(), packInfoParamEntity, PackInfoResultEntity.class);
								if (myPackInfoResultEntity == null || TextUtils.isEmpty(myPackInfoResultEntity.getPack())){
									sceneContentEntity.setExecution(2);
									// continue moves on to this item's next command, not to the
									// next item.
									continue;
								}

								sceneContentEntity.setExecution(3);
						     }
						}
						else if (nanageDeviceEntity.getDeviceType() == 11002 
								|| nanageDeviceEntity.getDeviceType() == 10015 
								|| nanageDeviceEntity.getDeviceType() == 10024 
								|| nanageDeviceEntity.getDeviceType() == 10020 
								|| nanageDeviceEntity.getDeviceType() == 10021 
								|| nanageDeviceEntity.getDeviceType() == 10022
								|| nanageDeviceEntity.getDeviceType() == 10023) {//直连设备发送命令
							List<SceneContentCmdEntity> cmdList = sceneContentCmdDataDao.queryCmdContentByCmdId(sceneContentEntity.getId());
							for(int j = 0 ; j < cmdList.size() ; j ++){
								SceneContentCmdEntity cmdEntity = cmdList.get(j);
								
								Thread.sleep(cmdEntity.getDelay());
								
								// Commands are stored as strings and converted to raw bytes for
								// the local send.
								byte[] sendData = CommonUtil.parseStringToByte(cmdEntity.getCmd());
								 
								//此步骤为直连设备执行过程 
								if(GreeCommonApplication.mBlNetworkUnit != null) {
									SendDataResultInfo resultInfo = GreeCommonApplication.mBlNetworkUnit.sendData(nanageDeviceEntity.getMac(), sendData, 1, 3, 2);
									// Any result code other than 0 counts as failure.
									if (resultInfo == null || resultInfo.resultCode != 0){
										sceneContentEntity.setExecution(2);
										continue;
								     }
									
									sceneContentEntity.setExecution(3);
								}
							}
						}
						else if (nanageDeviceEntity.getDeviceType() == 45 || nanageDeviceEntity.getDeviceType()==20045) //透传执行
						{
							List<SceneContentCmdEntity> cmdList = sceneContentCmdDataDao.queryCmdContentByCmdId(sceneContentEntity.getId());
							// Same byte conversion as the branch above, but sending goes through
							// DataPassthroughNetUtil, which receives the device and its type code.
							DataPassthroughNetUtil dataPassUtil = new DataPassthroughNetUtil(GreeCommonApplication.mBlNetworkUnit);
							for (SceneContentCmdEntity cmdEntity:cmdList)
							{
								Thread.sleep(cmdEntity.getDelay());
								
								byte[] sendData = CommonUtil.parseStringToByte(cmdEntity.getCmd());
								if(GreeCommonApplication.mBlNetworkUnit != null) {
									SendDataResultInfo resultInfo = dataPassUtil.execut(nanageDeviceEntity, nanageDeviceEntity.getDeviceType(),sendData);
									if (resultInfo == null || resultInfo.resultCode != 0){
										sceneContentEntity.setExecution(2);
										continue;
								     }
									
									sceneContentEntity.setExecution(3);
								}
							}
						}
						else if (nanageDeviceEntity.getDeviceType() == 10002) //RM2 红外命令
						{
							List<SceneContentCmdEntity> cmdList = sceneContentCmdDataDao.queryCmdContentByCmdId(sceneContentEntity.getId());
							for (SceneContentCmdEntity cmdEntity:cmdList)
							{
								Thread.sleep(cmdEntity.getDelay());
								
								// The command bytes are wrapped as an infrared payload and turned
								// into send bytes by BLNetworkDataParse before the same local
								// send.
								BLRM2Irda blrm2Irda = new BLRM2Irda();
								blrm2Irda.irda = CommonUtil.parseStringToByte(cmdEntity.getCmd());
								if(GreeCommonApplication.mBlNetworkUnit != null) {
									SendDataResultInfo resultInfo = GreeCommonApplication.mBlNetworkUnit.sendData(nanageDeviceEntity.getMac(), BLNetworkDataParse.getInstance().BLRM2IrdaSendBytes(blrm2Irda), 1, 3, 2);
									if (resultInfo == null || resultInfo.resultCode != 0){
										sceneContentEntity.setExecution(2);
										continue;
								     }
									
									sceneContentEntity.setExecution(3);
								}
							}
						}
					} else {//当前获取的是子设备
						SubDeviceEntity nSubDeviceEntity = subDeviceDao.queryForId(sceneContentEntity.getSubDeviceTableID());
						ManageDeviceEntity nanageDeviceEntity = null;

						// There is no break here, so the last device with a matching MAC is the
						// one used.
						for (ManageDeviceEntity managedeEvice : GreeCommonApplication.allDeviceList)
						{
							if (nSubDeviceEntity != null && managedeEvice.getMac().equals(nSubDeviceEntity.getMac())) {
								nanageDeviceEntity = managedeEvice;
							}
						}
						// A missing sub-device row or no parent with its MAC marks the item
						// failed.
						if (nSubDeviceEntity == null || nanageDeviceEntity == null) {
							sceneContentEntity.setExecution(2);
							onProgressUpdate(i);
							continue;
						}
						// Sub-device commands always go through the encrypted pack path, using the
						// parent device's key, cid and server.
						List<SceneContentCmdEntity> cmdList = sceneContentCmdDataDao.queryCmdContentByCmdId(sceneContentEntity.getId());
						for (SceneContentCmdEntity cmdEntity : cmdList)
						{
							//延时
							Thread.sleep(cmdEntity.getDelay());
							 
							// 透传 DecryptUtil.Encrypt
							String sendData = DecryptUtil.Encrypt(cmdEntity.getCmd(), nanageDeviceEntity.getPublicKey());
							PackInfoParamEntity packInfoParamEntity = new PackInfoParamEntity();
							packInfoParamEntity.setPack(sendData);
							packInfoParamEntity.setI(0);
							packInfoParamEntity.setTcid(nanageDeviceEntity.getCid());
							packInfoParamEntity.setUid(GreeCommonApplication.mUserInfoUnit.getUserId());
							packInfoParamEntity.setCid(GreeCommonApplication.mUserInfoUnit.getUserCid());
							 
							PackInfoResultEntity myPackInfoResultEntity = GreeCommonApplication.mGreeNetWorkUtil.sendData(nanageDeviceEntity.getMac() , nanageDeviceEntity.getSvr(), packInfoParamEntity, PackInfoResultEntity.class);
							if (myPackInfoResultEntity == null || TextUtils.isEmpty(myPackInfoResultEntity.getPack())) {
								sceneContentEntity.setExecution(2);
					            continue;
							}

							sceneContentEntity.setExecution(3);
						}
						
					}
					
					// Final report after all commands, so the list shows the item's end state.
					onProgressUpdate(i);
					} catch (Exception e) {
						// A failed item is shown as failed, and the run goes on with the next one.
						e.printStackTrace();
						sceneContentEntity.setExecution(2);
						onProgressUpdate(i);
					}
				}
				
			}catch(Exception e){
				// Catches failures outside the per-item block, such as creating the DAOs; no
				// remaining items run after it.
				e.printStackTrace();
			}
			
			return null;
		}

		/**
		 * Refreshes the list and scrolls to the reported item index.
		 */
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				mSceneContentAdapter.notifyDataSetChanged();
				mListView.setSelection(msg.what);
				
			}
		};


		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread after doInBackground returns, including the early return after
			// a cancel. The button becomes a confirm button and the dialog dismisses itself one
			// second later from the Timer's thread.
			super.onPostExecute(result);
			
			
			mCancelButton.setText(R.string.yes);
			mCancelButton.setTextColor(context.getResources().getColor(R.color.timer_enable_color));
			mSceneExecutSate.setText(R.string.scene_execute_finish);
			Timer mTimer = new Timer();
			mTimer.schedule(new TimerTask() {
				
				@Override
				public void run() {
					if (dlg != null) {
						dlg.dismiss();
					}
				}
			}, 1000);
		}
		
	}
	
	/**
	 * Starts a repeating countdown unless one already runs: after 100 ms, then every 500 ms, it
	 * subtracts 500 from the item's delay and reports its position. With delay 1200, ticks at 100,
	 * 600 and 1100 ms leave 700, 200 and -300, and the countdown is closed after the 1200 ms
	 * sleep. The sleep length was read before the timer started, so these changes do not shorten
	 * the wait.
	 */
	private void startDelayTimer(final ExecuteSceneTask asyncTask , final int postion , final SceneContentEntity sceneContentData) {
		if(mDelaTimer == null) {
			mDelaTimer = new Timer();
			mDelaTimer.schedule(new TimerTask() {
				
				@Override
				public void run() {
					sceneContentData.setDelay(sceneContentData.getDelay() - 500);
					asyncTask.onProgressUpdate(postion);
				}
			} , 100 , 500);
		}
	}
	
	/**
	 * Cancels and drops the countdown so the next item can start its own; it does nothing when
	 * none runs.
	 */
	private void closeDelayTimer(){
		if(mDelaTimer != null) {
			mDelaTimer.cancel();
			mDelaTimer = null;
		}
	}

}
