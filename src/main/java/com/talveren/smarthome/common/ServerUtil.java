/*
 * Switches the app to another server region, saves the choice through the shared SettingUnit, and
 * returns the string resource that names the region.
 */
package com.talveren.smarthome.common;

import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;

public class ServerUtil {

	public static int changeServer(int mServerType) {
		int serverResId = R.string.server_asia;
		// Only a real change writes anything: the type is stored, the user is logged out, then
		// both stored hosts and the in-memory REST host are set. With the same type, the Asia
		// resource id is returned. A code not in ServerConstants also returns the Asia id; it
		// still stores the type and logs out but keeps the old hosts.
		if (GreeApplaction.mSettingUnit.getServerType() != mServerType) {
			GreeApplaction.mSettingUnit.setServerType(mServerType);
			GreeApplaction.mUserInfoUnit.loginOut();
			switch (mServerType) {
			case ServerConstants.ASIA:
				GreeApplaction.mSettingUnit.setServerHost(ServerConstants.GREE_DIS_SERVER_ASIA);
				GreeApplaction.mSettingUnit.setRestApiHost(ServerConstants.GREE_REST_ASIA);
				GreeApplaction.mRestApiHost = ServerConstants.GREE_REST_ASIA;
				break;
			case ServerConstants.EUROPE:
				GreeApplaction.mSettingUnit.setServerHost(ServerConstants.GREE_DIS_SERVER_EUROPE);
				GreeApplaction.mSettingUnit.setRestApiHost(ServerConstants.GREE_REST_EUROPE);
				GreeApplaction.mRestApiHost = ServerConstants.GREE_REST_EUROPE;
				serverResId = R.string.server_europe;
				break;
			case ServerConstants.HK:
				GreeApplaction.mSettingUnit.setServerHost(ServerConstants.GREE_DIS_SERVER_HK);
				GreeApplaction.mSettingUnit.setRestApiHost(ServerConstants.GREE_REST_HK);
				GreeApplaction.mRestApiHost = ServerConstants.GREE_REST_HK;
				serverResId = R.string.server_hk;
				break;
			}
		}
		return serverResId;
	}

}
