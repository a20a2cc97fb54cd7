/*
 * Lets the user crop an image to a fixed aspect ratio and rotate it clockwise in 90-degree steps.
 * The image arrives in the starting intent as either a file path or a content Uri. onCreate reads
 * the intent extras, configures the CropImageView and loads the bitmap, using half of
 * SettingsEntity.P_WIDTH and P_HEIGHT as the size arguments, before wiring the buttons. Confirming
 * writes the cropped bitmap as a PNG into the cache directory and returns that path in the "data"
 * extra with RESULT_OK.
 */
package com.talveren.smarthome.activity.common;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.talveren.common.entity.SettingsEntity;
import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.common.util.BitmapUtil;
import com.talveren.common.util.CommonUtil;
import com.talveren.common.util.FileUtil;
import com.talveren.common.util.LogUtil;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.base.BaseIntentFrameActivity;
import com.talveren.smarthome.view.CropImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class CropActivity extends BaseIntentFrameActivity {

    private CropImageView mCropImageView;
    private ImageView mCancelButton;
    private ImageView mRotateButton;
    private ImageView mConfimButton;
    private Uri mImageUri;
    private int mAspectRatioX;
    private int mAspectRatioY;
    private String mImagePath;

    private static final int ROTATE_NINETY_DEGREES = 90; // 顺时针90度

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crop_layout);
        mImageUri = getIntent().getParcelableExtra("INTENT_IMAGE_URI");
        mImagePath = getIntent().getStringExtra("INTENT_IMAGE_PATH");
        // Both ratio values default to 0 when the caller omits them; EditDeviceActivity passes 100
        // and 100, which gives a square crop.
        mAspectRatioX = getIntent().getIntExtra("INTENT_CROP_X", 0);
        mAspectRatioY = getIntent().getIntExtra("INTENT_CROP_Y", 0);

        mCropImageView = (CropImageView) findViewById(R.id.cropImageView);

        mCropImageView.setFixedAspectRatio(true);
        mCropImageView.setAspectRatio(mAspectRatioX, mAspectRatioY);
        // The file path wins when both extras are present; when neither is present, no bitmap is
        // set at all.
        if (mImagePath != null) {
            mCropImageView.setImageBitmap(BitmapUtil.getBitmapFromFile(new File(mImagePath),
                    SettingsEntity.P_WIDTH / 2, SettingsEntity.P_HEIGHT / 2));
        } else if (mImageUri != null) {
            // A content Uri is first turned into a filesystem path by BitmapUtil.getPath, so both
            // sources are loaded the same way.
            mCropImageView.setImageBitmap(BitmapUtil.getBitmapFromFile(new File(BitmapUtil
                    .getPath(this, mImageUri)), SettingsEntity.P_WIDTH / 2, SettingsEntity.P_HEIGHT / 2));
        }
        // findView must run before setListener, because setListener dereferences the three button
        // fields it fills.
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
            public void doOnClick(View dv) {
                // Finishing without calling setResult delivers RESULT_CANCELED (0) to the caller.
                finish();
            }
        });
        mRotateButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View dv) {
                mCropImageView.rotateImage(ROTATE_NINETY_DEGREES);
            }
        });
        mConfimButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View dv) {
                try {
                    // The current time in milliseconds is used as the file name, so each confirmed
                    // crop is written to a new file in the cache directory.
                    String path = SettingsEntity.CACHE_PATH + File.separator
                            + System.currentTimeMillis() + ".png";
                    ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                    Bitmap bitmap = mCropImageView.getCroppedImage();
                    // PNG is lossless, so Bitmap.compress ignores the quality argument of 0.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 0, outStream);
                    File file = new File(path);
                    byte[] content = outStream.toByteArray();
                    FileUtil.saveBytesToFile(content, file);

                    Intent intent = new Intent();
                    // The caller reads this "data" extra; EditDeviceActivity loads the file from
                    // it when it handles PHOTO_CODE.
                    intent.putExtra("data", path);
                    setResult(RESULT_OK, intent);
                } catch (Exception e) {
                    LogUtil.e("CropActivity", "Saving the cropped image failed", e);
                    CommonUtil.toastShow(CropActivity.this, R.string.save_failed);
                }
                // finish runs after both the success path and the catch block, so a failed save
                // still closes the screen, and the caller gets no RESULT_OK.
                finish();
            }
        });
    }

}
