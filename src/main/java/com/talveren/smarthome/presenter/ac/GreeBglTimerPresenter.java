/*
 * Manages the timers of one device from the timer screens: it loads the device's timer list,
 * deletes, saves and toggles timers, and checks whether the device clock matches the phone. Each
 * operation is an inner AsyncTask that builds a JSON request and encrypts it with the device
 * public key. The task wraps it with the target cid and the user id and cid, sends it to the
 * device mac and server through the application's network util, and decrypts the reply with the
 * device key when the reply's i is 0, else with a fixed key string. The list tasks share
 * mAllTimerList and the caller's adapter: QueryTimerListTask fills it, DeleteTimerTask removes
 * from it and EditTimerEnableTask flips an entry in place. QueryDeviceTimerTask may offer
 * setDevicePhoneTime when the clocks differ.
 */
package com.talveren.smarthome.presenter.ac;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.talveren.common.entity.GreeErrCodeEntity;
import com.talveren.common.protocol.entity.DeviceControlParamEntity;
import com.talveren.common.protocol.entity.PackInfoParamEntity;
import com.talveren.common.protocol.entity.PackInfoResultEntity;
import com.talveren.common.protocol.entity.QueryDeviceStateParamEntity;
import com.talveren.common.protocol.entity.QueryDeviceStateResultEntity;
import com.talveren.common.protocol.util.DecryptUtil;
import com.talveren.common.protocol.util.PackUtil;
import com.talveren.common.util.CommonUtil;
import com.talveren.common.util.LogUtil;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.appliance.GreeBglTimerListActivity;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.entity.GreeAcFieldInfoEntity;
import com.talveren.smarthome.entity.GreeBGLFeildInfoEntity;
import com.talveren.smarthome.entity.GreeDeleteTimerParamEntity;
import com.talveren.smarthome.entity.GreeDomestiTimerInfoEntity;
import com.talveren.smarthome.entity.GreeQueryTimerParmEntity;
import com.talveren.smarthome.entity.GreeQueryTimerResultEntity;
import com.talveren.smarthome.entity.GreeSetTimerInfoParamEntity;
import com.talveren.smarthome.entity.GreeTimerCommadInfoEntity;
import com.talveren.smarthome.entity.GreeTimerResultEntity;
import com.talveren.smarthome.util.TimerListUtil;
import com.talveren.smarthome.util.device.GreeNewProtocolPackControlUtil;
import com.talveren.smarthome.view.BLAlert;
import com.talveren.smarthome.view.MyProgressDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class GreeBglTimerPresenter {

	/**
	 * Supplies the mac, server, cid and public key for every request, and the key for decrypting
	 * replies.
	 */
	private ManageDeviceEntity mDevice;
	/**
	 * True from QueryTimerListTask.onPreExecute until its onPostExecute, so callers can tell a
	 * list query is still running.
	 */
	private boolean mInQuerTimerList = false;
	/**
	 * Once set true, queryTimer sends nothing and returns null, so the rest of a running list
	 * query stops fetching.
	 */
	private boolean mFinished;
	/**
	 * Used for dialogs, toasts and strings; SaveTimerTask finishes this activity after a
	 * successful save.
	 */
	private Activity mcontext;
	/**
	 * The list the adapter shows. It is cleared in QueryTimerListTask.onPreExecute, appended to in
	 * onProgressUpdate and trimmed by DeleteTimerTask, all on the UI thread.
	 */
	private volatile ArrayList<GreeDomestiTimerInfoEntity> mAllTimerList = new ArrayList<GreeDomestiTimerInfoEntity>();
	/**
	 * Static flag that EditTimerEnableTask reads to decide whether to send the Wout/SvSt control
	 * request before the timer update.
	 */
	public static boolean twiceCommand;
	/**
	 * Static; the only write shown is EditTimerEnableTask setting it false after its first request
	 * gets a non-empty reply.
	 */
	public static boolean ifToast = false;

	public GreeBglTimerPresenter(Activity context,ManageDeviceEntity device){
		this.mcontext=context;
		this.mDevice=device;
	}
	
	/**
	 * Returns the live field, so callers and the adapter see every later change the tasks make.
	 */
	public ArrayList<GreeDomestiTimerInfoEntity> GetAllTimerList() {
		return mAllTimerList;
	}
	
	public boolean GetInQuerTimerList() {
		return mInQuerTimerList;
	}
	
	/**
	 * Checked by queryTimer before each send; setting it true makes later page requests return
	 * null without network traffic.
	 */
	public void SetFinished(boolean finished) {
		mFinished = finished;
	}
	
	/**
	 * 综合定时查询
	 */

	public class QueryTimerListTask extends
			AsyncTask<Void, GreeDomestiTimerInfoEntity, GreeQueryTimerResultEntity> {

		private MyProgressDialog myProgressDialog;
		private boolean showProgress;
		/**
		 * Each query request asks for this many timers, so the list is fetched one timer per
		 * request after the first reply.
		 */
		private final int QUERY_UNIT = 1;
        private GreeBglTimerListActivity.TimerAdapter mTimerAdapter;
        
		/**
		 * showProgress chooses whether a progress dialog is shown; the adapter is refreshed as
		 * timers arrive and at the end.
		 */
		public QueryTimerListTask(boolean showProgress,GreeBglTimerListActivity.TimerAdapter timerAdapter) {
			this.showProgress = showProgress;
			this.mTimerAdapter=timerAdapter;
		}

		@Override
		protected void onPreExecute() {
			// Clears the shared list and refreshes the adapter before the background work starts,
			// so stale timers vanish before new ones arrive.
			mInQuerTimerList = true;
			if (showProgress) {
				myProgressDialog = MyProgressDialog.createDialog(mcontext);
				myProgressDialog.setMessage(R.string.querying);
				myProgressDialog.show();
			}
			mAllTimerList.clear();
			mTimerAdapter.notifyDataSetChanged();
		}

		@Override
		protected GreeQueryTimerResultEntity doInBackground(Void... params) {

			// The first request asks for index 0 with count QUERY_UNIT; its reply's total decides
			// how many more requests follow.
			GreeQueryTimerParmEntity greeQueryTimerParm = new GreeQueryTimerParmEntity();
			greeQueryTimerParm.setCount(QUERY_UNIT);
			greeQueryTimerParm.setIndex(0);

            PackInfoParamEntity packInfoParam = new PackInfoParamEntity();
            packInfoParam.setPack(DecryptUtil.Encrypt(JSON.toJSONString(greeQueryTimerParm),
                    mDevice.getPublicKey()));
            // i is set to 0, the same value that, on a reply, selects the device public key for
            // decryption.
            packInfoParam.setI(0);
            packInfoParam.setTcid(mDevice.getCid());
            packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
            packInfoParam.setCid(GreeApplaction.mUserInfoUnit.getUserCid());
            
			GreeQueryTimerResultEntity timeResult = queryTimer(packInfoParam);
			LogUtil.e("pm","query timer list result:"+JSON.toJSONString(timeResult));
			// A null first result means the send failed twice, the pack was empty, or mFinished
			// was set; no paging happens then and onPostExecute shows the network error.
			if (timeResult != null) {
				// Timers are added to the shown list on the UI thread; fetched counts them here.
				int fetched = 0;
				List<GreeDomestiTimerInfoEntity> listInfo = timeResult.getList();

				// With a total of 0 nothing is published and fetched stays 0, so the loop below
				// does not run.
				if (timeResult.getTotal() != 0) {
					fetched = listInfo.size();
					// The first page is published as a whole, without the validateTimer filter
					// applied to later pages.
					publishProgress(listInfo.toArray(new GreeDomestiTimerInfoEntity[0]));
				}

				// 保留一个综合定时的最大用户限制
				for (int index = fetched; fetched < timeResult.getTotal()&&index < 10; index++) {
					// The same request objects are reused; only the index changes, and the pack is
					// re-encrypted with it each round.
					greeQueryTimerParm.setIndex(index);

                    packInfoParam.setPack(DecryptUtil.Encrypt(JSON.toJSONString(greeQueryTimerParm),
                            mDevice.getPublicKey()));
                    LogUtil.e("pm","query timer list param:"+JSON.toJSONString(greeQueryTimerParm));
                    GreeQueryTimerResultEntity otherTimerResult = queryTimer(packInfoParam);
					LogUtil.e("pm","query timer list result:"+JSON.toJSONString(otherTimerResult));
					// A null or empty page adds nothing but still uses up one index, which keeps
					// the loop bounded by the limit of 10.
					if (otherTimerResult != null && otherTimerResult.getList().size() != 0) {
						for (GreeDomestiTimerInfoEntity infoItem : otherTimerResult
								.getList()) {
							// 此处需要设置一个判断，能够展示返回命令中错误数据之外的结果
							if (TimerListUtil.validateTimer(infoItem)) {
								fetched++;
								publishProgress(infoItem);
							}
						}
					}
				}
			}

			// Returns the first reply only; onPostExecute uses it just to tell success from
			// network failure, the shown timers come from publishProgress.
			return timeResult;
		}

		/**
		 * Sends up to two attempts and keeps the first non-null reply, then decrypts and parses it
		 * with fastjson; it returns null when finished, when both attempts fail or when the reply
		 * pack is empty.
		 */
		private GreeQueryTimerResultEntity queryTimer(
				PackInfoParamEntity packInfoParam) {
			GreeQueryTimerResultEntity timeResult = null;

			if (!mFinished) {
				PackInfoResultEntity pack = null;
				for (int i = 0; i < 2; i++) {
					pack = GreeApplaction.mGreeNetWorkUtil.sendData(
							mDevice.getMac(), mDevice.getSvr(), packInfoParam,
							PackInfoResultEntity.class);
					if (pack != null) {
						break;
					}
				}

				if (pack != null && !TextUtils.isEmpty(pack.getPack())) {
					String timeJson;
					// A reply i of 0 means the pack is decrypted with the device public key; any
					// other value uses the fixed key string.
					if (pack.getI() == 0) {
						timeJson = DecryptUtil.Decrypt(pack.getPack(),
								mDevice.getPublicKey());
					}else{
					    timeJson = DecryptUtil.Decrypt(pack.getPack(),
					            "GENERIC_DEVICE_KEY");
					}
					timeResult = JSON.parseObject(timeJson,
							GreeQueryTimerResultEntity.class);
				}
			}

			return timeResult;
		}

		@Override
		protected void onPostExecute(GreeQueryTimerResultEntity result) {
			// Clears the running flag and the dialog first, so both are reset whatever the
			// outcome.
			mInQuerTimerList = false;
			if (myProgressDialog != null) {
				myProgressDialog.dismiss();
			}
			if (result != null) {
				// A reply arrived but no timer was added, so the user gets the no-timer notice
				// instead of an empty list with no message.
				if (mAllTimerList.size()==0) {
					CommonUtil.toastShow(mcontext, R.string.gree_no_timerlist);
				}
				mTimerAdapter.notifyDataSetChanged();
			} else {
				CommonUtil.toastShow(mcontext, R.string.err_network);
			}
		}

        @Override
        protected void onProgressUpdate(GreeDomestiTimerInfoEntity... values) {
            // Runs on the UI thread, so the shared list is changed only there while the adapter
            // reads it.
            Collections.addAll(mAllTimerList, values);
            mTimerAdapter.notifyDataSetChanged();
        }
	}

	/*
	 * 定时删除
	 */
	public class DeleteTimerTask extends
			AsyncTask<GreeDomestiTimerInfoEntity, Void, PackInfoResultEntity> {
		private MyProgressDialog myProgressDialog;
		/**
		 * Keeps the timer passed to execute so onPostExecute can remove that same object from the
		 * shared list.
		 */
		private GreeDomestiTimerInfoEntity greeDomestiTimerInfo;

        private GreeBglTimerListActivity.TimerAdapter mTimerAdapter;
        
		public DeleteTimerTask(GreeBglTimerListActivity.TimerAdapter timerAdapter){
			this.mTimerAdapter=timerAdapter;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog = MyProgressDialog.createDialog(mcontext);
			myProgressDialog.setMessage(R.string.deleting);
			myProgressDialog.show();
		}

		@Override
		protected PackInfoResultEntity doInBackground(
				GreeDomestiTimerInfoEntity... params) {
			// Only the first argument is used; the request carries just that timer's id.
			greeDomestiTimerInfo = params[0];
			GreeDeleteTimerParamEntity deleteTimerParam = new GreeDeleteTimerParamEntity();
			deleteTimerParam.setId(greeDomestiTimerInfo.getId());
			String pack = DecryptUtil.Encrypt(
					JSON.toJSONString(deleteTimerParam), mDevice.getPublicKey());
			PackInfoParamEntity packInfoParam = new PackInfoParamEntity();
			packInfoParam.setPack(pack);
			packInfoParam.setI(0);
			packInfoParam.setTcid(mDevice.getCid());
            packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
            packInfoParam.setCid(GreeApplaction.mUserInfoUnit.getUserCid());
            
			// Sent once, without the retry that queryTimer uses.
			return GreeApplaction.mGreeNetWorkUtil
					.sendData(mDevice.getMac(), mDevice.getSvr(),
							packInfoParam, PackInfoResultEntity.class);
		}

		@Override
		protected void onPostExecute(PackInfoResultEntity result) {
			super.onPostExecute(result);
			myProgressDialog.dismiss();
			// A null reply or pack shows a network error, an empty decrypted text or failed parse
			// shows a system error, r 200 removes the timer and any other r shows the message for
			// that code.
			if (result != null && result.getPack() != null) {
				String json;
				if (result.getI() == 0) {
					json = DecryptUtil.Decrypt(result.getPack(),
							mDevice.getPublicKey());
				} else {
					json = DecryptUtil.Decrypt(result.getPack(),"GENERIC_DEVICE_KEY");
				}
				LogUtil.i("Json", "" + json);
				if (!TextUtils.isEmpty(json)) {
					GreeTimerResultEntity greeTimerResult = JSON.parseObject(
							json, GreeTimerResultEntity.class);
					if (greeTimerResult == null) {
						CommonUtil.toastShow(mcontext, R.string.err_system);
					} else {
						if (greeTimerResult.getR() == 200) {
							// ArrayList.remove matches with equals, so the removed entry is the
							// one equal to the deleted timer.
							mAllTimerList.remove(greeDomestiTimerInfo);
							mTimerAdapter.notifyDataSetChanged();
						} else {
							GreeErrCodeEntity.showErrMessage(mcontext,
									greeTimerResult.getR());
						}
					}

				} else {
					CommonUtil.toastShow(mcontext, R.string.err_system);
				}
			} else {
				CommonUtil.toastShow(mcontext, R.string.err_network);
			}
		}
	}
	
	/*
	 * 综合定时设置
	 */
	public class SaveTimerTask extends AsyncTask<Void, Void, PackInfoResultEntity> {
		/**
		 * The timer to save and the switch state value sent with its power command.
		 */
		MyProgressDialog myProgressDialog;
		GreeSetTimerInfoParamEntity mGreeTimerInfo;
		int mSwitchState;

		public SaveTimerTask(GreeSetTimerInfoParamEntity greeTimerInfo,
				int switchState) {
			mGreeTimerInfo = greeTimerInfo;
			mSwitchState = switchState;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog = MyProgressDialog.createDialog(mcontext);
			myProgressDialog.setMessage(R.string.saving);
			myProgressDialog.show();
		}

		@Override
		protected PackInfoResultEntity doInBackground(Void... params) {
			// Builds one command that targets this device's mac, sets option Pow and carries the
			// switch state as its value.
			GreeTimerCommadInfoEntity<Integer> commadInfo = new GreeTimerCommadInfoEntity<Integer>();
			commadInfo.getMac().add(mDevice.getMac());
			commadInfo.getP().add(mSwitchState);
			commadInfo.getOpt().add(GreeAcFieldInfoEntity.Pow);

			// Clearing first replaces any commands the caller placed on the timer, so exactly this
			// one command is sent.
			mGreeTimerInfo.getCmd().clear();
			mGreeTimerInfo.getCmd().add(commadInfo);
			String pack = DecryptUtil.Encrypt(
					JSON.toJSONString(mGreeTimerInfo), mDevice.getPublicKey());
			LogUtil.i("set time json",
					"" + JSON.toJSONString(mGreeTimerInfo));

			PackInfoParamEntity packInfoParam = new PackInfoParamEntity();
			packInfoParam.setPack(pack);
			packInfoParam.setI(0);
			packInfoParam.setTcid(mDevice.getCid());
			packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
			packInfoParam.setCid(GreeApplaction.mUserInfoUnit.getUserCid());

			return GreeApplaction.mGreeNetWorkUtil
					.sendData(mDevice.getMac(), mDevice.getSvr(),
							packInfoParam, PackInfoResultEntity.class);
		}

		@Override
		protected void onPostExecute(PackInfoResultEntity result) {
			super.onPostExecute(result);
			myProgressDialog.dismiss();
			// A missing reply or empty pack ends here with a network error.
			if (result == null || TextUtils.isEmpty(result.getPack())) {
				CommonUtil.toastShow(mcontext, R.string.err_network);
				return;
			}

			if (result.getPack() != null) {
				String json;
				if (result.getI() == 0) {
					json = DecryptUtil.Decrypt(result.getPack(),
							mDevice.getPublicKey());
				} else {
					json = DecryptUtil.Decrypt(result.getPack(),"GENERIC_DEVICE_KEY");
				}
				LogUtil.i("Json", "" + json);
				if (!TextUtils.isEmpty(json)) {
					GreeTimerResultEntity greeTimerResult = JSON.parseObject(
							json, GreeTimerResultEntity.class);
					if (greeTimerResult == null) {
						CommonUtil.toastShow(mcontext, R.string.err_network);
					} else {
						// On r 200 the save is confirmed and the activity closes; other codes show
						// their error and leave the screen open.
						if (greeTimerResult.getR() == 200) {
							CommonUtil.toastShow(mcontext, R.string.save_success);
							mcontext.finish();
						} else {
							GreeErrCodeEntity.showErrMessage(mcontext,
									greeTimerResult.getR());
						}
					}

				} else {
					CommonUtil.toastShow(mcontext, R.string.err_network);
				}
			}
		}
	}
	
	/*
	 * 综合定时状态开关
	 */
	public class EditTimerEnableTask extends
			AsyncTask<GreeDomestiTimerInfoEntity, Void, PackInfoResultEntity> {
		private MyProgressDialog myProgressDialog;
		/**
		 * Kept so onPostExecute can flip the same object's enable flag after the device accepts
		 * the change.
		 */
		private GreeDomestiTimerInfoEntity greeTimerInfo;
        private GreeBglTimerListActivity.TimerAdapter mTimerAdapter;
        
		public EditTimerEnableTask(GreeBglTimerListActivity.TimerAdapter timerAdapter){
			this.mTimerAdapter=timerAdapter;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog = MyProgressDialog.createDialog(mcontext);
			myProgressDialog.setMessage(R.string.saving);
			myProgressDialog.show();
		}

		@Override
		protected PackInfoResultEntity doInBackground(
				GreeDomestiTimerInfoEntity... params) {
			PackInfoResultEntity packInfoResult=null;
			// Only the first argument is used.
			greeTimerInfo = params[0];
			try {

				// First sends a control request setting Wout and SvSt to UNABLE; only if its reply
				// decrypts to non-empty text does it update the local device fields and send the
				// timer update. Otherwise execution leaves the if and the method returns null,
				// which shows a network error.
				if (twiceCommand==true) {  //先将Wout和SvSt设为关闭，再修改定时状态

				    DeviceControlParamEntity mControlParam=new DeviceControlParamEntity();
				    mControlParam.setSub(mDevice.getMac());
                    mControlParam.getOpt().add("Wout");
                    mControlParam.getP().add(GreeBGLFeildInfoEntity.UNABLE);

                    mControlParam.getOpt().add("SvSt");
                    mControlParam.getP().add(GreeBGLFeildInfoEntity.UNABLE);
                    
                    String pack = DecryptUtil.Encrypt(JSON.toJSONString(mControlParam),
                            mDevice.getPublicKey());

                    PackInfoParamEntity packInfoParam = PackUtil.pack(GreeApplaction.mUserInfoUnit, mDevice, pack);

					PackInfoResultEntity packInfoResult1 = GreeApplaction.mGreeNetWorkUtil
							.sendData(mDevice.getMac(), mDevice.getSvr(),
									packInfoParam, PackInfoResultEntity.class);
					
					if (packInfoResult1.getPack() != null) {
						String json;
						if (packInfoResult1.getI() == 0) {
							json = DecryptUtil.Decrypt(packInfoResult1.getPack(),
									mDevice.getPublicKey());
						} else {
							json = DecryptUtil.Decrypt(packInfoResult1.getPack(),
                                    "GENERIC_DEVICE_KEY");
						}
						
						if (!TextUtils.isEmpty(json)) {
							mDevice.getGreeBGLFeildInfoEntity().setSvSt(GreeBGLFeildInfoEntity.UNABLE);
							mDevice.getGreeBGLFeildInfoEntity().setWout(GreeBGLFeildInfoEntity.UNABLE);
							ifToast = false;

					        GreeSetTimerInfoParamEntity mGreeTimerInfo=new GreeSetTimerInfoParamEntity();
					        mGreeTimerInfo.setId(greeTimerInfo.getId());
					        mGreeTimerInfo.setHr(greeTimerInfo.getHr());
					        mGreeTimerInfo.setMin(greeTimerInfo.getMin());
					        mGreeTimerInfo.setSec(greeTimerInfo.getSec());
					        // The request carries the opposite enable value: 0 becomes 1 and any
					        // other value becomes 0; the local object is flipped only after the
					        // device answers 200.
					        mGreeTimerInfo.setEnable(greeTimerInfo.getEnable()==0?1:0);
					        mGreeTimerInfo.setCmd(greeTimerInfo.getCmd());
					        mGreeTimerInfo.setWeek(greeTimerInfo.getWeek());
					        mGreeTimerInfo.setName(greeTimerInfo.getName());
					        // The offset in milliseconds is divided by 3,600,000 with integer
					        // division, so whole hours only: an offset of 19,800,000 ms (5.5 h)
					        // gives 5.
					        mGreeTimerInfo.setTz(TimeZone.getDefault().getOffset(System.currentTimeMillis())/(1000*3600));
					        mGreeTimerInfo.setT("updateT");
					        
						    String pack2 = DecryptUtil.Encrypt(JSON.toJSONString(mGreeTimerInfo),
						            mDevice.getPublicKey());
                            PackInfoParamEntity packInfoParam2 = new PackInfoParamEntity();
                            packInfoParam2.setPack(pack2);
                            packInfoParam2.setI(0);
                            packInfoParam2.setTcid(mDevice.getCid());
                            packInfoParam2.setUid(GreeApplaction.mUserInfoUnit.getUserId());
                            packInfoParam2.setCid(GreeApplaction.mUserInfoUnit.getUserCid());
                            packInfoResult = GreeApplaction.mGreeNetWorkUtil
                                    .sendData(mDevice.getMac(), mDevice.getSvr(),
                                            packInfoParam2, PackInfoResultEntity.class);
                             
						    return packInfoResult;
						}
				    }


				}else {
			    

				// Same timer update as the two-request path, sent directly with no preceding
				// control request.
				GreeSetTimerInfoParamEntity mGreeTimerInfo=new GreeSetTimerInfoParamEntity();
		        mGreeTimerInfo.setId(greeTimerInfo.getId());
		        mGreeTimerInfo.setHr(greeTimerInfo.getHr());
		        mGreeTimerInfo.setMin(greeTimerInfo.getMin());
		        mGreeTimerInfo.setSec(greeTimerInfo.getSec());
		        mGreeTimerInfo.setEnable(greeTimerInfo.getEnable()==0?1:0);
		        mGreeTimerInfo.setCmd(greeTimerInfo.getCmd());
		        mGreeTimerInfo.setWeek(greeTimerInfo.getWeek());
		        mGreeTimerInfo.setName(greeTimerInfo.getName());
		        mGreeTimerInfo.setTz(TimeZone.getDefault().getOffset(System.currentTimeMillis())/(1000*3600));
		        mGreeTimerInfo.setT("updateT");
		        
			    String pack = DecryptUtil.Encrypt(JSON.toJSONString(mGreeTimerInfo),
			            mDevice.getPublicKey());
                PackInfoParamEntity packInfoParam = new PackInfoParamEntity();
                packInfoParam.setPack(pack);
                packInfoParam.setI(0);
                packInfoParam.setTcid(mDevice.getCid());
                packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
                packInfoParam.setCid(GreeApplaction.mUserInfoUnit.getUserCid());
                packInfoResult = GreeApplaction.mGreeNetWorkUtil
                        .sendData(mDevice.getMac(), mDevice.getSvr(),
                                packInfoParam, PackInfoResultEntity.class);
                
			    return packInfoResult;

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(PackInfoResultEntity result) {
			super.onPostExecute(result);
			myProgressDialog.dismiss();
			// Needs a reply with a non-empty pack; a missing one, empty decrypted text or failed
			// parse all show a network error.
			if (result != null && !TextUtils.isEmpty(result.getPack())) {
				if (result.getPack() != null) {
					String json;
					if (result.getI() == 0) {
						json = DecryptUtil.Decrypt(result.getPack(),
								mDevice.getPublicKey());
					} else {
						json = DecryptUtil.Decrypt(result.getPack(),"GENERIC_DEVICE_KEY");
					}
					
					if (!TextUtils.isEmpty(json)) {
						GreeTimerResultEntity greeTimerResult = JSON.parseObject(
								json, GreeTimerResultEntity.class);
						if (greeTimerResult == null) {
							CommonUtil.toastShow(mcontext, R.string.err_network);
						} else {
							if (greeTimerResult.getR() == 200) {
						        // Applies the same flip the request sent, so the local timer now
						        // matches the device, and the adapter redraws it.
						        greeTimerInfo.setEnable(greeTimerInfo.getEnable()==0?1:0);
						        mTimerAdapter.notifyDataSetChanged();
							} else {
							    GreeErrCodeEntity.showErrMessage(mcontext,
										greeTimerResult.getR());
							}
						}

					} else {
						CommonUtil.toastShow(mcontext, R.string.err_network);
					}
				}
			} else {
				CommonUtil.toastShow(mcontext, R.string.err_network);
			}
		}
	}

	/*
	 * 查询设备时间
	 */
    public class QueryDeviceTimerTask extends AsyncTask<Void, Void, PackInfoResultEntity> {

        @Override
        protected PackInfoResultEntity doInBackground(Void... params) {
            // Asks the device for a single column, its current time.
            QueryDeviceStateParamEntity param = new QueryDeviceStateParamEntity();
            param.setMac(mDevice.getMac());

            param.getCols().add(GreeAcFieldInfoEntity.deviceTime);
            String pakc = DecryptUtil.Encrypt(JSON.toJSONString(param),
                    mDevice.getPublicKey());

            PackInfoParamEntity packParam = new PackInfoParamEntity();
            packParam.setPack(pakc);
            packParam.setI(0);
            packParam.setTcid(mDevice.getCid());
            packParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
            packParam.setCid(GreeApplaction.mUserInfoUnit.getUserCid());

            return GreeApplaction.mGreeNetWorkUtil.sendData(
                    mDevice.getMac(), mDevice.getSvr(), packParam,
                    PackInfoResultEntity.class);
        }
        
        @Override
        protected void onPostExecute(PackInfoResultEntity result) {
            super.onPostExecute(result);
            try {
                // Any exception below, such as a date that does not match the pattern, is caught
                // and ends the task silently with no alert. Nothing is shown if the activity is
                // already finishing.
                if (mcontext.isFinishing()) {
                   return;
                }
                
                if (result != null && !TextUtils.isEmpty(result.getPack())) {
                    String data;
                    if (result.getI() == 0) {
                        data = DecryptUtil.Decrypt(result.getPack(),
                                mDevice.getPublicKey());
                    } else {
                        data = DecryptUtil.Decrypt(result.getPack(),
                                "GENERIC_DEVICE_KEY");
                    }

                    if (data != null) {
                        QueryDeviceStateResultEntity<String> stateResult = JSON
                                .parseObject(data,
                                        QueryDeviceStateResultEntity.class);
                        if (stateResult != null) {
                            // Takes the first returned value and parses it as "yyyy-MM-dd
                            // HH:mm:ss" in the phone's default time zone.
                            String time = stateResult.getDat().get(0);
                            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            Date sd = df.parse(time);
                            // 180 * 1000 ms is 3 minutes; a difference larger than that in either
                            // direction offers to set the device clock from the phone.
                            if (Math.abs(sd.getTime() - System.currentTimeMillis()) > 180 * 1000) {
                                BLAlert.showAlert(
                                        mcontext,
                                        mcontext.getString(R.string.hint),
                                        mcontext.getString(R.string.device_time_diff_hint, time),
                                        mcontext.getString(R.string.synchro),
                                        mcontext.getString(R.string.not_synchro),
                                        new BLAlert.OnAlertSelectId() {

                                            @Override
                                            public void onClick(int whichButton) {
                                                // Button index 0 starts the sync; any other choice
                                                // leaves the device time unchanged.
                                                if (whichButton == 0) {
                                                    setDevicePhoneTime();
                                                }
                                            }
                                        });
                            }
                        }
                    }

                }
            } catch (Exception e) {
                
            }
        }
        
    }

    
    /**
     * Formats the phone's current time with the same pattern the device reports, builds a control
     * request setting the deviceTime option to that text, and hands it to the new-protocol control
     * util with a progress message. The util's success and fail callbacks only show a toast.
     */
    private void setDevicePhoneTime() {
        
        
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String phoneTime = df.format(new Date(System.currentTimeMillis()));
        
        DeviceControlParamEntity<String> param = new DeviceControlParamEntity<String>();
        param.setSub(mDevice.getMac());
        param.getOpt().add(GreeAcFieldInfoEntity.deviceTime);
        param.getP().add(phoneTime);
        GreeNewProtocolPackControlUtil controlUnit=new GreeNewProtocolPackControlUtil(mcontext);
        controlUnit.accesserDialog(mDevice,
                mcontext.getString(R.string.synchroing), param, null, new GreeNewProtocolPackControlUtil.ControlLister() {
                    
                    @Override
                    public <T> void success(T t) {
                        CommonUtil.toastShow(mcontext, R.string.synchro_success);
                    }
                    
                    @Override
                    public void fail() {
                        CommonUtil.toastShow(mcontext, R.string.err_network);
                    }
                });
    }
}
