/*
 * Lets the user set the icon and name of one custom button on an IR sub-remote and store it in the
 * database. onCreate takes the controlled device from GreeApplaction and the button index and
 * sub-remote from the intent, then initView loads any existing record into the screen. Tapping the
 * icon area opens a choice list that leads to the in-app gallery, the camera or the system picker;
 * camera and picker images pass through CropActivity, and the result becomes the icon button's
 * background. Saving runs SaveButtonTask, which writes the record, writes that background to a
 * file named after the record id, clears cached copies and goes back. mButtonData stays null until
 * a record exists.
 */
package com.talveren.smarthome.activity.thirdpart;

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

import com.talveren.common.entity.SettingsEntity;
import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.common.util.BitMapHelpUtil;
import com.talveren.common.util.BitmapUtil;
import com.talveren.common.util.FileUtil;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.base.TitleActivity;
import com.talveren.smarthome.activity.common.CropActivity;
import com.talveren.smarthome.activity.common.GalleryActivity;
import com.talveren.smarthome.db.dao.ButtonDataDao;
import com.talveren.smarthome.db.entity.ButtonDataEntity;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.db.entity.SubIRTableDataEntity;
import com.talveren.smarthome.view.BLAlert;
import com.talveren.smarthome.view.BLListAlert;
import com.talveren.smarthome.view.MyProgressDialog;

