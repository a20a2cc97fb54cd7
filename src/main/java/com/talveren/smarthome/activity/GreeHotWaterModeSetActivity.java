/*
 * Shows the three hot-water modes in a list and sends the chosen one to the device selected in
 * GreeApplaction.mControlDevice. onCreate reads the current mode from that device's cached info,
 * builds the mode entries, attaches the click listener and then the adapter. A click stores the
 * new mode in mModeType, redraws the list and sends a Wmod request through accesserDialog. On
 * success the cached info takes the new mode and the screen closes. The adapter and the listener
 * share mModeType: getView highlights the row whose modeType equals it.
 */
package com.talveren.smarthome.activity;

import android.content.Context;
import android.graphics.Color;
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
import com.talveren.smarthome.common.GreeNewProtocolPackControlUnit;
import com.talveren.smarthome.data.GreeAcFieldInfo;
import com.talveren.smarthome.data.GreeDomesticDoAcInfo;
import com.talveren.smarthome.db.data.ManageDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @Description:热水模式设置页面
 */
public class GreeHotWaterModeSetActivity extends GreeAcBottomActivity {

	private ListView mModeListView;
	private ModeAdapter mModeAdapter;
	/**
	 * Stays 0 when the device has no cached info, so the first row is highlighted by default.
	 */
	private int mModeType; // 模式类型

	private List<ModeInfo> mModeList = new ArrayList<ModeInfo>();
	/**
	 * Order must match the string array and the modeType values set in initMode, because entry i
	 * takes icon i, name i and type i.
	 */
	private int[] mModeIconArrays = { R.drawable.icon_hotwater_normal,
			R.drawable.icon_hotwater_save, R.drawable.icon_hotwater_fast };
	private GreeDomesticDoAcInfo mGreeAcInfo;
	private GreeNewProtocolPackControlUnit mGreeAcControlUnit;
	private ManageDevice mSubDevice;

	/**
	 * 初始化控件
	 */
	private void findView() {
		mModeListView = (ListView) findViewById(R.id.mode_listview);
	}

	/**
	 * 初始化模式item
	 */
	private void initMode() {
		// The array needs at least three names, or indexing modeNames[2] throws
		// ArrayIndexOutOfBoundsException.
		String[] modeNames = getResources().getStringArray(
				R.array.gree_hotwater_mode_array);

		ModeInfo modeInfo1 = new ModeInfo();
		modeInfo1.iconRes = mModeIconArrays[0];
		modeInfo1.modeName = modeNames[0];
		// modeType equals the row position, so the value sent to the device is the row index 0, 1
		// or 2.
		modeInfo1.modeType = 0;
		mModeList.add(modeInfo1);

		ModeInfo modeInfo2 = new ModeInfo();
		modeInfo2.iconRes = mModeIconArrays[1];
		modeInfo2.modeName = modeNames[1];
		modeInfo2.modeType = 1;
		mModeList.add(modeInfo2);

		ModeInfo modeInfo3 = new ModeInfo();
		modeInfo3.iconRes = mModeIconArrays[2];
		modeInfo3.modeName = modeNames[2];
		modeInfo3.modeType = 2;
		mModeList.add(modeInfo3);

	}

	private void setListener() {

		mModeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> adapterView,
							View view, int position, long id) {

						// The highlight moves at once, but the cached device info changes only in
						// success. After a failed request the highlight returns to the old mode.
						final int previousModeType = mModeType;
						mModeType = mModeList.get(position).modeType;
						mModeAdapter.notifyDataSetChanged();

						DeviceControlParam<Integer> param = new DeviceControlParam<Integer>();
						// getOpt and getP are filled in step: the field at index 0 pairs with the
						// value at index 0.
						param.getOpt().add(GreeAcFieldInfo.Wmod);
						param.getP().add(mModeType);
						mGreeAcControlUnit.accesserDialog(mSubDevice, param,
								DeviceControlResult.class,
								new GreeNewProtocolPackControlUnit.ControlLister() {

									@Override
									public void fail() {
										mModeType = previousModeType;
										mModeAdapter.notifyDataSetChanged();
									}

									@Override
									public <T> void success(T result) {

										// The cache is written only here, so it holds a mode that
										// the device accepted before back() closes the screen.
										mGreeAcInfo.setWmod(mModeType);
										back();
									}
								});
					}
				});

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gree_ac_mode_layout);

		mSubDevice = (ManageDevice) GreeApplaction.mControlDevice;
		mGreeAcInfo = mSubDevice.getGreeAcInfo();
		mGreeAcControlUnit = new GreeNewProtocolPackControlUnit(this);
		mModeType = mGreeAcInfo!=null?mGreeAcInfo.getWmod():mModeType;
		initMode();
		findView();
		// The listener reads mModeAdapter only when a click happens, so the adapter can be created
		// after this call.
		setListener();
		mModeAdapter = new ModeAdapter(this, mModeList);
		mModeListView.setAdapter(mModeAdapter);
	}

	class ModeAdapter extends ArrayAdapter<ModeInfo> {

		public ModeAdapter(Context context, List<ModeInfo> objects) {
			// The layout id is 0 because getView inflates its own row layout and never uses the
			// ArrayAdapter default view.
			super(context, 0, 0, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final ViewHolder viewHolder;
			// Rows are recycled: a new view gets its children looked up once and stored in the
			// tag, and a reused view gets them back from the tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.gree_mode_item_layout, null);
				viewHolder.modeLayout = (LinearLayout) convertView
						.findViewById(R.id.mode_bg);
				viewHolder.modeIcon = (ImageView) convertView
						.findViewById(R.id.mode_icon);
				viewHolder.modeName = (TextView) convertView
						.findViewById(R.id.mode_name);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.modeName.setText(getItem(position).modeName);
			viewHolder.modeIcon.setBackgroundResource(getItem(position).iconRes);
			// Both branches set the background, so a recycled row never keeps the highlight of the
			// row it last showed.
			if (getItem(position).modeType == mModeType) {
				viewHolder.modeLayout
						.setBackgroundColor(getResources().getColor(
								R.color.gree_ac_mode_selected));
			} else {
				viewHolder.modeLayout.setBackgroundColor(Color.TRANSPARENT);
			}

			return convertView;
		}

		class ViewHolder {
			LinearLayout modeLayout;
			ImageView modeIcon;
			TextView modeName;
		}
	}

	class ModeInfo {
		public int iconRes;
		public String modeName;
		public int modeType;
	}

}
