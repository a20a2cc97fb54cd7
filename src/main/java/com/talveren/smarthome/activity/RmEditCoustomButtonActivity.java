/*
 * Edits one custom button of an IR remote: its name and its icon. onCreate takes the controlled
 * device from the application and the button index and sub-remote record from the Intent, then
 * looks up any stored ButtonData for that pair. A new icon comes from the in-app gallery, the
 * camera or the system image picker; camera and picker results pass through CropActivity before
 * being shown as the icon button's background. Saving runs SaveButtonTask, which creates or
 * updates the database record, writes the icon bitmap to a file named after the record id under
 * the device's MAC folder, clears that path from the image cache and closes the screen.
 */
package com.talveren.smarthome.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.common.BitMapHelpUnit;
import com.talveren.smarthome.common.BitmapUtil;
import com.talveren.smarthome.common.FileUtils;
import com.talveren.smarthome.common.Settings;
import com.talveren.smarthome.db.dao.ButtonDataDao;
import com.talveren.smarthome.db.data.ButtonData;
import com.talveren.smarthome.db.data.ManageDevice;
import com.talveren.smarthome.db.data.SubIRTableData;
import com.talveren.smarthome.view.BLAlert;
import com.talveren.smarthome.view.BLListAlert;
import com.talveren.smarthome.view.MyProgressDialog;
import com.talveren.smarthome.view.OnSingleClickListener;

