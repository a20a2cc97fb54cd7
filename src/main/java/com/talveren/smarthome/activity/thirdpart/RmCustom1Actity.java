/*
 * Shows the user-defined infrared buttons of one sub remote as a draggable grid, and lets the user
 * send, learn, edit, time or delete each one. onResume reloads the buttons from the database and
 * appends an empty entity, which the adapter draws as a trailing add tile, so the click,
 * long-press, drag and save code all treat the last position specially. A tap sends the stored
 * codes through RmUtil, and a long press opens an action dialog. Dragging reorders the shared list
 * in the adapter, and a background thread then persists the new order. The DAOs are created lazily
 * on first use and shared by all handlers.
 */
package com.talveren.smarthome.activity.thirdpart;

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

import com.talveren.common.entity.SettingsEntity;
import com.talveren.common.interfaces.AsyncTaskCallBack;
import com.talveren.common.util.BitMapHelpUtil;
import com.talveren.common.util.CommonUtil;
import com.talveren.common.util.LogUtil;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.base.TitleActivity;
import com.talveren.smarthome.adapter.RmDragGridBaseAdapter;
import com.talveren.smarthome.db.dao.ButtonDataDao;
import com.talveren.smarthome.db.dao.CodeDataDao;
import com.talveren.smarthome.db.entity.ButtonDataEntity;
import com.talveren.smarthome.db.entity.CodeDataEntity;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.db.entity.SubIRTableDataEntity;
import com.talveren.smarthome.util.RmUtil;
import com.talveren.smarthome.view.BLAlert;
import com.talveren.smarthome.view.BLGrildAlert;
import com.talveren.smarthome.view.DragGridView;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 自学习
 * 
 * 
 */
public class RmCustom1Actity extends TitleActivity {

