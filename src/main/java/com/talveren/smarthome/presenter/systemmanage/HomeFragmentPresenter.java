/*
 * Runs the home screen's logic for its view interface. It handles taps and long presses on devices
 * and scenes, deletes devices and scenes through DAOs on background tasks, and starts the
 * DeviceLoadingManager refresh timers in onResume and stops them in onPause. It also handles
 * server choice: onAlertServerList registers a connectivity receiver, a successful ping fetches
 * the server list, and the list fills the shared GreeCommonApplication.infoList, opens a selection
 * dialog and starts one delay-measuring thread per entry. Choosing a server logs the user out,
 * saves the new hosts and sends the host to every type 10201 device. State shared across these
 * paths includes selectedIndex, dialogIsShowing, serverAdapter and the static device lists in
 * GreeApplaction.
 */
package com.talveren.smarthome.presenter.systemmanage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.talveren.common.api.GetSeverTimeApi;
import com.talveren.common.api.entity.GreeServerTimeResultEntity;
import com.talveren.common.api.entity.ServersResultEntity;
import com.talveren.common.entity.SettingsEntity;
import com.talveren.common.protocol.entity.DeviceControlParamEntity;
import com.talveren.common.protocol.entity.PackInfoResultEntity;
import com.talveren.common.protocol.entity.QueryDeviceStateParamEntity;
import com.talveren.common.protocol.entity.QueryDeviceStateResultEntity;
import com.talveren.common.protocol.util.CmdControlDeviceUtil;
import com.talveren.common.protocol.util.ScanLocalDeviceUtil;
import com.talveren.common.util.BitMapHelpUtil;
import com.talveren.common.util.CommonUtil;
import com.talveren.common.util.DeviceClassfiyUtil;
import com.talveren.common.util.FileUtil;
import com.talveren.common.util.LogUtil;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.common.EditDeviceActivity;
import com.talveren.smarthome.activity.common.EditGreeSubDeviceInfoActivity;
import com.talveren.smarthome.activity.common.GreeDomesticAcNameEditActivity;
import com.talveren.smarthome.activity.systemmanage.LoginActivity;
import com.talveren.smarthome.adapter.MyAdapter;
import com.talveren.smarthome.application.DBUtil;
import com.talveren.smarthome.application.GreeCommonApplication;
import com.talveren.smarthome.db.dao.ManageDeviceDao;
import com.talveren.smarthome.db.dao.SceneContentDataDao;
import com.talveren.smarthome.db.dao.SceneDataDao;
import com.talveren.smarthome.db.dao.SubDeviceDao;
import com.talveren.smarthome.db.entity.DeviceTypeTableEntity;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.db.entity.SceneContentEntity;
import com.talveren.smarthome.db.entity.SceneEntity;
import com.talveren.smarthome.db.entity.SubDeviceEntity;
import com.talveren.smarthome.entity.GreeBGLFeildInfoEntity;
import com.talveren.smarthome.interfaces.IUnitModel;
import com.talveren.smarthome.interfaces.systemmanage.IHomeFragmentView;
import com.talveren.smarthome.manager.DeviceLoadingManager;
import com.talveren.smarthome.manager.QueryDeviceLockStateManager;
import com.talveren.smarthome.manager.UnitModelImpl;
import com.talveren.smarthome.util.EuropeTipPopup;
import com.talveren.smarthome.util.LoginUtil;
import com.talveren.smarthome.util.WifiAdminUtil;
import com.talveren.smarthome.util.device.JsonReflectParserUtil;
import com.talveren.smarthome.util.device.RefreshDeviceStateUtil;
import com.talveren.smarthome.util.device.SingleDeviceControlUtil;
import com.talveren.smarthome.view.BLAlert;
import com.talveren.smarthome.view.BLAlertCustomDialogs;
import com.talveren.smarthome.view.BLListAlert;
import com.talveren.smarthome.view.BLSceneExecutAlert;
import com.talveren.smarthome.view.MyProgressDialog;

import java.io.File;
import java.lang.reflect.Method;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * The context must be an Activity, not just any Context, because the server threads post back with
 * runOnUiThread and the server dialog looks up a view with findViewById.
 */
public class HomeFragmentPresenter {

