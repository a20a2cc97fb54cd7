/*
 * Shows the live state of one air box of a fresh-air unit, chosen by the page position GasN among
 * GasQ boxes, and lets the user turn it on or open its settings screen. onCreate takes the device
 * from the application's shared control device, inflates the layout once and builds AirBoxNum,
 * which maps a page position to an index in the unit's air box list. sortAirBox rebuilds that map
 * so a box flagged as main comes first, or else boxes with higher airQu come first. While the
 * fragment is resumed, a background thread reloads mAirBoxInfo from the shared list about every
 * 2.5 seconds and posts initView to the UI thread, which switches between error, closed, detecting
 * and normal layouts. queryAirBoxInfo fetches and decrypts one box's state into that list, and
 * mSkipRefresh drops the next fetched result after an on command or a return from the settings
 * screen.
 */
package com.talveren.smarthome.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.talveren.common.protocol.entity.DeviceControlParamEntity;
import com.talveren.common.protocol.entity.PackInfoParamEntity;
import com.talveren.common.protocol.entity.PackInfoResultEntity;
import com.talveren.common.protocol.entity.QueryDeviceStateResultEntity;
import com.talveren.common.protocol.util.DecryptUtil;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.ac.GreeXFJAirBoxSetActivity;
import com.talveren.smarthome.db.entity.SubDeviceEntity;
import com.talveren.smarthome.entity.GreeAirBoxFieldInfoEntity;
import com.talveren.smarthome.entity.GreeDoAirBoxInfoEntity;
import com.talveren.smarthome.entity.GreeXFJDoAcInfoEntity;
import com.talveren.smarthome.entity.GreeXFJFiledInfoEntity;
import com.talveren.smarthome.entity.QueryXFJInfoParamEntity;
import com.talveren.smarthome.util.device.GreeNewProtocolPackControlUtil;
import com.talveren.smarthome.view.AirTextView;

/**
 * 新风机fragment
 */
public class GreeAirBoxFragment extends Fragment {

	/**
	 * Request code for the settings screen; onActivityResult matches on it to set mSkipRefresh.
	 */
	private int REQUEST_CODE = 1;
	/**
	 * Taken from the application in onCreate; its sub MAC and main device address every query and
	 * control command.
	 */
	private SubDeviceEntity mSubDevice;
	/**
	 * Unit state whose air box list is shared with the refresh threads; queryAirBoxInfo appends to
	 * it or merges into it, and readers reach entries through AirBoxNum.
	 */
	private GreeXFJDoAcInfoEntity mGreeDoXFJInfo;
	/**
	 * Box this page shows; replaced by the refresh thread and by queryAirBoxInfo, and read by
	 * initView and the open button. Stays null until the list holds this box, and initView draws
	 * nothing while it is null.
	 */
	private GreeDoAirBoxInfoEntity mAirBoxInfo;
	private GreeNewProtocolPackControlUtil mGreeNewProtocolPackControlUnit;
	private Gson gson = new Gson();
	/**
	 * When true, the next network reply in queryAirBoxInfo is discarded and the flag is cleared,
	 * so a reply fetched before a command or a settings change does not overwrite the local state.
	 */
	private boolean mSkipRefresh = false;
	/**
	 * Inflated once in onCreate and returned from every onCreateView, so the view fields set in
	 * findView stay valid when the fragment's view is recreated.
	 */
	private View mSecondBoxView;
	private Bundle mBundle;
	/**
	 * Maps page position to list index: AirBoxNum[GasN] is the list entry shown on this page.
	 * Holds GasQ entries; initAirBoxSort resets it to identity and sortAirBox reorders it.
	 */
	private int[] AirBoxNum; 

	/**
	 * Page position of this fragment, from the arguments; builtUp also leaves this position out.
	 */
	private int GasN;
	/**
	 * Number of air boxes the unit has, from the arguments; the poll thread waits until the list
	 * has exactly this many entries.
	 */
	private int GasQ;
	public static final String PREFS_SETTINGS = "SettingsInfo";
	/**
	 * Holds the user's box names, keyed by GasN2String of a list index.
	 */
	private SharedPreferences setingsPreferences; 
	// 主风盒
	private RelativeLayout mainBoxRelativeLayout;
	private FrameLayout mainBoxBgLayout;
	private TextView text_mainAirBoxPlaceName; // 主风盒名
	private TextView text_MaintemperationUnit; // 主风盒温度单位
	private TextView text_Maintemperation; // 主风盒温度
	private TextView text_MainhumidityUnit; // 主风盒湿度单位
	private TextView text_Mainhumidity; // 主风盒湿度
	
	// 右侧的风盒
	private RelativeLayout otherBoxRelativeLayout;
	private FrameLayout otherBoxBgLayout;
	private TextView text_otherAirBoxPlaceName; // 其他风盒名
	private TextView text_temperationUnit; // 其他风盒温度单位
	private TextView text_temperation; // 其他风盒温度
	private TextView text_humidityUnit; // 其他风盒湿度单位
	private TextView text_humidity; // 其他风盒湿度
	
