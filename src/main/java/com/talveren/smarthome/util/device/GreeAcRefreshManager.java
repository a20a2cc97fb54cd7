/*
 * Keeps one sub-device's air-conditioner state in step by running a repeated state query through
 * UnitModelImpl. startRefreshGreeAcInfo builds the column list and hands it over with a listener.
 * Each successful result is merged into the sub-device's GreeAcInfo before the view is redrawn.
 * setSkipRefresh can discard the next result, and interruptRefreshGreeAcInfo stops the model's
 * refresh thread.
 */
package com.talveren.smarthome.util.device;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.talveren.common.protocol.entity.QueryDeviceStateParamEntity;
import com.talveren.common.protocol.entity.QueryDeviceStateResultEntity;
import com.talveren.common.util.LogUtil;
import com.talveren.smarthome.db.entity.SubDeviceEntity;
import com.talveren.smarthome.entity.GreeAcFieldInfoEntity;
import com.talveren.smarthome.interfaces.IUnitModel;
import com.talveren.smarthome.manager.UnitModelImpl;
import com.talveren.smarthome.presenter.ac.GreeAcHomePresenter;

public class GreeAcRefreshManager {

    private Context mContext;

    private SubDeviceEntity mSubDevice;
    private GreeAcHomePresenter.IGreeAcHomeView mHomeActivityView;

    /**
     * One-shot flag: it is cleared after every successful result, so setting it to true drops
     * exactly one result, while failures leave it set.
     */
    public boolean mSkipRefresh;
    IUnitModel unitModel;
    public GreeAcRefreshManager(SubDeviceEntity subDeviceEntity,Context context,GreeAcHomePresenter.IGreeAcHomeView initView){
        mSubDevice = subDeviceEntity;
        mContext = context;
        mHomeActivityView =initView;
    }

    /**
     * 设置是否跳过下一次刷新结果
     * @param skipRefresh
     */
    public void setSkipRefresh(boolean skipRefresh) {
        this.mSkipRefresh = skipRefresh;
    }

    /**
     * 是否需要取耗电量
     */
    private boolean isElcDat = false;
    /**
     * Read only when startRefreshGreeAcInfo builds the column list, so it takes effect only if set
     * before that call; ElcDat then comes first in the columns.
     */
    public void SetIsElcDat(boolean isDat){
        this.isElcDat = isDat;
    }
    /**
     * 以指定的时间间隔刷新机器状态
     */
    public void startRefreshGreeAcInfo() {
        QueryDeviceStateParamEntity queryStateParam = new QueryDeviceStateParamEntity();
        queryStateParam.setMac(mSubDevice.getSubMac());
        if (isElcDat) {
            queryStateParam.getCols().add(GreeAcFieldInfoEntity.ElcDat);//取耗电量
        }
        queryStateParam.getCols().add(GreeAcFieldInfoEntity.Pow);
        queryStateParam.getCols().add(GreeAcFieldInfoEntity.Mod);
        queryStateParam.getCols().add(GreeAcFieldInfoEntity.SetTem);
        queryStateParam.getCols().add(GreeAcFieldInfoEntity.WdSpd);
        queryStateParam.getCols().add(GreeAcFieldInfoEntity.Air);
        queryStateParam.getCols().add(GreeAcFieldInfoEntity.Blo);
        queryStateParam.getCols().add(GreeAcFieldInfoEntity.Health);
        queryStateParam.getCols().add(GreeAcFieldInfoEntity.SwhSlp);
        queryStateParam.getCols().add(GreeAcFieldInfoEntity.SvSt);
        queryStateParam.getCols().add(GreeAcFieldInfoEntity.Quiet);
        queryStateParam.getCols().add(GreeAcFieldInfoEntity.MasIDUMod);
        queryStateParam.getCols().add(GreeAcFieldInfoEntity.HeatSvStTemMax);
        queryStateParam.getCols().add(GreeAcFieldInfoEntity.HumiSvStTemMin);
        queryStateParam.getCols().add(GreeAcFieldInfoEntity.CoolSvStTemMin);
        // Each start creates a new model, and interruptRefreshGreeAcInfo stops the refresh thread
        // through the latest one; calling interrupt before any start finds unitModel null.
        unitModel = new UnitModelImpl(mContext);
        // 5 * 1000 is the value passed as the refresh interval, and the listener is called for
        // each result.
        unitModel. RefreshDeviceState(mSubDevice, queryStateParam, 5 * 1000, new RefreshDeviceStateUtil.RefreshDeviceStateListener() {
            @Override
            public void RefreshDeviceStateSuccess(Object obj) {
                if (!mSkipRefresh) {
                    QueryDeviceStateResultEntity queryDeviceStateResultEntity = (QueryDeviceStateResultEntity) obj;
                    LogUtil.e("refresh", "refresh AC info:" + JSON.toJSONString(obj));
                    // The parser gets the returned column names and values together with the
                    // current info object.
                    mSubDevice.setGreeAcInfo(GreeAcFieldInfoEntity.parseDataToAcInfo(queryDeviceStateResultEntity.getCols(), queryDeviceStateResultEntity.getDat(), mSubDevice.getGreeAcInfo()));
                    mHomeActivityView.initView();
                }
                // The reset runs even when this result was skipped, so the next result is applied
                // normally.
                mSkipRefresh = false;
            }

            @Override
            public void RefreshDeviceStateFail() {

            }
        });
    }

    /**
     * 关闭刷新机器状态的线程
     */
    public void interruptRefreshGreeAcInfo(){
      unitModel.destroyRefreshThread();
    };

}
