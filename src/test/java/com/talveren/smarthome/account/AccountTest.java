package com.talveren.smarthome.account;

import static com.talveren.smarthome.account.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.talveren.common.api.GetSeverTimeApi;
import com.talveren.common.api.OperationUserInfoApi;
import com.talveren.common.api.SmsAndEmailCheckApi;
import com.talveren.common.api.entity.EmailRegisterParamEntity;
import com.talveren.common.api.entity.EmailSendResultEntity;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.common.HomePageActivity;
import com.talveren.smarthome.activity.systemmanage.ForGetPasswordActivity;
import com.talveren.smarthome.activity.systemmanage.LoginActivity;
import com.talveren.smarthome.activity.systemmanage.RegisterActivity;
import com.talveren.smarthome.activity.systemmanage.SmsVerificationActivity;
import com.talveren.smarthome.fragment.MenuLeftFragment;
import com.talveren.smarthome.StandIns;
import com.talveren.standin.CloudServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The account jobs, each from its screen through the next ones against the cloud server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	@Before
	public void setUp() throws Exception {
		startApp();
	}

	@After
	public void tearDown() {
		StandIns.stop();
	}

	private static String home() {
		return HomePageActivity.class.getName();
	}

	/** Fills in the register screen and taps register; a user signed up by e-mail is signed in at once. */
	private static Activity register(String name, String phoneOrEmail, String password) throws Exception {
		Activity reg = open(RegisterActivity.class, new Intent());
		type(reg, R.id.username, name);
		type(reg, R.id.phone_num, phoneOrEmail);
		type(reg, R.id.password, password);
		type(reg, R.id.password_confim, password);
		tap(reg, R.id.btn_register);
		return reg;
	}

	private static int serverLogin(String user, String password) {
		String host = GreeApplaction.mSettingUnit.getRestApiHost();
		return new OperationUserInfoApi(app(), GreeApplaction.mUserInfoUnit, host)
				.userLogin(user, password, new GetSeverTimeApi(app(), host).get()).getR();
	}

	/** The left menu of the home page, on a plain host. */
	private static MenuLeftFragment menu() {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		MenuLeftFragment menu = new MenuLeftFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, menu).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		return menu;
	}

	private static String otherCode(String code) {
		return (code.charAt(0) == '1' ? "2" : "1") + code.substring(1);
	}

	@Test
	@Config(qualifiers = "zh-rCN")
	public void registerByPhone() throws Exception {
		GreeApplaction.mSettingUnit.setServerHost("dis.vendor.example");
		Activity verify = next(register("lihua", "13800000001", "secret1"));
		assertTrue(verify instanceof SmsVerificationActivity);
		String code = CloudServerStandIn.lastCode("13800000001");
		type(verify, R.id.ver_code, otherCode(code));
		tap(verify, R.id.btn_register);
		waitForToast(verify.getString(R.string.sms_verify_code_not_matched));
		type(verify, R.id.ver_code, code);
		tap(verify, R.id.btn_register);
		assertEquals(home(), started(verify).getComponent().getClassName());
		assertEquals("lihua", GreeApplaction.mUserInfoUnit.getUserName());
		assertEquals(200, serverLogin("13800000001", "secret1"));
	}

	@Test
	public void registerByEmail() throws Exception {
		assertEquals(home(), started(register("anna", "anna@example.org", "secret1")).getComponent().getClassName());
		assertEquals("anna", GreeApplaction.mUserInfoUnit.getUserName());
		assertEquals("anna@example.org", GreeApplaction.mUserInfoUnit.getUserEmail());
		register("anna2", "anna@example.org", "secret2");
		waitForToast(app().getString(R.string.Email_num_existed));
	}

	@Test
	public void registerByEmailCode() throws Exception {
		String host = GreeApplaction.mSettingUnit.getRestApiHost();
		EmailSendResultEntity sent = new SmsAndEmailCheckApi(app(), host).sendEmail("ben@example.org", new GetSeverTimeApi(app(), host).get());
		EmailRegisterParamEntity param = new EmailRegisterParamEntity();
		param.setUname("ben");
		param.setEmail("ben@example.org");
		param.setPsw("secret1");
		param.setEmailId(sent.getEmailId());
		Activity verify = open(SmsVerificationActivity.class, new Intent().putExtra("INTENT_ACTION", param));
		type(verify, R.id.ver_code, CloudServerStandIn.lastCode("ben@example.org"));
		tap(verify, R.id.btn_register);
		assertEquals(home(), started(verify).getComponent().getClassName());
		assertEquals("ben@example.org", GreeApplaction.mUserInfoUnit.getUserEmail());
	}

	@Test
	public void logIn() throws Exception {
		started(register("anna", "anna@example.org", "secret1"));
		GreeApplaction.mUserInfoUnit.loginOut();
		Activity login = open(LoginActivity.class, new Intent());
		type(login, R.id.login_text, "anna");
		type(login, R.id.password_text, "wrong11");
		tap(login, R.id.btn_login);
		waitForToast(login.getString(R.string.login_failed));
		type(login, R.id.password_text, "secret1");
		tap(login, R.id.btn_login);
		waitFor(login::isFinishing);
		assertEquals("anna", GreeApplaction.mUserInfoUnit.getUserName());
		assertTrue(GreeApplaction.mUserInfoUnit.getUserId() > 0);
	}

	@Test
	public void resetForgottenPassword() throws Exception {
		started(register("anna", "anna@example.org", "secret1"));
		GreeApplaction.mUserInfoUnit.loginOut();
		Activity login = open(LoginActivity.class, new Intent());
		tap(login, R.id.btn_forget_password);
		Activity getCode = next(login);
		type(getCode, R.id.phone_num, "anna@example.org");
		TextView getAgain = getCode.findViewById(R.id.btn_get_agin);
		CharSequence before = getAgain.getText().toString();
		tap(getCode, R.id.btn_get_agin);
		waitFor(() -> !before.equals(getAgain.getText().toString()));
		String code = CloudServerStandIn.lastCode("anna@example.org");
		type(getCode, R.id.ver_code, otherCode(code));
		tap(getCode, R.id.btn_register);
		waitForToast(getCode.getString(R.string.email_verify_code_not_matched));
		type(getCode, R.id.ver_code, code);
		tap(getCode, R.id.btn_register);
		Intent toReset = started(getCode);
		// Android hands a result back only to a screen started for one
		assertTrue(shadowOf(getCode).getNextStartedActivityForResult().requestCode >= 0);
		Activity reset = launch(toReset);
		assertTrue(reset instanceof ForGetPasswordActivity);
		type(reset, R.id.password, "newpass1");
		type(reset, R.id.password_confim, "newpass1");
		tap(reset, R.id.btn_register);
		waitFor(reset::isFinishing);
		shadowOf(getCode).receiveResult(toReset, shadowOf(reset).getResultCode(), shadowOf(reset).getResultIntent());
		assertTrue(getCode.isFinishing());
		assertEquals(200, serverLogin("anna", "newpass1"));
		assertEquals(411, serverLogin("anna", "secret1"));
	}

	@Test
	public void changePassword() throws Exception {
		started(register("anna", "anna@example.org", "secret1"));
		MenuLeftFragment menu = menu();
		tap(menu.getActivity(), R.id.btn_login);
		Activity itunes = next(menu.getActivity());
		assertEquals("anna", ((TextView) itunes.findViewById(R.id.username)).getText().toString());
		assertEquals("anna@example.org", ((TextView) itunes.findViewById(R.id.phone_num)).getText().toString());
		tap(itunes, R.id.bnt_change_psw);
		Intent toPassword = started(itunes);
		Activity password = launch(toPassword);
		type(password, R.id.old_password, "wrong11");
		type(password, R.id.password, "newpass1");
		type(password, R.id.password_confim, "newpass1");
		tap(password, R.id.btn_register);
		waitForToast(password.getString(R.string.err_pwd));
		type(password, R.id.old_password, "secret1");
		tap(password, R.id.btn_register);
		waitFor(password::isFinishing);
		shadowOf(itunes).receiveResult(toPassword, shadowOf(password).getResultCode(), shadowOf(password).getResultIntent());
		assertTrue(itunes.isFinishing());
		assertEquals(0, GreeApplaction.mUserInfoUnit.getUserId());
		assertEquals(200, serverLogin("anna", "newpass1"));
	}

	@Test
	public void changeEmail() throws Exception {
		started(register("anna", "anna@example.org", "secret1"));
		MenuLeftFragment menu = menu();
		tap(menu.getActivity(), R.id.btn_itunes);
		Activity itunes = next(menu.getActivity());
		tap(itunes, R.id.phone_num);
		Intent toPhone = started(itunes);
		Activity phone = launch(toPhone);
		// an address with a dot before the @, as registration takes
		type(phone, R.id.phone_num, "anna.rossi@example.net");
		TextView getAgain = phone.findViewById(R.id.btn_get_agin);
		CharSequence before = getAgain.getText().toString();
		tap(phone, R.id.btn_get_agin);
		waitFor(() -> !before.equals(getAgain.getText().toString()));
		String code = CloudServerStandIn.lastCode("anna.rossi@example.net");
		type(phone, R.id.ver_code, otherCode(code));
		tap(phone, R.id.btn_register);
		waitForToast(phone.getString(R.string.email_verify_code_not_matched));
		type(phone, R.id.ver_code, code);
		tap(phone, R.id.btn_register);
		waitFor(phone::isFinishing);
		shadowOf(itunes).receiveResult(toPhone, shadowOf(phone).getResultCode(), shadowOf(phone).getResultIntent());
		assertTrue(itunes.isFinishing());
		assertEquals(200, serverLogin("anna.rossi@example.net", "secret1"));
		assertEquals(412, serverLogin("anna@example.org", "secret1"));
	}

	@Test
	public void logOut() throws Exception {
		started(register("anna", "anna@example.org", "secret1"));
		MenuLeftFragment menu = menu();
		assertEquals("anna", ((TextView) menu.getView().findViewById(R.id.username_view)).getText().toString());
		tap(menu.getActivity(), R.id.btn_login_out);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(0, GreeApplaction.mUserInfoUnit.getUserId());
		assertEquals(View.GONE, menu.getView().findViewById(R.id.login_out_layout).getVisibility());
	}
}
