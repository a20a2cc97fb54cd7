/*
 * Lets the user pick one of four values for the device's aeration (Air) field from a list, then
 * sends that choice to the device. onCreate reads the current aeration value from the shared
 * control device into mModeType and builds the four rows. It then wires the listeners and attaches
 * ModeAdapter, which highlights the row whose modeType equals mModeType. A row click moves the
 * highlight at once and sends a command through GreeNewProtocolPackControlUtil. On success the
 * value is stored and the page closes; on failure the earlier selection comes back.
 */
package com.talveren.smarthome.activity.ac;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talveren.common.protocol.entity.DeviceControlParamEntity;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.entity.GreeAcFieldInfoEntity;
import com.talveren.smarthome.entity.GreeDomesticDoAcInfoEntity;
import com.talveren.smarthome.util.device.GreeAcEmutualExclusionUtil;
import com.talveren.smarthome.util.device.GreeNewProtocolPackControlUtil;

import java.util.ArrayList;
import java.util.List;

public class GreeDomesticAftAirActivity extends GreeAcBottomActivity{

	private List<ModeInfo> mModeList = new ArrayList<ModeInfo>();
	private ModeAdapter mModeAdapter;
	private ListView mModeListView;
	private Button mButton;
	private View mCloseView;
	private int mModeType;//模式对应的值
	private int mShareOpen;
	private GreeNewProtocolPackControlUtil mGreeControlUnit;
	private ManageDeviceEntity mSubDevice;
	private GreeDomesticDoAcInfoEntity mGreeAcInfo;
	
	
	
 	public int getmShareOpen() {
 		return mShareOpen;
 	}

 	/**
 	 * Flips between 0 and 1; any value other than 1, such as 2 or 3 set by a list selection,
 	 * becomes 1.
 	 */
 	public void setmShareOpen() {
 		if(mShareOpen==1){
 			mShareOpen=0;
 		}else{
 			mShareOpen = 1;
 		}
 	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.gree_aft_share_layout);
    	mGreeControlUnit = new GreeNewProtocolPackControlUtil(this);
    	mSubDevice = (ManageDeviceEntity) GreeApplaction.mControlDevice;
    	mGreeAcInfo = mSubDevice.getGreeAcInfo();
    	// If the device has no info yet, mModeType keeps its default 0, so the first row is
    	// highlighted.
    	mModeType = mGreeAcInfo == null ? mModeType : mGreeAcInfo.getAeration();
		Log.i("lhy","Air ModeType : " + mModeType);
    	
    	// initMode must run before the adapter is built, and findView before setListener, because
    	// the listeners are attached to the views that findView looks up.
    	initMode();
    	findView();
    	setListener();
    	mModeAdapter = new ModeAdapter(this, mModeList);
    	mModeListView.setAdapter(mModeAdapter);
    }
	private void findView() {
		mButton = (Button) findViewById(R.id.share_enable);
		mCloseView = findViewById(R.id.share_close);
		mModeListView = (ListView) findViewById(R.id.mode_listview);
		// The toggle button is hidden, so on this page the value changes only through the list.
		mButton.setVisibility(View.GONE);
	}
	private void setListener() {
		mButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mGreeAcInfo != null){
					// The flip is applied to the stored info before sending and undone in fail();
					// success leaves the new value in place.
					mGreeAcInfo.setAeration(mGreeAcInfo.getAeration()==0?1:0);
					
					DeviceControlParamEntity<Integer> controlUnit = new DeviceControlParamEntity<Integer>();
					controlUnit.getOpt().add(GreeAcFieldInfoEntity.Air);
					controlUnit.getP().add(mGreeAcInfo.getAeration());
					
					mGreeControlUnit.accesser(mSubDevice, controlUnit, null, new GreeNewProtocolPackControlUtil.ControlLister() {
						@Override
						public <T> void success(T result) {
							
						}
						@Override
						public void fail() {
							mGreeAcInfo.setAeration(mGreeAcInfo.getAeration()==1?0:1);
						}
					});
					
				}
			}
		});
		
		mModeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The previous values are kept so fail() can restore the highlight if the device
				// does not accept the command.
				final int oldModeType = mModeType;
				final int oldShareOpen = mShareOpen;
				mModeType = mModeList.get(arg2).modeType;
				// Refreshing before the reply moves the highlight at once; for example, clicking
				// the third row highlights it while the request is still pending.
				mModeAdapter.notifyDataSetChanged();
				mShareOpen=mModeType;
				// The command is built by GreeAcEmutualExclusionUtil.getCmdByLgc from the current
				// info, the Air field and the new value, not assembled by hand as in the button
				// handler.
				DeviceControlParamEntity<Integer> cmd = GreeAcEmutualExclusionUtil.getCmdByLgc(mGreeAcInfo,
						GreeAcFieldInfoEntity.Air, mModeType);
				mGreeControlUnit.accesserDialog(mSubDevice, cmd, null, new GreeNewProtocolPackControlUtil.ControlLister() {
					@Override
					public <T> void success(T result) {
						if(mGreeAcInfo != null){
							// The stored aeration changes only here, so mGreeAcInfo keeps the last
							// value the device confirmed.
							mGreeAcInfo.setAeration(mModeType);
						}
						mButton.setBackgroundResource(R.drawable.switch_on);
						back();
					}
					@Override
					public void fail() {
						mModeType = oldModeType;
						mShareOpen = oldShareOpen;
						mModeAdapter.notifyDataSetChanged();
					}
				});
			}
		});
	}
	private void initMode() {
		 // The string array must hold at least four entries; entries 0 to 3 become rows whose
		 // modeType equals their index, and that index is the value sent to the device.
		 String[] modes = getResources().getStringArray(R.array.gree_aft_air1_array);
		ModeInfo autoMode = new ModeInfo();
		autoMode.modeName = modes[0];
		autoMode.modeType = 0;
		mModeList.add(autoMode);

		ModeInfo fastMode = new ModeInfo();
		fastMode.modeName = modes[1];
		fastMode.modeType = 1;
		mModeList.add(fastMode);
		
		ModeInfo smartMode = new ModeInfo();
		smartMode.modeName = modes[2];
		smartMode.modeType = 2;
		mModeList.add(smartMode);
		
		
		ModeInfo liquefyMode = new ModeInfo();
		liquefyMode.modeName = modes[3];
		liquefyMode.modeType = 3;
		mModeList.add(liquefyMode);
	}

	/**
	 * One list row: the label shown and the value sent for the Air field.
	 */
	class ModeInfo{
		public String modeName;
		public int modeType;
	}

	
	
	class ModeAdapter extends ArrayAdapter<ModeInfo>{

		public ModeAdapter(Context context,
				List<ModeInfo> objects) {
			super(context, 0, 0, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Rows are recycled: a view is inflated only when none is passed in, and its
			// ViewHolder is stored as the tag so later calls skip the findViewById lookups.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.gree_aft_share_item_layout, null);
				holder.modeLayout = (LinearLayout) convertView.findViewById(R.id.mode_bg);
				holder.modeName = (TextView) convertView.findViewById(R.id.mode_name);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			holder.modeName.setText(getItem(position).modeName);
			// The background is set on every call, including being cleared to color 0 when the row
			// is not selected, because a recycled view may still carry another row's highlight.
			if(getItem(position).modeType == mModeType){
				holder.modeLayout.setBackgroundColor(getResources().getColor(R.color.gree_ac_mode_selected));
			}else{
				holder.modeLayout.setBackgroundColor(0);
			}
			return convertView;
		}

		class ViewHolder{
			LinearLayout modeLayout;
			ImageView modeIcon;
			TextView modeName;
		}

	}
}
