/*
 * Manages the remote templates (sub-devices) stored for the device held in the application-wide
 * mControlDevice. mRmTempList is reloaded from the database in onCreate and onResume and shown
 * through RmTempAdapter. A "more" panel offers two actions: adding a custom template, which
 * SaveRmSubTypeTask saves with a default icon file and then opens, and opening the timer list. A
 * long press asks to confirm and then deletes a template in DeleteSubDeviceTask. While the panel
 * is visible, dispatchTouchEvent closes it on any touch outside it.
 */
package com.talveren.smarthome.activity.thirdpart;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.talveren.common.entity.SettingsEntity;
import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.common.util.BitMapHelpUtil;
import com.talveren.common.util.FileUtil;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.base.TitleActivity;
import com.talveren.smarthome.adapter.RmTempAdapter;
import com.talveren.smarthome.db.dao.SubIRTableDataDao;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.db.entity.SubIRTableDataEntity;
import com.talveren.smarthome.view.BLAlert;
import com.talveren.smarthome.view.MyProgressDialog;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class RmTempListActivity extends TitleActivity {

	private LinearLayout mMoreLayout;
	private Button mAddTempButton;
	private Button mDeviceInfoButton;
	private Button mAddTimerButton;
	private ListView mRmTempListView;
	private RmTempAdapter mRmTempAdapter;
	private FinalBitmap mBitmapUtils;
	
	private ManageDeviceEntity mDevice;
	
	private List<SubIRTableDataEntity> mRmTempList = new ArrayList<SubIRTableDataEntity>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.rm_temp_list_layout);
        setBackVisible();
        // The device comes from a static field on the application, so it must be set before this
        // screen opens.
        mDevice = (ManageDeviceEntity)GreeApplaction.mControlDevice;
        mBitmapUtils = BitMapHelpUtil.getBitmapUtils(this);
        findView();
        setListener();
        //创建设备mac文件夹
		checkSubIrMacDir();
		// The adapter is attached before queryTemp because queryTemp notifies it.
		mRmTempAdapter = new RmTempAdapter(this, mRmTempList, getHelper());
		mRmTempListView.setAdapter(mRmTempAdapter);
		
		queryTemp();
	}
	
	/**
	 * If the path is missing or is a plain file, any file there is deleted and the directory is
	 * created, with a .nomedia entry made by mkdirs; an existing directory is left as is.
	 */
	private void checkSubIrMacDir() {
		String macFilePath = SettingsEntity.IR_DATA_PATH + File.separator + mDevice.getMac();
		File file = new File(macFilePath);
		if (!file.isDirectory()) {
			file.delete();
			file.mkdirs();
			new File(macFilePath, ".nomedia").mkdirs();
		}
	}
	private void findView() {
		mRmTempListView = (ListView)findViewById(R.id.listview);
		mMoreLayout = (LinearLayout)findViewById(R.id.more_layout);
		mAddTempButton = (Button)findViewById(R.id.btn_add_temp);
		mDeviceInfoButton = (Button)findViewById(R.id.btn_device_info);
		mAddTimerButton = (Button)findViewById(R.id.add_timer_task);
	}
	
	private void setListener() {
		setRightImageButtonOnClick(R.drawable.btn_add_white, new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				// The button only opens the panel; dispatchTouchEvent handles closing it.
				if (mMoreLayout.getVisibility() == View.GONE) {
					mMoreLayout.setVisibility(View.VISIBLE);
				}
			}
		});
		mImageRightWord.setText(R.string.label_more);
		mAddTempButton.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				// The panel is hidden at once while the save task runs in the background.
				new SaveRmSubTypeTask().execute();
				mMoreLayout.setVisibility(View.GONE);
			}
		});
		mRmTempListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				toRmSubTypeActivity(mRmTempList.get(position));
			}
		});
		mRmTempListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				deleteSubDevice(mRmTempList.get(position));
				// Returning true consumes the long press, so the normal item click does not fire
				// as well.
				return true;
			}});
		mAddTimerButton.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent();
				intent.setClass(RmTempListActivity.this, RmTimerListActivity.class);
				startActivity(intent);
				mMoreLayout.setVisibility(View.GONE);
			}
		});
	}
	
	private void deleteSubDevice(final SubIRTableDataEntity subIRTableData) {
        BLAlert.showAlert(this, R.string.delete_masterplate, new BLAlert.OnAlertSelectId() {
            
            @Override
            public void onClick(int whichButton) {
                switch (whichButton) {
                // Only button 0 of the alert starts deletion; any other choice does nothing.
                case 0:
                    new DeleteSubDeviceTask().execute(subIRTableData);
                    break;
                }
            }
        });
    }
	
	private void toRmSubTypeActivity(SubIRTableDataEntity subIRTableData) {
        Intent intent = new Intent();
        intent.putExtra("INTENT_SUB_RM", subIRTableData);
        // Only type 6 has a screen; any other type leaves the component unset.
        switch (subIRTableData.getType()) {
        // custom template
        case 6:
        	intent.setClass(this, RmCustom1Actity.class);
        	break;
        }
        
        // Without a component no activity is started, so taps on other template types are ignored.
        if (intent.getComponent() != null) {
            startActivity(intent);
        }
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		setTitle(mDevice.getDeviceName());
		// Reloads on every resume so changes made in other screens appear.
		queryTemp();
	}
	
	private void queryTemp() {
		try {
			SubIRTableDataDao subIRTableDataDao = new SubIRTableDataDao(getHelper());
		    mRmTempList.clear();
			mRmTempList.addAll(subIRTableDataDao.queryRmSubDeviceByDeviceMac(mDevice.getMac()));
			mRmTempAdapter.notifyDataSetChanged();
        } catch (SQLException e) {
            e.printStackTrace();
        }
	} 
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// A touch outside the visible panel only hides it and is consumed, so it does not reach
		// the list; touches inside dispatch as normal.
		if (mMoreLayout.getVisibility() == View.VISIBLE) {
			if (!inRangeOfView(mMoreLayout, ev)) {
				mMoreLayout.setVisibility(View.GONE);
				return true;
			}
		}
        return super.dispatchTouchEvent(ev);
    }
 
	
	
	/**
	 * Compares raw screen coordinates with the view's screen bounds, edges included; a view at
	 * (100, 200) sized 300x50 accepts x 100..400 and y 200..250.
	 */
	private boolean inRangeOfView(View view, MotionEvent ev) {
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		int x = location[0];
		int y = location[1];
		if (ev.getRawX() < x || ev.getRawX() > (x + view.getWidth()) || ev.getRawY() < y
				|| ev.getRawY() > (y + view.getHeight())) {
			return false;
		}
		return true;
	}
	
	 class DeleteSubDeviceTask extends AsyncTask<SubIRTableDataEntity, Void, Void> {

	        MyProgressDialog myProgressDialog;
	        SubIRTableDataEntity mSubIRTableData;
	        /**
	         * Set only after deleteRmSubDevice returns without an exception; onPostExecute removes
	         * the row only in that case.
	         */
	        boolean mDeleted;
	        
	        @Override
	        protected void onPreExecute() {
	            super.onPreExecute();
	            myProgressDialog = MyProgressDialog.createDialog(RmTempListActivity.this);
	            myProgressDialog.setCanceledOnTouchOutside(false);
	            myProgressDialog.setMessage(getString(R.string.deleting));
	            myProgressDialog.show();
	        }

	        @Override
	        protected Void doInBackground(SubIRTableDataEntity... params) {
	            try {
	                mSubIRTableData = params[0];
	                SubIRTableDataDao dao = new SubIRTableDataDao(getHelper());
	                dao.deleteRmSubDevice(mDevice, mSubIRTableData);
	                mDeleted = true;
	                // Drops the cached bitmap for the template's icon path so a stale image is not
	                // reused.
	                mBitmapUtils.clearCache(SettingsEntity.IR_DATA_PATH + File.separator + mDevice.getMac() + File.separator + mSubIRTableData.getIcon());
	            } catch (SQLException e) {
	                e.printStackTrace();
	            }
	            return null;
	        }

	        @Override
	        protected void onPostExecute(Void result) {
	            super.onPostExecute(result);
	            myProgressDialog.dismiss();
	            if (mDeleted) {
	                // mSubIRTableData is the instance taken from mRmTempList, so remove finds that
	                // row.
	                mRmTempList.remove(mSubIRTableData);
	                mRmTempAdapter.notifyDataSetChanged();
	            }
	        }

	    }
	
	 class SaveRmSubTypeTask extends AsyncTask<Void, Void, Void> {
        
        MyProgressDialog mMyProgressDialog;
        SubIRTableDataEntity mIrDevice;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mMyProgressDialog = MyProgressDialog.createDialog(RmTempListActivity.this);
            mMyProgressDialog.setMessage(R.string.saving);
            mMyProgressDialog.show();
         
        }

        @Override
        protected Void doInBackground(Void... params) {
            String macFilePath = SettingsEntity.IR_DATA_PATH + File.separator + mDevice.getMac();
            File file = new File(macFilePath);
            // The device folder is created here too, in case it was removed after onCreate.
            if (!file.exists()) {
                file.mkdirs();
                new File(macFilePath, ".nomedia").mkdirs();
            }
            try {                
                SubIRTableDataDao dao = new SubIRTableDataDao(getHelper());
                List<SubIRTableDataEntity> list = new ArrayList<SubIRTableDataEntity>();
                list.addAll(dao.queryAllorderById());
                mIrDevice = new SubIRTableDataEntity();
                mIrDevice.setMac(mDevice.getMac());
                mIrDevice.setName(getString(R.string.custom));
                mIrDevice.setType(6);
                // The new id is the last listed id plus one, or 1 for an empty table; if the last
                // entry has id 5, the new template gets 6.
                if (list.isEmpty()) {
                    mIrDevice.setId(1);
                } else {
                    mIrDevice.setId(list.get(list.size() - 1).getId() + 1);
                }
                // The icon name is built from the id, so id 6 gives temp_6.png.
                mIrDevice.setIcon("temp_" + mIrDevice.getId() + ".png");
                dao.createOrUpdate(mIrDevice);
            } catch (SQLException e) {
                e.printStackTrace();
                // Null marks the failure, so onPostExecute opens nothing.
                mIrDevice = null;
                return null;
            }
            // The default custom icon is written under the device folder with the new icon name.
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_custom);
            FileUtil.saveBitmapToFile(bitmap, macFilePath + File.separator + mIrDevice.getIcon());
            return null;
        }
        
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (mIrDevice != null) {
                // The new type 6 template opens at once in RmCustom1Actity.
                toRmSubTypeActivity(mIrDevice);
            }
            mMyProgressDialog.dismiss();
        }
    }
}
