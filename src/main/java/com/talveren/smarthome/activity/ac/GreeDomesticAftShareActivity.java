/*
 * Shows the five share modes of a domestic air conditioner and sends Emod changes to the device.
 * Each command is built by GreeAcEmutualExclusionUtil.getCmdByLgc from the current AC info, the
 * Emod field and the target value. The switch button turns sharing on as mode 3 or off as mode 0.
 * A list tap sends the tapped mode. Both handlers do nothing when the device has no AC info.
 * mModeType selects which row the adapter highlights, and mShareOpen holds the switch state that
 * fail() restores.
 */
package com.talveren.smarthome.activity.ac;

import android.content.Context;
import android.os.Bundle;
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

public class GreeDomesticAftShareActivity extends GreeAcBottomActivity{
	private Button mButton;
	/**
	 * 1 shows sharing on and 0 shows it off; a list tap stores the tapped mode type (1 to 5) in
	 * it.
	 */
	private int mShareOpen;
	private ListView mModeListView;
	private List<ModeInfo> mModeList = new ArrayList<GreeDomesticAftShareActivity.ModeInfo>();
	private GreeDomesticDoAcInfoEntity mGreeAcInfo;
	private ManageDeviceEntity mSubDevice;
	private GreeNewProtocolPackControlUtil mGreeControlUnit;
	private ModeAdapter mModeAdapter;
	/**
	 * The adapter highlights the row whose modeType equals this value; -1 matches no row, so
	 * nothing is highlighted.
	 */
	private int mModeType;
	private View mCloseView;	
	
	public int getmShareOpen() {
		return mShareOpen;
	}
	/**
	 * Any value other than 1 becomes 1, so a mode type stored by a list tap counts as on, and the
	 * next press turns sharing off.
	 */
	public void setmShareOpen() {
		if(mShareOpen == 1){
			mShareOpen = 0;
		} else {
			mShareOpen = 1;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gree_aft_share_layout);
		
		mGreeControlUnit = new GreeNewProtocolPackControlUtil(this);
		mSubDevice = (ManageDeviceEntity)GreeApplaction.mControlDevice;
		mGreeAcInfo = mSubDevice.getGreeAcInfo(); 
		
		// Without AC info the default 0 stays, and the row highlight starts empty.
		mModeType = mGreeAcInfo != null ? mGreeAcInfo.getEmod() : mModeType;
		initMode();
		findView();
		setListener();
		mModeAdapter = new ModeAdapter(this, mModeList);
		mModeListView.setAdapter(mModeAdapter);
	}
	
	private void findView() {
		mButton = (Button)findViewById(R.id.share_enable);
		mCloseView = findViewById(R.id.share_close);
		mModeListView = (ListView)findViewById(R.id.mode_listview);
		// The on/off state comes from Emod itself: Emod 2 gives switch_on, hides the close view
		// and sets mShareOpen to 1.
		if(mGreeAcInfo != null && mGreeAcInfo.getEmod() != 0){
			mButton.setBackgroundResource(R.drawable.switch_on);
			mCloseView.setVisibility(View.GONE);
			mShareOpen = 1;
		} else {
			mButton.setBackgroundResource(R.drawable.switch_off);
			mCloseView.setVisibility(View.VISIBLE);
			mShareOpen = 0;
		}
	}
	
