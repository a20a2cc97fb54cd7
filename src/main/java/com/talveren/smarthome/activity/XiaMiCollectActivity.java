/*
 * Shows recommended music collections in a grid and, on a tap, offers to bind that collection as a
 * play-list source to the current control device. onCreate first fills the shared list from a
 * cached JSON file so the grid has content at once. GetXiaMiMusicTask then fetches a fresh result
 * through TaobaoUtil, configured with the same directory and name that loadLocalFile reads, and
 * replaces the list contents.
 */
package com.talveren.smarthome.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.google.gson.Gson;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.adapter.XiaMiCollectAdapter;
import com.talveren.smarthome.common.FileUtils;
import com.talveren.smarthome.common.LogUnit;
import com.talveren.smarthome.common.M1BoundUnit;
import com.talveren.smarthome.common.M1Constat;
import com.talveren.smarthome.common.Settings;
import com.talveren.smarthome.common.TaobaoUtil;
import com.talveren.smarthome.db.data.ManageDevice;
import com.talveren.smarthome.net.data.BindSoureInfo;
import com.talveren.smarthome.net.data.XiaMiCollectInfo;
import com.talveren.smarthome.net.data.XiaMiCollectResult;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class XiaMiCollectActivity extends TitleActivity {
	private String mBindSourceName;

	private GridView mCollectView;

	private M1BoundUnit mXiamiBoundUnit;

	private XiaMiCollectAdapter mCollectAdapter;

	private List<XiaMiCollectInfo> mCollectList = new ArrayList<XiaMiCollectInfo>();

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.xiami_collect_layout);
		setBackVisible(R.drawable.m1_back, R.color.m1_orange);
		setTitle(R.string.xiami_collect);
		titleSytleWhite();
		mBindSourceName = getIntent().getStringExtra("INTENT_ACTION");
		mXiamiBoundUnit = new M1BoundUnit(this);
		// Runs before the adapter is built, so any cached items appear as soon as the grid is
		// attached.
		loadLocalFile();
		findView();
		setListener();

		mCollectAdapter = new XiaMiCollectAdapter(this, mCollectList);
		mCollectView.setAdapter(mCollectAdapter);
		new GetXiaMiMusicTask().execute();
	}

	private void findView() {
		mCollectView = (GridView) findViewById(R.id.xiam1_collect_layout);
	}

	private void setListener() {
		mCollectView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				BindSoureInfo bindSoureInfo = new BindSoureInfo();
				// The name is the source_xiami label, a hyphen, and the collection name.
				bindSoureInfo.setName(getString(R.string.source_xiami) + "-"
						+ mCollectList.get(position).getCollect_name());
				bindSoureInfo.setPbType(M1Constat.PBType.PLAY_LIST);
				bindSoureInfo.setSource(mBindSourceName);
				// For example, list id 123 gives XIAMI:{"feature":2,"id":123}.
				bindSoureInfo.setUrl(String.format("XIAMI:{\"feature\":2,\"id\":%1$s}",
						mCollectList.get(position).getList_id()));
				// GreeApplaction.mControlDevice is cast to ManageDevice, so it must hold that type
				// when an item is tapped.
				mXiamiBoundUnit.showBoundSourceAlert(
						(ManageDevice) GreeApplaction.mControlDevice, bindSoureInfo);
			}
		});
	}

	private void loadLocalFile() {
		// A missing file, bad JSON or a null nested field throws here. Any exception is logged and
		// leaves the list as it was.
		try {
			String string = FileUtils.getStringByFile(Settings.TEMP_PATH
					+ File.separator + "collect");
			if (!TextUtils.isEmpty(string)) {
				Gson gson = new Gson();
				XiaMiCollectResult collectResult = gson.fromJson(string,
						XiaMiCollectResult.class);
				if (collectResult != null) {
					mCollectList.clear();
					mCollectList.addAll(collectResult.getUser_get_response()
							.getData().getCollects());
				}
			}
		} catch (Exception e) {
			LogUnit.i(">>>>>xiami collect", e.getMessage(), e);
		}
	}

	class GetXiaMiMusicTask extends AsyncTask<Void, Void, XiaMiCollectResult> {
		@Override
		protected XiaMiCollectResult doInBackground(Void... arg0) {
			TaobaoUtil taobaoUtil = new TaobaoUtil();
			// Uses the same TEMP_PATH and "collect" name that loadLocalFile reads.
			taobaoUtil.setSaveFile(true, Settings.TEMP_PATH, "collect");
			XiaMiCollectResult collectResult = taobaoUtil.getResult(
					"alibaba.xiami.api.collect.recommend.get", XiaMiCollectResult.class);
			return collectResult;
		}

		@Override
		protected void onPostExecute(XiaMiCollectResult collectResult) {
			super.onPostExecute(collectResult);
			// Skips the update when the fetch returned null or the screen is closing. In that case
			// the cached items remain.
			if (collectResult != null && !isFinishing()) {
				mCollectList.clear();
				mCollectList.addAll(collectResult.getUser_get_response()
						.getData().getCollects());
				mCollectAdapter.notifyDataSetChanged();
			}
		}
	}
}
