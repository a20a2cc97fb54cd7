package com.talveren.smarthome.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class XiaMiRankInfoEntity implements Parcelable, Serializable {

	private String title;
	private String type;
	private long object_id;
	private String logo;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public long getObject_id() {
		return object_id;
	}

	public void setObject_id(long object_id) {
		this.object_id = object_id;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public XiaMiRankInfoEntity() {
	}

	protected XiaMiRankInfoEntity(Parcel in) {
		title = in.readString();
		type = in.readString();
		object_id = in.readLong();
		logo = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
		dest.writeString(type);
		dest.writeLong(object_id);
		dest.writeString(logo);
	}

	public static final Creator<XiaMiRankInfoEntity> CREATOR = new Creator<XiaMiRankInfoEntity>() {
		@Override
		public XiaMiRankInfoEntity createFromParcel(Parcel in) {
			return new XiaMiRankInfoEntity(in);
		}

		@Override
		public XiaMiRankInfoEntity[] newArray(int size) {
			return new XiaMiRankInfoEntity[size];
		}
	};
}
