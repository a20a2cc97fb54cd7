/*
 * Shows one folder level of the controlled M1 device's SD card and lets the user bind a file or
 * folder to the source name passed in the intent. onCreate puts the folder path from the intent
 * into the query parameter at page 0 and sends the first query. Each reply sets the page counters
 * and appends its folders, then its files, to the list the adapter reads. Pulling at the bottom
 * requests the next page until the last one is loaded. Tapping a file opens the bind alert at
 * once, while tapping a folder opens an alert whose extra action starts a new instance of this
 * screen for that folder.
 */
package com.talveren.smarthome.activity.thirdpart;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.common.net.JSONScoketAccessor;
import com.talveren.pulltorefresh.library.PullToRefreshBase;
import com.talveren.pulltorefresh.library.PullToRefreshScrollView;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.base.TitleActivity;
import com.talveren.smarthome.adapter.M1SDCardSourceAdapter;
import com.talveren.smarthome.application.GreeCommonApplication;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.entity.BindSoureInfoEntity;
import com.talveren.smarthome.entity.M1ConstatEntity;
import com.talveren.smarthome.entity.M1GetSDPathParamEntity;
import com.talveren.smarthome.entity.M1GetSDPathResultEntity;
import com.talveren.smarthome.entity.SDInfoEntity;
import com.talveren.smarthome.util.M1BoundUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * M1设备SD卡歌单列表
 */
public class M1SDSoureListActivity extends TitleActivity {
    /**
     * 当前页面显示歌单数据
     */
    private TextView mPageNameView;
    /**
     * 源列表
     */
    private ListView mSourceList;
    /**
     * 源适配器
     */
    private M1SDCardSourceAdapter mM1SourceAdapter;
    /**
     * SD卡路径列表
     */
    private List<SDInfoEntity> mSDCardPathList = new ArrayList<SDInfoEntity>();
    /**
     * M1Socket连接util
     */
    private JSONScoketAccessor mJsonScoketAccessor;
    /**
     * 上拉加载页面
     */
    private PullToRefreshScrollView mPullToRefreshScrollView;
    /**
     * 当前页
     */
    private int mPage = 0;
    /**
     * 当前总页数
     */
    private int mTotalPage = 0;
    /**
     * M1设备控制参数
     */
    private M1GetSDPathParamEntity mM1GetSDPathParam;
    /**
     * M1绑定util
     */
    private M1BoundUtil mM1BoundUtil;
    /**
     * 绑定的源名称
     */
    private String mBindSourceName;
    
    /**
     * 当前选择设备
     */
    private ManageDeviceEntity mDevice;

