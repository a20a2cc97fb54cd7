package com.talveren.smarthome.activity.appliance;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.google.zxing.Result;
import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.common.util.CommonUtil;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.base.TitleActivity;
import com.talveren.smarthome.activity.thirdpart.S1QrScanActivity;

/**
 * Reads the code on a food label from a picture (handed in, or picked from the gallery) and
 * returns its text under "result".
 */
public class RefFoodScanActivity extends TitleActivity {
	private static final int PICK_IMAGE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ref_scan);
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

	/** Decodes a picture or camera frame and returns the text to the caller. */
	public void decodeImage(Bitmap bitmap) {
		Result result = S1QrScanActivity.decode(bitmap);
		if (result == null) {
			CommonUtil.toastShow(this, R.string.scan_content_error);
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("result", result.getText());
		setResult(RESULT_OK, intent);
		finish();
	}
}
