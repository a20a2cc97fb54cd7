/*
 * Collects a Wi-Fi SSID and password and sends them to a new device through two configuration
 * routes at once, BroadLink smart config and ConfigUtil, while a wave view and a scan animation
 * show progress. onResume fills the SSID from the current connection and the password last saved
 * for that SSID. The submit button or the keyboard's done action validates the input, calls
 * newDeviceConfigWiFi and then intoConfigMode. mInConfig locks the form during a run, and
 * isReceive lets only the first result from either route act. onPause destroys ConfigUtil;
 * onDestroy also cancels BroadLink and drops the pending success message; both restore the form.
 */
package com.talveren.smarthome.activity.systemmanage;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.broadlink.broadlinkconfig.BroadLinkConfig;
import cn.com.broadlink.broadlinkconfig.BroadLinkConfigResultListener;

import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.common.util.CommonUtil;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.base.TitleActivity;
import com.talveren.smarthome.util.ConfigUtil;
import com.talveren.smarthome.view.WavesView;

/**
 * title:设备配置界面
 */
public class DeviceConfigActivity extends TitleActivity {
    /**
     * 超时时间
     */
    private final int TIME_OUT = 120;
    /**
     * 配置失败帮助
     */
    private TextView mErrText;
    /**
     * ESSID输入框
     */
    private EditText mSsidValue;
    /**
     * PASSWORD输入框
     */
    private EditText mPassWord;
    /**
     * 配置按钮
     */
    private Button mSubmitButton;
    /**
     * 水波纹的view
     */
    private WavesView mWavesView;
    /**
     * 扫描动画
     */
    private ImageView mConfigAnimView;
    /**
     * 扫描动画
     */
    private Animation mScanAnim;
    /**
     * Both are disabled during a run; only mApConfigView gets a click listener here, opening the
     * AP guide.
     */
    private TextView mApConfigView, mApAutoConfigView;
    /**
     * SmartConfig方式配置
     */
    private BroadLinkConfig mBroadLinkConfig;
    /**
     * Second configuration route; it receives the SSID and the password with the server host
     * appended.
     */
    private ConfigUtil mDomesticLinkConfig;
    /**
     * 是否正在配置中
     */
    private boolean mInConfig = false;

    /**
     * Maps each SSID to the last password submitted for it, written in newDeviceConfigWiFi and
     * read in checkWifi.
     */
    private SharedPreferences mWifiSharedPreferences;