	Activity mcontext;
	private DeviceLoadingManager deviceLoadingManager;
	private LoginUtil mLoginUtil;
	private FinalBitmap mBitmapUtils;
	private BLAlertCustomDialogs mBLAlertCustomDialogs;
	private SceneEntity sceneEntity;
	private ServerAdapter serverAdapter;
	/**
	 * Set true when showServersDialog builds the dialog and false when either button closes it;
	 * RefreshServersListThread reads it so a repeated connectivity broadcast refreshes the open
	 * dialog instead of stacking a second one.
	 */
	private boolean dialogIsShowing;
	IHomeFragmentView mHomeFragmentView;
	/**
	 * Its edit tasks are inner classes, so they are created through this instance with the
	 * qualified new syntax below.
	 */
	QueryDeviceLockStateManager queryDeviceLockStateManager;
	private IUnitModel unitModel;
	/**
	 * Builds every helper up front from the same Activity; the LoginUtil is bound to the shared
	 * database helper and is later the target of the reflective login calls.
	 */
	public HomeFragmentPresenter(Activity context,
			IHomeFragmentView homeFragmentView) {
		mcontext = context;
		mHomeFragmentView = homeFragmentView;
		queryDeviceLockStateManager = new QueryDeviceLockStateManager(mcontext);
		deviceLoadingManager = new DeviceLoadingManager(mcontext);
		mBitmapUtils = BitMapHelpUtil.getBitmapUtils(mcontext);
		mLoginUtil = new LoginUtil(mcontext, DBUtil.getHelper());
		unitModel = new UnitModelImpl(mcontext);
	}
	/**
	 * Stores the device in GreeApplaction.mControlDevice before the menu appears, so the edit
	 * screens can read it. Menu index 0 edits and index 1 deletes. The argument must be a
	 * ManageDeviceEntity or a SubDeviceEntity, because any other non-null type reaches the
	 * SubDeviceEntity cast in the edit branch.
	 */
	public void onDeviceLongClickAlert(final Object manageDevice) {
		if (manageDevice != null) {
			GreeApplaction.mControlDevice = manageDevice;
			BLListAlert
					.showAlert(
							mcontext,
							null,
							mcontext.getResources().getStringArray(
									R.array.edit_device_array),
							new BLListAlert.OnAlertSelectId() {
								@SuppressLint("NewApi")
								@Override
								public void onClick(int whichButton) {
									switch (whichButton) {
									case 0:
										if (manageDevice instanceof ManageDeviceEntity) {
											if (((ManageDeviceEntity) manageDevice)
													.getDeviceType() == 10301) {
												// From API 11, plain execute runs AsyncTasks one at
												// a time on a single background thread.
												// executeOnExecutor with THREAD_POOL_EXECUTOR lets
												// this lock query run beside other pending tasks;
												// older platforms only have execute. The same split
												// repeats in each branch below.
												if (Build.VERSION.SDK_INT >= 11) {
													queryDeviceLockStateManager
															.new toGreeAirEditActivityTask(
															(ManageDeviceEntity) manageDevice,
															GreeDomesticAcNameEditActivity.class)
															.executeOnExecutor(
																	AsyncTask.THREAD_POOL_EXECUTOR,
																	mHomeFragmentView
																			.getOnPause());
												} else {
													queryDeviceLockStateManager
															.new toGreeAirEditActivityTask(
															(ManageDeviceEntity) manageDevice,
															GreeDomesticAcNameEditActivity.class)
															.execute(mHomeFragmentView
																	.getOnPause());
												}
											} else if (((ManageDeviceEntity) manageDevice)
													.getDeviceType() == 10303
													|| ((ManageDeviceEntity) manageDevice)
															.getDeviceType() == 10304
													|| ((ManageDeviceEntity) manageDevice)
															.getDeviceType() == 10302
													|| ((ManageDeviceEntity) manageDevice)
															.getDeviceType() == 10401) {
												// 电器
												if (Build.VERSION.SDK_INT >= 11) {
													queryDeviceLockStateManager
															.new toElectricalLifeEditActivityTask(
															(ManageDeviceEntity) manageDevice,
															GreeDomesticAcNameEditActivity.class)
															.executeOnExecutor(
																	AsyncTask.THREAD_POOL_EXECUTOR,
																	mHomeFragmentView
																			.getOnPause());
												} else {
													queryDeviceLockStateManager
															.new toElectricalLifeEditActivityTask(
															(ManageDeviceEntity) manageDevice,
															GreeDomesticAcNameEditActivity.class)
															.execute(mHomeFragmentView
																	.getOnPause());
												}
											} else if (((ManageDeviceEntity) manageDevice)
													.getDeviceType() == 10205) {// 智能锁
												// Asks only for the "lock" column of this device. On
												// success the result is parsed into a
												// GreeBGLFeildInfoEntity, and its lock value is
												// passed to the edit screen as the "LOCK" extra. A
												// failed query only shows the network error toast,
												// with the short duration 0.
												QueryDeviceStateParamEntity param = new QueryDeviceStateParamEntity();
												param.setMac(((ManageDeviceEntity) manageDevice).getMac());
												param.getCols().add("lock");
												unitModel.queryDeviceState(manageDevice, param,
														new RefreshDeviceStateUtil.RefreshDeviceStateListener() {
															@Override
															public void RefreshDeviceStateFail() {
																Toast.makeText(
																		mcontext,
																		R.string.err_network,
																		0).show();
															}

															@Override
															public <T> void RefreshDeviceStateSuccess(T result) {
																// A bad cast or parse error here is caught and
																// logged, so the edit screen just does not open.
																try {
																	QueryDeviceStateResultEntity queryResult = (QueryDeviceStateResultEntity) result;
																	GreeBGLFeildInfoEntity greeBGLFeildInfo = new GreeBGLFeildInfoEntity();
																	GreeBGLFeildInfoEntity greeBGLFeildInfo1 = (GreeBGLFeildInfoEntity) JsonReflectParserUtil
																			.jsonParser(
																					queryResult,
																					greeBGLFeildInfo);
																	Intent intent=new Intent();
																	intent.putExtra("LOCK",greeBGLFeildInfo1.getLock());
																	intent.setClass(mcontext,GreeDomesticAcNameEditActivity.class);
																	mcontext.startActivity(intent);
																} catch (Exception e) {
																	e.printStackTrace();
																}
															}
														});
											}else {
												// 家电
												if (Build.VERSION.SDK_INT >= 11) {
													queryDeviceLockStateManager
															.new toDomesticEditActivityTask(
															(ManageDeviceEntity) manageDevice,
															GreeDomesticAcNameEditActivity.class)
															.executeOnExecutor(
																	AsyncTask.THREAD_POOL_EXECUTOR,
																	mHomeFragmentView
																			.getOnPause());
												} else {
													queryDeviceLockStateManager
															.new toDomesticEditActivityTask(
															(ManageDeviceEntity) manageDevice,
															GreeDomesticAcNameEditActivity.class)
															.execute(mHomeFragmentView
																	.getOnPause());
												}
											}

										} else {
											// Any object that is not a ManageDeviceEntity is
											// treated as a SubDeviceEntity and opens the
											// sub-device edit screen after the same lock-state
											// task pattern.
											if (Build.VERSION.SDK_INT >= 11) {
												queryDeviceLockStateManager
														.new toEditGreeSubDeviceInfoActivityTask(
														(SubDeviceEntity) manageDevice,
														EditGreeSubDeviceInfoActivity.class)
														.executeOnExecutor(
																AsyncTask.THREAD_POOL_EXECUTOR,
																mHomeFragmentView
																		.getOnPause());
											} else {
												queryDeviceLockStateManager
														.new toEditGreeSubDeviceInfoActivityTask(
														(SubDeviceEntity) manageDevice,
														EditGreeSubDeviceInfoActivity.class)
														.execute(mHomeFragmentView
																.getOnPause());
											}

										}
										break;
									case 1:
										deleteDevice(manageDevice);
										break;
									default:
										break;
									}
								}
							});
		}
	}

