/*
 * Creates a new scene or edits an existing one: its name, its icon, and an ordered list of device
 * steps, each with a delay and a list of commands. onCreate takes the scene from the intent, and
 * querySceneContent loads its steps from the database, or gives a new scene the next free id.
 * Choosing a device for a step goes through SelectDeviceActivity, and the result comes back
 * through onActivityResult or onNewIntent into addScenItem. The icon comes from the camera or
 * gallery and passes through CropActivity. SaveSceneTask rewrites the scene, its steps, their
 * commands and the icon file, then leaves the screen.
 */
package com.talveren.smarthome.activity.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.talveren.common.entity.SettingsEntity;
import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.common.util.BitMapHelpUtil;
import com.talveren.common.util.BitmapUtil;
import com.talveren.common.util.CommonUtil;
import com.talveren.common.util.FileUtil;
import com.talveren.common.util.LogUtil;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.base.TitleActivity;
import com.talveren.smarthome.db.dao.SceneContentCmdDataDao;
import com.talveren.smarthome.db.dao.SceneContentDataDao;
import com.talveren.smarthome.db.dao.SceneDataDao;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.db.entity.SceneContentCmdEntity;
import com.talveren.smarthome.db.entity.SceneContentEntity;
import com.talveren.smarthome.db.entity.SceneEntity;
import com.talveren.smarthome.db.entity.SubDeviceEntity;
import com.talveren.smarthome.util.SceneUtil;
import com.talveren.smarthome.view.BLListAlert;
import com.talveren.smarthome.view.BLTimerAlert;
import com.talveren.smarthome.view.MyProgressDialog;

import java.io.File;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * Shares mContentList with its adapter, and relies on mEditPosition being set before a device
 * selection returns.
 */
public class SceneEditActivity extends TitleActivity {

    /** 拍照 */
    private static final int PHOTOHRAPH = 1;
    /** 相册 */
    private static final int PHOTOZOOM = 2;
    /** 裁减 */
    private static final int PHOTO_CODE = 3;
    /** 选择设备 */
    private static final int ADD_SCENE = 4;

    /**
     * Zero equals Activity.RESULT_CANCELED, so resultCode != NONE means the picker or camera was
     * not cancelled.
     */
    private static final int NONE = 0;
    /**
     * Marks mEditPosition as "append a new step". Integer.MAX_VALUE can never be a real list
     * index.
     */
    private static final int ADD_TAG = Integer.MAX_VALUE;
    private EditText mSceneNameView;
    private Button mSceneIconView;
    private ListView mSceneListView;
    private Button mAddSceneView;
    private TextView mAddSceneHintView;
    private ScrollView mSceneContentLayout;

    private SceneEntity mSceneData;
    private SceneContentAdapter mSceneContentAdapter;
    /**
     * The adapter is built on this same list, so changes show once notifyDataSetChanged is called.
     */
    private List<SceneContentEntity> mContentList = new ArrayList<SceneContentEntity>();

