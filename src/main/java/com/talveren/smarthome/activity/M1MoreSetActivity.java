/*
 * Shows a settings screen for the current control device: three switches (sleep mode, voice
 * prompt, TF share) and a row naming the connected Wi-Fi network. onCreate takes the device from
 * GreeApplaction.mControlDevice and its cached M1QueryDeviceInfoResult, then binds views and
 * listeners, and initView draws every switch from that cached result. A switch tap computes the
 * opposite of the cached 0/1 value and sends it through the shared JSONScoketAccessor. Only a
 * reply with code 200 writes the new value into the cache and redraws; any other reply shows a
 * network error toast. onResume asks the device for its network info, and the SSID row hands the
 * last answer to the SSID list screen.
 */
package com.talveren.smarthome.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.common.CommonUnit;
import com.talveren.smarthome.db.data.ManageDevice;
import com.talveren.smarthome.net.JSONScoketAccessor;
import com.talveren.smarthome.net.data.HttpBaseResult;
import com.talveren.smarthome.net.data.M1APInfo;
import com.talveren.smarthome.net.data.M1BaseCommandParam;
import com.talveren.smarthome.net.data.M1GetAPInfoReslut;
import com.talveren.smarthome.net.data.M1QueryDeviceInfoResult;
import com.talveren.smarthome.net.data.M1SetVoiceParam;
import com.talveren.smarthome.view.OnSingleClickListener;

public class M1MoreSetActivity extends TitleActivity {

	private RelativeLayout mFirmwareUpdateLayout;
	private LinearLayout mTFShareHintLayout;
	private ImageView mVoicePromptView;
	private ImageView mSleepModeView;
	private ImageView mTFShareEnableView;
	private TextView mTFHintView;
	private RelativeLayout mSSIDLayout;
	private TextView mLinkSSIDView;
	private ManageDevice mControlDevice;
	/**
	 * Cached device state read in onCreate; the switch handlers derive the toggled value from it,
	 * and the setters change it only after a confirmed reply.
	 */
	private M1QueryDeviceInfoResult mM1QueryDeviceInfoResult;
	private View mTFShareLineView;