	// 风盒关闭
	private RelativeLayout mBoxCloseRelativeLayout;
	private TextView text_AirBoxOpen; // 开启开关
	
	private AirTextView text_airQuality; // 空气质量
	private AirTextView text_detecting; // 空气质量检测中
	private AirTextView text_detecting_sub; // 空气质量检测中title
	
	private TextView text_PM2p5; // PM2.5

	
	/**
	 * Label beside the PM2.5 value; it is hidden and shown together with text_PM2p5.
	 */
	private TextView PM25TextView;
	
	private TextView text_CO2; // CO2
	
	private TextView CO2TextView; // p2
	
	/**
	 * Opens the settings screen; hidden while an open box is still detecting air quality.
	 */
	private TextView text_click_turn; // 点击切换
	/**
	 * Error overlay shown when sorErr is nonzero; it replaces every box layout.
	 */
	private FrameLayout mErrFloatView;

	
	
	/**
	 * Set by initAirQ to true only for airQu 0 and passed to the settings screen; an airQu outside
	 * 0 to 6 leaves it unchanged.
	 */
	private boolean isDetecting = false;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// getArguments must not be null; a missing key reads as 0, which selects the first page or
		// a box count of zero.
		mBundle = getArguments();
		GasN = mBundle.getInt("GasN");
		GasQ = mBundle.getInt("GasQ");

