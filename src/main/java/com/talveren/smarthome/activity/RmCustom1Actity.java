/*
 * Shows the custom infrared buttons of one sub-remote in a draggable grid, with a trailing
 * placeholder cell that opens the button editor for a new button. A tap loads the button's stored
 * codes and sends them through RmUnit, or offers learning if it has none. A long press opens a
 * menu for edit, timer, single-key learning, combined learning or delete; type 1 buttons go
 * straight to the delete confirmation. mButtonDataList is shared by all of this: queryAllButton
 * rebuilds it in onResume, the adapter reorders it while dragging, and SaveListThread writes the
 * new order back when the drag stops. The DAOs are created lazily on first use.
 */
package com.talveren.smarthome.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.common.BitMapHelpUnit;
import com.talveren.smarthome.common.CommonUnit;
import com.talveren.smarthome.common.LogUnit;
import com.talveren.smarthome.common.Settings;
import com.talveren.smarthome.db.dao.ButtonDataDao;
import com.talveren.smarthome.db.dao.CodeDataDao;
import com.talveren.smarthome.db.data.ButtonData;
import com.talveren.smarthome.db.data.CodeData;
import com.talveren.smarthome.db.data.ManageDevice;
import com.talveren.smarthome.db.data.SubIRTableData;
import com.talveren.smarthome.udp.AsyncTaskCallBack;
import com.talveren.smarthome.udp.RmUnit;
import com.talveren.smarthome.view.BLAlert;
import com.talveren.smarthome.view.BLGrildAlert;
import com.talveren.smarthome.view.DragGridBaseAdapter;
import com.talveren.smarthome.view.DragGridView;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class RmCustom1Actity extends TitleActivity{
	private ManageDevice mControlDevice;
	private SubIRTableData mSubIRTableData;
	private FinalBitmap mBitmapUtils;
	private DragGridView mCustomGridView;
	private DragDropGridAdapter mDragDropGridAdapter;
	private RmUnit mRmUnit;
	private ProgressBar mProgressBar;
	private ButtonDataDao mButtonDataDao;
	private CodeDataDao mCodeDataDao;
	private Dialog mLongClickDialong,mDeleteDialog;
	/**
	 * The first list backs the long-press menu and the second the learning chooser for unlearned
	 * buttons; the order in which items are added fixes the whichButton indices used in the switch
	 * statements.
	 */
	private List<BLGrildAlert.BLGrildItem> mRM2DialogItemList=new ArrayList<BLGrildAlert.BLGrildItem>(),mCustomButtonDialogItemList=new ArrayList<BLGrildAlert.BLGrildItem>();
	/**
	 * The last element is the empty placeholder appended by queryAllButton, which is why positions
	 * are compared against size()-1 throughout.
	 */
	private ArrayList<ButtonData>mButtonDataList=new ArrayList<ButtonData>();
	/**
	 * Set in onPreExecute and cleared in onPostExecute of a send, so taps made while a send is in
	 * flight are ignored.
	 */
	private boolean mInSendCode=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rm_custom_layout);
		setBackVisible();
		mControlDevice=(ManageDevice) GreeApplaction.mControlDevice;
		mSubIRTableData=(SubIRTableData) getIntent().getSerializableExtra("INTENT_SUB_RM");
		mRmUnit=new RmUnit(mControlDevice, this);
		mBitmapUtils=BitMapHelpUnit.getBitmapUtils(this);
		findView();
		setOnListener();
		initDialogArray();
		mDragDropGridAdapter=new DragDropGridAdapter();
		mCustomGridView.setAdapter(mDragDropGridAdapter);
		// The column count is Settings.P_WIDTH divided, as integers, by the pixel value returned
		// for 70 dip; for example, a width of 1080 and 210 gives 5 columns.
		mCustomGridView.setNumColumns(Settings.P_WIDTH/CommonUnit.dip2px(this, 70.0F));
		// The INTENT_SUB_RM extra must be present, because its id and name are used here and by
		// nearly every method below.
		setTitle(mSubIRTableData.getName());
	}
	private void initDialogArray(){
		BLGrildAlert.BLGrildItem editItem=new BLGrildAlert.BLGrildItem();//编辑按钮
		editItem.setIconResId(R.drawable.btn_edit_selector);
		editItem.setNameResId(R.string.edit);
		BLGrildAlert.BLGrildItem deleteItem=new BLGrildAlert.BLGrildItem();//删除按钮
		deleteItem.setIconResId(R.drawable.btn_delete_selector);
		deleteItem.setNameResId(R.string.delete);
		BLGrildAlert.BLGrildItem timerItem=new BLGrildAlert.BLGrildItem();//定时
		timerItem.setIconResId(R.drawable.btn_timer_selector);
		timerItem.setNameResId(R.string.timer_start);
		BLGrildAlert.BLGrildItem studySingItem=new BLGrildAlert.BLGrildItem();//红外学习单独
		studySingItem.setIconResId(R.drawable.btn_study_selector);
		studySingItem.setNameResId(R.string.study_sing_button);
		BLGrildAlert.BLGrildItem studySceneItem=new BLGrildAlert.BLGrildItem();//红外学习组合
		studySceneItem.setIconResId(R.drawable.btn_study_selector);
		studySceneItem.setNameResId(R.string.study_scence_button);
		// The resulting indices are 0 edit, 1 timer, 2 single learning, 3 combined learning and 4
		// delete, matching the long-click switch.
		mRM2DialogItemList.add(editItem);
		mRM2DialogItemList.add(timerItem);
		mRM2DialogItemList.add(studySingItem);
		mRM2DialogItemList.add(studySceneItem);
		mRM2DialogItemList.add(deleteItem);
		
		// The same item objects are reused here, giving index 0 single learning and index 1
		// combined learning.
		mCustomButtonDialogItemList.add(studySingItem);
		mCustomButtonDialogItemList.add(studySceneItem);
	}
	private void findView(){
		mCustomGridView=(DragGridView) findViewById(R.id.custom_griadview);
		mProgressBar=(ProgressBar) findViewById(R.id.progress_dialg);
	}
	private void setOnListener(){
		mCustomGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Every cell except the last sends a code; the last is the add cell.
				if(position!=mButtonDataList.size()-1){
					sendRmCode(position);
				}else{
					try {
						// The new button gets the highest existing index plus one; for example,
						// indexes 0, 1 and 4 give 5, and no buttons give 0.
						List<ButtonData> dateList=mButtonDataDao.queryCoustomButtonBySubIdOrderByIndex(mSubIRTableData.getId());
						if(dateList!=null&&!dateList.isEmpty()){
							toEditCoustomButtonActivity(dateList.get(dateList.size()-1).getIndex()+1);
						}else{
							toEditCoustomButtonActivity(0);
						}
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
			}
		});
		mCustomGridView.setOnItemLongTouchListener(new DragGridView.OnItemLongTouchListener() {
			@Override
			public void onLongClick(final int postion) {
				LogUnit.i(">>>>>>>>>>>", "onItemLongClick");
				// A long press on the add cell does nothing.
				if(postion==mButtonDataList.size()-1){
					return;
				}
				if(mButtonDataList.get(postion).getType()==1){
					deleteButton(mButtonDataList.get(postion));
				}else{
					mLongClickDialong=BLGrildAlert.showAlert(RmCustom1Actity.this,null, mRM2DialogItemList,new BLGrildAlert.OnAlertSelectId() {
						@Override
						public void onClick(int whichButton) {
							switch (whichButton) {
							case 0://编辑
								toEditCoustomButtonActivity(mButtonDataList.get(postion).getIndex());
								break;
							case 1://定时
								toAddTimerActivity(mButtonDataList.get(postion).getIndex());
								break;
							case 2://学习单
								intoStudyCode(postion);
								break;
							case 3://学习组合
								toGroupButtonStudyActivty(mButtonDataList.get(postion).getIndex());
								break;
							case 4://删除
								deleteButton(mButtonDataList.get(postion));
								break;
							}
						}
					});
					mLongClickDialong.show();
				}
			}
			@Override
			public void move() {
				if(mLongClickDialong!=null){
					mLongClickDialong.dismiss();
					mLongClickDialong=null;
				}
				if(mDeleteDialog!=null){
					mDeleteDialog.dismiss();
				}
			}
			@Override
			public void stopDrag() {
				// Persists the reordered list off the UI thread.
				new SaveListThread().start();
			}
		});
	}
	/**
	 * 进入定时控制页面
	 * @param index
	 */
	private void toAddTimerActivity(int index){
		try {
			if(mCodeDataDao==null){
				mCodeDataDao=new CodeDataDao(getHelper());
			}
			if(mButtonDataDao==null){
				mButtonDataDao=new ButtonDataDao(getHelper());
			}
			// A button counts as unlearned if no row exists for this sub-remote and index, or if
			// the row has no codes.
			ButtonData data=mButtonDataDao.checkButtonExist(mSubIRTableData.getId(), index);
			if(data==null){
				CommonUnit.toastShow(RmCustom1Actity.this, R.string.button_unstudy);
				return;
			}
			List<CodeData> codeList=mCodeDataDao.queryCodeByButtonId(data.getId());
			if(codeList==null||codeList.isEmpty()){
				CommonUnit.toastShow(RmCustom1Actity.this, R.string.button_unstudy);
				return;
			}
			// No more than 15 timer tasks per device are allowed; with 15 already present only a
			// toast is shown.
			if(mControlDevice.getRm2TimerTaskInfoList().size()<15){
				Intent intent=new Intent(this, RmAddTimerTaskActivity.class);
				intent.putExtra("INTENT_EDIT_BUTTON", data);
				intent.putExtra("INTENT_SUB_RM", mSubIRTableData);
				startActivity(intent);
			}else{
				CommonUnit.toastShow(RmCustom1Actity.this, R.string.err_timer_max_size);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 进入组合按钮学习
	 * @param index 
	 */
	private void toGroupButtonStudyActivty(int index){
		Intent intent=new Intent(this,RmGroupButtonStudyActivity.class);
		intent.putExtra("INTENT_INDEX", index);
		intent.putExtra("INTENT_SUB_RM", mSubIRTableData);
		startActivity(intent);
	}
	/**
	 * 删除按钮
	 * @param buttonData
	 */
	private void deleteButton(final ButtonData buttonData){
		mDeleteDialog=BLAlert.showAlert(RmCustom1Actity.this, R.string.delete_button_hint, new BLAlert.OnAlertSelectId() {
			@Override
			public void onClick(int whichButton) {
				// Index 0 is the confirming choice.
				if(whichButton==0){
					try {
						if(mButtonDataDao==null){
							mButtonDataDao=new ButtonDataDao(getHelper());
						}
						// The database row is removed first, then the in-memory entry, and the
						// grid is refreshed.
						mButtonDataDao.deleteButtonById(mControlDevice.getMac(), buttonData);
						mButtonDataList.remove(buttonData);
						mDragDropGridAdapter.notifyDataSetChanged();
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	/**
	 * 进入学习单键
	 * @param postion
	 */
	private void intoStudyCode(final int postion){
		// The data returned by the learning call becomes the button's only stored code.
		mRmUnit.intoRmStudy(new AsyncTaskCallBack() {
			@Override
			public void onPreExecute() {}
			@Override
			public void onPostExecute(SendDataResultInfo resultData) {
				try {
					if(mCodeDataDao==null){
						mCodeDataDao=new CodeDataDao(getHelper());
					}
					// Existing codes are deleted before the new one is created, so the button ends
					// up with exactly the newly learned code.
					mCodeDataDao.deleteCodeByButtonId(mButtonDataList.get(postion).getId());
					CodeData codeData=new CodeData();
					codeData.setButtonId(mButtonDataList.get(postion).getId());
					codeData.setIrCode(resultData.data);
					mCodeDataDao.createOrUpdate(codeData);
					CommonUnit.toastShow(RmCustom1Actity.this, R.string.save_success);
				} catch (Exception e) {
					e.printStackTrace();
					CommonUnit.toastShow(RmCustom1Actity.this, R.string.save_fail);
				}
			}
		});
	}
	/**
	 * 通过下位机转发发送红外代码
	 * @param postion
	 */
	private void sendRmCode(final int postion) {
		try {
			// Skipped while a send is in progress and for type 1 buttons.
			if(!mInSendCode&&mButtonDataList.get(postion).getType()!=1){
				if(mCodeDataDao==null){
					mCodeDataDao=new CodeDataDao(getHelper());
				}
				List<CodeData> dataList=mCodeDataDao.queryCodeByButtonId(mButtonDataList.get(postion).getId());
				if(dataList!=null&&!dataList.isEmpty()){
					mRmUnit.sendRmCode(dataList,new AsyncTaskCallBack() {
						@Override
						public void onPreExecute() {
							mInSendCode=true;
							mProgressBar.setVisibility(View.VISIBLE);
						}
						@Override
						public void onPostExecute(SendDataResultInfo resultData) {
							mInSendCode=false;
							mProgressBar.setVisibility(View.GONE);
						}
					});
				}else{
					showCoustonButtonStudy(postion);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 显示选择界面，选择学习单键或组合按键
	 * @param postion
	 */
	private void showCoustonButtonStudy(final int postion){
		BLGrildAlert.showAlert(this, null, mCustomButtonDialogItemList, new BLGrildAlert.OnAlertSelectId() {
			@Override
			public void onClick(int whichButton) {
				switch (whichButton) {
				case 0://学习单键
					intoStudyCode(postion);
					break;
				case 1://组合按键
					toGroupButtonStudyActivty(mButtonDataList.get(postion).getIndex());
					break;
				}
			}
		}).show();
	}
	@Override
	protected void onResume() {
		super.onResume();
		queryAllButton();
	}
	/**
	 * 查询所有按钮
	 */
	private void queryAllButton(){
		// Cleared first so that repeated onResume calls do not duplicate entries.
		mButtonDataList.clear();
		try {
			if(mButtonDataDao==null){
				mButtonDataDao=new ButtonDataDao(getHelper());
			}
			mButtonDataList.addAll(mButtonDataDao.queryCoustomButtonBySubId(mSubIRTableData.getId()));
			// An empty ButtonData appended last serves as the add cell.
			mButtonDataList.add(new ButtonData());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// Runs even after an SQLException, so the grid reflects whatever the list now holds.
		mDragDropGridAdapter.notifyDataSetChanged();
	}
	/**
	 * 检查按钮是否已学习
	 * @param v
	 * @return
	 */
	private boolean isBtnStudied(View v){
		// Reads the view tag as a button index and returns true only when the button exists and
		// has at least one code; an unparsable tag or a database error yields false.
		try {
			if(mButtonDataDao==null){
				mButtonDataDao=new ButtonDataDao(getHelper());
			}
			int index=Integer.parseInt(String.valueOf(v.getTag()));
			ButtonData data=mButtonDataDao.checkButtonExist(mSubIRTableData.getId(), index);
			if(data==null){
				return false;
			}
			List<CodeData> codeList=new CodeDataDao(getHelper()).queryCodeByButtonId(data.getId());
			if(codeList==null||codeList.isEmpty()){
				return false;
			}
			return true;
		} catch (SQLException e) {
		} catch(NumberFormatException e){
		}
		return false;
	}
	/**
	 * 加载自定义按钮背景
	 * @param button
	 * @param data
	 */
	private void initCustomButtonBg(View button,ButtonData data){
		// The icon file is looked up under IR_DATA_PATH, then the device MAC, then the button's
		// icon name.
		mBitmapUtils.display(button, Settings.IR_DATA_PATH+File.separator+mControlDevice.getMac()+File.separator+data.getIcon());
	}
	/**
	 * 跳转至编辑按键页面
	 */
	private void toEditCoustomButtonActivity(int index){
		Intent intent=new Intent(RmCustom1Actity.this, RmEditCoustomButtonActivity.class);
		intent.putExtra("INTENT_INDEX", index);
		intent.putExtra("INTENT_SUB_RM", mSubIRTableData);
		intent.putExtra("INTENT_ACTION", true);
		startActivity(intent);
	}
	/**
	 * Reads and reorders mButtonDataList directly, so list changes made elsewhere appear after
	 * notifyDataSetChanged.
	 */
	class DragDropGridAdapter extends BaseAdapter implements DragGridBaseAdapter{
		/**
		 * -1 means no cell is hidden; DragGridView sets a position during a drag so the original
		 * cell shows as a gap.
		 */
		private int mHidePosition = -1;
		String buttonBasePath=Settings.IR_DATA_PATH+File.separator+mControlDevice.getMac()+File.separator;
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
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new view is inflated on every call, without reusing convertView.
			View view = getLayoutInflater().inflate(R.layout.custom_button_item_layout, null);
			ImageView icon=(ImageView) view.findViewById(R.id.btn_icon);
			TextView name=(TextView) view.findViewById(R.id.btn_name);
			if(position==getCount()-1){//最后一个为添加按钮，新建
				icon.setBackgroundResource(R.drawable.btn_add);
			}else{
				ButtonData data=getItem(position);
				// Only type 0 items get an icon and a name; other types keep the layout's
				// defaults.
				if(data.getType()==0){//显示自定义按钮
					initCustomButtonBg(icon, data);
					name.setText(data.getName());
				}
			}
			// The dragged item's cell is made invisible so that only its floating copy is seen.
			if (position == mHidePosition) {
				view.setVisibility(View.INVISIBLE);
			}
			return view;
		}
		@Override
		public void reorderItems(int oldPosition, int newPosition) {
			// Moves to or from the add cell are refused; with 5 entries, position 4 is the add
			// cell and neither index may reach it.
			if (oldPosition >= mButtonDataList.size() - 1 || newPosition >= mButtonDataList.size() - 1) {
				return;
			}
			// Adjacent swaps shift the items in between by one; for example, moving 0 to 2 in
			// [A,B,C] gives [B,A,C] and then [B,C,A], and set(2, A) leaves A at its target.
			ButtonData temp = mButtonDataList.get(oldPosition);
			if (oldPosition < newPosition) {
				for (int i = oldPosition; i < newPosition; i++) {
					Collections.swap(mButtonDataList, i, i + 1);
				}
			} else if (oldPosition > newPosition) {  
				for (int i = oldPosition; i > newPosition; i--) {  
					Collections.swap(mButtonDataList, i, i - 1);  
				} 
			}
			mButtonDataList.set(newPosition, temp);  
		}
		@Override
		public void setHideItem(int hidePosition) {
			this.mHidePosition = hidePosition;
			notifyDataSetChanged();
		}
		class ViewHolder{
			ImageView icon;
			TextView name;
		}
	}
	
	class SaveListThread extends Thread{
		/**
		 * The list is copied when the thread is constructed on the UI thread, so later edits to
		 * mButtonDataList do not change what is saved.
		 */
		private final List<ButtonData> mSaveList=new ArrayList<ButtonData>(mButtonDataList);
		@Override
		public void run() {
			try {
				if(mButtonDataDao==null){
					mButtonDataDao=new ButtonDataDao(getHelper());
				}
				// The trailing placeholder is skipped, and each button's order is set to its grid
				// position before it is written.
				for (int i = 0; i < mSaveList.size()-1; i++) {
					mSaveList.get(i).setOrder(i);
					mButtonDataDao.createOrUpdate(mSaveList.get(i));
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
			super.run();
		};
	}
}
