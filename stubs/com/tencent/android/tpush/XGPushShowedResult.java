// Stand-in for the XG push SDK: a notification that was shown.
package com.tencent.android.tpush;

public class XGPushShowedResult {

	private final long mMsgId;
	private final String mTitle, mContent, mActivity;
	private final int mNotificationActionType;

	public XGPushShowedResult(long msgId, String title, String content, int notificationActionType, String activity) {
		mMsgId = msgId;
		mTitle = title;
		mContent = content;
		mNotificationActionType = notificationActionType;
		mActivity = activity;
	}

	public long getMsgId() {
		return mMsgId;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getContent() {
		return mContent;
	}

	public int getNotificationActionType() {
		return mNotificationActionType;
	}

	public String getActivity() {
		return mActivity;
	}
}