	private void setListener(){
		mButton.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// Without AC info no command is built, so a press changes nothing.
				if(mGreeAcInfo == null) return;
				DeviceControlParamEntity<Integer> mControOption = new DeviceControlParamEntity<Integer>();
				// The flag flips before sending so the target value can be chosen from it;
				// oldShareOpen lets fail() undo the flip.
				final int oldShareOpen = mShareOpen;
				setmShareOpen();
				int modeType = 0;
				// Turning on sends mode 3, turning off sends 0; for example, flag 0 flips to 1 and
				// sends Emod 3.
				if(mShareOpen == 1)
					modeType = 3;
				mControOption = GreeAcEmutualExclusionUtil.getCmdByLgc(mGreeAcInfo, GreeAcFieldInfoEntity.Emod , modeType);
				
				mGreeControlUnit.accesserDialog(mSubDevice, mControOption,null,new GreeNewProtocolPackControlUtil.ControlLister() {

					@Override
					public <T> void success(T t) {
						// The stored Emod is updated only after the device confirms, and it
						// matches the value that was sent.
						mGreeAcInfo.setEmod(mShareOpen == 1 ? 3 : 0);
						if(mShareOpen == 0){
							mButton.setBackgroundResource(R.drawable.switch_off);
							mCloseView.setVisibility(View.VISIBLE);
							// -1 clears the highlight of every row, since no mode has that type.
							mModeType = -1;
							mModeAdapter.notifyDataSetChanged();
						} else {
							mButton.setBackgroundResource(R.drawable.switch_on);
							mCloseView.setVisibility(View.GONE);
							mModeType = 3;
							mModeAdapter.notifyDataSetChanged();
						}	
					}

					@Override
					public void fail() {
						// Only the flag is restored; the button image and the highlight were never
						// changed before success.
						mShareOpen = oldShareOpen;
						
					}
				});
				
			}
		});
		
		mModeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if(mGreeAcInfo == null) return;
				final int lastModeType = mModeType;
				final int lastShareOpen = mShareOpen;
				// The highlight moves at once, before the device replies; lastModeType and
				// lastShareOpen restore it in fail().
				mModeType = mModeList.get(arg2).modeType;
				mModeAdapter.notifyDataSetChanged();
				// mShareOpen takes the mode number, which setmShareOpen later treats as on.
				mShareOpen = mModeType;
				DeviceControlParamEntity<Integer> mControOption = new DeviceControlParamEntity<Integer>();
				mControOption = GreeAcEmutualExclusionUtil.getCmdByLgc(mGreeAcInfo, GreeAcFieldInfoEntity.Emod, mModeType);
				mGreeControlUnit.accesserDialog(mSubDevice, mControOption, null, new GreeNewProtocolPackControlUtil.ControlLister() {
					@Override
					public <T> void success(T t) {
						mGreeAcInfo.setEmod(mModeType);
						mButton.setBackgroundResource(R.drawable.switch_on);
						// The screen is left only after the device accepts the mode; on failure it
						// stays open with the old selection.
						back();
					}

					@Override
					public void fail() {
						mModeType = lastModeType;
						mShareOpen = lastShareOpen;
						mModeAdapter.notifyDataSetChanged();
						
					}
				});
				
			}
		});
	}	
	
	private void initMode(){
		// The array needs at least five entries; entry i becomes modeType i + 1.
		String[] modeArrays = getResources().getStringArray(R.array.gree_aft_share_array);
		ModeInfo info = new ModeInfo();
		info.modeName = modeArrays[0];
		info.modeType = 1;
		mModeList.add(info);
		info = new ModeInfo();
		info.modeName = modeArrays[1];
		info.modeType = 2;
		mModeList.add(info);
		info = new ModeInfo();
		info.modeName = modeArrays[2];
		info.modeType = 3;
		mModeList.add(info);
		info = new ModeInfo();
		info.modeName = modeArrays[3];
		info.modeType = 4;
		mModeList.add(info);
		info = new ModeInfo();
		info.modeName = modeArrays[4];
		info.modeType = 5;
		mModeList.add(info);
	}
	
	class ModeAdapter extends ArrayAdapter<ModeInfo> {
		public ModeAdapter(Context context, List<ModeInfo> list) {
			// Resource id 0 is never used, because getView inflates its own item layout.
			super(context, 0, 0, list);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A recycled row keeps its ViewHolder in the view tag, so findViewById runs only once
			// per inflated row.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.gree_aft_share_item_layout, null);
				holder.modeLayout = (LinearLayout)convertView.findViewById(R.id.mode_bg);
				holder.modeName = (TextView)convertView.findViewById(R.id.mode_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			holder.modeName.setText(getItem(position).modeName);
			if(getItem(position).modeType == mModeType){
				holder.modeLayout.setBackgroundColor(getResources().getColor(R.color.gree_ac_mode_selected));
			} else {
				// Color 0 is fully transparent, which clears a highlight left on a recycled row.
				holder.modeLayout.setBackgroundColor(0);
			}
			return convertView;
		}
		
		class ViewHolder {
			ImageView modeIcon;
			LinearLayout modeLayout;
			TextView modeName;
		}
	}
	
	class ModeInfo {
		public String modeName;
		public int modeType;
	}
}
