/*
 * Lets the user pick a sleep mode for the controlled air conditioner and, in the DIY mode, drag an
 * eight-point curve, then sends the choice to the device. onCreate reads the current mode and the
 * eight stored curve points from the shared device info. The click handlers only change mSleepType
 * and redraw through initView. The save button packs the on/off flag, the mode and, for mode 3,
 * the curve into one control request. Nothing is sent until save is pressed, and a successful send
 * closes the screen.
 */
package com.talveren.smarthome.activity.ac;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.common.protocol.entity.DeviceControlParamEntity;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.entity.GreeAcFieldInfoEntity;
import com.talveren.smarthome.entity.GreeDomesticDoAcInfoEntity;
import com.talveren.smarthome.util.device.GreeNewProtocolPackControlUtil;
import com.talveren.smarthome.view.GreeDragLineGraphView;

public class GreeUzunSleepLineActivity extends GreeAcBottomActivity{

	/**
	 * Device status snapshot read on create; it supplies the starting mode and the stored curve
	 * points.
	 */
	private GreeDomesticDoAcInfoEntity mGreeAcInfo;
	private GreeNewProtocolPackControlUtil mControlUnit;
	private ManageDeviceEntity mSubDevice;
	
	/**
	 * Mode being edited: 0 means sleep off, and 1 to 4 match the tradition, expert, DIY and nap
	 * buttons. Only the save handler sends it to the device.
	 */
	private int mSleepType;
	
