/*
 * Menu screen for one music source of the M1 device; the source key arrives under "INTENT_ACTION"
 * and its display name is shown at the top. The search, rank, radio and collect rows open their
 * screens through toActivity with the same key. The recommended playlist row builds a
 * BindSoureInfo and hands it to M1BoundUnit to confirm binding it to that source. The my-music row
 * opens XiamiWebAuthActivity for a result with request code 5 and, on RESULT_OK, opens
 * XiamiMyMusicActivity with the key and the returned access token.
 */
package com.talveren.smarthome.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.common.LogUnit;
import com.talveren.smarthome.common.M1BoundUnit;
import com.talveren.smarthome.common.M1Constat;
import com.talveren.smarthome.db.data.ManageDevice;
import com.talveren.smarthome.net.data.BindSoureInfo;
import com.talveren.smarthome.net.data.XiaMiAuthResult;
import com.talveren.smarthome.view.OnSingleClickListener;

public class M1XiaMiMusicActivity extends TitleActivity {

	
	private View mSearchView;
	private TextView mSelectBoundView;
	
	private RelativeLayout mMusicListLayout;
	private RelativeLayout mRankLayout;
	private RelativeLayout mRadionLayout;
	private RelativeLayout mCollectLayout;
	private RelativeLayout mMyMusicLayout;
	
	/**
	 * Source key from the caller; it is forwarded unchanged to every screen opened here and set as
	 * the source of the playlist binding.
	 */
	private String mBindSourceName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m1_xiami_layout);
		setBackVisible(R.drawable.m1_back, R.color.m1_orange);
		titleSytleWhite();
		mBindSourceName = getIntent().getStringExtra("INTENT_ACTION");
		findView();
		setListener();
		initView();
	}
	
	private void findView(){
		mSearchView = findViewById(R.id.search_view);
		mSelectBoundView = (TextView) findViewById(R.id.select_bound_source_name);
		mMusicListLayout =(RelativeLayout) findViewById(R.id.layout_music_list);
		mRankLayout = (RelativeLayout) findViewById(R.id.layout_rank);
		mRadionLayout = (RelativeLayout) findViewById(R.id.layout_radio);
		mCollectLayout = (RelativeLayout) findViewById(R.id.layout_collect);
		mMyMusicLayout = (RelativeLayout) findViewById(R.id.layout_my_music);
	}
	
	private void initView(){
		setTitle(R.string.source_xiami);
		// format_m1_bound_source receives the "music" string and the source's display name as its
		// two arguments.
		mSelectBoundView.setText(getString(
				R.string.format_m1_bound_source,
				getString(R.string.music),
				getSoureName(mBindSourceName)));
	}
	
	/**
	 * Maps a key to its display name by its index in M1Constat.SOURCE_ARRAY, so the names resource
	 * must keep the same order. A key with no match stays at index 0 and gets the first name.
	 */
	private String getSoureName(String soucre){
		String[] soureArray = M1Constat.SOURCE_ARRAY;
		String[] soureNameArray = getResources().getStringArray(R.array.m1_source_array);
		
		int postion = 0;
		for(int i = 0; i < soureArray.length; i++){
			if(soucre.equals(soureArray[i])){
				postion = i;
				break;
			}
		}
		return soureNameArray[postion];
	}
	
	private void setListener(){
		mSearchView.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				toActivity(XiamiSearchActivity.class);
			}
		});
		
		mRankLayout.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				toActivity(XiaMiRankActivity.class);
			}
		});
		
		mRadionLayout.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				toActivity(XiaMiRadioActivity.class);
			}
		});
		
		mCollectLayout.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				toActivity(XiaMiCollectActivity.class);
			}
		});
		
		mMusicListLayout.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				BindSoureInfo  bindSoureInfo = new BindSoureInfo();
				// The binding's shown name is the service title and the playlist title joined with
				// "-".
				bindSoureInfo.setName(getString(R.string.source_xiami) 
						+ "-" + getString(R.string.recommend_music_list));
				bindSoureInfo.setPbType(M1Constat.PBType.PLAY_LIST);
				bindSoureInfo.setSource(mBindSourceName);
				// The URL string is handed to the device unchanged, with the play type set to
				// playlist.
				bindSoureInfo.setUrl("XIAMI:{\"feature\":7}");
				new M1BoundUnit(M1XiaMiMusicActivity.this).showBoundSourceAlert(
						(ManageDevice) GreeApplaction.mControlDevice, bindSoureInfo);
			}
		});
		
		mMyMusicLayout.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent();
				intent.setClass(M1XiaMiMusicActivity.this, 
						XiamiWebAuthActivity.class);
				// Request code 5 ties this launch to the check in onActivityResult.
				startActivityForResult(intent, 5);
			}
		});
		
 	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	
		// Any other request code, or a result other than RESULT_OK, does nothing.
		if(resultCode == Activity.RESULT_OK && requestCode == 5){
			XiaMiAuthResult xiaMiAuthResult = (XiaMiAuthResult) data.getSerializableExtra("INTENT_ACTION");
			// Logs only whether a token arrived, never the token itself.
			LogUnit.i("xiami->Access_token", xiaMiAuthResult.getAccess_token() != null ? "received" : "null");
			Intent intent = new Intent();
			intent.setClass(M1XiaMiMusicActivity.this, XiamiMyMusicActivity.class);
			intent.putExtra("INTENT_ACTION", mBindSourceName);
			// The token travels under "INTENT_SENSOR" and the source key under "INTENT_ACTION".
			intent.putExtra("INTENT_SENSOR", xiaMiAuthResult.getAccess_token());
			startActivity(intent);
		}
	}
	
	/**
	 * Shared launcher, so every screen opened through it receives the source key under
	 * "INTENT_ACTION".
	 */
	private <T> void toActivity(Class<T> clazz){
		Intent intent = new Intent();
		intent.setClass(M1XiaMiMusicActivity.this, clazz);
		intent.putExtra("INTENT_ACTION", mBindSourceName);
		startActivity(intent);
	}
}
