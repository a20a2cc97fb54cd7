/*
 * Lists the custom IR remote templates stored in the local database for the device in
 * GreeApplaction.mControlDevice, and lets the user add, open or delete one, or go to the timer
 * list. onCreate reads the device, prepares its icon directory, binds the adapter to mRmTempList
 * and fills that list through queryTemp; onResume runs queryTemp again so changes made on other
 * screens appear. Adding and deleting run in AsyncTasks that touch the database and icon files in
 * doInBackground, then change the list and UI in onPostExecute. The popup menu opened by the
 * title's right button is hidden by its buttons or by any touch outside it, caught in
 * dispatchTouchEvent.
 */
package com.talveren.smarthome.activity;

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

import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.adapter.RmTempAdapter;
import com.talveren.smarthome.common.BitMapHelpUnit;
import com.talveren.smarthome.common.FileUtils;
import com.talveren.smarthome.common.Settings;
import com.talveren.smarthome.db.dao.SubIRTableDataDao;
import com.talveren.smarthome.db.data.ManageDevice;
import com.talveren.smarthome.db.data.SubIRTableData;
import com.talveren.smarthome.view.BLAlert;
import com.talveren.smarthome.view.MyProgressDialog;
import com.talveren.smarthome.view.OnSingleClickListener;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class RmTempListActivity extends TitleActivity {
	private ListView mRmTempListView;
	private RmTempAdapter mRmTempAdapter;
	private List<SubIRTableData> mRmTempList = new ArrayList<SubIRTableData>();
	private ManageDevice mDevice;
	private LinearLayout mMoreLayout;
	private FinalBitmap mBitmapUtils;
	private Button mAddTempButton;
	private Button mDeviceInfoButton;
	private Button mAddTimerButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rm_temp_list_layout);
		setBackVisible();
		// Expects the global control device to be set before this screen starts; every file path
		// and query below is keyed on its MAC.
		mDevice = (ManageDevice) GreeApplaction.mControlDevice;
		mBitmapUtils = BitMapHelpUnit.getBitmapUtils(this);
		findView();
		setListener();
		checkSubIrMacDir();
		// The adapter must exist before queryTemp runs, because queryTemp calls
		// notifyDataSetChanged on it; it is handed mRmTempList itself, so list positions match
		// adapter positions.
		mRmTempAdapter = new RmTempAdapter(this, mRmTempList, getHelper());
		mRmTempListView.setAdapter(mRmTempAdapter);
		queryTemp();
	}

	/**
	 * If the per-MAC path is missing or is a plain file, it is deleted and recreated as a
	 * directory with a .nomedia entry inside; an existing directory is left untouched.
	 */
	private void checkSubIrMacDir() {
		String macFilePath = Settings.IR_DATA_PATH + File.separator + mDevice.getMac();
		File file = new File(macFilePath);
		if (!file.isDirectory()) {
			file.delete();
			file.mkdirs();
			new File(macFilePath,".nomedia").mkdirs();
		}
	}

	private void findView() {
		mRmTempListView = (ListView) findViewById(R.id.listview);
		mMoreLayout = (LinearLayout) findViewById(R.id.more_layout);
		mAddTempButton = (Button) findViewById(R.id.btn_add_temp);
		mDeviceInfoButton = (Button) findViewById(R.id.btn_device_info);
		mAddTimerButton = (Button) findViewById(R.id.add_timer_task);
	}

	private void setListener() {
		setRightImageButtonOnClick(R.drawable.btn_add_white, new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				// This button only opens the menu; hiding it is left to the menu buttons and to
				// dispatchTouchEvent.
				if (mMoreLayout.getVisibility() == View.GONE) {
					mMoreLayout.setVisibility(View.VISIBLE);
				}
			}
		});

		mAddTempButton.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				// The task creates a new template record and, on success, opens it for editing.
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
				return true;
			}
		});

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

	/**
	 * Only button 0 of the alert starts the delete; any other choice does nothing.
	 */
	private void deleteSubDevice(final SubIRTableData subIRTableData) {
		BLAlert.showAlert(this, R.string.delete_masterplate, new BLAlert.OnAlertSelectId() {

			@Override
			public void onClick(int whichButton) {
				switch (whichButton) {
				case 0:
					new DeleteSubDeviceTask().execute(subIRTableData);
					break;
				}
			}
		});
	}

	/**
	 * Deletes one template through the DAO and drops its icon from the bitmap cache, keeping the
	 * item in mSubIRTableData so onPostExecute can take the same object out of the shown list.
	 */
	class DeleteSubDeviceTask extends AsyncTask<SubIRTableData, Void, Void> {

		MyProgressDialog myProgressDialog;
		SubIRTableData mSubIRTableData;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog = MyProgressDialog.createDialog(RmTempListActivity.this);
			myProgressDialog.setCanceledOnTouchOutside(false);
			myProgressDialog.setMessage(getString(R.string.deleting));
			myProgressDialog.show();
		}

		@Override
		protected Void doInBackground(SubIRTableData... params) {
			try {
				mSubIRTableData = params[0];
				SubIRTableDataDao subIRTableDataDao = new SubIRTableDataDao(getHelper());
				subIRTableDataDao.deleteRmSubDevice(mDevice, mSubIRTableData);
				// The cache key is IR_DATA_PATH/mac/icon, the same path SaveRmSubTypeTask writes
				// the icon to.
				mBitmapUtils.clearCache(Settings.IR_DATA_PATH + File.separator + mDevice.getMac() + File.separator + mSubIRTableData.getIcon());
			} catch (SQLException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			myProgressDialog.dismiss();
			mRmTempList.remove(mSubIRTableData);
			mRmTempAdapter.notifyDataSetChanged();
		}
	}

	private void toRmSubTypeActivity(SubIRTableData subIRTableData) {
		Intent intent = new Intent();
		intent.putExtra("INTENT_SUB_RM", subIRTableData);
		// Only type 6 gets a target class here; SaveRmSubTypeTask always creates templates of type
		// 6.
		switch (subIRTableData.getType()) {
		case 6:
			intent.setClass(this, RmCustom1Actity.class);
			break;
		}
		startActivity(intent);
	}

	/**
	 * Creates a type 6 template named from R.string.custom with the next free id, writes the
	 * default icon_custom bitmap as its icon file, then opens the new template.
	 */
	class SaveRmSubTypeTask extends AsyncTask<Void, Void, Void> {
		MyProgressDialog mMyProgressDialog;
		SubIRTableData mIrDevice;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mMyProgressDialog = MyProgressDialog.createDialog(RmTempListActivity.this);
			mMyProgressDialog.setMessage(R.string.saving);
			mMyProgressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			String macFilePath = Settings.IR_DATA_PATH + File.separator + mDevice.getMac();
			File file = new File(macFilePath);
			// Makes sure the per-device directory exists, so the icon file written below has a
			// parent.
			if (!file.exists()) {
				file.mkdirs();
				new File(macFilePath,".nomedia").mkdirs();
			}
			try {
				SubIRTableDataDao subIRTableDataDao = new SubIRTableDataDao(getHelper());
				List<SubIRTableData> queryAllorderById = new ArrayList<SubIRTableData>();
				queryAllorderById.addAll(subIRTableDataDao.queryAllorderById());
				mIrDevice = new SubIRTableData();
				mIrDevice.setMac(mDevice.getMac());
				mIrDevice.setName(getString(R.string.custom));
				mIrDevice.setType(6);
				// New id follows the highest existing id
				if (queryAllorderById.isEmpty()) {
					mIrDevice.setId(1L);
				} else {
					// Takes the last row's id plus one; with rows ordered by id 1, 2, 5 the new id
					// is 6, and an empty table gives 1.
					mIrDevice.setId(queryAllorderById.get(queryAllorderById.size() - 1).getId() + 1L);
				}
				// The icon file name is built from the id, so id 6 gives "temp_6.png".
				mIrDevice.setIcon("temp_" + mIrDevice.getId() + ".png");
				subIRTableDataDao.createOrUpdate(mIrDevice);
			} catch (SQLException e) {
				e.printStackTrace();
				// A null record tells onPostExecute not to navigate, and the early return also
				// skips writing the icon.
				mIrDevice = null;
				return null;
			}

			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_custom);
			FileUtils.saveBitmapToFile(bitmap, macFilePath + File.separator + mIrDevice.getIcon());
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (mIrDevice != null) {
				toRmSubTypeActivity(mIrDevice);
			}
			mMyProgressDialog.dismiss();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The title is set here rather than in onCreate, so it is refreshed each time the screen
		// returns.
		setTitle(mDevice.getDeviceName());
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
		// While the menu is shown, a touch outside it is consumed (returns true) so it never
		// reaches the list or buttons beneath; touches inside pass through normally.
		boolean isFind = false;
		if (mMoreLayout.getVisibility() == View.VISIBLE) {
			boolean inRangeOfView = inRangeOfView(mMoreLayout, ev);
			if (!inRangeOfView) {
				// A touch outside the popup menu only closes it
				mMoreLayout.setVisibility(View.GONE);
				isFind = true;
			} else {
				isFind = super.dispatchTouchEvent(ev);
			}
		} else {
			isFind = super.dispatchTouchEvent(ev);
		}
		return isFind;
	}

	/**
	 * Compares the touch's raw screen coordinates with the view's on-screen bounds, edges
	 * included; a view at (100, 200) sized 300 by 150 accepts x 100 to 400 and y 200 to 350.
	 */
	private boolean inRangeOfView(View view, MotionEvent ev) {
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		int x = location[0];
		int y = location[1];
		if (ev.getRawX() < x || ev.getRawX() > (x + view.getWidth()) || ev.getRawY() < y || ev.getRawY() > (y + view.getHeight())) {
			return false;
		}
		return true;
	}
}
