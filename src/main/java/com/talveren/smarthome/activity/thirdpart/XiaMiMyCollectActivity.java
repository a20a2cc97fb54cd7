/*
 * Lists the signed-in user's own collects in a grid and binds a tapped one as a play-list source
 * on the current control device. The session token from the intent goes into a param entity for
 * the collects request. The result is parsed into the same result type the recommended-collect
 * screen uses. No cache is read, so the grid stays empty until the request succeeds.
 */
package com.talveren.smarthome.activity.thirdpart;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.base.TitleActivity;
import com.talveren.smarthome.adapter.XiaMiCollectAdapter;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.entity.BindSoureInfoEntity;
import com.talveren.smarthome.entity.M1ConstatEntity;
import com.talveren.smarthome.entity.XiaMiCollectInfoEntity;
import com.talveren.smarthome.entity.XiaMiCollectResultEntity;
import com.talveren.smarthome.entity.XiamiMyCollectParamEntity;
import com.talveren.smarthome.util.M1BoundUtil;
import com.talveren.smarthome.util.TaobaoUtil;

import java.util.ArrayList;
import java.util.List;

public class XiaMiMyCollectActivity extends TitleActivity {
	private String mToken;
	
	private String mBindSourceName;
	
	private GridView mCollectView;
	private XiaMiCollectAdapter mCollectAdapter;
	
	private M1BoundUtil mXiamiBoundUnit;
	private List<XiaMiCollectInfoEntity> mCollectList = new ArrayList<XiaMiCollectInfoEntity>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xiami_collect_layout);
		setBackVisible(R.drawable.m1_back, R.color.m1_orange);
		setTitle(R.string.my_collect);
		titleSytleWhite();
		
		mBindSourceName = getIntent().getStringExtra("INTENT_ACTION");
		// Null when the "INTENT_SENSOR" extra is absent; it is passed to the request as it is.
		mToken = getIntent().getStringExtra("INTENT_SENSOR");
		
		mXiamiBoundUnit = new M1BoundUtil(this, M1HomeActivity.class);
		
		findView();
		setListener();
	
		mCollectAdapter = new XiaMiCollectAdapter(XiaMiMyCollectActivity.this, mCollectList);
		// The adapter is built on mCollectList itself, so later clear and addAll calls show up
		// after notifyDataSetChanged.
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
				entity.setName(getString(R.string.source_xiami) + "-" +mCollectList.get(position).getCollect_name());
				entity.setPbType(M1ConstatEntity.PBType.PLAY_LIST);
				entity.setSource(mBindSourceName);
				// List id 7 gives XIAMI:{"feature":2,"id":7}, the same form the
				// recommended-collect screen builds.
				entity.setUrl("XIAMI:{\"feature\":2,\"id\":" + mCollectList.get(position).getList_id() + "}");

				// Casts the application-wide mControlDevice to ManageDeviceEntity for the bind
				// helper.
				mXiamiBoundUnit.showBoundSourceAlert((ManageDeviceEntity)GreeApplaction.mControlDevice ,entity);
			}
		});	
	}

	class GetXiaMiMusicTask extends AsyncTask<Void, Void, XiaMiCollectResultEntity> {

		@Override
		protected XiaMiCollectResultEntity doInBackground(Void... params) {
			TaobaoUtil taobaoUtil = new TaobaoUtil();
			// The session token is the only field this code sets on the param entity before the
			// request.
			XiamiMyCollectParamEntity xiamiMyAlbumParam = new XiamiMyCollectParamEntity();
			xiamiMyAlbumParam.setSession(mToken);
			return taobaoUtil.getResult( xiamiMyAlbumParam, "alibaba.xiami.api.library.collects.get", XiaMiCollectResultEntity.class);
		}
		
		@Override
		protected void onPostExecute(XiaMiCollectResultEntity result) {
			super.onPostExecute(result);
			// A null result leaves the grid empty. The isFinishing check stops updates to a
			// closing screen.
			if(result != null && !isFinishing()){
				mCollectList.clear();
				mCollectList.addAll(result.getUser_get_response().getData().getCollects());
				mCollectAdapter.notifyDataSetChanged();
			}
		}
	}
}