  private DragGridView mCustomGridView;
  /**
   * The order of items here is the order the long-press switch relies on: 0 edit, 1 timer, 2 study
   * single, 3 study scene, 4 delete.
   */
  private List<BLGrildAlert.BLGrildItem> mRM2DialogItemList = new ArrayList<BLGrildAlert.BLGrildItem>();
  /**
   * Offered when a tapped button has no stored code: 0 study single, 1 study scene.
   */
  private List<BLGrildAlert.BLGrildItem> mCustomButtonDialogItemList = new ArrayList<BLGrildAlert.BLGrildItem>();
  private CodeDataDao mCodeDataDao;
  private FinalBitmap mBitmapUtils;
  private Dialog mLongClickDialong;
  private Dialog mDeleteDialog;
  private RmUtil mRmUnit;
  /**
   * Buttons loaded for the sub remote, always followed by one empty ButtonDataEntity that acts as
   * the add tile.
   */
  private ArrayList<ButtonDataEntity> mButtonDataList = new ArrayList<ButtonDataEntity>();
  private SubIRTableDataEntity mSubIRTableData;
  private ButtonDataDao mButtonDataDao;
  private ProgressBar mProgressBar;
  private ManageDeviceEntity mControlDevice;
  /**
   * Set while a send is in progress, so that taps arriving before the send completes are ignored.
   */
  private boolean mInSendCode = false;
  private DragDropGridAdapter mDragDropGridAdapter;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.rm_custom_layout);
    setBackVisible();
    mControlDevice = (ManageDeviceEntity)GreeApplaction.mControlDevice;
    mSubIRTableData = (SubIRTableDataEntity)getIntent().getSerializableExtra("INTENT_SUB_RM");
    mRmUnit = new RmUtil(mControlDevice, this);
    mBitmapUtils = BitMapHelpUtil.getBitmapUtils(this);
    findView();
    setOnListener();
    initDialogArray();
    mDragDropGridAdapter = new DragDropGridAdapter();
    mCustomGridView.setAdapter(mDragDropGridAdapter);
    // Fits as many 70dp cells as the screen width allows, using integer division; for example, a
    // 1080 px width with 70dp at 210 px gives 5 columns.
    mCustomGridView.setNumColumns(SettingsEntity.P_WIDTH/ CommonUtil.dip2px(RmCustom1Actity.this,70));
    setTitle(mSubIRTableData.getName());
  }

  /**
   * The same study items are added to both lists, so the study dialog shows a subset of the
   * long-press dialog.
   */
  private void initDialogArray(){
    BLGrildAlert.BLGrildItem editItem = new BLGrildAlert.BLGrildItem();
    editItem.setIconResId(R.drawable.btn_edit_selector);
    editItem.setNameResId(R.string.edit);
    BLGrildAlert.BLGrildItem deleteItem = new BLGrildAlert.BLGrildItem();
    deleteItem.setIconResId(R.drawable.btn_delete_selector);
    deleteItem.setNameResId(R.string.delete);
    BLGrildAlert.BLGrildItem timerItem = new BLGrildAlert.BLGrildItem();
    timerItem.setIconResId(R.drawable.btn_timer_selector);
    timerItem.setNameResId(R.string.timer_start);
    BLGrildAlert.BLGrildItem studySingItem = new BLGrildAlert.BLGrildItem();
    studySingItem.setIconResId(R.drawable.btn_study_selector);
    studySingItem.setNameResId(R.string.study_sing_button);
    BLGrildAlert.BLGrildItem studySceneItem = new BLGrildAlert.BLGrildItem();
    studySceneItem.setIconResId(R.drawable.btn_study_selector);
    studySceneItem.setNameResId(R.string.study_scence_button);
    mRM2DialogItemList.add(editItem);
    mRM2DialogItemList.add(timerItem);
    mRM2DialogItemList.add(studySingItem);
    mRM2DialogItemList.add(studySceneItem);
    mRM2DialogItemList.add(deleteItem);
    mCustomButtonDialogItemList.add(studySingItem);
    mCustomButtonDialogItemList.add(studySceneItem);
  }

  private void findView() {
    mCustomGridView = (DragGridView)findViewById(R.id.custom_griadview);
    mProgressBar = (ProgressBar)findViewById(R.id.progress_dialg);
  }

  private void setOnListener() {
    mCustomGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Any position except the last sends the button's code; the last one opens the editor for
        // a new button.
        if(position != mButtonDataList.size()-1) {
          sendRmCode(position);
        }else{
          try {
            // Rows come ordered by index, so the last row holds the highest index and the new
            // button gets that index plus one; with no rows it starts at 0.
            List<ButtonDataEntity> list = mButtonDataDao.queryCoustomButtonBySubIdOrderByIndex(mSubIRTableData.getId());
            if(list == null || list.isEmpty()){
              toEditCoustomButtonActivity(0);
            }else{
              toEditCoustomButtonActivity(list.get(list.size()-1).getIndex()+1);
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
        LogUtil.i(">>>>>>>>>>>" , "onItemLongClick");
        // The add tile has no actions.
        if(postion == mButtonDataList.size()-1){
          return;
        }
        // Buttons of type 1 offer only deletion, without the action dialog.
        if(mButtonDataList.get(postion).getType() ==1){
          deleteButton(mButtonDataList.get(postion));
        }else {
          mLongClickDialong = BLGrildAlert.showAlert(RmCustom1Actity.this, null, mRM2DialogItemList, new BLGrildAlert.OnAlertSelectId() {
            @Override
            public void onClick(int whichButton) {
              switch (whichButton) {
                case 0:
                  toEditCoustomButtonActivity(mButtonDataList.get(postion).getIndex());
                  break;

                case 1:
                  toAddTimerActivity(mButtonDataList.get(postion).getIndex());
                  break;
                case 2:
                  intoStudyCode(postion);
                  break;
                case 3:
                  toGroupButtonStudyActivty(mButtonDataList.get(postion).getIndex());
                  break;
                case 4:
                  deleteButton(mButtonDataList.get(postion));
                  break;
                default:
                  break;
              }
            }
          });
          mLongClickDialong.show();
        }
      }

      @Override
      public void move() {
        // Starting a drag closes any open dialog so that it cannot act on a position that is about
        // to move.
        if (mLongClickDialong != null) {
          mLongClickDialong.dismiss();
          mLongClickDialong = null;
        }
        if (mDeleteDialog != null){
          mDeleteDialog.dismiss();
        }
      }

      @Override
      public void stopDrag() {
        new SaveListThread().start();
      }
    });
  }

  class SaveListThread extends Thread{
    /**
     * The list is copied when the thread is constructed on the UI thread, so later list changes do
     * not affect the rows being saved.
     */
    private final List<ButtonDataEntity> mSaveList = new ArrayList<ButtonDataEntity>(mButtonDataList);

    @Override
    public void run() {
      try{
        if(mButtonDataDao == null){
          mButtonDataDao = new ButtonDataDao(getHelper());
        }
        // Stops before the last element so the empty add-tile entity is never written; each
        // button's order becomes its grid position.
        for (int i=0; i<mSaveList.size()-1 ;i++){
          mSaveList.get(i).setOrder(i);
          mButtonDataDao.createOrUpdate(mSaveList.get(i));
        }
      }catch (SQLException e){e.printStackTrace();}
      super.run();
    }
  }
  /**
   * Opens the timer screen only if the button exists, has at least one code, and the device holds
   * fewer than 15 timer tasks; otherwise it shows a toast.
   */
  private void toAddTimerActivity(int index) {
    try {
      if (mCodeDataDao == null) {
        mCodeDataDao = new CodeDataDao(getHelper());
      }
      if(mButtonDataDao == null) {
        mButtonDataDao = new ButtonDataDao(getHelper());
      }
      ButtonDataEntity buttonData = mButtonDataDao.checkButtonExist(mSubIRTableData.getId(),index);
      if(buttonData == null){
        CommonUtil.toastShow(RmCustom1Actity.this, R.string.button_unstudy);
      }else{
        List<CodeDataEntity> codeList = mCodeDataDao.queryCodeByButtonId(buttonData.getId());
        if (codeList != null && !codeList.isEmpty()) {
          if (mControlDevice.getRm2TimerTaskInfoList().size() < 15) {
            Intent intent = new Intent(RmCustom1Actity.this, RmAddTimerTaskActivity.class);
            intent.putExtra("INTENT_EDIT_BUTTON", buttonData);
            intent.putExtra("INTENT_SUB_RM", mSubIRTableData);
            startActivity(intent);
          } else {
            CommonUtil.toastShow(RmCustom1Actity.this, R.string.err_timer_max_size);
          }
        } else {
          CommonUtil.toastShow(RmCustom1Actity.this, R.string.button_unstudy);
        }
      }
    } catch (SQLException e) {
      e.printStackTrace();
    }
  }

  private void toGroupButtonStudyActivty(int index) {
    Intent intent = new Intent(RmCustom1Actity.this,RmGroupButtonStudyActivity.class);
    intent.putExtra("INTENT_INDEX",index);
    intent.putExtra("INTENT_SUB_RM", mSubIRTableData);
    startActivity(intent);
	
  }
  private void deleteButton(final ButtonDataEntity buttonData) {
    // Deletes only when the first dialog button is chosen, removing the row in the DAO and then
    // the entity from the list before refreshing the grid.
    mDeleteDialog = BLAlert.showAlert(RmCustom1Actity.this, R.string.delete_button_hint, new BLAlert.OnAlertSelectId() {
      @Override
      public void onClick(int whichButton) {
        if (whichButton == 0) {
          try{
            if(mButtonDataDao == null){
              mButtonDataDao = new ButtonDataDao(getHelper());
            }
            mButtonDataDao.deleteButtonById(mControlDevice.getMac(),buttonData);
            mButtonDataList.remove(buttonData);
            mDragDropGridAdapter.notifyDataSetChanged();
          }catch (SQLException e){
            e.printStackTrace();
          }
        }
      }
    });
  }

  /**
   * Puts the device into learning mode; when a code is returned, it replaces every code stored for
   * that button with this single one.
   */
  private void intoStudyCode(final int postion){
    mRmUnit.intoRmStudy(new AsyncTaskCallBack() {
      @Override
      public void onPreExecute() {

      }

      @Override
      public void onPostExecute(SendDataResultInfo resultData) {
        try {
          if (mCodeDataDao == null) {
            mCodeDataDao = new CodeDataDao(getHelper());
          }
          // Old codes are removed first so that the button ends up holding only the newly learned
          // code.
          mCodeDataDao.deleteCodeByButtonId(mButtonDataList.get(postion).getId());
          CodeDataEntity codeData = new CodeDataEntity();
          codeData.setButtonId(mButtonDataList.get(postion).getId());
          codeData.setIrCode(resultData.data);
          mCodeDataDao.createOrUpdate(codeData);
          CommonUtil.toastShow(RmCustom1Actity.this, R.string.save_success);
        } catch (Exception e) {
          e.printStackTrace();
          CommonUtil.toastShow(RmCustom1Actity.this, R.string.save_fail);
        }
      }});
  }

  /**
   * Does nothing while another send is running or for type 1 buttons; a button with no stored
   * codes opens the study dialog instead of sending.
   */
  private void sendRmCode(int postion) {
    try {
      if(!mInSendCode) {
        if(mButtonDataList.get(postion).getType() != 1) {
          if (mCodeDataDao == null) {
            mCodeDataDao = new CodeDataDao(getHelper());
          }
          List<CodeDataEntity> codeList = mCodeDataDao
              .queryCodeByButtonId(mButtonDataList.get(postion).getId());
          if (codeList != null && !codeList.isEmpty()) {
            mRmUnit.sendRmCode(codeList, new AsyncTaskCallBack() {
              @Override
              public void onPreExecute() {
                // The flag and progress bar are set in the callback, so the guard only takes
                // effect once RmUtil calls onPreExecute.
                mInSendCode = true;
                mProgressBar.setVisibility(View.VISIBLE);
              }

              @Override
              public void onPostExecute(SendDataResultInfo resultData) {
                mInSendCode = false;
                mProgressBar.setVisibility(View.GONE);
              }
            });
          } else {
            showCoustonButtonStudy(postion);
          }
        }
      }
    } catch (SQLException e) {
      e.printStackTrace();
    }
  }

  /**
   * The index is a list position; case 1 converts it to the button's stored index for the
   * group-study screen.
   */
  private void showCoustonButtonStudy(final int index) {
    BLGrildAlert.showAlert(this, null, mCustomButtonDialogItemList, new BLGrildAlert.OnAlertSelectId() {
      @Override
      public void onClick(int whichButton) {
        switch (whichButton) {
          case 0:
            intoStudyCode(index);
            break;
          case 1:
            toGroupButtonStudyActivty(mButtonDataList.get(index).getIndex());
            break;
        }
      }
    }).show();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Reloading on every resume picks up changes made in the edit, study and timer screens.
    queryAllButton();
  }

  private void queryAllButton() {
    // The list is cleared before the query, so a failed query leaves it empty and without the add
    // tile.
    mButtonDataList.clear();
    try {
      if (mButtonDataDao == null) {
        mButtonDataDao = new ButtonDataDao(getHelper());
      }
      mButtonDataList.addAll(mButtonDataDao.queryCoustomButtonBySubId(mSubIRTableData.getId()));
      // Appends the sentinel entity that the adapter shows as the add tile.
      mButtonDataList.add(new ButtonDataEntity());
    } catch (SQLException e) {
      e.printStackTrace();
    }
    mDragDropGridAdapter.notifyDataSetChanged();
  }

  /**
   * Returns true only when the view's tag parses to an index, a button exists at that index, and
   * it has at least one code; parse or database errors give false.
   */
  private boolean isBtnStudied(View v) {
    boolean flag = false;
    try {
      if (mButtonDataDao == null) {
        mButtonDataDao = new ButtonDataDao(getHelper());
      }
      int index = Integer.parseInt(String.valueOf(v.getTag()));
      ButtonDataEntity buttonData = mButtonDataDao
          .checkButtonExist(mSubIRTableData.getId(), index);
      if (buttonData != null) {
        List<CodeDataEntity> codeList = new CodeDataDao(getHelper())
            .queryCodeByButtonId(buttonData.getId());
        if (codeList != null && !codeList.isEmpty()) {
          flag = true;
        }
      }
    } catch (SQLException | NumberFormatException e) {}
    return flag;
  }

  private void initCustomButtonBg(View button, ButtonDataEntity mButtonData) {
    // The icon file is read from IR_DATA_PATH/<device mac>/<button icon>.
    mBitmapUtils.display(button,SettingsEntity.IR_DATA_PATH + File.separator + mControlDevice.getMac()
            + File.separator + mButtonData.getIcon());
  }

  /**
   * INTENT_ACTION true is passed together with the index to the editor.
   */
  private void toEditCoustomButtonActivity(int index) {
    Intent intent = new Intent(RmCustom1Actity.this, RmEditCoustomButtonActivity.class);
    intent.putExtra("INTENT_INDEX", index);
    intent.putExtra("INTENT_SUB_RM", mSubIRTableData);
    intent.putExtra("INTENT_ACTION", true);
    startActivity(intent);
  }

  /*********************************************************************
   * 拖拽适配器
   *********************************************************************/
  class DragDropGridAdapter extends BaseAdapter implements RmDragGridBaseAdapter {
    /**
     * The position hidden during a drag; -1 hides nothing.
     */
    private int mHidePosition = -1;
    String buttonBasePath = SettingsEntity.IR_DATA_PATH + File.separator + mControlDevice.getMac()
        + File.separator;

    @Override
    public int getCount() {
      return mButtonDataList.size();
    }

    @Override
    public ButtonDataEntity getItem(int position) {
      return mButtonDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      // Each call inflates a fresh view, ignoring convertView.
      View view = getLayoutInflater().inflate(R.layout.custom_button_item_layout,null);
      ImageView icon = (ImageView)view.findViewById(R.id.btn_icon);
      TextView name = (TextView)view.findViewById(R.id.btn_name);
      if(position == getCount() -1){
        icon.setBackgroundResource(R.drawable.btn_add);
        name.setText(R.string.label_add_button);
      }else{
        ButtonDataEntity item = getItem(position);
        // Only type 0 items get an icon and a name; other types keep the layout's defaults.
        if(item.getType() == 0){
          initCustomButtonBg(icon,item);
          name.setText(item.getName());
        }
      }
      if(position == mHidePosition){
        view.setVisibility(View.INVISIBLE);
      }

      return view;
    }

    @Override
    public void reorderItems(int oldPosition, int newPosition) {
      // Moves from or onto the add tile are rejected, so it stays last.
      if(oldPosition >= mButtonDataList.size()-1 || newPosition >= mButtonDataList.size()-1){
        return;
      }
      ButtonDataEntity temp = mButtonDataList.get(oldPosition);
      // Adjacent swaps shift the items in between by one; for example, moving 1 to 3 in
      // [A,B,C,D,+] gives [A,C,D,B,+].
      if(oldPosition < newPosition){
        for(int i=oldPosition; i<newPosition; i++){
          Collections.swap(mButtonDataList, i, i+1);
        }
      }else if(oldPosition > newPosition){
        for(int i=oldPosition; i>newPosition; i--){
          Collections.swap(mButtonDataList, i, i-1);
        }
      }
      // After the swaps, the moved item is already at newPosition; this set leaves it there.
      mButtonDataList.set(newPosition, temp);
    }

    @Override
    public void setHideItem(int hidePosition) {
      // The refresh redraws the grid so the dragged cell shows as a gap.
      this.mHidePosition = hidePosition;
      notifyDataSetChanged();
    }
    class ViewHolder{
      ImageView icon;
      TextView name;
    }
  }
}