	/**
	 * Created once in onCreate and reused for every command this screen sends to mControlDevice.
	 */
	private JSONScoketAccessor mJsonScoketAccessor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m1_more_set_layout);
		setBackVisible(R.drawable.m1_back, R.color.m1_orange);
		setTitle(R.string.more_set);
		titleSytleWhite();
		// The casts and the chained getters need the app-wide control device to be a ManageDevice
		// whose M1 info is already loaded, or onCreate fails here.
		mControlDevice = (ManageDevice) GreeApplaction.mControlDevice;
		mM1QueryDeviceInfoResult = mControlDevice.getM1Info()
				.getM1QueryDeviceInfoResult();
		mJsonScoketAccessor = new JSONScoketAccessor(this);
		// The order matters: the views must be found before setListener and initView dereference
		// them.
		findView();
		setListener();
		initView();

	}

	private void findView() {
		mFirmwareUpdateLayout = (RelativeLayout) findViewById(R.id.set_firmware_update_layout);
		mTFShareHintLayout = (LinearLayout) findViewById(R.id.tf_hint_layout);
		mSSIDLayout = (RelativeLayout) findViewById(R.id.ssid_layout);
		mTFShareEnableView = (ImageView) findViewById(R.id.tf_share_enable);
		mVoicePromptView = (ImageView) findViewById(R.id.voice_prompt_enable);
		mSleepModeView = (ImageView) findViewById(R.id.btn_sleep_mode_enable);
		mLinkSSIDView = (TextView) findViewById(R.id.link_ssid_view);
		mTFHintView = (TextView) findViewById(R.id.tf_share_hint);
		mTFShareLineView = findViewById(R.id.tf_share_line_view);
	}

	private void setListener() {
		mFirmwareUpdateLayout.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				toActivity(M1VersionActivity.class);
			}
		});

		mTFShareEnableView.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				// An sd value of 1 blocks any change to TF share and shows the missing-card
				// warning instead.
				if (mM1QueryDeviceInfoResult.getSd() == 1) {
					CommonUnit.toastShow(M1MoreSetActivity.this,
							R.string.warn_sdcard_miss);
					return;
				}
				// enabling TF share requires the device to be reachable remotely (state 1)
				if (GreeApplaction.mBlNetworkUnit
						.getDeviceNetState(mControlDevice.getMac()) != 1) {
					// When the device is not in net state 1, only switching share off is allowed:
					// a share value of 0 shows the local-only hint and stops, while a value of 1
					// falls through and is sent as 0.
					if (mM1QueryDeviceInfoResult.getTFShare() == 0) {
						CommonUnit.toastShow(M1MoreSetActivity.this,
								R.string.tf_share_local);
						return;
					}
				}
				final int TFShare;
				// Toggle rule, also used for sleep mode and voice prompt: 1 becomes 0, and any
				// other value, 0 included, becomes 1.
				TFShare = mM1QueryDeviceInfoResult.getTFShare() == 1 ? 0 : 1;
				setTFShare(TFShare);
			}
		});

		mSleepModeView.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				final int sleepMode;
				sleepMode = mM1QueryDeviceInfoResult.getSleepMode() == 1 ? 0
						: 1;
				setSleepMode(sleepMode);
			}
		});

		mVoicePromptView.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				final int voiceRemaind;
				voiceRemaind = mM1QueryDeviceInfoResult.getVoiceRemaind() == 1 ? 0
						: 1;
				setVoiceRemaind(voiceRemaind);
			}
		});

		mSSIDLayout.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent();
				intent.setClass(M1MoreSetActivity.this,
						M1SSIDListActivity.class);
				// This is the last get-networkinfo answer; it is null until the query started in
				// onResume has returned, or if it returned null.
				intent.putExtra("INTENT_ACTION", mM1GetAPInfoReslut);
				startActivity(intent);
			}
		});
	}

	/**
	 * Sends the TFShare command with the new value. A null reply or a code other than 200 leaves
	 * the cached flag and the switch image as they were.
	 */
	private void setTFShare(final int TFShare) {
		M1SetVoiceParam m1SetVoiceParam = new M1SetVoiceParam();
		m1SetVoiceParam.setCommand("TFShare");
		m1SetVoiceParam.setValue(TFShare);
		mJsonScoketAccessor.setProgressDialogMessage(R.string.setting);
		mJsonScoketAccessor.execute(mControlDevice, m1SetVoiceParam,
				HttpBaseResult.class, new JSONScoketAccessor.AccessListener() {

					@Override
					public <T> void complete(T resultObject) {
						HttpBaseResult result = (HttpBaseResult) resultObject;
						if (result != null && result.getCode() == 200) {
							mM1QueryDeviceInfoResult.setTFShare(TFShare);
							initView();
						} else {
							CommonUnit.toastShow(M1MoreSetActivity.this,
									R.string.err_network);
						}
					}
				});
	}

	/**
	 * Same flow as setTFShare, using the voiceRemaind command.
	 */
	private void setVoiceRemaind(final int voiceRemaind) {
		M1SetVoiceParam m1SetVoiceParam = new M1SetVoiceParam();
		m1SetVoiceParam.setCommand("voiceRemaind");
		m1SetVoiceParam.setValue(voiceRemaind);
		mJsonScoketAccessor.setProgressDialogMessage(R.string.setting);
		mJsonScoketAccessor.execute(mControlDevice, m1SetVoiceParam,
				HttpBaseResult.class, new JSONScoketAccessor.AccessListener() {

					@Override
					public <T> void complete(T resultObject) {
						HttpBaseResult result = (HttpBaseResult) resultObject;
						if (result != null && result.getCode() == 200) {
							mM1QueryDeviceInfoResult
									.setVoiceRemaind(voiceRemaind);
							initView();
						} else {
							CommonUnit.toastShow(M1MoreSetActivity.this,
									R.string.err_network);
						}
					}
				});
	}

	/**
	 * Same flow as setTFShare, using the sleepMode command, but it does not set a progress-dialog
	 * message.
	 */
	private void setSleepMode(final int sleepMode) {
		M1SetVoiceParam m1SetVoiceParam = new M1SetVoiceParam();
		m1SetVoiceParam.setCommand("sleepMode");
		m1SetVoiceParam.setValue(sleepMode);
		mJsonScoketAccessor.execute(mControlDevice, m1SetVoiceParam,
				HttpBaseResult.class, new JSONScoketAccessor.AccessListener() {

					@Override
					public <T> void complete(T resultObject) {
						HttpBaseResult result = (HttpBaseResult) resultObject;
						if (result != null && result.getCode() == 200) {
							mM1QueryDeviceInfoResult.setSleepMode(sleepMode);
							initView();
						} else {
							CommonUnit.toastShow(M1MoreSetActivity.this,
									R.string.err_network);
						}
					}
				});
	}

	private <T> void toActivity(Class<T> clazz) {
		Intent intent = new Intent();
		intent.setClass(this, clazz);
		startActivity(intent);
	}

	/**
	 * Redraws all three switches from the cached result, where only the value 1 counts as on. The
	 * setters call it again after each confirmed change.
	 */
	private void initView() {
		if (mM1QueryDeviceInfoResult.getSleepMode() == 1) {
			mSleepModeView.setImageResource(R.drawable.switch_on);
		} else {
			mSleepModeView.setImageResource(R.drawable.switch_off);
		}
		if (mM1QueryDeviceInfoResult.getTFShare() == 1) {
			mTFShareEnableView.setImageResource(R.drawable.switch_on);
			mTFShareHintLayout.setVisibility(View.VISIBLE);
			// The hint text is filled in with the device's local IP, looked up by MAC from the
			// network unit.
			mTFHintView.setText(getString(R.string.format_tf_share_hint,
					GreeApplaction.mBlNetworkUnit
							.getDeivceLocalIP(mControlDevice.getMac())));
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mTFShareLineView
					.getLayoutParams();
			// With the share hint shown, the divider runs the full width; with the hint hidden, it
			// is inset by 10dp converted to pixels.
			lp.leftMargin = 0;
			mTFShareLineView.setLayoutParams(lp);
		} else {
			mTFShareEnableView.setImageResource(R.drawable.switch_off);
			mTFShareHintLayout.setVisibility(View.GONE);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mTFShareLineView
					.getLayoutParams();
			lp.leftMargin = CommonUnit.dip2px(this, 10);
			mTFShareLineView.setLayoutParams(lp);
		}
		if (mM1QueryDeviceInfoResult.getVoiceRemaind() == 1) {
			mVoicePromptView.setImageResource(R.drawable.switch_on);
		} else {
			mVoicePromptView.setImageResource(R.drawable.switch_off);
		}
	}

	/**
	 * Set by queryLinkSSID and passed on when the SSID row is tapped.
	 */
	private M1GetAPInfoReslut mM1GetAPInfoReslut;

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so coming back from the SSID list refreshes the connected network
		// name.
		queryLinkSSID();
	}

	private void queryLinkSSID() {
		M1BaseCommandParam m1BaseCommandParam = new M1BaseCommandParam();
		m1BaseCommandParam.setCommand("get-networkinfo");
		// This query runs in the background without a progress dialog.
		mJsonScoketAccessor.setShowProgressDialog(false);
		mJsonScoketAccessor.execute(mControlDevice, m1BaseCommandParam,
				M1GetAPInfoReslut.class, new JSONScoketAccessor.AccessListener() {

					@Override
					public <T> void complete(T resultObject) {
						// The answer is stored even when null, but the view is updated only for a
						// non-null result.
						mM1GetAPInfoReslut = (M1GetAPInfoReslut) resultObject;
						if (mM1GetAPInfoReslut != null) {
							initSSIDLinkView(mM1GetAPInfoReslut);
						}
					}
				});
	}

	private void initSSIDLinkView(M1GetAPInfoReslut apinfoResult) {
		// Shows the SSID of the first entry whose constatus is 1. If no entry has it, the text
		// view keeps whatever it showed before.
		for (M1APInfo m1apInfo : apinfoResult.getNetworkinfo()) {
			if (m1apInfo.getConstatus() == 1) {// 连接成功
				mLinkSSIDView.setText(m1apInfo.getSsid());
				break;
			}
		}
	}
}
