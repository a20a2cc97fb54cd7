// Stand-in for the Ezviz SDK: a camera of the user's camera cloud account, passed between screens as a Parcelable.
package com.videogo.openapi.bean.resp;

import android.os.Parcel;
import android.os.Parcelable;

public class CameraInfo implements Parcelable {

	private final String mCameraId, mDeviceId;

	public CameraInfo(String cameraId, String deviceId) {
		mCameraId = cameraId;
		mDeviceId = deviceId;
	}

	public String getCameraId() {
		return mCameraId;
	}

	public String getDeviceId() {
		return mDeviceId;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mCameraId);
		dest.writeString(mDeviceId);
	}

	public static final Parcelable.Creator<CameraInfo> CREATOR = new Parcelable.Creator<CameraInfo>() {
		@Override
		public CameraInfo createFromParcel(Parcel in) {
			return new CameraInfo(in.readString(), in.readString());
		}

		@Override
		public CameraInfo[] newArray(int size) {
			return new CameraInfo[size];
		}
	};
}
