/*
 * Lets the user tick any of five filter rows and, after confirming, sends one reset command for
 * the current device. Each row click flips that row's check image and copies the new state into a
 * 0/1 flag. The confirm button reads the flags and stops with a toast when none is set. Otherwise
 * it asks in a non-cancelable alert before calling ResetControl. ResetControl builds parallel
 * option and value lists and passes them to the control unit, which leaves the screen on success.
 * The target device is whatever GreeApplaction.mControlDevice holds when onCreate runs.
 */
package com.talveren.smarthome.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talveren.net.lib.data.DeviceControlParam;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.common.CommonUnit;
import com.talveren.smarthome.common.GreeNewProtocolPackControlUnit;
import com.talveren.smarthome.data.GreeElectricalLifeDoAcInfo;
import com.talveren.smarthome.data.GreeElectricalLifeFieldInfo;
import com.talveren.smarthome.db.data.ManageDevice;
import com.talveren.smarthome.view.BLAlert;

public class GreeWaterPurifierSrstSelectActivity extends TitleActivity {

	private RelativeLayout pp_layout;
	private ImageView img_pp;
	private RelativeLayout pf_layout;
	private ImageView img_pf;
	private RelativeLayout cf_layout;
	private ImageView img_cf;
	private RelativeLayout rf_layout;
	private ImageView img_rf;
	private RelativeLayout af_layout;
	private ImageView img_af;
	private TextView confirm_Button;

	/**
	 * Selection flags, one per filter row: 1 while that row's check image is visible, 0 otherwise.
	 * ResetControl reads only these flags, never the views.
	 */
	private int id_pp = 0;
	private int id_pf = 0;
	private int id_cf = 0;
	private int id_rf = 0;
	private int id_af = 0;

	private ManageDevice mSubDevice;
	private GreeElectricalLifeDoAcInfo mGreeWaterPurifierInfo;
	private GreeNewProtocolPackControlUnit mGreeAcControlUnit;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.gree_waterpurifier_srst_layout);
		// The shared application field must already hold the device before this screen opens, and
		// the cast requires it to be a ManageDevice.
		mSubDevice = (ManageDevice) GreeApplaction.mControlDevice;
		mGreeWaterPurifierInfo = mSubDevice.getGreeElectricalLifeDoAcInfo();
		mGreeAcControlUnit = new GreeNewProtocolPackControlUnit(this);
		setTitle(R.string.srst_title);
		setBackVisible();
		// findView must run before setListener, because the listeners are attached to the views it
		// looks up.
		findView();
		initView();
		setListener();
	}

	private void initView() {
	}

	private void findView() {
		pp_layout = (RelativeLayout) findViewById(R.id.pp_layout);
		img_pp = (ImageView) findViewById(R.id.img_pp);
		pf_layout = (RelativeLayout) findViewById(R.id.pf_layout);
		img_pf = (ImageView) findViewById(R.id.img_pf);
		cf_layout = (RelativeLayout) findViewById(R.id.cf_layout);
		img_cf = (ImageView) findViewById(R.id.img_cf);
		rf_layout = (RelativeLayout) findViewById(R.id.rf_layout);
		img_rf = (ImageView) findViewById(R.id.img_rf);
		af_layout = (RelativeLayout) findViewById(R.id.af_layout);
		img_af = (ImageView) findViewById(R.id.img_af);
		confirm_Button = (TextView) findViewById(R.id.tv_confirm);
	}

	private void setListener() {
		pp_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A visible image becomes GONE and any other state becomes VISIBLE. The flag is
				// then read back from the new state, so it always matches what the user sees.
				// Example: a first tap on a hidden image shows it and sets id_pp to 1; a second
				// tap hides it and sets it back to 0.
				img_pp.setVisibility(img_pp.getVisibility() == View.VISIBLE ? View.GONE
						: View.VISIBLE);
				id_pp = img_pp.getVisibility() == View.VISIBLE ? 1 : 0;
			}
		});

		pf_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				img_pf.setVisibility(img_pf.getVisibility() == View.VISIBLE ? View.GONE
						: View.VISIBLE);
				id_pf = img_pf.getVisibility() == View.VISIBLE ? 1 : 0;
			}
		});

		cf_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				img_cf.setVisibility(img_cf.getVisibility() == View.VISIBLE ? View.GONE
						: View.VISIBLE);
				id_cf = img_cf.getVisibility() == View.VISIBLE ? 1 : 0;
			}
		});

		rf_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				img_rf.setVisibility(img_rf.getVisibility() == View.VISIBLE ? View.GONE
						: View.VISIBLE);
				id_rf = img_rf.getVisibility() == View.VISIBLE ? 1 : 0;
			}
		});

		af_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				img_af.setVisibility(img_af.getVisibility() == View.VISIBLE ? View.GONE
						: View.VISIBLE);
				id_af = img_af.getVisibility() == View.VISIBLE ? 1 : 0;
			}
		});

		confirm_Button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// When no row is picked, only a toast is shown and no command is sent.
				if (id_pp == 0 && id_pf == 0 && id_cf == 0 && id_rf == 0
						&& id_af == 0) {
					CommonUnit.toastShow(
							GreeWaterPurifierSrstSelectActivity.this,
							getApplicationContext().getString(
									R.string.select_filter_ele));
				} else {
					// The alert is made non-cancelable, so the user must answer with one of its
					// buttons.
					BLAlert.showAlert(
							GreeWaterPurifierSrstSelectActivity.this,
							getApplicationContext().getString(
									R.string.confirm),
							new BLAlert.OnAlertSelectId() {

								@Override
								public void onClick(int whichButton) {
									// Only button index 0 triggers the reset; any other answer
									// closes the alert and sends nothing.
									switch (whichButton) {
									case 0:
										ResetControl();
										break;
									}
								}
							}).setCancelable(false);
				}
			}

		});
	}

	private void ResetControl() {
		// Opt and P are filled in step, so index i of P holds the value for index i of Opt; every
		// entry here gets the value 1.
		DeviceControlParam<Integer> param = new DeviceControlParam<Integer>();
		// The general Srst field always comes first, followed by one field per selected row in the
		// order PP, PF, CF, RF, AF. Example: with PF and AF picked, the lists are Srst, SrstPF,
		// SrstAF with values 1, 1, 1.
		param.getOpt().add(GreeElectricalLifeFieldInfo.Srst);
		param.getP().add(1);

		if (id_pp == 1) {
			param.getOpt().add(GreeElectricalLifeFieldInfo.SrstPP);
			param.getP().add(1);
		}

		if (id_pf == 1) {
			param.getOpt().add(GreeElectricalLifeFieldInfo.SrstPF);
			param.getP().add(1);
		}

		if (id_cf == 1) {
			param.getOpt().add(GreeElectricalLifeFieldInfo.SrstCF);
			param.getP().add(1);
		}

		if (id_rf == 1) {
			param.getOpt().add(GreeElectricalLifeFieldInfo.SrstRF);
			param.getP().add(1);
		}

		if (id_af == 1) {
			param.getOpt().add(GreeElectricalLifeFieldInfo.SrstAF);
			param.getP().add(1);
		}

		// On success the screen returns through back(); on failure nothing happens and the screen
		// stays open.
		mGreeAcControlUnit.accesser(mSubDevice, param, null,
				new GreeNewProtocolPackControlUnit.ControlLister() {

					@Override
					public void fail() {
					}

					@Override
					public <T> void success(T result) {
						back();
					}

				});
	}

	private <T> void toActivity(Class<T> t) {
		Intent intent = new Intent();
		intent.setClass(this, t);
		startActivity(intent);
	}
}
