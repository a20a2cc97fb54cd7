/*
 * Shows the selectable values for one environmental sensor type and turns a pick into a trigger on
 * the IFTTT object received through the intent. onCreate reads the sensor type (default 0) and the
 * IFTTT object, attaches the adapter to the empty list, and then initView fills it for that type.
 * A click converts the row into a trigger value and a direction code, asking up or down only for
 * rows between the first and last. toActivity then writes both into the IFTTT object and passes it
 * on.
 */
package com.talveren.smarthome.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.broadlink.blnetworkdataparse.IFTTT;

import com.talveren.smarthome.R;
import com.talveren.smarthome.adapter.SensorValueAdapter;
import com.talveren.smarthome.view.BLListAlert;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 选择环境值界面
 *
 */
public class A1SelectEnvirValueActivity extends TitleActivity
{
	private ListView mValueListView;
	private TextView mSelectHintText;
	
	private List<String> mSensorValueList=new ArrayList<String>();
	private SensorValueAdapter mSensorValueAdapter;
	/**
	 * 0 builds the MIN_TEM..MAX_TEM range, 1 builds MIN_HUM..MAX_HUM, and 2 to 4 load string
	 * arrays; the value also indexes eair_sensor_array for the title.
	 */
	public int mSensorType;
	/**
	 * Bounds are inclusive, giving 61 rows for type 0 and 101 for type 1.
	 */
	public static final int MIN_TEM=-10;
	public static final int MAX_TEM=50;
	public static final int MIN_HUM=0;
	public static final int MAX_HUM=100;
	
	/**
	 * Reused for every dialog and rewritten before each showAlert.
	 */
	public String[] mDialogMsg=new String[2];
	/**
	 * Kept in a field so the dialog callback reads the value computed at click time.
	 */
	public int mTriggerValue=0;
	private IFTTT mIfttt;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setBackVisible();
		
		setContentView(R.layout.a1_select_envir_value_layout);
		mSensorType=getIntent().getIntExtra("INTENT_SENSOR_TYPE", 0);
		mIfttt=(IFTTT)getIntent().getSerializableExtra("INTENT_ACTION");
		findView();
		setListener();
		
		mSensorValueAdapter=new SensorValueAdapter(A1SelectEnvirValueActivity.this, 0, mSensorValueList);
		mValueListView.setAdapter(mSensorValueAdapter);
		initView();
	}
	
	/**
	 * 查找控件
	 */
	private void findView() 
	{
		mSelectHintText=(TextView)findViewById(R.id.select_hint);
		mValueListView=(ListView)findViewById(R.id.environment_lsit);
	}
	
	/*
	 * 设置点击监听
	 */
	private void setListener() 
	{
		mValueListView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id)
			{
				//温度列表从最小值开始，位置需减去偏移
				if(mSensorType==0)
				{
					// For example, type 0 row 35 gives 35 - 10 = 25; type 1 rows map one to one;
					// array types send the row index.
					mTriggerValue=position-Math.abs(MIN_TEM);
					
				} else if(mSensorType==1)
				{
					mTriggerValue=position-MIN_HUM;
				}
				else
				{
					mTriggerValue=position;
				}
				
				// The first row sends direction 1 and the last row sends 0, with no dialog.
				if(position==0)
				{
					toActivity(mTriggerValue,1);
				}else if(position==mSensorValueList.size()-1)
				{
					toActivity(mTriggerValue,0);
					
				}else
				{
					mDialogMsg[0]=getString(R.string.format_up, mSensorValueList.get(position));
					mDialogMsg[1]=getString(R.string.format_down,mSensorValueList.get(position));
					
					BLListAlert.showAlert(A1SelectEnvirValueActivity.this, getString(R.string.select_change_trend), 
							mDialogMsg, "", new BLListAlert.OnAlertSelectId() 
					{
						
						@Override
						public void onClick(int whichButton) 
						{
							switch (whichButton) 
							{
							case 0:
								// Type 3 reverses the mapping: option 0 sends 1 and option 1 sends
								// 0, while other types send 0 and 1 respectively.
								if(mSensorType==3)
								{
									toActivity(mTriggerValue,1);
								}else
								{
									toActivity(mTriggerValue,0);
								}
								break;
								
							case 1:
								
								if(mSensorType==3)
								{
									toActivity(mTriggerValue,0);
								}else
								{
									toActivity(mTriggerValue,1);
								}
								
								break;
							default:
								break;
							}
						}
					}, null);
				}
				
			}
			
		});
	}
	
	private void toActivity(int value,int sensorTrigger) 
	{
		// Changes the object received from the intent, sends it to A1AddIFTTTActivity, then calls
		// back() on this screen.
		mIfttt.eairSensorType=mSensorType;
		mIfttt.eairTrigger=sensorTrigger;
		mIfttt.eairSensorValueInteger=value;
		
		Intent intent=new Intent();
		intent.putExtra("INTENT_ACTION", mIfttt);
		intent.setClass(A1SelectEnvirValueActivity.this, A1AddIFTTTActivity.class);
		startActivity(intent);
		A1SelectEnvirValueActivity.this.back();
		
	}
	
	private void initView() 
	{
		String[] airArray=getResources().getStringArray(R.array.eair_sensor_array);
		// mSensorType must be a valid index into eair_sensor_array, or this throws.
		mSelectHintText.setText(getString(R.string.format_select_one_enviromental_param, airArray[mSensorType]));
		setTitle(getString(R.string.format_select_enviromental_param, airArray[mSensorType]));
		
		switch (mSensorType) 
		{
		case 0:
			
			for (int i = MIN_TEM; i <= MAX_TEM; i++) 
			{
				mSensorValueList.add(getString(R.string.format_tem_unit, i+""));
			}
			
			// Row 28 of the type 0 list is 18 (28 - 10); row 30 of type 1 is 30.
			mValueListView.setSelection(28);
			
			
			break;
		case 1:
			
			for (int i = MIN_HUM; i <= MAX_HUM; i++) 
			{
				mSensorValueList.add(getString(R.string.format_tem_percent, i+""));
			}
			
			mValueListView.setSelection(30);
			
			break;

		case 2:
			
			mSensorValueList.addAll(Arrays.asList(getResources().getStringArray(R.array.light_array)));
			
			break;
		case 3:
			
			mSensorValueList.addAll(Arrays.asList(getResources().getStringArray(R.array.air_array)));
			
			break;
		case 4:
			
			mSensorValueList.addAll(Arrays.asList(getResources().getStringArray(R.array.voice_array)));
			
			break;
		default:
			break;
		}
		
		// The adapter was built on this same list, so notifying it is enough to show the new rows.
		mSensorValueAdapter.notifyDataSetChanged();
		
	}
	
}