	/**
	 * Asks for confirmation first; only button 0 starts the deletion. DeleteDeviceTask uses plain
	 * execute, so it is queued behind any other AsyncTask running on the serial executor.
	 */
	private void deleteDevice(final Object manageDevice) {
		BLAlert.showAlert(mcontext, R.string.delete_device_hint,
				new BLAlert.OnAlertSelectId() {

					@Override
					public void onClick(int whichButton) {
						switch (whichButton) {
						case 0:
							new DeleteDeviceTask().execute(manageDevice);
							break;
						default:
							break;
						}

					}
				});
	}

	// BL设备长按弹框
	public void onBLDeviceLongClickAlert(final ManageDeviceEntity manageDevice) {
		if (manageDevice != null) {
			BLListAlert
					.showAlert(
							mcontext,
							null,
							mcontext.getResources().getStringArray(
									R.array.edit_device_array),
							new BLListAlert.OnAlertSelectId() {

								@Override
								public void onClick(int whichButton) {
									switch (whichButton) {
									case 0:
										GreeApplaction.mControlDevice = manageDevice;
										CommonUtil
												.toActivity(
														mcontext,
														EditDeviceActivity.class);
										break;
									case 1:
										BLAlert.showAlert(
												mcontext,
												R.string.delete_device_hint,
												new BLAlert.OnAlertSelectId() {

													@Override
													public void onClick(
															int whichButton) {
														switch (whichButton) {
														case 0:
															new DeleteBLDeviceTask()
																	.execute(manageDevice);
															break;
														default:
															break;
														}

													}
												});
										break;
									default:
										break;
									}
								}
							});
		}
	}

