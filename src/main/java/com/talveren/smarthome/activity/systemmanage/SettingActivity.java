/*
 * Presents the settings screen: switches for vibration, push messages, speech (shown only when
 * CommonUtil.isZh is true) and the gesture app lock, plus a manual update check and a server
 * picker. onCreate starts RefreshServersListThread, which fetches the server list in the
 * background and replaces the contents of GreeCommonApplication.infoList; the picker needs that
 * list, and while it is empty a tap on the server value only shows a failure toast. Each switch
 * writes its new value into the shared setting units and then calls initView, which redraws every
 * icon from those units. Confirming a different server logs the user out, stores its hosts and
 * name, opens RegisterActivity and sends the new host to each known device on a worker thread.
 */
package com.talveren.smarthome.activity.systemmanage;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.talveren.common.api.GetSeverTimeApi;
import com.talveren.common.api.entity.ServersResultEntity;
import com.talveren.common.entity.UpdateInfoEntity;
import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.common.net.JSONAccessor;
import com.talveren.common.net.entity.ServerInfoEntity;
import com.talveren.common.protocol.entity.DeviceControlParamEntity;
import com.talveren.common.protocol.entity.PackInfoResultEntity;
import com.talveren.common.protocol.util.CmdControlDeviceUtil;
import com.talveren.common.util.CommonUtil;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.base.TitleActivity;
import com.talveren.smarthome.adapter.MyAdapter;
import com.talveren.smarthome.application.GreeCommonApplication;
import com.talveren.smarthome.application.UpdateAPKUtil;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.util.CheckNetworkIsAvailableUtil;
import com.talveren.smarthome.util.EuropeTipPopup;
import com.talveren.smarthome.util.device.SingleDeviceControlUtil;
import com.talveren.smarthome.view.BLAlert;

import java.util.ArrayList;
import java.util.List;

public class SettingActivity extends TitleActivity{
	private Button mShakeButton;
	private Button mSpeakButton;
	private Button mAboutButton;
	private Button mPushButton;
	private Button mGesturePasswordButton;
	private Button mCheckUpdateButton;
	private TextView mServerValue;
	private ImageView mIconTriangleServer;
	private RelativeLayout rlSpeak;
	/**
	 * Position of the last tapped row in the server popup; the confirm handler and the
	 * changeServer thread both index infoList with it, so it has to be set before the dialog
	 * opens.
	 */
	private int mServerType;
	/**
	 * Started once in onCreate; onPause and initServerView only drop this reference and do not
	 * interrupt a thread that is still running.
	 */
	RefreshServersListThread refreshServersListThread;

	/**
	 * True from CheckUpdateTask.onPreExecute until onPostExecute, so taps on the update button
	 * during a check start no second task.
	 */
	private boolean mInCheckVersion = false;

