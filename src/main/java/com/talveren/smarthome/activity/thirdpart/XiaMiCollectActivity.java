/*
 * Shows a grid of recommended collects, first from a cached JSON file and then from a network
 * request, and lets the user bind one as a play-list source on the current control device.
 * onCreate fills mCollectList from the cache before it creates the adapter, so cached items show
 * at once. GetXiaMiMusicTask then fetches the list, with setSaveFile given the same temp path and
 * the name "collect" that loadLocalFile reads, and replaces the list contents on the UI thread.
 */
package com.talveren.smarthome.activity.thirdpart;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.google.gson.Gson;
import com.talveren.common.entity.SettingsEntity;
import com.talveren.common.util.FileUtil;
import com.talveren.common.util.LogUtil;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.base.TitleActivity;
import com.talveren.smarthome.adapter.XiaMiCollectAdapter;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.entity.BindSoureInfoEntity;
import com.talveren.smarthome.entity.M1ConstatEntity;
import com.talveren.smarthome.entity.XiaMiCollectInfoEntity;
import com.talveren.smarthome.entity.XiaMiCollectResultEntity;
import com.talveren.smarthome.util.M1BoundUtil;
import com.talveren.smarthome.util.TaobaoUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class XiaMiCollectActivity extends TitleActivity {

	private String mBindSourceName;
	
	private GridView mCollectView;
	private XiaMiCollectAdapter mCollectAdapter;
	
	private M1BoundUtil mXiamiBoundUnit;
	/**
	 * The adapter holds this same list object, so both loads change it in place with clear and
	 * addAll; reassigning it would leave the grid on the old list.
	 */
	private List<XiaMiCollectInfoEntity> mCollectList = new ArrayList<XiaMiCollectInfoEntity>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xiami_collect_layout);
		setBackVisible(R.drawable.m1_back, R.color.m1_orange);
		setTitle(R.string.xiami_collect);
		titleSytleWhite();
		
		mBindSourceName = getIntent().getStringExtra("INTENT_ACTION");
		mXiamiBoundUnit = new M1BoundUtil(this, M1HomeActivity.class);
		
		// Runs before the adapter is built, so the cached items need no notifyDataSetChanged.
		loadLocalFile();
		
		findView();
		setListener();
	
		mCollectAdapter = new XiaMiCollectAdapter(XiaMiCollectActivity.this, mCollectList);
		mCollectView.setAdapter(mCollectAdapter);
		
		new GetXiaMiMusicTask().execute();
	}
	
	private void findView(){
		mCollectView = (GridView) findViewById(R.id.xiam1_collect_layout);
	}
	
	private void setListener() {
		mCollectView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				BindSoureInfoEntity entity = new BindSoureInfoEntity();
				// The position comes from the grid and indexes the same list the adapter shows.
				entity.setName(getString(R.string.source_xiami) + "-" +mCollectList.get(position).getCollect_name());
				entity.setPbType(M1ConstatEntity.PBType.PLAY_LIST);
				entity.setSource(mBindSourceName);
				// The list id is appended unquoted; id 123 gives XIAMI:{"feature":2,"id":123}.
				entity.setUrl("XIAMI:{\"feature\":2,\"id\":" + mCollectList.get(position).getList_id() + "}");

				// Casts the application-wide mControlDevice to ManageDeviceEntity and hands it,
				// with the entity, to the bind helper.
				mXiamiBoundUnit.showBoundSourceAlert((ManageDeviceEntity)GreeApplaction.mControlDevice ,entity);
			}
		});	
	}

	private void loadLocalFile(){
		// Empty or missing file text skips parsing. Any exception, such as bad JSON or a null
		// anywhere in the getter chain, is logged at info level. If the list was already cleared
		// by then, it stays empty.
		try {
			String filePath = SettingsEntity.TEMP_PATH + File.separator + "collect";
			String resultString = FileUtil.getStringByFile(filePath);
			if(!TextUtils.isEmpty(resultString)){
				Gson gson = new Gson();
				XiaMiCollectResultEntity resultEntity = gson.fromJson(resultString, XiaMiCollectResultEntity.class);
				if(resultEntity != null){
					mCollectList.clear();
					mCollectList.addAll(resultEntity.getUser_get_response().getData().getCollects());
				}
			}
		} catch (Exception e) {
			LogUtil.i(">>>>>xiami collect", e.getMessage(), e);
		}	
	}
	
	class GetXiaMiMusicTask extends AsyncTask<Void, Void, XiaMiCollectResultEntity> {

		@Override
		protected XiaMiCollectResultEntity doInBackground(Void... params) {
			// Runs on the worker thread, so the network call stays off the UI thread.
			TaobaoUtil taobaoUtil = new TaobaoUtil();
			taobaoUtil.setSaveFile(true, SettingsEntity.TEMP_PATH, "collect");
			return taobaoUtil.getResult("alibaba.xiami.api.collect.recommend.get", XiaMiCollectResultEntity.class);
		}
		
		@Override
		protected void onPostExecute(XiaMiCollectResultEntity result) {
			super.onPostExecute(result);
			// A null result keeps the current list, such as the cached items. The isFinishing
			// check stops updates to a screen that is closing.
			if(result != null && !isFinishing()){
				mCollectList.clear();
				mCollectList.addAll(result.getUser_get_response().getData().getCollects());
				mCollectAdapter.notifyDataSetChanged();
			}
		}
	}
}
