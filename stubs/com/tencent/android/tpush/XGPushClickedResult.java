// Stand-in for the XG push SDK: a notification that was opened (action type 0) or cleared (2).
package com.tencent.android.tpush;

public class XGPushClickedResult {

	private final long mActionType;
	private final String mCustomContent;

	public XGPushClickedResult(long actionType, String customContent) {
		mActionType = actionType;
		mCustomContent = customContent;
	}

	public long getActionType() {
		return mActionType;
	}

	public String getCustomContent() {
		return mCustomContent;
	}

	@Override
	public String toString() {
		return "XGPushClickedResult [actionType=" + mActionType + ", customContent=" + mCustomContent + "]";
	}
}
