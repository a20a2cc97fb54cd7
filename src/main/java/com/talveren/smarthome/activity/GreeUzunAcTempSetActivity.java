/*
 * Lets the user pick a target temperature for the controlled air conditioner on a wheel and send
 * it. onCreate takes the device held in GreeApplaction.mControlDevice, reads its cached AC info,
 * then binds the views, wires the confirm listener and fills the wheel. The wheel runs over
 * Celsius or Fahrenheit values depending on the cached TemUn. On confirm, the picked value is
 * packed into one control command. Only when the device reports success is the cached info updated
 * and the screen closed.
 */
package com.talveren.smarthome.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.talveren.net.lib.data.DeviceControlParam;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.common.GreeNewProtocolPackControlUnit;
import com.talveren.smarthome.data.GreeAcFieldInfo;
import com.talveren.smarthome.data.GreeDomesticDoAcInfo;
import com.talveren.smarthome.db.data.ManageDevice;
import com.talveren.smarthome.util.GreeAcTool;
import com.talveren.smarthome.view.NumericWheelAdapter;
import com.talveren.smarthome.view.OnSingleClickListener;
import com.talveren.smarthome.view.WheelView;

/**
 * 摄氏度，华氏度转换设置
 *
 */
public class GreeUzunAcTempSetActivity extends GreeAcBottomActivity {
	// 滚轮滚动控件
	private WheelView mTempWheelView;
	/**
	 * Shows the celsius or fahrenheit icon that matches the cached unit.
	 */
	private ImageView mIvTemUn;

	private ManageDevice mSubDevice;
	private GreeDomesticDoAcInfo mGreeAcInfo;

	/**
	 * Inclusive wheel bounds: Celsius gives 15 entries (16 to 30) and Fahrenheit gives 26 entries
	 * (61 to 86).
	 */
	private final int C_MIN_TEM = 16;
	private final int C_MAX_TEM = 30;
	private final int F_MIN_TEM = 61;
	private final int F_MAX_TEM = 86;
	private GreeNewProtocolPackControlUnit mGreeControlUnit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gree_ac_select_temp_layout);
		// mGreeAcInfo must be set here, before initView and any click, because both read it.
		mSubDevice = (ManageDevice) GreeApplaction.mControlDevice;
		mGreeAcInfo = mSubDevice.getGreeAcInfo();
		mGreeControlUnit = new GreeNewProtocolPackControlUnit(this);
		// Views must be found before setListener and initView touch them.
		findView();
		setListener();
		initView();
	}

	/**
	 * 初始化控件
	 */
	private void findView() {
		mTempWheelView = (WheelView) findViewById(R.id.wheel_temp);
		mIvTemUn = (ImageView) findViewById(R.id.iv_temun);
	}

	/**
	 * 初始化界面
	 */
	@SuppressWarnings("unchecked")
	private void initView() {
		mTempWheelView.setCyclic(true);
		mTempWheelView.setVisibleItems(5);// 显示的条目
		// A TemUn of 0 selects Celsius, and any other value selects Fahrenheit.
		if (mGreeAcInfo.getTemUn() == 0) {
			// 摄氏度
			mIvTemUn.setImageResource(R.drawable.icon_celsius);
			mTempWheelView.setAdapter(new NumericWheelAdapter(C_MIN_TEM,C_MAX_TEM,"%02d"));
			// The item index is the temperature minus the minimum, so 24 °C becomes item 8.
			mTempWheelView.setCurrentItem(mGreeAcInfo.getTem() - C_MIN_TEM);
		} else {
			// 华氏度
			mIvTemUn.setImageResource(R.drawable.icon_fahrenheit);
			mTempWheelView.setAdapter(new NumericWheelAdapter(F_MIN_TEM,F_MAX_TEM,"%02d"));
			// The Fahrenheit position comes from the stored Celsius value plus its TemRec
			// companion, both converted by tempC2F.
			mTempWheelView.setCurrentItem(GreeAcTool.tempC2F(mGreeAcInfo.getTem(),mGreeAcInfo.getTemRec()) - F_MIN_TEM);
		}
	}

	/**
	 * 事件监听
	 */
	private void setListener() {
		setOnBaseClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				DeviceControlParam<Integer> cmdParam = new DeviceControlParam<Integer>();
				cmdParam.getOpt().add(GreeAcFieldInfo.TemUn);
				// The current unit is sent back unchanged, together with the temperature.
				cmdParam.getP().add(mGreeAcInfo.getTemUn());
				if(mGreeAcInfo.getTemUn()==0){
					cmdParam.getOpt().add(GreeAcFieldInfo.SetTem);
					// This reverses the index mapping, so item 8 gives 16 + 8 = 24.
					cmdParam.getP().add(mTempWheelView.getCurrentItem() + C_MIN_TEM);
					
					// In Celsius the half-degree field is always sent as 0.
					cmdParam.getOpt().add(GreeAcFieldInfo.Add0_5);
					cmdParam.getP().add(0);
				}else{
					// tempF2C returns a pair: element 0 is sent as SetTem and element 1 as TemRec.
					int[] temp=GreeAcTool.tempF2C(mTempWheelView.getCurrentItem()+F_MIN_TEM);
					cmdParam.getOpt().add(GreeAcFieldInfo.SetTem);
					cmdParam.getP().add(temp[0]);
					
					cmdParam.getOpt().add(GreeAcFieldInfo.TemRec);
					cmdParam.getP().add(temp[1]);
				}
				mGreeControlUnit.accesser(mSubDevice,cmdParam,null,new GreeNewProtocolPackControlUnit.ControlLister() {
					
					@Override
					public <T> void success(T t) {
						// The cache is rebuilt with the same mapping used for the command, so it
						// matches what the device accepted.
						if(mGreeAcInfo.getTemUn()==0){
							 mGreeAcInfo.setTem(mTempWheelView.getCurrentItem() + C_MIN_TEM);
							 mGreeAcInfo.setAdd0_5(0);
						}else{
							int[] temp=GreeAcTool.tempF2C(mTempWheelView.getCurrentItem()+F_MIN_TEM);
							mGreeAcInfo.setTem(temp[0]);
							mGreeAcInfo.setTemRec(temp[1]);
						}
						back();
					}
					
					@Override
					public void fail() {
					}
				});
				
			}
		});
	}
}
