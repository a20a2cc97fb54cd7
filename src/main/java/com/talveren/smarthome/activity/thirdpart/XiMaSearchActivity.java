/*
 * Runs a search screen with a text field and two tab buttons, and swaps the body area between an
 * album results fragment and a voice results fragment. onCreate reads the source name from the
 * intent, builds the bind helper, reads the device ID, wires the views, schedules the soft
 * keyboard and opens the album tab. Tab clicks and the keyboard's search action all go through
 * switchFragment, which restyles both buttons and records mCurrentPage, so tapping the tab already
 * shown does nothing. The search field, source name, device ID and bind helper are public fields.
 */
package com.talveren.smarthome.activity.thirdpart;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.base.BaseFrameActivity;
import com.talveren.smarthome.fragment.XimaSearchAlbumFragment;
import com.talveren.smarthome.fragment.XimaSearchVoiceFragment;
import com.talveren.smarthome.util.M1BoundUtil;

import java.util.Timer;
import java.util.TimerTask;

public class XiMaSearchActivity extends BaseFrameActivity {
	/**
	 * ALBUM and VOICE are the only codes switchFragment acts on; any other value commits an empty
	 * transaction but is still stored in mCurrentPage.
	 */
	public final int ALBUM = 1;
	public final int VOICE = 2;

	/**
	 * Starts at ALBUM, and onCreate's switchFragment(ALBUM) sets it again, so the first album tap
	 * after launch does nothing.
	 */
	private int mCurrentPage = ALBUM;

	public String mIemiString;

	public M1BoundUtil mXiamiBoundUnit;

	public EditText mSearchView;
	private Button mAlbumButton;
	private Button mVoiceButton;
	private Button mCancelButton;

	public String mBindSourceName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xima_search_layout);
		setTitle(R.string.ximalaya);

		mXiamiBoundUnit = new M1BoundUtil(this, M1HomeActivity.class);
		// Null when the intent carries no "INTENT_ACTION" extra.
		mBindSourceName =getIntent().getStringExtra("INTENT_ACTION");
		mIemiString = getIMEI();

		findView();
		setListener();

		// Must follow findView: the delayed task reads mSearchView, and both calls need the
		// buttons and field to be looked up first.
		showInputMethod();
		switchFragment(ALBUM);
	}

	private void findView() {
		mSearchView = (EditText) findViewById(R.id.search_view);
		mAlbumButton = (Button) findViewById(R.id.btn_special);
		mVoiceButton = (Button) findViewById(R.id.btn_voice);
		mCancelButton = (Button) findViewById(R.id.btn_cancel);
	}

	private void setListener() {
		mCancelButton.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				finish();
			}
		});

		mAlbumButton.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				if (mCurrentPage != ALBUM) {
					switchFragment(ALBUM);
				}
			}

		});
		mVoiceButton.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				if (mCurrentPage != VOICE) {
					switchFragment(VOICE);
				}

			}
		});
		// Only the search action is handled. Empty text returns true, which consumes the action
		// and does not switch. Non-empty text, for example "abc" on the voice tab, calls
		// switchFragment(ALBUM), which builds a fresh album fragment even when that tab is already
		// shown. It then returns false, so the action is not consumed.
		mSearchView.setOnEditorActionListener(new EditText.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					if(TextUtils.isEmpty(v.getText().toString())){
						return true;
					}
					switchFragment(ALBUM);
				}
				return false;
			}
		});
	}

	/**
	 * 切换Fragment
	 * 
	 * @param mSwitch
	 */

	private void switchFragment(int mSwitch) {
		// Restyles the buttons before the transaction, so the tab look changes even for a code
		// with no fragment.
		switchButtonImge(mSwitch);
		FragmentTransaction mFragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		switch (mSwitch) {
		case ALBUM:
			// A new fragment instance is built on every switch, so the replaced fragment's state
			// is not kept.
			mFragmentTransaction.replace(R.id.body_layout,
					new XimaSearchAlbumFragment());
			break;
		case VOICE:
			mFragmentTransaction.replace(R.id.body_layout,
					new XimaSearchVoiceFragment());
			break;
		default:
			break;
		}
		mFragmentTransaction.commit();
		mCurrentPage = mSwitch;
	}

	/**
	 * 切换button imge
	 * 
	 * @param mSwitch
	 */

	private void switchButtonImge(int mSwitch) {
		// Each button is checked on its own. For VOICE, the album button gets btn_xiami_left with
		// black text and the voice button gets btn_xiami_right_pre with white text.
		if (mSwitch == ALBUM) {
			mAlbumButton.setBackgroundResource(R.drawable.btn_xiami_left_pre);
			mAlbumButton.setTextColor(getResources().getColor(R.color.white));
		} else {
			mAlbumButton.setBackgroundResource(R.drawable.btn_xiami_left);
			mAlbumButton.setTextColor(getResources().getColor(R.color.eair_text_black));
		}
		if (mSwitch == VOICE) {
			mVoiceButton.setBackgroundResource(R.drawable.btn_xiami_right_pre);
			mVoiceButton.setTextColor(getResources().getColor(R.color.white));
		} else {
			mVoiceButton.setBackgroundResource(R.drawable.btn_xiami_right);
			mVoiceButton.setTextColor(getResources().getColor(R.color.eair_text_black));
		}
	}

	/**
	 * 获取焦点自动弹出键盘
	 */
	private void showInputMethod() {
		// The Timer runs the task once, 500 ms later, on its own thread, and cancels itself inside
		// run so that thread ends.
		final Timer mTimer = new Timer();
		mTimer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(mSearchView, 0);
				mTimer.cancel();
			}
		}, 500);
	}

	/**
	 * 获取设备的IMEI
	 */
	private String getIMEI() {
		// Returns the TelephonyManager device ID, which can be null when none is available.
		TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}
}
