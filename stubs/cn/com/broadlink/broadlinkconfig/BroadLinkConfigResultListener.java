// Stand-in for the Broadlink SDK's BroadLinkConfigResultListener: Wi-Fi setup result, 0 done, 1 failed.
package cn.com.broadlink.broadlinkconfig;

public interface BroadLinkConfigResultListener {
	void configResultCallBack(int type);
}
