/*
 * Shows the selectable operating modes for the controlled air conditioner as a list, highlights
 * the current one and sends a mode change when a row is tapped. onCreate builds the fixed mode
 * list, then the list adapter, which reads mModeType to decide the highlighted row. A tap is first
 * checked against the unit's constraints; any refusal shows a toast and sends nothing. An accepted
 * tap records the new mode, refreshes the highlight, sends the mode plus any needed wind or quiet
 * adjustment, and on success writes the mode back to the stored state and closes.
 */
package com.talveren.smarthome.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talveren.net.lib.data.DeviceControlParam;
import com.talveren.net.lib.data.DeviceControlResult;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.common.CommonUnit;
import com.talveren.smarthome.common.GreeNewProtocolPackControlUnit;
import com.talveren.smarthome.data.GreeAcFieldInfo;
import com.talveren.smarthome.data.GreeDomesticDoAcInfo;
import com.talveren.smarthome.db.data.SubDevice;

import java.util.ArrayList;
import java.util.List;

public class GreeAcModeSetActivity extends GreeAcBottomActivity {

	private List<ModeInfo> mModeList = new ArrayList<ModeInfo>();
	private ModeAdapter mModeAdapter;
	private ListView mModeListView;
	private SubDevice mSubDevice;
	private GreeDomesticDoAcInfo mGreeAcInfo;
	private GreeNewProtocolPackControlUnit mGreeAcControlUnit;
	/**
	 * Shared by the click handler and the adapter: the row whose modeType equals this value is
	 * highlighted. Stays at 0 when no AC info exists.
	 */
	private int mModeType;
	
	/**
	 * initMode reads entries 0 to 4, pairing each icon with the mode name at the same index of the
	 * string array.
	 */
	private int[] mModeIconArrays = new int[]{
			R.drawable.mode_auto,
			R.drawable.mode_cool,
			R.drawable.mode_heat,
			R.drawable.mode_blast,
			R.drawable.mode_arefaction,
			R.drawable.mode_floor_heating,
			R.drawable.mode_3d_heat
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gree_ac_mode_layout);
		
