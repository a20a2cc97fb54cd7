/*
 * Shows the hot-water schedule of the current device: one on/off period (WschOn with WschOnMin and
 * WschOffMin) and three water timers (Wtmr1 to Wtmr3 with their minute values). initView draws
 * everything from the cached GreeDomesticDoAcInfoEntity. It runs again on each onResume, so
 * changes made in the set screens show up here. Switch buttons update the view at once and hand
 * the device command to GreeHotWaterTimerListPresenter. The on/off period and water timer 1 are
 * kept apart: turning one on while the other is on either asks the user first or clears the water
 * rows.
 */
package com.talveren.smarthome.activity.appliance;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talveren.common.protocol.entity.DeviceControlParamEntity;
import com.talveren.common.util.CommonUtil;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.base.TitleActivity;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.entity.GreeDomesticDoAcInfoEntity;
import com.talveren.smarthome.interfaces.systemmanage.ICommonView;
import com.talveren.smarthome.presenter.ac.GreeHotWaterTimerListPresenter;
import com.talveren.smarthome.util.device.GreeNewProtocolPackControlUtil;
import com.talveren.smarthome.view.BLAlert;

public class GreeHotWaterTimerListActivity extends TitleActivity implements ICommonView{

	private TextView mControl;
	private TextView mUseWater1;
	private TextView mUseWater2;
	private TextView mUseWater3;
	private Button mControlButton;
	private Button mUseWater1Button;
	private Button mUseWater2Button;
	private Button mUseWater3Button;
	private ManageDeviceEntity mSubDevice;
	private GreeDomesticDoAcInfoEntity mGreeAcInfo;
	private GreeNewProtocolPackControlUtil mGreeControlUnit ;
	/**
	 * Two-digit strings that MinToString fills from the cached minute counts; initView uses them
	 * only to build the row texts.
	 */
	private String mOpenH;//开机时间时
	private String mOpenM;//开机时间分
	private String mCloseH;//关机时间时
	private String mCloseM;//关机时间分
	private String mTimer1H;//定时1用水时
	private String mTimer1M;//定时1用水分
	private String mTimer2H;//定时2用水时
	private String mTimer2M;//定时2用水分
	private String mTimer3H;//定时3用水时
	private String mTimer3M;//定时3用水分
	private LinearLayout mWaterLayout;
	private TextView mTimerWaterText;
	private GreeHotWaterTimerListPresenter mGreeHotWaterTimerListPresenter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gree_hotwater_timer_list_activity);
		setTitle(R.string.hotwater_timer_name);
		setBackVisible();
		mGreeControlUnit = new GreeNewProtocolPackControlUtil(this);
		mSubDevice = (ManageDeviceEntity) GreeApplaction.mControlDevice;
		// Cleared on the shared device object before the presenter is built with it.
		mSubDevice.lockInfo = false;
		mGreeAcInfo = mSubDevice.getGreeAcInfo();
		// The presenter is built with the same device and info objects this screen reads, and with
		// this activity as its view callback.
		mGreeHotWaterTimerListPresenter = new GreeHotWaterTimerListPresenter(this, mSubDevice, mGreeAcInfo, this);
		findView();
		initView();
		setListener();

	}
	private void findView() {
		mControl = (TextView) findViewById(R.id.tv_control);
		mUseWater1 = (TextView) findViewById(R.id.tv_hotwater1);
		mUseWater2 = (TextView) findViewById(R.id.tv_hotwater2);
		mUseWater3 = (TextView) findViewById(R.id.tv_hotwater3);
		mControlButton = (Button) findViewById(R.id.btn_control);
		mUseWater1Button = (Button) findViewById(R.id.btn_hotwater1);
		mUseWater2Button = (Button) findViewById(R.id.btn_hotwater2);
		mUseWater3Button = (Button) findViewById(R.id.btn_hotwater3);
		mWaterLayout = (LinearLayout) findViewById(R.id.ll_hotwater_timer_water);
		mTimerWaterText = (TextView) findViewById(R.id.tv_hotwater_timer_water);
	}
	private void setListener(){
		mControl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toActivity(GreeHotWaterTimerSetOpenActivity.class);
				
			}
		});
		mUseWater1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With Wmod 2 the water timers cannot be edited, so the user gets a toast instead
				// of the set screen; the other two rows behave the same way.
				if(mGreeAcInfo.getWmod() == 2){
					CommonUtil.toastShow(GreeHotWaterTimerListActivity.this, R.string.hotwater_timer_water_click);
				}else{
					toActivity(GreeHotWaterTimerSetWaterActivity.class);
				}
			}
		});
		mUseWater2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if( mGreeAcInfo.getWmod() == 2){
					CommonUtil.toastShow(GreeHotWaterTimerListActivity.this, R.string.hotwater_timer_water_click);
				}else{
					toActivity(GreeHotWaterTimerSetWaterActivity.class);
				}
			}
		});
		mUseWater3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mGreeAcInfo.getWmod() == 2){
					CommonUtil.toastShow(GreeHotWaterTimerListActivity.this, R.string.hotwater_timer_water_click);
				}else{
					toActivity(GreeHotWaterTimerSetWaterActivity.class);
				}
			}
		});
		mControlButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Turning the period on while water timer 1 is on needs confirmation. In every
				// other case the tap toggles directly through controlTimerOpen.
				if( mGreeAcInfo.getWschOn() == 0 ){
					if( mGreeAcInfo.getWtmr1() == 1 ){
						BLAlert.showAlert( GreeHotWaterTimerListActivity.this, R.string.hotwater_timer_mutex, new BLAlert.OnAlertSelectId() {
							
							@Override
							public void onClick(int whichButton) {
								// Button 0 confirms: the water rows are cleared and the switch is
								// drawn on, because WschOn is still 0 here. Then the presenter
								// sends the combined command.
								if(whichButton == 0){
									controlTimerWaterView(1);
									if(mGreeAcInfo.getWschOn() == 0){
										mControlButton.setBackgroundResource(R.drawable.switch_on);
									}else{
										mControlButton.setBackgroundResource(R.drawable.switch_off);
									}
									mGreeHotWaterTimerListPresenter.SetTimeOnAtWaterOn();
								}
							}
						} );
					}else{
						controlTimerOpen();
					}
				}else{
					controlTimerOpen();
				}
				
			}
		});
		mUseWater1Button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// In initView the button is shown only for an active timer, so a tap here turns
				// the timer off: the row is reset and the presenter sends the change. An inactive
				// timer opens the set screen instead.
				if(mGreeAcInfo.getWtmr1() == 1){
					controlTimerWaterView(1);
					mGreeHotWaterTimerListPresenter.controlTimerWater(1);
				}else{
					toActivity(GreeHotWaterTimerSetWaterActivity.class);
				}
			}
		});
		mUseWater2Button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mGreeAcInfo.getWtmr2() == 1){
					controlTimerWaterView(2);
					mGreeHotWaterTimerListPresenter.controlTimerWater(2);
				}else{
					toActivity(GreeHotWaterTimerSetWaterActivity.class);
				}
			}
		});
		mUseWater3Button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mGreeAcInfo.getWtmr3() == 1){
					controlTimerWaterView(3);
					mGreeHotWaterTimerListPresenter.controlTimerWater(3);
				}else{
					toActivity(GreeHotWaterTimerSetWaterActivity.class);
				}
			}
		});
	}
	/**
	 * Asks before clearing the water rows. The rows are reset only for button 0, but the presenter
	 * is told to change water timer 1 whichever button was chosen.
	 */
	private void showMutexAlet() {
		BLAlert.showAlert( this, R.string.hotwater_timer_mutex, new BLAlert.OnAlertSelectId() {
			
			@Override
			public void onClick(int whichButton) {
				if(whichButton == 0){
					controlTimerWaterView(1);
				}
				mGreeHotWaterTimerListPresenter.controlTimerWater(1);
			}
		} );
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	/**
	 * Starts the given activity with an explicit intent and no extras.
	 */
	private <T> void toActivity(Class<T> clazz) {
		Intent intent = new Intent();
		intent.setClass(this, clazz);
		this.startActivity(intent);

	}
	/**
	 * Draws the switch in its new state before the command is sent: WschOn 0 shows on and anything
	 * else shows off, so the image flips relative to the cached value. The presenter then sends
	 * the toggle.
	 */
	public void controlTimerOpen(){
		DeviceControlParamEntity<Integer> param= new DeviceControlParamEntity<Integer>();
		if( mGreeAcInfo.getWschOn() == 0 ){
			mControlButton.setBackgroundResource(R.drawable.switch_on);
		}else{
			mControlButton.setBackgroundResource(R.drawable.switch_off);
		}
		mGreeHotWaterTimerListPresenter.controlTimerOpen();
	}
	/**
	 * Splits each minute count into zero-padded hours and minutes: 125 gives "02" and "05", and
	 * 600 gives "10" and "00". A count of 0 takes its own branch but yields the same "00" pair.
	 */
	private void MinToString(){
		  if(mGreeAcInfo.getWschOnMin() == 0){
				  mOpenH = "00";
				  mOpenM = "00";
			  }else{
				  if(( mGreeAcInfo.getWschOnMin() / 60 ) < 10){
					  mOpenH = "0" + mGreeAcInfo.getWschOnMin() / 60;
				  }else{
					  mOpenH = String.valueOf( mGreeAcInfo.getWschOnMin() / 60 );
				  }
				  if(( mGreeAcInfo.getWschOnMin() % 60 ) < 10 ){
					  mOpenM = "0" + mGreeAcInfo.getWschOnMin() % 60;
				  }else{
					  mOpenM = String.valueOf( mGreeAcInfo.getWschOnMin() % 60 );
				  }
			  }
			  if( mGreeAcInfo.getWschOffMin() == 0 ){
				  mCloseH = "00";
				  mCloseM = "00";
			  }else{
				  if(( mGreeAcInfo.getWschOffMin() / 60 ) < 10){
					  mCloseH = "0" + mGreeAcInfo.getWschOffMin() / 60;
				  }else{
					  mCloseH = String.valueOf( mGreeAcInfo.getWschOffMin() / 60 );
				  }
				  if(( mGreeAcInfo.getWschOffMin() % 60 ) < 10 ){
					  mCloseM = "0" + mGreeAcInfo.getWschOffMin() % 60;
				  }else{
					  mCloseM = String.valueOf( mGreeAcInfo.getWschOffMin() % 60 );
				  }
			  }
			  if( mGreeAcInfo.getWtmr1Min() == 0 ){
				  mTimer1H = "00";
				  mTimer1M = "00";
			  }else{
				  if(( mGreeAcInfo.getWtmr1Min() / 60 ) < 10){
					  mTimer1H = "0" + mGreeAcInfo.getWtmr1Min()/60;
				  }else{
					  mTimer1H = String.valueOf( mGreeAcInfo.getWtmr1Min() / 60 );
				  }
				  if(( mGreeAcInfo.getWtmr1Min() % 60 ) < 10 ){
					  mTimer1M = "0" + mGreeAcInfo.getWtmr1Min() % 60;
				  }else{
					  mTimer1M = String.valueOf( mGreeAcInfo.getWtmr1Min() % 60 );
				  }
			  }
			  if(mGreeAcInfo.getWtmr2Min()  == 0 ){
				  mTimer2H = "00";
				  mTimer2M = "00";
			  }else{
				  if(( mGreeAcInfo.getWtmr2Min() / 60 ) < 10){
					  mTimer2H = "0" + mGreeAcInfo.getWtmr2Min() / 60;
				  }else{
					  mTimer2H = String.valueOf( mGreeAcInfo.getWtmr2Min() / 60 );
				  }
				  if(( mGreeAcInfo.getWtmr2Min() % 60 ) < 10 ){
					  mTimer2M = "0" + mGreeAcInfo.getWtmr2Min() % 60;
				  }else{
					  mTimer2M = String.valueOf( mGreeAcInfo.getWtmr2Min() % 60 );
				  }
			  }
			  if(mGreeAcInfo.getWtmr3Min()  == 0 ){
				  mTimer3H = "00";
				  mTimer3M = "00";
			  }else{
				  if(( mGreeAcInfo.getWtmr3Min() / 60 ) < 10){
					  mTimer3H = "0" + mGreeAcInfo.getWtmr3Min() / 60;
				  }else{
					  mTimer3H = String.valueOf( mGreeAcInfo.getWtmr3Min() / 60 );
				  }
				  if(( mGreeAcInfo.getWtmr3Min() % 60 ) < 10 ){
					  mTimer3M = "0" + mGreeAcInfo.getWtmr3Min() % 60;
				  }else{
					  mTimer3M = String.valueOf( mGreeAcInfo.getWtmr3Min() % 60 );
				  }
			  }
	}
	@Override
	protected void onResume() {
		super.onResume();
		initView();
		// Keeps the two features apart after returning from a set screen: if both the period and
		// water timer 1 are on, the water rows are cleared and timer 1 is switched off through the
		// presenter.
		if( mGreeAcInfo.getWschOn() ==1 && mGreeAcInfo.getWtmr1() == 1){
			controlTimerWaterView(1);
			mGreeHotWaterTimerListPresenter.controlTimerWater(1);
		}
	}
	/**
	 * Empty ICommonView callbacks; this screen does nothing when they are called.
	 */
	@Override
	public void backActivity() {
		
	}
	/**
	 * Redraws every row from the cached info; it is called from onCreate and again from each
	 * onResume.
	 */
	@Override
	public void initView() {
		// The water-timer block is hidden with power 0 and shown again otherwise.
		if( mGreeAcInfo.getPower() == 0 ){
			mWaterLayout.setVisibility(View.GONE);
			mTimerWaterText.setVisibility(View.GONE);
		}else{
			mWaterLayout.setVisibility(View.VISIBLE);
			mTimerWaterText.setVisibility(View.VISIBLE);
		}
		// WschOn 0 draws the switch off and any other value draws it on, the reverse of the image
		// controlTimerOpen draws before a toggle.
		if( mGreeAcInfo.getWschOn() == 0 ){
			mControlButton.setBackgroundResource(R.drawable.switch_off);
		}else{
			mControlButton.setBackgroundResource(R.drawable.switch_on);
		}
		// These only set the on image. An inactive timer's button is hidden further down, and its
		// background is not reset here.
		if(  mGreeAcInfo.getWtmr1() == 1 ){
			mUseWater1Button.setBackgroundResource(R.drawable.switch_on);
		}
		if(  mGreeAcInfo.getWtmr2() == 1 ){
			mUseWater2Button.setBackgroundResource(R.drawable.switch_on);
		}
		if(  mGreeAcInfo.getWtmr3() == 1 ){
			mUseWater3Button.setBackgroundResource(R.drawable.switch_on);
		}
		// MinToString must run first, because the period and timer texts are formatted from the
		// strings it fills.
		MinToString();
		mControl.setText(getString(R.string.hotwater_timer_open_value, mOpenH,mOpenM,mCloseH,mCloseM) );
		if( mGreeAcInfo.getWtmr1() == 1 ){
			mUseWater1Button.setVisibility(View.VISIBLE);
			mUseWater1.setText(getString(R.string.hotwater_timer_water_value, mTimer1H, mTimer1M ));
		}else{
			mUseWater1Button.setVisibility(View.GONE);
			mUseWater1.setText(R.string.hotwater_timer);
		}
		if( mGreeAcInfo.getWtmr2() == 1 ){
			mUseWater2Button.setVisibility(View.VISIBLE);
			mUseWater2.setText(getString(R.string.hotwater_timer_water_value, mTimer2H, mTimer2M ));
		}else{
			mUseWater2Button.setVisibility(View.GONE);
			mUseWater2.setText(R.string.hotwater_timer);
		}
		if(  mGreeAcInfo.getWtmr3() == 1 ){
			mUseWater3Button.setVisibility(View.VISIBLE);
			mUseWater3.setText(getString(R.string.hotwater_timer_water_value, mTimer3H, mTimer3M ));
		}else{
			mUseWater3Button.setVisibility(View.GONE);
			mUseWater3.setText(R.string.hotwater_timer);
		}
	}
	@Override
	public void toActivity() {
		
	}
	/**
	 * Timer 1 resets all three water rows and hides their buttons, while timers 2 and 3 reset only
	 * their own row. Any other number changes nothing.
	 */
	private void controlTimerWaterView(int timerNum){
		if( timerNum == 1 ){
			mUseWater1.setText(R.string.hotwater_timer);
			mUseWater2.setText(R.string.hotwater_timer);
			mUseWater3.setText(R.string.hotwater_timer);
			mUseWater1Button.setVisibility(View.GONE);
			mUseWater2Button.setVisibility(View.GONE);
			mUseWater3Button.setVisibility(View.GONE);
		}
		if( timerNum == 2 ) {
			mUseWater2.setText(R.string.hotwater_timer);
			mUseWater2Button.setVisibility(View.GONE);
		}
		if( timerNum == 3 ){
			mUseWater3.setText(R.string.hotwater_timer);
			mUseWater3Button.setVisibility(View.GONE);
		}
	}
	
}
