/*
 * Lets the user build the trigger conditions of an automation rule for one air conditioner, then
 * hands the rule on to the rule editor. Conditions live in mConditList as {sensor, trigger, value}
 * triples, at most one per sensor when added here. The three list rows edit temperature (through a
 * separate screen and onActivityResult), mode and power (through pick-lists). Each edit goes
 * through editConditon, then notifyDataSetChanged redraws the rows and rebuilds the summary line.
 * Saving copies the device address and the list into the rule before opening the editor.
 */
package com.talveren.smarthome.activity.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.base.TitleActivity;
import com.talveren.smarthome.db.entity.SubDeviceEntity;
import com.talveren.smarthome.entity.GreeIftttInfoEntity;
import com.talveren.smarthome.view.BLListAlert;

import java.util.ArrayList;
import java.util.List;

public class GreeIftttSelectConditionActivity extends TitleActivity {
	
	private ListView mConditionListView;
	private String[] mConditionArray;
	private ConditionAdapter mConditionAdapter;
	private TextView mConditionView;
	private GreeIftttInfoEntity mGreeIftttInfo;
	private SubDeviceEntity mAcDevice;
	// Each entry: {sensor (0 power, 1 mode, 2 temperature), trigger, value}
	private List<Integer[]> mConditList = new ArrayList<Integer[]>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gree_iftttt_select_condition_layout);
        
        setTitle(R.string.select_enviromental_param);
        setBackVisible();
        
        mGreeIftttInfo = (GreeIftttInfoEntity) this.getIntent().getSerializableExtra("INTENT_IFTTT");
        mAcDevice = (SubDeviceEntity) this.getIntent().getSerializableExtra("INTENT_DEVICE");
        
        // Must run before the copy below, because it may replace the rule's conditions with an
        // empty list when the rule was made for another device.
        clearIftttCondition();
        
        mConditList.addAll(mGreeIftttInfo.getCondit());
        
        mConditionArray = getResources().getStringArray(R.array.gree_ac_ifttt_array);
    	
    	// Views must be found before listeners are set and before the adapter's
    	// notifyDataSetChanged writes to mConditionView.
    	findView();
    	setListener();
    	
    	mConditionAdapter = new ConditionAdapter(this,mConditionArray);
    	mConditionListView.setAdapter(mConditionAdapter);
    	// Called once here so the summary line shows the loaded conditions before any edit.
    	mConditionAdapter.notifyDataSetChanged();
    }
    
    private void findView(){
    	mConditionView = (TextView) this.findViewById(R.id.select_environment);
    	mConditionListView = (ListView) this.findViewById(R.id.environment_lsit);
    }
    
    private void setListener(){
    	mConditionListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {
				// Row order differs from sensor ids: row 0 is temperature (sensor 2), row 1 mode
				// (sensor 1), row 2 power (sensor 0).
				case 0:
					Intent intent = new Intent();
					intent.setClass(GreeIftttSelectConditionActivity.this, GreeIftttSelectConditionTemActivity.class);
					// Passes any stored temperature trigger and value so the picker opens on them;
					// otherwise the picker uses its own defaults.
					int index = checkOutSensor(2);
					if(index != -1){
						intent.putExtra("INTENT_SENSOR_TRIGGER", mConditList.get(index)[1]);
						intent.putExtra("INTENT_SENSOR", mConditList.get(index)[2]);
					}
					// Request code 2 equals the temperature sensor id, and onActivityResult passes
					// the request code to editConditon as the sensor.
					startActivityForResult(intent,2);
					break;
				case 1:
					selectMode();
					break;
				case 2:
					selectSwitch();
					break;
				default:
					break;
				}
				
			}
    		
    	});
    	setRightButtonOnClick(R.string.save, new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				// Writes the device's MAC and sub-MAC into the rule so a later visit can tell
				// whether the conditions belong to the same device.
				mGreeIftttInfo.setType(0);			
				mGreeIftttInfo.setMac(mAcDevice.getMac());
				mGreeIftttInfo.sMac = mAcDevice.getSubMac();
				mGreeIftttInfo.setCondit(mConditList);
				
				Intent intent = new Intent();
				intent.putExtra("INTENT_IFTTT", mGreeIftttInfo);				
				intent.setClass(GreeIftttSelectConditionActivity.this, GreeIftttEditActivity.class);
				startActivity(intent);
				finish();
			}
		});
    }
    
    /**
     * Resets the rule's conditions when either the MAC or the sub-MAC of the chosen device differs
     * from the one stored in the rule.
     */
    private void clearIftttCondition(){
		// Conditions belong to another device: start over
		if (!mAcDevice.getMac().equals(mGreeIftttInfo.getMac()) || !mAcDevice.getSubMac().equals(mGreeIftttInfo.sMac)) {
			mGreeIftttInfo.setCondit(new ArrayList<Integer[]>());
		}		
    }
    
    /**
     * Every mode choice is stored as sensor 1 with trigger 4 and the choice index (0 to 4) as
     * value; the summary and row show 1 cool, 2 dry, 3 blast, 4 heat and anything else as auto.
     */
    private void selectMode() {
		BLListAlert.showAlert(this, null, this.getResources().getStringArray(R.array.gree_ac_ifttt_mode_array), 
				new BLListAlert.OnAlertSelectId() {
					@Override
					public void onClick(int whichButton) {
						switch (whichButton) {
						case 0:
							editConditon(1,4,0);
							break;
						case 1:
							editConditon(1,4,1);
							break;
						case 2:
							editConditon(1,4,2);
							break;
						case 3:
							editConditon(1,4,3);
							break;
						case 4:
							editConditon(1,4,4);
							break;
						default:
							editConditon(1,4,0);
							break;
						}
						mConditionAdapter.notifyDataSetChanged();
					}
				});
	}
    /**
     * Choice 0 is stored as {0, 1, 0} and shown as Off; choice 1 as {0, 0, 1} and shown as On.
     * Other indexes change nothing.
     */
    private void selectSwitch() {
    	BLListAlert.showAlert(this, null, this.getResources().getStringArray(R.array.power_array_short), 
				new BLListAlert.OnAlertSelectId() {
					@Override
					public void onClick(int whichButton) {
						switch (whichButton) {
						case 0:
							editConditon(0,1,0);
							break;
						case 1:
							editConditon(0,0,1);
							break;
						default:
							break;
						}
						mConditionAdapter.notifyDataSetChanged();
					}
				});
	}
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// A cancelled picker leaves the list unchanged, but the rows are still redrawn.
    	if(resultCode == RESULT_OK){
    		int resid = data.getIntExtra("INTENT_SENSOR_TRIGGER", 0);
    		int value = data.getIntExtra("INTENT_SENSOR", 0);
    		editConditon(requestCode, resid, value);
    		
    	}
    	mConditionAdapter.notifyDataSetChanged();
    }
    
    /**
     * Replaces the entry for the sensor in place if one exists, else appends a new one, so
     * repeated edits never add a second entry for a sensor.
     */
    private void editConditon(int sensor,int resid,int value){
    	int postion = checkOutSensor(sensor);
    	if(postion == -1){
    		Integer[] senser = new Integer[3];
    		senser[0] = sensor;
    		senser[1] = resid;
    		senser[2] = value;
    		mConditList.add(senser);
    	}else{
    		Integer[] senser = mConditList.get(postion);
    		senser[0] = sensor;
    		senser[1] = resid;
    		senser[2] = value;
    	}
    	
    }
    
    /**
     * Linear scan returning the first entry whose sensor id matches, or -1 when none does (also
     * for an empty list).
     */
    private int checkOutSensor(int sensor){
    	for(int i = 0 ; i < mConditList.size() ; i++ ){
    		if( mConditList.get(i)[0] == sensor){
    			return i;
    		}
    	}
    	return -1;
    }

    /**
     * Resource id 0 is passed to the superclass because getView inflates its own row layout.
     */
    private class ConditionAdapter extends ArrayAdapter<String>{    	
    	public ConditionAdapter(Context context, String[] objects) {
    		super(context, 0, 0, objects);
    	}
    	@Override
    	public void notifyDataSetChanged() {
    		super.notifyDataSetChanged();
    		
    		StringBuffer sb = new StringBuffer();
    		StringBuffer power = new StringBuffer();
    		StringBuffer mode = new StringBuffer();
    		StringBuffer tem = new StringBuffer();
    		
    		sb.append(mAcDevice.getSubDeviceName());
    		for(int i = 0;i < mConditList.size();i++){
    			if(mConditList.get(i)[0] == 0){
    				switch (mConditList.get(i)[2]) {
					case 0:
						power.append(" " + getString(R.string.Off));
						break;
					case 1:
						power.append(" " + getString(R.string.On));
						break;
					default:
						break;
					}
    			}else if(mConditList.get(i)[0] == 1){
    				mode.append(getString(R.string.mode));
    				mode.append(getString(R.string.equal));
    				switch (mConditList.get(i)[2]) {
					case 1:
						mode.append(" " + getString(R.string.mode_cool));
						break;
					case 2:
						mode.append(" " + getString(R.string.mode_dry));
						break;
					case 3:
						mode.append(" " + getString(R.string.mode_blast));
						break;
					case 4:
						mode.append(" " + getString(R.string.mode_heat));
						break;
					default:
						mode.append(" " + getString(R.string.mode_auto));
						break;
					}
    			}else if(mConditList.get(i)[0] == 2){
    				tem.append(getString(R.string.tmp));
    				// Trigger 0 is labelled as upper limit and 1 as lower limit, matching the
    				// picker screen.
    				switch (mConditList.get(i)[1]) {
					case 0:
						tem.append(" " + getString(R.string.up_limit));
						break;
					case 1:
						tem.append(" " + getString(R.string.down_limit));
						break;
					default:
						break;
					}
    				tem.append(getString(R.string.format_tem_unit, mConditList.get(i)[2]));
    			}
    		}
    		
			if(power.length() > 0){
				sb.append(power).append(",");
			}
			if(mode.length() > 0){
				sb.append(mode).append(",");
			}
			if(tem.length() > 0){
				sb.append(tem).append(",");
			}
    		
			
			// Cuts from the last comma onward, removing the trailing separator. Example: power On
			// alone gives name + " On," and then name + " On". With no conditions there is no
			// comma, so the name is used as is.
			if(power.length() + mode.length() + tem.length() > 0){
				mConditionView.setText(getString(R.string.format_when,sb.substring(0, sb.toString().lastIndexOf(","))));
			}else{
				mConditionView.setText(getString(R.string.format_when,sb.toString()));
			}
			
    	}
    	@Override
    	public View getView(final int position, View convertView, ViewGroup parent) {
    		// Rows are recycled, so every branch below sets visibility, text and icon again to
    		// clear what the previous row left behind.
    		ViewHolder holder;
    		if(convertView == null){
    			holder = new ViewHolder();
    			convertView = getLayoutInflater().inflate(R.layout.gree_condition_item_layout, null);
    			holder.selectView = (ImageView) convertView.findViewById(R.id.select_view);
    			holder.conditionType = (TextView) convertView.findViewById(R.id.condition_type);
    			holder.conditionValue = (TextView) convertView.findViewById(R.id.condition_value);
    			convertView.setTag(holder);
    		}else{
    			holder = (ViewHolder) convertView.getTag();
    		}
    		holder.conditionType.setText((CharSequence) getItem(position));
    		
    		switch (position) {
			case 0:
				int temIndex = checkOutSensor(2);
				if(temIndex != -1){
					holder.selectView.setVisibility(View.VISIBLE);
					// The marker is shown only when a condition exists for this row's sensor, and
					// the value gets a leading slash.
					holder.conditionValue.setText("/" + getString(R.string.format_tem_unit, mConditList.get(temIndex)[2])
							);
				}else{
					holder.selectView.setVisibility(View.GONE);
					holder.conditionValue.setText(null);
				}
				holder.conditionType.setCompoundDrawablesWithIntrinsicBounds(R.drawable.temperature_gray, 0, 0, 0);
				break;
			case 1:
				holder.conditionType.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mode_auto_gray, 0, 0, 0);
				int modeIndex = checkOutSensor(1);
				if(modeIndex != -1){
					holder.selectView.setVisibility(View.VISIBLE);
					switch (mConditList.get(modeIndex)[2]) {
					case 1:
						holder.conditionValue.setText("/" + getString(R.string.mode_cool));
						holder.conditionType.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mode_cool_gray, 0, 0, 0);
						break;
					case 2:
						holder.conditionValue.setText("/" +	getString(R.string.mode_dry));
						holder.conditionType.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mode_humidity_gray, 0, 0, 0);
						break;
					case 3:
						holder.conditionValue.setText("/" +	getString(R.string.mode_blast));
						holder.conditionType.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ac_mode_blast_gray, 0, 0, 0);
						break;
					case 4:
						holder.conditionValue.setText("/" + getString(R.string.mode_heat));
						holder.conditionType.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mode_illumination_gray, 0, 0, 0);
						break;
					default:
						holder.conditionValue.setText("/" + getString(R.string.mode_auto));
						holder.conditionType.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mode_auto_gray, 0, 0, 0);
						break;
					}
				}else{
					holder.selectView.setVisibility(View.GONE);
					holder.conditionValue.setText(null);
				}
				break;
			case 2:
				int powerIndex = checkOutSensor(0);
				if(powerIndex != -1){
					holder.selectView.setVisibility(View.VISIBLE);
					switch (mConditList.get(powerIndex)[2]) {
					case 0:
						holder.conditionValue.setText("/" + getString(R.string.Off));
						break;
					case 1:
						holder.conditionValue.setText("/" + getString(R.string.On));
						break;
					default:
						break;
					}
				}else{
					holder.selectView.setVisibility(View.GONE);
					holder.conditionValue.setText(null);
				}
				holder.conditionType.setCompoundDrawablesWithIntrinsicBounds(R.drawable.power_gray, 0, 0, 0);
				break;
			default:
				break;
			}
    		
    		
    		// Set again on every bind so the handler uses this row's position; tapping the marker
    		// deletes that row's condition and redraws everything.
    		holder.selectView.setOnClickListener(new OnSingleClickListener() {
				
				@Override
				public void doOnClick(View v) {
					int index = -1;
					switch (position) {
					case 0:
						index = checkOutSensor(2);
						break;
					case 1:
						index = checkOutSensor(1);
						break;
					case 2:
						index = checkOutSensor(0);
						break;
					default:
						break;
					}					
					if(index != -1){
						mConditList.remove(index);
						notifyDataSetChanged();
					}
				}
			});
    		
    		return convertView;	
    	}
    	
    	class ViewHolder{
    		ImageView selectView;
    		TextView conditionType;
    		TextView conditionValue;
    	}
    	
    }
}
