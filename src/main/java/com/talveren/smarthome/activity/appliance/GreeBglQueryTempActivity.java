/*
 * Shows read-only water temperatures and pressure for a boiler device, taken from Intent extras.
 * initData reads and clamps the values, setupView finds the views, and initView fills them. In
 * mode UNABLE only the life-water panel appears; any other mode shows both the life and heating
 * panels.
 */
package com.talveren.smarthome.activity.appliance;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.base.TitleActivity;
import com.talveren.smarthome.entity.GreeBGLFeildInfoEntity;

public class GreeBglQueryTempActivity extends TitleActivity{
	private FrameLayout heatingWaterFl;
	private FrameLayout lifeWaterFl;

	private TextView lifeWaterTxt, heatingWaterTxt;
	private TextView currentLifeWaterTemp, currentHeatingWaterTemp;
	private TextView setLifeWaterValue,setHeatingWaterValue;
	private TextView lifeBar , heatingBar;
	int currentLifeTemp, currentHeatingTemp;
	int setHeatingTemp , setLifeTemp;
	/**
	 * Pressure in bar, taken from the "bar" extra in tenths, so the default 20 becomes 2.0.
	 */
	float waterBar;
	int mode;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gree_bgl_query_temp_layout);;
		initData();
		setupView();
		initView();
		setTitle(R.string.bgl_tem);
		setBackVisible();
	}

	public void initData(){
		Intent intent = getIntent();
		mode = intent.getIntExtra("mode" ,0);
		// Dividing by 10f keeps the fraction, so 25 gives 2.5 rather than 2.
		waterBar = intent.getIntExtra("bar" , 20)/10f;
		if(mode ==GreeBGLFeildInfoEntity.UNABLE){
			setLifeTemp = intent.getIntExtra("setLifeTemp" , 35);
			currentLifeTemp = intent.getIntExtra("currentLifeTemp" , 40);
			// Current temperatures arrive offset by 100, so 145 shows as 45. The default 40
			// becomes -60.
			currentLifeTemp -=100;
			// The life-water set temperature is clamped to 35..60; for example, 70 shows as 60.
			if(setLifeTemp >60){
				setLifeTemp= 60;
			}
			if(setLifeTemp <35){
				setLifeTemp= 35;
			}

		} else {
			setLifeTemp = intent.getIntExtra("setLifeTemp" , 35);
			currentLifeTemp = intent.getIntExtra("currentLifeTemp" , 40);
			currentLifeTemp -=100;

			setHeatingTemp = intent.getIntExtra("setHeatingTemp" , 30);
			currentHeatingTemp = intent.getIntExtra("currentHeatingTemp" , 40);
			currentHeatingTemp -=100;

			if(setLifeTemp >60){
				setLifeTemp= 60;
			}
			if(setLifeTemp <35){
				setLifeTemp= 35;
			}
			// The heating set temperature has only a lower bound of 30 and no upper bound.
			if(setHeatingTemp < 30){
				setHeatingTemp=30;
			}
		}
	}

	private void setupView() {
		lifeWaterFl = (FrameLayout)findViewById(R.id.life_fl);
		heatingWaterFl = (FrameLayout)findViewById(R.id.heating_fl);
		lifeWaterTxt = (TextView)findViewById(R.id.life_txt);
		heatingWaterTxt = (TextView)findViewById(R.id.heating_txt);
		setLifeWaterValue = (TextView)findViewById(R.id.set_life_temp_tv);
		setHeatingWaterValue = (TextView)findViewById(R.id.set_heating_temp_tv);
		currentLifeWaterTemp = (TextView)findViewById(R.id.current_life_temp_tv);
		currentHeatingWaterTemp = (TextView)findViewById(R.id.current_heating_temp_tv);

		lifeBar = (TextView)findViewById(R.id.water_bar);
		heatingBar = (TextView)findViewById(R.id.heating_water_bar);
	}

	private void initView(){
		// In UNABLE mode the heating fields stay 0 and their panel is hidden.
		if(mode ==GreeBGLFeildInfoEntity.UNABLE){
			heatingWaterFl.setVisibility(View.GONE);
			lifeWaterFl.setVisibility(View.VISIBLE);
			lifeBar.setText(getString(R.string.bgl_water_bar,waterBar));
			setLifeWaterValue.setText(""+setLifeTemp);
			currentLifeWaterTemp.setText(""+currentLifeTemp);
		} else {
			lifeWaterFl.setVisibility(View.VISIBLE);
			heatingWaterFl.setVisibility(View.VISIBLE);
			// The life-water label is replaced only in two-panel mode, and both panels show the
			// same pressure.
			lifeWaterTxt.setText(R.string.bgl_win_life_water_text);
			lifeBar.setText(getString(R.string.bgl_water_bar,waterBar));
			heatingBar.setText(getString(R.string.bgl_water_bar,waterBar));
			setLifeWaterValue.setText(""+setLifeTemp);
			currentLifeWaterTemp.setText(""+currentLifeTemp);
			setHeatingWaterValue.setText(""+setHeatingTemp);
			currentHeatingWaterTemp.setText(""+currentHeatingTemp);
		}
	}
}
