/*
 * Hosts a search screen with a text field and two tab buttons that swap the body area between an
 * album search fragment and a voice search fragment. mCurrentPage records which tab is showing,
 * and the tab buttons skip switching when their tab is already current. A search action with
 * non-empty text always replaces the body with a new album fragment. onCreate fills the public
 * fields (search view, source name, device id string and bound unit) before the first fragment is
 * added, so code outside this class can read them. The soft keyboard is raised after a short
 * delay.
 */
package com.talveren.smarthome.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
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
import android.widget.TextView.OnEditorActionListener;

import com.talveren.smarthome.R;
import com.talveren.smarthome.common.M1BoundUnit;
import com.talveren.smarthome.fragment.XimaSearchAlbumFragment;
import com.talveren.smarthome.fragment.XimaSearchVoiceFragment;
import com.talveren.smarthome.view.OnSingleClickListener;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Xima搜索主界面
 */
public class XimaSearchActivity extends BaseFrameActivity {

    private Button     mAlbumButton;
    private Button     mVoiceButton;
    private Button     mCancelButton;
    public  EditText   mSearchView;
    public  String     mBindSourceName;
    public  String     mIemiString;
    /**
     * Built once in onCreate with this activity as its context.
     */
    public  M1BoundUnit mXiamiBoundUnit;

    /**
     * These are final fields with constant initializers, so they count as constant expressions and
     * can serve as case labels in switchFragment.
     */
    public final int ALBUM = 1;
    public final int VOICE = 2;
    /**
     * Starts at ALBUM and is overwritten at the end of every switchFragment call.
     */
    private int      mCurrentPage = ALBUM;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xima_search_layout);
        setTitle(R.string.ximalaya);
        mXiamiBoundUnit = new M1BoundUnit(this);
        mBindSourceName = getIntent().getStringExtra("INTENT_ACTION");
        // The device id is read once, before any fragment is created.
        mIemiString = getIMEI();
        findView();
        setListener();
        showInputMethod();
        // The first switch also styles the two tab buttons, since switchFragment updates them
        // before it swaps fragments.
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

                // switchFragment always builds a new fragment, so this check keeps a tap on the
                // current tab from resetting it.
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

        mSearchView.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is handled. Empty text returns true, which consumes the
                // event and does nothing else. Non-empty text swaps in a fresh album fragment even
                // if the album tab is already showing, then returns false so the default editor
                // handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    if (TextUtils.isEmpty(v.getText().toString())) {
                        return true;
                    } else {
                        switchFragment(ALBUM);
                    }
                }
                return false;
            }
        });

    }

    /**
     * The buttons are restyled first, then body_layout is replaced with a new fragment. A value
     * other than ALBUM or VOICE commits an empty transaction, still stores that value in
     * mCurrentPage, and leaves both buttons unselected.
     */
    private void switchFragment(int xNode) {
        switchButtonImge(xNode);
        FragmentManager mFragmentManager = getSupportFragmentManager();
        FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
        Fragment mFragment = null;
        switch (xNode) {

            case ALBUM:
                mFragment = new XimaSearchAlbumFragment();
                mFragmentTransaction.replace(R.id.body_layout, mFragment);
                break;

            case VOICE:
                mFragment = new XimaSearchVoiceFragment();
                mFragmentTransaction.replace(R.id.body_layout, mFragment);
                break;

        }
        mFragmentTransaction.commit();
        // Set after the commit; the tab listeners compare against this value.
        mCurrentPage = xNode;
    }

    /**
     * Both buttons are set in every call: the selected one gets the pressed drawable and white
     * text, the other gets the normal drawable and dark text, so no earlier selection stays
     * visible.
     */
    private void switchButtonImge(int xNode) {
        if (xNode == ALBUM) {
            mAlbumButton.setBackgroundResource(R.drawable.btn_xiami_left_pre);
            mAlbumButton.setTextColor(getResources().getColor(R.color.white));
        } else {
            mAlbumButton.setBackgroundResource(R.drawable.btn_xiami_left);
            mAlbumButton.setTextColor(getResources().getColor(R.color.eair_text_black));
        }

        if (xNode == VOICE) {
            mVoiceButton.setBackgroundResource(R.drawable.btn_xiami_right_pre);
            mVoiceButton.setTextColor(getResources().getColor(R.color.white));
        } else {
            mVoiceButton.setBackgroundResource(R.drawable.btn_xiami_right);
            mVoiceButton.setTextColor(getResources().getColor(R.color.eair_text_black));
        }
    }

    private void showInputMethod() {
        // 搜索框设置焦点自动弹出输入框
        final Timer timer = new Timer();
        // Runs once after 500 ms on the Timer's own thread; the timer cancels itself inside run,
        // so its thread ends after the single show.
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputManager =
                        (InputMethodManager) getSystemService
                                (Context.INPUT_METHOD_SERVICE);//获取系统IMM实例
                inputManager.showSoftInput(mSearchView, 0);
                timer.cancel();
            }
        }, 500);//设置时长为500ms
    }

    /**
     * Returns the TelephonyManager device id; onCreate stores it in mIemiString.
     */
    private String getIMEI() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String IMEI = tm.getDeviceId();
        return IMEI;
    }
}
