package com.talveren.smarthome.entity;

public class M1UpdataProgressResultEntity {
	/**
	 * A fresh instance has upgrade_status 0, which matches none of the listed states, and
	 * download_done 0, which reads as not downloaded.
	 */
	private int upgrade_status;//1:正在升级,2:升级失败,3:升级成功
	private int upgrade_rate;//升级百分比
	private int download_done;//升级离线包下载完成(1:是,0:否).如果失败再次升级，要先判断下载是否完成
	/**
	 * @return the upgrade_status
	 */
	public int getUpgrade_status() {
		return upgrade_status;
	}
	/**
	 * @param upgrade_status the upgrade_status to set
	 */
	public void setUpgrade_status(int upgrade_status) {
		this.upgrade_status = upgrade_status;
	}
	/**
	 * @return the upgrade_rate
	 */
	public int getUpgrade_rate() {
		return upgrade_rate;
	}
	/**
	 * @param upgrade_rate the upgrade_rate to set
	 */
	public void setUpgrade_rate(int upgrade_rate) {
		this.upgrade_rate = upgrade_rate;
	}
	/**
	 * @return the download_done
	 */
	public int getDownload_done() {
		return download_done;
	}
	/**
	 * @param download_done the download_done to set
	 */
	public void setDownload_done(int download_done) {
		this.download_done = download_done;
	}
	
}
