// Stand-in for the XG push SDK: a pass-through message.
package com.tencent.android.tpush;

public class XGPushTextMessage {

	private final String mTitle, mContent, mCustomContent;

	public XGPushTextMessage(String title, String content, String customContent) {
		mTitle = title;
		mContent = content;
		mCustomContent = customContent;
	}

	public String getContent() {
		return mContent;
	}

	public String getCustomContent() {
		return mCustomContent;
	}

	@Override
	public String toString() {
		return "XGPushTextMessage [title=" + mTitle + ", content=" + mContent + ", customContent=" + mCustomContent + "]";
	}
}
