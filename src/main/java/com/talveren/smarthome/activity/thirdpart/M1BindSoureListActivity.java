/*
 * Shows which source is currently bound to the selected M1 device's music slot and lets the user
 * pick a new one from the network, SD card, Xiami or Ximalaya entries, each of which opens its own
 * screen and carries the slot name along. onCreate reads the device from the application's shared
 * mControlDevice, then must run findView before setListener and initView because both use the
 * found views. While the screen is resumed, a Timer re-queries the device info every few seconds
 * and replaces the cached result that the SD entry checks before opening the SD browser.
 */
package com.talveren.smarthome.activity.thirdpart;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.common.net.JSONScoketAccessor;
import com.talveren.common.util.CommonUtil;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.base.TitleActivity;
import com.talveren.smarthome.application.GreeCommonApplication;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.entity.BindSoureInfoEntity;
import com.talveren.smarthome.entity.M1ConstatEntity;
import com.talveren.smarthome.entity.M1QueryDeviceInfoResultEntity;
import com.talveren.smarthome.entity.M1QueryInfoParamEntity;
import com.talveren.smarthome.util.M1BoundUtil;

import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

/**
 * M1绑定源列表展示界面
 * 
 */
public class M1BindSoureListActivity extends TitleActivity
{
	private String mBindSourceName;
	private TextView mCurrectSourceNameView;
	private LinearLayout mCurrectSourceLayout;
	private RelativeLayout mNetSourceLayout;
	private RelativeLayout mSDSourceLayout;
	private RelativeLayout mXiaMiLayout;
	private RelativeLayout mXiMaLayout;
	private TextView mSelectSourceNameView;
	private JSONScoketAccessor mJsonScoketAccessor;
	private ManageDeviceEntity mDevice;
	private M1QueryDeviceInfoResultEntity mQueryDeviceInfoResult;
	private Timer mQueryM1InfoTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.soure_list_layout);
		setBackVisible(R.drawable.m1_back, R.color.m1_orange);
		titleSytleWhite();
		// When no device is set, none of the views are bound and no listener is attached, so the
		// screen stays inert.
		mDevice = (ManageDeviceEntity) GreeApplaction.mControlDevice;
		if (mDevice != null)
		{
			mQueryDeviceInfoResult = mDevice.getM1Info().getM1QueryDeviceInfoResult();
			mJsonScoketAccessor = new JSONScoketAccessor(this, GreeCommonApplication.mBlNetworkUnit);
			// The slot key passed in by the caller; it drives the current-source lookup, the title
			// and every child screen's extra.
			mBindSourceName = getIntent().getStringExtra("INTENT_ACTION");
			findView();
			setListener();
			initView();
			
			// The Ximalaya entry is shown only when the stored local version for this MAC is 43 or
			// higher.
			if (GreeApplaction.mSettingUnit.getM1LocalVersion(mDevice.getMac()) >= 43)
			{
				mXiMaLayout.setVisibility(View.VISIBLE);
			}
			else
			{
				mXiMaLayout.setVisibility(View.GONE);
			}
		}
	}

	private void findView()
	{
		mCurrectSourceLayout = (LinearLayout) findViewById(R.id.current_source_layout);
		mNetSourceLayout = (RelativeLayout) findViewById(R.id.layout_net_source);
		mSDSourceLayout = (RelativeLayout) findViewById(R.id.layout_sd_source);
		mXiaMiLayout = (RelativeLayout) findViewById(R.id.layout_xiami_source);
		mXiMaLayout = (RelativeLayout) findViewById(R.id.layout_xima);
		mCurrectSourceNameView = (TextView) findViewById(R.id.current_sourcr_name);
		mSelectSourceNameView = (TextView) findViewById(R.id.select_bound_source_name);
	}
	
	private void setListener()
	{
		mXiaMiLayout.setOnClickListener(new OnSingleClickListener()
		{
			
			@Override
			public void doOnClick(View v)
			{
				toActivity(M1XiaMiMusicActivity.class);
			}
		});
		mXiMaLayout.setOnClickListener(new OnSingleClickListener()
		{
			
			@Override
			public void doOnClick(View v)
			{
				toActivity(XiMaLaYaRadioListActivity.class);
			}
		});
		mNetSourceLayout.setOnClickListener(new OnSingleClickListener()
		{

			@Override
			public void doOnClick(View v)
			{
				toActivity(M1NetRadioClassifyActivity.class);
			}
		});
		mSDSourceLayout.setOnClickListener(new OnSingleClickListener()
		{
			@Override
			public void doOnClick(View v)
			{
				// Uses the latest cached query result, which starts as the device's stored info
				// and may be replaced by the polling timer; a value of 1 only shows a toast and
				// does not open the SD list.
				if (mQueryDeviceInfoResult.getSd() == 1)
				{
					CommonUtil.toastShow(M1BindSoureListActivity.this, R.string.warn_sdcard_miss);
				}
				else
				{
					Intent intent = new Intent();
					intent.setClass(M1BindSoureListActivity.this, M1SDSoureListActivity.class);
					intent.putExtra("INTENT_ACTION", mBindSourceName);
					// Tells the SD list screen to start browsing at the card's root.
					intent.putExtra("INTENT_POSITION", "sd root");
					startActivity(intent);
				}
			}
		});
	}
	
	
	@SuppressWarnings("unused")
    private void boundBaidu(String token)
	{
		BindSoureInfoEntity bindSourceInfo = new BindSoureInfoEntity();
		bindSourceInfo.setName(getString(R.string.source_baidu));
		bindSourceInfo.setPbType(M1ConstatEntity.PBType.PLAY_LIST);
		bindSourceInfo.setSource(mBindSourceName);
		bindSourceInfo.setUrl(String.format("CLOUD:BAIDU/app/BroadLink_MS1/MUSIC:%s", token));
		M1BoundUtil boundUtil = new M1BoundUtil(this, M1HomeActivity.class);
		boundUtil.showBoundSourceAlert((ManageDeviceEntity) GreeApplaction.mControlDevice, bindSourceInfo);
	}

	/**
	 * Shared launcher for the source screens that need no extra beyond the slot key.
	 */
	private <T> void toActivity(Class<T> clazz)
	{
		Intent intent = new Intent();
		intent.setClass(M1BindSoureListActivity.this, clazz);
		intent.putExtra("INTENT_ACTION", mBindSourceName);
		startActivity(intent);
	}

	@SuppressLint("StringFormatInvalid")
	private void initView()
	{
		// The current-source row is shown only when the device's bound-source list holds an entry
		// for this slot; otherwise it is hidden.
		BindSoureInfoEntity bindSourceInfo = queryBindSourceInfo(mBindSourceName);
		if (bindSourceInfo != null)
		{
			mCurrectSourceLayout.setVisibility(View.VISIBLE);
			mCurrectSourceNameView.setText(bindSourceInfo.getName());
			// The icon follows the first marker found in the URL, checked in this order; a URL
			// with none of the markers leaves the row without an icon.
			if (bindSourceInfo.getUrl().contains("SD:"))
			{
				mCurrectSourceNameView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.m1_sd_small, 0, 0, 0);
			}
			else if(bindSourceInfo.getUrl().contains("CLOUD:BAIDU"))
			{
				mCurrectSourceNameView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.m1_baidu_small, 0, 0, 0);
			}
			else if(bindSourceInfo.getUrl().contains("IR:"))
			{
				mCurrectSourceNameView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.m1_video_small, 0, 0, 0);
			}
			else if(bindSourceInfo.getUrl().contains("XIAMI:"))
			{
				mCurrectSourceNameView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.m1_xiami_small, 0, 0, 0);
			}
			else if(bindSourceInfo.getUrl().contains("XIMALAYA:"))
			{
				mCurrectSourceNameView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.himalaya, 0, 0, 0);
			}
		}
		else
		{
			mCurrectSourceLayout.setVisibility(View.GONE);
		}
		String sourceName = getSoureName(mBindSourceName);
		setTitle(sourceName);
		// Fills the format string with the word for music and the slot's display name.
		mSelectSourceNameView.setText(getString(R.string.format_m1_bound_source, getString(R.string.music),sourceName));
	}
	
	/**
	 * Maps a slot key to its display name by index, so the string array must be in the same order
	 * as SOURCE_ARRAY; an unknown key leaves the position at 0 and returns the first name.
	 */
	private String getSoureName(String soucre)
	{
		String[] soureNameArray = getResources().getStringArray(R.array.m1_source_array);
		int postion = 0;
		for(int i=0; i < M1ConstatEntity.SOURCE_ARRAY.length; i++)
		{
			if(soucre.equals(M1ConstatEntity.SOURCE_ARRAY[i]))
			{
				postion = i;
				break;
			}
		}
		return soureNameArray[postion];
	}

	/**
	 * Linear scan of the device's bound-source list that returns the first entry whose source
	 * equals the key, or null when none does.
	 */
	private BindSoureInfoEntity queryBindSourceInfo(String source)
	{
		Iterator<BindSoureInfoEntity> iterator = mDevice.getM1Info().getM1BindSourceResult().getMap().iterator();
		while (iterator.hasNext())
		{
			BindSoureInfoEntity bindSoureInfoEntity = iterator.next();
			if (bindSoureInfoEntity.getSource().equals(source))
			{
				return bindSoureInfoEntity;
			}
		}
		return null;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		final M1QueryInfoParamEntity queryParam = new M1QueryInfoParamEntity();
		// The null check keeps a single timer alive; onPause cancels it and clears the field so
		// the next resume creates a fresh one.
		if (mQueryM1InfoTimer == null)
		{
			mQueryM1InfoTimer = new Timer();
			mQueryM1InfoTimer.schedule(new TimerTask()
			{
				@Override
				public void run()
				{
					queryM1Info(queryParam);
				}
			}, 2000L, 3000L);
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		if (mQueryM1InfoTimer != null)
		{
			mQueryM1InfoTimer.cancel();
			mQueryM1InfoTimer = null;
		}
	}

	private void queryM1Info(M1QueryInfoParamEntity queryParam)
	{
		try
		{
			// The same parameter object is reused by every timer run, so the command is set again
			// on each call.
			queryParam.setCommand("request-dev");
			M1QueryDeviceInfoResultEntity m1DeviceInfo = mJsonScoketAccessor.access(mDevice, queryParam,
					M1QueryDeviceInfoResultEntity.class);
			// A null reply keeps the previous result instead of clearing it.
			if (m1DeviceInfo != null)
			{
				mQueryDeviceInfoResult = m1DeviceInfo;
			}
		}
		catch (Exception e)
		{
			// do nothing
		}
	}

}