    /**
     * The camera writes to this file name under the cache path, and the crop step reads the same
     * path back.
     */
    private final String mTempImage = "temp_image.png";
    private FinalBitmap mBitmapUtils;
    /**
     * Holds the index of the step being replaced or inserted at, or ADD_TAG. addScenItem reads it
     * when a selection returns.
     */
    private int mEditPosition = 0;
    /**
     * When true, a returned selection is inserted at mEditPosition instead of replacing the step
     * there.
     */
    private boolean mInsertScene = false;
    /**
     * Holds the number of stored scenes, plus one when the scene is new. Saving is refused when it
     * exceeds 16.
     */
    private int mSceneCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scene_edit_layout);
        setBackVisible();
        mBitmapUtils = BitMapHelpUtil.getBitmapUtils(this);
        // A missing extra means a new scene; querySceneContent then fills mSceneData.
        mSceneData = (SceneEntity) getIntent().getSerializableExtra("INTENT_SCENE");
        if (mSceneData == null) {
            setTitle(R.string.new_create_scene);
        } else {
            setTitle(R.string.edit_scene);
        }
        findView();
        setListener();
        // Must run before the adapter is built and before initSceneView, because it fills
        // mContentList and creates mSceneData when it is null.
        querySceneContent();
        mSceneContentAdapter = new SceneContentAdapter(this, mContentList);
        mSceneListView.setAdapter(mSceneContentAdapter);
        initSceneView();
    }

    private void findView() {
        mSceneIconView = (Button) findViewById(R.id.scene_icon);
        mSceneNameView = (EditText) findViewById(R.id.scene_name);
        mAddSceneView = (Button) findViewById(R.id.add_scene_btn);
        mSceneListView = (ListView) findViewById(R.id.scene_listview);
        mAddSceneHintView = (TextView) findViewById(R.id.scene_edit_hint);
        mSceneContentLayout = (ScrollView) findViewById(R.id.scene_content_layout);
        mSceneNameView.addTextChangedListener(mTextWatcher);
    }

    private void setListener() {
        mSceneIconView.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                popShow();
            }
        });
        setRightButtonOnClick(R.string.save, new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                // Checks run in order: an empty name is reported first, then the scene count
                // limit; only then does the save task start.
                if (TextUtils.isEmpty(mSceneNameView.getText().toString())) {
                    CommonUtil.toastShow(SceneEditActivity.this, R.string.err_null_name);
                } else if (mSceneCount > 16) {
                    CommonUtil.toastShow(SceneEditActivity.this, R.string.error_max_16);
                } else {
                    new SaveSceneTask().execute();
                }
            }
        });
    }

    /**
     * Starts device selection for a new step that goes at the end of the list.
     */
    public void addScene(View view) {
        editSceneCmd(ADD_TAG);
    }

    /**
     * Stores the target index before launching, so the returned result can be applied to the right
     * step.
     */
    private void editSceneCmd(int position) {
        mEditPosition = position;
        Intent intent = new Intent();
        intent.putExtra("INTENT_SCENE", mSceneData);
        intent.setClass(this, SelectDeviceActivity.class);
        startActivityForResult(intent, ADD_SCENE);
    }

    /**
     * Handles the same extras as an ADD_SCENE result, using the mEditPosition left by the last
     * editSceneCmd call. Any device that is not a SubDeviceEntity is cast to ManageDeviceEntity.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ArrayList<SceneContentCmdEntity> cmdList = (ArrayList<SceneContentCmdEntity>) intent
                .getSerializableExtra("INTENT_ACTION");
        String name = intent.getStringExtra("INTENT_NAME");
        Serializable device = intent.getSerializableExtra("INTENT_DEVICE");
        if (device instanceof SubDeviceEntity) {
            addScenItem(cmdList, ((SubDeviceEntity) device).getMac(), ((SubDeviceEntity) device).getId(), name);
        } else {
            addScenItem(cmdList, ((ManageDeviceEntity) device).getMac(), null, name);
        }
    }

    /**
     * Two separate checks: one handles a device selection, the other the icon flow of camera,
     * gallery and crop.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == ADD_SCENE) {
                ArrayList<SceneContentCmdEntity> cmdList = (ArrayList<SceneContentCmdEntity>) data
                        .getSerializableExtra("INTENT_ACTION");
                String name = data.getStringExtra("INTENT_NAME");
                Serializable device = data.getSerializableExtra("INTENT_DEVICE");
                if (device instanceof SubDeviceEntity) {
                    addScenItem(cmdList, ((SubDeviceEntity) device).getMac(), ((SubDeviceEntity) device).getId(), name);
                } else {
                    addScenItem(cmdList, ((ManageDeviceEntity) device).getMac(), null, name);
                }
            }
        }

        // The camera returns no data, so its image is read from the temp file. A gallery result
        // carries a Uri. The crop result carries a file path in the "data" extra.
        if (resultCode != NONE) {
            if (requestCode == PHOTOHRAPH) {
                startPhotoZoom(null, SettingsEntity.CACHE_PATH + File.separator + mTempImage);
            }

            if (data != null) {
                if (requestCode == PHOTOZOOM) {
                    startPhotoZoom(data.getData(), null);
                }

                if (requestCode == PHOTO_CODE && resultCode == RESULT_OK) {
                    mSceneIconView.setBackgroundDrawable(new BitmapDrawable(BitmapUtil.getBitmapFromFile(new File(data
                            .getStringExtra("data")))));
                }
            }
        }
    }

    /**
     * Replaces the fields of an existing step or creates a new one. For example, with
     * mEditPosition 2 and mInsertScene false, step 2 gets the new commands, name, mac and
     * sub-device id but keeps its own id and delay. With ADD_TAG, a new step is appended.
     */
    private void addScenItem(ArrayList<SceneContentCmdEntity> cmdList, String mac, String subDeviceTableID, String name) {
        if (mEditPosition != ADD_TAG && !mInsertScene) {
            SceneContentEntity sceneContentData = mContentList.get(mEditPosition);
            sceneContentData.setCmdList(cmdList);
            sceneContentData.setName(name);
            sceneContentData.setMac(mac);
            sceneContentData.setSubDeviceTableID(subDeviceTableID);
        } else {
            SceneContentEntity sceneContentData = new SceneContentEntity();
            sceneContentData.setCmdList(cmdList);
            // A new step starts with a 500 ms gap, which the list shows as 0.5 seconds.
            sceneContentData.setDelay(500);
            sceneContentData.setName(name);
            sceneContentData.setMac(mac);
            // The scene id links the step to its scene when it is saved.
            sceneContentData.setSceneId(mSceneData.getId());
            sceneContentData.setSubDeviceTableID(subDeviceTableID);

            // In the insert case a real index shifts the later steps down by one.
            if (mEditPosition == ADD_TAG) {
                mContentList.add(sceneContentData);
            } else {
                mContentList.add(mEditPosition, sceneContentData);
            }
        }
        mSceneContentAdapter.notifyDataSetChanged();
        // Switches between the empty hint and the step list.
        initView();
    }

    /**
     * Keeps the scene name within 20 UTF-8 bytes. ASCII letters take 1 byte each; many CJK
     * characters take 3, so a seventh such character gives 21 bytes and is rejected.
     */
    TextWatcher mTextWatcher = new TextWatcher() {
        private CharSequence temp;// 监听前的文本
        private int editStart;// 光标开始位置
        private int editEnd;// 光标结束位置

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            byte[] bytes = null;
            try {
                bytes = s.toString().getBytes("utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            editStart = mSceneNameView.getSelectionStart();
            editEnd = mSceneNameView.getSelectionEnd();
            if (bytes.length > 20) {
                CommonUtil.toastShow(SceneEditActivity.this, R.string.edittext_input_length_limit);
                // Removes the character just before the cursor, that is, the one just typed.
                // Changing and resetting the text calls this watcher again, so the length is
                // checked once more.
                s.delete(editStart - 1, editEnd);
                int tempSelection = editStart;
                mSceneNameView.setText(s);
                // Puts the cursor back where the deletion happened, not at the end.
                mSceneNameView.setSelection(tempSelection);
            }
        }
    };

    /**
     * A new scene takes the last listed id plus one; for example, with ids 1, 2, 5 it gets 6 and
     * the icon "6.png". With no scenes it gets id 1.
     */
    private void querySceneContent() {
        try {
            SceneDataDao sceneDataDao = new SceneDataDao(getHelper());
            List<SceneEntity> sceneList = sceneDataDao.querySceneOrderById();
            mSceneCount = sceneList.size();
            if (mSceneData == null) {
                mSceneData = new SceneEntity();
                if (sceneList.isEmpty()) {
                    mSceneData.setId(1);
                } else {
                    mSceneData.setId(sceneList.get(sceneList.size() - 1).getId() + 1);// 递增id
                }
                mSceneData.setIcon(mSceneData.getId() + ".png");
                mSceneCount++;
            }
            mContentList.clear();
            SceneContentDataDao sceneContentDataDao = new SceneContentDataDao(getHelper());
            // Loads the steps of this scene, then attaches each step's commands by looking them up
            // with the step's id.
            mContentList.addAll(sceneContentDataDao.querySceneContentBySceneId(mSceneData.getId()));

            SceneContentCmdDataDao cmdDataDao = new SceneContentCmdDataDao(getHelper());
            for (int i = 0; i < mContentList.size(); i++) {
                mContentList.get(i).setCmdList(cmdDataDao.queryCmdContentByCmdId(mContentList.get(i).getId()));
            }
        } catch (Exception e) {

        }
    }

    /**
     * Option 0 opens the camera and option 1 opens the gallery; any other index does nothing.
     */
    private void popShow() {
        // 组合的ActionSheet,获取点击索引
        String[] list = getResources().getStringArray(R.array.chose_picture_array);
        BLListAlert.showAlert(this, "", list, null, new BLListAlert.OnAlertSelectId() {

            @Override
            public void onClick(int whichButton) {
                switch (whichButton) {
                    case 0:
                        initCamera();
                        break;
                    case 1:
                        starrtToImage();
                        break;
                }
            }
        }, null).show();
    }

    /**
     * The full-size image is written to the temp cache file rather than returned in the intent.
     */
    private void initCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(new File(SettingsEntity.CACHE_PATH, mTempImage)));
        startActivityForResult(intent, PHOTOHRAPH);
    }

    private void starrtToImage() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, PHOTOZOOM);
    }

    /**
     * Refreshes the empty or filled layout each time the screen comes back.
     */
    @Override
    protected void onResume() {
        super.onResume();
        initView();
    }

    private void initView() {
        if (mContentList.isEmpty()) {
            mAddSceneView.setVisibility(View.VISIBLE);
            mAddSceneHintView.setVisibility(View.VISIBLE);
            mSceneContentLayout.setVisibility(View.GONE);
        } else {
            mSceneContentLayout.setVisibility(View.VISIBLE);
            mAddSceneView.setVisibility(View.GONE);
            mAddSceneHintView.setVisibility(View.GONE);
        }
    }

    /**
     * Each shown call passes exactly one of uri or filePath. The 320 by 84 crop size matches the
     * size the icon is scaled to when saved.
     */
    public void startPhotoZoom(Uri uri, String filePath) {
        Intent intent = new Intent();
        intent.putExtra("INTENT_CROP_X", 320);
        intent.putExtra("INTENT_CROP_Y", 84);
        intent.putExtra("INTENT_IMAGE_URI", uri);
        intent.putExtra("INTENT_IMAGE_PATH", filePath);
        intent.setClass(this, CropActivity.class);
        startActivityForResult(intent, PHOTO_CODE);
    }

    private void initSceneView() {
        try {
            String sceneName;
            // An unnamed scene shows a placeholder name, with the cursor placed after it.
            if (TextUtils.isEmpty(mSceneData.getName())) {
                sceneName = getString(R.string.scene_name);
            } else {
                sceneName = mSceneData.getName();
            }
            mSceneNameView.setText(sceneName);
            mSceneNameView.setSelection(sceneName.length());
            // For the icon "0.png", a missing file is first created from the bundled default
            // drawable, so the decode that follows finds a file.
            if (mSceneData.getIcon().equals("0.png")) {
                File file = new File(SettingsEntity.SCENE_ICON_PATH + File.separator + mSceneData.getIcon());
                if (!file.exists()) {
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.scene_default_icon);
                    FileUtil.saveBitmapToFile(bitmap,
                            SettingsEntity.SCENE_ICON_PATH + File.separator + mSceneData.getIcon());
                }
                Bitmap imageBitmap = BitmapFactory.decodeFile(SettingsEntity.SCENE_ICON_PATH + File.separator
                        + mSceneData.getIcon());
                mSceneIconView.setBackgroundDrawable(new BitmapDrawable(getResources(), imageBitmap));
            } else {
                // For any other icon, the button keeps its layout background when no file exists
                // yet.
                File file = new File(SettingsEntity.SCENE_ICON_PATH + File.separator + mSceneData.getIcon());
                if (file.exists()) {
                    Bitmap imageBitmap = BitmapFactory.decodeFile(SettingsEntity.SCENE_ICON_PATH + File.separator
                            + mSceneData.getIcon());
                    mSceneIconView.setBackgroundDrawable(new BitmapDrawable(getResources(), imageBitmap));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Renders each step with its name and its delay before sending. The item id is simply the row
     * position.
     */
    private class SceneContentAdapter extends ArrayAdapter<SceneContentEntity> {

        public SceneContentAdapter(Context context, List<SceneContentEntity> objects) {
            super(context, 0, objects);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.scene_list_item_layout, parent, false);
                viewHolder.sceneItemName = (TextView) convertView.findViewById(R.id.scene_item_name);
                viewHolder.sceneItemTime = (TextView) convertView.findViewById(R.id.scene_item_time);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // The first row's delay is forced to 0 and hidden. Because this writes to the entity,
            // whichever step is first at save time is stored with delay 0.
            if (position == 0) {
                getItem(position).setDelay(0);
                viewHolder.sceneItemTime.setVisibility(View.GONE);
            } else {
                viewHolder.sceneItemTime.setVisibility(View.VISIBLE);
            }

            // Converts milliseconds to seconds for display; for example, 1500 becomes 1.5.
            viewHolder.sceneItemTime.setText(getString(R.string.format_scene_time, (getItem(position).getDelay() / 1000F)));
            viewHolder.sceneItemName.setText(SceneUtil.getSceneOrderName(getItem(position)));
            viewHolder.sceneItemTime.setOnClickListener(new OnSingleClickListener() {

                @Override
                public void doOnClick(View v) {
                    showEidtTimeAlert(position);
                }
            });
            return convertView;
        }

        /**
         * 修改设备发送间隔时间
         *
         * @param position
         */
        private void showEidtTimeAlert(final int position) {
            BLTimerAlert.showAlert(SceneEditActivity.this,
                    getItem(position).getDelay() / 1000F, 0, 60.5F, 0.5F,
                    new BLTimerAlert.OnAlertClick() {
                        @Override
                        public void onClick(String value) {
                            getItem(position).setDelay((int) (Float.parseFloat(value) * 1000));
                            notifyDataSetChanged();
                        }
                    });
        }

        class ViewHolder {
            TextView sceneItemName;
            TextView sceneItemTime;
        }
    }

    /**
     * Shows a progress dialog that can't be dismissed by touch, writes the scene in the
     * background, then dismisses the dialog and leaves the screen.
     */
    class SaveSceneTask extends AsyncTask<Void, Void, Void> {
        MyProgressDialog myProgressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            myProgressDialog = MyProgressDialog.createDialog(SceneEditActivity.this);
            myProgressDialog.setCanceledOnTouchOutside(false);
            myProgressDialog.setMessage(getString(R.string.saving));
            myProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                mSceneData.setName(mSceneNameView.getText().toString());
                // The scene's order is set to its id.
                mSceneData.setOrder(mSceneData.getId());
                SceneDataDao sceneDataDao = new SceneDataDao(getHelper());
                sceneDataDao.createOrUpdate(mSceneData);
                SceneContentCmdDataDao cmdDataDao = new SceneContentCmdDataDao(getHelper());
                SceneContentDataDao sceneContentDataDao = new SceneContentDataDao(getHelper());
                // Deleting all stored steps of the scene before rewriting them keeps removed or
                // reordered steps from staying in the table.
                sceneContentDataDao.deleteSceneContentBySceneId(mSceneData.getId());
                for (int i = 0; i < mContentList.size(); i++) {
                    LogUtil.e("pm", "mContentList.size():" + mContentList.size() + "\\" + i);
                    SceneContentEntity sceneContentData = mContentList.get(i);
                    // The list position becomes the stored order of the step.
                    sceneContentData.setOrder(i);
                    // The table is queried again on each pass, because the row saved in the
                    // previous pass changes the last id. For example, if the last id is 10, the
                    // steps get 11, 12 and so on.
                    List<SceneContentEntity> list = sceneContentDataDao.queryForAll();
                    if (list.isEmpty()) {
                        sceneContentData.setId(1);
                    } else {
                        sceneContentData.setId(list.get(list.size() - 1).getId() + 1);// 递增id
                    }
                    sceneContentDataDao.createOrUpdate(sceneContentData);

                    LogUtil.e("pm", "null pointer exception:" + JSON.toJSONString(mContentList));
                    if (mContentList.get(i) != null && mContentList.get(i).getCmdList().size() != 0) {
                        for (int j = 0; j < mContentList.get(i).getCmdList().size(); j++) {
                            // Each command is linked to its step's newly assigned id before it is
                            // written.
                            mContentList.get(i).getCmdList().get(j).setSceneContentId(mContentList.get(i).getId());
                            cmdDataDao.createOrUpdate(mContentList.get(i).getCmdList().get(j));
                        }
                    }
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }

            // The icon is taken from the button background and scaled to 320 by 84 before it is
            // written.
            Drawable drawable = mSceneIconView.getBackground();
            Bitmap bitmap = BitmapUtil.changBitmapSize(((BitmapDrawable) drawable).getBitmap(), 320, 84);
            // Both branches write to the same path; only a non-empty icon name also sets the
            // default scene tag in the settings.
            if (TextUtils.isEmpty(mSceneData.getIcon())) {
                FileUtil.saveBitmapToFile(bitmap,
                        SettingsEntity.SCENE_ICON_PATH + File.separator + mSceneData.getIcon());
            } else {

                FileUtil.saveBitmapToFile(bitmap,
                        SettingsEntity.SCENE_ICON_PATH + File.separator + mSceneData.getIcon());
                GreeApplaction.mSettingUnit.setDefaultSceneTag(true);
            }
            // Clears the cached bitmap for this path in both caches, so other screens load the new
            // icon file.
            mBitmapUtils.clearCache(SettingsEntity.SCENE_ICON_PATH + File.separator + mSceneData.getIcon());
            mBitmapUtils.clearMemoryCache(SettingsEntity.SCENE_ICON_PATH + File.separator + mSceneData.getIcon());
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            myProgressDialog.dismiss();
            back();
        }

    }

    /**
     * Also hides the soft keyboard when leaving.
     */
    @Override
    public void back() {
        super.back();
        closeInputMethod();
    }

    // 隐藏输入法方法
    private void closeInputMethod() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard only when some view has focus and is attached to a window.
        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
