/*
 * Drives a networked remote device by its MAC. It can send a single code, send a timed list of
 * codes, or run a study session that enters learning mode and polls until the device reports a
 * learned code. Each operation is an AsyncTask: onPreExecute may vibrate and notifies the caller's
 * AsyncTaskCallBack, doInBackground sends bytes built by BLNetworkDataParse, and onPostExecute
 * reports the outcome or shows a toast. Learned codes of type 315 or 433 go through a
 * dialog-driven test and fix loop before reaching the caller. setStudyMessage and showRightButton
 * must be called before intoRmStudy for their values to appear in the study dialog.
 */
package com.talveren.smarthome.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;
import cn.com.broadlink.blnetworkdataparse.BLRM2Irda;
import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

import com.talveren.common.interfaces.AsyncTaskCallBack;
import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.common.net.util.ErrCodeParseUtil;
import com.talveren.common.util.CommonUtil;
import com.talveren.common.util.LogUtil;
import com.talveren.smarthome.R;
import com.talveren.smarthome.application.GreeCommonApplication;
import com.talveren.smarthome.db.entity.CodeDataEntity;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.view.BLAlert;
import com.talveren.smarthome.view.BLStudyAlert;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class RmUtil {
	public static final int RM1_QUERY_MSGTYPE = 1003;

	public static final int RM1_INTO_MSGTYPE = 1002;
	/**
	 * When non-null, the study dialog shows a right button that ends the study and then calls this
	 * listener.
	 */
	private View.OnClickListener mRightOnClickListener;
	/**
	 * Read only when a study task starts, so a change made during a running study is not shown.
	 */
	private String mStudyDialogMessage;
	private Context mContext;
	private BLNetworkDataParse mBroadLinkNetworkData;
	/**
	 * intoFix increments mFixCount before it sends and retries only while mFixCount <
	 * MAX_FIX_COUNT. With 1, one fix is sent, and a second "no" (1 < 1 is false) ends the flow
	 * without calling taskCallBack.
	 */
	private final int MAX_FIX_COUNT = 1;
	private int mFixCount = 0;
	/**
	 * Shared by all study tasks: true from a study task's onPreExecute until its onPostExecute, or
	 * until the dialog is closed or cancelled.
	 */
	private boolean mInStudyCodeTask = false;

	private ManageDeviceEntity mRmDevice;
	public RmUtil(ManageDeviceEntity manageDevice, Context mContext) {
		this.mRmDevice = manageDevice;
		this.mContext = mContext;
		// Shared parser used to build every send, study and fix payload in this class.
		mBroadLinkNetworkData = BLNetworkDataParse.getInstance();
	}

	public void setStudyMessage(String msg) {
		this.mStudyDialogMessage = msg;
	}

	public void showRightButton(View.OnClickListener onClickListener) {
		this.mRightOnClickListener = onClickListener;
	}

	/**
	 * Enters study mode on the RM device and waits for a learned code.
	 * 
	 * @param taskCallBack
	 *            notified before the task starts and with the study result
	 */
	public void intoRmStudy(AsyncTaskCallBack taskCallBack) {
		if (!mInStudyCodeTask) {// only one study task at a time
			Rm2StudyCodeTask rm2studyCodeTask = new Rm2StudyCodeTask(
					taskCallBack);
			// AsyncTask.execute runs onPreExecute on the calling thread before returning, so
			// mInStudyCodeTask is set at once. A second call made right after this one is
			// therefore dropped without any callback.
			rm2studyCodeTask.execute();
		}
	}

	/**
	 * Sends a list of codes one after another, each after its delay.
	 * 
	 * @param codeList
	 * @param taskCallBack
	 */
	public void sendRmCode(List<CodeDataEntity> codeList,
			AsyncTaskCallBack taskCallBack) {
		Rm2SendCodeListTask rm2sendLisCodetTask = new Rm2SendCodeListTask(
				codeList, taskCallBack);
		rm2sendLisCodetTask.execute();
	}

	/**
	 * Sends a single code.
	 * 
	 * @param code
	 * @param taskCallBack
	 */
	public void sendRmCode(byte[] code, AsyncTaskCallBack taskCallBack) {
		Rm2SendCodeTask rm2sendCodetTask = new Rm2SendCodeTask(taskCallBack);
		// The code arrives as params[0] and must be non-null, because the background step wraps it
		// (and loops over it in debug builds).
		rm2sendCodetTask.execute(code);
	}

	/**
	 * Lets the user test a learned 315/433 MHz code and fix it if it does not work.
	 * 
	 * @param resultData
	 * @param taskCallBack
	 * @param data
	 */
	private void show315_433_fix(final SendDataResultInfo resultData,
			final AsyncTaskCallBack taskCallBack, final byte[] data) {
		// The dialog offers a test button that sends data. After the send it closes and asks
		// whether the device reacted: "yes" stores data into resultData for the caller, and "no"
		// starts intoFix from the unfixed code.
		LayoutInflater inflate = LayoutInflater.from(mContext);
		View view = inflate.inflate(R.layout.bl_rm_study_content_layout, null);
		final Dialog dialog = BLAlert.showAlert(mContext, R.string.button_test,
				view, null, null, null);
		final Button testButton = (Button) view.findViewById(R.id.btn_test);
		testButton.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				Rm2SendCodeTask rm2sendCodetTask = new Rm2SendCodeTask(
						new AsyncTaskCallBack() {

							@Override
							public void onPreExecute() {
								testButton
										.setText(R.string.controling);
							}

							@Override
							public void onPostExecute(
									SendDataResultInfo result) {

								// Runs whatever the send returned, because Rm2SendCodeTask always
								// passes null to onPostExecute; success is judged only by the
								// user's answer.
								dialog.dismiss();
								BLAlert.showAlert(mContext,
										R.string.test_result_hint,
										R.string.test_button_result,
										R.string.dialog_yes,
										R.string.dialog_no,
										new BLAlert.OnAlertSelectId() {
											@Override
											public void onClick(
													int whichButton) {
												if (whichButton == 0) {// code works
													resultData.data = data;
													taskCallBack
															.onPostExecute(resultData);
												} else {// try to fix the code
													// Reset so every fix sequence started from this test
													// gets the full attempt budget.
													mFixCount = 0;
													intoFix(resultData,
															taskCallBack, data);
												}
											}
										});
							}
						});
				rm2sendCodetTask.execute(data);
			}
		});
	}

	/**
	 * Derives a corrected code with BLDataFix, sends it behind a progress dialog, then asks the
	 * user whether it worked. "Yes" hands fixData to the caller; "no" may retry. Example: the
	 * first call moves mFixCount from 0 to 1, and after "no" 1 < 1 fails, so no retry follows.
	 */
	private void intoFix(final SendDataResultInfo resultData,
			final AsyncTaskCallBack taskCallBack, final byte[] data) {
		// Counted before sending so the retry check in the "no" branch already includes this
		// attempt.
		mFixCount++;
		final byte[] fixData = mBroadLinkNetworkData.BLDataFix(data);
		Rm2SendCodeTask rm2sendCodetTask = new Rm2SendCodeTask(
				new AsyncTaskCallBack() {

					// Created in onPreExecute and dismissed in onPostExecute; each attempt builds
					// its own callback, so dialogs of different attempts never mix.
					Dialog dialog;

					@Override
					public void onPreExecute() {
						View view = LayoutInflater.from(mContext).inflate(
								R.layout.bl_rm_send_test_layout, null);
						dialog = BLAlert
								.showAlert(
										mContext,
										R.string.send_commod,
										view,
										null,
										false,
										true,
										null,
										null);
					}

					@Override
					public void onPostExecute(
							SendDataResultInfo result) {
						dialog.dismiss();
						BLAlert.showAlert(
								mContext,
								R.string.fix_result_hint,
								R.string.fix_button_result,
								R.string.dialog_yes,
								R.string.dialog_no,
								new BLAlert.OnAlertSelectId() {

									@Override
									public void onClick(
											int whichButton) {

										if (whichButton == 0) {// fixed code works
											resultData.data = fixData;
											taskCallBack
													.onPostExecute(resultData);
										} else {// fix again while attempts remain
											if (mFixCount < MAX_FIX_COUNT) {
												// The retry fixes fixData, not the original, so
												// repeated fixes build on each other.
												intoFix(resultData,
														taskCallBack,
														fixData);
											}
										}
									}
								});
					}
				});
		rm2sendCodetTask.execute(fixData);
	}

	/**
	 * Sends a list of codes; stops at the first code that is missing.
	 */
	class Rm2SendCodeListTask extends AsyncTask<Void, Void, Integer> {
		private List<CodeDataEntity> codeList;
		private AsyncTaskCallBack taskCallBack;
		/**
		 * Marks a null reply from sendData; 0 means success, and other values are result codes
		 * from the device or network layer.
		 */
		private int ERR_NET_CODE = -1;
		/**
		 * Kept so onPostExecute can cancel the vibration; stays null when vibration is turned off.
		 */
		private Vibrator mVibrator;

		/**
		 * 
		 * @param codeList
		 * @param taskCallBack
		 */
		public Rm2SendCodeListTask(List<CodeDataEntity> codeList,
				AsyncTaskCallBack taskCallBack) {
			this.codeList = codeList;
			this.taskCallBack = taskCallBack;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (GreeCommonApplication.mSettingUnit.isVibrate()) {
				mVibrator = (Vibrator) mContext
						.getSystemService(Context.VIBRATOR_SERVICE);
				mVibrator.vibrate(50);
			}
			this.taskCallBack.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// Each code first waits its own getDelay() in ms, so the first code is delayed too.
			// The loop stops at the first null code (returning 0, no toast), a null reply (-1), or
			// a nonzero result code. Example: with three codes where the second gets code 5, the
			// third is never sent and the toast shows code 5 parsed.
			for (int i = 0; i < codeList.size(); i++) {
				try {
					Thread.sleep(codeList.get(i).getDelay());
				} catch (InterruptedException e) {
					// An interrupted delay is only logged; that code is still sent.
					e.printStackTrace();
				}
				byte[] codeByte = codeList.get(i).getIrCode();
				if (codeByte != null) {
					if (GreeCommonApplication.DEBUG) {
						StringBuffer stringBuffer = new StringBuffer();
						for (byte b : codeByte) {
							stringBuffer.append(String.format("%02x", b));
						}
						LogUtil.i("send_code",
								stringBuffer + "");
					}
					BLRM2Irda blrm2Irda = new BLRM2Irda();
					blrm2Irda.irda = codeByte;
					SendDataResultInfo resultInfo = GreeCommonApplication.mBlNetworkUnit
							.sendData(
									mRmDevice.getMac(),
									mBroadLinkNetworkData.BLRM2IrdaSendBytes(blrm2Irda),
									2,
									3,
									2);
					if (resultInfo == null) {
						return ERR_NET_CODE;
					} else {
						if (resultInfo.resultCode != 0) {
							return resultInfo.resultCode;
						}
					}
				} else {
					return 0;
				}
			}
			return 0;
		}

		@Override
		protected void onPostExecute(Integer resultData) {
			super.onPostExecute(resultData);
			if (mVibrator != null) {
				mVibrator.cancel();
			}
			// The caller always receives null rather than the result; any error toast follows
			// after the callback returns.
			this.taskCallBack.onPostExecute(null);
			// -1 shows the network error, 0 shows nothing, and any other value shows
			// ErrCodeParseUtil's message for it.
			if (ERR_NET_CODE != resultData) {
				if (0 != resultData) {
					CommonUtil.toastShow(mContext,
							ErrCodeParseUtil.parser(mContext, resultData));
				}
			} else {
				CommonUtil.toastShow(mContext, R.string.err_network);
			}
		}
	}

	/**
	 * Sends a single code.
	 */
	class Rm2SendCodeTask extends AsyncTask<byte[], Void, Integer> {
		private AsyncTaskCallBack taskCallBack;
		private int ERR_NET_CODE = -1;
		private Vibrator mVibrator;

		public Rm2SendCodeTask(AsyncTaskCallBack taskCallBack) {
			this.taskCallBack = taskCallBack;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (GreeCommonApplication.mSettingUnit.isVibrate()) {
				mVibrator = (Vibrator) mContext
						.getSystemService(Context.VIBRATOR_SERVICE);
				mVibrator.vibrate(50);
			}
			this.taskCallBack.onPreExecute();
		}

		@Override
		protected Integer doInBackground(byte[]... params) {
			// Logs bytes as signed decimals, unlike the hex output of the list task.
			if (GreeCommonApplication.DEBUG) {
				StringBuffer stringBuffer = new StringBuffer();
				for (byte b : params[0]) {
					stringBuffer.append(String.format("%d ", b));
				}
				LogUtil.i("send_code",
						stringBuffer + "");
			}
			BLRM2Irda blrm2Irda = new BLRM2Irda();
			blrm2Irda.irda = params[0];
			SendDataResultInfo resultInfo = GreeCommonApplication.mBlNetworkUnit
					.sendData(mRmDevice.getMac(), mBroadLinkNetworkData
							.BLRM2IrdaSendBytes(blrm2Irda),
							2,
							3,
							2);
			// Same mapping as the list task: null reply gives -1, otherwise the reply's
			// resultCode, which is 0 on success.
			if (resultInfo == null) {
				return ERR_NET_CODE;
			} else {
				if (resultInfo.resultCode != 0) {
					return resultInfo.resultCode;
				} else {
					return 0;
				}
			}
		}

		@Override
		protected void onPostExecute(Integer resultData) {
			super.onPostExecute(resultData);
			if (mVibrator != null) {
				mVibrator.cancel();
			}
			this.taskCallBack.onPostExecute(null);
			if (ERR_NET_CODE != resultData) {
				if (0 != resultData) {
					CommonUtil.toastShow(mContext,
							ErrCodeParseUtil.parser(mContext, resultData));
				}
			} else {
				CommonUtil.toastShow(mContext, R.string.err_network);
			}
		}
	}

	/***
	 * Puts the RM2 device into study mode and polls for the learned code.
	 * 
	 */
	class Rm2StudyCodeTask extends AsyncTask<Void, Void, SendDataResultInfo> {
		private Dialog progressDialog;
		private AsyncTaskCallBack taskCallBack;
		/**
		 * volatile because the background polling loop reads it while UI listeners and the Timer
		 * thread clear it.
		 */
		private volatile boolean mStudy = false;
		private Timer mStudyTimer;

		/**
		 * Schedules at most one timeout per task. After 50,000 ms it dismisses the dialog and
		 * clears mStudy, which ends the polling loop; onPostExecute then sees mStudy false and
		 * reports nothing.
		 */
		private void startStudyTimer(final Dialog progressDialog) {
			if (mStudyTimer == null) {
				mStudyTimer = new Timer();
				mStudyTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						progressDialog.dismiss();// study timed out
						mStudy = false;
					}
				}, 50000L);
			}
		}

		/**
		 * Cancelling stops a pending timeout from firing after the study has already ended;
		 * nulling lets startStudyTimer schedule again.
		 */
		private void closeStudyTimer() {
			if (mStudyTimer != null) {
				mStudyTimer.cancel();
				mStudyTimer = null;
			}
		}

		/**
		 * 
		 * @param taskCallBack
		 */
		public Rm2StudyCodeTask(AsyncTaskCallBack taskCallBack) {
			this.taskCallBack = taskCallBack;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Set here on the calling thread so intoRmStudy's guard takes effect before execute
			// returns.
			mInStudyCodeTask = true;

			mStudy = true;
			// Both buttons end the study the same way, and the second also forwards the click to
			// mRightOnClickListener. The last argument shows that button only when a listener was
			// set.
			progressDialog = BLStudyAlert.showAlert(mContext,
					mStudyDialogMessage, new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							mInStudyCodeTask = false;
							progressDialog.dismiss();
							mStudy = false;
							closeStudyTimer();
						}
					}, new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							mInStudyCodeTask = false;
							progressDialog.dismiss();
							mStudy = false;
							closeStudyTimer();
							mRightOnClickListener.onClick(v);
						}
					}, mRightOnClickListener != null);
			// Cancelling the dialog does the same cleanup as the buttons; clearing mStudy lets the
			// background loop exit.
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					LogUtil.i(">>>>>rm unit",
							" dialog on cancel listener");
					mInStudyCodeTask = false;
					mStudy = false;
					closeStudyTimer();
				}
			});
			progressDialog.show();
			startStudyTimer(progressDialog);
			this.taskCallBack.onPreExecute();
		}

		@Override
		protected SendDataResultInfo doInBackground(Void... params) {
			SendDataResultInfo intoStudyInfo;
			// If the study was stopped before the background step began, nothing is sent and null
			// is returned.
			if (mStudy) {
				byte[] intoStudyData = mBroadLinkNetworkData
						.BLRM2EnterStudyModeBytes();
				intoStudyInfo = GreeCommonApplication.mBlNetworkUnit.sendData(
						mRmDevice.getMac(), intoStudyData,
						2,
						3,
						2);
			} else {
				return null;
			}
			// A null reply to the enter request returns null (network toast), and a nonzero code
			// is returned as is (error toast). After a successful enter, the device is polled
			// every 500 ms until a reply has resultCode 0 or mStudy is cleared, which returns
			// null.
			if (intoStudyInfo != null) {
				if (intoStudyInfo.resultCode == 0) {
					byte[] checkStudyCodeData = mBroadLinkNetworkData
							.BLRM2CheckStudyResultBytes();
					// poll until a code is learned or study is stopped
					while (mStudy) {
						intoStudyInfo = GreeCommonApplication.mBlNetworkUnit
								.sendData(
										mRmDevice.getMac(),
										checkStudyCodeData,
										2,
										3,
										2);
						if (intoStudyInfo != null) {
							if (intoStudyInfo.resultCode == 0) {
								return intoStudyInfo;
							}
						}
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					return null;
				} else {
					return intoStudyInfo;
				}
			}
			return intoStudyInfo;
		}

		@Override
		protected void onPostExecute(SendDataResultInfo resultData) {
			super.onPostExecute(resultData);
			mInStudyCodeTask = false;
			closeStudyTimer();
			// Still true only when polling found a code or the enter request failed. If the user
			// or the timer stopped the study, neither a dialog nor a toast appears.
			if (mStudy) {
				progressDialog.dismiss();
				closeStudyTimer();
				if (resultData != null) {
					if (resultData.getResultCode() == 0) {
						final BLRM2Irda blrm2Irda = mBroadLinkNetworkData
								.BLRM2StudyResultParse(resultData.data);
						// When parsing gives null, neither the callback nor a toast follows.
						if (blrm2Irda != null) {
							LogUtil.i("ir code type:",
									blrm2Irda.type + "");
							// Replaces the raw study reply with the parsed irda bytes, so the
							// caller and the fix flow both get the bare code.
							resultData.data=mBroadLinkNetworkData.BLRM2StudyResultParse(resultData.data).irda;
							// For these types the caller is notified later from the test or fix
							// dialogs, and not at all if the user declines every attempt.
							if (blrm2Irda.type == 315
									|| blrm2Irda.type == 433) {// RF codes need a test before use
								show315_433_fix(resultData, taskCallBack,
										resultData.data);
							} else {
								taskCallBack.onPostExecute(resultData);
							}
							if (GreeCommonApplication.DEBUG) {
								StringBuffer stringBuffer = new StringBuffer();
								for (byte b : resultData.data) {
									stringBuffer.append(String.format("%02x",
											b));
								}
								LogUtil.i("study_code",
										stringBuffer + "");
							}
						}
					} else {
						CommonUtil.toastShow(
								mContext,
								ErrCodeParseUtil.parser(mContext,
										resultData.getResultCode()));
					}
				} else {
					CommonUtil.toastShow(mContext, R.string.err_network);
				}
			}
		}
	}
}
