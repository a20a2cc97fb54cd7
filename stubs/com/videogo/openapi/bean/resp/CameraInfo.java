// Stand-in for the Ezviz SDK: a camera of the user's camera cloud account, passed between screens as a Parcelable.
package com.videogo.openapi.bean.resp;

import android.os.Parcel;
import android.os.Parcelable;

public class CameraInfo implements Parcelable {

	private final String mCameraId, mDeviceId, mCameraName;

	/** A camera the account has not named: it goes by its id. */
	public CameraInfo(String cameraId, String deviceId) {
		this(cameraId, deviceId, cameraId);
	}

	public CameraInfo(String cameraId, String deviceId, String cameraName) {
		mCameraId = cameraId;
		mDeviceId = deviceId;
		mCameraName = cameraName;
	}

	public String getCameraId() {
		return mCameraId;
	}

	public String getDeviceId() {
		return mDeviceId;
	}

	public String getCameraName() {
		return mCameraName;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mCameraId);
		dest.writeString(mDeviceId);
		dest.writeString(mCameraName);
	}

	public static final Parcelable.Creator<CameraInfo> CREATOR = new Parcelable.Creator<CameraInfo>() {
		@Override
		public CameraInfo createFromParcel(Parcel in) {
			return new CameraInfo(in.readString(), in.readString(), in.readString());
		}

		@Override
		public CameraInfo[] newArray(int size) {
			return new CameraInfo[size];
		}
	};
}
