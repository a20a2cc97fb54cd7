/*
 * Edits the ordered sequence of IR codes bound to one button of a sub-remote, then saves it to the
 * database. onCreate reads the sub-remote and button index from the intent and loads any stored
 * codes into mCodeList, which the list adapter shows directly. Codes are added by learning through
 * RmUtil or by a code delivered to onNewIntent. Both paths use a target position and mInsertItem
 * to choose between append, insert and replace. Saving runs in a background task that deletes the
 * button's stored codes and writes the whole list again in display order.
 */
package com.talveren.smarthome.activity.thirdpart;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

import com.talveren.common.interfaces.AsyncTaskCallBack;
import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.common.util.CommonUtil;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.base.TitleActivity;
import com.talveren.smarthome.db.dao.ButtonDataDao;
import com.talveren.smarthome.db.dao.CodeDataDao;
import com.talveren.smarthome.db.entity.ButtonDataEntity;
import com.talveren.smarthome.db.entity.CodeDataEntity;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.db.entity.SubIRTableDataEntity;
import com.talveren.smarthome.util.RmUtil;
import com.talveren.smarthome.view.BLAlert;
import com.talveren.smarthome.view.BLListAlert;
import com.talveren.smarthome.view.BLTimerAlert;
import com.talveren.smarthome.view.MyProgressDialog;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 自定义按钮（红外转发器）
 */
public class RmGroupButtonStudyActivity extends TitleActivity {

	private ButtonDataDao mButtonDataDao;
	private CodeDataDao mCodeDataDao;

	private SubIRTableDataEntity mSubIRTableData;
	private ButtonDataEntity mButtonData;

	/**
	 * Shared with CodeListAdapter, which wraps this same list. Every edit changes the list in
	 * place and then calls notifyDataSetChanged to refresh the rows.
	 */
	private List<CodeDataEntity> mCodeList = new ArrayList<CodeDataEntity>();
	private ListView mButtonListView;
	private CodeListAdapter mCodeListAdapter;
	private RmUtil mRmUnit;

