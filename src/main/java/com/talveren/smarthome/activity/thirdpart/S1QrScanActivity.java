package com.talveren.smarthome.activity.thirdpart;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.common.util.CommonUtil;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.base.TitleActivity;

import java.io.InputStream;

/**
 * Reads the QR code of an S1 part from a picture: one handed in (intent data or
 * "INTENT_IMAGE_PATH"), or one picked from the gallery. The text goes back to S1HomeActivity
 * under "INTENT_ACTION".
 */
public class S1QrScanActivity extends TitleActivity {
	private static final int PICK_IMAGE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.s1_scan_qr_layout);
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
		Bitmap bitmap = loadBitmap(this, getIntent());
		if (bitmap != null) decodeImage(bitmap);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == PICK_IMAGE && resultCode == RESULT_OK) {
			Bitmap bitmap = loadBitmap(this, data);
			if (bitmap != null) decodeImage(bitmap);
		}
	}

	/** Decodes a picture or camera frame; a found code is handed to the S1 home screen. */
	public void decodeImage(Bitmap bitmap) {
		Result result = decode(bitmap);
		if (result == null) {
			CommonUtil.toastShow(this, R.string.scan_content_error);
			return;
		}
		Intent intent = new Intent(this, S1HomeActivity.class);
		intent.putExtra("INTENT_ACTION", result.getText());
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		finish();
	}

	/** The picture of intent data (a Uri) or of the "INTENT_IMAGE_PATH" extra, or null. */
	public static Bitmap loadBitmap(android.content.Context context, Intent intent) {
		if (intent == null) return null;
		try {
			Uri uri = intent.getData();
			if (uri != null) {
				InputStream in = context.getContentResolver().openInputStream(uri);
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				in.close();
				return bitmap;
			}
			String path = intent.getStringExtra("INTENT_IMAGE_PATH");
			return path != null ? BitmapFactory.decodeFile(path) : null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Finds a barcode or QR code in the picture; null when there is none. */
	public static Result decode(Bitmap bitmap) {
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		try {
			return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))));
		} catch (Exception e) {
			return null;
		}
	}
}