    /**
     * Order matters: the query parameter and accessor are built before querySDCardFile runs, and
     * the adapter is attached to mSDCardPathList before any reply can append to it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m1_sd_list_layout); // 设置Activity对应的布局文件
        setBackVisible(R.drawable.m1_back, R.color.m1_orange); // 设置后退按钮
        titleSytleWhite();

        // The device is read once from the application-wide selection; querySDCardFile uses this
        // copy to check the SD flag and to address the request, while the bind methods read the
        // global again at tap time.
        mDevice = (ManageDeviceEntity) GreeApplaction.mControlDevice;
        // The INTENT_ACTION extra carries the source name being bound; it is forwarded to child
        // folder screens and written into every bind request.
        mBindSourceName = getIntent().getStringExtra("INTENT_ACTION");
        mM1BoundUtil = new M1BoundUtil(this, M1HomeActivity.class);
        mM1GetSDPathParam = new M1GetSDPathParamEntity();
        mM1GetSDPathParam.setPage(mPage);
        // INTENT_POSITION carries the folder path to list; child screens receive the tapped
        // folder's path here.
        mM1GetSDPathParam.setValue(getIntent().getStringExtra(
                "INTENT_POSITION"));
        mJsonScoketAccessor = new JSONScoketAccessor(this,
                GreeCommonApplication.mBlNetworkUnit);
        findView();
        setListener();
        mM1SourceAdapter = new M1SDCardSourceAdapter(this, mSDCardPathList);
        mSourceList.setAdapter(mM1SourceAdapter);
        initView();
        querySDCardFile();
    }

    /**
     * 查找控件
     */
    private void findView() {
        mPageNameView = (TextView) findViewById(R.id.page_name); // 页面名称
        mSourceList = (ListView) findViewById(R.id.source_listview); // 歌单列表
        mPullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_sd_list); // 上拉加载
        // PULL_FROM_END allows only a pull at the bottom, which the refresh listener treats as
        // loading the next page.
        mPullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_END); // 设置上来加载
    }

    /**
     * 添加事件监听
     */
    private void setListener() {
        mSourceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // The tapped position indexes mSDCardPathList directly, since the adapter shows
                // that same list in the same order.
                final SDInfoEntity sdInfo = mSDCardPathList
                        .get(position);
                if (sdInfo.isFile()) {
                    bindSouceInfo(mSDCardPathList.get(position));
                } else {
                    bindFolderSouceInfo(sdInfo);
                }

            }
        });
        mPullToRefreshScrollView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
                    @Override
                    public void onRefresh(
                            PullToRefreshBase<ScrollView> refreshView) {
                        // No page count yet (no reply so far, or a device total of zero): restart
                        // at page 0 and query again.
                        if (mTotalPage <= 0) {
                            mPage = 0;
                            mM1GetSDPathParam.setPage(mPage);
                            querySDCardFile();
                        } else if (mPage < mTotalPage - 1) {
                            mM1GetSDPathParam.setPage(mPage + 1);
                            querySDCardFile();
                        } else {
                            // Nothing is left to load, so the spinner has to be stopped here or it
                            // keeps showing.
                            mPullToRefreshScrollView.onRefreshComplete();
                        }
                    }
                });
    }

    /**
     * 绑定sd卡的文件
     * 
     * @param sdInfo
     *            sd卡信息
     */
    private void bindSouceInfo(SDInfoEntity sdInfo) {
        BindSoureInfoEntity bindInfo = new BindSoureInfoEntity();
        // The display name is the last path segment, e.g. "music/pop/a.mp3" gives "a.mp3".
        String[] names = sdInfo.getPath().split("/");
        bindInfo.setName(names[names.length - 1]);
        bindInfo.setPbType(M1ConstatEntity.PBType.PLAY_LIST);
        bindInfo.setSource(mBindSourceName);
        // The URL wraps the full path, e.g. "music/pop/a.mp3" becomes "SD:music/pop/a.mp3:-:-".
        bindInfo.setUrl(String.format("SD:%1$s:-:-", sdInfo.getPath()));
        mM1BoundUtil.showBoundSourceAlert(
                (ManageDeviceEntity) GreeApplaction.mControlDevice, bindInfo);
    }

    /**
     * 绑定sd卡的文件夹
     * 
     * @param sdInfo
     *            sd卡信息
     */
    private void bindFolderSouceInfo(final SDInfoEntity sdInfo) {
        // Builds the same bind request as bindSouceInfo, here for the folder path; only the alert
        // differs.
        BindSoureInfoEntity bindInfo = new BindSoureInfoEntity();
        String[] names = sdInfo.getPath().split("/");
        bindInfo.setName(names[names.length - 1]);
        bindInfo.setPbType(M1ConstatEntity.PBType.PLAY_LIST);
        bindInfo.setSource(mBindSourceName);
        bindInfo.setUrl(String.format("SD:%1$s:-:-", sdInfo.getPath()));
        // The extra listener gives the alert a second action that opens the folder instead of
        // binding it.
        mM1BoundUtil.showTFFolderBoundSourceAlert(
                (ManageDeviceEntity) GreeApplaction.mControlDevice, bindInfo,new OnSingleClickListener() {
                    
                    @Override
                    public void doOnClick(View v) {
                        toFolderActivity(sdInfo.getPath());
                    }
                });
    }
    
    /**
     * 跳转到文件夹页面
     * @param sdPath 文件夹路径
     */
    private void toFolderActivity(String sdPath) {
        Intent intent = new Intent();
        intent.setClass(this, M1SDSoureListActivity.class);
        intent.putExtra("INTENT_ACTION", mBindSourceName); // 设置intent传递的参数
        intent.putExtra("INTENT_POSITION", sdPath);
        // The title is the text after the last slash, e.g. "music/pop" gives "pop"; with no slash
        // lastIndexOf returns -1, so the whole path is used.
        intent.putExtra("INTENT_NAME", sdPath.substring(sdPath.lastIndexOf("/")+1));
        // Starts a new instance of this activity on top of the current one, so going back returns
        // to the parent folder.
        startActivity(intent); // 启动Activity
    }

    /**
     * 初始化View
     */
    private void initView() {
        // Top-level screens have no INTENT_NAME extra and fall back to the generic SD title;
        // folder screens show their folder name.
        String title = getIntent().getStringExtra("INTENT_NAME");
        if (TextUtils.isEmpty(title)) {
            setTitle(R.string.source_sd);
        } else {
            setTitle(title);
        }
        // mBindSourceName must be non-null here because getSoureName calls equals on it.
        mPageNameView.setText(getString(R.string.format_m1_bound_source,
                getString(R.string.music), getSoureName(mBindSourceName)));
    }

    /**
     * 源名称
     * 
     * @param soucre
     *            源名称
     * @return 返回名称
     */
    private String getSoureName(String soucre) {
        String[] soureNameArray = getResources().getStringArray(
                R.array.m1_source_array);
        // A name not found in SOURCE_ARRAY keeps position 0, so the first label of m1_source_array
        // is shown.
        int postion = 0;
        for (int i = 0; i < M1ConstatEntity.SOURCE_ARRAY.length; i++) {
            if (soucre.equals(M1ConstatEntity.SOURCE_ARRAY[i])) {
                postion = i;
                break;
            }
        }
        // Relies on m1_source_array listing its labels in the same order as SOURCE_ARRAY.
        return soureNameArray[postion];
    }

    /**
     * 查询SD卡信息
     */
    private void querySDCardFile() {
        // A device whose SD field equals 1 gets no request; the pending refresh is simply ended.
        if (mDevice.getM1Info().getM1QueryDeviceInfoResult().getSd() != 1)
        {
               mJsonScoketAccessor.execute(
                       mDevice,
                       mM1GetSDPathParam, M1GetSDPathResultEntity.class,
                       new JSONScoketAccessor.AccessListener() {

                           @Override
                           public <T> void complete(T resultObject) {
                               M1GetSDPathResultEntity resultEntity = (M1GetSDPathResultEntity) resultObject;
                               if (resultEntity != null) {
                                   // Both counters come from the reply, so mPage only advances
                                   // once a page has actually arrived.
                                   mTotalPage = resultEntity.getTotal();
                                   mPage = resultEntity.getPage();
                                   changData(resultEntity);
                                   mM1SourceAdapter.notifyDataSetChanged();
                               }

                               // Runs whether or not a result came back, so a failed query still
                               // clears the pull spinner.
                               mPullToRefreshScrollView.onRefreshComplete();
                           }
                       });
        } else {
            mPullToRefreshScrollView.onRefreshComplete();
        }
    }

    /**
     * 更改显示的数据
     * 
     * @param resultEntity
     *            M1GetSDPathResultEntity
     */
    private void changData(M1GetSDPathResultEntity resultEntity) {
        // Folders are appended before files for each page, and entries are never removed, so later
        // pages extend the list below earlier ones.
        if (resultEntity.getDir() != null) {
            for (String path : resultEntity.getDir()) {
                SDInfoEntity sdInfo = new SDInfoEntity();
                // The file flag decides the tap handling in setListener: false leads to the folder
                // alert.
                sdInfo.setFile(false);
                sdInfo.setPath(path);
                mSDCardPathList.add(sdInfo);
            }
        }

        if (resultEntity.getFile() != null) {
            for (String path : resultEntity.getFile()) {
                SDInfoEntity sdInfo = new SDInfoEntity();
                sdInfo.setFile(true);
                sdInfo.setPath(path);
                mSDCardPathList.add(sdInfo);
            }
        }
    }

}
