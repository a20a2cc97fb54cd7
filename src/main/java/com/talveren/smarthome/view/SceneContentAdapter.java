/*
 * Supplies the rows of a list that shows the steps of a scene run, one row per SceneContentEntity.
 * getView inflates a row only when no recycled view is given, and keeps its child views in a
 * ViewHolder stored as the row's tag. It splits the step text from SceneUtil into a name and a
 * final on/off word. It picks a waiting, running, success or failure look from the entity's
 * execution value.
 */
package com.talveren.smarthome.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talveren.smarthome.R;
import com.talveren.smarthome.db.entity.SceneContentEntity;
import com.talveren.smarthome.util.SceneUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

class SceneContentAdapter extends BaseAdapter {


	private Context context;
	/**
	 * The constructor replaces this empty list with the caller's list reference, so the list must
	 * not be null or getCount throws.
	 */
	private List<SceneContentEntity> items = new ArrayList<SceneContentEntity>();
	/**
	 * The pattern gives at least two integer digits and exactly two decimals, so a 1500 ms delay,
	 * 1.5 seconds, shows as "01.50".
	 */
	private DecimalFormat decimalFormat = new DecimalFormat("#00.00");

	public SceneContentAdapter(Context context, List<SceneContentEntity> sceneContentDataList) {
		this.context = context;
		items = sceneContentDataList;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public SceneContentEntity getItem(int position) {
		return items.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids can't tell rows apart.
		return 0;
	}
	
	@Override
	public boolean isEnabled(int position) {
		// All rows are disabled, so the list treats none of them as clickable or selectable.
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.scene_exectue_item_layout, null);
			holder.stepText = (TextView) convertView.findViewById(R.id.scene_step);
			holder.stepName = (TextView) convertView.findViewById(R.id.scene_item_name);
			holder.stepON = (TextView) convertView.findViewById(R.id.scene_item_onoff);
			holder.stepDelayTime = (TextView) convertView.findViewById(R.id.delay_time);
			holder.exectueStateValue = (TextView) convertView.findViewById(R.id.exectue_state_value);
		    holder.runResult = (TextView) convertView.findViewById(R.id.run_result);
		    holder.exectueStateIcon = (ImageView) convertView.findViewById(R.id.exectue_state_icon);
		    holder.exectueProgress = (ProgressBar) convertView.findViewById(R.id.executing_progress);
            holder.mbgLayout = (LinearLayout) convertView.findViewById(R.id.item_bg);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Step numbers start at 1, not 0.
		holder.stepText.setText(String.valueOf(position + 1));
		// 名字和开关
		String[] splitString = SceneUtil.getSceneOrderName(items.get(position)).split(" ");

		// The name is every word but the last, each followed by a space: "Hall Light ON" gives
		// "Hall Light " and "ON". With a single word the loop never runs, the name is empty and
		// that word goes to the on/off field.
		String stepname = "";
		for (int i = 0; i <= splitString.length - 2; i++) {
			stepname += splitString[i] + " ";
		}
		holder.stepName.setText(stepname);
		holder.stepON.setText(splitString[splitString.length - 1]);
		// Only the running branch sets a color, so a recycled row is cleared first to drop a
		// highlight left from its earlier use.
		holder.mbgLayout.setBackgroundDrawable(null);
		// Each branch sets the visibility of every view it toggles, so a recycled row never keeps
		// the look of its previous state.
		if (items.get(position).getExecution() == 0) {
			holder.runResult.setVisibility(View.GONE);
			holder.exectueProgress.setVisibility(View.GONE);
			holder.exectueStateValue.setVisibility(View.VISIBLE);
			holder.exectueStateValue.setText(R.string.wating);
			holder.stepDelayTime.setVisibility(View.VISIBLE);
			// The delay is in milliseconds and is shown in seconds: 2500 becomes 2.5, formatted
			// "02.50", then placed into format_scene_time.
			holder.stepDelayTime.setText(context.getString(R.string.format_scene_time, decimalFormat.format((float) getItem(position).getDelay() / (float) 1000)));
			holder.exectueStateIcon.setVisibility(View.GONE);
		} else if (items.get(position).getExecution() == 1) {
			holder.mbgLayout.setBackgroundColor(context.getResources().getColor(R.color.scene_execute_bg));
			holder.runResult.setVisibility(View.GONE);
			holder.exectueProgress.setVisibility(View.VISIBLE);
			holder.exectueStateValue.setVisibility(View.GONE);
			holder.exectueStateIcon.setVisibility(View.GONE);
			holder.stepDelayTime.setVisibility(View.VISIBLE);
			holder.stepDelayTime.setText(context.getString(R.string.format_scene_time, decimalFormat.format(((float) getItem(position).getDelay()) / (float) 1000)));
		} else if (items.get(position).getExecution() == 3) {
			holder.exectueStateIcon.setVisibility(View.VISIBLE);
			holder.exectueStateIcon.setBackgroundResource(R.drawable.btn_save_task);
			holder.exectueProgress.setVisibility(View.GONE);
			holder.exectueStateValue.setVisibility(View.GONE);
			holder.runResult.setVisibility(View.VISIBLE);
			holder.runResult.setTextColor(context.getResources().getColor(R.color.timer_enable_color));
			holder.runResult.setText(R.string.execute_success);
			holder.stepDelayTime.setVisibility(View.GONE);
		} else {
			holder.exectueStateIcon.setVisibility(View.VISIBLE);
			holder.exectueStateIcon.setBackgroundResource(R.drawable.btn_execute_fail);
			holder.exectueProgress.setVisibility(View.GONE);
			holder.exectueStateValue.setVisibility(View.GONE);
			holder.runResult.setTextColor(context.getResources().getColor(R.color.timer_unenable_color));
			holder.runResult.setVisibility(View.VISIBLE);
			holder.runResult.setText(R.string.execute_fail);
			holder.stepDelayTime.setVisibility(View.GONE);
		}
		return convertView;
	}

	static class ViewHolder {
		TextView exectueStateValue;
		ProgressBar exectueProgress;
		ImageView exectueStateIcon;
		LinearLayout mbgLayout;
		TextView stepText;
		TextView stepName;
		TextView stepON;
		TextView stepDelayTime;
	    TextView runResult;
	}

}
