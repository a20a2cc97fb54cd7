/*
 * Lets the user create or edit a scene: its name, a 320×84 icon, and an ordered list of content
 * items, each with a device, a command list and a delay. onCreate loads the scene and its items
 * and commands from the database through querySceneContent, then binds the shared mContentList to
 * SceneContentAdapter. Items come back from SelectDeviceActivity through onActivityResult or
 * onNewIntent into addScenItem. The icon passes from the camera or gallery through CropActivity.
 * Save runs SaveSceneTask, which rewrites the scene, its items and their commands, writes the icon
 * file, then closes the screen.
 */
package com.talveren.smarthome.activity;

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
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talveren.smarthome.R;
import com.talveren.smarthome.common.BitMapHelpUnit;
import com.talveren.smarthome.common.BitmapUtil;
import com.talveren.smarthome.common.CommonUnit;
import com.talveren.smarthome.common.FileUtils;
import com.talveren.smarthome.common.LogUnit;
import com.talveren.smarthome.common.Settings;
import com.talveren.smarthome.db.dao.SceneContentCmdDataDao;
import com.talveren.smarthome.db.dao.SceneContentDataDao;
import com.talveren.smarthome.db.dao.SceneDataDao;
import com.talveren.smarthome.db.data.ManageDevice;
import com.talveren.smarthome.db.data.SceneContentCmdData;
import com.talveren.smarthome.db.data.SceneContentData;
import com.talveren.smarthome.db.data.SceneData;
import com.talveren.smarthome.db.data.SubDevice;
import com.talveren.smarthome.util.SceneTool;
import com.talveren.smarthome.view.BLListAlert;
import com.talveren.smarthome.view.BLTimerAlert;
import com.talveren.smarthome.view.MyProgressDialog;
import com.talveren.smarthome.view.OnSingleClickListener;

