/*
 * Lists the user's saved collections in a grid and lets a tapped one be bound as a play-list
 * source. The session token from the INTENT_SENSOR extra goes into a XiamiMyCollectParam, which
 * GetXiaMiMusicTask sends through TaobaoUtil off the main thread. The reply replaces mCollectList,
 * the list shared with XiaMiCollectAdapter. On a click, the entry at that position becomes a
 * BindSoureInfo whose URL carries the entry's list id, and M1BoundUnit is given it together with
 * the current control device.
 */
package com.talveren.smarthome.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.adapter.XiaMiCollectAdapter;
import com.talveren.smarthome.common.M1BoundUnit;
import com.talveren.smarthome.common.M1Constat;
import com.talveren.smarthome.common.TaobaoUtil;
import com.talveren.smarthome.db.data.ManageDevice;
import com.talveren.smarthome.net.data.BindSoureInfo;
import com.talveren.smarthome.net.data.XiaMiCollectInfo;
import com.talveren.smarthome.net.data.XiaMiCollectResult;
import com.talveren.smarthome.net.data.XiamiMyCollectParam;

import java.util.ArrayList;
import java.util.List;

public class XiamiMyCollectActivity extends TitleActivity {

    private GridView mCollectView;
    private List<XiaMiCollectInfo> mCollectList = new ArrayList<XiaMiCollectInfo>();
    private XiaMiCollectAdapter mCollectAdapter;
    private M1BoundUnit mXiamiBoundUnit;
    /**
     * Becomes the request session; getStringExtra yields null when the extra is missing.
     */
    private String mToken;
    private String mBindSourceName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xiami_collect_layout);
        setBackVisible(R.drawable.m1_back, R.color.m1_orange);
        setTitle(R.string.my_collect);
        titleSytleWhite();
        mBindSourceName = this.getIntent().getStringExtra("INTENT_ACTION");
        mToken = this.getIntent().getStringExtra("INTENT_SENSOR");
        mXiamiBoundUnit = new M1BoundUnit(this);
        findView();
        setListener();
        mCollectAdapter = new XiaMiCollectAdapter(this, mCollectList);
        // Unlike the album screen, no column count is set in code, so the layout decides it.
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
                BindSoureInfo meta = new BindSoureInfo();
                // The name shown for the binding joins the localized source label, a hyphen and
                // the collection name.
                meta.setName(new StringBuilder(getString(R.string.source_xiami)).append("-").append(mCollectList.get(position).getCollect_name()).toString());
                meta.setPbType(M1Constat.PBType.PLAY_LIST);
                meta.setSource(mBindSourceName);
                // The list id is placed unquoted; an id of 42 gives a string ending in "id":42}.
                meta.setUrl(String.format("XIAMI:{\"feature\":2,\"id\":%1$s}", mCollectList.get(position).getList_id()));
                // The cast requires the global control device to be a ManageDevice instance.
                mXiamiBoundUnit.showBoundSourceAlert((ManageDevice) GreeApplaction.mControlDevice, meta);
            }
        });
    }

    class GetXiaMiMusicTask extends AsyncTask<Void, Void, XiaMiCollectResult> {

        @Override
        protected XiaMiCollectResult doInBackground(Void... params) {
            TaobaoUtil taobaoUtil = new TaobaoUtil();
            XiamiMyCollectParam param = new XiamiMyCollectParam();
            param.setSession(mToken);
            return taobaoUtil.getResult(param, "alibaba.xiami.api.library.collects.get", XiaMiCollectResult.class);
        }

        @Override
        protected void onPostExecute(XiaMiCollectResult result) {
            super.onPostExecute(result);
            // A null reply or a finishing screen leaves the grid untouched.
            if (result == null || isFinishing()) {
                return;
            }

            if (result != null) {
                // The list is cleared and refilled in place, so the adapter, which was handed this
                // list, sees the new entries after the notify call.
                mCollectList.clear();
                mCollectList.addAll(result.getUser_get_response().getData().getCollects());
                mCollectAdapter.notifyDataSetChanged();
            }

        }
    }

}
