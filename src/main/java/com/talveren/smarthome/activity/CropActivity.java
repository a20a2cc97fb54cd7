/*
 * Crops an image passed in by file path or content Uri, with the path taking priority, after
 * downscaling it to half the screen size. The crop frame is fixed to the aspect ratio from the
 * INTENT_CROP_X and INTENT_CROP_Y extras, and each rotate tap turns the image 90 degrees.
 * Confirming writes the crop as a PNG named with the current milliseconds in Settings.CACHE_PATH,
 * then returns that path under "data" with RESULT_OK. Cancelling finishes without setting a
 * result.
 */
package com.talveren.smarthome.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;
import android.util.Log;

import com.edmodo.cropper.CropImageView;
import com.talveren.smarthome.R;
import com.talveren.smarthome.common.BitmapUtil;
import com.talveren.smarthome.common.FileUtils;
import com.talveren.smarthome.common.Settings;
import com.talveren.smarthome.view.OnSingleClickListener;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class CropActivity extends BaseActivity {

	private Uri mImageUri;

	private String mImagePath;

	private CropImageView mCropImageView;

	private ImageView mRotateButton;

	private ImageView mCancelButton;

	private ImageView mConfimButton;

	private int mAspectRatioX;

	private int mAspectRatioY;

	private static final int ROTATE_NINETY_DEGREES = 90;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crop_layout);

		mImageUri = getIntent().getParcelableExtra("INTENT_IMAGE_URI");
		mImagePath = getIntent().getStringExtra("INTENT_IMAGE_PATH");
		// Both ratio parts default to 0 when the caller omits the extra.
		mAspectRatioX = getIntent().getIntExtra("INTENT_CROP_X", 0);
		mAspectRatioY = getIntent().getIntExtra("INTENT_CROP_Y", 0);

		mCropImageView = (CropImageView) findViewById(R.id.cropImageView);
		mCropImageView.setFixedAspectRatio(true);
		mCropImageView.setAspectRatio(mAspectRatioX, mAspectRatioY);

		// When neither a path nor a Uri is supplied, no bitmap is set.
		if (mImagePath != null) {
			mCropImageView.setImageBitmap(BitmapUtil.getBitmapFromFile(new File(
					mImagePath), Settings.P_WIDTH / 2, Settings.P_HEIGHT / 2));
		} else if (mImageUri != null) {
			// The content Uri is first resolved to a file path through BitmapUtil.getPath.
			mCropImageView.setImageBitmap(BitmapUtil.getBitmapFromFile(new File(
					BitmapUtil.getPath(this, mImageUri)), Settings.P_WIDTH / 2,
					Settings.P_HEIGHT / 2));
		}

		findView();
		setListener();

	}

	private void findView() {
		mCancelButton = (ImageView) findViewById(R.id.btn_cancel);
		mRotateButton = (ImageView) findViewById(R.id.btn_rotate);
		mConfimButton = (ImageView) findViewById(R.id.btn_save);
	}

	private void setListener() {
		mCancelButton.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				finish();
			}
		});

		mRotateButton.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				mCropImageView.rotateImage(ROTATE_NINETY_DEGREES);
			}
		});

		mConfimButton.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				try {
					String path = Settings.CACHE_PATH + File.separator
							+ System.currentTimeMillis() + ".png";
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					// PNG is lossless, so Bitmap.compress ignores the quality argument of 0.
					mCropImageView.getCroppedImage().compress(Bitmap.CompressFormat.PNG,
							0, baos);
					File file = new File(path);
					byte[] cropImageBytes = baos.toByteArray();
					FileUtils.saveBytesToFile(cropImageBytes, file);
					Intent intent = new Intent();
					intent.putExtra("data", path);
					setResult(Activity.RESULT_OK, intent);
				} catch (Exception e) {
					Log.e("CropActivity", "Saving the cropped image failed", e);
					Toast.makeText(CropActivity.this, R.string.save_failed,
							Toast.LENGTH_SHORT).show();
				}
				// The screen closes after both success and failure.
				finish();
			}
		});
	}

}
