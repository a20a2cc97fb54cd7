/*
 * Supplies the item count, maximum length and per-index text for a wheel picker.
 */
package com.talveren.smarthome.view;

/**
 * 获取日历、滚轮的的数据的适配器及类型的接口
 */
public interface WheelAdapter {

	/**
	 * 获得最大长度
	 */
	int getMaximumLength();

	/**
	 * 获得个数
	 */
	int getItemsCount();

	String getItem(int index);

}
