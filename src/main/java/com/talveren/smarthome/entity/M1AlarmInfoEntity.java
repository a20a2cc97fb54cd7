package com.talveren.smarthome.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class M1AlarmInfoEntity implements Parcelable, Serializable {

	private int enable;
	private int hour;
	private int min;
	private int[] weeks = new int[7];
	private int recycle;
	private String url;
	private int mode;

	public int getEnable() {
		return enable;
	}

	public void setEnable(int enable) {
		this.enable = enable;
	}

	public int getHour() {
		return hour;
	}

	public void setHour(int hour) {
		this.hour = hour;
	}

	public int getMin() {
		return min;
	}

	public void setMin(int min) {
		this.min = min;
	}

	public int[] getWeeks() {
		return weeks;
	}

	public void setWeeks(int[] weeks) {
		this.weeks = weeks;
	}

	public int getRecycle() {
		return recycle;
	}

	public void setRecycle(int recycle) {
		this.recycle = recycle;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public M1AlarmInfoEntity() {
	}

	protected M1AlarmInfoEntity(Parcel in) {
		enable = in.readInt();
		hour = in.readInt();
		min = in.readInt();
		weeks = in.createIntArray();
		recycle = in.readInt();
		url = in.readString();
		mode = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(enable);
		dest.writeInt(hour);
		dest.writeInt(min);
		dest.writeIntArray(weeks);
		dest.writeInt(recycle);
		dest.writeString(url);
		dest.writeInt(mode);
	}

	public static final Creator<M1AlarmInfoEntity> CREATOR = new Creator<M1AlarmInfoEntity>() {
		@Override
		public M1AlarmInfoEntity createFromParcel(Parcel in) {
			return new M1AlarmInfoEntity(in);
		}

		@Override
		public M1AlarmInfoEntity[] newArray(int size) {
			return new M1AlarmInfoEntity[size];
		}
	};
}
