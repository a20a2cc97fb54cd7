/*
 * Lets the user choose the environment sensor condition for an IFTTT rule passed in the intent.
 * The top row shows the chosen sensor with its trigger direction and value, and the list below
 * offers every other sensor type. Tapping either opens A1SelectEnvirValueActivity with the sensor
 * type and the IFTTT. A choice that comes back through onNewIntent as type, trigger and value
 * extras rebuilds the list and the summary. A sensor type of -1 hides the top row.
 */
package com.talveren.smarthome.activity.thirdpart;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.broadlink.blnetworkdataparse.IFTTT;

import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.base.TitleActivity;
import com.talveren.smarthome.entity.EairConstantEntity;

import java.util.ArrayList;
import java.util.List;

public class A1SetEnvironmentActivity extends TitleActivity {
	
	private LinearLayout mCurrentEnLayout;
	private ListView mEnvironMentList;
	private TextView mCurrentEn;
	private TextView mCurrentEnAll;
	/**
	 * Sensor type codes shown in the list, in EAIRS order without the current type. A row position
	 * maps to a code only through this list.
	 */
	private List<Integer> mAirSensorArray = new ArrayList<Integer>();
	
	/**
	 * Indexed directly by sensor type code, so every code used here must be a valid index into
	 * this array.
	 */
	private String[] mAirArray;
	private int mAirSensorType;
	private int mSensorTrigger;
	private EnvironmentAdapter mEnvironmentAdapter;
	private int mTriggerValue;
	private IFTTT mIfttt;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a1_set_environment_layout);
		setBackVisible();
		setTitle(R.string.select_enviromental_param);
		
		mIfttt = (IFTTT) getIntent().getSerializableExtra("INTENT_ACTION");
		
		mAirArray = getResources().getStringArray(R.array.eair_sensor_array);
		mAirSensorType = mIfttt.eairSensorType;
		mSensorTrigger = mIfttt.eairTrigger;
		mTriggerValue = mIfttt.eairSensorValueInteger;
		
		initAir();
		findView();
		setListener();
		mEnvironmentAdapter = new EnvironmentAdapter();
		mEnvironMentList.setAdapter(mEnvironmentAdapter);
		initView();
	}
	
	/**
	 * Rebuilt before each redraw so the current type never appears twice. For example, with
	 * current type 2 the list holds every EAIRS code except 2.
	 */
	private void initAir() {
		mAirSensorArray.clear();
		for (int item : EairConstantEntity.EAIRS) {
			if (item != mAirSensorType) {
				mAirSensorArray.add(item);
			}
		}
	}
	
	private void findView() {
		mCurrentEnLayout = (LinearLayout) findViewById(R.id.current_envrionment_layout);
		mEnvironMentList = (ListView) findViewById(R.id.environment_lsit);
		mCurrentEn = (TextView) findViewById(R.id.select_environment);
		mCurrentEnAll = (TextView) findViewById(R.id.select_environment_value);
	}
	
	private void setListener() {
		mEnvironMentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				setLister(mAirSensorArray.get(position));
			}
		});
		
		mCurrentEnLayout.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				setLister(mAirSensorType);
			}
		});
	}
	
	
	/**
	 * Always forwards the IFTTT read in onCreate. onNewIntent updates only the three int fields,
	 * not mIfttt.
	 */
	private void setLister(int sensorType) {
		Intent intent = new Intent();
		intent.setClass(this, A1SelectEnvirValueActivity.class);
        intent.putExtra("INTENT_SENSOR_TYPE", sensorType);
        intent.putExtra("INTENT_ACTION", mIfttt);
        startActivity(intent);
	}
	
	 @Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Missing extras default to 0, which means sensor type 0 with trigger 0 and value 0, not
		// the hidden -1 state.
		mAirSensorType = intent.getIntExtra("INTENT_SENSOR_TYPE", 0);
		mSensorTrigger = intent.getIntExtra("INTENT_SENSOR_TRIGGER", 0);
		mTriggerValue = intent.getIntExtra("INTENT_TRIGGER_VALUE", 0);
		initAir();
		initView();
		mEnvironmentAdapter.notifyDataSetChanged();
	}

	private void initView() {
		if (mAirSensorType != -1) {
			mCurrentEnLayout.setVisibility(View.VISIBLE);
			mCurrentEn.setText(mAirArray[mAirSensorType]);
			
			StringBuffer triggerValue = new StringBuffer();
			triggerValue.append(mAirArray[mAirSensorType]);
			
			// For sensor type 3 the up/down wording is the reverse of the trigger direction
			switch (mSensorTrigger) {
				case 0:
					// Example: type 0 with trigger 0 and value 25 gives the sensor name, the "up"
					// word, then the temperature format applied to 25. Type 3 with trigger 0 gives
					// "down" instead.
					if (mAirSensorType == 3) {
						triggerValue.append(getString(R.string.down));
					} else {
						triggerValue.append(getString(R.string.up));
					}
					break;
				case 1:
					if (mAirSensorType == 3) {
						triggerValue.append(getString(R.string.up));
					} else {
						triggerValue.append(getString(R.string.down));
					}
					break;
	
				default:
					break;
			}
			
			switch (mAirSensorType) {
				case 0:
					mCurrentEn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.temperature, 0, 0, 0);
					triggerValue.append(getResources().getString(R.string.format_tem_unit,mTriggerValue));
					break;
					
				case 1:
					mCurrentEn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.water, 0, 0, 0);
					triggerValue.append(getResources().getString(R.string.format_tem_percent,mTriggerValue));
					break;
					
				case 2:
					mCurrentEn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.sun, 0, 0, 0);
					String[] ligts = getResources().getStringArray(R.array.light_array);
					// For types 2 to 4, the trigger value is an index into that type's string
					// array, so it must be in range for that array.
					triggerValue.append(ligts[mTriggerValue]);
					break;
					
				case 3:
					mCurrentEn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.air, 0, 0, 0);
					String[] airs = getResources().getStringArray(R.array.air_array);
					triggerValue.append(airs[mTriggerValue]);
					break;
					
				case 4:
					mCurrentEn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.sound, 0, 0, 0);
					String[] voices = getResources().getStringArray(R.array.voice_array);
					triggerValue.append(voices[mTriggerValue]);
					break;
	
				default:
					break;
			}
			mCurrentEnAll.setText(triggerValue);
			
		} else {
			mCurrentEnLayout.setVisibility(View.GONE);
			
		}
	}
	
	/**
	 * Rows come from mAirSensorArray, so notifyDataSetChanged must follow initAir for the list to
	 * match.
	 */
	class EnvironmentAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mAirSensorArray.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the sensor code. The click listener reads the code from
			// mAirSensorArray itself.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Recycled rows reuse the holder and are relabelled and given a new icon below on each
			// call.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.a1_set_environment_item_layout, null);
				viewHolder.environmentText = (TextView) convertView.findViewById(R.id.environment);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			viewHolder.environmentText.setText(mAirArray[mAirSensorArray.get(position)]);
			switch (mAirSensorArray.get(position)) {
				case 0:
					viewHolder.environmentText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.temperature, 0, 0, 0);
					break;
					
				case 1:
					viewHolder.environmentText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.water, 0, 0, 0);
					break;
					
				case 2:
					viewHolder.environmentText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.sun, 0, 0, 0);
					break;
					
				case 3:
					viewHolder.environmentText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.air, 0, 0, 0);
					break;
					
				case 4:
					viewHolder.environmentText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.sound, 0, 0, 0);
					break;
	
				default:
					break;
			}
			return convertView;
		}
		class ViewHolder {
			TextView environmentText;
		}
	}

}
