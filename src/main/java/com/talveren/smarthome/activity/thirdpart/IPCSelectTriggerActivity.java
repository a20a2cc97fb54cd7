/*
 * Lets the user pick a camera trigger kind and value for a CameraIFTTTEntity and returns it to the
 * caller. Each of the three rows opens a list dialog. The chosen option sets the entity's main
 * class and value, and finishForResult sends the entity back. For PIR and motion, option 0 gives
 * value 1 and option 1 gives 0; for light the mapping is reversed.
 */
package com.talveren.smarthome.activity.thirdpart;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.base.TitleActivity;
import com.talveren.smarthome.entity.CameraIFTTTEntity;
import com.talveren.smarthome.entity.CameraTriggerTypeEntity;
import com.talveren.smarthome.view.BLListAlert;

public class IPCSelectTriggerActivity extends TitleActivity {

	private RelativeLayout mLayoutMove;

	private RelativeLayout mLayoutLight;

	private RelativeLayout mLayoutMotion;

	/**
	 * Read from the launching Intent under "INTENT_IFTTT", changed in place, and returned under
	 * the same key.
	 */
	private CameraIFTTTEntity mIFTTT;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera_select_trigger_layout);
		setBackVisible();
		mIFTTT = (CameraIFTTTEntity) getIntent().getSerializableExtra("INTENT_IFTTT");
		findView();
		setListener();
	}

	private void findView() {
		mLayoutMove = (RelativeLayout) findViewById(R.id.layout_move);
		mLayoutLight = (RelativeLayout) findViewById(R.id.layout_light);
		mLayoutMotion = (RelativeLayout) findViewById(R.id.layout_motion);
	}

	private void setListener() {
		mLayoutMove.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View view) {
				BLListAlert.showAlert(IPCSelectTriggerActivity.this, getString(R.string.choose_pir), getResources().getStringArray(R.array.camera_pir_array), new BLListAlert.OnAlertSelectId() {
					@Override
					public void onClick(int whichButton) {
						// The main class is set before the switch, so any option changes it; an
						// index other than 0 or 1 keeps the previous value.
						mIFTTT.setMainClass(CameraTriggerTypeEntity.PIR);
						switch (whichButton) {
						case 0:
							mIFTTT.setValue(1);
							break;
						case 1:
							mIFTTT.setValue(0);
							break;
						default:
							break;
						}
						finishForResult();
					}
				});

			}
		});

		mLayoutLight.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View view) {
				BLListAlert.showAlert(IPCSelectTriggerActivity.this, getString(R.string.choose_light), getResources().getStringArray(R.array.camera_light_array), new BLListAlert.OnAlertSelectId() {
					@Override
					public void onClick(int whichButton) {
						// Here option 0 gives value 0 and option 1 gives value 1, the reverse of
						// the PIR and motion rows.
						mIFTTT.setMainClass(CameraTriggerTypeEntity.LIGHT);
						switch (whichButton) {
						case 0:
							mIFTTT.setValue(0);
							break;
						case 1:
							mIFTTT.setValue(1);
							break;
						default:
							break;
						}
						finishForResult();
					}
				});

			}
		});

		mLayoutMotion.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View view) {
				BLListAlert.showAlert(IPCSelectTriggerActivity.this, getString(R.string.choose_motion), getResources().getStringArray(R.array.camera_move_array), new BLListAlert.OnAlertSelectId() {
					@Override
					public void onClick(int whichButton) {
						mIFTTT.setMainClass(CameraTriggerTypeEntity.MOVE);
						switch (whichButton) {
						case 0:
							mIFTTT.setValue(1);
							break;
						case 1:
							mIFTTT.setValue(0);
							break;
						default:
							break;
						}
						finishForResult();
					}
				});

			}
		});
	}

	private void finishForResult() {
		Intent intent = new Intent();
		intent.putExtra("INTENT_IFTTT", mIFTTT);
		// The caller receives result code 1 with the updated entity, then back() closes this
		// screen.
		setResult(1, intent);
		back();
	}
}