import java.io.File;
import java.sql.SQLException;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class RmEditCoustomButtonActivity extends TitleActivity {
    /**
     * The camera writes its photo to this file in Settings.CACHE_PATH, and onActivityResult hands
     * the same path to the crop screen, so both uses must name the same file.
     */
    private String mTempImage = "temp_icon.png";// 定义temp头像名称
    /**
     * NONE is compared with resultCode, where 0 is Activity.RESULT_CANCELED, so a cancelled pick
     * leaves onActivityResult at once; the other constants are request codes.
     */
    private static final int NONE = 0;// 不保存文件
    private static final int PHOTOHRAPH = 1;// 拍照
    private static final int PHOTOZOOM = 2; // 缩放
    private static final int PHOTO_CODE = 3; // 结果
    private static final int PHOTO_GALLERY = 4;// 从相册中选取
    /**
     * Labels for the icon menu; a label's position is the whichButton value handled by the switch
     * in setListener.
     */
    private String[] mImageArray;
    /**
     * Taken from the Intent (default 0); together with the sub-remote id it identifies the button
     * record.
     */
    private int mButtonIndex;
    private FinalBitmap mBitmapUtils;
    private EditText mButtonNameText;
    /**
     * Stays null until a stored record is found or SaveButtonTask creates one.
     */
    private ButtonData mButtonData;
    private RelativeLayout mEditIconLayout;
    private Button mIconButton;
    private SubIRTableData mSubIRTableData;
    private ManageDevice mDevice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rm_edit_coustom_button_layout);
        setTitle(R.string.custom_info);
        setBackVisible();
        // The device's MAC becomes the folder name under which icon files are read and written.
        mDevice = (ManageDevice) GreeApplaction.mControlDevice;
        mBitmapUtils = BitMapHelpUnit.getBitmapUtils(this);
        mButtonIndex = getIntent().getIntExtra("INTENT_INDEX", 0);
        // Must not be null, because initView and SaveButtonTask both call getId on it.
        mSubIRTableData = (SubIRTableData) getIntent().getSerializableExtra("INTENT_SUB_RM");
        // Views are found before listeners attach to them, and initView runs last so it can fill
        // the views it needs.
        findView();
        setListener();
        initView();

    }

    private void findView() {
        mEditIconLayout = (RelativeLayout) findViewById(R.id.edit_device_icon_layout);
        mIconButton = (Button) findViewById(R.id.button_icon);
        mButtonNameText = (EditText) findViewById(R.id.button_name);

    }

    private void setListener() {
        setRightButtonOnClick(R.string.save, new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                // The argument 0 becomes the button type, but only when the task creates a new
                // record.
                new SaveButtonTask().execute(0);
            }
        });

        mEditIconLayout.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                // The menu shows mImageArray, so the order of that string array decides which case
                // each entry triggers.
                BLListAlert.showAlert(RmEditCoustomButtonActivity.this, "", mImageArray, null, new BLListAlert.OnAlertSelectId() {

                    @Override
                    public void onClick(int whichButton) {
                        switch (whichButton) {
                            case 0:
                                ToGallery();
                                break;
                            case 1:
                                initCamera();
                                break;
                            case 2:
                                starrtToImage();
                                break;
                            case 3:
                                addNoneButton();
                                break;
                            default:
                                break;
                        }
                    }
                }, null).show();
            }
        });
    }

    private void addNoneButton() {
        BLAlert.showAlert(this, R.string.hint_add_none_button, new BLAlert.OnAlertSelectId() {

            @Override
            public void onClick(int whichButton) {
                // Only choice 0 saves; the task then runs with type 1 in place of 0.
                if (whichButton == 0)
                    new SaveButtonTask().execute(1);
            }
        });
    }

    private void ToGallery() {
        Intent intent = new Intent();
        intent.setClass(this, GalleryActivity.class);
        // GalleryActivity returns the chosen file path in INTENT_IMAGE_PATH, handled under
        // PHOTO_GALLERY.
        startActivityForResult(intent, PHOTO_GALLERY);
    }

    private void initCamera() {
        Intent intentFromCapture = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        // With EXTRA_OUTPUT set, the full-size photo goes to the temp file and not into the result
        // Intent.
        intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(new File(Settings.CACHE_PATH, mTempImage)));
        startActivityForResult(intentFromCapture, PHOTOHRAPH);
    }

    private void starrtToImage() {
        Intent intentFromGallery = new Intent(Intent.ACTION_PICK);
        intentFromGallery.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intentFromGallery, PHOTOZOOM);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled camera, picker or crop leaves the current icon unchanged.
        if (resultCode == NONE)
            return;
        // 拍照
        if (requestCode == PHOTOHRAPH) {
            // Handled before the null check on data, since a camera given EXTRA_OUTPUT may return
            // no Intent; the image is read from the temp file.
            startPhotoZoom(null, Settings.CACHE_PATH + File.separator
                    + mTempImage);
        }

        if (data == null)
            return;

        // 读取相册缩放图片
        if (requestCode == PHOTOZOOM) {
            // The system picker returns a content Uri, so the crop screen gets a Uri and a null
            // path.
            startPhotoZoom(data.getData(), null);
        }
        // 处理结果
        if (requestCode == PHOTO_CODE && resultCode == RESULT_OK) {
            // CropActivity returns the cropped file's path in the "data" extra; the image is
            // scaled to 160x160, made round and set as the background that SaveButtonTask later
            // writes to disk.
            Bitmap bitmap = BitmapUtil.getBitmapFromFile(new File(data.getStringExtra("data")));
            // 把得到的图片绑定在控件上显示
            bitmap = BitmapUtil.changBitmapSize(bitmap, 160, 160);
            mIconButton.setBackgroundDrawable(new BitmapDrawable(BitmapUtil.toImageCircle(bitmap)));
        }

        if (requestCode == PHOTO_GALLERY && resultCode == RESULT_OK) {
            // The gallery image is loaded into the button by FinalBitmap without being cropped.
            mBitmapUtils.display(mIconButton, data.getStringExtra("INTENT_IMAGE_PATH"));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Callers give either a Uri or a file path and leave the other null; the crop size is 150 by
     * 150.
     */
    public void startPhotoZoom(Uri uri, String filePath) {
        Intent intent = new Intent();
        intent.putExtra("INTENT_CROP_X", 150);
        intent.putExtra("INTENT_CROP_Y", 150);
        intent.putExtra("INTENT_IMAGE_URI", uri);
        intent.putExtra("INTENT_IMAGE_PATH", filePath);
        intent.setClass(this, CropActivity.class);
        startActivityForResult(intent, PHOTO_CODE);
    }

    private void initView() {
        // Default menu labels; a new button opened with INTENT_ACTION true gets custom_icon_array
        // in their place.
        mImageArray = getResources().getStringArray(R.array.change_icon_array);
        try {
            ButtonDataDao buttonDataDao = new ButtonDataDao(getHelper());
            mButtonData = buttonDataDao.checkButtonExist(mSubIRTableData.getId(), mButtonIndex);
            if (mButtonData != null) {
                // Icon files live at IR_DATA_PATH/<MAC>/<icon name>, the same path SaveButtonTask
                // writes.
                mBitmapUtils.display(mIconButton, Settings.IR_DATA_PATH + File.separator + mDevice.getMac()
                        + File.separator + mButtonData.getIcon());
                mButtonNameText.setText(mButtonData.getName());
            } else {
                if (getIntent().getBooleanExtra("INTENT_ACTION", false)) {
                    mImageArray = getResources().getStringArray(R.array.custom_icon_array);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * The Integer argument is the button type, used only when a new record is made.
     */
    class SaveButtonTask extends AsyncTask<Integer, Void, Void> {
        MyProgressDialog myProgressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is created in onPreExecute so that it is shown on the UI thread before
            // the background work starts.
            myProgressDialog = MyProgressDialog.createDialog(RmEditCoustomButtonActivity.this);
            myProgressDialog.setMessage(R.string.saving);
            myProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Integer... params) {
            try {
                ButtonDataDao buttonDataDao = new ButtonDataDao(getHelper());
                if (mButtonData == null) {
                    mButtonData = new ButtonData();
                    // The new id is one past the id of the last row returned, e.g. a last id of 7
                    // gives 8; an empty table gives 1.
                    List<ButtonData> list = buttonDataDao.queryForAll();
                    if (list == null || list.isEmpty()) {
                        mButtonData.setId(1L);
                    } else {
                        mButtonData.setId(list.get(list.size() - 1).getId() + 1L);
                    }

                    // The order is one past that of the last custom button under this sub-remote,
                    // e.g. 3 gives 4; with none found, the order keeps its default.
                    List<ButtonData> modeList = buttonDataDao.queryCoustomButtonBySubId(mSubIRTableData.getId());
                    if (modeList != null && !modeList.isEmpty()) {
                        mButtonData.setOrder(modeList.get(modeList.size() - 1).getOrder() + 1);
                    }
                    mButtonData.setType(params[0]);
                    mButtonData.setIndex(mButtonIndex);
                    mButtonData.setSubRmId(mSubIRTableData.getId());
                }
                // The icon name follows the id, e.g. id 8 gives button_8.png, so saving again
                // replaces the same file.
                mButtonData.setIcon("button_" + mButtonData.getId() + ".png");
                mButtonData.setName(mButtonNameText.getText().toString());
                // A record with this id is updated if it exists and inserted otherwise.
                buttonDataDao.createOrUpdate(mButtonData);
            } catch (Exception e) {
                e.printStackTrace();
            }

            String path = Settings.IR_DATA_PATH + File.separator + mDevice.getMac()
                    + File.separator
                    + mButtonData.getIcon();

            // Whatever bitmap the icon button's background holds is written to the record's icon
            // path.
            FileUtils.saveBitmapToFile(((BitmapDrawable) mIconButton.getBackground()).getBitmap(), path);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Clearing both caches for the path makes the next display load the newly written
            // file, not the old cached image.
            myProgressDialog.dismiss();
            try {
                String path = Settings.IR_DATA_PATH + File.separator + mDevice.getMac()
                        + File.separator
                        + mButtonData.getIcon();
                mBitmapUtils.clearCache(path);
                mBitmapUtils.clearMemoryCache(path);
            } catch (Exception e) {
            }
            back();
        }
    }

    /**
     * 
     * GridView的适配器
     * 
     */

    class IconAdapter extends BaseAdapter {
        /**
         * getItem and getView build the same path, assets/<folder>/<name>, for each entry.
         */
        String[] iconList;
        String folder;

        public IconAdapter(String folder, String[] iconList) {
            this.folder = folder;
            this.iconList = iconList;
        }

        @Override
        public int getCount() {
            return iconList.length;
        }

        @Override
        public String getItem(int position) {
            return "assets" + File.separator + folder + File.separator + iconList[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A recycled row keeps its ViewHolder in the tag, so findViewById runs only when a row
            // is first inflated.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.icon_gridview_item_layout, null);
                viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            mBitmapUtils.display(viewHolder.icon, "assets" + File.separator + folder + File.separator + iconList[position]);
            return convertView;
        }

        class ViewHolder {
            ImageView icon;
        }
    }

    /**
     * ViewPager适配器
     * 
     */
    public class MyViewPagerAdapter extends PagerAdapter {
        /**
         * Each page is a ready-made View from this list, addressed by position.
         */
        private List<View> myViewList;

        public MyViewPagerAdapter(List<View> mListViews) {
            myViewList = mListViews;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(myViewList.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // instantiateItem returns the View itself as the page key, which is why
            // isViewFromObject compares by identity.
            container.addView(myViewList.get(position), 0);
            return myViewList.get(position);
        }

        @Override
        public int getCount() {
            return myViewList.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }

}
