/*
 * Menu screen for the Xiami music source on the M1 device, showing the bound source name passed in
 * and opening a sub-screen for each section. Search, rankings, radio and favourites each open
 * their own activity carrying the source key. The recommended-playlist entry builds a play-list
 * binding and hands it to M1BoundUtil. The music-library entry first runs a web authorization
 * screen for a result, then forwards the returned access token.
 */
package com.talveren.smarthome.activity.thirdpart;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.common.util.LogUtil;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.base.TitleActivity;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.entity.BindSoureInfoEntity;
import com.talveren.smarthome.entity.M1ConstatEntity;
import com.talveren.smarthome.entity.XiaMiAuthResultEntity;
import com.talveren.smarthome.util.M1BoundUtil;

public class M1XiaMiMusicActivity extends TitleActivity {
	/**源名称*/
	private String mBindSourceName;
	//搜索
	private View mSearchView;
	//选择绑定源名称
	private TextView mSelectBoundView;
	/**推荐音乐*/
	private RelativeLayout mMusicListLayout;
	/**排行榜*/
	private RelativeLayout mRankLayout;
	/**虾米电台*/
	private RelativeLayout mRadionLayout;
	/**收藏的音乐*/
	private RelativeLayout mCollectLayout;
	/**我的音乐库*/
	private RelativeLayout mMyMusicLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m1_xiami_layout);
		setBackVisible(R.drawable.m1_back, R.color.m1_orange);
		titleSytleWhite();
		// The source key read here is passed unchanged to every sub-screen under the same
		// "INTENT_ACTION" key and used to look up the displayed source name.
		mBindSourceName = getIntent().getStringExtra("INTENT_ACTION");
		findView();
		setListener();
		initView();
	}
	
	private void findView(){
		mSearchView = findViewById(R.id.search_view);
		mSelectBoundView  =(TextView) findViewById(R.id.select_bound_source_name);
		mMusicListLayout = (RelativeLayout) findViewById(R.id.layout_music_list);
		mRankLayout = (RelativeLayout) findViewById(R.id.layout_rank);
		mRadionLayout = (RelativeLayout) findViewById(R.id.layout_radio);
		mCollectLayout = (RelativeLayout) findViewById(R.id.layout_collect);
		mMyMusicLayout = (RelativeLayout) findViewById(R.id.layout_my_music);
	}
	
	private void initView(){
		setTitle(R.string.source_xiami);
		mSelectBoundView.setText(getString(R.string.format_m1_bound_source,getString(R.string.music), getSoureName(mBindSourceName)));
	}
	
	/**
	 * Maps a source key to its display name by index: the position found in SOURCE_ARRAY picks the
	 * entry at the same position in the m1_source_array resource, so the two must stay in the same
	 * order. An unmatched key falls back to position 0.
	 */
	private String getSoureName(String soucre){
		String[] soureNameArray = getResources().getStringArray(R.array.m1_source_array);
		int postion = 0;
		for (int i=0;i<M1ConstatEntity.SOURCE_ARRAY.length;i++) {
			if(soucre.equals(M1ConstatEntity.SOURCE_ARRAY[i])){
				postion = i;
				break;
			}
		}
		return soureNameArray[postion];
	}
	
	private void setListener(){
		//搜索
		mSearchView.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				toActivity(XiaMiSearchActivity.class);
			}
		});
		//排行榜
		mRankLayout.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				 toActivity(XiaMiRankActivity.class);
			}
		});
		//虾米电台
		mRadionLayout.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				toActivity(XiaMiRadioActivity.class);
			}
		});
		//我的收藏
		mCollectLayout.setOnClickListener(new OnSingleClickListener() {
			@Override 
			public void doOnClick(View v) {
				toActivity(XiaMiCollectActivity.class);
			}
		});
		//推荐歌单
		mMusicListLayout.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				BindSoureInfoEntity bindSourceInfo = new BindSoureInfoEntity();
				bindSourceInfo.setName(getString(R.string.source_xiami)+"-"+getString(R.string.recommend_music_list));
				// The name joins the two localized strings with a hyphen; the source is the key
				// received by this screen and the URL is a fixed play-list descriptor.
				bindSourceInfo.setPbType(M1ConstatEntity.PBType.PLAY_LIST);
				bindSourceInfo.setSource(mBindSourceName);
				bindSourceInfo.setUrl("XIAMI:{\"feature\":7}");
				// The helper is built with this activity and M1HomeActivity, then shows the
				// binding prompt for the currently controlled device.
				M1BoundUtil  boundUtil = new M1BoundUtil(M1XiaMiMusicActivity.this, M1HomeActivity.class);
				boundUtil.showBoundSourceAlert((ManageDeviceEntity) GreeApplaction.mControlDevice, bindSourceInfo);
			}
		});
		//我的音乐库
		mMyMusicLayout.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent();
				intent.setClass(M1XiaMiMusicActivity.this, XiaMiWebAuthActivity.class);
				// Request code 5 is what onActivityResult checks to recognize the authorization
				// reply.
				startActivityForResult(intent, 5);
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK reply to request 5 continues; the returned extra holds the
		// authorization result, and only whether a token is present gets logged.
		if(resultCode == Activity.RESULT_OK && requestCode == 5){
			XiaMiAuthResultEntity authResult = (XiaMiAuthResultEntity) data.getSerializableExtra("INTENT_ACTION");
			LogUtil.i("xiami->Access_token", authResult.getAccess_token() != null ? "received" : "null");
			Intent intent = new Intent();
			intent.setClass(M1XiaMiMusicActivity.this, XiaMiMyMusicActivity.class);
			intent.putExtra("INTENT_ACTION", mBindSourceName);
			// The library screen receives the source key under "INTENT_ACTION" and the access
			// token under "INTENT_SENSOR".
			intent.putExtra("INTENT_SENSOR", authResult.getAccess_token());
			startActivity(intent);
		}
	}
	
	/**
	 * Shared launcher for sub-screens that need nothing but the source key.
	 */
	private <T> void toActivity(Class<T> clazz){
		Intent intent = new Intent();
		intent.setClass(M1XiaMiMusicActivity.this, clazz);
		intent.putExtra("INTENT_ACTION", mBindSourceName);
		startActivity(intent);
	}
	
}
