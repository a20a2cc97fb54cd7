/*
 * Shows the air conditioner's sleep modes as a list of five entries and sends the user's choice to
 * the device. onCreate reads the current mode from the shared control device's cached info into
 * mModeType, builds the list and attaches the adapter, which highlights the row whose modeType
 * equals mModeType. Tapping a row updates mModeType, builds a command with the sleep mode and
 * sleep switch, and sends it; the success and failure callbacks keep the cached info in step and
 * close the screen on success.
 */
package com.talveren.smarthome.activity.ac;

import android.content.Context;
import android.graphics.Color;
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

/**
 * 睡眠设置
 */
public class GreeDomesticAftSleepActivity extends GreeAcBottomActivity{
	
	private ListView mModeListView;
	private View mCloseView;
	private Button mButton;

	private GreeDomesticDoAcInfoEntity mGreeAcInfo;
	
	private ManageDeviceEntity mSubDevice;

	private GreeNewProtocolPackControlUtil mGreeControlUnit;

	private ModeAdapter mModeAdapter;
	private List<ModeInfo> mModeList = new ArrayList<ModeInfo> ();
	private int mModeType;
	
	/**
	 * Holds 0 or 1; it is not sent to the device.
	 */
	private int mShareOpen;//0为关， 1为开

	public int getmShareOpen() {
		return mShareOpen;
	}