		mSubDevice = (SubDevice) GreeApplaction.mControlDevice;
		mGreeAcInfo = mSubDevice.getGreeAcInfo();
		mGreeAcControlUnit = new GreeNewProtocolPackControlUnit(this);
		// A null info leaves the list usable for display only; the click handler returns early in
		// that case.
		mModeType = mGreeAcInfo!=null?mGreeAcInfo.getMode():mModeType;
		initMode();
		findView();
		setListener();
		mModeAdapter = new ModeAdapter(this, mModeList);
		mModeListView.setAdapter(mModeAdapter);
	}
	
	
	private void findView(){
		mModeListView = (ListView)findViewById(R.id.mode_listview);
	}
	
	private void setListener(){
		mModeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if(mGreeAcInfo == null){
					return;
				}
				// arg2 is the row position; the mode code must come from the row because list
				// order differs from code order, e.g. row 2 carries code 4.
				int modeType = mModeList.get(arg2).modeType;
				if(mGreeAcInfo.getMasSub() == 0){
					// a sub unit may not use auto mode
					if(modeType==0){
						CommonUnit.toastShow(GreeAcModeSetActivity.this, R.string.sub_can_not_set_auto);
						return;
					}else{
						// Main-unit mode 0 forbids code 4, and mode 1 forbids codes 1 and 2; other
						// main-unit values add no restriction.
						if(mGreeAcInfo.getMasIDUMod() == 0){
							if(modeType == 4){
								CommonUnit.toastShow(GreeAcModeSetActivity.this, R.string.main_cool_can_not_set_heat);
								return;
							}
						}else if(mGreeAcInfo.getMasIDUMod() == 1){
							if(modeType==1 ||modeType==2){
								CommonUnit.toastShow(GreeAcModeSetActivity.this, R.string.main_heat_can_not_set_coll_or_dry);
								return;
							}
						}
					}
					
				}
				// Checked for every unit, not only sub units: heat/cool type 1 cannot take code 4.
				if(mGreeAcInfo.getHeatCoolType() == 1 && modeType == 4){
					CommonUnit.toastShow(GreeAcModeSetActivity.this, R.string.cool_machine_can_not_set_heat);
					return;
				}
				mModeType = modeType;
				// The highlight moves before the command is sent; if it fails, the highlight stays
				// on the tapped row while the stored mode keeps its old value.
				mModeAdapter.notifyDataSetChanged();
				
				DeviceControlParam<Integer> param = new DeviceControlParam<Integer>();
				param.getOpt().add(GreeAcFieldInfo.Mod);
				param.getP().add(mModeType);
				param.setSub(mSubDevice.getSubMac());
				// wind speed 6 is only kept in heat and cool mode, otherwise fall back to 5
				if(mModeType != 4 && mModeType!= 1 && mGreeAcInfo.getWind() == 6){
					// Example: switching to code 3 with stored wind 6 adds the pair WdSpd=5, and
					// success below stores 5 so local state matches what was sent.
					param.getOpt().add(GreeAcFieldInfo.WdSpd);
					param.getP().add(5);
				}
				if(mModeType == 2){
					if(mGreeAcInfo.getMute()!=0){//如果开了静音，需要关闭
						// Success does not update the stored mute value locally, only the mode and
						// wind.
						param.getOpt().add(GreeAcFieldInfo.Quiet);
						param.getP().add(0);
					}
				}
				mGreeAcControlUnit.accesserDialog(mSubDevice.getMainDevice(), param, DeviceControlResult.class, new GreeNewProtocolPackControlUnit.ControlLister() {
					
					@Override
					public <T> void success(T result) {
						mGreeAcInfo.setMode(mModeType);
						if(mModeType != 4 && mModeType!= 1 && mGreeAcInfo.getWind() == 6){
							mGreeAcInfo.setWind(5);
						}
						back();
					}
					
					@Override
					public void fail() {
						
					}
				});
			}
		});
	}
	
	/**
	 * Builds the rows in display order auto, cool, heat, blast, dry, with codes 0, 1, 4, 3, 2; the
	 * string array must hold at least five names.
	 */
	private void initMode() {
		String[] modeArrays = getResources().getStringArray(R.array.gree_mode_array);
		
		ModeInfo modeInfo = new ModeInfo();
		modeInfo.iconRes = mModeIconArrays[0];
		modeInfo.modeName = modeArrays[0];
		modeInfo.modeType = 0;
		mModeList.add(modeInfo);
		
		modeInfo = new ModeInfo();
		modeInfo.iconRes = mModeIconArrays[1];
		modeInfo.modeName = modeArrays[1];
		modeInfo.modeType = 1;
		mModeList.add(modeInfo);
		
		modeInfo = new ModeInfo();
		modeInfo.iconRes = mModeIconArrays[2];
		modeInfo.modeName = modeArrays[2];
		modeInfo.modeType = 4;
		mModeList.add(modeInfo);
		
		modeInfo = new ModeInfo();
		modeInfo.iconRes = mModeIconArrays[3];
		modeInfo.modeName = modeArrays[3];
		modeInfo.modeType = 3;
		mModeList.add(modeInfo);
		
		modeInfo = new ModeInfo();
		modeInfo.iconRes = mModeIconArrays[4];
		modeInfo.modeName = modeArrays[4];
		modeInfo.modeType = 2;
		mModeList.add(modeInfo);
	}
	
	
	/**
	 * One list row: icon resource, display name and the mode code sent to the device.
	 */
	class ModeInfo{
		public int iconRes;
		public String modeName;
		public int modeType;
	}
	
	class ModeAdapter extends ArrayAdapter<ModeInfo>{
		
		public ModeAdapter(Context context, List<GreeAcModeSetActivity.ModeInfo> modeList) {
			// Resource ids are 0 because getView inflates its own row layout instead of using the
			// default one.
			super(context, 0, 0, modeList);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if(convertView == null){
				viewHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.gree_mode_item_layout, null);
				viewHolder.modeLayout = (LinearLayout)convertView.findViewById(R.id.mode_bg);
				viewHolder.modeIcon = (ImageView)convertView.findViewById(R.id.mode_icon);
				viewHolder.modeName = (TextView)convertView.findViewById(R.id.mode_name);
				convertView.setTag(viewHolder);
			}else{
				// Recycled rows keep their holder in the view tag, so the lookups are done once
				// per inflated row.
				viewHolder = (ViewHolder)convertView.getTag();
			}
			viewHolder.modeName.setText(getItem(position).modeName);
			viewHolder.modeIcon.setBackgroundResource(getItem(position).iconRes);
			if(getItem(position).modeType == mModeType){
				viewHolder.modeLayout.setBackgroundColor(getResources().getColor(R.color.gree_ac_mode_selected));
			}else {
				// Non-selected rows are reset to color 0 so a recycled view does not carry over an
				// old highlight.
				viewHolder.modeLayout.setBackgroundColor(0);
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
