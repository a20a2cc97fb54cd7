package com.talveren.common.entity;

/**
 * Plain bean for update information: a version number, two update log texts and a download URL.
 * The fields stay 0 or null until set.
 */
public class UpdateInfoEntity {
	private int Version;// 版本号
	private String Updates;// 更新日志
	private String EnUpdates;// 更新日志
	private String Url;// 更新下载路径

	public int getVersion() {
		return Version;
	}

	public void setVersion(int version) {
		Version = version;
	}

	public String getUpdates() {
		return Updates;
	}

	public void setUpdates(String updates) {
		Updates = updates;
	}

	public String getEnUpdates() {
		return EnUpdates;
	}

	public void setEnUpdates(String enUpdates) {
		EnUpdates = enUpdates;
	}

	public String getUrl() {
		return Url;
	}

	public void setUrl(String url) {
		Url = url;
	}
}
