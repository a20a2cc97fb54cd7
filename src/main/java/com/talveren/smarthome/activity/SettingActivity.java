/*
 * Settings screen that toggles vibration, push, speech and app-lock flags, picks a server region
 * from a dropdown, and checks for a newer app build. Each toggle handler first writes the flipped
 * flag to the application's setting or user unit and then calls initView, which redraws every
 * switch icon from that stored state. The stored values therefore decide what the switches show.
 * initView also runs in onResume, so changes made in SetAppLockActivity appear on return. The
 * region choice lives in mServerType between the popup's item click and initServerView, and the
 * update check runs on a background task guarded by mInCheckVersion.
 */
package com.talveren.smarthome.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.talveren.net.lib.http.JSONAccessor;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.adapter.MyAdapter;
import com.talveren.smarthome.common.CommonUnit;
import com.talveren.smarthome.common.ServerUtil;
import com.talveren.smarthome.data.ServerInfo;
import com.talveren.smarthome.data.UpdateInfo;
import com.talveren.smarthome.view.BLAlert;
import com.talveren.smarthome.view.OnSingleClickListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class SettingActivity extends TitleActivity {
	private Button mShakeButton;
	private Button mAboutButton;
	private Button mPushButton;
	private Button mSpeakButton;
	private Button mCheckUpdateButton;
	private Button mGesturePasswordButton;
	private TextView mServerValue;
	private ImageView mIconTriangleServer;
	/**
	 * True from CheckUpdateTask.onPreExecute until onPostExecute, so repeat clicks on the update
	 * button do nothing while a check is running.
	 */
	private boolean mInCheckVersion = false;
	/**
	 * Read once from the stored setting when the activity instance is created, then replaced by
	 * the position picked in the server popup.
	 */
	private int mServerType = GreeApplaction.mSettingUnit.getServerType();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_layout);
		setBackVisible();
		setTitle(R.string.set);
		// findView must run before initView and setListener, because both of them dereference the
		// button fields that it assigns.
		findView();
		initView();
		setListener();
	}

	private void findView() {
		mShakeButton = (Button) findViewById(R.id.btn_shake);
		mAboutButton = (Button) findViewById(R.id.btn_about);
		mPushButton = (Button) findViewById(R.id.btn_push);
		mSpeakButton = (Button) findViewById(R.id.btn_speak);
		mCheckUpdateButton = (Button) findViewById(R.id.btn_check_update);
		mGesturePasswordButton = (Button) findViewById(R.id.btn_gestures_password);
		mServerValue = (TextView) findViewById(R.id.server_value);
		mIconTriangleServer = (ImageView) findViewById(R.id.icon_triangle_server);
	}

	private void setListener() {
		mShakeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mApplication.mSettingUnit
						.putVibrate(!mApplication.mSettingUnit.isVibrate());
				initView();
			}
		});
		mPushButton.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				mApplication.mSettingUnit
						.putAcceptPusgMessage(!mApplication.mSettingUnit
								.isAcceptPusgMessage());
				// The flag is read back after it is written, so push resumes when the new value is
				// enabled and stops when it is disabled.
				if (mApplication.mSettingUnit.isAcceptPusgMessage()) {
					JPushInterface
							.resumePush(SettingActivity.this.getApplicationContext());
				} else {
					JPushInterface
							.stopPush(SettingActivity.this.getApplicationContext());
				}
				initView();
			}
		});

		mSpeakButton.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				mApplication.mSettingUnit.setSpeak(!mApplication.mSettingUnit
						.getSpeak());
				initView();
			}
		});

		mAboutButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(SettingActivity.this, AboutActivity.class);
				startActivity(intent);
			}
		});

		mGesturePasswordButton.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View view) {
				// The login hint is shown when the user id is 0, and the lock cannot be changed
				// without a user.
				if (mApplication.mUserInfoUnit.getUserId() == 0) {
					CommonUnit.toastShow(SettingActivity.this,
							R.string.no_login_hint);
					return;
				}
				// Turning the lock off happens in place with a null password and an immediate
				// redraw. Turning it on opens SetAppLockActivity instead, and onResume redraws
				// when the user returns.
				if (mApplication.mUserInfoUnit.appLockEnable()) {
					mApplication.mUserInfoUnit.setAppPasswordLockEnable(false,
							mApplication.mUserInfoUnit.getUserId(), null);
					initView();
				} else {
					Intent intent = new Intent();
					intent.setClass(SettingActivity.this,
							SetAppLockActivity.class);
					startActivity(intent);
				}

			}
		});

		mCheckUpdateButton.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				if (!mInCheckVersion) {
					new CheckUpdateTask().execute();
				}
			}
		});
		
		mServerValue.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				showServerWindow();
			}
		});
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redrawing here picks up state changed by other screens while this one was paused.
		initView();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initView() {
		mShakeButton.setCompoundDrawablesWithIntrinsicBounds(
				0,
				0,
				mApplication.mSettingUnit.isVibrate() ? R.drawable.switch_on
						: R.drawable.switch_off, 0);
		
		mPushButton.setCompoundDrawablesWithIntrinsicBounds(
				0,
				0,
				mApplication.mSettingUnit.isAcceptPusgMessage() ? R.drawable.switch_on
						: R.drawable.switch_off, 0);

		// The speech switch is shown only when CommonUnit.isZh is true; otherwise it is removed
		// from the layout.
		if (CommonUnit.isZh(this)) {
			mSpeakButton.setVisibility(View.VISIBLE);
			mSpeakButton.setCompoundDrawablesWithIntrinsicBounds(
					0,
					0,
					mApplication.mSettingUnit.getSpeak() ? R.drawable.switch_on
							: R.drawable.switch_off, 0);
		} else {
			mSpeakButton.setVisibility(View.GONE);
		}
		mGesturePasswordButton
				.setCompoundDrawablesWithIntrinsicBounds(
						0,
						0,
						mApplication.mUserInfoUnit.appLockEnable() ? R.drawable.switch_on
								: R.drawable.switch_off, 0);
		initServerView();

	}

	private void showServerWindow() {
		View layoutMore = LayoutInflater.from(this).inflate(
				R.layout.pop_list_layout, null);
		// The popup is focusable, and the transparent background drawable set next lets a touch
		// outside it dismiss it.
		final PopupWindow window = new PopupWindow(layoutMore,
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		ListView serverList = (ListView) layoutMore.findViewById(R.id.lv_list);
		// Each entry's id matches its list position: Asia at 0, Europe at 1, Hong Kong at 2. The
		// click handler stores the position as the server type, so this order must match the cases
		// in initServerView.
		List<ServerInfo> list = new ArrayList<ServerInfo>();
		ServerInfo info0 = new ServerInfo(0, getResources().getString(
				R.string.server_asia), "dis.vendor.example");
		ServerInfo info1 = new ServerInfo(1, getResources().getString(
				R.string.server_europe), "eu.dis.vendor.example");
		ServerInfo info2 = new ServerInfo(2, getResources().getString(
				R.string.server_hk), "hk.dis.vendor.example");
		list.add(info0);
		list.add(info1);
		list.add(info2);
		serverList.setAdapter(new ServerAdapter(this, list));
		serverList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				window.dismiss();
				mServerType = position;
				// The label comes from ServerUtil.changeServer's return value for the new type,
				// not from the string resources.
				mServerValue.setText(ServerUtil.changeServer(mServerType));
			}
		});
		window.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				mIconTriangleServer.setVisibility(View.VISIBLE);
			}
		});
		// The triangle is hidden while the popup is open, and the dismiss listener shows it again.
		mIconTriangleServer.setVisibility(View.GONE);
		window.showAsDropDown(mServerValue);
	}

	private void initServerView() {
		// Any value other than 1 or 2 is shown as the Asia server.
		switch (mServerType) {
		case 0:
			mServerValue.setText(R.string.server_asia);
			break;
		case 1:
			mServerValue.setText(R.string.server_europe);
			break;
		case 2:
			mServerValue.setText(R.string.server_hk);
			break;
		default:
			mServerValue.setText(R.string.server_asia);
			break;
		}
	}
	
	/**
	 * Fetches update info off the UI thread and reports the outcome with a dialog or a toast.
	 */
	private class CheckUpdateTask extends AsyncTask<Void, Void, UpdateInfo> {
		private Toast mToast;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// onPreExecute runs on the UI thread before doInBackground starts, so the flag is
			// already set before any second click can be handled.
			mInCheckVersion = true;
			mToast = Toast.makeText(SettingActivity.this,
					R.string.checking_app_version, Toast.LENGTH_LONG);
			mToast.show();
		}

		@Override
		protected UpdateInfo doInBackground(Void... params) {
			JSONAccessor json = new JSONAccessor(SettingActivity.this, 2);
			json.enableJsonLog(true);
			UpdateInfo ui = json
					.execute(
							"http://cloud.vendor.example:8010/VendorApp/CheckAppUpdate/",
							null, UpdateInfo.class);
			// A null result is treated as a network error in onPostExecute.
			return ui;
		}

		@Override
		protected void onPostExecute(final UpdateInfo result) {
			super.onPostExecute(result);
			// The flag is cleared and the progress toast cancelled before the isFinishing check,
			// so the state resets even when the screen is closing.
			mInCheckVersion = false;
			mToast.cancel();
			if (isFinishing()) {
				return;
			}
			if (result != null) {
				// 67 is the version code of this build
			     if (67 < result.getVersion()  ) {
					String updateContent;
					// The release notes are taken in Chinese or English to match the device
					// language test used for the speech switch.
					if (CommonUnit.isZh(SettingActivity.this)) {
						updateContent = result.getUpdates();
					} else {
						updateContent = result.getEnUpdates();
					}
					BLAlert.showAlert(SettingActivity.this, updateContent,
							new BLAlert.OnAlertSelectId() {
								@Override
								public void onClick(int whichButton) {
									// Button 0 starts the download from the returned URL, and
									// every other button just closes the dialog.
									// setCancelable(false) makes the user choose a button.
									switch (whichButton) {
									case 0:
										mApplication
												.updateApk(result.getUrl());
										break;
									default:
										break;
									}
								}

							}).setCancelable(false);
				} else {
					CommonUnit.toastShow(SettingActivity.this,
							R.string.is_new_app_version);
				}
			} else {
				CommonUnit.toastShow(SettingActivity.this,
						R.string.err_network);
			}
		}
	}
	
	/**
	 * Row adapter for the server popup that shows each ServerInfo's name.
	 */
	public class  ServerAdapter extends MyAdapter<ServerInfo> {
		LayoutInflater  inflater;
		 
		public ServerAdapter(Context context, List<ServerInfo> list) {
			inflater = LayoutInflater.from(context);
			setList(list);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call and convertView is not reused.
			View view = inflater.inflate(R.layout.pop_listitem_layout, null);
			ServerInfo info = getList().get(position);
			TextView textView = (TextView) view.findViewById(R.id.tv_item);
			textView.setText(info.getName());
			return view;
		}
		
	}
	
	
}