	private Button mAddButton;
	/**
	 * Slot of the button on the sub-remote; it defaults to 0 when the intent carries no index.
	 */
	private int mButtonIndex;
	/**
	 * Set only by the row edit menu (insert or replace). The add button does not reset it, but it
	 * passes mCodeList.size() as the position, so the append branch runs whatever the flag holds.
	 */
	private boolean mInsertItem = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_button_stufy_layout);
		setBackVisible();
		// The controlled device comes from the application-wide mControlDevice field and is cast
		// to ManageDeviceEntity.
		mRmUnit = new RmUtil((ManageDeviceEntity) GreeApplaction.mControlDevice, this);
		mSubIRTableData = (SubIRTableDataEntity) getIntent().getSerializableExtra("INTENT_SUB_RM");
		mButtonIndex = getIntent().getIntExtra("INTENT_INDEX", 0);
		findView();
		setListener();
		queryData();
		// The adapter holds mCodeList itself, so rows loaded by queryData appear without a copy.
		mCodeListAdapter = new CodeListAdapter(this, 0, mCodeList);
		mButtonListView.setAdapter(mCodeListAdapter);
	}

	private void findView() {
		mAddButton = (Button) findViewById(R.id.btn_add_button);
		mButtonListView = (ListView) findViewById(R.id.button_listview);
	}

	private void setListener() {
		setRightButtonOnClick(R.string.save, new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				new SaveGroupButtonTask().execute();
			}
		});

		mAddButton.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				// A position equal to the list size means "append": with 3 codes, position 3 adds
				// a fourth.
				selectCodeFromDialog(mCodeList.size());
			}
		});
	}

	private void selectCodeFromDialog(final int postion) {
		String[] items = getResources().getStringArray(R.array.stduy_code_array);
		BLListAlert.showAlert(this, null, items, "", new BLListAlert.OnAlertSelectId() {
			@Override
			public void onClick(int whichButton) {
				// Choice 0 learns a new code and choice 1 opens the device list; any other index
				// does nothing.
				switch (whichButton) {
				case 0:// 学习码
					studyCode(postion);
					break;
				case 1:// 从设备列表中选择
					singLinkRm(postion);
					break;
				}
			}
		}, null).show();
	}

	private void singLinkRm(int positon) {
		// The chosen code arrives later through onNewIntent, so the target position is kept in a
		// field until then.
		mEditPosition = positon;
		Intent intent = new Intent();
		intent.putExtra("INTENT_DEVICE", (ManageDeviceEntity) GreeApplaction.mControlDevice);
		intent.putExtra("INTENT_EDIT_BUTTON", true);
		intent.setClass(this, RmSubSelectListActivity.class);
		startActivity(intent);
	}

	/**
	 * Target index for a code delivered to onNewIntent; it is meaningful only after singLinkRm has
	 * run.
	 */
	private int mEditPosition;

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		CodeDataEntity selectCode = (CodeDataEntity) intent.getSerializableExtra("INTENT_CODE_DATA");
		if (selectCode != null) {
			CodeDataEntity newCode = new CodeDataEntity();
			newCode.setName(selectCode.getName());
			newCode.setIrCode(selectCode.getIrCode());
			// With 3 items, position 3 appends. Position 1 with mInsertItem inserts at 1 and
			// shifts the old item to 2. Otherwise the whole entity at 1 is replaced, so its
			// earlier name and delay are dropped in favour of the picked code's name.
			if (mEditPosition >= mCodeList.size()) {
				mCodeList.add(newCode);
			} else {
				if (mInsertItem) {
					mCodeList.add(mEditPosition, newCode);
				} else {
					mCodeList.set(mEditPosition, newCode);
				}
			}
		}
		// Runs even when the intent carries no code, which only redraws the list.
		mCodeListAdapter.notifyDataSetChanged();
	}

	/**
	 * On a learned result, a new entry is appended or inserted. In replace mode only the IR data
	 * of the existing entry changes, so its name and delay are kept.
	 */
	private void studyCode(final int postion) {
		mRmUnit.intoRmStudy(new AsyncTaskCallBack() {
			@Override
			public void onPreExecute() {
			}
			@Override
			public void onPostExecute(SendDataResultInfo resultData) {
				if (postion >= mCodeList.size()) {
					CodeDataEntity newCode = new CodeDataEntity();
					newCode.setIrCode(resultData.data);
					// Names are 1-based: a code learned for position 2 is labelled with the number
					// 3.
					newCode.setName(getString(R.string.format_button, postion + 1));
					mCodeList.add(newCode);
				} else {
					if (mInsertItem) {
						CodeDataEntity newCode = new CodeDataEntity();
						newCode.setIrCode(resultData.data);
						newCode.setName(getString(R.string.format_button, postion + 1));
						mCodeList.add(postion, newCode);
					} else {
						mCodeList.get(postion).setIrCode(resultData.data);
					}
				}
				mCodeListAdapter.notifyDataSetChanged();
			}
		});

	}

	private void editItemName(final CodeDataEntity code) {
		BLAlert.showEditAlert(this, R.string.input_order_name_hint, code.getName(), new BLAlert.OnAlertClick() {
			@Override
			public void onClick(String value) {
				// The entity inside mCodeList is changed directly, so nothing is persisted until
				// the save task runs.
				code.setName(value);
				mCodeListAdapter.notifyDataSetChanged();
			}
		}).show();
	}

	private void queryData() {
		try {
			if (mButtonDataDao == null) {
				mButtonDataDao = new ButtonDataDao(getHelper());
			}
			// When no button exists for this sub-remote and index, mButtonData stays null and
			// mCodeList stays empty. The save task then creates the button record.
			mButtonData = mButtonDataDao.queryButtonBySubId(mSubIRTableData.getId(), mButtonIndex);
			if (mButtonData != null) {
				if (mCodeDataDao == null) {
					mCodeDataDao = new CodeDataDao(getHelper());
				}
				mCodeList.addAll(mCodeDataDao.queryCodeByButtonId(mButtonData.getId()));
			}
		} catch (SQLException e) {
			// A query failure is only logged; the screen opens with an empty list.
			e.printStackTrace();
		}
	}

	/**
	 * Saves the button and its code sequence off the UI thread, then closes the screen if the save
	 * succeeded.
	 */
	class SaveGroupButtonTask extends AsyncTask<Void, Void, Void> {
		MyProgressDialog myProgressDialog;
		private boolean mSaveFailed = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog = MyProgressDialog.createDialog(RmGroupButtonStudyActivity.this);
			myProgressDialog.setCancelable(false);
			myProgressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				CodeDataDao codeDataDao = new CodeDataDao(getHelper());
				// A new id is one more than the id of the last element returned by queryForAll, or
				// 1 when there are none. If that last id is 7, the button gets id 8 and the icon
				// name "button_8.png".
				if (mButtonData == null) {
					ButtonDataDao buttonDataDao = new ButtonDataDao(getHelper());
					mButtonData = new ButtonDataEntity();
					List<ButtonDataEntity> list = buttonDataDao.queryForAll();
					if (list == null || list.isEmpty()) {
						mButtonData.setId(1L);
					} else {
						mButtonData.setId(list.get(list.size() - 1).getId() + 1);
					}
					mButtonData.setName(getString(R.string.custom));
					mButtonData.setIndex(mButtonIndex);
					mButtonData.setSubRmId(mSubIRTableData.getId());
					mButtonData.setIcon("button_" + mButtonData.getId() + ".png");
					buttonDataDao.createOrUpdate(mButtonData);
				}
				// Clearing the old rows before re-saving makes entries removed in the list
				// disappear from storage too.
				codeDataDao.deleteCodeByButtonId(mButtonData.getId());
				for (int i = 0; i < mCodeList.size(); i++) // 重新保存所有的数据
				{
					CodeDataEntity newCode = mCodeList.get(i);
					// The order is the 0-based list index, so the saved order matches the order
					// shown on screen.
					newCode.setOrder(i);
					newCode.setButtonId(mButtonData.getId());
					codeDataDao.createOrUpdate(newCode);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception, not just an SQL one, marks the save as failed. The screen then
				// stays open and shows no message.
				mSaveFailed = true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The dialog is dismissed before the failure check, so it closes in both outcomes.
			myProgressDialog.dismiss();
			if (mSaveFailed) {
				return;
			}
			back();
			CommonUtil.toastShow(RmGroupButtonStudyActivity.this, R.string.save_success);
		}

	}

	class CodeListAdapter extends ArrayAdapter<CodeDataEntity> {
		/**
		 * Even positions use the RIGHT layout and odd positions the LEFT layout. A view type count
		 * of 2 keeps recycled views matched to their holder type.
		 */
		private final int LEFT = 1;
		private final int RIGHT = 0;

		public CodeListAdapter(Context context, int resource, List<CodeDataEntity> objects) {
			super(context, 0, objects);
		}

		@Override
		public long getItemId(int position) {
			// Ids are plain positions, so a row's id changes after an insert or delete above it.
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			return position % 2 == 0 ? RIGHT : LEFT;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			int type = getItemViewType(position);
			switch (type) {
			case RIGHT:
				ViewRightHolder viewRightHolder;
				if (convertView == null) {
					viewRightHolder = new ViewRightHolder();
					convertView = getLayoutInflater().inflate(R.layout.scene_right_item_layout, parent, false);
					viewRightHolder.sceneItemName = (TextView) convertView.findViewById(R.id.scene_item_name);
					viewRightHolder.sceneItemTime = (TextView) convertView.findViewById(R.id.scene_item_time);
					viewRightHolder.topPoint = (ImageView) convertView.findViewById(R.id.point_top);
					convertView.setTag(viewRightHolder);
				} else {
					viewRightHolder = (ViewRightHolder) convertView.getTag();
				}
				// The first code gets no delay: its delay is forced to 0 and its time label
				// hidden, while only this row shows the top marker.
				if (position == 0) {
					viewRightHolder.topPoint.setVisibility(View.VISIBLE);
					getItem(position).setDelay(0);
					viewRightHolder.sceneItemTime.setVisibility(View.GONE);
				} else {
					viewRightHolder.topPoint.setVisibility(View.GONE);
					viewRightHolder.sceneItemTime.setVisibility(View.VISIBLE);
				}
				// Delays are stored in milliseconds and shown in seconds, so 1500 is shown as 1.5.
				viewRightHolder.sceneItemTime.setText(getString(R.string.format_scene_time, getItem(position).getDelay() / 1000f));
				viewRightHolder.sceneItemName.setText(getItem(position).getName());
				viewRightHolder.sceneItemName.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showEidtItem(position);
					}
				});
				viewRightHolder.sceneItemTime.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showEidtTimeAlert(position);
					}
				});
				break;
			case LEFT:
				ViewLeftHolder viewLeftHolder;
				if (convertView == null) {
					viewLeftHolder = new ViewLeftHolder();
					convertView = getLayoutInflater().inflate(R.layout.scene_left_item_layout, parent, false);
					viewLeftHolder.sceneItemName = (TextView) convertView.findViewById(R.id.scene_item_name);
					viewLeftHolder.sceneItemTime = (TextView) convertView.findViewById(R.id.scene_item_time);
					convertView.setTag(viewLeftHolder);
				} else {
					viewLeftHolder = (ViewLeftHolder) convertView.getTag();
				}
				viewLeftHolder.sceneItemTime.setText(getString(R.string.format_scene_time, getItem(position).getDelay() / 1000f));
				viewLeftHolder.sceneItemName.setText(getItem(position).getName());
				viewLeftHolder.sceneItemName.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showEidtItem(position);
					}
				});
				viewLeftHolder.sceneItemTime.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showEidtTimeAlert(position);
					}
				});
				break;
			}
			return convertView;
		}

		private void showEidtTimeAlert(final int position) {
			// The dialog gets the current delay in seconds plus the values 0, 60.5 and 0.5.
			BLTimerAlert.showAlert(RmGroupButtonStudyActivity.this, getItem(position).getDelay() / 1000f, 0, 60.5f, 0.5f, new BLTimerAlert.OnAlertClick() {
				@Override
				public void onClick(String value) {
					// The chosen text is read as seconds and stored as whole milliseconds: "2.5"
					// becomes 2500.
					getItem(position).setDelay((int) (Float.parseFloat(value) * 1000));
					CodeListAdapter.this.notifyDataSetChanged();
				}
			});
		}

		private void showEidtItem(final int position) {
			BLListAlert.showAlert(RmGroupButtonStudyActivity.this, RmGroupButtonStudyActivity.this.getString(R.string.scene_edit_hint), RmGroupButtonStudyActivity.this.getResources().getStringArray(R.array.group_button_edit_array), null, new BLListAlert.OnAlertSelectId() {
				@Override
				public void onClick(int whichButton) {
					// Insert and replace set mInsertItem and reuse the same source dialog with
					// this row's position. Delete removes the row right away; it is persisted only
					// on save.
					switch (whichButton) {
					case 0:// 名称编辑
						editItemName(mCodeList.get(position));
						break;
					case 1:// 插入
						mInsertItem = true;
						selectCodeFromDialog(position);
						break;
					case 2:// 替换
						mInsertItem = false;
						selectCodeFromDialog(position);
						break;
					case 3:// 删除
						mCodeList.remove(position);
						mCodeListAdapter.notifyDataSetChanged();
						break;
					}
				}
			}, null);
		}

		/**
		 * Holder for even rows, which alone carry the top marker image.
		 */
		class ViewRightHolder {
			TextView sceneItemName;
			TextView sceneItemTime;
			ImageView topPoint;
		}

		class ViewLeftHolder {
			TextView sceneItemName;
			TextView sceneItemTime;
		}
	}
}
