package com.talveren.common.api.entity;

import com.talveren.common.protocol.entity.GreeRetInfoEntity;

import java.util.ArrayList;
import java.util.List;

public class GetAppDataBackupResultEntity extends GreeRetInfoEntity {
	private List<BackUpInfo> backups = new ArrayList<BackUpInfo>();

	public class BackUpInfo {
		private long oid;
		private String ctime;
		private int fsize;

		public long getOid() {
			return oid;
		}

		public void setOid(long oid) {
			this.oid = oid;
		}

		public String getCtime() {
			return ctime;
		}

		public void setCtime(String ctime) {
			this.ctime = ctime;
		}

		public int getFsize() {
			return fsize;
		}

		public void setFsize(int fsize) {
			this.fsize = fsize;
		}
	}

	public List<BackUpInfo> getBackups() {
		return backups;
	}

	public void setBackups(List<BackUpInfo> backups) {
		this.backups = backups;
	}
}
