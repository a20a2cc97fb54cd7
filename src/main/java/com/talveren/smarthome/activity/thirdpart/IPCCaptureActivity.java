package com.talveren.smarthome.activity.thirdpart;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.google.zxing.Result;
import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.common.util.CommonUtil;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.base.TitleActivity;
import com.videogo.openapi.EzvizAPI;

/**
 * Opened when the gateway's camera is not in the camera account: reads the camera's label code
 * from a picture (handed in, or picked from the gallery) and opens the camera cloud's device page
 * for its serial number.
 */
public class IPCCaptureActivity extends TitleActivity {
	private static final int PICK_IMAGE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture_activity);
		setTitle(R.string.scan);
		setBackVisible();
		setRightButtonOnClick(R.string.gallery, new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				startActivityForResult(intent, PICK_IMAGE);
			}
		});
		Bitmap bitmap = S1QrScanActivity.loadBitmap(this, getIntent());
		if (bitmap != null) decodeImage(bitmap);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == PICK_IMAGE && resultCode == RESULT_OK) {
			Bitmap bitmap = S1QrScanActivity.loadBitmap(this, data);
			if (bitmap != null) decodeImage(bitmap);
		}
	}

	/** The label holds lines of text; the serial number is its first 9-character letters-and-digits line. */
	public void decodeImage(Bitmap bitmap) {
		Result result = S1QrScanActivity.decode(bitmap);
		String serial = null;
		if (result != null) {
			for (String line : result.getText().split("[\\r\\n ]+")) {
				if (line.matches("[A-Za-z0-9]{9}")) {
					serial = line;
					break;
				}
			}
		}
		if (serial == null) {
			CommonUtil.toastShow(this, R.string.scan_content_error);
			return;
		}
		EzvizAPI.getInstance().gotoSetDevicePage(serial, null);
		finish();
	}
}