	/**
	 * Flips between 0 and 1; any value other than 1, including the default 0, becomes 1.
	 */
	public void setmShareOpen() {
		if (mShareOpen == 1) {
			mShareOpen = 0;
		} else {
			mShareOpen = 1;
		}
	}	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gree_aft_share_layout);
		
		mGreeControlUnit = new  GreeNewProtocolPackControlUtil(this);
		
		mSubDevice = (ManageDeviceEntity) GreeApplaction.mControlDevice;

		mGreeAcInfo = mSubDevice.getGreeAcInfo();

		// With no cached info mModeType stays 0, so the first row is highlighted.
		if(mGreeAcInfo != null)mModeType =  mGreeAcInfo.getSlpMod();
		Log.i("dev","Sleep ModeType : "+mModeType);
		// initMode must fill mModeList before the adapter is built from it below, and findView
		// must run before setListener, which attaches listeners to the views it finds.
		initMode();
		
		findView();
		
		setListener();
		
		mModeAdapter = new ModeAdapter(this,mModeList);
		mModeListView.setAdapter(mModeAdapter);
	}
	
	private void findView(){
		mButton = (Button)findViewById(R.id.share_enable);
		mCloseView = findViewById(R.id.share_close);
		mModeListView = (ListView)findViewById(R.id.mode_listview);
	
		// The button is hidden, so its click handler runs only if the button is made visible
		// again.
		mButton.setVisibility(View.GONE);
		
	}
	
	private void setListener(){
		
		mButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(mGreeAcInfo != null){
					mGreeAcInfo.setAeration(mGreeAcInfo.getSlpMod() == 0 ? 1 : 0);
					DeviceControlParamEntity<Integer> controlParamEntity = new DeviceControlParamEntity<Integer>();
					controlParamEntity.getOpt().add(GreeAcFieldInfoEntity.SlpMod);
					controlParamEntity.getP().add(mGreeAcInfo.getSlpMod());
					 
					mGreeControlUnit.accesser(mSubDevice, controlParamEntity, null, new GreeNewProtocolPackControlUtil.ControlLister() {
					
						@Override
						public void fail() {
							mGreeAcInfo.setSlpMod(mGreeAcInfo.getSlpMod() == 1 ? 0 : 1);
						}

						@Override
						public <T> void success(T result) {
						}
					});
				}
			}
		});
		
		mModeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// mModeType is updated and the list redrawn before any command is sent, so the
				// highlight moves even when the check below rejects the choice or the command
				// fails.
				mModeType = mModeList.get(position).modeType;
				mModeAdapter.notifyDataSetChanged();
				// Row 0 has modeType 0 and turns sleep off: Sleep is set to 0 before sending so
				// that SwhSlp carries 0, and the fail callback restores 1.
				if(mGreeAcInfo != null && position ==0){
					mGreeAcInfo.setSleep(0);

					DeviceControlParamEntity<Integer> controlParamEntity = GreeAcEmutualExclusionUtil.getCmdByLgc(mGreeAcInfo,
							GreeAcFieldInfoEntity.SlpMod, mModeType);

                    controlParamEntity.getOpt().add(GreeAcFieldInfoEntity.SwhSlp);
                    controlParamEntity.getP().add(mGreeAcInfo.getSleep());

					mGreeControlUnit.accesserDialog(mSubDevice,controlParamEntity, null,new GreeNewProtocolPackControlUtil.ControlLister() {

						@Override
						public void fail() {
							mGreeAcInfo.setSleep(1);
						}

						@Override
						public <T> void success(T result) {
							// SlpMod is written to the cache only after the device accepts the
							// command, then the screen closes.
							mGreeAcInfo.setSlpMod(mModeType);
                            if (mGreeAcInfo.getSleep() == 1 && mGreeAcInfo.getEnergySaving() == 1) {
                                mGreeAcInfo.setEnergySaving(0);
                            }
							back();
						}
					});
				}else if(mGreeAcInfo != null && GreeAcEmutualExclusionUtil.checkDomesticAcSetSleep(GreeDomesticAftSleepActivity.this, mGreeAcInfo)){
					mGreeAcInfo.setSleep(1);

					DeviceControlParamEntity<Integer> controlParamEntity = GreeAcEmutualExclusionUtil.getCmdByLgc(mGreeAcInfo,
							GreeAcFieldInfoEntity.SlpMod, mModeType);

                    controlParamEntity.getOpt().add(GreeAcFieldInfoEntity.SwhSlp);
                    controlParamEntity.getP().add(mGreeAcInfo.getSleep());

                    // sleep and energy saving exclude each other
                    if (mModeType >= 1 && mGreeAcInfo.getEnergySaving() == 1) {
                        controlParamEntity.getOpt().add(GreeAcFieldInfoEntity.SvSt);
                        controlParamEntity.getP().add(0);
                    }

					mGreeControlUnit.accesserDialog(mSubDevice,controlParamEntity, null,new GreeNewProtocolPackControlUtil.ControlLister() {


						@Override
						public void fail() {
							// Undoes the Sleep value set before sending; mModeType and the
							// highlight keep the tapped row.
							mGreeAcInfo.setSleep(0);
						}

						@Override
						public <T> void success(T result) {
							mGreeAcInfo.setSlpMod(mModeType);
                            // Mirrors the SvSt 0 sent above by clearing energy saving in the cache
                            // once sleep is on.
                            if (mGreeAcInfo.getSleep() == 1 && mGreeAcInfo.getEnergySaving() == 1) {
                                mGreeAcInfo.setEnergySaving(0);
                            }
							back();
						}
					});
	
				}
			}
		});
	}
	
	private void initMode(){
		// The string array must hold at least five entries; each row's position equals its
		// modeType, 0 to 4, which the click handler relies on when it tests position 0.
		String[] modeArrys = getResources().getStringArray(R.array.gree_aft_sleep1_array);

		ModeInfo modeinfo1 = new ModeInfo();
		modeinfo1.modeName = modeArrys[0];
		modeinfo1.modeType = 0;
		mModeList.add(modeinfo1);
		
		ModeInfo modeinfo2 = new ModeInfo();
		modeinfo2.modeName = modeArrys[1];
		modeinfo2.modeType = 1;
		mModeList.add(modeinfo2);
		
		ModeInfo modeinfo3 = new ModeInfo();
		modeinfo3.modeName = modeArrys[2];
		modeinfo3.modeType = 2;
		mModeList.add(modeinfo3);
		
		ModeInfo modeinfo4 = new ModeInfo();
		modeinfo4.modeName = modeArrys[3];
		modeinfo4.modeType = 3;
		mModeList.add(modeinfo4);

		ModeInfo modeinfo5 = new ModeInfo();
		modeinfo5.modeName = modeArrys[4];
		modeinfo5.modeType = 4;
		mModeList.add(modeinfo5);

	}
	
	class ModeInfo{
		
		public String modeName;
		
		public int modeType;
	}
	
	class ModeAdapter extends ArrayAdapter<ModeInfo>{
	
		public ModeAdapter(Context context, List<ModeInfo> objects) {
			// Resource ids are 0 because getView inflates its own row layout.
			super(context, 0, 0, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Rows are recycled: a new view stores its ViewHolder as its tag, and a reused view
			// reads it back instead of searching for the child views again.
			if (null == convertView) {
				viewHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.gree_aft_share_item_layout, null);
				viewHolder.modeLayout = (LinearLayout)convertView.findViewById(R.id.mode_bg);
				viewHolder.modeName = (TextView)convertView.findViewById(R.id.mode_name);
				convertView.setTag(viewHolder);
			}else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.modeName.setText(getItem(position).modeName);
			
			// Only the row whose modeType equals the activity's mModeType gets the selected
			// colour; every other row is reset to transparent, so a recycled view keeps no stale
			// highlight.
			if(getItem(position).modeType == mModeType){
				viewHolder.modeLayout.setBackgroundColor(getResources().getColor(R.color.gree_ac_mode_selected));
			}else {
				viewHolder.modeLayout.setBackgroundColor(Color.TRANSPARENT);
			}
			return convertView;
		}
		
		class ViewHolder{
			LinearLayout modeLayout;
			TextView modeName;
			ImageView modeIcon;
		}
	}
}
