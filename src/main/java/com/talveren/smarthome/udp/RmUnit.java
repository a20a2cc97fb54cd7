/*
 * Drives an RM device through the app's shared network unit. It sends single IR codes or timed
 * lists of codes, and runs a learning flow that puts the device into study mode and polls until a
 * learned code arrives. Each send and the study run is an AsyncTask whose UI-thread hooks call the
 * caller's AsyncTaskCallBack. Learned codes of type 315 or 433 pass through a test dialog and an
 * optional BLDataFix round before delivery. mInStudyCodeTask is set by the study task and cleared
 * by its dialogs and completion, and it keeps a second study from starting while one runs.
 */
package com.talveren.smarthome.udp;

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

import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.common.CommonUnit;
import com.talveren.smarthome.common.LogUnit;
import com.talveren.smarthome.db.data.CodeData;
import com.talveren.smarthome.db.data.ManageDevice;
import com.talveren.smarthome.view.BLAlert;
import com.talveren.smarthome.view.OnSingleClickListener;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class RmUnit {
	public static final int RM1_INTO_MSGTYPE = 1002;
	public static final int RM1_QUERY_MSGTYPE = 1003;
	/**
	 * Limits fix rounds: show315_433_fix resets mFixCount to 0 and intoFix raises it to 1 before
	 * asking, so 1 < MAX_FIX_COUNT fails and only one BLDataFix round is offered.
	 */
	private final int MAX_FIX_COUNT = 1;
	private int mFixCount = 0;
	private ManageDevice mRmDevice;
	private Context mContext;
	private BLNetworkDataParse mBroadLinkNetworkData;
	/**
	 * True from the study task's onPreExecute until cancel, either dialog button or onPostExecute
	 * clears it; intoRmStudy ignores calls while it is set.
	 */
	private boolean mInStudyCodeTask = false;
	/**
	 * Optional second action for the study dialog; when null the dialog receives false for its
	 * last flag.
	 */
	private View.OnClickListener mRightOnClickListener;
	/**
	 * Text for the study dialog, read when a study task starts, so it must be set before
	 * intoRmStudy.
	 */
	private String mStudyDialogMessage;

	public RmUnit(ManageDevice rmDevice, Context context) {
		super();
		this.mRmDevice = rmDevice;
		this.mContext = context;
		mBroadLinkNetworkData = BLNetworkDataParse.getInstance();
	}

	public void setStudyMessage(String studyMessage) {
		mStudyDialogMessage = studyMessage;
	}

	public void showRightButton(View.OnClickListener rightOnClickListener) {
		mRightOnClickListener = rightOnClickListener;
	}

	/**
	 * AsyncTask runs onPreExecute synchronously inside execute on the calling thread, so the flag
	 * is already set for any call that comes right after this one.
	 */
	public void intoRmStudy(AsyncTaskCallBack taskCallBack) {
		if (mInStudyCodeTask == false) {
			new Rm2StudyCodeTask(taskCallBack).execute();
		}
	}

	public void sendRmCode(List<CodeData> mList, AsyncTaskCallBack taskCallBack) {
		new Rm2SendCodeListTask(mList, taskCallBack).execute();
	}

	public void sendRmCode(byte[] arg, AsyncTaskCallBack taskCallBack) {
		new Rm2SendCodeTask(taskCallBack).execute(arg);
	}

	/**
	 * Lets the user test a learned code: the Test button sends data, then a yes/no dialog either
	 * delivers data through taskCallBack or starts a BLDataFix round through intoFix with
	 * mFixCount reset.
	 */
	private void show315_433_fix(final SendDataResultInfo resultData,
			final AsyncTaskCallBack taskCallBack, final byte[] data) {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.bl_rm_study_content_layout, null);
		final Dialog dialog = BLAlert.showAlert(mContext, R.string.button_test,
				view, null, null, null);
		final Button testButton = (Button) view.findViewById(R.id.btn_test);
		testButton.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				new Rm2SendCodeTask(new AsyncTaskCallBack() {

					@Override
					public void onPreExecute() {
						testButton.setText(R.string.controling);
					}

					@Override
					public void onPostExecute(SendDataResultInfo result) {
						dialog.dismiss();
						BLAlert.showAlert(mContext, R.string.test_result_hint,
								R.string.test_button_result,
								R.string.dialog_yes, R.string.dialog_no,
								new BLAlert.OnAlertSelectId() {
									@Override
									public void onClick(int whichButton) {
										// Button index 0 is the yes answer; resultData.data is
										// overwritten so the caller receives the tested bytes.
										if (whichButton == 0) {
											resultData.data = data;
											taskCallBack.onPostExecute(resultData);
										} else {
											mFixCount = 0;
											intoFix(resultData, taskCallBack,
													data);
										}
									}
								});
					}
				}).execute(data);
			}
		});
	}
	/**
	 * Repairs the code with BLDataFix and sends the repaired bytes while a send dialog is shown,
	 * then asks whether it worked; yes delivers fixData, and no retries on fixData only while
	 * mFixCount is below MAX_FIX_COUNT.
	 */
	private void intoFix(final SendDataResultInfo resultData,
			final AsyncTaskCallBack taskCallBack, final byte[] data) {
		mFixCount++;
		final byte[] fixData = mBroadLinkNetworkData.BLDataFix(data);
		new Rm2SendCodeTask(new AsyncTaskCallBack() {
			// Created in onPreExecute and dismissed in onPostExecute, which the send task calls in
			// that order on the UI thread.
			Dialog dialog;

			@Override
			public void onPreExecute() {
				View view = LayoutInflater.from(mContext).inflate(
						R.layout.bl_rm_send_test_layout, null);
				dialog = BLAlert.showAlert(mContext, R.string.send_commod,view, null,
						false, true, null, null);
			}

			@Override
			public void onPostExecute(SendDataResultInfo result) {
				dialog.dismiss();
                 BLAlert.showAlert(mContext, R.string.fix_result_hint,
                		 R.string.fix_button_result,
					    R.string.dialog_yes, R.string.dialog_no,
					    new BLAlert.OnAlertSelectId() {
					
					    @Override
					    public void onClick(int whichButton) {
						if (whichButton == 0) {
							resultData.data = fixData;
							taskCallBack.onPostExecute(resultData);
						} else if (mFixCount < MAX_FIX_COUNT) {
							intoFix(resultData, taskCallBack, fixData);
						}
					}
				});
			}
		}).execute(fixData);
	}

	/**
	 * Sends a list of codes in one background run, stopping at the first code with no IR bytes or
	 * at the first failed send.
	 */
	class Rm2SendCodeListTask extends AsyncTask<Void, Void, Integer> {
		/**
		 * Returned when sendData gives null; onPostExecute shows the network error toast for it.
		 */
		private int ERR_NET_CODE = -1;
		private AsyncTaskCallBack taskCallBack;
		private List<CodeData> codeList;
		private Vibrator mVibrator;

		public Rm2SendCodeListTask(List<CodeData> mList,
				AsyncTaskCallBack taskCallBack) {
			super();
			this.codeList = mList;
			this.taskCallBack = taskCallBack;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Gives a 50 ms vibration when the user setting allows it; otherwise mVibrator stays
			// null, which onPostExecute checks before cancel.
			if (GreeApplaction.mSettingUnit.isVibrate()) {
				mVibrator = (Vibrator) mContext
						.getSystemService(Context.VIBRATOR_SERVICE);
				mVibrator.vibrate(50);
			}
			taskCallBack.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			for (int i = 0; i < codeList.size(); i++) {
				try {
					// Each code's delay is slept before that code, including the first; an
					// interrupt is only logged and the code is still sent.
					Thread.sleep(codeList.get(i).getDelay());
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				byte[] codeByte = codeList.get(i).getIrCode();
				if (codeByte == null) {
					// A code without bytes ends the run early, and the run still counts as success
					// because control falls through to return 0.
					break;
				}
				if (GreeApplaction.DEBUG) {
					StringBuffer stringBuffer = new StringBuffer();
					for (byte item : codeByte) {
						stringBuffer.append(String.format("%02x", item));
					}
					LogUnit.i("send_code", "" + stringBuffer);
				}
				// Wraps the raw bytes in the library's send structure and builds the packet with
				// BLRM2IrdaSendBytes before sending it to the device MAC.
				BLRM2Irda blrm2Irda = new BLRM2Irda();
				blrm2Irda.irda = codeByte;
				SendDataResultInfo resultInfo = GreeApplaction.mBlNetworkUnit
						.sendData(mRmDevice.getMac(),
								mBroadLinkNetworkData
										.BLRM2IrdaSendBytes(blrm2Irda), 2, 3, 2);
				// A null result means no response from the network unit; any nonzero resultCode
				// stops the remaining codes and is returned for the toast.
				if (resultInfo == null) {
					return ERR_NET_CODE;
				} else if (resultInfo.resultCode != 0) {
					return resultInfo.resultCode;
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
			// The callback always gets null here, so callers learn only that the run finished;
			// errors reach the user as a toast afterwards.
			taskCallBack.onPostExecute(null);
			if (ERR_NET_CODE == resultData) {
				CommonUnit.toastShow(mContext, R.string.err_network);
			} else if (resultData != 0) {
				// ErrCodeParseUnit turns a nonzero device code into text.
				CommonUnit.toastShow(mContext, ErrCodeParseUnit.parser(
						mContext, resultData));
			}
		}
	}

	/**
	 * Sends a single code with the same vibration, error and callback handling as the list task.
	 */
	class Rm2SendCodeTask extends AsyncTask<byte[], Void, Integer> {
		private int ERR_NET_CODE = -1;
		private AsyncTaskCallBack taskCallBack;
		private Vibrator mVibrator;

		public Rm2SendCodeTask(AsyncTaskCallBack taskCallBack) {
			super();
			this.taskCallBack = taskCallBack;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (GreeApplaction.mSettingUnit.isVibrate()) {
				mVibrator = (Vibrator) mContext
						.getSystemService(Context.VIBRATOR_SERVICE);
				mVibrator.vibrate(50);
			}
			taskCallBack.onPreExecute();
		}

		@Override
		protected Integer doInBackground(byte[]... params) {
			// The debug log prints each byte as a signed decimal, unlike the list task's hex dump;
			// for example, 0xff logs as -1.
			if (GreeApplaction.DEBUG) {
				StringBuffer stringBuffer = new StringBuffer();
				for (byte item : params[0]) {
					stringBuffer.append(String.format("%d ", item));
				}
				LogUnit.i("send_code", "" + stringBuffer);
			}
			BLRM2Irda blrm2Irda = new BLRM2Irda();
			// Only the first vararg is used; any extra arrays are ignored.
			blrm2Irda.irda = params[0];
			SendDataResultInfo resultInfo = GreeApplaction.mBlNetworkUnit
					.sendData(mRmDevice.getMac(),
							mBroadLinkNetworkData.BLRM2IrdaSendBytes(blrm2Irda),
							2, 3, 2);
			if (resultInfo == null) {
				return ERR_NET_CODE;
			} else if (resultInfo.resultCode != 0) {
				return resultInfo.resultCode;
			}
			return 0;
		}

		@Override
		protected void onPostExecute(Integer resultData) {
			super.onPostExecute(resultData);
			if (mVibrator != null) {
				mVibrator.cancel();
			}
			taskCallBack.onPostExecute(null);
			if (ERR_NET_CODE == resultData) {
				CommonUnit.toastShow(mContext, R.string.err_network);
			} else if (resultData != 0) {
				CommonUnit.toastShow(mContext, ErrCodeParseUnit.parser(
						mContext, resultData));
			}
		}
	}

	/**
	 * In the learning flow, onPreExecute shows the study dialog and starts a 50 s timeout,
	 * doInBackground enters study mode and polls, and onPostExecute delivers the result only if
	 * the study was not stopped in the meantime.
	 */
	class Rm2StudyCodeTask extends AsyncTask<Void, Void, SendDataResultInfo> {
		/**
		 * It is written by UI-thread listeners and the timer thread and read by the polling loop,
		 * hence volatile; once it is cleared, polling stops after at most one more send and 500 ms
		 * sleep.
		 */
		private volatile boolean mStudy = false;
		private AsyncTaskCallBack taskCallBack;
		private Dialog progressDialog;
		private Timer mStudyTimer;

		public Rm2StudyCodeTask(AsyncTaskCallBack taskCallBack) {
			super();
			this.taskCallBack = taskCallBack;
		}

		/**
		 * Schedules a one-shot timer that dismisses the dialog and clears mStudy after 50000 ms;
		 * the null check keeps a second call from scheduling another timer.
		 */
		private void startStudyTimer(final Dialog progressDialog) {
			if (mStudyTimer == null) {
				mStudyTimer = new Timer();
				mStudyTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						progressDialog.dismiss();
						mStudy = false;
					}
				}, 50000);
			}
		}

		/**
		 * Cancelling the Timer drops the pending timeout, and nulling it lets a later
		 * startStudyTimer create a new one.
		 */
		private void closeStudyTimer() {
			if(mStudyTimer != null) {
				mStudyTimer.cancel();
				mStudyTimer=null;
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mInStudyCodeTask = true;
			mStudy = true;
			// The first listener stops the study; the second does the same and then forwards to
			// mRightOnClickListener; the last argument tells the dialog whether that listener
			// exists.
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
			// Cancelling the dialog, by back key or touch outside, must also stop polling and the
			// timer; otherwise the loop would run until the timeout.
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					LogUnit.i(">>>>>rm unit", " dialog on cancel listener");
					mInStudyCodeTask = false;
					mStudy = false;
					closeStudyTimer();
				}

			});
			progressDialog.show();
			startStudyTimer(progressDialog);
			taskCallBack.onPreExecute();
		}

		@Override
		protected SendDataResultInfo doInBackground(Void... params) {
			// If the study was stopped before the background thread ran, nothing is sent and null
			// is returned.
			if (mStudy == true) {		
				byte[] intoStudyData = mBroadLinkNetworkData
						.BLRM2EnterStudyModeBytes();
				SendDataResultInfo intoStudyInfo = GreeApplaction.mBlNetworkUnit
						.sendData(mRmDevice.getMac(), intoStudyData, 2, 3, 2);
				// A failed enter-study request is returned as it is; a null result makes
				// onPostExecute show the network error.
				if (intoStudyInfo == null || intoStudyInfo.resultCode != 0) {
					return intoStudyInfo;
				}
			} else {
				return null;
			}

			// poll for the learned code until it arrives or study is stopped
			byte[] checkStudyCodeData = mBroadLinkNetworkData
					.BLRM2CheckStudyResultBytes();
			// Retries every 500 ms, treating a null or nonzero reply as not ready yet.
			while (mStudy) {
				SendDataResultInfo intoStudyInfo = GreeApplaction.mBlNetworkUnit
						.sendData(mRmDevice.getMac(), checkStudyCodeData, 2, 3,
								2);
				if (intoStudyInfo != null && intoStudyInfo.resultCode == 0) {
					return intoStudyInfo;
				}
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// Reached only after cancel or the 50 s timeout; onPostExecute then sees mStudy false
			// and does nothing more.
			return null;
		}

		@Override
		protected void onPostExecute(SendDataResultInfo resultData) {
			super.onPostExecute(resultData);
			mInStudyCodeTask = false;
			closeStudyTimer();
			// mStudy false means the user or the timer ended the study, so no dialog or toast is
			// shown and the callback is not called.
			if (mStudy == true) {
				progressDialog.dismiss();
				closeStudyTimer();
				if (resultData != null) {
					if (resultData.getResultCode() == 0) {
						BLRM2Irda blrm2Irda = mBroadLinkNetworkData
								.BLRM2StudyResultParse(resultData.data);
						if (blrm2Irda != null) {
							LogUnit.i("ir code type:", "" + blrm2Irda.type);
							// resultData.data is replaced with just the IR bytes, so callbacks
							// receive the parsed code rather than the raw reply.
							resultData.data = mBroadLinkNetworkData
									.BLRM2StudyResultParse(resultData.data).irda;
							// Types 315 and 433 go through the test-and-fix dialogs before
							// delivery; other types go straight to the caller.
							if (blrm2Irda.type == 315 || blrm2Irda.type == 433) {
								show315_433_fix(resultData, taskCallBack,resultData.data);
							} else {
								taskCallBack.onPostExecute(resultData);
							}
							if (GreeApplaction.DEBUG) {
								StringBuffer stringBuffer = new StringBuffer();
								for (byte item : resultData.data) {
									stringBuffer.append(String.format("%02x",
											item));
								}
								LogUnit.i("study_code", "" + stringBuffer);
							}
						}
					} else {
						CommonUnit.toastShow(mContext, ErrCodeParseUnit
								.parser(mContext, resultData.getResultCode()));
					}
				} else {
					CommonUnit.toastShow(mContext, R.string.err_network);
				}
			}
		}
	}
	
}
