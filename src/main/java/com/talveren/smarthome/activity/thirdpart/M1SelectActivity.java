/*
 * Builds a play-source or pause command for a device and forwards it, with a user-chosen name, to
 * the next screen. The list shows the sources from m1_source_array with a check mark on
 * mSelectPosition, and the switch flips mPause, hiding the extra options while pause is on. Saving
 * calls controlDevice, which proposes a default name in an edit alert. When the user confirms, it
 * serializes either a pause key or the selected source index into bytes. Those bytes, the device
 * and the name go to an activity chosen by mDeviceType, and this screen then closes.
 */
package com.talveren.smarthome.activity.thirdpart;

import android.content.Context;
import android.content.Intent;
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

import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.common.net.JSONScoketAccessor;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.base.TitleActivity;
import com.talveren.smarthome.activity.common.GreeIftttEditActivity;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.entity.M1ConstatEntity;
import com.talveren.smarthome.entity.M1KeyParamEntity;
import com.talveren.smarthome.entity.M1PlaySourceParamEntity;
import com.talveren.smarthome.view.BLAlert;

import java.io.UnsupportedEncodingException;

/**
 * 选择M1相关操作
 *
 */
public class M1SelectActivity extends TitleActivity {
	private String[] mSourceArray;
	private ManageDeviceEntity mDevice;
	/**
	 * Index into mSourceArray of the checked row. It starts at 0, so the first source is checked
	 * before any tap, and the same index is sent as the play-source value.
	 */
	private int mSelectPosition;
	private SourceAdapter mSourceAdapter;
	private ListView mSourceListView;
	private Button mPauseButton;
	private LinearLayout mMoreLayout;
	/**
	 * When true, saving builds a pause command instead of a play command.
	 */
	private boolean mPause = false;
	/**
	 * Read from INTENT_SENSOR with a default of 0. It only chooses which screen receives the built
	 * command.
	 */
	private int mDeviceType;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_m1_layout);
		setBackVisible();
		mDevice = (ManageDeviceEntity) getIntent().getSerializableExtra("INTENT_DEVICE");
		mDeviceType = getIntent().getIntExtra("INTENT_SENSOR", 0);
		mSourceArray = getResources().getStringArray(R.array.m1_source_array);
		findView();
		setListener();
		mSourceAdapter = new SourceAdapter(this, mSourceArray);
		mSourceListView.setAdapter(mSourceAdapter);
		// Assumes INTENT_DEVICE was supplied, since its name becomes the title.
		setTitle(mDevice.getDeviceName());
	}

	private void findView() {
		mSourceListView = (ListView)findViewById(R.id.source_listview);
		mPauseButton = (Button)findViewById(R.id.btn_switch);
		mMoreLayout = (LinearLayout)findViewById(R.id.more_layout);
				
	}

	private void setListener() {
		mSourceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				mSelectPosition = position;
				// Redraws every row so getView moves the check mark from the old position to the
				// new one.
				mSourceAdapter.notifyDataSetChanged();
			}
		});
		
		mPauseButton.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				// Each tap flips mPause. Turning pause on shows switch_on and hides mMoreLayout,
				// and turning it off restores both.
				if (mPause) {
					mPause = false;
					mPauseButton.setBackgroundResource(R.drawable.switch_off);
					mMoreLayout.setVisibility(View.VISIBLE);
				} else {
					mPause = true;
					mPauseButton.setBackgroundResource(R.drawable.switch_on);
					mMoreLayout.setVisibility(View.GONE);
				}
			}
		});
		
		setRightButtonOnClick(R.string.save, new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				controlDevice();
			}
		});
		
		
	}

	class SourceAdapter extends ArrayAdapter<String> {

		public SourceAdapter(Context context, String[] objects) {
			super(context, 0, 0, objects);
		}
		
		
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.select_m1_source_item_layout, null);
				viewHolder.itemNameView = (TextView) convertView.findViewById(R.id.item);
				viewHolder.selectView = (ImageView) convertView.findViewById(R.id.select);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			viewHolder.itemNameView.setText(getItem(position));
			if (mSelectPosition == position) {
				viewHolder.selectView.setVisibility(View.VISIBLE);
			} else {
				viewHolder.selectView.setVisibility(View.INVISIBLE);
			}
			
			return convertView;
		}
		
		
		class ViewHolder{
			TextView itemNameView;
			ImageView selectView;
		}
		
	}
	
	private void controlDevice() {
		String name;
		// Pause names the command after the device; otherwise it is named after the selected
		// source, for example format_play filled with mSourceArray[2] after the third row is
		// tapped.
		if (mPause) {
			name = getString(R.string.format_pause, mDevice.getDeviceName());
		} else {
			name = getString(R.string.format_play, mSourceArray[mSelectPosition]);
		}
		BLAlert.showEditAlert(this, R.string.input_order_name_hint, name, new BLAlert.OnAlertClick() {
		@Override
		public void onClick(String value) {
				byte[] sendData;
				if (mPause) {
					M1KeyParamEntity m1KeyParamEntity = new M1KeyParamEntity();
					m1KeyParamEntity.setValue(M1ConstatEntity.KEY.PAUSE);
					sendData = JSONScoketAccessor.getSendByte(m1KeyParamEntity);
				} else {
					M1PlaySourceParamEntity playSourceParamEntity = new M1PlaySourceParamEntity();
					// The source is sent as its row index, so the third row sends 2.
					playSourceParamEntity.setValue(mSelectPosition);
					sendData = JSONScoketAccessor.getSendByte(playSourceParamEntity);
				}
				try {
					// Decodes the bytes only to print them; sendData is passed on unchanged.
					System.out.println(new String(sendData, "utf-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				
				Intent intent = new Intent();
				intent.putExtra("INTENT_CODE_DATA", sendData);
				intent.putExtra("INTENT_DEVICE", mDevice);
				intent.putExtra("INTENT_NAME", value);
				// 10004 goes to A1AddIFTTTActivity, 10018 to S1SelectCommandActivity and 10017 to
				// IPCSetIFTTTActivity. Any other value, including the default 0, uses the fallback
				// edit screen.
				if (mDeviceType == 10004) {
					intent.setClass(M1SelectActivity.this, A1AddIFTTTActivity.class);
				} else if (mDeviceType == 10018){
					intent.setClass(M1SelectActivity.this, S1SelectCommandActivity.class);
				} else if (mDeviceType == 10017) {
					intent.setClass(M1SelectActivity.this, IPCSetIFTTTActivity.class);
				}else {
					intent.setClass(M1SelectActivity.this, GreeIftttEditActivity.class);
				}
				startActivity(intent);
				// Finishing removes this screen, so going back from the next screen skips it.
				finish();
			}
		});
	}
	
}
