package com.talveren.smarthome.interfaces.systemmanage;

import com.talveren.smarthome.db.entity.SceneEntity;

/**
 * @Title:IHomeFragmentView
 * @Package com.talveren.smarthome.interfaces.systemmanage
 * @Description: HomeFragment界面的接口
 */
public interface IHomeFragmentView {

    /**
     * @Des 改变 Scene 数据源
     */
    public void notifyDataChanged();

    /**
     * @Des 初始化场景gridView的视图
     */
    public void initSceneView();

    /**
     * @Des 初始化Grid Scene显示布局
     */
    public void initSceneViewLayoutParams();

    /**
     * @Des 获取是否是暂停状态
     */
    public Boolean getOnPause();

    /**
     * @Des 添加或编辑场景：跳转到加载场景的设备控制界面
     */
    public void toEditSceneContentActivity(SceneEntity sceneEntity);
    /**
     * @Des 初始化界面，运行在UI线程
     */
    public void initViewOnUiThread();
}
