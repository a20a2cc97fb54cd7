// Stand-in for the Ezviz SDK: a request for one page of the user's cameras.
package com.videogo.openapi.bean.req;

public class GetCameraInfoList {

	private int mPageStart, mPageSize;

	public int getPageStart() {
		return mPageStart;
	}

	public void setPageStart(int pageStart) {
		mPageStart = pageStart;
	}

	public int getPageSize() {
		return mPageSize;
	}

	public void setPageSize(int pageSize) {
		mPageSize = pageSize;
	}
}