    /**
     * Toggles password visibility, with the current state kept as a Boolean tag on mPassWord.
     */
    private View vPwdCanLook;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_config_layout);
        setTitle(R.string.config);
        setBackVisible();
        // Both helpers and the preferences are created before initView attaches listeners, since
        // newDeviceConfigWiFi uses all three.
        mBroadLinkConfig = new BroadLinkConfig(this);
        mDomesticLinkConfig = new ConfigUtil();
        mWifiSharedPreferences = getSharedPreferences("shared_wifi", Context.MODE_PRIVATE);
        // loadAnim can run before findView because its listener reads mConfigAnimView only when
        // the animation plays.
        loadAnim();
        findView();
        initView();
    }

    private void findView() {
        vPwdCanLook = findViewById(R.id.v_pwd_look);
        mSsidValue = (EditText) findViewById(R.id.ssid_value);
        mPassWord = (EditText) findViewById(R.id.pass);
        mSubmitButton = (Button) findViewById(R.id.btn_config);
        mWavesView = (WavesView) findViewById(R.id.wave_view);
        mConfigAnimView = (ImageView) findViewById(R.id.config_anim);
        mApConfigView = (TextView) findViewById(R.id.btn_ap_config);
        mApAutoConfigView = (TextView) findViewById(R.id.btn_ap_auto_config);
        mErrText = (TextView) findViewById(R.id.err_text);
        mErrText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
    }

    private void loadAnim() {
        mScanAnim = AnimationUtils.loadAnimation(this, R.anim.confing_anim);
        mScanAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Keeps the scan image shown while the animation runs; it is hidden again when the
                // animation ends.
                mConfigAnimView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                mConfigAnimView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mConfigAnimView.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * 进入配置模式时调用
     */
    private void intoConfigMode() {
        // The wave view gets the same TIME_OUT that is passed to BroadLink, so the visible
        // countdown and the config window match.
        mWavesView.start(TIME_OUT);
        mConfigAnimView.startAnimation(mScanAnim);
        // Setting mInConfig makes the submit button and help link ignore clicks and turns the
        // keyboard's done action into a cancel.
        mInConfig = true;
        // 关闭所有文本框
        mSsidValue.setEnabled(false);
        mPassWord.setEnabled(false);
        mApConfigView.setEnabled(false);
        mApAutoConfigView.setEnabled(false);
    }

    /**
     * 退出配置模式时调用
     */
    private void existConfigMode() {
        // Also called unconditionally from onPause and onDestroy, so it has to work when no run is
        // active.
        mWavesView.stop();
        mConfigAnimView.clearAnimation();
        mInConfig = false;
        // 恢复原来状态，打开所有文本框
        mSsidValue.setEnabled(true);
        mPassWord.setEnabled(true);
        mApConfigView.setEnabled(true);
        mApAutoConfigView.setEnabled(true);
    }

    private void initView() {
        mSubmitButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // While a run is active the button does nothing; a run ends by a result callback,
                // the done action, or leaving the screen.
                if (!mInConfig) {
                    // Checks run in order Wi-Fi, SSID, password; the first failure shows a toast
                    // and stops.
                    if (CommonUtil.isWifiConnect(DeviceConfigActivity.this)) {
                        String SsidValue = mSsidValue.getText().toString();
                        if (SsidValue == null || "".equals(SsidValue)) {
                            CommonUtil.toastShow(DeviceConfigActivity.this, R.string.input_SsidValue);
                            return;
                        }
                        String pwd = mPassWord.getText().toString();
                        if (pwd == null || "".equals(pwd)) {
                            CommonUtil.toastShow(DeviceConfigActivity.this, R.string.input_password);
                            return;
                        }
                        closeInputMethod();
                        // mSSID is re-read from the field because the user may have edited what
                        // checkWifi filled in; it is the preferences key and the SSID sent to
                        // BroadLink.
                        mSSID = mSsidValue.getText().toString();
                        newDeviceConfigWiFi();
                        intoConfigMode();
                    } else {
                        // 没有可用的Wifi，进行提示
                        CommonUtil.toastShow(DeviceConfigActivity.this, R.string.err_network_ont_wifi);
                    }
                }
            }
        });
        /**
         * err_text的点击事件
         */
        mErrText.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // The help screen opens only when no configuration is running.
                if (!mInConfig) {
                    Intent intent = new Intent();
                    intent.setClass(DeviceConfigActivity.this, HelpActivity.class);
                    startActivity(intent);
                }
            }
        });

        mPassWord.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean isGo = false;
                // Only the done action is handled and consumed; any other action returns false so
                // default handling continues.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    closeInputMethod();
                    // During a run, done works as cancel: the BroadLink route is stopped and the
                    // form unlocked.
                    if (mInConfig) {
                        mBroadLinkConfig.SmartConfigCancel();
                        existConfigMode();
                    } else if (!CommonUtil.isWifiConnect(DeviceConfigActivity.this)) {
                        CommonUtil.toastShow(DeviceConfigActivity.this, R.string.err_network_ont_wifi);
                    } else if (TextUtils.isEmpty(mSsidValue.getText())) {
                        CommonUtil.toastShow(DeviceConfigActivity.this, R.string.input_SsidValue);
                    } else if (TextUtils.isEmpty(mPassWord.getText())) {
                        CommonUtil.toastShow(DeviceConfigActivity.this, R.string.input_password);
                    } else {
                        closeInputMethod();
                        mSSID = mSsidValue.getText().toString();
                        newDeviceConfigWiFi();
                        intoConfigMode();
                    }
                    isGo = true;
                }
                return isGo;
            }
        });
        // Must be set before the first click, because the click handler unboxes this tag to a
        // boolean.
        mPassWord.setTag(false);
        vPwdCanLook.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // false means the password is hidden, so this click shows it, and the reverse.
                boolean isCanLook = (boolean) mPassWord.getTag();
                if (isCanLook) {
                    mPassWord.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    vPwdCanLook.setBackgroundResource(R.drawable.pwd_cannot_look);
                    ((TextView) findViewById(R.id.pwd_look_word)).setText(R.string.label_show_password);
                    mPassWord.setTag(false);
                } else {
                    mPassWord.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    vPwdCanLook.setBackgroundResource(R.drawable.pwd_look);
                    ((TextView) findViewById(R.id.pwd_look_word)).setText(R.string.label_hide_password);
                    mPassWord.setTag(true);
                }

                // Moves the cursor back to the end of the text after the input type change.
                String stringLook = mPassWord.getText().toString();
                if (stringLook != null) {
                    mPassWord.setSelection(stringLook.length());
                }
            }
        });
        mApConfigView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                Intent intent = new Intent();
                intent.setClass(DeviceConfigActivity.this, AddDevGuide1Activity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * 新方式配置
     */
    private void newDeviceConfigWiFi() {
        // Saved before starting so checkWifi can refill the password the next time this SSID is
        // connected; commit writes synchronously.
        SharedPreferences.Editor editor = mWifiSharedPreferences.edit();
        editor.putString(mSSID, mPassWord.getText().toString());
        editor.commit();
        // Re-armed for the new run so its first callback from either route is acted on.
        this.isReceive = true;
        /**
         * BroadLink方式配置
         */
        byte[] ssidByte = mSSID.getBytes();
        // getBytes uses the platform default charset for both SSID and password.
        byte[] passWordByte = mPassWord.getText().toString().getBytes();
        mBroadLinkConfig.BroadLinkSmartconfigV2(ssidByte, passWordByte, TIME_OUT);
        mBroadLinkConfig.setSmartConfgiCallbackListener(new BroadLinkConfigResultListener() {
            @Override
            public void configResultCallBack(int type) {
                // Type 0 shows success and calls back(); type 1 shows failure and unlocks the
                // form; other types change nothing and leave isReceive set for a later result.
                if (isReceive) {
                    switch (type) {
                        // 配置成功
                        case 0:
                            isReceive = false;
                            CommonUtil.toastShow(DeviceConfigActivity.this, R.string.config_success_configuration);
                            back();
                            break;
                        // 配置失败
                        case 1:
                            CommonUtil.toastShow(DeviceConfigActivity.this, R.string.config_fail);
                            isReceive = false;
                            existConfigMode();
                            break;
                        default:
                            break;
                    }
                }
            }
        });


        String mWifiPwd = mPassWord.getText().toString();
        String ssid = mSsidValue.getText().toString();
        // ConfigUtil gets the password joined to the server host with a plus sign, for example
        // "pass" becomes "pass+" followed by the host.
        mWifiPwd = mWifiPwd + "+" + GreeApplaction.mSettingUnit.getServerHost();
        mDomesticLinkConfig.setConfigData(ssid, mWifiPwd);
        mDomesticLinkConfig.addConfigListener(new ConfigUtil.LinkConfigListener() {
            @Override
            public void onSuccess(int status) {
                if (isReceive) {
                    isReceive = false;
                    CommonUtil.toastShow(DeviceConfigActivity.this, R.string.config_success_configuration);
                    // After a 4000 ms delay, message 123 unlocks the form and calls back(), so the
                    // success toast stays visible first.
                    Handler mHandler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            if (msg.what == 123) {
                                existConfigMode();
                                back();
                            }
                        }
                    };
                    mHandler.sendEmptyMessageDelayed(123, 4000);
                    // Kept so onDestroy can remove message 123 if the screen closes during the
                    // delay.
                    mSuccessHandler = mHandler;
                }
            }

            @Override
            public void onError(int errorType, String msg) {
                // Errors show no toast; the form is only unlocked.
                if (isReceive) {
                    isReceive = false;
                    existConfigMode();
                }

            }
        });
    }

    /**
     * Written by checkWifi and by both submit paths; read by newDeviceConfigWiFi.
     */
    private String mSSID;

    private Handler mSuccessHandler;

    /**
     * 获取当前wifi，并设置ssid框内容
     */
    public void checkWifi() {
        WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        // Cleared first so a failed lookup leaves it empty and the fields stay as they were.
        mSSID = "";
        try {
            WifiInfo info = wifi.getConnectionInfo();
            String CurInfoStr = "" + info.toString();
            String CurSsidStr = "" + info.getSSID().toString();
            // If the SSID as returned appears inside the full connection info and is not quoted
            // (newer Android quotes it in both), it is kept as it is. Otherwise surrounding
            // quotes are stripped. Any exception leaves mSSID as "".
            if (CurInfoStr.contains(CurSsidStr) && !CurSsidStr.startsWith("\"")) {
                mSSID = CurSsidStr;
            } else {
                mSSID = "" + CurSsidStr.replaceAll("\"", "");
            }
        } catch (Exception ex) {
            ;
        }
        // Fields are filled only when Wi-Fi is connected and an SSID was found; with no saved
        // password getString returns null and the password field is left empty.
        if (CommonUtil.isWifiConnect(this)) {
            // 有可用的Wifi
            if (!TextUtils.isEmpty(mSSID)) {
                mSsidValue.setText(mSSID);
                mSsidValue.setSelection(mSSID.length());
                mPassWord.setText(mWifiSharedPreferences.getString(mSSID, null));
                if (!TextUtils.isEmpty(mWifiSharedPreferences.getString(mSSID, null))) {
                    mPassWord.setSelection(mWifiSharedPreferences.getString(mSSID, null).length());
                }
            }
        }
    }

    /**
     * Returns the DHCP gateway as dotted IPv4 text via Formatter.formatIpAddress.
     */
    public String getGateWay() {
        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
        return Formatter.formatIpAddress(dhcpInfo.gateway);
    }
    /**
     * 点击其他位置时，收起输入法键盘
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only touches not consumed by a child view reach here; each press hides the keyboard.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            closeInputMethod();
        }
        return super.onTouchEvent(event);
    }

    /**
     * 关闭输入法键盘
     */
    private void closeInputMethod() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // With no focused view there is no window token to hide the keyboard from, so nothing is
        // done.
        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mDomesticLinkConfig != null) {
            mDomesticLinkConfig.destroyLinkConfig();
            // Clearing isReceive makes any later result from either route be ignored once the
            // screen is left.
            this.isReceive = false;
        }
        existConfigMode();
    }

    /**
     * Starts true; set false by the first handled result, by onPause, and re-armed by
     * newDeviceConfigWiFi.
     */
    private boolean isReceive = true;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBroadLinkConfig != null) {
            mBroadLinkConfig.SmartConfigCancel();
        }
        if (mDomesticLinkConfig != null) {
            mDomesticLinkConfig.destroyLinkConfig();
        }
        if (mSuccessHandler != null) {
            // Passing null removes every pending message and callback on this handler, including
            // message 123.
            mSuccessHandler.removeCallbacksAndMessages(null);
        }
        existConfigMode();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each return to the screen, so the SSID follows a network change made elsewhere.
        checkWifi();
    }
}
