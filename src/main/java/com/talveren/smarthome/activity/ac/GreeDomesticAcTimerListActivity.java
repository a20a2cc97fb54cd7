/*
 * Lists an appliance's timers using a GreeDomesticAcModel built for the device held in
 * GreeApplaction.mControlDevice, and starts the model's inner query and delete tasks against a
 * shared adapter. Adding or opening a timer goes to a set screen chosen by device type, and that
 * screen receives the model's whole timer list. SetFinished(false) on create and SetFinished(true)
 * on destroy bracket the screen's life for the model. While the model reports a query in progress,
 * new refreshes and the add button are held back.
 */
package com.talveren.smarthome.activity.ac;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.common.util.CommonUtil;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.appliance.GreeBglTimerSetActivity;
import com.talveren.smarthome.activity.base.TitleActivity;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.entity.GreeDomestiTimerInfoEntity;
import com.talveren.smarthome.model.GreeDomesticAcModel;
import com.talveren.smarthome.view.BLAlert;

import java.io.Serializable;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class GreeDomesticAcTimerListActivity extends TitleActivity {

    GreeDomesticAcModel greeDomesticAcModel ;
    private ListView mTimerListView;
    
    private GreeDomesticAcModel.TimerAdapter mTimerAdapter; 
    private ManageDeviceEntity mDevice;   
    boolean isToast;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gree_ac_timer_list_layout);
		// This title is replaced by the device name once the device is loaded.
		setTitle(R.string.room_reservation);
		setBackVisible();		
		// The cast throws ClassCastException if the globally held device is not a
		// ManageDeviceEntity.
		mDevice = (ManageDeviceEntity) GreeApplaction.mControlDevice;
		greeDomesticAcModel = new GreeDomesticAcModel(this,mDevice);
		setTitle(mDevice.getDeviceName());
		findView();		
		greeDomesticAcModel.SetFinished(false);
		setListener();
		// The adapter is built over the model's current timer list and is then handed to every
		// query and delete task.
		mTimerAdapter = greeDomesticAcModel.new TimerAdapter(this, greeDomesticAcModel.GetAllTimerList());
		mTimerListView.setAdapter(mTimerAdapter);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// On API 11 and later the query runs on the thread pool rather than behind other tasks
			// on the default serial executor; older versions only offer execute(). Only this first
			// query passes true, while the refresh in onResume passes false.
			greeDomesticAcModel.new QueryTimerListTask(true,mTimerAdapter).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	    } else {
	    	greeDomesticAcModel.new QueryTimerListTask(true,mTimerAdapter).execute();
	    }
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 10205: BGL device, which uses its own timer screen
		if(mDevice.getDeviceType() == 10205){
			// The flag comes from whichever intent started this screen and is forwarded only to
			// the BGL set screen.
			isToast = getIntent().getBooleanExtra("isToast", false);
		}
		// A refresh starts only when the model reports no query running, and this runs again on
		// every return from a set screen.
		if(!greeDomesticAcModel.GetInQuerTimerList()){
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				greeDomesticAcModel.new QueryTimerListTask(false,mTimerAdapter).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		    } else {
		    	greeDomesticAcModel.new QueryTimerListTask(false,mTimerAdapter).execute();
		    }			
		}	
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		greeDomesticAcModel.SetFinished(true);
	}

	private void findView(){
		mTimerListView = (ListView)findViewById(R.id.timer_listview);
	}
	private void setListener(){
		setRightImageButtonOnClick(R.drawable.btn_add_white, new OnSingleClickListener(){
			public void doOnClick(View arg0) {
				if(!greeDomesticAcModel.GetInQuerTimerList()){
		            // At most ten timers: with ten already listed, a toast is shown and the add
		            // screen is not opened.
		            if (greeDomesticAcModel.GetAllTimerList().size() < 10) {
		            	if(mDevice.getDeviceType() == 10205){
		            		Intent intent = new Intent();
		            		intent.setClass(GreeDomesticAcTimerListActivity.this, GreeBglTimerSetActivity.class);
		            		// Unlike a row tap, no INTENT_ACTION extra is sent, only the full
		            		// list.
		            		intent.putExtra("INTENT_LIST", greeDomesticAcModel.GetAllTimerList());
		            		intent.putExtra("isToast", isToast);
		            		startActivity(intent);
		            	}else{
		            		Intent intent = new Intent();
		            		intent.setClass(GreeDomesticAcTimerListActivity.this, GreeDomesticAcTimerSetActivity.class);
		            		intent.putExtra("INTENT_LIST", greeDomesticAcModel.GetAllTimerList());
		            		startActivity(intent);
		            		
		            	}
		            } else {
		                CommonUtil.toastShow(GreeDomesticAcTimerListActivity.this, R.string.max_ten_timer);
		            }
				}
			}
		});
		mTimerListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long id) {
				if(mDevice.getDeviceType() == 10205){
            		Intent intent = new Intent();
            		intent.setClass(GreeDomesticAcTimerListActivity.this, GreeBglTimerSetActivity.class);
            		// The tapped timer is looked up by adapter position, so the rows and the
            		// model's list must stay in the same order.
            		intent.putExtra("INTENT_ACTION", (Serializable)greeDomesticAcModel.GetAllTimerList().get(position));
            		intent.putExtra("INTENT_LIST", greeDomesticAcModel.GetAllTimerList());
            		startActivity(intent);
            	}else{
            		Intent intent = new Intent();
            		intent.setClass(GreeDomesticAcTimerListActivity.this, GreeDomesticAcTimerSetActivity.class);
            		intent.putExtra("INTENT_ACTION", (Serializable)greeDomesticAcModel.GetAllTimerList().get(position));
            		intent.putExtra("INTENT_LIST", greeDomesticAcModel.GetAllTimerList());
            		startActivity(intent);
            	}
			}});
		mTimerListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,final int position, long arg3) {
				BLAlert.showAlert(GreeDomesticAcTimerListActivity.this, R.string.delete_hint,new BLAlert.OnAlertSelectId(){
					@Override
					public void onClick(int whichButton) {
						// Only button 0 deletes; any other button index does nothing here.
						switch (whichButton) {
                        case 0:
                        	// The timer is looked up when the user confirms, not when the press
                        	// began; execute() runs the delete on the default executor.
                        	greeDomesticAcModel.new DeleteTimerTask(mTimerAdapter).execute(greeDomesticAcModel.GetAllTimerList().get(position));
                            break;
						}
						
					}});
				 // Returning true consumes the long press, so no item click fires for it as well.
				 return true;
			}});		
	}
}
