/*
 * Lists the signed-in user's albums in a three-column grid and binds a tapped album as a play-list
 * source on the current control device. The session token from the intent goes into a param entity
 * for the albums request. On success, the result replaces the contents of the list the adapter
 * holds. The collect layout is reused, with only the column count set in code.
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
import com.talveren.smarthome.adapter.XiamiAlbumsAdapter;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.entity.BindSoureInfoEntity;
import com.talveren.smarthome.entity.M1ConstatEntity;
import com.talveren.smarthome.entity.XiamiAlbumsInfoEntity;
import com.talveren.smarthome.entity.XiamiAlbumsResultEntity;
import com.talveren.smarthome.entity.XiamiMyAlbumParamEntity;
import com.talveren.smarthome.util.M1BoundUtil;
import com.talveren.smarthome.util.TaobaoUtil;

import java.util.ArrayList;
import java.util.List;

public class XiaMiMyAlbumActivity extends TitleActivity {
	private String mToken;
	
	private String mBindSourceName;
	
	private GridView mCollectView;
	private XiamiAlbumsAdapter mCollectAdapter;
	
	private M1BoundUtil mXiamiBoundUnit;
	private List<XiamiAlbumsInfoEntity> mCollectList = new ArrayList<XiamiAlbumsInfoEntity>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xiami_collect_layout);
		setBackVisible(R.drawable.m1_back, R.color.m1_orange);
		setTitle(R.string.my_special);
		titleSytleWhite();
		
		mBindSourceName = getIntent().getStringExtra("INTENT_ACTION");
		// Null when the "INTENT_SENSOR" extra is absent; it is passed to the request as it is.
		mToken = getIntent().getStringExtra("INTENT_SENSOR");
		
		mXiamiBoundUnit = new M1BoundUtil(this, M1HomeActivity.class);
		
		findView();
		setListener();
	
		mCollectAdapter = new XiamiAlbumsAdapter(XiaMiMyAlbumActivity.this, mCollectList);
		
		// Set in code, which overrides whatever column count the shared layout declares.
		mCollectView.setNumColumns(3);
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
				// The name joins the source_xiami string, a dash and the album name.
				entity.setName(getString(R.string.source_xiami) + "-" +mCollectList.get(position).getAlbum_name());
				entity.setPbType(M1ConstatEntity.PBType.PLAY_LIST);
				entity.setSource(mBindSourceName);
				// Album id 42 gives XIAMI:{"feature":11,"id":42}; the id is appended unquoted.
				entity.setUrl("XIAMI:{\"feature\":11,\"id\":" + mCollectList.get(position).getAlbum_id() + "}");

				mXiamiBoundUnit.showBoundSourceAlert((ManageDeviceEntity)GreeApplaction.mControlDevice ,entity);
			}
		});	
	}

	class GetXiaMiMusicTask extends AsyncTask<Void, Void, XiamiAlbumsResultEntity> {

		@Override
		protected XiamiAlbumsResultEntity doInBackground(Void... params) {
			// Runs on the worker thread; mToken is read here but is set only in onCreate.
			TaobaoUtil taobaoUtil = new TaobaoUtil();
			XiamiMyAlbumParamEntity paramEntity = new XiamiMyAlbumParamEntity();
			paramEntity.setSession(mToken);
			return taobaoUtil.getResult(paramEntity, "alibaba.xiami.api.library.albums.get", XiamiAlbumsResultEntity.class);
		}
		
		@Override
		protected void onPostExecute(XiamiAlbumsResultEntity result) {
			super.onPostExecute(result);
			// A null result leaves the grid empty, since this screen has no cache. The isFinishing
			// check stops updates to a closing screen.
			if(result != null && !isFinishing()){
				mCollectList.clear();
				// The list is changed in place because the adapter was built on this same object.
				mCollectList.addAll(result.getUser_get_response().getData().getAlbums());
				mCollectAdapter.notifyDataSetChanged();
			}
		}
	}
}