	// 当场景有动作的时候弹出框确认是否执行
	public void clickScene(final SceneEntity sceneData) {

		
		// A scene with no stored content rows opens its editor instead of running. A scene with
		// content runs only when an active network reports available; otherwise a toast asks the
		// user to check the network. If the content query throws SQLException, the exception is
		// only logged and the user sees nothing.
		try {
			SceneContentDataDao dao = new SceneContentDataDao(
					DBUtil.getHelper());
			List<SceneContentEntity> list = dao
					.querySceneContentBySceneId(sceneData
							.getId());
			if (list.isEmpty()) {
				mHomeFragmentView.toEditSceneContentActivity(sceneData);
			} else {

				ConnectivityManager mConnectivityManager = (ConnectivityManager) mcontext
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo mNetworkInfo = mConnectivityManager
						.getActiveNetworkInfo();
				if (mNetworkInfo != null && mNetworkInfo.isAvailable()) {
					new BLSceneExecutAlert().executeScene(mcontext,
							sceneData.getName(), list, DBUtil.getHelper());
				} else {
					CommonUtil.toastShow(mcontext, R.string.check_net_state);
				}

			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	// 虚拟场景长按弹框
	public void sceneLongClick(final SceneEntity sceneData,
							   final List<SceneEntity> mSceneList) {

		// Index 0 of edit_delete_array opens the scene editor, and index 1 deletes the scene with
		// no confirmation step.
		BLListAlert.showAlert(mcontext, null, mcontext.getResources()
				.getStringArray(R.array.edit_delete_array),
				new BLListAlert.OnAlertSelectId() {

					@Override
					public void onClick(int whichButton) {
						switch (whichButton) {
						case 0:
							mHomeFragmentView.toEditSceneContentActivity(sceneData);
							break;
						case 1:
							deleteSceneDBData(sceneData, mSceneList);
							break;
						default:
							break;
						}

					}
				});
	}


	/**
	 * The scene is removed from the list the view renders, and the layout is rebuilt only after
	 * the database delete returns without an SQLException, so a failed delete leaves the screen
	 * unchanged. The list removal matches by equals on the passed SceneEntity.
	 */
	private void deleteSceneDBData(final SceneEntity sceneData, List<SceneEntity> mSceneList) {

		try {
			SceneDataDao sceneDataDao = new SceneDataDao(DBUtil.getHelper());
			sceneDataDao.deleteSceneBySceneId(mcontext, sceneData);
			mSceneList.remove(sceneData);
			mHomeFragmentView.initSceneViewLayoutParams();
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	private List<ManageDeviceEntity> hasServerList = new ArrayList<ManageDeviceEntity>();
	/**
	 * Holds the most recent refreshServerList thread; onPause only drops the reference and does
	 * not interrupt it.
	 */
	private Thread thread;
	/**
	 * Non-null means this receiver is currently registered. onAlertServerList registers it at most
	 * once, and onPause unregisters it and resets it to null, so the next onAlertServerList
	 * registers it again.
	 */
	private NetworkChangedBroadcastReceiver receiver = null;
	/**
	 * -1 means no server has been picked. A list tap sets it and the adapter checks the matching
	 * radio button. It is not reset when the dialog closes, so a later dialog starts with the
	 * previous pick.
	 */
	private int selectedIndex = -1;
	/**
	 * When the settings ask for the server dialog, this creates the dialog helper that
	 * showServersDialog needs and registers for CONNECTIVITY_ACTION. That broadcast is sticky, so
	 * onReceive also fires right after registration, which starts the ping and then the
	 * server-list fetch. When no dialog is wanted, the currently saved host is pushed to devices
	 * instead.
	 */
	public void onAlertServerList() {
		if (GreeApplaction.mSettingUnit.showServerDialog()) {
			mBLAlertCustomDialogs = new BLAlertCustomDialogs();
			if (receiver == null) {
				receiver = new NetworkChangedBroadcastReceiver();
				IntentFilter filter = new IntentFilter();
				filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
				mcontext.registerReceiver(receiver, filter);
			}
		}else{
			refreshServerList();
		}
	}

	/**
	 * Checks the device list once when the screen is created; the repeating refreshes begin in
	 * onResume.
	 */
	public void onCreate() {
		deviceLoadingManager.checkDeviceList();
	}

	/**
	 * Reloads scenes from the database and then starts the three refreshers. Their callbacks route
	 * back to the view: a device-type refresh rebuilds it on the UI thread and a state refresh
	 * only notifies a data change. Each start is paired with a stop in onPause.
	 */
	public void onResume(List<SceneEntity> mSceneList) {
		// 初始化场景
		refreshScene(mSceneList);
		deviceLoadingManager
				.startRefreshDeviceTimer(new DeviceLoadingManager.DeviceTypeResultListener() {

					@Override
					public void result() {
						mHomeFragmentView.initViewOnUiThread();
					}
				});
		deviceLoadingManager
				.startRefreshGreeDeviceStateThread(new DeviceLoadingManager.DeviceStatusResultListener() {

					@Override
					public void result() {
						mHomeFragmentView.notifyDataChanged();
					}
				});
		deviceLoadingManager.startRefreshGreeDeviceTimer();
	}

	/**
	 * Stops all three refreshers and unregisters the connectivity receiver, so no network
	 * broadcast starts a server fetch while the screen is paused.
	 */
	public void onPause() {
		LogUtil.i("debug", "homefragement onpause");
		deviceLoadingManager.stopRefreshDeviceTimer();
		deviceLoadingManager.stopRefreshGreeDeviceStateThread();
		deviceLoadingManager.stopRefreshGreeDeviceTimer();
		if (receiver != null) {
			mcontext.unregisterReceiver(receiver);
			receiver = null;
		}
		if (thread != null) {
			thread = null;
		}
	}

	/**
	 * Runs on a new thread. The global device list is copied while holding its monitor, the same
	 * one DeleteDeviceTask holds when removing a device, so the loop walks a stable snapshot. Only
	 * type 10201 devices with getDisServerCount() of 3 or less get a "host" command, and only when
	 * their recorded server is empty or differs from the saved host. For example, a device with
	 * disServer "" is sent the host, while one that already equals it is skipped.
	 */
	public void refreshServerList() {
		thread = new Thread() {

			public void run() {
				super.run();
					if (GreeApplaction.allDeviceList != null) {
						final String restServer = GreeApplaction.mSettingUnit
								.getServerHost();
						final List<ManageDeviceEntity> allList;
						synchronized (GreeApplaction.allDeviceList) {
							allList = new ArrayList<ManageDeviceEntity>(GreeApplaction.allDeviceList);
						}
						for (int i = 0; i < allList.size(); i++) {
							final ManageDeviceEntity manageDevice = allList
									.get(i);
							if (manageDevice.getDeviceType() == 10201
									&& manageDevice.getDisServerCount() <= 3) {
								if(TextUtils.isEmpty(manageDevice.getDisServer()) || !manageDevice.getDisServer().equals(restServer)){
									DeviceControlParamEntity<String> param = new DeviceControlParamEntity<String>();
									param.setSub(manageDevice.getMac());
									param.getOpt().add("host");
									param.getP().add(restServer);
									SingleDeviceControlUtil.controlSingleDevice(
											manageDevice, param,
											new CmdControlDeviceUtil.ControlListener() {

												@Override
												public void controlSuccess(Object obj) {
													manageDevice
															.setDisServer(restServer);
												}

												@Override
												public void controlFail(
														PackInfoResultEntity result) {
													// Clearing the recorded server on failure makes the
													// empty-string test above pick this device again on
													// the next pass.
													manageDevice
															.setDisServer("");
												}
											});
								}

							}
						}
				}
			}
		};

		thread.start();
	}

	// 刷新虚拟场景
	private void refreshScene(List<SceneEntity> mSceneList) {
		// 数据库查询数据
		try {
			// The caller's list is cleared before the query and refilled from the database. If the
			// table is empty and the default-scene tag is false, an unsaved "go home" scene with
			// icon "0.png" and no id is added instead. initSceneView runs even after an
			// SQLException, and the list is then empty.
			SceneDataDao sceneDataDao = new SceneDataDao(DBUtil.getHelper());
			mSceneList.clear();
			List<SceneEntity> list = sceneDataDao.queryForAll();
			if (list == null || list.size() == 0) {
				if (!GreeApplaction.mSettingUnit.getDefaultSceneTag()) {
					sceneEntity = new SceneEntity();
					sceneEntity.setName(mcontext
							.getString(R.string.go_home_scene));
					sceneEntity.setIcon("0.png");
					mSceneList.add(sceneEntity);
				}
			} else {
				mSceneList.addAll(list);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		mHomeFragmentView.initSceneView();
	}

	/**
	 * Runs the manager's refresh on a throwaway thread so the caller, typically the UI thread,
	 * does not block; repeat is passed through unchanged.
	 */
	public void refreshGreeDevice(final boolean repeat) {
		new Thread() {
			public void run() {
				deviceLoadingManager.refreshGreeDevice(repeat);
			};
		}.start();
	}

	/**
	 * Only button 0 opens LoginActivity; any other choice just closes the prompt.
	 */
	public void showLoginAlet() {
		BLAlert.showAlert(mcontext, R.string.login_hint, new BLAlert.OnAlertSelectId() {
			@Override
			public void onClick(int whichButton) {
				switch (whichButton) {
				case 0:
					Intent intent = new Intent();
					intent.setClass(mcontext, LoginActivity.class);
					mcontext.startActivity(intent);
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * A null device is ignored, and any exception from the login path, including unboxing a null
	 * isShowLoginAlet, is logged rather than thrown to the list.
	 */
	public void listViewItemClick(Object device, Boolean isShowLoginAlet) {
		if (device != null) {
			try {
				loginDeviceAndTurnToActivity(device, isShowLoginAlet);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * A managed device proceeds when the login alert is off, when the device is found on the local
	 * network, or when a user id above 0 is logged in; otherwise the login prompt shows. Type
	 * 10017 proceeds to nothing. The device-type row names a method declared on LoginUtil and an
	 * activity class. The method is called reflectively, and its callback opens that activity
	 * after a successful device login.
	 */
	public void loginDeviceAndTurnToActivity(Object deviceEntity,
                                             Boolean isShowLoginAlet) throws Exception {
		GreeApplaction.mControlDevice = deviceEntity;
		Class<?> cls1 = mLoginUtil.getClass();
		if (deviceEntity instanceof ManageDeviceEntity) {
			final ManageDeviceEntity manageDevice = (ManageDeviceEntity) deviceEntity;
			if (!isShowLoginAlet
					|| ScanLocalDeviceUtil.deviceIsLocal(manageDevice.getMac())
					|| GreeApplaction.mUserInfoUnit.getUserId() > 0) {
				if (manageDevice.getDeviceType() != 10017) {
					try {
						DeviceTypeTableEntity deviceTypeTableEntity = null;
						// Devices whose vendor is "gree" are looked up by the type derived from
						// their mid; all others use their stored device type.
						if(manageDevice.getVender()!=null && manageDevice.getVender().equals("gree")){
							deviceTypeTableEntity = GreeApplaction.deviceTypeDao
									.queryDeviceTypeByType(DeviceClassfiyUtil.getGreeDeviceType(manageDevice.getMid()));
						}else{
							deviceTypeTableEntity = GreeApplaction.deviceTypeDao
									.queryDeviceTypeByType(manageDevice.getDeviceType());
						}
						
						String loginMed = deviceTypeTableEntity
								.getLoginDeviceUtilId();
						String activityId = deviceTypeTableEntity
								.getActivityId();
						// getDeclaredMethod needs an exact match on the name and on the parameter
						// types (ManageDeviceEntity, LoginCallBack). A type row naming a method
						// with another signature throws NoSuchMethodException, which is caught
						// below.
						Method med = cls1.getDeclaredMethod(loginMed,
								ManageDeviceEntity.class,
								LoginUtil.LoginCallBack.class);
						final Class<?> cls2 = Class.forName(activityId);
						med.invoke(mLoginUtil, manageDevice, new LoginUtil.LoginCallBack() {

							@Override
							public void success(Object device) {
								CommonUtil.toActivity(mcontext, cls2);
							}
						});
					} catch (Exception e) {
						// A missing type row (a null entity), an unknown method or an unknown
						// activity class all end here, are only logged, and no screen opens.
						e.printStackTrace();
					}

				}
			} else {
				showLoginAlet();
			}
		} else {
			// Sub devices ignore isShowLoginAlet: they need either a local presence or a logged-in
			// user. Their reflective method must take a SubDeviceEntity instead.
			SubDeviceEntity subDevice = (SubDeviceEntity) deviceEntity;
			if (ScanLocalDeviceUtil.deviceIsLocal(subDevice.getMac())
					|| GreeApplaction.mUserInfoUnit.getUserId() > 0) {
				try {
					DeviceTypeTableEntity deviceTypeTableEntity = GreeApplaction.deviceTypeDao
							.queryDeviceTypeByType(DeviceClassfiyUtil.getGreeDeviceType(subDevice
									.getMid()));
					String loginMed = deviceTypeTableEntity
							.getLoginDeviceUtilId();
					String activityId = deviceTypeTableEntity.getActivityId();
					Method med = cls1.getDeclaredMethod(loginMed, SubDeviceEntity.class,
							LoginUtil.LoginCallBack.class);
					final Class<?> cls2 = Class.forName(activityId);
					med.invoke(mLoginUtil,subDevice, new LoginUtil.LoginCallBack() {

						@Override
						public void success(Object device) {
								CommonUtil.toActivity(mcontext, cls2);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				showLoginAlet();

			}
		}
	}

	/**
	 * Requires mBLAlertCustomDialogs from onAlertServerList. The adapter wraps the shared infoList
	 * object itself, so in-place changes made by the fetch threads appear after
	 * notifyDataSetChanged. Confirm with no pick shows a toast and leaves the dialog open.
	 */
	public void showServersDialog() {
		dialogIsShowing = true;
		ListView view = new ListView(mcontext);

		final List<ServersResultEntity> infoList = GreeCommonApplication.infoList;

		serverAdapter = new ServerAdapter(mcontext, infoList);
		view.setAdapter(serverAdapter);
		view.setSelector(R.color.transparent);
		view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Redrawing the rows makes getView move the check mark to the tapped position.
				selectedIndex = position;
				serverAdapter.notifyDataSetChanged();
			}

		});
		final Dialog dialog = mBLAlertCustomDialogs.showAlert(mcontext,
				R.string.server, view, true, false,
				mcontext.getResources().getString(R.string.yes), mcontext
						.getResources().getString(R.string.cancel));
		mBLAlertCustomDialogs.setOnClick(new BLAlertCustomDialogs.OnAlertSelectId() {
			@Override
			public void onClick(int whichButton) {
				if (whichButton == 0) {
					if (selectedIndex == -1) {
						CommonUtil.toastShow(mcontext, R.string.option_server);
					} else {
						// When the chosen host equals the literal tested below, a EuropeTipPopup
						// is anchored to the root view of the screen's scene layout.
						final String disHost = infoList.get(selectedIndex)
								.getDisHost();
						if("eu.dis.appliance.example".equals(disHost)){//欧洲
							new EuropeTipPopup(mcontext, mcontext.findViewById(R.id.scene_layout).getRootView());
						}
						dialog.dismiss();
						// The user is logged out before the new hosts are saved, so the session
						// does not carry over to the newly chosen server.
						GreeCommonApplication.mUserInfoUnit.loginOut();
						dialogIsShowing = false;
						GreeCommonApplication.mSettingUnit.setServerHost(disHost);
						GreeCommonApplication.mSettingUnit.setRestApiHost(infoList
								.get(selectedIndex).getApiHost());
						GreeCommonApplication.mSettingUnit.setServerName(infoList
								.get(selectedIndex).getName());
						// 更新所有局域网设备的服务器地址
						if (GreeApplaction.allDeviceList != null) {
							// Unlike refreshServerList, this push has no disServerCount limit and
							// no same-host check, so every type 10201 device in the copy is sent
							// the new host.
							final List<ManageDeviceEntity> allList = new ArrayList<ManageDeviceEntity>();
							allList.addAll(GreeApplaction.allDeviceList);
							new Thread() {
								public void run() {
									super.run();
									for (int i = 0; i < allList.size(); i++) {
										final ManageDeviceEntity device = allList.get(i);
										if (device.getDeviceType() == 10201) {
											DeviceControlParamEntity<String> param = new DeviceControlParamEntity<String>();
											param.setSub(device.getMac());
											param.getOpt().add("host");
											// The host chosen when the button was pressed is sent.
											param.getP().add(disHost);
											SingleDeviceControlUtil.controlSingleDevice(
													device, param,
													new CmdControlDeviceUtil.ControlListener() {

														@Override
														public void controlSuccess(Object obj) {
															device.setDisServer(disHost);

														}

														@Override
														public void controlFail(
																PackInfoResultEntity result) {
															device.setDisServer("");
														}
													});
										}
									}
								}
							}.start();
						}
					}
				} else {
					dialog.dismiss();
					dialogIsShowing = false;
				}
			}
		});
	}

	/**
	 * Caches a row's two views in the row's tag so recycled rows skip findViewById.
	 */
	public class ViewHolder {
		TextView serverdelay;
		RadioButton chekcServer;

	}

	/**
	 * The same list reference is handed to MyAdapter through setList and kept here for getItem, so
	 * both read the shared infoList.
	 */
	public class ServerAdapter extends MyAdapter {

		LayoutInflater inflater;
		List<ServersResultEntity> list;

		public ServerAdapter(Context context, List<ServersResultEntity> mylist) {
			inflater = LayoutInflater.from(context);
			setList(mylist);
			list = mylist;
		}

		@Override
		public ServersResultEntity getItem(int position) {
			return list.get(position);
		}

		/**
		 * A recycled row reuses its cached views. The check state is set on every call, so a
		 * recycled row never keeps an old check mark. The delay text is the label followed by the
		 * stored delay, which stays empty until RefreshServerDelayThread measures it.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder viewHolder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.server_item_layout,
						parent, false);
				viewHolder = new ViewHolder();
				viewHolder.chekcServer = (RadioButton) convertView
						.findViewById(R.id.checkserver);
				viewHolder.serverdelay = (TextView) convertView
						.findViewById(R.id.serverdelay);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			ServersResultEntity server = getItem(position);
			viewHolder.chekcServer.setText(server.getName());
			viewHolder.chekcServer.setTag(position);
			viewHolder.serverdelay.setText(mcontext.getString(R.string.time_delay) + server.getDelay());
			if (selectedIndex == position) {
				viewHolder.chekcServer.setChecked(true);
			} else {
				viewHolder.chekcServer.setChecked(false);
			}
			return convertView;
		}
	}

	/**
	 * id is an index into GreeCommonApplication.infoList. The thread times one getTestTime call in
	 * milliseconds, stores the result as that entry's delay and refreshes the adapter on the UI
	 * thread. For example, a start of 1000 and an end of 1180 store "180"; a null result stores
	 * the empty string.
	 */
	public class RefreshServerDelayThread extends Thread {

		private int id;

		public RefreshServerDelayThread(int id) {
			this.id = id;
		}

		@Override
		public void run() {
			final ServersResultEntity info = GreeCommonApplication.infoList
					.get(id);
			GetSeverTimeApi api = new GetSeverTimeApi(mcontext, info.getApiHost());
			String delay = new String();
			long startTime = System.currentTimeMillis();
			GreeServerTimeResultEntity result = api.getTestTime(info
					.getApiHost());
			LogUtil.e("_GreeSmartHome", JSON.toJSONString(result) + "****"
					+ JSON.toJSONString(info));
			if (result != null) {
				delay = Long.toString(System.currentTimeMillis() - startTime);
			}
			GreeCommonApplication.infoList.get(id).setDelay(delay);
			mcontext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					serverAdapter.notifyDataSetChanged();
				}
			});
		}
	}

	/**
	 * Fetches the server list from the saved REST host with "1" and the current language, then
	 * does nothing more if the response is null or infoList is null. The shared list is replaced
	 * only when the parse yields at least one entry, so an empty response keeps the previous
	 * servers.
	 */
	public class RefreshServersListThread extends Thread {

		@Override
		public void run() {
			try {
				GetSeverTimeApi api = new GetSeverTimeApi(mcontext, GreeApplaction.mSettingUnit.getRestApiHost());
				String serversStr = api.getServers("1", CommonUtil.isWhichLang(mcontext));
				LogUtil.e("_GreeSmartHome", "serversStr" + serversStr);
				if (serversStr != null) {
					final List<ServersResultEntity> list = JSON.parseArray(
							serversStr, ServersResultEntity.class);
					LogUtil.e("_GreeSmartHome", JSON.toJSONString(list));
					if (GreeCommonApplication.infoList != null) {
						mcontext.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// The shared list is changed here, on the UI thread that the
								// server dialog's adapter reads it from.
								if (list != null && list.size() > 0) {
									GreeCommonApplication.infoList.clear();
									GreeCommonApplication.infoList.addAll(list);
								}
								// 移除 id 为 20 的服务器
								for (int i = 0; i < GreeCommonApplication.infoList.size(); i++) {
									if (GreeCommonApplication.infoList.get(i).getId() == 20) {
										GreeCommonApplication.infoList.remove(i);
									}
								}
								if (serverAdapter != null) {
									serverAdapter.notifyDataSetChanged();
								}
								// Opens the dialog only when none is showing; an open dialog just
								// redraws with the new entries.
								if (!dialogIsShowing) {
									showServersDialog();
								}
								GreeApplaction.mSettingUnit
										.hiddenServerDialog(false);
							}
						});
						// Both runnables are posted from this background thread to the main
						// thread's queue in order, so the delay threads start after the list has
						// been replaced and filtered and use its final indices.
						mcontext.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								for (int i = 0; i < GreeCommonApplication.infoList
										.size(); i++) {
									new RefreshServerDelayThread(
											i).start();
								}
							}
						});
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Holds the latest ping result; each broadcast's thread overwrites it.
	 */
	boolean isOk = true;

	/**
	 * onReceive runs on the main thread, so the blocking ping runs on a new thread. A successful
	 * ping starts a fresh server-list fetch, so each connectivity change with a working network
	 * fetches the servers again.
	 */
	class NetworkChangedBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			new Thread() {
				public void run() {
					isOk = WifiAdminUtil.ping();
					if (isOk) {
						mcontext.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								new RefreshServersListThread().start();
							}
						});
					}
				}
			}.start();
		}
	}

	/**
	 * The progress dialog is shown on the UI thread before the work and dismissed afterwards. The
	 * background step deletes the row, drops the device from the global list and from
	 * mBlNetworkUnit by MAC, deletes its icon file, and clears both bitmap caches for that path so
	 * the old image is not drawn again.
	 */
	class DeleteBLDeviceTask extends AsyncTask<ManageDeviceEntity, Void, Void> {
		MyProgressDialog myProgressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog = MyProgressDialog.createDialog(mcontext);
			myProgressDialog.setMessage(mcontext
					.getString(R.string.deleting));
			myProgressDialog.show();
		}

		@Override
		protected Void doInBackground(ManageDeviceEntity... params) {

			try {
				// Only the first parameter is used; callers pass one device.
				ManageDeviceEntity manageDevice = params[0];
				ManageDeviceDao manageDeviceDao = new ManageDeviceDao(
						DBUtil.getHelper());
				manageDeviceDao.deleteDevice(mcontext, manageDevice);
				GreeApplaction.allDeviceList.remove(manageDevice);
				GreeApplaction.mBlNetworkUnit.removeDevice(manageDevice.getMac());
				// 删除设备图标
				String path = SettingsEntity.DEVICE_ICON_PATH + File.separator
						+ manageDevice.getIcon();
				FileUtil.deleteFile(new File(path));
				mBitmapUtils.clearCache(path);
				mBitmapUtils.clearMemoryCache(path);
			} catch (SQLException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			myProgressDialog.dismiss();
		}

	}

	/**
	 * A managed device is deleted and removed from the global list while holding its monitor. A
	 * sub device is deleted, and if no sub devices remain under its MAC as main MAC, the managed
	 * device with that MAC is deleted too. For example, with two sub devices under one gateway,
	 * the first deletion keeps the gateway and the second also removes it from the database and
	 * the list.
	 */
	class DeleteDeviceTask extends AsyncTask<Object, Void, Void> {
		MyProgressDialog myProgressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog = MyProgressDialog.createDialog(mcontext);
			myProgressDialog.setMessage(mcontext
					.getString(R.string.deleting));
			myProgressDialog.show();
		}

		@Override
		protected Void doInBackground(Object... params) {

			try {
				if (params[0] instanceof ManageDeviceEntity) {
					ManageDeviceEntity manageDevice = (ManageDeviceEntity) params[0];
					ManageDeviceDao manageDeviceDao = new ManageDeviceDao(
							DBUtil.getHelper());
					manageDeviceDao.deleteDevice(mcontext, manageDevice);
					synchronized (GreeApplaction.allDeviceList) {
						GreeApplaction.allDeviceList.remove(manageDevice);
					}

				} else {
					SubDeviceEntity subDevice = (SubDeviceEntity) params[0];
					SubDeviceDao subDeviceDao = new SubDeviceDao(
							DBUtil.getHelper());
					subDeviceDao.deleteDevice(mcontext, subDevice);
					GreeApplaction.allSubDeviceList.remove(subDevice);
					if (subDeviceDao
							.querySubDeviceByMainMac(subDevice.getMac())
							.size() == 0) {

						ManageDeviceEntity manageDevice = null;
						// A linear scan by MAC finds the parent; if no entry matches, only the sub
						// device is removed.
						for (int i = 0; i < GreeApplaction.allDeviceList.size(); i++) {
							if (GreeApplaction.allDeviceList.get(i).getMac()
									.equals(subDevice.getMac())) {
								manageDevice = GreeApplaction.allDeviceList
										.get(i);
								break;
							}
						}
						if (manageDevice != null) {
							ManageDeviceDao manageDeviceDao = new ManageDeviceDao(
									DBUtil.getHelper());
							manageDeviceDao
									.deleteDevice(mcontext, manageDevice);
							GreeApplaction.allDeviceList.remove(manageDevice);
						}
					}
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Runs on the UI thread after doInBackground returns, including after a caught
			// SQLException, so the progress dialog always closes.
			myProgressDialog.dismiss();
		}
	}

}
