/*
 * Minimal view contract for setting a view's text, visibility or background by id.
 */
package com.talveren.smarthome.interfaces.ac;

public interface IGreeCommonView {
    void initView();

    void setViewText(int viewId, String value);

    void setViewVisible(int viewId, int visibility);

    void setViewBackground(int viewId, int res);
}
