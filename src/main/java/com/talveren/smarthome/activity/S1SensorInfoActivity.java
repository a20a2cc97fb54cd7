/*
 * Screen that shows and edits one sensor attached to the controlled device. The sensor record
 * arrives as the "INTENT_ACTION" extra, and the same key carries it to and from every child
 * screen. Commands go to GreeApplaction.mControlDevice through NewModuleNetUnit: query or set the
 * state-change delay, toggle the two protect bits, or delete the sensor. Each reply either updates
 * mS1SensorInfo and re-renders through initView, or shows a toast. Deleting first runs
 * GetIftttInfoTask, which checks cloud IFTTT tasks for this sensor and asks for confirmation
 * before the delete command is sent.
 */
package com.talveren.smarthome.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;
import cn.com.broadlink.blnetworkdataparse.S1IFTTT;
import cn.com.broadlink.blnetworkdataparse.S1SensorDelayInfo;
import cn.com.broadlink.blnetworkdataparse.S1SensorInfo;
import cn.com.broadlink.blnetworkdataparse.S1SensorProtect;
import cn.com.broadlink.blnetworkdataparse.S1SubSensorInfo;
import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.common.CommonUnit;
import com.talveren.smarthome.db.data.ManageDevice;
import com.talveren.smarthome.net.BLAesHttpAccessor;
import com.talveren.smarthome.net.data.S1CloudIftttInfo;
import com.talveren.smarthome.net.data.S1GetIftttInfoParam;
import com.talveren.smarthome.net.data.S1GetIftttInfoResult;
import com.talveren.smarthome.net.data.S1IftttSensorInfo;
import com.talveren.smarthome.udp.AsyncTaskCallBack;
import com.talveren.smarthome.udp.ErrCodeParseUnit;
import com.talveren.smarthome.udp.NewModuleNetUnit;
import com.talveren.smarthome.view.BLAlert;
import com.talveren.smarthome.view.BLListAlert;
import com.talveren.smarthome.view.MyProgressDialog;
import com.talveren.smarthome.view.OnSingleClickListener;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class S1SensorInfoActivity extends TitleActivity {
	private RelativeLayout mSensorNameLayout;
	private TextView mSensorNameView;
	private LinearLayout mWarningLayout;
	private ImageView mBtnOutHomeWarning;
	private ImageView mBtnAtHomeWarning;
	private RelativeLayout mSetSensorStateChangeDelayLayout;
	private TextView mSensorStateChangeDelayView;
	private RelativeLayout mMoreInfoLayout;
	private RelativeLayout mDeviceInfoLayout;
	private Button mDeleteButton;

	/**
	 * Both parser fields come from BLNetworkDataParse.getInstance(); this one is used only inside
	 * GetIftttInfoTask, while mBlNetworkDataParse builds and parses the other device commands.
	 */
	private BLNetworkDataParse mBlEairDataParse;
	private BLNetworkDataParse mBlNetworkDataParse;

	/**
	 * Current sensor record; it is replaced by results from the name and device-info screens, and
	 * its protect value is overwritten after each setProtect reply.
	 */
	private S1SensorInfo mS1SensorInfo;

	private NewModuleNetUnit mNewModuleNetUnit;
	private ManageDevice mDevice;
	/**
	 * Labels for the delay picker; the picked index decides the value sent (0 gives 30, any other
	 * 360) and is also the label shown after a successful set.
	 */
	private String[] mDelayArray;
	/**
	 * Set to true by GetIftttInfoTask when any cloud task lists this sensor; onPostExecute reads
	 * it to choose between the warning dialog and a direct delete.
	 */
	private boolean isExist = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.s1_sensor_info_layout);
		setBackVisible();
		setTitleBackgroundColor(getResources().getColor(R.color.sp_mini_title_bg));
		mBlEairDataParse = BLNetworkDataParse.getInstance();
		mBlNetworkDataParse = BLNetworkDataParse.getInstance();
		mNewModuleNetUnit = new NewModuleNetUnit();
		mS1SensorInfo = (S1SensorInfo) getIntent().getSerializableExtra("INTENT_ACTION");
		
		mDevice = (ManageDevice) GreeApplaction.mControlDevice;
		
		mDelayArray = getResources().getStringArray(R.array.s1_sensor_state_change_delay_array);

		// findView must run before setListener and queryDelay, because both use the view fields it
		// fills.
		findView();
		setListener();
		queryDelay();
		initView();
	}

	private void findView() {
		mSensorNameLayout = (RelativeLayout) findViewById(R.id.sensor_name_layout);
		mSensorNameView = (TextView) findViewById(R.id.sensor_name_view);
		mWarningLayout = (LinearLayout) findViewById(R.id.warning_layout);
		mBtnOutHomeWarning = (ImageView) findViewById(R.id.btn_out_home_warning);
		mBtnAtHomeWarning = (ImageView) findViewById(R.id.btn_at_home_warning);
		mSetSensorStateChangeDelayLayout = (RelativeLayout) findViewById(R.id.state_change_delay_layout);
		mSensorStateChangeDelayView = (TextView) findViewById(R.id.state_change_delay_view);
		mMoreInfoLayout = (RelativeLayout) findViewById(R.id.more_info_layout);
		mDeviceInfoLayout = (RelativeLayout) findViewById(R.id.device_info_layout);
		mDeleteButton = (Button) findViewById(R.id.btn_delete);
	}

	private void setListener() {
		mSensorNameLayout.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("INTENT_ACTION", mS1SensorInfo);
				intent.setClass(S1SensorInfoActivity.this, S1EditSensorNameActivity.class);
				// Request code 1 makes onActivityResult take the edited sensor back from the
				// returned intent.
				startActivityForResult(intent, 1);
			}
		});
		// Toggles the out-of-home bit 0x02 and keeps the at-home bit 0x01, so 3 becomes 1, 2
		// becomes 0, 1 becomes 3, and 0 or any other value becomes 2.
		mBtnOutHomeWarning.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				if (mS1SensorInfo != null) {
					if (mS1SensorInfo.getProtect() == 0x03) {
						setProtect(mS1SensorInfo.getIndex(), 1);
					} else if (mS1SensorInfo.getProtect() == 0x002) {
						setProtect(mS1SensorInfo.getIndex(), 0);
					} else if (mS1SensorInfo.getProtect() == 0x01) {
						setProtect(mS1SensorInfo.getIndex(), 3);
					} else {
						setProtect(mS1SensorInfo.getIndex(), 2);
					}
				}
			}
		});
		// Toggles the at-home bit 0x01 and keeps 0x02, so 3 becomes 2, 1 becomes 0, 2 becomes 3,
		// and 0 or any other value becomes 1.
		mBtnAtHomeWarning.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				if (mS1SensorInfo != null) {
					if (mS1SensorInfo.getProtect() == 0x03) {
						setProtect(mS1SensorInfo.getIndex(), 2);
					} else if (mS1SensorInfo.getProtect() == 0x01) {
						setProtect(mS1SensorInfo.getIndex(), 0);
					} else if (mS1SensorInfo.getProtect() == 0x002) {
						setProtect(mS1SensorInfo.getIndex(), 3);
					} else {
						setProtect(mS1SensorInfo.getIndex(), 1);
					}
				}
			}
		});
		mSetSensorStateChangeDelayLayout.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				BLListAlert.showAlert(S1SensorInfoActivity.this, getString(R.string.please_choose), mDelayArray,
						new BLListAlert.OnAlertSelectId() {

							@Override
							public void onClick(int whichButton) {
								// One slot per sub entry, matched by position; entries whose
								// master is not 0x01 stay 0. getSub() must have at most four
								// entries to fit this array.
								int[] delays = new int[4];
								for (int i = 0; i < mS1SensorInfo.getSub().size(); i++) {
									if (((S1SubSensorInfo) mS1SensorInfo.getSub().get(i)).getMaster() == 0x01) {
										// Choice 0 sends 30 and any other choice sends 360;
										// queryDelay later shows these as 30 seconds and 6
										// minutes.
										if (whichButton == 0) {
											delays[i] = 30;
										} else {
											delays[i] = 360;
										}
									}
								}
								byte[] data = mBlNetworkDataParse.s1SetSensorDelay((int) mS1SensorInfo.getIndex(), delays);
								// whichButton is passed along so a successful reply can show the
								// matching label from mDelayArray.
								setDelay(data, whichButton);
							}
						});
			}
		});
		mMoreInfoLayout.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("INTENT_ACTION", mS1SensorInfo);
				intent.setClass(S1SensorInfoActivity.this, S1SensorMoreInfoActivity.class);
				startActivity(intent);
			}
		});
		mDeviceInfoLayout.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("INTENT_ACTION", mS1SensorInfo);
				intent.setClass(S1SensorInfoActivity.this, S1SensorDeviceInfoActivity.class);
				// Request code 2, handled like code 1 in onActivityResult.
				startActivityForResult(intent, 2);
			}
		});
		mDeleteButton.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				// Deletion always goes through the IFTTT check first; deleteSensor is called only
				// from that task's result.
				checkIsIftttContainsThisSensor();
			}
		});
	}

	/**
	 * Reads the device's IFTTT task list and looks up each task in the cloud. It sets isExist when
	 * a task's sensor list holds an entry with this sensor's product, device and vendor ids.
	 */
	private class GetIftttInfoTask extends AsyncTask<Void, Void, SendDataResultInfo> {
		MyProgressDialog myProgressDialog;

		@Override
		public void onPreExecute() {
			myProgressDialog = MyProgressDialog.createDialog(S1SensorInfoActivity.this);
			myProgressDialog.setMessage(R.string.deleting);
			myProgressDialog.show();
		}

		@Override
		protected SendDataResultInfo doInBackground(Void... params) {
			byte[] refreshData = mBlEairDataParse.s1GetIfttt();
			SendDataResultInfo resultData = GreeApplaction.mBlNetworkUnit.sendData(mDevice.getMac(), refreshData, 1, 3,
					2);
			// The task list is parsed only when the device answered with code 0; otherwise the
			// reply is returned unchanged, and onPostExecute reports it.
			if (resultData != null && resultData.resultCode == 0) {
				ArrayList<S1IFTTT> s1iftttList = mBlEairDataParse.s1ParseIftttList(resultData.data);
				if (s1iftttList != null) {
					for (int i = 0; i < s1iftttList.size(); i++) {
						S1GetIftttInfoParam headerParam = new S1GetIftttInfoParam();
						// Each device task id is converted by CommonUnit.parseData into the task
						// id the cloud request expects.
						headerParam.setTaskid(CommonUnit.parseData(s1iftttList.get(i).getId()));

						BLAesHttpAccessor mBlAesHttpAccessor = new BLAesHttpAccessor(S1SensorInfoActivity.this);
						S1GetIftttInfoResult s1GetIftttInfoResult = (S1GetIftttInfoResult) mBlAesHttpAccessor.execute(
								CommonUnit.getDistrictUrl("http://%1$s-ifttt.ibroadlink.com/sensor/tasklist/downapp"),
								headerParam, null, S1GetIftttInfoResult.class);
						// Only HTTP-style code 200 counts as success here; a null result or any
						// other code stops the loop.
						if (s1GetIftttInfoResult != null && s1GetIftttInfoResult.getCode() == 200) {
							S1CloudIftttInfo iftttInfo = s1GetIftttInfoResult.getData();
							if (iftttInfo != null) {
								List<S1IftttSensorInfo> iftttSensorInfoList = iftttInfo.getSensorList();
								for (S1IftttSensorInfo s1IftttSensorInfo : iftttSensorInfoList) {
									if (s1IftttSensorInfo.getProduct_id() == mS1SensorInfo.getProduct_id()
											&& s1IftttSensorInfo.getDevice_id() == mS1SensorInfo.getDevice_id()
											&& s1IftttSensorInfo.getVendor_id() == mS1SensorInfo.getVendor_id()) {
										isExist = true;
										// This break leaves only the sensor loop, so the outer
										// loop still queries the remaining task ids.
										break;
									}
								}
							}
						} else {
							// A failed cloud lookup for any task id ends the task with null.
							return null;
						}
					}
				}
			}
			// A match does not change the return value; the device reply is returned and the match
			// travels through isExist instead.
			return resultData;
		}

		@Override
		protected void onPostExecute(SendDataResultInfo result) {
			super.onPostExecute(result);
			myProgressDialog.dismiss();

			// isExist is tested before result, so a match shows the warning even if a later cloud
			// lookup returned null. Button 0 confirms the delete, and any other button cancels it.
			if (isExist) {
				BLAlert.showAlert(S1SensorInfoActivity.this, R.string.error_delete_sensor, new BLAlert.OnAlertSelectId() {
					@Override
					public void onClick(int whichButton) {
						switch (whichButton) {
						case 0:
							deleteSensor();
							break;

						default:
							break;
						}
					}
				});
				return;
			} else {
				// Null means no device reply, or that a cloud lookup failed.
				if (result == null) {
					CommonUnit.toastShow(S1SensorInfoActivity.this, R.string.err_network);
				} else if (result.resultCode != 0) {
					CommonUnit.toastShow(S1SensorInfoActivity.this,
							ErrCodeParseUnit.parser(S1SensorInfoActivity.this, result.resultCode));
				} else {
					// The device reply succeeded and no cloud task names this sensor, so deletion
					// proceeds without asking.
					deleteSensor();
				}
			}
		}
	}

	private void checkIsIftttContainsThisSensor() {
		new GetIftttInfoTask().execute();
	}

	private void deleteSensor() {
		// Sends the delete command for this sensor's index. On success it opens S1HomeActivity and
		// finishes this screen, so no result is returned through back().
		mNewModuleNetUnit.sendData(mDevice, mBlNetworkDataParse.s1DeleteOldSensor(mS1SensorInfo.getIndex()),
				new AsyncTaskCallBack() {
					MyProgressDialog myProgressDialog;

					@Override
					public void onPreExecute() {
						myProgressDialog = MyProgressDialog.createDialog(S1SensorInfoActivity.this);
						myProgressDialog.setMessage(R.string.deleting);
						myProgressDialog.show();
					}

					@Override
					public void onPostExecute(SendDataResultInfo resultData) {
						myProgressDialog.dismiss();
						if (resultData == null) {
							CommonUnit.toastShow(S1SensorInfoActivity.this, R.string.err_network);
						} else {
							if (resultData.resultCode != 0) {
								CommonUnit.toastShow(S1SensorInfoActivity.this,
										ErrCodeParseUnit.parser(S1SensorInfoActivity.this, resultData.resultCode));
							} else {
								Intent intent = new Intent();
								intent.setClass(S1SensorInfoActivity.this, S1HomeActivity.class);
								startActivity(intent);
								finish();
							}
						}
					}
				});
	}

	/**
	 * Sends a prepared delay command; item is the picker index and is used only for the label
	 * shown on success.
	 */
	private void setDelay(byte[] data, final int item) {
		mNewModuleNetUnit.sendData(mDevice, data, new AsyncTaskCallBack() {
			MyProgressDialog myProgressDialog;

			@Override
			public void onPreExecute() {
				myProgressDialog = MyProgressDialog.createDialog(S1SensorInfoActivity.this);
				myProgressDialog.setMessage(R.string.setting);
				myProgressDialog.show();
			}

			@Override
			public void onPostExecute(SendDataResultInfo resultData) {
				myProgressDialog.dismiss();
				if (resultData == null) {
					CommonUnit.toastShow(S1SensorInfoActivity.this, R.string.err_network);
				} else {
					if (resultData.resultCode != 0) {
						CommonUnit.toastShow(S1SensorInfoActivity.this,
								ErrCodeParseUnit.parser(S1SensorInfoActivity.this, resultData.resultCode));
					} else {
						CommonUnit.toastShow(S1SensorInfoActivity.this, R.string.set_success);
						// Shows the chosen label instead of re-reading the device, so the row
						// shows exactly what the user picked.
						mSensorStateChangeDelayView.setText(mDelayArray[item]);
					}
				}
			}
		});
	}

	/**
	 * Reads the sensor's delays and shows the value for each sub entry whose master is 0x01. If
	 * several entries match, the last one written to the text view wins.
	 */
	private void queryDelay() {
		mNewModuleNetUnit.sendData(mDevice, mBlNetworkDataParse.s1QuerySensorDelayInfo((int) mS1SensorInfo.getIndex()),
				new AsyncTaskCallBack() {
					MyProgressDialog myProgressDialog;

					@Override
					public void onPreExecute() {
						myProgressDialog = MyProgressDialog.createDialog(S1SensorInfoActivity.this);
						myProgressDialog.setMessage(R.string.setting);
						myProgressDialog.show();
					}

					@Override
					public void onPostExecute(SendDataResultInfo resultData) {
						myProgressDialog.dismiss();
						if (resultData == null) {
							CommonUnit.toastShow(S1SensorInfoActivity.this, R.string.err_network);
						} else {
							if (resultData.resultCode != 0) {
								CommonUnit.toastShow(S1SensorInfoActivity.this,
										ErrCodeParseUnit.parser(S1SensorInfoActivity.this, resultData.resultCode));
							} else {
								S1SensorDelayInfo info = mBlNetworkDataParse.s1SensorDelayParse(resultData.data);
								if (info != null) {
									for (int i = 0; i < mS1SensorInfo.getSub().size(); i++) {
										if (((S1SubSensorInfo) mS1SensorInfo.getSub().get(i)).getMaster() == 0x01) {
											// Delays are indexed by sub-entry position, the same
											// layout the setter builds.
											int delay = info.getDelays()[i];
											// Seconds that are not a whole minute are shown as
											// seconds, otherwise as minutes: 30 gives 30 seconds,
											// 360 gives 6 minutes, and 0 gives 0 minutes.
											if (delay % 60 != 0) {
												mSensorStateChangeDelayView.setText(
														String.format(getString(R.string.format_second), delay));
											} else {
												mSensorStateChangeDelayView.setText(
														String.format(getString(R.string.format_minute), delay / 60));
											}
										}
									}
								}
							}
						}
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK replies change anything; other request codes re-render the existing
		// record. For codes 1 and 2, data must hold the sensor extra.
		if (resultCode == RESULT_OK) {
			if (requestCode == 1 || requestCode == 2) {
				mS1SensorInfo = (S1SensorInfo) data.getSerializableExtra("INTENT_ACTION");
			}
			initView();
		}
	}

	@Override
	public void back() {
		Intent intent = new Intent();
		intent.putExtra("INTENT_ACTION", mS1SensorInfo);
		setResult(RESULT_OK, intent);
		super.back();
	}

	/**
	 * protect is the full 0 to 3 bit value, not a single bit. The local record then takes the attr
	 * value parsed from the device reply rather than the requested value.
	 */
	private void setProtect(long index, final int protect) {
		mNewModuleNetUnit.sendData(mDevice, mBlNetworkDataParse.s1SetSensorProtect((int) index, protect),
				new AsyncTaskCallBack() {
					MyProgressDialog myProgressDialog;

					@Override
					public void onPreExecute() {
						myProgressDialog = MyProgressDialog.createDialog(S1SensorInfoActivity.this);
						myProgressDialog.setMessage(R.string.setting);
						myProgressDialog.show();
					}

					@Override
					public void onPostExecute(SendDataResultInfo resultData) {
						myProgressDialog.dismiss();
						// A successful reply that fails to parse leaves the view unchanged and
						// shows no message.
						if (resultData != null && resultData.resultCode == 0) {
							S1SensorProtect s1SensorProtect = mBlNetworkDataParse
									.s1ParseSensorProtect(resultData.data);
							if (s1SensorProtect != null) {
								mS1SensorInfo.setProtect(s1SensorProtect.getAttr());
								initView();
							}
						} else if (resultData != null && resultData.resultCode != 0) {
							CommonUnit.toastShow(S1SensorInfoActivity.this,
									ErrCodeParseUnit.parser(S1SensorInfoActivity.this, resultData.resultCode));
						} else {
							CommonUnit.toastShow(S1SensorInfoActivity.this, R.string.err_network);
						}
					}
				});
	}

	private void initView() {
		if (mS1SensorInfo != null) {
			// Product ids 0x21 and 0x23 show the delay row; every other id hides it.
			if (mS1SensorInfo.getProduct_id() == 0x21 || mS1SensorInfo.getProduct_id() == 0x23) {
				mSetSensorStateChangeDelayLayout.setVisibility(View.VISIBLE);
			} else {
				mSetSensorStateChangeDelayLayout.setVisibility(View.GONE);
			}

			// For product ids 0x91 and 0x51, the warning switches and the more-info row are
			// hidden, and the switch images are not updated.
			if (mS1SensorInfo.getProduct_id() == 0x91 || mS1SensorInfo.getProduct_id() == 0x51) {
				mWarningLayout.setVisibility(View.GONE);
				mMoreInfoLayout.setVisibility(View.GONE);
			} else {
				// protect bits: 0x02 = warn when out of home, 0x01 = warn when at home
				if (mS1SensorInfo.getProtect() == 0x02 || mS1SensorInfo.getProtect() == 0x03) {
					mBtnOutHomeWarning.setBackgroundResource(R.drawable.switch_on);
				} else {
					mBtnOutHomeWarning.setBackgroundResource(R.drawable.switch_off);
				}
				if (mS1SensorInfo.getProtect() == 0x01 || mS1SensorInfo.getProtect() == 0x03) {
					mBtnAtHomeWarning.setBackgroundResource(R.drawable.switch_on);
				} else {
					mBtnAtHomeWarning.setBackgroundResource(R.drawable.switch_off);
				}
			}
			try {
				// The name is stored as bytes and decoded as UTF-8 for both the title and the name
				// row. UTF-8 is a charset every Java runtime must support, so the catch below is
				// not expected to run.
				String name = new String(mS1SensorInfo.getName(), "utf-8");
				setTitle(name, R.color.white);
				mSensorNameView.setText(name);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}
}