import java.io.File;
import java.sql.SQLException;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class RmEditCoustomButtonActivity extends TitleActivity {
	/**
	 * Compared with resultCode in onActivityResult, where 0 is the value Android uses for a
	 * cancelled result; the other constants are request codes that tell the returning screens
	 * apart.
	 */
	private static final int NONE = 0;
	private static final int PHOTOHRAPH = 1;// 拍照
	private static final int PHOTOZOOM = 2; // 缩放
	private static final int PHOTO_CODE = 3;
	private static final int PHOTO_GALLERY = 4;// 图库
	private ManageDeviceEntity mDevice;
	private FinalBitmap mBitmapUtils;
	/**
	 * The camera writes its full-size photo to this file under CACHE_PATH, and the same path is
	 * later handed to CropActivity.
	 */
	private String mTempImage = "temp_icon.png";
	private Button mIconButton;
	private EditText mButtonNameText;
	private SubIRTableDataEntity mSubIRTableData;
	private ButtonDataEntity mButtonData;
	/**
	 * Read from INTENT_INDEX, defaulting to 0; together with the sub-remote id it identifies the
	 * button record.
	 */
	private int mButtonIndex;
	private RelativeLayout mEditIconLayout;
	/**
	 * Labels for the icon choice list, whose positions map to actions: 0 gallery, 1 camera, 2
	 * system picker, 3 empty button.
	 */
	private String[] mImageArray;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rm_edit_coustom_button_layout);
		setTitle(R.string.custom_info);
		setBackVisible();
		mDevice = (ManageDeviceEntity) GreeApplaction.mControlDevice;
		mBitmapUtils = BitMapHelpUtil.getBitmapUtils(this);
		mButtonIndex = getIntent().getIntExtra("INTENT_INDEX", 0);
		mSubIRTableData = (SubIRTableDataEntity) getIntent().getSerializableExtra("INTENT_SUB_RM");
		// findView must run first because setListener attaches to the views it finds; initView
		// fills mImageArray, which the click listener reads only at click time.
		findView();
		setListener();
		initView();
	}

	private void findView() {
		mEditIconLayout = (RelativeLayout) findViewById(R.id.edit_device_icon_layout);
		mIconButton = (Button) findViewById(R.id.button_icon);
		mButtonNameText = (EditText) findViewById(R.id.button_name);
	}
	
	private void setListener(){
		setRightButtonOnClick(R.string.save, new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				// Type 0 marks a normal button; the type is only stored when a new record is
				// created.
				new SaveButtonTask().execute(0);
			}
		});
		mEditIconLayout.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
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
						default:
							break;
						}
					}
				},null).show();
			}
		});
	}
	
	/**
	 * Asks for confirmation, and on the first button saves with type 1 instead of the type 0 used
	 * by the title-bar save.
	 */
	private void addNoneButton(){
		BLAlert.showAlert(this, R.string.hint_add_none_button, new BLAlert.OnAlertSelectId() {
			
			@Override
			public void onClick(int whichButton) {
				if (whichButton == 0) {
					new SaveButtonTask().execute(1);
				}
			}
		});
	}

	private void ToGallery() {
		Intent intent = new Intent();
		intent.setClass(this, GalleryActivity.class);
		startActivityForResult(intent, PHOTO_GALLERY);
	}

	/**
	 * 初始化相机
	 */
	private void initCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
		// Passing EXTRA_OUTPUT makes the camera write to the file instead of returning a
		// thumbnail, so the result intent may be null.
		intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(SettingsEntity.CACHE_PATH, mTempImage)));
		this.startActivityForResult(intent, PHOTOHRAPH);
	}

	/**
	 * 打开相册
	 */
	private void starrtToImage() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, PHOTOZOOM);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Bitmap photo;
		// 结果码不等于取消时候
		if (resultCode != NONE) {
			// 点击拍照的相机按钮
			if (requestCode == PHOTOHRAPH) {
				// Handled before the null check on data because the photo is read from the temp
				// file, not from the returned intent.
				startPhotoZoom(null, SettingsEntity.CACHE_PATH + File.separator + mTempImage);
			}
			if (data == null) {
				return;
			}
			// 点击相册集按钮
			if (requestCode == PHOTOZOOM) {
				Uri uri = data.getData();
				startPhotoZoom(uri, null);
			}
			// CropActivity returns the cropped file path in the "data" extra; the image is scaled
			// to 160x160 and made circular before it becomes the button background.
			if (requestCode == PHOTO_CODE && resultCode == RESULT_OK) {
				String imagePath = data.getStringExtra("data");
				photo = BitmapUtil.getBitmapFromFile(new File(imagePath));
				photo = BitmapUtil.changBitmapSize(photo, 160, 160);
				mIconButton.setBackgroundDrawable(new BitmapDrawable(BitmapUtil.toImageCircle(photo)));
			}
			if (requestCode == PHOTO_GALLERY && resultCode == RESULT_OK) {
				// The in-app gallery returns a file path, which FinalBitmap loads into the button.
				mBitmapUtils.display(mIconButton, data.getStringExtra("INTENT_IMAGE_PATH"));
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	/**
	 * Callers set exactly one of the URI or the file path; the crop size is 150 by 150, and the
	 * result returns with PHOTO_CODE.
	 */
	public void startPhotoZoom(Uri originalUri, String imagePath) {
		Intent intent = new Intent();
		intent.putExtra("INTENT_CROP_X", 150);
		intent.putExtra("INTENT_CROP_Y", 150);
		intent.putExtra("INTENT_IMAGE_URI", originalUri);
		intent.putExtra("INTENT_IMAGE_PATH", imagePath);
		intent.setClass(this, CropActivity.class);
		startActivityForResult(intent, PHOTO_CODE);
	}

	private void initView() {
		mImageArray = getResources().getStringArray(R.array.change_icon_array);
		//检测按钮是否存在
		try {
			ButtonDataDao buttonDataDao = new ButtonDataDao(getHelper());
			// A null result means this index has no button yet, so the screen stays in create
			// mode.
			mButtonData = buttonDataDao.checkButtonExist(mSubIRTableData.getId(), mButtonIndex);
			if (mButtonData != null) {//如果存在按钮就改成编辑模式
				// Same IR_DATA_PATH/mac/icon path that SaveButtonTask writes the icon to.
				mBitmapUtils.display(mIconButton, SettingsEntity.IR_DATA_PATH + File.separator + mDevice.getMac() + File.separator + mButtonData.getIcon());
				mButtonNameText.setText(mButtonData.getName());
			}else {
				boolean isAction = getIntent().getBooleanExtra("INTENT_ACTION", false);
				if (isAction) {
					mImageArray = getResources().getStringArray(R.array.custom_icon_array);
				}
			}
		} catch (SQLException e) {
			// On a query error mButtonData stays null, so saving will create a new record.
			e.printStackTrace();
		}
	}

	/**
	 * Grid adapter over icon names in one assets folder; getItem builds the same path getView
	 * displays, e.g. folder "f" and name "a.png" give "assets/f/a.png".
	 */
	class IconAdapter extends BaseAdapter {
		String folder;
		String[] iconList;

		public IconAdapter(String folder, String[] iconList) {
			this.folder = folder;
			this.iconList = iconList;
		}

		@Override
		public int getCount() {
			return iconList.length;
		}

		public String getItem(int position) {
			return "assets" + File.separator + folder + File.separator + iconList[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Reuses a recycled row and its holder when one is passed in, inflating only on first
			// use.
			if (null == view) {
				viewHolder = new ViewHolder();
				view = getLayoutInflater().inflate(R.layout.icon_gridview_item_layout, null);
				viewHolder.icon = (ImageView) view.findViewById(R.id.icon);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}
			mBitmapUtils.display(viewHolder.icon, "assets" + File.separator + folder + File.separator + iconList[position]);
			return view;
		}

		class ViewHolder {
			ImageView icon;
		}
	}

	/**
	 * Pages are prebuilt views; instantiateItem adds the page view and returns it as its own key,
	 * which is why isViewFromObject compares by identity.
	 */
	public class MyViewPagerAdapter extends PagerAdapter {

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
			container.addView(myViewList.get(position), 0);
			return myViewList.get(position);
		}

		@Override
		public int getCount() {
			return myViewList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
	
	class SaveButtonTask extends AsyncTask<Integer, Void, Void>{
		MyProgressDialog myProgressDialog;
		boolean mSaveFailed;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog = MyProgressDialog.createDialog(RmEditCoustomButtonActivity.this);
			myProgressDialog.setMessage(R.string.saving);
			myProgressDialog.show();
		}
		@Override
		protected Void doInBackground(Integer... params) {
			// Remembered so that a failed create resets mButtonData to null and a retry creates
			// again rather than reusing a half-filled entity.
			boolean isNew = mButtonData == null;
			try{
				ButtonDataDao buttonDataDao = new ButtonDataDao(getHelper());
				if (mButtonData == null) {
					mButtonData = new ButtonDataEntity();
					List<ButtonDataEntity> list = buttonDataDao.queryForAll();
					if (list != null && !list.isEmpty()) {
						// The new id is the last listed row's id plus one, e.g. last id 7 gives 8;
						// an empty table starts at 1.
						mButtonData.setId(list.get(list.size() - 1 ).getId() + 1L);
					}else{
						mButtonData.setId(1L);
					}
					List<ButtonDataEntity> modeList = buttonDataDao.queryCoustomButtonBySubId(mSubIRTableData.getId());
					if (modeList != null && !modeList.isEmpty()) {
						// Places the button after the sub-remote's last custom button; with none,
						// the entity's default order is kept.
						mButtonData.setOrder(modeList.get(modeList.size() - 1).getOrder() + 1);
					}
					mButtonData.setType(params[0]);
					mButtonData.setIndex(mButtonIndex); 
					mButtonData.setSubRmId(mSubIRTableData.getId());
				}
				// The icon file name comes from the record id, e.g. id 8 gives "button_8.png".
				mButtonData.setIcon("button_" + mButtonData.getId() + ".png");
				mButtonData.setName(mButtonNameText.getText().toString());
				buttonDataDao.createOrUpdate(mButtonData);
			}catch(Exception e){
				e.printStackTrace();
				if (isNew) {
					mButtonData = null;
				}
				mSaveFailed = true;
				return null;
			}
			// This runs only when the database step above succeeded, saving the icon button's current
			// background under IR_DATA_PATH/<mac>/.
			String path = SettingsEntity.IR_DATA_PATH + File.separator + mDevice.getMac() + File.separator + mButtonData.getIcon();
			// Reads the icon button's current background as a bitmap, so the background must be a
			// BitmapDrawable at this point.
			FileUtil.saveBitmapToFile(((BitmapDrawable)mIconButton.getBackground()).getBitmap(), path);
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The dialog is dismissed on both success and failure; after a failure the screen
			// stays open.
			myProgressDialog.dismiss();
			if (mSaveFailed) {
				return;
			}
			try {
				String path = SettingsEntity.IR_DATA_PATH + File.separator + mDevice.getMac() + File.separator + mButtonData.getIcon();
				// Dropping the disk and memory cache entries for this path makes the next display
				// load the new file and not a stale image.
				mBitmapUtils.clearCache(path);
				mBitmapUtils.clearMemoryCache(path);
			} catch (Exception e) {
				// Cache errors are ignored so that the screen still closes after a successful
				// save.
				;
			}
			back();
		}
		
	}
	
}