import java.io.File;
import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class SceneEditActivity extends TitleActivity {

	private Button mSceneIconView, mAddSceneView;
	private EditText mSceneNameView;
	/**
	 * Shared with the adapter, so the list index is the item's position on screen and becomes its
	 * stored order when saved.
	 */
	private List<SceneContentData> mContentList = new ArrayList<SceneContentData>();
	private SceneData mSceneData;
	private SceneContentAdapter mSceneContentAdapter;
	/**
	 * Scenes already in the database, plus one when a new scene is being built. With 16 stored, a
	 * new scene makes 17 and save is refused; editing one of them keeps 16 and is allowed.
	 */
	private int mSceneCount;
	private ListView mSceneListView;
	private TextView mAddSceneHintView;
	private ScrollView mSceneContentLayout;
	/**
	 * Request code for SelectDeviceActivity, kept apart from the photo codes 1 to 3 so
	 * onActivityResult can tell the flows apart.
	 */
	private static final int ADD_SCENE = 4;
	// 无返回结果
	private static final int NONE = 0;
	// 拍照
	private static final int PHOTOHRAPH = 1;
	// 本地相册
	private static final int PHOTOZOOM = 2;
	// 裁剪结果
	private static final int PHOTO_CODE = 3;
	// 照片缓存文件
	private final String mTempImage = "temp_image.png";
	/**
	 * Sentinel for mEditPosition meaning "append at the end"; no real list index can reach
	 * Integer.MAX_VALUE.
	 */
	private static final int ADD_TAG = Integer.MAX_VALUE;
	// 缓存
	private FinalBitmap mBitmapUtils;
	/**
	 * Written by editSceneCmd before SelectDeviceActivity starts and read by addScenItem when the
	 * result comes back.
	 */
	private int mEditPosition = 0;
	/**
	 * When true, addScenItem inserts a new item at mEditPosition instead of overwriting the item
	 * there.
	 */
	private boolean mInsertScene = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.scene_edit_layout);
		setBackVisible();

		mBitmapUtils = BitMapHelpUnit.getBitmapUtils(this);

		// A null extra means a new scene; querySceneContent then builds the SceneData object.
		mSceneData = (SceneData) getIntent().getSerializableExtra(
				"INTENT_SCENE");

		if (null == mSceneData) {
			setTitle(R.string.new_create_scene);
		} else {
			setTitle(R.string.edit_scene);
		}

		findView();

		setListener();

		// Must run before the adapter and initSceneView, both of which use mSceneData, which this
		// call creates for a new scene.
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
	}

	private void setListener() {
		mSceneIconView.setOnClickListener(new OnSingleClickListener() {
			public void doOnClick(View view) {
				popShow();
			};
		});

		setRightButtonOnClick(R.string.save, new OnSingleClickListener() {
			@Override
			public void doOnClick(View view) {
				if (TextUtils.isEmpty(mSceneNameView.getText().toString())) {
					CommonUnit.toastShow(SceneEditActivity.this,
							R.string.err_null_name);
					return;
				}
				// Checked against the count taken when the screen opened, not re-queried at save
				// time.
				if (mSceneCount > 16) {
					CommonUnit.toastShow(SceneEditActivity.this,
							R.string.error_max_16);
					return;
				}
				new SaveSceneTask().execute();

			}
		});
	}

	/**
	 * Shows a non-cancellable dialog on the UI thread, does the database and file writes in the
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
			
		};

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				mSceneData.setName(mSceneNameView.getText().toString());
				// The display order of the scene is simply its id.
				mSceneData.setOrder(mSceneData.getId());
				SceneDataDao sceneDataDao;
				sceneDataDao = new SceneDataDao(getHelper());
				sceneDataDao.createOrUpdate(mSceneData);

				SceneContentCmdDataDao sceneContentCmdDataDao = new SceneContentCmdDataDao(
						getHelper());

				SceneContentDataDao sceneContentDataDao = new SceneContentDataDao(
						getHelper());

				// All stored items of this scene are deleted first, so the saved rows match
				// mContentList exactly, in list order.
				sceneContentDataDao.deleteSceneContentBySceneId(mSceneData
						.getId());

				for (int i = 0; i < mContentList.size(); i++) {
					SceneContentData contentData = mContentList.get(i);
					contentData.setOrder(i);
					// Re-queried on every pass so each item gets one more than the last row's id.
					// If the last id is 7, the first item gets 8 and the next pass sees 8 and
					// assigns 9.
					List<SceneContentData> list = sceneContentDataDao.queryForAll();
					if (list.isEmpty()) {
						contentData.setId(1);
					} else {
						contentData.setId(list.get(list.size() - 1).getId() + 1);
					}
					
					sceneContentDataDao.createOrUpdate(contentData);
					
					// Each command is tied to the id its item was just given, so the stored
					// commands follow the renumbered item.
					for(int j = 0;j < mContentList.get(i).getCmdList().size();j++){
						mContentList.get(i).getCmdList().get(j).setSceneContentId(mContentList.get(i).getId());
						sceneContentCmdDataDao.createOrUpdate(mContentList.get(i).getCmdList().get(j));
					}
				}

			} catch (SQLException e) {
				e.printStackTrace();
			}

			// 保存图片的资源
			Drawable drawable = (Drawable) mSceneIconView.getBackground();
			Bitmap mNewBitmap = BitmapUtil.changBitmapSize(
					((BitmapDrawable) drawable).getBitmap(), 320, 84);
			FileUtils.saveBitmapToFile(mNewBitmap, Settings.SCENE_ICON_PATH
					+ File.separator + mSceneData.getIcon());
			// Both FinalBitmap caches for this path are cleared so later loads read the new file,
			// not the old image.
			mBitmapUtils.clearCache(Settings.SCENE_ICON_PATH + File.separator
					+ mSceneData.getIcon());
			mBitmapUtils.clearMemoryCache(Settings.SCENE_ICON_PATH
					+ File.separator + mSceneData.getIcon());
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
	 * Takes a View so it can serve as a click handler; it starts the append flow.
	 */
	public void addScene(View view) {
		editSceneCmd(ADD_TAG);
	}

	// 编辑命令
	private void editSceneCmd(int position) {
		// The position is remembered here because the chosen commands only arrive later, in a
		// separate callback.
		mEditPosition = position;
		Intent intent = new Intent();
		intent.putExtra("INTENT_SCENE", mSceneData);
		intent.setClass(this, SelectDeviceActivity.class);
		startActivityForResult(intent, ADD_SCENE);
	}

	/**
	 * Handles the same extras as the ADD_SCENE result. A SubDevice supplies both its MAC and its
	 * table id; any other device is cast to ManageDevice and gives no table id.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		LogUnit.i(">>>>>>>>>>>>>>>", "onNewIntent");
		ArrayList<SceneContentCmdData> cmd = (ArrayList<SceneContentCmdData>) intent
				.getSerializableExtra("INTENT_ACTION");
		String className = intent.getStringExtra("INTENT_NAME");
		Serializable serializable = intent.getSerializableExtra("INTENT_DEVICE");
		if (serializable instanceof SubDevice) {
			addScenItem(cmd, ((SubDevice) serializable).getMac(),((SubDevice) serializable).getId(), className);
		} else {
			addScenItem(cmd, ((ManageDevice) serializable).getMac(),null, className);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 编辑命令回来的数据
		if (RESULT_OK == resultCode && ADD_SCENE == requestCode) {
			ArrayList<SceneContentCmdData> cmd = (ArrayList<SceneContentCmdData>) data
					.getSerializableExtra("INTENT_ACTION");
			String className = data.getStringExtra("INTENT_NAME");
			Serializable serializable = data.getSerializableExtra("INTENT_DEVICE");
			if (serializable instanceof SubDevice) {
				addScenItem(cmd, ((SubDevice) serializable).getMac(),((SubDevice) serializable).getId(), className);
			} else {
				addScenItem(cmd, ((ManageDevice) serializable).getMac(),null, className);
			}
		}

		// NONE is 0, the same value as RESULT_CANCELED, so a cancelled picker or camera stops
		// here.
		if (resultCode == NONE)
			return;
		// 相机回来
		if (requestCode == PHOTOHRAPH) {
			// 设置文件保持路径

			startPhotoZoom(
					null,
					Settings.CACHE_PATH + File.separator + mTempImage);
		}
		
		if (data == null)
			return;

		// 直接读取相册回来的数据
		if (requestCode == PHOTOZOOM) {
			// Gallery results give a content Uri; the path argument stays null.
			startPhotoZoom(data.getData(),null);
		}

		// 处理结果
		if (requestCode == PHOTO_CODE) {
			// 显示图片
			if (data != null && resultCode == RESULT_OK) {
				// CropActivity returns the file path of the cropped image in the "data" extra.
				mSceneIconView.setBackgroundDrawable(new BitmapDrawable(
						BitmapUtil
								.getBitmapFromFile(new File(data
										.getStringExtra("data")))));
			}
		}
	}

	// 添加场景命令数据
	private void addScenItem(ArrayList<SceneContentCmdData> cmd, String mac,String subDeviceTableID,
			String className) {
		// Three cases: append when mEditPosition is ADD_TAG, insert at mEditPosition when
		// mInsertScene is set, otherwise overwrite the item at mEditPosition.
		if (mEditPosition == ADD_TAG || mInsertScene) {
			SceneContentData sceneContentData = new SceneContentData();
			sceneContentData.setCmdList(cmd);
			// New items start with a 500 ms delay. The adapter forces the first item's delay to 0.
			sceneContentData.setDelay(500);
			sceneContentData.setName(className);
			sceneContentData.setMac(mac);
			sceneContentData.setSceneId(mSceneData.getId());
			sceneContentData.setSubDeviceTableID(subDeviceTableID);
			if(mEditPosition == ADD_TAG){
				mContentList.add(sceneContentData);
			}else{
				mContentList.add(mEditPosition, sceneContentData);
			}
		} else {
			// Overwriting keeps the item's id, scene id and delay, and replaces only its device
			// and commands.
			SceneContentData sceneContentData = mContentList.get(mEditPosition);
			sceneContentData.setCmdList(cmd);
			sceneContentData.setName(className);
			sceneContentData.setMac(mac);
			sceneContentData.setSubDeviceTableID(subDeviceTableID);
		}
		mSceneContentAdapter.notifyDataSetChanged();
		// Switches between the empty hint and the list, since the list may have just become
		// non-empty.
		initView();
	}

	/**
	 * Any exception is swallowed, leaving mContentList as far as it had been filled.
	 */
	private void querySceneContent() {
		try {
			SceneDataDao sceneDataDao = new SceneDataDao(getHelper());
			List<SceneData> tempSceneData = sceneDataDao
					.querySceneOrderById();

			mSceneCount = tempSceneData.size();
			// 新建的场景，创建对象，id为最后一个场景的id加1，然后设置场景图标
			if (null == mSceneData) {
				mSceneData = new SceneData();
				if (tempSceneData.isEmpty()) {
					mSceneData.setId(1);
				} else {
					// A new scene's id is one more than the id of the last scene returned. If that
					// is 5, the new id is 6 and the icon file is "6.png".
					mSceneData.setId(tempSceneData.get(tempSceneData.size() - 1)
							.getId() + 1);
				}
				mSceneData.setIcon(mSceneData.getId() + ".png");
				mSceneCount++;
			}
			mContentList.clear();
			SceneContentDataDao sceneContentDataDao = new SceneContentDataDao(
					getHelper());
			mContentList
					.addAll(sceneContentDataDao.querySceneContentBySceneId(mSceneData.getId()));

			SceneContentCmdDataDao cmdDataDao = new SceneContentCmdDataDao(
					getHelper());
			// Commands are loaded separately and attached to each item by the item's id.
			for (int i = 0; i < mContentList.size(); i++) {
				List<SceneContentCmdData> cmdList = cmdDataDao
						.queryCmdContentByCmdId(mContentList.get(i).getId());
				mContentList.get(i).setCmdList(cmdList);
			}

		} catch (Exception e) {

		}
	}

	private void popShow() {
		BLListAlert.showAlert(this, "",
				getResources().getStringArray(R.array.chose_picture_array),
				null, new BLListAlert.OnAlertSelectId() {

					@Override
					public void onClick(int whichButton) {
						// Index 0 of chose_picture_array opens the camera and index 1 opens the
						// gallery.
						switch (whichButton) {
						// 相机
						case 0:
							initCamera();
							break;
						// 本地相册
						case 1:
							starrtToImage();
							break;

						default:
							break;
						}
					}
				}, null).show();
	}

	// 相机
	private void initCamera() {
		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE", null);

		// The camera writes to this cache file, and the PHOTOHRAPH branch passes the same path to
		// the crop screen.
		intent.putExtra(
				MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(new File(Settings.CACHE_PATH, mTempImage)));

		// 跳转并返回结果
		startActivityForResult(intent, PHOTOHRAPH);
	}

	// 本地图片
	private void starrtToImage() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, PHOTOZOOM);
	}

	@Override
	protected void onResume() {
		super.onResume();		
		// Refreshes visibility each time the screen returns to the foreground.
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
	 * Exactly one of uri or imagePath is expected to be set: uri for the gallery, path for the
	 * camera. The 320×84 crop matches the size used when saving.
	 */
	public void startPhotoZoom(Uri uri,String imagePath) {

		Intent intent = new Intent();

		intent.putExtra("INTENT_CROP_X", 320);
		intent.putExtra("INTENT_CROP_Y", 84);
		intent.putExtra("INTENT_IMAGE_URI", uri);
		intent.putExtra("INTENT_IMAGE_PATH", imagePath);
		intent.setClass(this, CropActivity.class);
		startActivityForResult(intent, PHOTO_CODE);
	}

	private void initSceneView() {

		// A scene with no name shows the default scene_name string, which then passes the
		// empty-name check on save.
		mSceneNameView.setText(TextUtils.isEmpty(mSceneData.getName()) ? getString(R.string.scene_name) : mSceneData
				.getName());

		File imagePath = new File(Settings.SCENE_ICON_PATH + File.separator
				+ mSceneData.getIcon());
		// The icon file is missing for a new scene, so the button keeps its layout background.
		if (imagePath.exists()) {
			Bitmap SrcBitmap = BitmapFactory
					.decodeFile(Settings.SCENE_ICON_PATH + File.separator
							+ mSceneData.getIcon());
			mSceneIconView.setBackgroundDrawable(new BitmapDrawable(
					getResources(), SrcBitmap));
		}

	}

	/**
	 * 适配器
	 * 
	 */
	private class SceneContentAdapter extends ArrayAdapter<SceneContentData> {

		public SceneContentAdapter(Context context, List<SceneContentData> devices) {
			super(context, 0, devices);
		}

		/**
		 * The id is just the position, since items have no stable id before they are saved.
		 */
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
				viewHolder.sceneItemName = (TextView) convertView
						.findViewById(R.id.scene_item_name);
				viewHolder.sceneItemTime = (TextView) convertView
						.findViewById(R.id.scene_item_time);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// The first item runs at once, so its delay is set to 0 in the data itself, and that
			// value is saved; its delay field is hidden.
			if (position == 0) {
				getItem(position).setDelay(0);
				viewHolder.sceneItemTime.setVisibility(View.GONE);
			} else {
				viewHolder.sceneItemTime.setVisibility(View.VISIBLE);
			}
			// Delays are stored in milliseconds and shown in seconds: 1500 shows as 1.5.
			viewHolder.sceneItemTime.setText(getString(R.string.format_scene_time,getItem(position).getDelay() / (float) 1000));
			viewHolder.sceneItemName.setText(SceneTool.getSceneOrderName(getItem(position)));

			viewHolder.sceneItemTime
					.setOnClickListener(new OnSingleClickListener() {
						public void doOnClick(View view) {
							// 编辑延时
							showEidtTimeAlert(position);
						};
					});

			return convertView;
		}

		/**
		 * The picker runs from 0 to 60.5 seconds in 0.5 steps. The chosen text is turned back into
		 * milliseconds: "2.5" becomes 2500.
		 */
		private void showEidtTimeAlert(final int position) {
			BLTimerAlert.showAlert(SceneEditActivity.this,
					getItem(position).getDelay() / 1000f, 0f,
					60.5f, 0.5f, new BLTimerAlert.OnAlertClick() {

						@Override
						public void onClick(String value) {
							getItem(position).setDelay(
									(int) (Float.parseFloat(value) * 1000));
							SceneContentAdapter.this.notifyDataSetChanged();
						}
					});

		}

		class ViewHolder {
			TextView sceneItemName;
			TextView sceneItemTime;
		}

	}

	/**
	 * Hides the soft keyboard after the base back handling, so the name field's keyboard does not
	 * stay open.
	 */
	public void back() {
		super.back();
		closeInputMethod();
	}
    
    private void closeInputMethod(){
    	  InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

          if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {

              // Flag 2 is InputMethodManager.HIDE_NOT_ALWAYS, so a keyboard the user opened
              // explicitly is left open.
              imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 2);

          }
    }
    
	

}