	private GreeDragLineGraphView mDragSleep;
	private ImageView mIvSwitch;
	private TextView mTvExpert;
	private TextView mTvDiy;
	private TextView mTvTradition;
	private TextView mTvNap;
	private View mVClose;
	private TextView mTvSave;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gree_uzun_sleep_line_layout);
		// init must run before initView and initSleepLineView, which read mSleepType and
		// mGreeAcInfo. findView must run before setListener, which attaches handlers to the views
		// it looks up.
		findView();
		init();
		setListener();
		initView();
		initSleepLineView();
	}

	private void findView() {
		mIvSwitch=(ImageView)findViewById(R.id.iv_switch);
		mDragSleep=(GreeDragLineGraphView)findViewById(R.id.drag_sleep_line);
		mTvExpert=(TextView)findViewById(R.id.tv_expert);
		mTvDiy=(TextView)findViewById(R.id.tv_diy);
		mTvTradition=(TextView)findViewById(R.id.tv_tradition);
		mTvNap=(TextView)findViewById(R.id.tv_nap);
		mVClose=findViewById(R.id.v_close);
		mTvSave=(TextView)findViewById(R.id.tv_save);
	}
	
	/**
	 * Casts the app-wide control device to ManageDeviceEntity, so that device must already be set,
	 * and be of that type, when this screen opens.
	 */
	private void init() {
		mSubDevice=(ManageDeviceEntity)GreeApplaction.mControlDevice;
		mGreeAcInfo=mSubDevice.getGreeAcInfo();
		mControlUnit=new GreeNewProtocolPackControlUtil(this);
		mSleepType=mGreeAcInfo.getSlpMod();
	}
	
	private void setListener() { 
		setOnBaseClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View view) {
				
			}
		});
		mTvSave.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View view) {
				// Assumes the graph returns at least eight values; only mode 3 reads them.
				int[] ys=mDragSleep.getYValues();
				// opt and p are parallel lists: each field added to opt is followed by its value
				// in p at the same index, so every pair of adds must stay together and in order.
				DeviceControlParamEntity<Integer> param=new DeviceControlParamEntity<Integer>();
				// SwhSlp is 0 only when sleep is off; any other mode sends 1.
				if(mSleepType==0){
					param.getOpt().add(GreeAcFieldInfoEntity.SwhSlp);
					param.getP().add(0);
				}else{
					param.getOpt().add(GreeAcFieldInfoEntity.SwhSlp);
					param.getP().add(1);
				}
				param.getOpt().add(GreeAcFieldInfoEntity.SlpMod);
				param.getP().add(mSleepType);
				// In DIY mode each point is sent in tenths, split into two bytes. Multiplication
				// binds before &, so ys[0]=26 gives 260, low byte 260&0xff=4 and high byte
				// 260>>8=1. initSleepLineView reverses this.
				if(mSleepType==3){
					param.getOpt().add(GreeAcFieldInfoEntity.DIYGra1Tm1TemL);
					param.getP().add(ys[0]*10&0xff);
					param.getOpt().add(GreeAcFieldInfoEntity.DIYGra1Tm1TemH);
					param.getP().add((ys[0]*10)>>8);
					param.getOpt().add(GreeAcFieldInfoEntity.DIYGra1Tm2TemL);
					param.getP().add(ys[1]*10&0xff);
					param.getOpt().add(GreeAcFieldInfoEntity.DIYGra1Tm2TemH);
					param.getP().add((ys[1]*10)>>8);
					param.getOpt().add(GreeAcFieldInfoEntity.DIYGra1Tm3TemL);
					param.getP().add(ys[2]*10&0xff);
					param.getOpt().add(GreeAcFieldInfoEntity.DIYGra1Tm3TemH);
					param.getP().add((ys[2]*10)>>8);
					param.getOpt().add(GreeAcFieldInfoEntity.DIYGra1Tm4TemL);
					param.getP().add(ys[3]*10&0xff);
					param.getOpt().add(GreeAcFieldInfoEntity.DIYGra1Tm4TemH);
					param.getP().add((ys[3]*10)>>8);
					param.getOpt().add(GreeAcFieldInfoEntity.DIYGra1Tm5TemL);
					param.getP().add(ys[4]*10&0xff);
					param.getOpt().add(GreeAcFieldInfoEntity.DIYGra1Tm5TemH);
					param.getP().add((ys[4]*10)>>8);
					param.getOpt().add(GreeAcFieldInfoEntity.DIYGra1Tm6TemL);
					param.getP().add(ys[5]*10&0xff);
					param.getOpt().add(GreeAcFieldInfoEntity.DIYGra1Tm6TemH);
					param.getP().add((ys[5]*10)>>8);
					param.getOpt().add(GreeAcFieldInfoEntity.DIYGra1Tm7TemL);
					param.getP().add(ys[6]*10&0xff);
					param.getOpt().add(GreeAcFieldInfoEntity.DIYGra1Tm7TemH);
					param.getP().add((ys[6]*10)>>8);
					param.getOpt().add(GreeAcFieldInfoEntity.DIYGra1Tm8TemL);
					param.getP().add(ys[7]*10&0xff);
					param.getOpt().add(GreeAcFieldInfoEntity.DIYGra1Tm8TemH);
					param.getP().add((ys[7]*10)>>8);
				}
				// On success back() leaves the screen. fail is empty, so the screen stays open
				// with the edited state for another try.
				mControlUnit.accesserDialog(mSubDevice, param, null, new GreeNewProtocolPackControlUtil.ControlLister() {
					@Override
					public <T> void success(T t) {
						back();
					}
					@Override
					public void fail() {
							
					}
				});
			}
		});
		mIvSwitch.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View view) {
				// The switch only toggles between off and mode 1, so turning it back on always
				// lands on tradition, whatever mode was chosen before.
				mSleepType=mSleepType==0?1:0;
				initView();
			}
		});
		mTvExpert.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View view) {
				mSleepType=2;
				initView();
			}
		});
		mTvDiy.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View view) {
				mSleepType=3;
				initView();
			}
		});
		mTvTradition.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View view) {
				mSleepType=1;
				initView();
			}
		});
		mTvNap.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View view) {
				mSleepType=4;
				initView();
			}
		});
	}
	
	/**
	 * Redraws from mSleepType alone. When it is off, only the switch icon and mVClose change, and
	 * earlier button selections stay as they were. For modes 1 to 4 exactly one mode button is
	 * selected, and only DIY lets the curve be dragged. Other values change just the switch and
	 * mVClose.
	 */
	private void initView(){
		if(mSleepType==0){
			mIvSwitch.setImageResource(R.drawable.switch_off);
			mVClose.setVisibility(View.VISIBLE);
		}else{
			mIvSwitch.setImageResource(R.drawable.switch_on);
			mVClose.setVisibility(View.GONE);
			if(mSleepType==2){
				mTvExpert.setSelected(true);
				mTvDiy.setSelected(false);
				mTvTradition.setSelected(false);
				mTvNap.setSelected(false);
				mDragSleep.setChangeable(false);
			}else if(mSleepType==3){
				mTvExpert.setSelected(false);
				mTvDiy.setSelected(true);
				mTvTradition.setSelected(false);
				mTvNap.setSelected(false);
				mDragSleep.setChangeable(true);
			}else if(mSleepType==1){
				mTvExpert.setSelected(false);
				mTvDiy.setSelected(false);
				mTvTradition.setSelected(true);
				mTvNap.setSelected(false);
				mDragSleep.setChangeable(false);
			}else if(mSleepType==4){
				mTvExpert.setSelected(false);
				mTvDiy.setSelected(false);
				mTvTradition.setSelected(false);
				mTvNap.setSelected(true);
				mDragSleep.setChangeable(false);
			}
		}
	}
	
	/**
	 * Rebuilds each point from its stored high and low bytes, then divides by 10 with integer
	 * division: high 1 and low 9 give 265, shown as 26.
	 */
	private void initSleepLineView(){
		int[] ys=new int[8];
		ys[0]=((mGreeAcInfo.getDiyGra1Tm1TemH()<<8)+mGreeAcInfo.getDiyGra1Tm1TemL())/10;
		ys[1]=((mGreeAcInfo.getDiyGra1Tm2TemH()<<8)+mGreeAcInfo.getDiyGra1Tm2TemL())/10;
		ys[2]=((mGreeAcInfo.getDiyGra1Tm3TemH()<<8)+mGreeAcInfo.getDiyGra1Tm3TemL())/10;
		ys[3]=((mGreeAcInfo.getDiyGra1Tm4TemH()<<8)+mGreeAcInfo.getDiyGra1Tm4TemL())/10;
		ys[4]=((mGreeAcInfo.getDiyGra1Tm5TemH()<<8)+mGreeAcInfo.getDiyGra1Tm5TemL())/10;
		ys[5]=((mGreeAcInfo.getDiyGra1Tm6TemH()<<8)+mGreeAcInfo.getDiyGra1Tm6TemL())/10;
		ys[6]=((mGreeAcInfo.getDiyGra1Tm7TemH()<<8)+mGreeAcInfo.getDiyGra1Tm7TemL())/10;
		ys[7]=((mGreeAcInfo.getDiyGra1Tm8TemH()<<8)+mGreeAcInfo.getDiyGra1Tm8TemL())/10;
		mDragSleep.setYValues(ys);
	}
}
