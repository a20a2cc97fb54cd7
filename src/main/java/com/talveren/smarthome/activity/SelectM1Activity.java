/*
 * Lets the user either pick one playback source from a string-array list or switch to a pause
 * command. After the user names the command in an edit dialog, it encodes the command into a byte
 * payload and hands it to a follow-up screen picked by the caller's device type. onCreate reads
 * the device and type extras, binds views and wires listeners, and only then attaches the adapter.
 * The list click, the pause switch and the save action share mSelectPosition and mPause.
 * controlDevice reads both only when save is tapped, so the last choice made wins.
 */
package com.talveren.smarthome.activity;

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

import com.talveren.smarthome.R;
import com.talveren.smarthome.common.M1Constat;
import com.talveren.smarthome.db.data.ManageDevice;
import com.talveren.smarthome.net.JSONScoketAccessor;
import com.talveren.smarthome.net.data.M1KeyParam;
import com.talveren.smarthome.net.data.M1PlaySourceParam;
import com.talveren.smarthome.view.BLAlert;
import com.talveren.smarthome.view.OnSingleClickListener;

import java.io.UnsupportedEncodingException;

public class SelectM1Activity extends TitleActivity {
	
	/**
	 * Device type from the caller's intent; it only decides which activity receives the encoded
	 * command.
	 */
	private int mDeviceType;
	private LinearLayout mMoreLayout;
	private ListView mSourceListView;
	/**
	 * True when the pause command is chosen instead of a source; the switch button toggles it.
	 */
	private boolean mPause = false;
	private Button mPauseButton;
	/**
	 * Index into mSourceArray of the checked row; it starts at 0, so the first source stays
	 * selected until the user taps another row.
	 */
	private int mSelectPosition;
	private SourceAdapter mSourceAdapter;
	private String[] mSourceArray;
	private ManageDevice mDevice;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_m1_layout);
		setBackVisible();
		
		mDevice = ((ManageDevice) getIntent().getSerializableExtra("INTENT_DEVICE"));
		// A missing extra yields 0, which matches none of the listed types and so routes to the
		// last else branch in controlDevice.
		mDeviceType = getIntent().getIntExtra("INTENT_SENSOR",0);
		mSourceArray = getResources().getStringArray(R.array.m1_source_array);
		
		// Views must be found before setListener, which attaches listeners to them.
		findView();
		
		setListener();
		
		mSourceAdapter = new SourceAdapter(this, mSourceArray);
		mSourceListView.setAdapter(mSourceAdapter);
		setTitle(mDevice.getDeviceName());
	}
	
	private void findView() {
		mSourceListView = (ListView) findViewById(R.id.source_listview);
		mPauseButton = (Button) findViewById(R.id.btn_switch);
		mMoreLayout = (LinearLayout) findViewById(R.id.more_layout);
	}

	private void setListener(){
		
		mSourceListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				mSelectPosition = position;
				// Redrawing the rows lets getView move the check mark to the new position.
				mSourceAdapter.notifyDataSetChanged();
			}
			
		});
		
		mPauseButton.setOnClickListener(new OnSingleClickListener() {
            
            @Override
            public void doOnClick(View v) {
                // Turning pause on hides mMoreLayout and shows the on drawable, and turning it off
                // restores both, so the extra layout is visible only while not paused.
                if(mPause){
                    mPause = false;
                    mPauseButton.setBackgroundResource(R.drawable.switch_off);
                    mMoreLayout.setVisibility(View.VISIBLE);
                }else{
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
	
	/**
	 * Builds a suggested command name, lets the user edit it, then on confirmation encodes the
	 * chosen command and leaves for the next screen. For example, with the second source chosen
	 * and pause off, the hint is format_play filled with mSourceArray[1], and the payload carries
	 * value 1.
	 */
	private void controlDevice(){
		
		String deviceName;
		if (mPause) {
			deviceName = getString(R.string.format_pause, mDevice.getDeviceName());
		}else {
			deviceName = getString(R.string.format_play,mSourceArray[mSelectPosition]);
		}
		BLAlert.showEditAlert(this, R.string.input_order_name_hint, deviceName, new BLAlert.OnAlertClick() {
            
            @Override
            public void onClick(String value) {
                // b holds the encoded request from either branch and becomes the INTENT_CODE_DATA
                // extra.
                byte[] b;
                if (mPause) {
                    M1KeyParam key = new M1KeyParam();
                    key.setValue(M1Constat.KEY.PAUSE);
                    b = JSONScoketAccessor.getSendByte(key);
                }else {
                    M1PlaySourceParam param = new M1PlaySourceParam();
                    // The row index itself is sent as the source value, so reordering
                    // m1_source_array changes which value each label sends.
                    param.setValue(mSelectPosition);
                    b = JSONScoketAccessor.getSendByte(param);
                }
                try {
                    // The bytes are decoded as UTF-8 only to print them; every Java platform must
                    // support UTF-8, so the catch is not expected to run.
                    String string = new String(b,"utf-8");
                    System.out.println(string);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // Pick the next screen by the device type that asked for the command
                Intent data = new Intent();
                // The payload, the device and the user-edited name travel to the next screen as
                // extras.
                data.putExtra("INTENT_CODE_DATA", b);
                data.putExtra("INTENT_DEVICE", mDevice);
                data.putExtra("INTENT_NAME", value);
                if (mDeviceType==10004) {
                    data.setClass(SelectM1Activity.this, A1AddIFTTTActivity.class);
                }else if(mDeviceType==10018){
                    data.setClass(SelectM1Activity.this, S1SelectCommandActivity.class);
                }else if (mDeviceType==10017) {
                    data.setClass(SelectM1Activity.this, IPCSetIFTTTActivity.class);
                }else{
                    data.setClass(SelectM1Activity.this, GreeIftttEditActivity.class);
                }
                startActivity(data);
                // Finishing removes this picker from the back stack, so going back from the next
                // screen skips it.
                finish();
            }
        });
	}
	
	class SourceAdapter extends ArrayAdapter<String>{

		public SourceAdapter(Context context, String[] objects) {
			// Resource id 0 is never inflated because getView below builds its own rows.
			super(context, 0, 0, objects);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows reuse the holder stored in their tag, which avoids repeated
			// findViewById calls.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.select_m1_source_item_layout, null);
				holder.itemNameView = ((TextView) convertView.findViewById(R.id.item));
				holder.selectView = ((ImageView) convertView.findViewById(R.id.select));
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.itemNameView.setText(getItem(position));
			// Only the row at mSelectPosition shows the mark; INVISIBLE rather than GONE keeps the
			// icon's space, so the text does not shift between rows.
			if (mSelectPosition==position) {
				holder.selectView.setVisibility(View.VISIBLE);
			}else {
				holder.selectView.setVisibility(View.INVISIBLE);
			}
			
			return convertView;
		}
		
		class ViewHolder{
			ImageView selectView;
			TextView itemNameView;
		}
		
	}

}
