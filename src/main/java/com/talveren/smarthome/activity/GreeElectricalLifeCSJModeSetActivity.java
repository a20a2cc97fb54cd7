/*
 * Shows a list of wind speed choices for the device in GreeApplaction.mControlDevice and sends the
 * tapped one as WdSpd. onCreate reads the cached speed into mCurrentWind before building the
 * adapter, so the first draw already highlights the matching row. A tap maps the row to a speed,
 * redraws the highlight and sends the value addressed to the device's MAC; on success it caches
 * the value and finishes. onItemClick and getView each hold the same table, with rows 0, 1, 2 and
 * 3 giving speeds 1, 3, 5 and 0, and the two must change together.
 */
package com.talveren.smarthome.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talveren.net.lib.data.DeviceControlParam;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.common.GreeNewProtocolPackControlUnit;
import com.talveren.smarthome.data.GreeElectricalLifeDoAcInfo;
import com.talveren.smarthome.data.GreeElectricalLifeFieldInfo;
import com.talveren.smarthome.db.data.ManageDevice;

public class GreeElectricalLifeCSJModeSetActivity extends Activity {
	private ListView csjWindList;
	private CSJModeAdapter mWindAdapter;
	private String[] mWindArray;
	private ManageDevice mDevice;
	private GreeNewProtocolPackControlUnit mGreeControlUnit;
	private GreeElectricalLifeDoAcInfo mGreeELInfo;
	/**
	 * This is the speed that is highlighted. It comes from the cache at start and is replaced on
	 * each tap, before the device answers.
	 */
	private int mCurrentWind;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDevice = (ManageDevice) GreeApplaction.mControlDevice;
		mGreeControlUnit = new GreeNewProtocolPackControlUnit(this);
		mGreeELInfo = mDevice.getGreeElectricalLifeDoAcInfo();
		mCurrentWind = mGreeELInfo.getWdSpd();
		mWindArray = getResources().getStringArray(R.array.csj_wind_array);
		setContentView(R.layout.gree_ac_mode_layout);
		findView();
		setListener();
		mWindAdapter = new CSJModeAdapter(GreeElectricalLifeCSJModeSetActivity.this, mWindArray);
		csjWindList.setAdapter(mWindAdapter);
	}
	
	private void findView() {
		csjWindList = (ListView) findViewById(R.id.mode_listview);
	}
	
	private void setListener() {
		csjWindList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Row 2, for example, selects speed 5. A row beyond 3 keeps the previous speed,
				// and that speed is still sent.
				switch (position) {
				case 0:
					mCurrentWind = 1;
					break;
				case 1:
					mCurrentWind = 3;
					break;
				case 2:
					mCurrentWind = 5;
					break;
				case 3:
					mCurrentWind = 0;
					break;
				default:
					break;
				}
				// The rows are redrawn so the new speed is highlighted before the send, whatever
				// its outcome.
				mWindAdapter.notifyDataSetChanged();
				if(mGreeELInfo != null){
					DeviceControlParam<Integer> builder = new DeviceControlParam<Integer>();
					builder.setSub(mDevice.getMac());
					builder.getOpt().add(GreeElectricalLifeFieldInfo.WdSpd);
					builder.getP().add(mCurrentWind);
					mGreeControlUnit.accesserDialog(mDevice, builder, null, new GreeNewProtocolPackControlUnit.ControlLister() {
						
						@Override
						public <T> void success(T data) {
							mGreeELInfo.setWdSpd(mCurrentWind);
							finish();
						}
						
						@Override
						public void fail() {
							
						}
					});
				}				
			}
		});
	}
	
    private class CSJModeAdapter extends ArrayAdapter<String> {
        public CSJModeAdapter(Context context, String[] objects) {
            // getView inflates its own item layout, so the resource ids of 0 given to the
            // superclass play no part in drawing rows.
            super(context, 0, 0, objects);
        }

        class ViewHolder {
        	LinearLayout itemLayout;
            TextView itemMode;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	// A recycled row's ViewHolder comes back from its tag, so findViewById runs only when
        	// a row is first inflated.
        	ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.csj_mode_item_layout, null);
                holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.csj_mode_bg);
                holder.itemMode = (TextView) convertView.findViewById(R.id.csj_mode_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.itemMode.setText(getItem(position));
            // The value 9 matches no row's speed, so a position outside 0..3 is never highlighted
            // unless mCurrentWind is 9. A cached speed outside 1, 3, 5 and 0, such as 2, leaves
            // every row plain.
            int wind = 9;
            switch (position) {
			case 0:
				wind = 1;
				break;
			case 1:
				wind = 3;
				break;
			case 2:
				wind = 5;
				break;
			case 3:
				wind = 0;
				break;
			}
            if (wind == mCurrentWind) {
                holder.itemLayout.setBackgroundColor(getResources().getColor(R.color.gree_ac_mode_selected));
            } else {
            	holder.itemLayout.setBackgroundColor(Color.TRANSPARENT);
            }

            return convertView;
        }
    }
}