	private List<ManageDeviceEntity> noServerList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_layout);
		setBackVisible();
		setTitle(R.string.set);
		// Fetches the server list again each time the screen opens, in the language reported by
		// CommonUtil.isWhichLang.
		refreshServersListThread =new RefreshServersListThread();
		refreshServersListThread.start();
		findView();
		// Must come after findView, because initView dereferences the button fields.
		initView();
		setListener();
	}

	private void findView() {
		mShakeButton = (Button) findViewById(R.id.btn_shake);
		mAboutButton = (Button) findViewById(R.id.btn_about);
		mPushButton = (Button) findViewById(R.id.btn_push);
		mSpeakButton = (Button) findViewById(R.id.btn_speak);
		rlSpeak=(RelativeLayout) findViewById(R.id.rl_speak);
		mCheckUpdateButton = (Button) findViewById(R.id.btn_check_update);
		mGesturePasswordButton = (Button) findViewById(R.id.btn_gestures_password);
		mServerValue = (TextView) findViewById(R.id.server_value);
		mIconTriangleServer = (ImageView) findViewById(R.id.icon_triangle_server);
	}

	private void setListener() {
		mShakeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips the stored flag and redraws, so the icon is always drawn from the
				// persisted value and never toggled on its own.
				GreeApplaction.mSettingUnit.putVibrate(!GreeApplaction.mSettingUnit.isVibrate());
				initView();
			}
		});
		mPushButton.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				GreeApplaction.mSettingUnit.putAcceptPusgMessage(!GreeApplaction.mSettingUnit.isAcceptPusgMessage());
				initView();
			}
		});
		mSpeakButton.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
					// Speech can always be turned off, but it is turned on only while
					// CheckNetworkIsAvailableUtil.networkIsAvailable is true; otherwise it stays
					// off and a toast is shown.
					if(GreeApplaction.mSettingUnit.getSpeak()){
						GreeApplaction.mSettingUnit.setSpeak(false);
						initView();
					}else if(!GreeApplaction.mSettingUnit.getSpeak()&&CheckNetworkIsAvailableUtil.networkIsAvailable){
						GreeApplaction.mSettingUnit.setSpeak(true);
						initView();
					}else {
						Toast.makeText(SettingActivity.this, R.string.network_is_not_avaliable, Toast.LENGTH_SHORT).show();
					}
			}
		});
		mAboutButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(SettingActivity.this, AboutActivity.class);
				startActivity(intent);
			}
		});
		mGesturePasswordButton.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				// A user id of 0 counts as not logged in; the lock is stored per user id, so
				// nothing changes without one.
				if (GreeApplaction.mUserInfoUnit.getUserId() == 0) {
					CommonUtil.toastShow(SettingActivity.this, R.string.no_login_hint);
					return;
				}
				// Disabling happens in place with a null password; enabling goes through
				// SetAppLockActivity, and initView in onResume redraws the switch on return.
				if (GreeApplaction.mUserInfoUnit.appLockEnable()) {
					GreeApplaction.mUserInfoUnit.setAppPasswordLockEnable(false, GreeApplaction.mUserInfoUnit.getUserId(), null);
					initView();
				} else {
					Intent intent = new Intent();
					intent.setClass(SettingActivity.this, SetAppLockActivity.class);
					startActivity(intent);
				}
			}
		});
		mCheckUpdateButton.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				if (!mInCheckVersion) {
					if (CheckNetworkIsAvailableUtil.networkIsAvailable) {
						new CheckUpdateTask().execute();
					} else {
						Toast.makeText(SettingActivity.this, R.string.network_is_not_avaliable, Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		mServerValue.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				// infoList is filled only by RefreshServersListThread, so until that fetch has
				// stored a non-empty list no popup is shown.
				if(GreeCommonApplication.infoList==null||GreeCommonApplication.infoList.size()==0){
					Toast.makeText(SettingActivity.this, R.string.get_server_fail, Toast.LENGTH_SHORT).show();
				}else{
					showServerWindow();
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redraws after returning from screens such as SetAppLockActivity that may have changed
		// the stored settings.
		initView();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(refreshServersListThread!=null){
			refreshServersListThread = null;
		}
	}
	private void initView() {
		// The third argument is the right-hand drawable slot; for example, isVibrate() true puts
		// switch_on there and false puts switch_off.
		mShakeButton.setCompoundDrawablesWithIntrinsicBounds(
				0,
				0,
				GreeApplaction.mSettingUnit.isVibrate() ? R.drawable.switch_on
						: R.drawable.switch_off, 0);
		mPushButton
				.setCompoundDrawablesWithIntrinsicBounds(
						0,
						0,
						GreeApplaction.mSettingUnit.isAcceptPusgMessage() ? R.drawable.switch_on
								: R.drawable.switch_off, 0);
		// Outside a Chinese locale both the button and its row are hidden; the zh branch sets only
		// the button visible.
		if(CommonUtil.isZh(this)){
			mSpeakButton.setVisibility(View.VISIBLE);
			mSpeakButton.setCompoundDrawablesWithIntrinsicBounds(
					0,
					0,
					GreeApplaction.mSettingUnit.getSpeak() ? R.drawable.switch_on
							: R.drawable.switch_off, 0);
		}else{
			mSpeakButton.setVisibility(View.GONE);
			rlSpeak.setVisibility(View.GONE);
		}
		mGesturePasswordButton
				.setCompoundDrawablesWithIntrinsicBounds(
						0,
						0,
						!GreeApplaction.mUserInfoUnit.appLockEnable() ? R.drawable.switch_off
								: R.drawable.switch_on, 0);
		String name = GreeCommonApplication.mSettingUnit.getServerName();
		mServerValue.setText(name);
	}
	
	 private void showServerWindow() {
		View layoutMore = LayoutInflater.from(this).inflate(R.layout.pop_list_layout, null);
		// The last constructor argument makes the popup focusable, so it takes focus while shown.
		final PopupWindow window = new PopupWindow(layoutMore, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		window.setBackgroundDrawable(new ColorDrawable(0x00000000));
		ListView serverList = (ListView) layoutMore.findViewById(R.id.lv_list);
         // Built from the same infoList the adapter displays, so a row position indexes this list
         // and infoList the same way.
         final List<ServerInfoEntity> list=new ArrayList<ServerInfoEntity>();
         for (ServersResultEntity serInfo:GreeApplaction.infoList) {
        	 list.add(new ServerInfoEntity(serInfo.getId(), serInfo.getName(), serInfo.getDisHost()));
		}
	  serverList.setAdapter(new ServerAdapter(this,GreeApplaction.infoList));
	  serverList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				window.dismiss();
				mServerType = position;
				// Picking the server that is already in use only closes the popup.
				if (!list.get(position).getName().equals(
					GreeApplaction.mSettingUnit.getServerName())) {			
					// For this one host an EuropeTipPopup is shown first, and the confirm dialog
					// opens only when that tip is dismissed; any other host goes straight to the
					// dialog.
					if("eu.dis.vendor.example".equals(list.get(position).getServer())){
					final EuropeTipPopup popup=new EuropeTipPopup(SettingActivity.this, rlSpeak.getRootView());
					popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
						
						@Override
						public void onDismiss() {
							changeServerTip(list);
						}
					});
					}else{
					  changeServerTip(list);
					}
				}
			}
		});
		// Restores the triangle icon however the popup closes, whether by a row click or
		// otherwise; it is hidden just before the popup is shown.
		window.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				mIconTriangleServer.setVisibility(View.VISIBLE);
			}
		});
		mIconTriangleServer.setVisibility(View.GONE);
		window.showAsDropDown(mServerValue);
    }
   
	 private void changeServerTip(final List<ServerInfoEntity> list) {
		 
			LayoutInflater layoutInflater =getLayoutInflater();
			View subview=layoutInflater.inflate(R.layout.server_setting_layout,null);
			BLAlert.showAlert(this,R.string.dialogns,
					subview,new BLAlert.OnAlertSelectId() {
						
						@Override
						public void onClick(int whichButton) {
							// Only whichButton 0 applies the change; any other value leaves the
							// stored server untouched.
							switch (whichButton) {
							case 0:
								mServerValue.setText(list.get(mServerType).getName());
								
								// The user is logged out before the dispatch host, API host and
								// name are stored; all three come from the same infoList entry.
								GreeCommonApplication.mUserInfoUnit.loginOut();
								GreeCommonApplication.mSettingUnit.setServerHost(GreeApplaction.infoList.get(mServerType).getDisHost());
								GreeCommonApplication.mSettingUnit.setRestApiHost(GreeApplaction.infoList.get(mServerType).getApiHost());
								GreeCommonApplication.mSettingUnit.setServerName(GreeApplaction.infoList.get(mServerType).getName());
								// initServerView finishes this activity, but changeServer still
								// runs after it, because finish() does not stop the current method
								// and the device update works from its own thread and its own copy
								// of the device list.
								initServerView();
								changeServer();
								break;
							default:
								break;
							}
						}
						
					},true,true,this.getResources().getString(R.string.confim),this.getResources().getString(R.string.cancels));
		}
	 
	 //设置服务器后可以通过设置通信服务器的命令，来设置通信服务器时发的host地址
	 private void changeServer(){
		 	if (GreeApplaction.allDeviceList != null) {
		         // A copy of allDeviceList, so the worker thread iterates a fixed snapshot.
		         final  List<ManageDeviceEntity> allList = new ArrayList<ManageDeviceEntity>();
		         allList.addAll(GreeApplaction.allDeviceList);
		         new Thread() {
		             @Override
		             public void run() {
		                 super.run();
		                 // For each device, a control command with option "host" and the new
		                 // dispatch host as its value is addressed to the device MAC. On success
		                 // the device records that host, and on failure it records an empty
		                 // string.
		                 for (final ManageDeviceEntity device : allList) {
		                     noServerList = new ArrayList<ManageDeviceEntity>();
		                     DeviceControlParamEntity<String> param = new DeviceControlParamEntity<String>();
		                     param.setSub(device.getMac());
		                     param.getOpt().add("host");
		                     param.getP().add(GreeCommonApplication.infoList.get(mServerType).getDisHost());
		                     SingleDeviceControlUtil.controlSingleDevice(device, param, new CmdControlDeviceUtil.ControlListener() {

		                         @Override
		                         public void controlSuccess(Object obj) {
		                             String restServer=GreeApplaction.infoList.get(mServerType).getDisHost();
		                             device.setDisServer(restServer);
		                         }

		                         @Override
		                         public void controlFail(PackInfoResultEntity result) {
		                             device.setDisServer("");
		                         }

		                     });
		                 }
		                 
		                 if (allList == null) {
		                     for(int i=0;i<allList.size();i++) {
		                         final ManageDeviceEntity device = allList.get(i);
		                         if (device.getDeviceType() == 10201 && TextUtils.isEmpty(device.getDisServer()) && device.getDisServerCount() <= 3) {
		                             final String restServer = GreeCommonApplication.mSettingUnit.getServerHost();
		                             DeviceControlParamEntity<String> param = new DeviceControlParamEntity<String>();
		                             param.setSub(device.getMac());
		                             param.getOpt().add("host");
		                             param.getP().add(restServer);
		                             SingleDeviceControlUtil.controlSingleDevice(device, param, new CmdControlDeviceUtil.ControlListener() {

		                                 @Override
		                                 public void controlSuccess(Object obj) {
		                                     device.setDisServer(restServer);
		                                 }

		                                 @Override
		                                 public void controlFail(PackInfoResultEntity result) {
		                                     device.setDisServer("");
		                                 }

		                             });
		                         }
		                     }
		                 }
		             }
		         }.start();
		     }
	 }
	 /**
	  * 设置国家服务器
	  */
	 private void initServerView(){
		String name =GreeCommonApplication.mSettingUnit.getServerName();
		mServerValue.setText(name);
		if(refreshServersListThread!=null){
			refreshServersListThread=null;
		}
		// After a switch the user is logged out, so this screen is replaced by RegisterActivity.
		Intent intent=new Intent(SettingActivity.this,RegisterActivity.class);
		startActivity(intent);
		finish();
	 }
	 
	 /**
	  * Shows each server by name only; getView inflates a new row on every call instead of reusing
	  * convertView.
	  */
	 public class ServerAdapter extends MyAdapter<ServersResultEntity>{
			private List<ServersResultEntity> list;
			LayoutInflater inflater;
			public ServerAdapter(Context context,List<ServersResultEntity> list) {
				inflater = LayoutInflater.from(context);
				setList(list);
			}

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				View view = inflater.inflate(R.layout.pop_listitem_layout, null);
				ServersResultEntity serverInfo =getList().get(position);
				TextView textView = (TextView) view.findViewById(R.id.tv_item);
				textView.setText(serverInfo.getName());
				return view;
			}
		}

	 /**
	  * Runs the update query off the main thread. onPreExecute and onPostExecute run on the main
	  * thread and bracket mInCheckVersion and a long "checking" toast, which is cancelled when the
	  * answer arrives.
	  */
	 private class CheckUpdateTask extends AsyncTask<Void, Void, UpdateInfoEntity> {
		private Toast mToast;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mInCheckVersion = true;
			mToast = Toast.makeText(SettingActivity.this, R.string.checking_app_version, Toast.LENGTH_LONG);
			mToast.show();
		}

		@Override
		protected UpdateInfoEntity doInBackground(Void... params) {
			// A GET request whose JSON reply JSONAccessor maps onto UpdateInfoEntity; a null
			// result is reported as a network error in onPostExecute.
			JSONAccessor jsonAccessor = new JSONAccessor(SettingActivity.this, JSONAccessor.METHOD_GET);
			jsonAccessor.enableJsonLog(true);
			return jsonAccessor.execute("http://cloud.vendor.example:8010/Ueasy/CheckAppUpdate/", null, UpdateInfoEntity.class);
		}

		@Override
		protected void onPostExecute(UpdateInfoEntity result) {
			super.onPostExecute(result);
			mInCheckVersion = false;
			mToast.cancel();
				// No result toast once the activity is finishing. A newer version is offered as at the start (UpdateAPKUtil.offerUpdate).
				if (!isFinishing()) {
					if (result == null) {
						CommonUtil.toastShow(SettingActivity.this, R.string.err_network);
					} else if (!UpdateAPKUtil.getInstance().offerUpdate(SettingActivity.this, result)) {
						CommonUtil.toastShow(SettingActivity.this, R.string.is_new_app_version);
					}
				}
		}

	}
	 
	 
	 
	 public class RefreshServersListThread extends Thread {
			@Override
			public void run() {
					// The servers call runs synchronously inside run(), which keeps the network
					// request off the main thread.
					GetSeverTimeApi api=new GetSeverTimeApi(SettingActivity.this, "");
					String listServerJson=api.getServers("1", CommonUtil.isWhichLang(SettingActivity.this));
			
					// A null response or an empty parsed list leaves the existing infoList as it
					// was; only a non-empty result replaces it.
					if(listServerJson!=null){
					List<ServersResultEntity> list= JSON.parseArray(listServerJson, ServersResultEntity.class);
					if(list!=null&&list.size()>0){
						// Entries with id 20 are dropped before the list is stored.
						for(int i=0;i<list.size();i++){
							if(list.get(i).getId()==20){
								list.remove(i);
							}
						}
						// Replaces the contents in place rather than the list object, so any code
						// holding this same list sees the new entries.
						GreeCommonApplication.infoList.clear();
						GreeCommonApplication.infoList.addAll(list);
					}
				}
		 }

	 }
}
