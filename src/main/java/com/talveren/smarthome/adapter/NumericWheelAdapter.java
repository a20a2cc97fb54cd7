package com.talveren.smarthome.adapter;

import com.talveren.smarthome.view.WheelAdapter;

/**
 * Wheel items min, min + step ... max, each shown in the given format.
 */
public class NumericWheelAdapter implements WheelAdapter {
	private int mMinValue;
	private int mMaxValue;
	private String mFormat;
	private int mStep;

	public NumericWheelAdapter(int minValue, int maxValue, String format) {
		this(minValue, maxValue, format, 1);
	}

	public NumericWheelAdapter(int minValue, int maxValue, String format, int step) {
		mMinValue = minValue;
		mMaxValue = maxValue;
		mFormat = format;
		mStep = step;
	}

	@Override
	public String getItem(int index) {
		if (index >= 0 && index < getItemsCount()) {
			int value = mMinValue + index * mStep;
			return mFormat != null ? String.format(mFormat, value) : Integer.toString(value);
		}
		return null;
	}

	@Override
	public int getItemsCount() {
		return (mMaxValue - mMinValue) / mStep + 1;
	}

	@Override
	public int getMaximumLength() {
		int max = Math.max(Math.abs(mMaxValue), Math.abs(mMinValue));
		int len = Integer.toString(max).length();
		if (mMinValue < 0) len++;
		return mFormat != null ? Math.max(len, String.format(mFormat, mMaxValue).length()) : len;
	}
}
