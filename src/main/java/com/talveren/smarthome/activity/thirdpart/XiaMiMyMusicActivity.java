/*
 * Shows a menu screen for one bound music source and its token, both read from the launching
 * intent. From here the user can either open further list screens or bind a play list to the
 * current device. onCreate reads the extras and builds the M1BoundUtil, then finds views, wires
 * the click listeners and fills the header text. findView must run before the other two because
 * both use the views it looks up. Two rows start other activities through toActivity, which passes
 * the same two extras along. The other two rows build a BindSoureInfoEntity and hand it to
 * showBoundSourceAlert.
 */
package com.talveren.smarthome.activity.thirdpart;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.base.TitleActivity;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.entity.BindSoureInfoEntity;
import com.talveren.smarthome.entity.M1ConstatEntity;
import com.talveren.smarthome.util.M1BoundUtil;

public class XiaMiMyMusicActivity extends TitleActivity {
	private TextView mSelectBoundView;
	private RelativeLayout mMyRankLayout, mMyRadionLayout, mMyCollectLayout, mMyMusicLayout;
	private String mBindSourceName, mToken;
	private M1BoundUtil mM1BoundUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xiami_my_music_layout);
		setBackVisible(R.drawable.m1_back, R.color.m1_orange);
		setTitle(R.string.my_music);
		titleSytleWhite();

		// toActivity writes these same two keys back out, so child screens receive this source
		// name and token unchanged.
		mBindSourceName = getIntent().getStringExtra("INTENT_ACTION");
		mToken = getIntent().getStringExtra("INTENT_SENSOR");
		mM1BoundUtil = new M1BoundUtil(this, M1HomeActivity.class);
		findView();
		setListener();
		initView();
	}

	private void findView() {
		mSelectBoundView = (TextView) findViewById(R.id.select_bound_source_name);
		mMyRankLayout = (RelativeLayout) findViewById(R.id.layout_rank);
		mMyRadionLayout = (RelativeLayout) findViewById(R.id.layout_radio);
		mMyCollectLayout = (RelativeLayout) findViewById(R.id.layout_collect);
		mMyMusicLayout = (RelativeLayout) findViewById(R.id.layout_my_music);
	}

	private void initView() {
		mSelectBoundView.setText(getString(R.string.format_m1_bound_source, //
				getString(R.string.music), getSoureName(mBindSourceName)));
	}

	/**
	 * Maps a source key to its display name by finding its index in M1ConstatEntity.SOURCE_ARRAY
	 * and reading the same index from the m1_source_array resource, so the two arrays must stay in
	 * the same order. A key that matches nothing falls back to index 0, so an unknown key shows
	 * the first resource name.
	 */
	private String getSoureName(String soucre) {
		String[] soureNameArray = getResources().getStringArray(R.array.m1_source_array);
		int postion = 0;
		for (int i = 0; i < M1ConstatEntity.SOURCE_ARRAY.length; i++) {
			if (soucre.equals(M1ConstatEntity.SOURCE_ARRAY[i])) {
				postion = i;
				break;
			}
		}
		return soureNameArray[postion];
	}

	private void setListener() {
		mMyRankLayout.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				toActivity(XiaMiMyAlbumActivity.class);
			}
		});
		mMyRadionLayout.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				BindSoureInfoEntity bindSourceInfo = new BindSoureInfoEntity();
				bindSourceInfo.setName(getString(R.string.source_xiami) + "-" + getString(R.string.my_music));
				bindSourceInfo.setPbType(M1ConstatEntity.PBType.PLAY_LIST);
				bindSourceInfo.setSource(mBindSourceName);
				// %1$s inserts the token, so a token abc yields XIAMI:{"feature":8,"token":"abc"}.
				// The other bind row builds the same entity and differs only in the feature
				// number.
				bindSourceInfo.setUrl(String.format("XIAMI:{\"feature\":8,\"token\":\"%1$s\"}", mToken));
				// The cast requires the application's current control device to be a
				// ManageDeviceEntity.
				mM1BoundUtil.showBoundSourceAlert((ManageDeviceEntity) GreeApplaction.mControlDevice, bindSourceInfo);
			}
		});
		mMyCollectLayout.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				toActivity(XiaMiMyCollectActivity.class);

			}
		});
		mMyMusicLayout.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				BindSoureInfoEntity bindSourceInfo = new BindSoureInfoEntity();
				bindSourceInfo.setName(getString(R.string.source_xiami) + "-" + getString(R.string.my_music));
				bindSourceInfo.setPbType(M1ConstatEntity.PBType.PLAY_LIST);
				bindSourceInfo.setSource(mBindSourceName);
				bindSourceInfo.setUrl(String.format("XIAMI:{\"feature\":9,\"token\":\"%1$s\"}", mToken));
				mM1BoundUtil.showBoundSourceAlert((ManageDeviceEntity) GreeApplaction.mControlDevice, bindSourceInfo);
			}
		});
	}

	/**
	 * Opens the given activity with the INTENT_ACTION and INTENT_SENSOR values this screen
	 * received, so the next screen can bind with the same source and token.
	 */
	private <T> void toActivity(Class<T> clazz) {
		Intent intent = new Intent();
		intent.setClass(this, clazz);
		intent.putExtra("INTENT_ACTION", mBindSourceName);
		intent.putExtra("INTENT_SENSOR", mToken);
		startActivity(intent);
	}
}
