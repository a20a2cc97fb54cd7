/*
 * Shows the custom buttons stored for one sub-remote in a grid. When one is tapped, it loads the
 * codes learned for that button and sends the user to a screen picked from the intent flags and
 * device type. onCreate reads those flags, fills mButtonDataList through queryAllButton and then
 * attaches the adapter. Grid positions therefore index straight into that list, both when drawing
 * and in sendRmCode. Tapping a button with no learned codes only shows a toast.
 */
package com.talveren.smarthome.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;
import cn.com.broadlink.blnetworkdataparse.BLRM2Irda;

import com.talveren.smarthome.R;
import com.talveren.smarthome.common.BitMapHelpUnit;
import com.talveren.smarthome.common.CommonUnit;
import com.talveren.smarthome.common.Settings;
import com.talveren.smarthome.db.dao.ButtonDataDao;
import com.talveren.smarthome.db.dao.CodeDataDao;
import com.talveren.smarthome.db.data.ButtonData;
import com.talveren.smarthome.db.data.CodeData;
import com.talveren.smarthome.db.data.ManageDevice;
import com.talveren.smarthome.db.data.SceneContentCmdData;
import com.talveren.smarthome.db.data.SubIRTableData;
import com.talveren.smarthome.view.BLAlert;
import com.talveren.smarthome.view.DragGridBaseAdapter;
import com.talveren.smarthome.view.DragGridView;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class SelectRmCustom1Activity extends TitleActivity{
	private DragGridView mCustomGridView;
	private FinalBitmap mBitmapUtils;
	private ArrayList<ButtonData> mButtonDataList = new ArrayList<ButtonData>();
	private ButtonDataDao mButtonDataDao;
	private SubIRTableData mSubIRTableData;
	private ManageDevice mControlDevice;
	/**
	 * Caller flags: sendRmCode tests mEditGroupButton and mFromEair for the single-code branch
	 * first, and only then looks at mAddRmTimer.
	 */
	private boolean mEditGroupButton;
	private boolean mAddRmTimer;
	private boolean mFromEair;
	private int mDeviceType;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rm_custom_layout);
		setBackVisible();
		
		mControlDevice = (ManageDevice) getIntent().getSerializableExtra("INTENT_DEVICE");
		mSubIRTableData = (SubIRTableData) getIntent().getSerializableExtra("INTENT_SUB_RM");
		mEditGroupButton = getIntent().getBooleanExtra("INTENT_EDIT_BUTTON", false);
		mAddRmTimer = getIntent().getBooleanExtra("INTENT_ADD_TIMER", false);
		mFromEair = getIntent().getBooleanExtra("INTENT_FROM_EAIR", false);
		// A missing type defaults to 10004, which is not among the types that force the
		// single-code branch.
		mDeviceType = getIntent().getIntExtra("INTENT_SENSOR", 10004);
		mBitmapUtils = BitMapHelpUnit.getBitmapUtils(this);
		
		findView();
		
		setOnListener();
		
		queryAllButton();
		mCustomGridView.setAdapter(new DragDropGridAdapter());
		// The column count is Settings.P_WIDTH divided by the pixel size of 70 dp, rounded down.
		// If P_WIDTH is 1080 and 70 dp converts to 210 px, the grid gets 5 columns.
		mCustomGridView.setNumColumns(Settings.P_WIDTH / CommonUnit.dip2px(this, 70.0F));
		setTitle(mSubIRTableData.getName());
	}
	
	private void findView(){
		mCustomGridView = ((DragGridView) findViewById(R.id.custom_griadview));
	}
	
	private void setOnListener(){
		mCustomGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				sendRmCode(position);
			}

		});
	}
	
	/**
	 * Routes a tapped button by its stored codes. Single-code modes (mEditGroupButton, mFromEair,
	 * or device type 10018, 10017 or 20049) reject buttons with more than one code. Without
	 * mAddRmTimer, all codes become a scene action list; with it, the button goes to the timer
	 * screen. A SQLException is printed and nothing opens.
	 */
	private void sendRmCode(final int postion){
		try {
			CodeDataDao mCodeDataDao = new CodeDataDao(getHelper());
			final List<CodeData> queryCodeByButtonId = mCodeDataDao.queryCodeByButtonId(mButtonDataList.get(postion).getId());
			// A null or empty result means the button was never learned, which the toast in the
			// else branch reports.
			if (queryCodeByButtonId != null && !queryCodeByButtonId.isEmpty()) {
				final Intent intent = new Intent();
				if (mEditGroupButton || mFromEair || mDeviceType==10018 ||mDeviceType==10017 || mDeviceType==20049) {
					// Only single-code buttons can be used here
					if (queryCodeByButtonId.size()>1) {
						CommonUnit.toastShow(this, R.string.not_select_group_button);
						return;
					}
					// The single stored code is passed as the extra; the 20049 route below
					// replaces it with encoded bytes under the same key.
					intent.putExtra("INTENT_CODE_DATA", queryCodeByButtonId.get(0));
					if (!mEditGroupButton) {
						BLAlert.showEditAlert(this, R.string.input_order_name_hint, mButtonDataList.get(postion).getName(), new BLAlert.OnAlertClick() {
							
							@Override
							public void onClick(String value) {
								intent.putExtra("INTENT_DEVICE", mControlDevice);
								intent.putExtra("INTENT_NAME", value);
								if (mDeviceType==10017) {
									intent.setClass(SelectRmCustom1Activity.this,IPCSetIFTTTActivity.class);
								}else if(mDeviceType ==10018){
									intent.setClass(SelectRmCustom1Activity.this,S1SelectCommandActivity.class);
								}else if (mDeviceType==20049) {
									// The library wraps the stored IR code into a send packet, so
									// the next screen gets bytes rather than the CodeData object.
									BLRM2Irda rm2Irda = new BLRM2Irda();
									rm2Irda.irda = queryCodeByButtonId.get(0).getIrCode();
									BLNetworkDataParse dataParse = BLNetworkDataParse.getInstance();
									byte[] data = dataParse.BLRM2IrdaSendBytes(rm2Irda);
									intent.putExtra("INTENT_CODE_DATA", data);
									intent.setClass(SelectRmCustom1Activity.this,GreeIftttEditActivity.class);
								}else{
									intent.setClass(SelectRmCustom1Activity.this,A1AddIFTTTActivity.class);
								}
								startActivity(intent);
								finish();
							}
						});
						// Returning leaves starting the activity to the dialog callback; falling
						// through would reach startActivity below before any target class is set.
						return;
					}
					// Editing a group button skips the naming dialog and opens the study screen;
					// no finish follows, so this activity stays open.
					intent.setClass(this, RmGroupButtonStudyActivity.class);
				}else if (!mAddRmTimer) {
					BLAlert.showEditAlert(this, R.string.input_order_name_hint, mButtonDataList.get(postion).getName(), new BLAlert.OnAlertClick() {
						
						@Override
						public void onClick(String value) {
							intent.putExtra("INTENT_NAME", value);
							ArrayList<SceneContentCmdData> sceneContentCmdDatas = new ArrayList<SceneContentCmdData>();
							// Each stored code becomes one scene command carrying its parsed IR
							// data, delay and order, so a button with three codes yields three
							// commands.
							for (CodeData codeData : queryCodeByButtonId) {
								SceneContentCmdData data = new SceneContentCmdData();
								data.setCmd(CommonUnit.parseData(codeData.getIrCode()));
								data.setDelay(codeData.getDelay());
								data.setOrder(codeData.getOrder());
								sceneContentCmdDatas.add(data);
							}
							intent.putExtra("INTENT_ACTION", sceneContentCmdDatas);
							intent.putExtra("INTENT_DEVICE", mControlDevice);
							intent.setClass(SelectRmCustom1Activity.this, SceneEditActivity.class);
							startActivity(intent);
							finish();
						}
					});
					return;
				}else{
					// The timer screen receives the whole button and the sub-remote rather than
					// any of the queried codes.
					intent.putExtra("INTENT_EDIT_BUTTON", mButtonDataList.get(postion));
					intent.putExtra("INTENT_SUB_RM", mSubIRTableData);
					intent.putExtra("INTENT_ADD_TIMER", mAddRmTimer);
					intent.setClass(this, RmAddTimerTaskActivity.class);
				}
				startActivity(intent);
			}else{
				CommonUnit.toastShow(this, R.string.button_unstudy);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	private void queryAllButton(){
		// Clearing first keeps repeated calls from duplicating buttons; on a SQLException the list
		// stays empty and the grid shows nothing.
		mButtonDataList.clear();
		try {
			// The DAO is created on the first call and reused by later ones.
			if (mButtonDataDao==null) {
				mButtonDataDao = new ButtonDataDao(getHelper());
			}
			mButtonDataList.addAll(mButtonDataDao.queryCoustomButtonBySubId(mSubIRTableData.getId()));
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	class DragDropGridAdapter extends BaseAdapter implements DragGridBaseAdapter{
		@Override
		public int getCount() {
			return mButtonDataList.size();
		}

		@Override
		public ButtonData getItem(int position) {
			return mButtonDataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position serves as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call; convertView is not reused.
			View view = getLayoutInflater().inflate(
					R.layout.custom_button_item_layout, null);
			ImageView icon = ((ImageView) view.findViewById(R.id.btn_icon));
			TextView name = ((TextView) view.findViewById(R.id.btn_name));
			ButtonData mButtonData = getItem(position);
			// Only type 0 buttons get an icon and a label; other types keep the layout's defaults.
			if (mButtonData.getType()==0) {
				initCustomButtonBg(icon, mButtonData);
				name.setText(mButtonData.getName());
			}
			return view;
		}

		@Override
		public void reorderItems(int oldPosition, int newPosition) {
		}

		@Override
		public void setHideItem(int hidePosition) {
		}
		
		class ViewHolder{
			ImageView icon;
			TextView name;
		}
	}
	
	private void initCustomButtonBg(View v, ButtonData mButtonData){
		// Icons are read from a per-device folder; for button id 7 the path is IR_DATA_PATH, then
		// the device MAC, then button_7.png.
		mBitmapUtils.display(v, Settings.IR_DATA_PATH + File.separator + mControlDevice.getMac()+ File.separator + "button_" + mButtonData.getId() + ".png");
	}
}
