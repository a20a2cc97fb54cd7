/*
 * Collects a Wi-Fi name and password and hands them to a ConfigUtil.ConfigTask that runs on its
 * own thread with a DatagramSocket bound in onCreate. The SSID is picked from a popup of the
 * WifiManager's latest scan results. A valid submit saves the input to the shared_wifi preferences
 * and toggles sending: the first such press passes the SSID and the password joined with the
 * server host to the task and turns its flag on, and the next press turns it off. While resumed, a
 * receiver shows a toast for each MESSAGE_NEW_DEVICE broadcast, and onDestroy stops the task
 * through its control flag and closes the socket.
 */
package com.talveren.smarthome.activity.systemmanage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.common.util.CommonUtil;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.base.TitleActivity;
import com.talveren.smarthome.adapter.MyAdapter;
import com.talveren.smarthome.util.ConfigUtil;

import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.List;

public class ApConfigActivity extends TitleActivity {
    private TextView mSsidValue;
    private ImageView mIconTriangleSsidView;
    private EditText mPassWord;
    private ImageView mPwdCanLook;// 密码是否显示
    private Button mSubmitButton;
    private TextView mApConfig;
    private List<ScanResult> mList;

    private SharedPreferences mWifiSharedPreferences;
    private WifiManager wifiManager;
    private ListView mSsidList;

    /**
     * Tracks whether the password field shows plain text; it starts false to match the
     * hidden-password icon set in setListener.
     */
    private boolean mCanLook = false;
    private String mWifiStr;
    private String mWifiPwd;

    /**
     * Set only by picking an entry in the SSID popup, and submit refuses to go on while it is null
     * or empty.
     */
    String WifiStr;

    MyReceiver myReceiver;

    private ListView mServerList;

    private static final int ADD_DEBUG_TEXT = 8;
    /**
     * True between onResume and onPause, while myReceiver is registered; being static, it is
     * shared by every instance of this screen.
     */
    public static boolean bReceiver=false;

    /**
     * Action the receiver filters on; a broadcast with this action triggers the toast.
     */
    public static final String MESSAGE_NEW_DEVICE = "MESSAGE_NEW_DEVICE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ap_config_layout);
        setTitle(R.string.ap_auto_config);
        setBackVisible();

        // Holds the last SSID and key written by putSsidAndKey under the keys ssid and key.
        mWifiSharedPreferences = getSharedPreferences("shared_wifi", MODE_PRIVATE);
        findView();
        initView();
        setListener();

        try {
            // If binding fails the exception is only printed, so broadcastSocket is still null
            // when the task is built below.
            broadcastSocket = new DatagramSocket(BROADCAST_PORT);
        } catch (SocketException e1) {
            e1.printStackTrace();
        }

		cfg = new ConfigUtil();
		// Passes the initial false flag to ConfigUtil's own sending, which this screen doesn't start.
		cfg.setStartSendKey(mStartSendKey);

