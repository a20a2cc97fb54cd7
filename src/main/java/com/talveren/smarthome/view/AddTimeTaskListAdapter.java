/*
 * Backs a list of timer types where each row shows a label from the supplied strings, an icon
 * chosen by row position, and an info button. The constructor builds the item list once. getView
 * reuses rows through a ViewHolder kept in the view tag. The button passes the row position to
 * showInfoDialog, which picks a matching layout and title string for BLAlert.
 */
package com.talveren.smarthome.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.common.util.CommonUtil;
import com.talveren.smarthome.R;

import java.util.ArrayList;
import java.util.List;

class AddTimeTaskListAdapter extends BaseAdapter {
	/**
	 * Row labels in display order; each label's index also decides its icon and its info dialog.
	 */
	private List<String>items;
	private Context context;
	
	/**
	 * A null or empty array yields an empty list. A non-empty exit string is appended after the
	 * array entries, so with three strings it becomes row 3 and gets the circle icon and dialog.
	 */
	public AddTimeTaskListAdapter(Context context, String[] lists, String exit){
		if(lists==null||lists.length==0){
			this.items=new ArrayList<String>();
		}else{
			this.items = CommonUtil.stringsToList(lists);
		}
		
		this.context=context;

		if(exit!=null&&!exit.equals("")){
			items.add(exit);
		}
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a freshly inflated row looks up its child views; recycled rows get them back from
		// the tag set below.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View
					.inflate(context, R.layout.add_timer_type_list_item_layout, null);

			holder.timerImg = (TextView) convertView
					.findViewById(R.id.timer_img);
			holder.timerType = (TextView) convertView
					.findViewById(R.id.timer_type);
			holder.timerInfo = (ImageButton) convertView
					.findViewById(R.id.timer_info);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.timerType.setText(items.get(position));
		// Positions 0 to 5 each map to one icon; other positions leave the background as it was.
		switch (position){
		case 0:
			holder.timerImg.setBackgroundResource(R.drawable.add_timer_delay);
			break;
		case 1:
			holder.timerImg.setBackgroundResource(R.drawable.add_timer_timer);
			break;
		case 2:
			holder.timerImg.setBackgroundResource(R.drawable.add_timer_period);
			break;
		case 3:
			holder.timerImg.setBackgroundResource(R.drawable.add_timer_circel);
			break;
		case 4:
			holder.timerImg.setBackgroundResource(R.drawable.add_timer_random);
			break;
		case 5:
			holder.timerImg.setBackgroundResource(R.drawable.add_timer_phone);
			break;
		}
		// A new listener is set on every bind, so the button always reports the position this row
		// currently shows.
		holder.timerInfo.setOnClickListener(new OnSingleClickListener(){
			@Override
			public void doOnClick(View v) {
				showInfoDialog(context,position);
			}
		});
		return convertView;
	}
	
	private void showInfoDialog(Context context,int tyep){
		LayoutInflater inflater = (LayoutInflater)context.getSystemService
       		(Context.LAYOUT_INFLATER_SERVICE);
		View layout =null;
		// Starts at the period title because the default branch sets no id and shows the period
		// layout with this title.
		int id=R.string.what_is_period;
		// the position in the list selects the timer type to explain
		switch(tyep){
		
		case 0:
			 layout = inflater.inflate(R.layout.bl_spmini_delay_alert_content_layout, null);
			 id=R.string.what_is_delay;
			break;
		case 1:
			 layout = inflater.inflate(R.layout.bl_spmini_timer_alert_content_layout, null);
			 id=R.string.what_is_timer;
			break;
		case 2:
			 layout = inflater.inflate(R.layout.bl_spmini_peroid_alert_content_layout, null);
			 id=R.string.what_is_period;
			break;
		case 3:
			 layout = inflater.inflate(R.layout.bl_spmini_circle_alert_content_layout, null);
			 id=R.string.what_is_circle;
			break;
		case 4:
			 layout = inflater.inflate(R.layout.bl_spmini_random_alert_content_layout, null);
			 id=R.string.what_is_random;
			break;
		case 5:
			 layout = inflater.inflate(R.layout.bl_spmini_phone_charge_alert_content_layout, null);
			 id=R.string.what_is_phone_charge;
			break;
			default:
				layout = inflater.inflate(R.layout.bl_spmini_peroid_alert_content_layout, null);
		}
		
		
	 	
		// Both button labels use the same got_it string and the callback ignores which button was
		// pressed, so the dialog only informs.
		BLAlert.showAlert(context,id, layout, new BLAlert.OnAlertSelectId() {
			@Override
			public void onClick(int whichButton) {}
		}, false, true,context.getString(R.string.got_it), context.getString(R.string.got_it));
	}

	static class ViewHolder {
		ImageButton timerInfo;
		TextView timerImg;
		TextView timerType;
	}

}
