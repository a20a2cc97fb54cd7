/*
 * Drives a dehumidifier control screen. It loads the cached device state from the shared
 * ManageDevice, draws it in initView, and sends single-field control packets through
 * GreeNewProtocolPackControlUnit when the user toggles power, pump, filter reset, continuous-dry
 * mode or humidity. Each toggle updates the views first, changes the cached state only on success,
 * and redraws from the cache on failure. While the screen is resumed, a background thread polls
 * seven state fields every five seconds and redraws on the UI thread unless a control is in
 * flight. Each resume also runs a one-shot timer query, and its total decides whether the timer
 * icon shows.
 */
package com.talveren.smarthome.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.talveren.ac.parse.CommonUnit;
import com.talveren.net.lib.data.DeviceControlParam;
import com.talveren.net.lib.data.PackInfoParam;
import com.talveren.net.lib.data.PackInfoResult;
import com.talveren.net.lib.data.QueryDeviceStateParam;
import com.talveren.net.lib.data.QueryDeviceStateResult;
import com.talveren.net.lib.unit.DecryptUnit;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.common.GreeNewProtocolPackControlUnit;
import com.talveren.smarthome.common.LogUnit;
import com.talveren.smarthome.data.GreeElectricalLifeDoAcInfo;
import com.talveren.smarthome.data.GreeElectricalLifeFieldInfo;
import com.talveren.smarthome.db.data.ManageDevice;
import com.talveren.smarthome.net.data.GreeDomestiTimerInfo;
import com.talveren.smarthome.net.data.GreeQueryTimerParm;
import com.talveren.smarthome.net.data.GreeQueryTimerResult;
import com.talveren.smarthome.view.OnSingleClickListener;
import com.talveren.smarthome.view.TemTextView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class GreeElectricalLifeCSJHomeActivity extends TitleActivity {
	
	private ManageDevice manageDevice;
	private GreeNewProtocolPackControlUnit mGreeControlUnit;
	
	private View mErrFloatView;
	private TextView CSJmode;
	private TemTextView CSJwet;
	private View mVAcClose;
	private View mVAcOpen;
	private View mCloseFloatView;
	
	private Button mWetAddButton;
	private Button mWetSubtractButton;
	
	private Button mWaterPumpButton;
	private Button mCleanResetButton;
	private Button mDryCotinueButton;
	private Button mTimer2Button;
	
	private ImageView percentIcon;
	private ImageView timerIcon;
	
	private FrameLayout continueDryIcon;
	private ImageView pumpIcon;
	private ImageView cleanIcon;
	private ImageView flowIcon;
	
	/**
	 * Current device state, shared by the UI thread and RefreshCSJInfoThread; the poll replaces
	 * it, and every click handler and initView read it.
	 */
	GreeElectricalLifeDoAcInfo mCSJinfo;
	
	/**
	 * Volatile so the polling thread sees when stopRefreshCSJInfoTimer clears or replaces it; a
	 * thread keeps looping only while it is still the value stored here.
	 */
	private volatile RefreshCSJInfoThread mRefreshCSJInfoThread;
	private boolean mShouldRefresh;
	
	/**
	 * Pending debounce timer for humidity changes; each press cancels the previous one, so only
	 * the last value of a burst is sent.
	 */
	private Timer mTimerWet;
	private final int MIN_WET = 30;
	private final int MAX_WET = 30;
	/**
	 * True from the first humidity press until the control request succeeds or fails; while it is
	 * set, initView leaves the shown humidity alone so a poll cannot overwrite the value the user
	 * is stepping through.
	 */
	private boolean mInControlWet = false;
	/**
	 * Humidity percent being edited, moved in steps of 5 and clamped to 30..90.
	 */
	private int currentValue = 30;
	/**
	 * Last humidity percent computed by initView; the continuous-dry handler restores it when
	 * leaving that mode.
	 */
	private int CSJWetValue;
	
	private volatile ArrayList<GreeDomestiTimerInfo> mAllTimerList = new ArrayList<GreeDomestiTimerInfo>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gree_dehumidifier_home_layout);
		setBackVisible();
		
		mGreeControlUnit = new GreeNewProtocolPackControlUnit(this);
		manageDevice = (ManageDevice) GreeApplaction.mControlDevice;
		manageDevice.lockInfo = false;
		//加载缓存数据
		mCSJinfo = manageDevice.getGreeElectricalLifeDoAcInfo();
		
		findView();
		setListener();
		
		//设置默认值
		if (mCSJinfo.getPow()==1) {
			mImageRightButton.setImageResource(R.drawable.btn_open);
		} else {
			mImageRightButton.setImageResource(R.drawable.btn_add_white);
		}
		initView();
		
	}
	
	private void findView() {
		mErrFloatView = findViewById(R.id.err_float_view);
		CSJmode = (TextView) findViewById(R.id.ac_mode);
		CSJwet = (TemTextView) findViewById(R.id.ac_tem);
		mVAcClose = findViewById(R.id.v_ac_close);
		mVAcOpen = findViewById(R.id.v_ac_open);
		mCloseFloatView = findViewById(R.id.close_float_view);

		//加减湿度
		mWetAddButton = (Button) findViewById(R.id.btn_tem_add);
		mWetSubtractButton = (Button) findViewById(R.id.btn_tem_subtract);

		//底部menu按钮
		mWaterPumpButton = (Button) findViewById(R.id.btn_water_pump);
		mCleanResetButton = (Button) findViewById(R.id.btn_clean_reset);
		mDryCotinueButton = (Button) findViewById(R.id.btn_dry_continue);
		mTimer2Button = (Button) findViewById(R.id.btn_timer2);
		
		percentIcon = (ImageView) findViewById(R.id.ac_tem_unit);
		timerIcon = (ImageView) findViewById(R.id.icon_csj_timer);
		// 功能图标
		continueDryIcon = (FrameLayout) findViewById(R.id.ac_info_layout);
		pumpIcon = (ImageView) findViewById(R.id.shuiben_icon);
		cleanIcon = (ImageView) findViewById(R.id.qingxi_icon);
		flowIcon = (ImageView) findViewById(R.id.shuiman_icon);
	}
	
	private void setListener() {
		//风速设置
		CSJmode.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				// Mode selection is blocked while Dmod is 1 (continuous dry), which forces high
				// wind; with no state loaded it only shows a tip.
				if (mCSJinfo != null) {
					if (mCSJinfo.getDmod()!=1) {
						toActivity(GreeElectricalLifeCSJModeSetActivity.class);
					}
				} else {
					CommonUnit.toastShow(GreeElectricalLifeCSJHomeActivity.this,
							R.string.wind_tip);
				}
			}
		});
		
		//湿度设置
		CSJwet.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				if (mCSJinfo != null) {
					if (mCSJinfo.getDmod()!=1) {
						toActivity(GreeElectricalLifeCSJWetSetActivity.class);
					}
				}
			}
		});
		
		mWetAddButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dwet 15 maps to 90% and 3 maps to 30%, the ends of the range, so presses there
				// are ignored; the check reads the stored code, not the value being edited, so the
				// clamp in setWet still bounds a burst of presses.
				if (mCSJinfo.getDmod()!=1 && mCSJinfo.getDwet()!=15) {
					setWet(true);
				}
			}
		});
		
		mWetSubtractButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mCSJinfo.getDmod()!=1 && mCSJinfo.getDwet()!=3) {
					setWet(false);
				}
			}
		});
		
		//开关控制
		setControlButtonOnClick(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				// Views change before the request is sent; on success only the cached Pow flips,
				// and on failure initView redraws from the unchanged cache, undoing the early view
				// change.
				if (mCSJinfo != null) {
					if (mCSJinfo.getPow()==1) {
						mVAcClose.setVisibility(View.VISIBLE);
						mVAcOpen.setVisibility(View.GONE);
						mCloseFloatView.setVisibility(View.VISIBLE);
						mImageRightButton.setImageResource(R.drawable.btn_close_white);
					} else {
						mVAcClose.setVisibility(View.GONE);
						mVAcOpen.setVisibility(View.VISIBLE);
						mCloseFloatView.setVisibility(View.GONE);
						mImageRightButton.setImageResource(R.drawable.btn_open);
					}
					DeviceControlParam<Integer> param = new DeviceControlParam<Integer>();
					param.getOpt().add(GreeElectricalLifeFieldInfo.Pow);
					
					// Sends the opposite of the cached power: 1 becomes 0, and any other value
					// becomes 1.
					param.getP().add(mCSJinfo.getPow()==1?0:1);
					mGreeControlUnit.accesser(manageDevice, param, null,
							new GreeNewProtocolPackControlUnit.ControlLister() {

								@Override
								public <T> void success(T t) {
									mCSJinfo.setPow(mCSJinfo.getPow()==1?0:1);
								}

								@Override
								public void fail() {
									initView();
								}
							});
				}
			}
		});
		
		//底部menu点击
		//水泵
		mWaterPumpButton.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				// Same pattern as power: update button and icon, send the inverted Dpump, and flip
				// the cache only on success.
				if (mCSJinfo.getDpump() == 1) {
					mWaterPumpButton.setCompoundDrawablesWithIntrinsicBounds(0,
							R.drawable.shuiben, 0, 0);
					pumpIcon.setVisibility(View.INVISIBLE);
				} else {
					mWaterPumpButton.setCompoundDrawablesWithIntrinsicBounds(0,
							R.drawable.shuiben_on, 0, 0);
					pumpIcon.setVisibility(View.VISIBLE);
				}
				
				DeviceControlParam<Integer> param = new DeviceControlParam<Integer>();
				param.getOpt().add(GreeElectricalLifeFieldInfo.Dpump);
				param.getP().add(mCSJinfo.getDpump()==1?0:1);
				mGreeControlUnit.accesser(manageDevice, param, null,
						new GreeNewProtocolPackControlUnit.ControlLister() {

					@Override
					public <T> void success(T t) {
						mCSJinfo.setDpump(mCSJinfo.getDpump()==1?0:1);
					}

					@Override
					public void fail() {
						initView();
					}
				});
			}
		});
		
		//清洁
		mCleanResetButton.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				// Only a set filter flag (Dfltr 1) is acted on, and it is only ever reset to 0; a
				// tap while the flag is clear does nothing.
				if (mCSJinfo.getDfltr() == 1) {
					mCleanResetButton.setCompoundDrawablesWithIntrinsicBounds(0,
							R.drawable.clean_off, 0, 0);
					cleanIcon.setVisibility(View.GONE);
					
					DeviceControlParam<Integer> param = new DeviceControlParam<Integer>();
					param.getOpt().add(GreeElectricalLifeFieldInfo.Dfltr);
					param.getP().add(0);
					mGreeControlUnit.accesser(manageDevice, param, null,
							new GreeNewProtocolPackControlUnit.ControlLister() {

						@Override
						public <T> void success(T t) {
							mCSJinfo.setDfltr(0);
						}

						@Override
						public void fail() {
							initView();
						}
					});
				}
			}
		});
		
		//持续除湿开关
		mDryCotinueButton.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				// From mode 0 the screen switches to the continuous-dry look, with a label instead
				// of a humidity and high wind shown; from any other mode it restores the last
				// computed humidity.
				if (mCSJinfo.getDmod() == 0) {
					mDryCotinueButton.setCompoundDrawablesWithIntrinsicBounds(0,
							R.drawable.dry_continue_on, 0, 0);
					continueDryIcon
					.setBackgroundResource(R.drawable.dehumidifier_info_bg_1);
					CSJwet.setText(getResources().getString(R.string.continue_dry));
					percentIcon.setVisibility(View.GONE);
					CSJmode.setText(getResources().getString(R.string.csj_high_wind));
				} else {
					mDryCotinueButton.setCompoundDrawablesWithIntrinsicBounds(0,
							R.drawable.dry_continue_off, 0, 0);
					continueDryIcon
					.setBackgroundResource(R.drawable.dehumidifier_info_bg);
					CSJwet.setValue(CSJWetValue);
					percentIcon.setVisibility(View.VISIBLE);
				}
				DeviceControlParam<Integer> param = new DeviceControlParam<Integer>();
				param.getOpt().add(GreeElectricalLifeFieldInfo.Dmod);
				
				// Turning continuous dry on also sends WdSpd 5 in the same packet, so both fields
				// change together; turning it off sends only Dmod 0.
				if (mCSJinfo.getDmod()==1) {
					param.getP().add(0);
				} else if (mCSJinfo.getDmod()==0){
					param.getP().add(1);
					param.getOpt().add(GreeElectricalLifeFieldInfo.WdSpd);
					param.getP().add(5);
				}
				mGreeControlUnit.accesser(manageDevice, param, null, new GreeNewProtocolPackControlUnit.ControlLister() {
					
					@Override
					public <T> void success(T t) {
						mCSJinfo.setDmod(mCSJinfo.getDmod()==0?1:0);
						//如果模式设置为强力除湿（代替了持续除湿），那么风速也设置为高风
						if (mCSJinfo.getDmod()==1) {
							mCSJinfo.setWdSpd(5);
						}
					}
					
					@Override
					public void fail() {
						initView();
					}
				});
				
			}
		});
		
		//定时
		mTimer2Button.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				// When the timer list screen closes, onResume reruns the timer query, so the timer
				// icon reflects any edits.
				Intent intent = new Intent(GreeElectricalLifeCSJHomeActivity.this, GreeDomesticAcTimerListActivity.class);
				startActivity(intent);
			}
		});
		
	}
	
	/**
	 * Redraws every view from mCSJinfo without sending anything; it runs at creation, after each
	 * failed control to undo early view changes, and from the polling thread after each refresh.
	 */
	private void initView() {
		setTitle(manageDevice.getDeviceName());
		if (mCSJinfo != null) {
			if (mCSJinfo.getPow()==0) {
				mVAcClose.setVisibility(View.VISIBLE);
				mVAcOpen.setVisibility(View.GONE);
				mCloseFloatView.setVisibility(View.VISIBLE);
				mImageRightButton.setImageResource(R.drawable.btn_close_white);
			} else {
				mVAcClose.setVisibility(View.GONE);
				mVAcOpen.setVisibility(View.VISIBLE);
				mCloseFloatView.setVisibility(View.GONE);
				mImageRightButton.setImageResource(R.drawable.btn_open);
			}
			//风速值显示
			String wind = "";
			// Continuous dry always shows high wind whatever WdSpd holds; a WdSpd other than 0, 1,
			// 3 or 5 leaves the label empty.
			if (mCSJinfo.getDmod()==1) {
				wind = getResources().getString(R.string.csj_high_wind);
			} else {
				switch (mCSJinfo.getWdSpd()) {
				case 0:
					wind = getResources().getString(R.string.auto_wind);
					break;
				case 1:
					wind = getResources().getString(R.string.csj_low_wind);
					break;
				case 3:
					wind = getResources().getString(R.string.middle_wind);
					break;
				case 5:
					wind =getResources().getString(R.string.csj_high_wind);
					break;
				}
			}
			CSJmode.setText(wind);
			
			//湿度值显示
			if (!mInControlWet) {
				CSJWetValue = computeWetValue(mCSJinfo.getDwet());
				if (mCSJinfo.getDmod()!=1) {
					// computeWetValue only returns 30..90, so this range check always passes and
					// an unknown code shows as 30.
					if (CSJWetValue<=90&&CSJWetValue>=30) {
						CSJwet.setValue(CSJWetValue);
						percentIcon.setVisibility(View.VISIBLE);
					}
				} else {
					CSJwet.setText(getResources().getString(R.string.continue_dry));
					percentIcon.setVisibility(View.GONE);
				}
			}
			

			//底部menu：模式显示
			if (mCSJinfo.getDmod() == 1) {
				mDryCotinueButton.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.dry_continue_on, 0, 0);
				continueDryIcon
						.setBackgroundResource(R.drawable.dehumidifier_info_bg_1);
			} else if(mCSJinfo.getDmod() == 0){
				mDryCotinueButton.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.dry_continue_off, 0, 0);
				continueDryIcon
						.setBackgroundResource(R.drawable.dehumidifier_info_bg);
			}
			
			if (mCSJinfo.getDpump() == 1) {
				mWaterPumpButton.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.shuiben_on, 0, 0);
				pumpIcon.setVisibility(View.VISIBLE);
			} else {
				mWaterPumpButton.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.shuiben, 0, 0);
				pumpIcon.setVisibility(View.GONE);
			}
			
			if (mCSJinfo.getDfltr() != 1) {
				mCleanResetButton.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.clean_off, 0, 0);
				cleanIcon.setVisibility(View.GONE);
			} else {
				mCleanResetButton.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.clean_on, 0, 0);
				cleanIcon.setVisibility(View.VISIBLE);
			}
			
			//水满时显示水满图标
            if (mCSJinfo.getDwatFul()==1) {
                flowIcon.setVisibility(View.VISIBLE);
            } else {
                flowIcon.setVisibility(View.GONE);
            }
			
		}
	}
	
	/**
	 * Steps the edited humidity by 5 and shows it at once, then sends it 600 ms after the last
	 * press. Example: stored Dwet 8 shows 55; two quick add presses give 60 then 65, the first
	 * timer is cancelled, and only code (65-30)/5+3 = 10 is sent.
	 */
	private void setWet(final boolean add){
		// The first press of a burst starts from the device value; later presses build on
		// currentValue.
		if (!mInControlWet) {
			currentValue = computeWetValue(mCSJinfo.getDwet());
		}
		if (add) {
			currentValue+=5;
		} else {
			currentValue-=5;
		}
		// Clamp to 30..90; for example 90 + 5 = 95 becomes 90.
		if (currentValue<=30) {
			currentValue = 30;
		} else if (currentValue >= 90) {
			currentValue = 90;
		} 
		
		CSJwet.setValue(currentValue);
		percentIcon.setVisibility(View.VISIBLE);
		mInControlWet = true;
		if (mTimerWet != null) {
			mTimerWet.cancel();
		}
		mTimerWet = new Timer();
		mTimerWet.schedule(new TimerTask() {

			@Override
			public void run() {
				// Runs on the Timer's own thread; the request is posted to the UI thread because
				// it shows a dialog and its callbacks touch views.
				mTimerWet = null;
				final DeviceControlParam<Integer> param = new DeviceControlParam<Integer>();
				// Inverse of computeWetValue: 30 gives code 3 and 90 gives code 15.
				final int value = (currentValue-30)/5+3;
				param.getOpt().add(GreeElectricalLifeFieldInfo.Dwet);
				param.getP().add(value);
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						mGreeControlUnit.accesserDialog(manageDevice, param, null,
								new GreeNewProtocolPackControlUnit.ControlLister() {

							@Override
							public <T> void success(T t) {
								mInControlWet = false;
								mCSJinfo.setDwet(value);
							}

							@Override
							public void fail() {
								// On failure the display returns to the stored humidity, and later
								// refreshes may update it again.
								mInControlWet = false;
								int value = computeWetValue(mCSJinfo.getDwet());
								CSJwet.setValue(value);
								percentIcon.setVisibility(View.VISIBLE);
							}
						});
					}
				});
			}
		}, 600L);
	}
	
	/**
	 * Maps the device humidity code 3..15 to a percent of 30..90 in steps of 5, that is 30 + (code
	 * - 3) * 5; any other code, such as 0, maps to 30.
	 */
	private int computeWetValue(int wet) {
		int CSJWetValue;
		switch (wet) {
		case 3:
			CSJWetValue = 30;
			break;
		case 4:
			CSJWetValue = 35;
			break;
		case 5:
			CSJWetValue = 40;
			break;
		case 6:
			CSJWetValue = 45;
			break;
		case 7:
			CSJWetValue = 50;
			break;
		case 8:
			CSJWetValue = 55;
			break;
		case 9:
			CSJWetValue = 60;
			break;
		case 10:
			CSJWetValue = 65;
			break;
		case 11:
			CSJWetValue = 70;
			break;
		case 12:
			CSJWetValue = 75;
			break;
		case 13:
			CSJWetValue = 80;
			break;
		case 14:
			CSJWetValue = 85;
			break;
		case 15:
			CSJWetValue = 90;
			break;
		default:
			CSJWetValue = 30;
			break;
		}
		
		return CSJWetValue;
	}
	
	private <T> void toActivity(Class<T> clazz) {
		Intent intent = new Intent();
		intent.setClass(this, clazz);
		startActivity(intent);
	}
	
	
	@Override
	protected void onResume() {
		// Polling and the timer query restart on every resume, so state changed on the mode,
		// humidity or timer screens shows up on return.
		super.onResume();
		//请求定时器列表
		startRefreshCSJInfoTimer();
		new QueryTimerListTask().execute();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Stops polling while the screen is not in the foreground.
		stopRefreshCSJInfoTimer();
	}
	
	/**
	 * Does nothing if a polling thread is already registered, so repeated resumes never start a
	 * second poller.
	 */
	private void startRefreshCSJInfoTimer() {
		if (mRefreshCSJInfoThread == null) {
			mShouldRefresh = true;
			mRefreshCSJInfoThread = new RefreshCSJInfoThread();
			mRefreshCSJInfoThread.start();
		}
	}
	
	private void stopRefreshCSJInfoTimer(){
		if (mRefreshCSJInfoThread != null) {
			// Clears the flag, wakes the thread from its sleep and drops the reference; the thread
			// sees either change on its next loop check and exits.
			mShouldRefresh = false;
			mRefreshCSJInfoThread.interrupt();
			mRefreshCSJInfoThread = null;
		}
	}
	
	
	/**
	 * Asks the device for its timer list only to learn whether any timer exists; the result
	 * toggles timerIcon.
	 */
	class QueryTimerListTask extends AsyncTask<Void , Void, GreeQueryTimerResult>{
		private final int QUERY_UNIT = 1;//一个查询单位
		@Override
		protected void onPreExecute() {
			mAllTimerList.clear();
		}
		
		@Override
		protected GreeQueryTimerResult doInBackground(Void... params) {
			GreeQueryTimerParm greeQueryTimerParm = new GreeQueryTimerParm();
			// One entry from index 0 is enough, because only the total count is used.
			greeQueryTimerParm.setCount(1);
			greeQueryTimerParm.setIndex(0);
			PackInfoParam packInfoParam = new PackInfoParam();
			packInfoParam.setPack(DecryptUnit.Encrypt(JSON.toJSONString(greeQueryTimerParm), manageDevice.getPublicKey()));
			packInfoParam.setI(0);
			packInfoParam.setTcid(manageDevice.getCid());
			packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
			packInfoParam.setCid(GreeApplaction.mUserInfoUnit.getUserCid());
			GreeQueryTimerResult timeResult = queryTimer(packInfoParam);
			return timeResult;
		}
		
		
		private GreeQueryTimerResult queryTimer(PackInfoParam packInfoParam){
			PackInfoResult result = null;
			// Tries the request at most twice and stops at the first non-null response.
			for(int i = 0;i<2;i++){
				result = GreeApplaction.mGreeNetWorkUint.sendData(manageDevice.getMac(),
						manageDevice.getSvr(), packInfoParam, PackInfoResult.class);
				if (result != null) {
					break;
				}
			}
			if (result != null && !TextUtils.isEmpty(result.getPack())) {
				String timerJson;
				if (result.getI()==0) {
					timerJson = DecryptUnit.Decrypt(result.getPack(), manageDevice.getPublicKey());
				} else {
					timerJson = DecryptUnit.Decrypt(result.getPack(), "YOUR_COMMON_KEY");
				}
				GreeQueryTimerResult model= JSON.parseObject(timerJson,
						GreeQueryTimerResult.class);
				return model;
			} 
			
			// No response after both tries, or an empty pack, gives null.
			return null;
		}
		
		@Override
		protected void onPostExecute(GreeQueryTimerResult result) {
			// A null result leaves the timer icon as it was.
			if (result != null) {
				if (result.getTotal() != 0) {
					timerIcon.setVisibility(View.VISIBLE);
				} else {
					timerIcon.setVisibility(View.GONE);
				}
			}
		}
	}
	
	private class RefreshCSJInfoThread extends Thread{
		@Override
		public void run() {
			super.run();
			// Builds the query and its encrypted pack once; the same PackInfoParam is resent on
			// every cycle.
			QueryDeviceStateParam queryStateParam = new QueryDeviceStateParam();
			queryStateParam.setMac(manageDevice.getMac());
			queryStateParam.getCols().add(GreeElectricalLifeFieldInfo.Pow);
			queryStateParam.getCols().add(GreeElectricalLifeFieldInfo.Dwet);
			queryStateParam.getCols().add(GreeElectricalLifeFieldInfo.WdSpd);
			queryStateParam.getCols().add(GreeElectricalLifeFieldInfo.Dpump);
			queryStateParam.getCols().add(GreeElectricalLifeFieldInfo.Dfltr);
			queryStateParam.getCols().add(GreeElectricalLifeFieldInfo.Dmod);
			queryStateParam.getCols().add(GreeElectricalLifeFieldInfo.DwatFul);
			
			String pack = DecryptUnit.Encrypt(JSON.toJSONString(queryStateParam), manageDevice.getPublicKey());
			PackInfoParam packInfoParam = new PackInfoParam();
			packInfoParam.setPack(pack);
			packInfoParam.setI(0);
			packInfoParam.setTcid(manageDevice.getCid());
			packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
			packInfoParam.setCid(GreeApplaction.mUserInfoUnit.getUserCid());
			try {
				// Short delay before the first poll; an interrupt here is only logged, and the
				// loop condition then decides whether polling runs.
				Thread.sleep(300L);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			// Ends once polling is stopped or a newer thread has replaced this one.
			while (mShouldRefresh && mRefreshCSJInfoThread == this) {
				try {
					PackInfoResult result = GreeApplaction.mGreeNetWorkUint.sendData(manageDevice.getMac(),
							manageDevice.getSvr(), packInfoParam, PackInfoResult.class);
					if (result != null) {
						String data;
						if (result.getI()==0) {
							data = DecryptUnit.Decrypt(result.getPack(), manageDevice.getPublicKey());
						} else {
							data = DecryptUnit.Decrypt(result.getPack(), "YOUR_COMMON_KEY");
						}
						LogUnit.i("查询设备状态结果", data+"");
						if (data != null) {
							QueryDeviceStateResult<?> stateResult = JSON.parseObject(data, QueryDeviceStateResult.class);
							// Skips the update while a control request is in flight, so a poll
							// taken before the change does not overwrite the state the user just
							// set.
							if (stateResult != null && !mGreeControlUnit.mInControl) {
								// The returned columns and values are parsed together with the
								// current state object; the result replaces mCSJinfo and is stored
								// back on manageDevice, which onCreate loads from.
								mCSJinfo = GreeElectricalLifeFieldInfo.parseDataToElectricalLifeInfo(
										stateResult.getCols(), stateResult.getDat(), mCSJinfo);
								manageDevice.setGreeElectricalLifeDoAcInfo(mCSJinfo);
								if (!mGreeControlUnit.mInControl) {
									runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											initView();
										}
									});
								}
							}
						}
					}
					// Polls every five seconds; an interrupt from stopRefreshCSJInfoTimer lands in
					// the catch below, and the loop condition then ends the thread.
					Thread.sleep(5000L);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
}