		// The thread sends the setup frames from this screen's socket once submit turns its flag on;
		// the task's flag starts off.
		configTask = cfg.new ConfigTask(broadcastSocket);
		broadcastThread = new Thread(configTask);
		broadcastThread.start();
    }

    private void findView() {
        mSsidValue = (TextView) findViewById(R.id.ssid_value);
        mIconTriangleSsidView = (ImageView) findViewById(R.id.icon_triangle_ssid);
        mPassWord = (EditText) findViewById(R.id.pass);
        mPwdCanLook = (ImageView) findViewById(R.id.iv_pwd_look);
        mSubmitButton = (Button) findViewById(R.id.btn_config);
        mApConfig = (TextView) findViewById(R.id.btn_ap_config);
    }

    private void setListener() {
        mSubmitButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                closeInputMethod();
                // Checks run in order and stop at the first failure: no picked SSID, empty
                // password, then a password under 8 characters, so a 7-character key shows
                // wrong_wifi_password and nothing is saved or sent.
                if (TextUtils.isEmpty(WifiStr)) {
                    CommonUtil.toastShow(ApConfigActivity.this, R.string.input_wifi);
                } else if (TextUtils.isEmpty(mPassWord.getText().toString())) {
                    CommonUtil.toastShow(ApConfigActivity.this, R.string.input_wifi_password);
                } else if (mPassWord.getText().toString().length() < 8) {
                    CommonUtil.toastShow(ApConfigActivity.this, R.string.wrong_wifi_password);
                } else {
                    // Preferences are written on every valid press, including the press that stops
                    // sending.
                    putSsidAndKey();

                    // mStartSendKey flips on each valid press, so submit alternates between
                    // starting and stopping the task.
                    if (!mStartSendKey) {
                        // The SSID is read from the text view rather than WifiStr; once validation
                        // passes both hold the value the popup set.
                        mWifiStr = mSsidValue.getText().toString();
                        mWifiPwd = mPassWord.getText().toString();
                        mStartSendKey = true;
                        String disServer = GreeApplaction.mSettingUnit.getServerHost();
                        // The server host is appended after a plus sign, so a key abcdefgh with
                        // host H reaches the task as abcdefgh+H, while the preferences keep the
                        // bare password.
                        mWifiPwd += "+" + disServer;

        				// The sending task holds its own copy of the flag, so every change to
        				// mStartSendKey must be passed on.
        				configTask.setSSIDandKEY(mWifiStr, mWifiPwd);
        				configTask.setStartSendKey(mStartSendKey);

        				// The status text goes through mainHandler, which handles it on the main
        				// thread.
        				Message message = mainHandler.obtainMessage(ADD_DEBUG_TEXT, "Searching has been started");
        				mainHandler.sendMessage(message);
                    } else {
                        mStartSendKey = false;

        				configTask.setStartSendKey(mStartSendKey);
                    }
                }
            }
        });
        // Done on the keyboard saves the SSID and key without validation or sending, and returning
        // true marks the action as handled.
        mPassWord.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    closeInputMethod();
                    putSsidAndKey();
                    handled = true;
                }
                return handled;
            }
        });

        // The icon starts in the hidden state to agree with mCanLook being false.
        mPwdCanLook.setBackgroundResource(R.drawable.pwd_cannot_look);
        mPwdCanLook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap swaps the input type between the password and visible-password
                // variations and switches the icon to match.
                if (mCanLook) {
                    // 不可见
                    mPassWord.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    mPwdCanLook.setBackgroundResource(R.drawable.pwd_cannot_look);
                    mCanLook = false;
                } else {
                    // 可见
                    mPassWord.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    mPwdCanLook.setBackgroundResource(R.drawable.pwd_look);
                    mCanLook = true;
                }
            }
        });
        mSsidValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSsidWindow();
            }
        });
        mApConfig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(ApConfigActivity.this, AddDevGuide1Activity.class);
                startActivity(intent);
            }
        });
    }

    private void putSsidAndKey() {
        // commit writes synchronously, so both values are stored before the click handler goes on
        // to start or stop sending.
        Editor editor = mWifiSharedPreferences.edit();
        editor.putString("ssid", mSsidValue.getText().toString());
        editor.putString("key", mPassWord.getText().toString());
        editor.commit();
    }

    public void initView() {
    }

    private void initServerView() {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN hides the keyboard, and the event still goes to the superclass, so
        // touches that no child view takes close the keyboard.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            closeInputMethod();
        }
        return super.onTouchEvent(event);
    }

    private void closeInputMethod() {
        // hideSoftInputFromWindow needs the focused view's window token, so both the focus and its
        // token are checked first; HIDE_NOT_ALWAYS leaves a keyboard the user opened explicitly.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null) {
            if (getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    protected void onResume() {
        super.onResume();

        initView();

        // A new receiver is registered on each resume and removed in onPause; the pairing matters
        // because unregisterReceiver throws for a receiver that is not registered.
        myReceiver=new MyReceiver();
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(MESSAGE_NEW_DEVICE);
        registerReceiver(myReceiver,myIntentFilter);

        bReceiver=true;
    }

    public void onPause() {
        super.onPause();
        // The reference is cleared after the interrupt, so a later pause skips this step.
        if (broadcastThread != null) {
            broadcastThread.interrupt();
            broadcastThread = null;
        }

        unregisterReceiver(myReceiver);

        bReceiver=false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The task takes the interrupt of onPause in its sleep and goes on; this flag ends it.
        configTask.control = false;
        // The null check covers a socket that failed to bind in onCreate.
        if (broadcastSocket != null) {
            broadcastSocket.close();
            broadcastSocket = null;
        }
    }

    /**
     * Shows a focusable popup of the current scan results below the SSID field; picking a row
     * stores its SSID in WifiStr and displays it, and the dropdown triangle is hidden while the
     * popup is open and restored on dismiss.
     */
    private void showSsidWindow() {
        View layoutMore = LayoutInflater.from(this).inflate(R.layout.pop_list_layout, null);
        final PopupWindow window = new PopupWindow(layoutMore, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background drawable, here transparent, lets the focusable popup close on outside
        // touches and the back key.
        window.setBackgroundDrawable(new ColorDrawable(0));
        mSsidList = (ListView) layoutMore.findViewById(R.id.lv_list);
        wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        // The list is fetched anew each time the popup opens, and the item click indexes into this
        // same list, so positions match the rows shown.
        mList = wifiManager.getScanResults();

        mSsidList.setAdapter(new WiFiAdapter(this, mList));
        mSsidList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                window.dismiss();
                WifiStr = mList.get(position).SSID;
                mSsidValue.setText(WifiStr);
            }
        });
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mIconTriangleSsidView.setVisibility(View.VISIBLE);
            }
        });
        mIconTriangleSsidView.setVisibility(View.GONE);
        window.showAsDropDown(mSsidValue);
    }

    /**
     * Shows one row per scan result with only its SSID as text; an empty scan list gives an empty
     * popup.
     */
    public class WiFiAdapter extends MyAdapter<ScanResult> {
        LayoutInflater inflater;
        public WiFiAdapter(Context context, List<ScanResult> list) {
            // Cache the LayoutInflater to avoid asking for a new one each time.
            inflater = LayoutInflater.from(context);
            setList(list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = inflater.inflate(R.layout.pop_listitem_layout, null);
            // position indexes the list handed to setList in the constructor.
            ScanResult scanResult = getList().get(position);
            TextView textView = (TextView) view.findViewById(R.id.tv_item);
            textView.setText(scanResult.SSID);
            return view;
        }

    }

	//自动配置功能

    ConfigUtil cfg = null;
    /**
     * Inner task built from cfg on this screen's socket and driven through setSSIDandKEY,
     * setStartSendKey and its control field.
     */
    ConfigUtil.ConfigTask configTask = null;

 	Thread broadcastThread = null;
	DatagramSocket broadcastSocket = null;

	/**
	 * Local port the socket binds to in onCreate.
	 */
	final int BROADCAST_PORT = 9957;
	final String BROADCAST_ADDR = "239.0.0.254";

	/**
	 * Starts false, so the first valid submit starts sending.
	 */
	boolean mStartSendKey = false;

	/**
	 * Created while the activity is built on the main thread, so messages from the click listener
	 * and the receiver are handled on the main looper.
	 */
	public Handler mainHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case ADD_DEBUG_TEXT:
				// ADD_DEBUG_TEXT messages carry their text as a String in obj; other codes go to
				// default.
				String txt = (String) msg.obj;
				txt += "\n";
				break;

			default:
				break;
			}
		}
	};

    class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action=intent.getAction();
            // Only this action is acted on, matching the single action the filter in onResume
            // registers.
            if (MESSAGE_NEW_DEVICE.equals(action)){
				Message message = mainHandler.obtainMessage(ADD_DEBUG_TEXT, "MESSAGE_NEW_DEVICE received");
				mainHandler.sendMessage(message);

                Toast.makeText(ApConfigActivity.this, "New device found", Toast.LENGTH_LONG).show();
            }
        }
    }
}
