/*
 * Collects a phone number or email address, a user name and a password for a new account, checks
 * them, and starts a background task that asks the server to send a verification code. The
 * mRegisterPhone flag decides whether the first field means phone or email. It is set once in init
 * from CommonUnit.isZh, and the hint, the checks and the task choice all branch on it. On success
 * the register param gets the returned id and goes to SmsVerificationActivity under the
 * "INTENT_ACTION" extra. A popup lets the user pick one of three servers; the chosen row's
 * position becomes mServerType.
 */
package com.talveren.smarthome.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.talveren.net.lib.http.HttpPostStringParamAccessor;
import com.talveren.net.lib.http.JSONAccessor;
import com.talveren.net.lib.unit.DecryptUnit;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.adapter.MyAdapter;
import com.talveren.smarthome.common.CommonUnit;
import com.talveren.smarthome.common.ServerUtil;
import com.talveren.smarthome.data.ServerInfo;
import com.talveren.smarthome.net.data.APIErrParse;
import com.talveren.smarthome.net.data.APIInfo;
import com.talveren.smarthome.net.data.ApiUrls;
import com.talveren.smarthome.net.data.EmailRegisterParam;
import com.talveren.smarthome.net.data.EmailSendResult;
import com.talveren.smarthome.net.data.EmailSmsSendParam;
import com.talveren.smarthome.net.data.GreeServerTimeResult;
import com.talveren.smarthome.net.data.PhoneRegisterParam;
import com.talveren.smarthome.net.data.PhoneSmsSendParam;
import com.talveren.smarthome.net.data.SmsSendResult;
import com.talveren.smarthome.view.MyProgressDialog;
import com.talveren.smarthome.view.OnSingleClickListener;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterActivity extends TitleActivity {
	private Button mRegisterButton;
	private EditText mPhoneNumView;
	private EditText mUserNameView;
	private EditText mPasswordView;
	private EditText mPasswordConfimView;
	private TextView mLoginTextView;
	/**
	 * True means the shared first input field holds a phone number, false an email address; it is
	 * assigned only in init.
	 */
	private boolean mRegisterPhone;
	/**
	 * Starts from the saved setting; values 0, 1 and 2 line up with the entries built in
	 * showServerWindow and the cases in initServerView.
	 */
	private int mServerType = GreeApplaction.mSettingUnit.getServerType();
	private TextView mServerValueView;
	private ImageView mIconTriangleServerView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_layout);
		setTitle(R.string.register_username);
		setBackVisible();

		// findView must run before anything touches the views, and init must set mRegisterPhone
		// before initView picks the hint from it.
		findView();
		init();
		setListener();
		initView();
	}

	private void findView() {
		mRegisterButton = (Button) findViewById(R.id.btn_register);
		mPhoneNumView = (EditText) findViewById(R.id.phone_num);
		mUserNameView = (EditText) findViewById(R.id.username);
		mPasswordView = (EditText) findViewById(R.id.password);
		mPasswordConfimView = (EditText) findViewById(R.id.password_confim);
		mLoginTextView = (TextView) findViewById(R.id.btn_login_username);
		mServerValueView = (TextView) findViewById(R.id.server_value);
		mIconTriangleServerView = (ImageView) findViewById(R.id.icon_triangle_server);
	}

	private void init() {
		mRegisterPhone = CommonUnit.isZh(this);
	}

	private void setListener() {
		mLoginTextView.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				back();
			}
		});

		mRegisterButton.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				// The contact field is checked first, then checkOther. Each check shows its own
				// toast on failure, so only the first problem found is reported and no task
				// starts.
				boolean smsOk = false;
				if (mRegisterPhone) {
					smsOk = checkPhone();
				} else {
					smsOk = checkEmail();
				}
				if (smsOk) {
					if (checkOther()) {
						String password = mPasswordView.getText().toString();
						if (mRegisterPhone) {
							PhoneRegisterParam registerParam = new PhoneRegisterParam();
							// The stored password is MD5(MD5(password) + password): the inner
							// digest string is put in front of the plain password and hashed
							// again, so only the digest is put into the param.
							registerParam.setPsw(DecryptUnit.MD5(DecryptUnit.MD5(password) + password));
							registerParam.setTel(mPhoneNumView.getText().toString());
							registerParam.setUname(mUserNameView.getText().toString());
							// This param object travels through the task and, on success, becomes
							// the intent extra for the verification screen.
							new SendSmsTask().execute(registerParam);
						} else {
							EmailRegisterParam registerParam = new EmailRegisterParam();
							registerParam.setPsw(DecryptUnit.MD5(DecryptUnit.MD5(password) + password));
							// In email mode the same mPhoneNumView field holds the email address.
							registerParam.setEmail(mPhoneNumView.getText().toString());
							registerParam.setUname(mUserNameView.getText().toString());
							new SendEmailTask().execute(registerParam);
						}
					}
				}
			}
		});
		
		mServerValueView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showServerWindow();
			}
		});
	}

	private void initView() {
		if (mRegisterPhone) {
			mPhoneNumView.setHint(R.string.phone);
		} else {
			mPhoneNumView.setHint(R.string.email);
		}
		initServerView();
	}

	/**
	 * Only emptiness, the length and the first character are checked: "13800000000" passes, while
	 * a 10-character entry or one starting with "2" shows the format toast.
	 */
	private boolean checkPhone() {
		String phone = mPhoneNumView.getText().toString();
		if (TextUtils.isEmpty(phone)) {
			CommonUnit.toastShow(this, R.string.input_phone);
		} else {
			if (phone.length() == 11 && phone.startsWith("1")) {
				return true;
			} else {
				CommonUnit.toastShow(this, R.string.phone_formart_err);
			}
		}

		return false;
	}

	private boolean checkEmail() {
		String email = mPhoneNumView.getText().toString();
		if (TextUtils.isEmpty(email)) {
			CommonUnit.toastShow(this, R.string.input_email);
		} else {
			String check = "^[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)*@[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)+$";
			Pattern regex = Pattern.compile(check, Pattern.CASE_INSENSITIVE);
			Matcher matcher = regex.matcher(email);
			if (matcher.matches()) {
				return true;
			} else {
				CommonUnit.toastShow(this, R.string.email_formart_err);
			}
		}
		return false;
	}

	/**
	 * Checks stop at the first failure, in this order: name present, name at least 3 chars,
	 * password present, password at least 6 chars, password equal to confirmation. Nothing is
	 * trimmed, so spaces count toward the lengths.
	 */
	private boolean checkOther() {
		if (TextUtils.isEmpty(mUserNameView.getText().toString())) {
			CommonUnit.toastShow(this, R.string.input_name);
		} else if (mUserNameView.getText().toString().length() < 3) {
			CommonUnit.toastShow(this, R.string.hint_username_at_least_3);
		} else if (TextUtils.isEmpty(mPasswordView.getText().toString())) {
			CommonUnit.toastShow(this, R.string.input_password);
		} else if (mPasswordView.getText().toString().length() < 6) {
			CommonUnit.toastShow(this, R.string.hint_password_at_least_6);
		} else if (!mPasswordView.getText().toString().equals(mPasswordConfimView.getText().toString())) {
			CommonUnit.toastShow(this, R.string.password_not_equal_registeer);
		} else {
			return true;
		}
		return false;
	}

	/**
	 * A touch that reaches the activity itself, because no child view consumed it, hides the soft
	 * keyboard on finger down. The event still goes on to the default handling.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			closeInputMethod();
		}
		return super.onTouchEvent(event);
	}

	private void closeInputMethod() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// getCurrentFocus is null when no view has focus, and hiding the keyboard needs a window
		// token, so both are checked first.
		if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	private void showServerWindow() {
		View v=LayoutInflater.from(this).inflate(R.layout.pop_list_layout, null, false);    
		// Passing true makes the popup focusable; the transparent drawable gives it a background
		// without a visible frame of its own.
		final PopupWindow window=new PopupWindow(v,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				true);     
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));  
		ListView lvList=(ListView)v.findViewById(R.id.lv_list);
		// A row's position in this list is used as the server type, so the order must stay in step
		// with the ids 0, 1, 2 given to ServerInfo and with the cases in initServerView.
		final List<ServerInfo> list = new ArrayList<ServerInfo>();
		ServerInfo asia = new ServerInfo(0, getResources().getString(R.string.server_asia), 
				"dis.vendor.example");
		ServerInfo europe = new ServerInfo(1, getResources().getString(R.string.server_europe), 
				"eu.dis.vendor.example");
		ServerInfo hk = new ServerInfo(2, getResources().getString(R.string.server_hk), 
				"hk.dis.vendor.example");
		list.add(asia);
		list.add(europe);
		list.add(hk);
		ServerAdapter serverAdapter = new ServerAdapter(this, list);
		
		lvList.setAdapter(serverAdapter);
		lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index,
					long id) {
				window.dismiss();
				// The clicked row's position, not the ServerInfo id, becomes mServerType;
				// ServerUtil.changeServer supplies the new label text.
				mServerType = index;
				mServerValueView.setText(ServerUtil.changeServer(mServerType));
			}
		});
		
		// The dismiss listener runs whether the popup closes through an item click or otherwise,
		// so the triangle hidden below always comes back.
		window.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				mIconTriangleServerView.setVisibility(View.VISIBLE);				
			}
		});
		mIconTriangleServerView.setVisibility(View.GONE);
		window.showAsDropDown(mServerValueView);         
	}
	
	/**
	 * Binds the server list to the popup rows, showing each entry's name.
	 */
	public class ServerAdapter extends MyAdapter<ServerInfo> {
		LayoutInflater inflater;
		
		public ServerAdapter(Context context, List<ServerInfo> list) {
			inflater = LayoutInflater.from(context);
			setList(list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated for every position; convertView is overwritten, not reused.
			convertView = inflater.inflate(R.layout.pop_listitem_layout, null);
			
			ServerInfo server = getList().get(position);
			TextView tvItem = (TextView) convertView.findViewById(R.id.tv_item);
			tvItem.setText(server.getName());
			return convertView;
		}
		
	}
	
	/**
	 * Any value outside 0 to 2 falls back to the first server's label.
	 */
	private void initServerView() {
		switch (mServerType) {
		case 0:
			mServerValueView.setText(R.string.server_asia);
			break;
		case 1:
			mServerValueView.setText(R.string.server_europe);	
			break;
		case 2:
			mServerValueView.setText(R.string.server_hk);
			break;
		default:
			mServerValueView.setText(R.string.server_asia);
			break;
		}
	}

	/**
	 * Runs two requests off the main thread: it fetches the server time from /App/Time, then posts
	 * to /App/SendSms with an APIInfo built from that time. A missing or non-200 time reply
	 * returns null, which onPostExecute reports as a network error, the same as a failed send.
	 */
	class SendSmsTask extends AsyncTask<PhoneRegisterParam, Void, SmsSendResult> {
		private MyProgressDialog myProgressDialog;
		/**
		 * Keeps the incoming register param so onPostExecute can attach the returned sms id to it.
		 */
		private PhoneRegisterParam smsSendResult;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog=MyProgressDialog.createDialog(RegisterActivity.this);
			myProgressDialog.setMessage(R.string.get_phone_verifition_code);
			myProgressDialog.show();
		}
		@Override
		protected SmsSendResult doInBackground(PhoneRegisterParam ...param) {
			SmsSendResult result=null;
			smsSendResult = param[0];
			JSONAccessor jsonAccessor=new JSONAccessor(RegisterActivity.this, 2);
			GreeServerTimeResult greeServerTimeResult = jsonAccessor.execute(ApiUrls.getUrl("/App/Time"), null, GreeServerTimeResult.class);
			if (greeServerTimeResult==null || greeServerTimeResult.getR()!=200) {
				return null;
			}
			PhoneSmsSendParam sendParam=new PhoneSmsSendParam();
			sendParam.setApi(new APIInfo(greeServerTimeResult.getTime()));
			sendParam.setTel(param[0].getTel());
			// The check value is the MD5 of a fixed prefix followed by the phone number.
			String dat_vc=DecryptUnit.MD5("SMS_API_KEY_PLACEHOLDER_"+param[0].getTel());
			sendParam.setDatVc(dat_vc);
			
			HttpPostStringParamAccessor postAccessor=new HttpPostStringParamAccessor(RegisterActivity.this);
			result=postAccessor.execute(ApiUrls.getUrl("/App/SendSms"),JSON.toJSONString(sendParam), SmsSendResult.class);
			return result;
		}
		@Override
		protected void onPostExecute(SmsSendResult result) {
			super.onPostExecute(result);
		
			myProgressDialog.dismiss();
			// There are three outcomes: null shows the network toast, an r of 200 forwards to the
			// verification screen, and any other r code becomes a message through APIErrParse.
			if(result==null){
				CommonUnit.toastShow(RegisterActivity.this, R.string.err_network);
			}else if (result!=null&&result.getR()==200) {
				smsSendResult.setSmsId(result.getSmsId());
				Intent mIntent = new Intent();
				// The whole param, with the hashed password, name, phone and sms id, goes to
				// SmsVerificationActivity under this key. This activity is not finished and stays
				// on the back stack.
				mIntent.putExtra("INTENT_ACTION", smsSendResult);
				mIntent.setClass(RegisterActivity.this, SmsVerificationActivity.class);
				startActivity(mIntent);
				
			} else {
				CommonUnit.toastShow(RegisterActivity.this, APIErrParse.parse(RegisterActivity.this,result.getR()));
			}
		}
		
	}
	
	
	/**
	 * Follows the same two-step flow as SendSmsTask for the email case and posts to
	 * /App/SendVerifyEmail. Instead of a locally computed check value, it calls sendParam.check()
	 * before serialising.
	 */
	class SendEmailTask extends AsyncTask<EmailRegisterParam, Void, EmailSendResult> {
		private MyProgressDialog myProgressDialog;
		private EmailRegisterParam smsSendResult;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog=MyProgressDialog.createDialog(RegisterActivity.this);
			myProgressDialog.setMessage(R.string.get_phone_verifition_code);
			myProgressDialog.show();
		}
		@Override
		protected EmailSendResult doInBackground(EmailRegisterParam ...param) {
			EmailSendResult result=null;
			smsSendResult = param[0];
			JSONAccessor jsonAccessor=new JSONAccessor(RegisterActivity.this, 2);
			GreeServerTimeResult greeServerTimeResult = jsonAccessor.execute(ApiUrls.getUrl("/App/Time"), null, GreeServerTimeResult.class);
			if (greeServerTimeResult==null || greeServerTimeResult.getR()!=200) {
				return null;
			}
			EmailSmsSendParam sendParam=new EmailSmsSendParam();
			sendParam.setApi(new APIInfo(greeServerTimeResult.getTime()));
			sendParam.setEmail(param[0].getEmail());
			// check() runs after the api info and email are set, so it sees the complete param
			// just before it is turned into JSON.
			sendParam.check();
			
			HttpPostStringParamAccessor postAccessor=new HttpPostStringParamAccessor(RegisterActivity.this);
			result=postAccessor.execute(ApiUrls.getUrl("/App/SendVerifyEmail"),JSON.toJSONString(sendParam), EmailSendResult.class);
			return result;
		}
		@Override
		protected void onPostExecute(EmailSendResult result) {
			super.onPostExecute(result);
		
			myProgressDialog.dismiss();
			if(result==null){
				CommonUnit.toastShow(RegisterActivity.this, R.string.err_network);
			}else if (result!=null&&result.getR()==200) {
				// The returned email id is stored on the param, so the verification screen
				// receives an EmailRegisterParam under the same extra key the phone path uses.
				smsSendResult.setEmailId(result.getEmailId());
				Intent mIntent = new Intent();
				mIntent.putExtra("INTENT_ACTION", smsSendResult);
				mIntent.setClass(RegisterActivity.this, SmsVerificationActivity.class);
				startActivity(mIntent);
				
			} else {
				CommonUnit.toastShow(RegisterActivity.this, APIErrParse.parse(RegisterActivity.this,result.getR()));
			}
		}
		
	}
}
