/*
 * Lets the user choose a ventilation (aeration) mode, or switch it off, and sends the choice as
 * the Air field. mModeType is the single shared state: 0 means off, and 1 and 2 are the two list
 * rows. The list, the switch image and the close overlay all render from it through initView and
 * the adapter. Picking a row or switching on only changes mModeType locally, and the confirm click
 * sends it. Switching off sends the command at once and rolls back if it fails. Each success
 * writes the mode into the cached AC info and closes the screen.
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
import com.talveren.smarthome.view.OnSingleClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 换气设置
 *
 */
public class GreeUzunAerationActivity extends GreeAcBottomActivity {

	// 换气的模式
	private List<ModeInfo> mModeList = new ArrayList<ModeInfo>();
	/**
	 * Holds 0 for off, or the modeType of the selected row (2 or 1).
	 */
	private int mModeType;
	/**
	 * Index 0 is used for the type-2 row and index 1 for the type-1 row in initMode.
	 */
	private int[] mModeIconArrays = {R.drawable.aeration_exhaust,R.drawable.aeration_inhale};

	/** 控件声明 */
	// 换气模式选择的listview
	private ListView mModeListView;
	private ImageView mIvSwitch;
	/**
	 * This overlay is visible only while the mode is 0, covering the list when ventilation is off.
	 */
	private View mVClose;

	/*** 数据 */
	private ModeAdapter mAdapter;
	private ManageDevice mSubDevice;
	private GreeDomesticDoAcInfo mGreeAcInfo;
	private GreeNewProtocolPackControlUnit mControlUnit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gree_uzun_aeration_layout);
		mSubDevice = (ManageDevice) GreeApplaction.mControlDevice;
		mGreeAcInfo = mSubDevice.getGreeAcInfo();
		// With no cached info the mode stays at its default of 0, so the screen opens switched
		// off.
		mModeType = (mGreeAcInfo != null) ? mGreeAcInfo.getAeration(): mModeType;
		mControlUnit = new GreeNewProtocolPackControlUnit(this);
		initMode();
		findView();
		setListener();
		// The adapter must exist before initView, which calls notifyDataSetChanged; the listeners
		// set earlier touch mAdapter only when clicked.
		mAdapter = new ModeAdapter(this, mModeList);
		mModeListView.setAdapter(mAdapter);
		initView();
	}

	/**
	 * 初始化控件
	 */
	private void findView() {
		mModeListView = (ListView) findViewById(R.id.aeration_listview);
		mIvSwitch = (ImageView) findViewById(R.id.iv_switch);
		mVClose = findViewById(R.id.v_close);
	}

	/**
	 * 事件监听
	 */
	private void setListener() {
		setOnBaseClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				DeviceControlParam<Integer> cmdParam = new DeviceControlParam<Integer>();
				cmdParam.getOpt().add(GreeAcFieldInfo.Air);
				// Sends whatever is currently selected, including 0 if the switch was left off.
				cmdParam.getP().add(mModeType);
				mControlUnit.accesserDialog(mSubDevice, cmdParam, DeviceControlResult.class, new GreeNewProtocolPackControlUnit.ControlLister() {
					
					@Override
					public <T> void success(T t) {
						// The cached mode changes only after the device confirms.
						mGreeAcInfo.setAeration(mModeType);
						back();
					}
					
					@Override
					public void fail() {
						
					}
				});
			}
		});
		mModeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Selection is local until confirm; the refresh moves the highlight to the tapped
				// row.
				mModeType = mModeList.get(arg2).modeType;
				mAdapter.notifyDataSetChanged();
			}
		});

		mIvSwitch.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				// Turning off is sent immediately instead of waiting for confirm.
				if(mModeType!= 0){
					final int previousMode = mModeType;
					// The UI shows off before the reply arrives; previousMode lets fail() undo
					// this.
					mModeType = 0;
					initView();
					DeviceControlParam<Integer> cmdParam = new DeviceControlParam<Integer>();
					cmdParam.getOpt().add(GreeAcFieldInfo.Air);
					cmdParam.getP().add(mModeType);
					mControlUnit.accesserDialog(mSubDevice, cmdParam, DeviceControlResult.class, new GreeNewProtocolPackControlUnit.ControlLister() {
						
						@Override
						public <T> void success(T t) {
							mGreeAcInfo.setAeration(mModeType);
							back();
						}
						
						@Override
						public void fail() {
							// When the off command fails, the switch returns to the mode held
							// before the switch.
							mModeType = previousMode;
							initView();
						}
					});
				}else{
					// Turning on preselects type 1 locally; nothing is sent until confirm.
					mModeType = 1;
					initView();
				}
			}
		});
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		if (mModeType == 0) {
			mIvSwitch.setImageResource(R.drawable.switch_off);
			mVClose.setVisibility(View.VISIBLE);
		} else {
			mIvSwitch.setImageResource(R.drawable.switch_on);
			mVClose.setVisibility(View.GONE);
		}
		// Redraws rows so the highlight follows mModeType; with 0 no row matches, so none is
		// highlighted.
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * 初始化模式
	 */
	private void initMode() {
		// The string array must hold at least two names, read in row order.
		String[] modeArrays = getResources().getStringArray(R.array.gree_uzun_aeration_array);
		ModeInfo autoMode = new ModeInfo();
		autoMode.iconRes = mModeIconArrays[0];
		autoMode.modeName = modeArrays[0];
		// The first row carries type 2 and the second carries type 1, matching the values sent in
		// the Air field.
		autoMode.modeType = 2;
		mModeList.add(autoMode);

		ModeInfo coolMode = new ModeInfo();
        coolMode.iconRes = mModeIconArrays[1];
		coolMode.modeName = modeArrays[1];
		coolMode.modeType = 1;
		mModeList.add(coolMode);
	}

	/**
	 * mode 适配器
	 */
	class ModeAdapter extends ArrayAdapter<ModeInfo> {
		public ModeAdapter(Context context, List<ModeInfo> data) {
			// Resource id 0 is passed because getView inflates its own item layout.
			super(context, 0, 0, data);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// A recycled row keeps its ViewHolder in the tag, so the child lookups happen once per
			// inflated view.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.gree_mode_item_layout, null);
				viewHolder.modeLayout = (LinearLayout) convertView.findViewById(R.id.mode_bg);
				viewHolder.modeIcon = (ImageView) convertView.findViewById(R.id.mode_icon);
				viewHolder.modeName = (TextView) convertView.findViewById(R.id.mode_name);
				convertView.setTag(viewHolder);
			} else
				viewHolder = (ViewHolder) convertView.getTag();

			viewHolder.modeName.setText(getItem(position).modeName);
			viewHolder.modeIcon.setBackgroundResource(getItem(position).iconRes);
			if (getItem(position).modeType == mModeType) {
				viewHolder.modeLayout.setBackgroundColor(getResources()
						.getColor(R.color.gree_ac_mode_selected));
			} else {
				// Reset explicitly, because a recycled row may still carry the highlight from a
				// previous position.
				viewHolder.modeLayout.setBackgroundColor(Color.TRANSPARENT);
			}

			return convertView;
		}

		class ViewHolder {
			//选模式背景
			LinearLayout modeLayout;
			// 模式图片
			ImageView modeIcon;
			// 模式名称
			TextView modeName;
		}
	}

	/**
	 * 模式
	 */
	class ModeInfo {
		/**
		 * Drawable id, display name and the Air value this row stands for.
		 */
		public int iconRes;
		public String modeName;
		public int modeType;
	}
}
