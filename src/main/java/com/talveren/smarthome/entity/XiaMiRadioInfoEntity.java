package com.talveren.smarthome.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class XiaMiRadioInfoEntity implements Parcelable, Serializable {

	private String name;
	private long id;
	private String logo;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public XiaMiRadioInfoEntity() {
	}

	protected XiaMiRadioInfoEntity(Parcel in) {
		name = in.readString();
		id = in.readLong();
		logo = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeLong(id);
		dest.writeString(logo);
	}

	public static final Creator<XiaMiRadioInfoEntity> CREATOR = new Creator<XiaMiRadioInfoEntity>() {
		@Override
		public XiaMiRadioInfoEntity createFromParcel(Parcel in) {
			return new XiaMiRadioInfoEntity(in);
		}

		@Override
		public XiaMiRadioInfoEntity[] newArray(int size) {
			return new XiaMiRadioInfoEntity[size];
		}
	};
}