		// The cast requires the application's current control device to be a SubDeviceEntity.
		mSubDevice = (SubDeviceEntity) GreeApplaction.mControlDevice;
		mGreeDoXFJInfo = mSubDevice.getGreeXfjInfo();
		// The entry is taken by GasN directly, and only when the list already holds it; the
		// identity map that initAirBoxSort builds below would give the same index.
		if (mGreeDoXFJInfo.getmAirInfoList() != null
				&& mGreeDoXFJInfo.getmAirInfoList().size() >= GasN + 1) {
			mAirBoxInfo = mGreeDoXFJInfo.getmAirInfoList().get(
					GasN);
		}
		mGreeNewProtocolPackControlUnit = new GreeNewProtocolPackControlUtil(
				getActivity());
		setingsPreferences = getActivity().getSharedPreferences(PREFS_SETTINGS,
                Context.MODE_PRIVATE);
		// The view pager is passed only for layout parameters; attachToRoot is false, so the view
		// is attached when onCreateView returns it.
		mSecondBoxView = getActivity().getLayoutInflater() 
                .inflate(R.layout.gree_xfj_second_box_layout,
                		(ViewGroup) getActivity()
                		.findViewById(R.id.gree_xfj_viewpager), false);

		
		// AirBoxNum must exist before any refresh or click reads it, and findView needs
		// mSecondBoxView from the step above.
		initAirBoxSort();
		findView();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The same view object is returned every time, and a view that still has a parent cannot
		// be added to a new container, so the earlier parent's children are removed first.
		ViewGroup p = (ViewGroup) mSecondBoxView.getParent();
		if (p != null) {
			p.removeAllViewsInLayout();
		}
		return mSecondBoxView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Listeners are attached here, after findView in onCreate has filled every field they use.
		setListener();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Starting does nothing if a poll thread already runs; initView then draws the cached
		// state at once instead of waiting for the first poll.
		startRefreshGreeXfjInfoTimer();
		initView();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops polling so no background thread posts initView while the fragment is paused.
		stopRefreshGreeXfjInfoTimer();
	}
	
	private void findView() {
		mErrFloatView = (FrameLayout) mSecondBoxView.findViewById(R.id.layout_error_layout);
		
		mainBoxRelativeLayout = (RelativeLayout) mSecondBoxView.findViewById(R.id.main_box_layout);
		otherBoxRelativeLayout = (RelativeLayout) mSecondBoxView.findViewById(R.id.other_box_layout);
		otherBoxBgLayout = (FrameLayout) mSecondBoxView.findViewById(R.id.xfj_otherBoxinfo_layout);
		mainBoxBgLayout = (FrameLayout) mSecondBoxView.findViewById(R.id.xfj_mainBoxinfo_layout);
		
		
		
		text_airQuality = (AirTextView) mSecondBoxView.findViewById(R.id.xfj_air_quality);
		text_detecting = (AirTextView) mSecondBoxView.findViewById(R.id.xfj_detecting);
		text_detecting_sub = (AirTextView) mSecondBoxView.findViewById(R.id.xfj_detecting_sub);
		
		
		

		text_otherAirBoxPlaceName = (TextView) mSecondBoxView.findViewById(R.id.xfj_other_room_air);
		text_mainAirBoxPlaceName = (TextView) mSecondBoxView.findViewById(R.id.xfj_room_name);

		text_Mainhumidity = (TextView) mSecondBoxView.findViewById(R.id.text_xfj_hum);

		text_Maintemperation = (TextView) mSecondBoxView.findViewById(R.id.text_xfj_tem);

		text_humidity = (TextView) mSecondBoxView.findViewById(R.id.text_xfj_hum2);

		text_temperation = (TextView) mSecondBoxView.findViewById(R.id.text_xfj_tem2);

		text_PM2p5 = (TextView) mSecondBoxView.findViewById(R.id.text_xfj_pm);
		PM25TextView = (TextView) mSecondBoxView.findViewById(R.id.tv1);

		text_CO2 = (TextView) mSecondBoxView.findViewById(R.id.text_xfj_co2);
		CO2TextView = (TextView) mSecondBoxView.findViewById(R.id.tv3);
		// The CO2 label gets its drawable on the right; the zeros leave the other sides empty.
		CO2TextView.setCompoundDrawablesWithIntrinsicBounds( 0, 0, R.drawable.p_2, 0);
		
		text_humidityUnit = (TextView) mSecondBoxView
				.findViewById(R.id.other_tv4);
		text_MainhumidityUnit = (TextView) mSecondBoxView
				.findViewById(R.id.main_tv2);
		text_temperationUnit = (TextView) mSecondBoxView
				.findViewById(R.id.other_tv2);
		text_MaintemperationUnit = (TextView) mSecondBoxView
				.findViewById(R.id.main_tv1);
		mBoxCloseRelativeLayout = (RelativeLayout) mSecondBoxView.findViewById(R.id.v_xfj_close);
		text_AirBoxOpen = (TextView) mSecondBoxView.findViewById(R.id.gree_xfj_airbox_close);

		text_click_turn = (TextView) mSecondBoxView.findViewById(R.id.gree_xfj_click_turn);
		
	}
	
	private void initView() {
		
		// Without an entry for this box nothing is redrawn, and the views keep what they last
		// showed.
		if (mAirBoxInfo != null) {

			// 如果正常通信（ sorErr 为0时）
			if (mAirBoxInfo.getSorErr() == 0) {
				mErrFloatView.setVisibility(View.GONE);

				// Both name views show the same stored name, looked up by the list index
				// AirBoxNum[GasN] rather than the page position, with a string resource as the
				// default.
				text_otherAirBoxPlaceName.setText(setingsPreferences.getString(GasN2String(AirBoxNum[GasN]), 
						getResources().getString(R.string.gree_xfj_sittingroom_airbox)));
				text_mainAirBoxPlaceName.setText(setingsPreferences.getString(GasN2String(AirBoxNum[GasN]), 
						getResources().getString(R.string.gree_xfj_sittingroom_airbox)));			

				// gasAvail 0 means the box is off, so only the closed layout with its open button
				// is shown.
				if (mAirBoxInfo.getGasAvail() == 0) {			// 关闭了
					otherBoxRelativeLayout.setVisibility(View.GONE);
					mBoxCloseRelativeLayout.setVisibility(View.VISIBLE);
					mainBoxRelativeLayout.setVisibility(View.GONE);
				} else {
					mBoxCloseRelativeLayout.setVisibility(View.GONE);
					// gasMas 1 marks the main box: the main layout is shown and both names get a
					// leading icon. Any other value shows the other layout and clears the icons.
					if (mAirBoxInfo.getGasMas() == 1) {		// 主风盒
						mainBoxRelativeLayout.setVisibility(View.VISIBLE);
						otherBoxRelativeLayout.setVisibility(View.GONE);
						text_otherAirBoxPlaceName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.play_video_record,0,0,0);
						text_mainAirBoxPlaceName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.play_video_record,0,0,0);
					} else {
						mainBoxRelativeLayout.setVisibility(View.GONE);		// 非主风盒
						otherBoxRelativeLayout.setVisibility(View.VISIBLE);
						text_otherAirBoxPlaceName.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
						text_mainAirBoxPlaceName.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
					}
				}

				// 空气质量
				initAirQ();

				// 空气信息收集中
				if (mAirBoxInfo.getAirQu() == 0 && mAirBoxInfo.getGasAvail() == 1) {
					// An open box still collecting data (airQu 0) hides both box layouts and the
					// settings link and shows the detecting title, overriding the layout chosen
					// above; a closed box keeps its closed layout.
					text_click_turn.setVisibility(View.GONE);
					otherBoxRelativeLayout.setVisibility(View.GONE);
					mainBoxRelativeLayout.setVisibility(View.GONE);
					text_detecting_sub.setVisibility(View.VISIBLE);
					text_detecting_sub.setValue(0);
				} else {
					text_click_turn.setVisibility(View.VISIBLE);
					text_detecting_sub.setVisibility(View.GONE);
				}

				// 温度
				if (mAirBoxInfo.getTemSor() == 0
						|| mAirBoxInfo.getTemSor() - 100 == 0) {
					// temSor carries an offset of 100, so a raw 0 or 100 hides the readings and
					// any other value shows raw minus 100; for example 125 shows 25 followed by
					// the temperature unit string.
					text_temperation.setVisibility(View.INVISIBLE);
					text_temperationUnit.setVisibility(View.INVISIBLE);
					text_Maintemperation.setVisibility(View.INVISIBLE);
					text_MaintemperationUnit.setVisibility(View.INVISIBLE);
				} else {
					text_temperation.setVisibility(View.VISIBLE);
					text_temperationUnit.setVisibility(View.VISIBLE);
					text_Maintemperation.setVisibility(View.VISIBLE);
					text_MaintemperationUnit.setVisibility(View.VISIBLE);
					text_temperation.setText(Integer.toString(mAirBoxInfo
							.getTemSor() - 100)
							+ getActivity().getResources().getString(
									R.string.gree_xfj_tem_unit));
					text_Maintemperation.setText(Integer.toString(mAirBoxInfo
							.getTemSor() - 100)
							+ getActivity().getResources().getString(
									R.string.gree_xfj_tem_unit));
				}

				// 湿度
				if (mAirBoxInfo.getHumSor() == 0
						|| mAirBoxInfo.getHumSor() - 100 == 0) {
					// Humidity uses the same offset and the same hiding rule: a raw 160 shows 60
					// followed by the humidity unit string.
					text_humidity.setVisibility(View.INVISIBLE);
					text_humidityUnit.setVisibility(View.INVISIBLE);
					text_Mainhumidity.setVisibility(View.INVISIBLE);
					text_MainhumidityUnit.setVisibility(View.INVISIBLE);
				} else {
					text_humidity.setVisibility(View.VISIBLE);
					text_humidityUnit.setVisibility(View.VISIBLE);
					text_Mainhumidity.setVisibility(View.VISIBLE);
					text_MainhumidityUnit.setVisibility(View.VISIBLE);
					text_humidity.setText(Integer.toString(mAirBoxInfo
							.getHumSor() - 100)
							+ getActivity().getResources().getString(
									R.string.gree_xfj_hum_unit));
					text_Mainhumidity.setText(Integer.toString(mAirBoxInfo
							.getHumSor() - 100)
							+ getActivity().getResources().getString(
									R.string.gree_xfj_hum_unit));
				}

				if (mAirBoxInfo.getPm2P5() == 0 && mAirBoxInfo.getAirQu() == 0) {
					// PM2.5 is hidden only when both its value and airQu are 0, so a reading of 0
					// is still shown once air quality is known.
					text_PM2p5.setVisibility(View.INVISIBLE);
					PM25TextView.setVisibility(View.INVISIBLE);
				} else {
					text_PM2p5.setVisibility(View.VISIBLE);
					PM25TextView.setVisibility(View.VISIBLE);
					text_PM2p5.setText(Integer.toString(mAirBoxInfo.getPm2P5()));
				}

				if (mAirBoxInfo.getCo2() == 0 && mAirBoxInfo.getAirQu() == 0) {
					// Same rule as PM2.5: a CO2 of 0 is shown unless airQu is also 0.
					text_CO2.setVisibility(View.INVISIBLE);
					CO2TextView.setVisibility(View.INVISIBLE);
				} else {
					text_CO2.setVisibility(View.VISIBLE);
					CO2TextView.setVisibility(View.VISIBLE);
					text_CO2.setText(Integer.toString(mAirBoxInfo.getCo2()));
				}

			} else {
				// 故障值不为0 显示故障遮罩
				mErrFloatView.setVisibility(View.VISIBLE);
				// With the overlay up, the detecting title, the closed layout and both box layouts
				// are all hidden.
				text_detecting_sub.setVisibility(View.GONE);
				otherBoxRelativeLayout.setVisibility(View.GONE);
				mainBoxRelativeLayout.setVisibility(View.GONE);
				mBoxCloseRelativeLayout.setVisibility(View.GONE);
			}

		}
	}
	
	/**
	 * The suppressed lint check covers View.setBackground, which needs API level 16.
	 */
	@SuppressLint("NewApi")
	private void initAirQ() {
		// Maps airQu to an indicator level and a background for both box layouts: 0 is detecting
		// with level 0, 1 keeps the plain background, 2 and 3 turn yellow, and 4 to 6 turn red.
		// airQu 4 reuses level 3, and 5 and 6 both use level 4. Any other value changes nothing.
		switch (mAirBoxInfo.getAirQu()) {
		case 0:
			text_detecting.setValue(0);
			isDetecting = true;	
			otherBoxBgLayout.setBackground(getActivity().getResources().getDrawable(R.drawable.ac_info_bg));
			mainBoxBgLayout.setBackground(getActivity().getResources().getDrawable(R.drawable.ac_info_bg));
			break;
		case 1:
			text_detecting.setValue(1);
			isDetecting = false;
			otherBoxBgLayout.setBackground(getActivity().getResources().getDrawable(R.drawable.ac_info_bg));
			mainBoxBgLayout.setBackground(getActivity().getResources().getDrawable(R.drawable.ac_info_bg));
			break;
		case 2:
			text_detecting.setValue(2);
			isDetecting = false;
			otherBoxBgLayout.setBackground(getActivity().getResources().getDrawable(R.drawable.ac_info_bg_yellow));  
			mainBoxBgLayout.setBackground(getActivity().getResources().getDrawable(R.drawable.ac_info_bg_yellow));
			break;
		case 3:
			text_detecting.setValue(3);
			isDetecting = false;
			otherBoxBgLayout.setBackground(getActivity().getResources().getDrawable(R.drawable.ac_info_bg_yellow));
			mainBoxBgLayout.setBackground(getActivity().getResources().getDrawable(R.drawable.ac_info_bg_yellow));
			break;
		case 4:
			text_detecting.setValue(3);
			isDetecting = false;
			otherBoxBgLayout.setBackground(getActivity().getResources().getDrawable(R.drawable.ac_info_bg_red));
			mainBoxBgLayout.setBackground(getActivity().getResources().getDrawable(R.drawable.ac_info_bg_red));
			break;
		case 5:
			text_detecting.setValue(4);
			isDetecting = false;
			otherBoxBgLayout.setBackground(getActivity().getResources().getDrawable(R.drawable.ac_info_bg_red));
			mainBoxBgLayout.setBackground(getActivity().getResources().getDrawable(R.drawable.ac_info_bg_red));
			break;
		case 6:
			text_detecting.setValue(4);
			isDetecting = false;
			otherBoxBgLayout.setBackground(getActivity().getResources().getDrawable(R.drawable.ac_info_bg_red));
			mainBoxBgLayout.setBackground(getActivity().getResources().getDrawable(R.drawable.ac_info_bg_red));
			break;
		}
	}
	
	private void setListener() {
		text_click_turn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the settings screen for this box, passing its list index AirBoxNum[GasN]
				// rather than the page position, together with the box count and whether it is
				// still detecting.
				Intent intent = new Intent(getActivity(), GreeXFJAirBoxSetActivity.class);

				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Bundle bundle = new Bundle();
				bundle.putInt("GasN", AirBoxNum[GasN]);
				bundle.putInt("GasQ", GasQ);
				bundle.putBoolean("isDetecting", isDetecting);

				intent.putExtra("mBundle", bundle);
				// onActivityResult sets mSkipRefresh when a result for this request code comes
				// back.
				startActivityForResult(intent, REQUEST_CODE);
			}
		});
		
		
		// An empty listener makes the overlay clickable, so taps on it are consumed instead of
		// reaching the box views beneath it.
		mErrFloatView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});
		
		text_AirBoxOpen.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The layout is switched before the command is sent; if the command fails, fail()
				// redraws from the unchanged entry and restores the closed layout.
				if (mAirBoxInfo.getSorErr() == 0) { // 无故障时才能打开

					mBoxCloseRelativeLayout.setVisibility(View.GONE);
					mErrFloatView.setVisibility(View.GONE);
					if (mAirBoxInfo.getGasMas() == 1) {	// 主风盒
						mainBoxRelativeLayout.setVisibility(View.VISIBLE);
						otherBoxRelativeLayout.setVisibility(View.GONE);
						text_otherAirBoxPlaceName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.play_video_record,0,0,0);
						text_mainAirBoxPlaceName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.play_video_record,0,0,0);
					} else {	// 非主风盒
						mainBoxRelativeLayout.setVisibility(View.GONE);
						otherBoxRelativeLayout.setVisibility(View.VISIBLE);
						text_otherAirBoxPlaceName.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
						text_mainAirBoxPlaceName.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
					}
 
					

					// The command carries one gasAvail value that holds every box's on or off
					// state as a bit at its list index.
					DeviceControlParamEntity<Integer> param = new DeviceControlParamEntity<Integer>();
					param.setSub(mSubDevice.getSubMac());
					
					

					// 其他风盒的开关状态按位累加
					int temp = builtUp();

					// 翻转当前风盒对应位
					int GasAvail = (int) ((mAirBoxInfo.getGasAvail() != 1 ? 1 : 0) * Math.pow(2, AirBoxNum[GasN]) + temp);

					// Example with three boxes, AirBoxNum {2,0,1} and GasN 1: builtUp adds box 2
					// on as 4 and box 1 on as 2, giving 6; this box, list index 0, is off, so its
					// bit adds 1 and 7 is sent.
					param.getOpt().add(GreeAirBoxFieldInfoEntity.gasAvail);
					param.getP().add(GasAvail);
					// The command goes through the main device; the callbacks decide whether the
					// switched layout stays.
					mGreeNewProtocolPackControlUnit.accesserDialog(
							mSubDevice.getMainDevice(), param, null,
							new GreeNewProtocolPackControlUtil.ControlLister() {
								@Override
								public <T> void success(T t) {
									// The next fetched reply may predate the command, so it is
									// skipped; the local entry is flipped and written back at its
									// list index so the next initView keeps the new state.
									mSkipRefresh = true;
									mAirBoxInfo.setGasAvail(mAirBoxInfo
											.getGasAvail() != 0 ? 0 : 1);
									mGreeDoXFJInfo.getmAirInfoList().set(AirBoxNum[GasN], mAirBoxInfo);

								}

								@Override
								public void fail() {
									// The entry was left unchanged, so redrawing undoes the layout
									// switched before sending.
									initView();
								}
							}
					);
				}

			}
		});

		
		

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result for the settings request, whatever its result code, causes the next fetched
		// reply to be dropped.
		if (requestCode == REQUEST_CODE) {
			mSkipRefresh = true;
		}
	}
	
	/**
	 * 开启刷新定时器
	 */
	private void startRefreshGreeXfjInfoTimer() {
		// Only one poll thread runs at a time; mShouldRefresh is set before start so the loop's
		// first check passes.
		if (mRefreshAirBoxInfoThread == null) {
			mShouldRefresh = true;
			mRefreshAirBoxInfoThread = new RefreshAirBoxInfoThread();
			mRefreshAirBoxInfoThread.start();
		}
	}

	/**
	 * 停止刷新定时器
	 */
	private void stopRefreshGreeXfjInfoTimer() {
		if (mRefreshAirBoxInfoThread != null) {
			mShouldRefresh = false;
			// The interrupt cuts a sleep short and ends a wait for boxes; the loop exits at its
			// next mShouldRefresh check.
			mRefreshAirBoxInfoThread.interrupt();
			// Clearing the field also makes the old thread fail its identity check, so it ends
			// even if a new thread has already set mShouldRefresh true again.
			mRefreshAirBoxInfoThread = null;
		}
	}

	private RefreshAirBoxInfoThread mRefreshAirBoxInfoThread;
	private RefreshGreeXFJInfoThread mRefreshGreeXFJInfoThread;
	/**
	 * Loop flag for both refresh threads; written on the UI thread, and read in their loops and
	 * before each network request.
	 */
	private boolean mShouldRefresh;

	/**
	 * Polls the shared list, not the network: each pass remaps AirBoxNum, reloads mAirBoxInfo and
	 * redraws.
	 */
	class RefreshAirBoxInfoThread extends Thread {
		@Override
		public void run() {
			super.run();
			while (mShouldRefresh && mRefreshAirBoxInfoThread == this) {
				// Waits while the list has any size other than GasQ; a list that never reaches
				// GasQ keeps the thread here until it is interrupted.
				while (mGreeDoXFJInfo.getmAirInfoList().size() != GasQ) {
					Log.d("test", "airBoxInfo loading...");
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						// Only stop interrupts this thread, so the poll ends here.
						return;
					}
				}
				Log.v("test", "load success! size = " + mGreeDoXFJInfo.getmAirInfoList().size());
				// sortAirBox may move the main box or the best air quality to position 0, so the
				// entry for this page is read through AirBoxNum[GasN], not GasN.
				if (mGreeDoXFJInfo.getmAirInfoList().size() > GasN) {
					sortAirBox();
					Log.i("airbox", "填充--GasN" + GasN + "---" + gson.toJson(mGreeDoXFJInfo.getmAirInfoList().get(GasN)));
					mAirBoxInfo = mGreeDoXFJInfo.getmAirInfoList().get(AirBoxNum[GasN]);				
				}
				// The redraw is skipped while the control helper's mInControl flag is set, and
				// when getActivity returns null because the fragment is detached.
				if (!mGreeNewProtocolPackControlUnit.mInControl && getActivity() != null) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							initView();
						}
					});
				}

				try {
					// An interrupt here is only logged; the loop condition then ends the thread.
					Thread.sleep(2500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Log.v("airbox", gson.toJson(mGreeDoXFJInfo));
			}
		}
	}

	/**
	 * 定时刷新新风机信息
	 */
	class RefreshGreeXFJInfoThread extends Thread {

		@Override
		public void run() {
			super.run();
			// Each pass asks for the same column set for every box, one request per box, then
			// redraws and sleeps 5 seconds.
			while (mShouldRefresh) {

				// 以下是新风机的请求

				QueryXFJInfoParamEntity query = new QueryXFJInfoParamEntity();
				query.setMac(mSubDevice.getSubMac());
				query.getCols().add(GreeXFJFiledInfoEntity.gasQ);
				query.getCols().add(GreeAirBoxFieldInfoEntity.gasAvail);
				query.getCols().add(GreeAirBoxFieldInfoEntity.temSor);
				query.getCols().add(GreeAirBoxFieldInfoEntity.humSor);
				query.getCols().add(GreeAirBoxFieldInfoEntity.pm2P5);
				query.getCols().add(GreeAirBoxFieldInfoEntity.co2);
				query.getCols().add(GreeAirBoxFieldInfoEntity.airQu);
				query.getCols().add(GreeAirBoxFieldInfoEntity.gasLED);
				query.getCols().add(GreeAirBoxFieldInfoEntity.gasMod);
				query.getCols().add(GreeAirBoxFieldInfoEntity.gasMas);
				query.getCols().add(GreeAirBoxFieldInfoEntity.pm2P5Sta);
				query.getCols().add(GreeAirBoxFieldInfoEntity.sorErr);
				query.getCols().add(GreeAirBoxFieldInfoEntity.commErr);

				// Boxes are queried in index order because queryAirBoxInfo appends a new entry
				// only when the list size equals the index, so this order lets an empty list fill
				// in a single pass. sortAirBox runs before each request so AirBoxNum covers the
				// entries added so far.
				if (GasQ >= 1) {
					query.setGasN(0);
					sortAirBox();
					queryAirBoxInfo(query,0);
				}
				if (GasQ >= 2) {
					query.setGasN(1);
					sortAirBox();
					queryAirBoxInfo(query,1);
				}

				if (GasQ >= 3) {
					query.setGasN(2);
					sortAirBox();
					queryAirBoxInfo(query,2);
				}
				if (GasQ >= 4) {
					query.setGasN(3);
					sortAirBox();
					queryAirBoxInfo(query,3);
				}
				if (GasQ == 5) {
					query.setGasN(4);
					sortAirBox();
					queryAirBoxInfo(query,4);
				}
				// 随着刷新一起更新
				if (!mGreeNewProtocolPackControlUnit.mInControl && getActivity() != null) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							initView();
						}
					});
				}

				Log.v("xfj_query", gson.toJson(mGreeDoXFJInfo));

				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}


			}
		}
	}

	/**
	 * 查询新风机状态
	 * @param query 
	 * @param queryNum
	 */
	private void queryAirBoxInfo(QueryXFJInfoParamEntity query, int queryNum) {
		PackInfoResultEntity result;
		QueryDeviceStateResultEntity<?> stateResult;
		String data;

		String pack = DecryptUtil.Encrypt(gson.toJson(query),
				mSubDevice.getMainDevice().getPublicKey());
		Log.i("xfj_query", "查询设备--" + queryNum +"----" + gson.toJson(query));
		PackInfoParamEntity packInfoParam = new PackInfoParamEntity();
		packInfoParam.setPack(pack);
		packInfoParam.setI(0);
		packInfoParam.setTcid(mSubDevice.getMainDevice().getCid());
		packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
		packInfoParam.setCid(GreeApplaction.mUserInfoUnit.getUserCid());
		try {
			// A pause before each request; with five boxes a pass spends at least 1.5 seconds
			// here.
			Thread.sleep(300);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 每次循环请求到的结果
		if (mShouldRefresh) {
			try {
				result = GreeApplaction.mGreeNetWorkUtil.sendData(
						mSubDevice.getMac(), mSubDevice.getMainDevice().getSvr(),
						packInfoParam, PackInfoResultEntity.class);
				// The skip flag is consumed by the first send that returns without throwing,
				// whichever box it was for.
				if (mSkipRefresh) {
					Log.d("_broadlink", "SKIP_REFRESH");
					mSkipRefresh = false;
				} else {
					if (result != null) {
						// A reply whose i is 0 is decrypted with the device's public key; any
						// other i uses a fixed key.
						if (result.getI() == 0) {
							data = DecryptUtil.Decrypt(result
									.getPack(), 
									mSubDevice.getMainDevice().getPublicKey());
						} else {
							data = DecryptUtil.Decrypt(result
									.getPack(), 
									"GENERIC_PACK_KEY");
						}

						if (data != null) {
							stateResult = JSON.parseObject(data, QueryDeviceStateResultEntity.class);
							// A reply is applied only when its r is 200, and never while a control
							// command is in progress.
							if (stateResult != null && stateResult.getR() == 200
									&& !mGreeNewProtocolPackControlUnit.mInControl) {
								// 一次循环的总结果

								Log.i("xfj_result", "返回--" + queryNum +"---" + gson.toJson(stateResult));
								// 循环多次，fragment出现空的风盒
								GreeDoAirBoxInfoEntity mGreeDoAirBoxInfo;
								
								// The list grows only at its end: a reply for queryNum is appended
								// when queryNum equals the current size, merged when it is
								// smaller, and dropped when it is larger.
								if (mGreeDoXFJInfo.getmAirInfoList().size() == queryNum) {
									mGreeDoAirBoxInfo = new GreeDoAirBoxInfoEntity();
									// 解析获得的数据
									mGreeDoAirBoxInfo = GreeAirBoxFieldInfoEntity.parseDataToAirInfo(
													stateResult.getCols(),
													stateResult.getDat(), mGreeDoAirBoxInfo);

									// A newly appended entry becomes this page's box when its
									// index equals GasN; merges below compare against
									// AirBoxNum[GasN] instead.
									if (queryNum == GasN) {
										mAirBoxInfo = mGreeDoAirBoxInfo;
									}
									// 新增AirBox
									mGreeDoXFJInfo.getmAirInfoList().add(mGreeDoAirBoxInfo);
									
									Log.i("xfj_result", "首次填充--" + queryNum +"GasN" + GasN +"---" + gson.toJson(mGreeDoXFJInfo.getmAirInfoList().get(queryNum)));
								} else if (mGreeDoXFJInfo.getmAirInfoList().size() > queryNum){
									// The existing entry is passed to parseDataToAirInfo, and
									// whatever it returns is stored back at the same index.
									mGreeDoXFJInfo.getmAirInfoList().set(queryNum, GreeAirBoxFieldInfoEntity.parseDataToAirInfo(stateResult
											.getCols(), stateResult.getDat(), 
											mGreeDoXFJInfo.getmAirInfoList().get(queryNum)));

									if (queryNum == AirBoxNum[GasN]) {
										mAirBoxInfo = mGreeDoXFJInfo.getmAirInfoList().get(AirBoxNum[GasN]);
										Log.i("gasN", "AirBoxNum[" + GasN + "]:" + AirBoxNum[GasN]);
									}
										Log.i("xfj_result", "填充--" + queryNum +"GasN" + GasN +"---" + gson.toJson(mGreeDoXFJInfo.getmAirInfoList().get(queryNum)));

								}

								// The unit state is stored back on the shared device after each
								// accepted reply.
								mSubDevice.setGreeXfjInfo(mGreeDoXFJInfo);
							}
						}
					}
				}
			} catch (Exception e) {
				// Network, decryption and parse failures are only logged; the box keeps its last
				// state until the next pass.
				e.printStackTrace();
			}

		}
	}

	/**
	 * 关闭风盒的时候填充
	 * 
	 * @return 除当前风盒外各风盒开关状态按位组合的值
	 */
	private int builtUp() {
		// Each bit comes from a position other than GasN and sits at the list index AirBoxNum[i];
		// with gasAvail values of 0 or 1 the sum equals an OR of single bits.
		int gasAvail = 0;

		// The loop runs to the list size but indexes AirBoxNum, which has GasQ entries, so the
		// list must not be longer than GasQ.
		for (int i = 0; i < mGreeDoXFJInfo.getmAirInfoList().size(); i++) {
			if (i != GasN) {
				gasAvail = (int) (mGreeDoXFJInfo.getmAirInfoList().get(AirBoxNum[i]).getGasAvail()
						* Math.pow(2, AirBoxNum[i]) + gasAvail);
			}
		}
		Log.i("xfj_avail", "fragment--GasAvail==" + gasAvail);
		return gasAvail;
	}

	

	@Override
	public void onDestroy() {
		// Polling already stops in onPause, which always comes before onDestroy.
		super.onDestroy();

	}

	protected String GasN2String(int gasN) {
		String string = "EDITNAME";
		// Indices 0 to 4 each get their own preference key; index 0 and any value outside that
		// range share the first key.
		switch (gasN) {
		case 0:
			string = "EDITNAME";
			break;
		case 1:
			string = "EDITNAME_1";
			break;
		case 2:
			string = "EDITNAME_2";
			break;
		case 3:
			string = "EDITNAME_3";
			break;
		case 4:
			string = "EDITNAME_4";
			break;

		default:
			break;
		}

		return string;

	}

	
	/**
	 * 查找主风盒
	 * @return
	 */
	private int findMainAirBox() {
		int MainAirBox = -1;
		// Every entry is checked; if several have gasMas 1 the last one wins, and -1 means no box
		// is marked main.
		for (int i = 0; i < mGreeDoXFJInfo.getmAirInfoList().size(); i++) {
			Log.i("gasN", "getmAirInfoList().get(" + i + ").getGasMas()" + mGreeDoXFJInfo.getmAirInfoList().get(i).getGasMas());
			if (mGreeDoXFJInfo.getmAirInfoList().get(i).getGasMas() == 1) {
				MainAirBox = i;
			}
		}
		Log.i("gasN", "AirBoxNum = " + MainAirBox);
		return MainAirBox;
	}
	
	
	/**
	 * 排序风盒值
	 */
	private void sortAirBox() {
		// Starting from the identity map means each call recomputes the order from the current
		// list instead of refining the previous one.
		initAirBoxSort();
		int temp = findMainAirBox();
		
		// With a main box, only it and position 0 are swapped: for three boxes with the main at
		// index 2, AirBoxNum becomes {2,1,0}.
		if (temp != -1) {
			AirBoxNum[temp] = AirBoxNum[0];
			AirBoxNum[0] = temp;
		} else {
			// Without a main box, a pairwise exchange sort puts higher airQu first. Example: airQu
			// {1,3,2} by index gives {1,2,0}. Only as many positions as the list holds are sorted,
			// so a partly filled list leaves the rest in identity order.
			for (int i = 0; i < mGreeDoXFJInfo.getmAirInfoList().size(); i++) {
				for (int j = i + 1; j < mGreeDoXFJInfo.getmAirInfoList().size(); j++) {
					if (mGreeDoXFJInfo.getmAirInfoList().get(AirBoxNum[j]).getAirQu() > 
									mGreeDoXFJInfo.getmAirInfoList().get(AirBoxNum[i]).getAirQu()) {
						temp = AirBoxNum[i];
						AirBoxNum[i] = AirBoxNum[j];
						AirBoxNum[j] = temp;
					}
				}
				Log.e("test", "AirBox[" + i + "] = " + AirBoxNum[i]);
			}
		}
	}

	private void initAirBoxSort() {
		// A new array replaces the old one on each call; a GasQ of 0 leaves no entry for
		// AirBoxNum[GasN].
		AirBoxNum = new int[GasQ];
		for (int i = 0; i < GasQ; i++) {
			AirBoxNum[i] = i;
		}
	}
	
	
}
