package com.talveren.smarthome.settings;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.common.HomePageActivity;
import com.talveren.smarthome.activity.systemmanage.AppDataBackUpActivity;
import com.talveren.smarthome.activity.systemmanage.AppDataBackUpListActivity;
import com.talveren.smarthome.db.dao.SceneDataDao;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.db.entity.SceneEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Backing the devices and scenes up to the account, listing, restoring and deleting backups. */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {
	private HomePageActivity home;

	@Before
	public void setUp() throws Exception {
		home = Screens.home();
		Screens.login("backer");
	}

	@After
	public void tearDown() {
		Screens.stop();
	}

	@Test
	public void backupListRestoreAndDelete() throws Exception {
		ManageDeviceEntity dev = new ManageDeviceEntity();
		dev.setMac("b4430d0000a1");
		dev.setDeviceName("Hall plug");
		dev.setDeviceType((short) 10024);
		GreeApplaction.mManageDeviceDao.createOrUpdate(dev);
		SceneDataDao scenes = new SceneDataDao(GreeApplaction.mHelper);
		SceneEntity scene = new SceneEntity();
		scene.setId(7);
		scene.setName("Evening");
		scenes.createOrUpdate(scene);

		home.findViewById(R.id.btn_backup).performClick();
		AppDataBackUpActivity backup = (AppDataBackUpActivity) Screens.next(home, 2000);
		for (int i = 0; i < 2; i++) {
			ShadowToast.reset();
			Screens.click(backup.findViewById(R.id.btn_backup_cloud));
			Screens.confirm();
			Screens.waitFor(() -> backup.getString(R.string.backup_success).equals(ShadowToast.getTextOfLatestToast()), 5000);
		}
		GreeApplaction.mManageDeviceDao.deleteById(dev.getMac());
		scenes.deleteById(7L);

		backup.findViewById(R.id.btn_backup_list).performClick();
		AppDataBackUpListActivity list = (AppDataBackUpListActivity) Screens.next(backup, 2000);
		ListView rows = list.findViewById(R.id.backup_list);
		Screens.waitFor(() -> rows.getAdapter().getCount() == 2, 5000);
		rows.performItemClick(null, 0, 0);
		list.findViewById(R.id.btn_right).performClick();
		Screens.waitFor(() -> list.getString(R.string.put_in_complete).equals(ShadowToast.getTextOfLatestToast()), 8000);
		assertEquals("Hall plug", GreeApplaction.mManageDeviceDao.queryForId(dev.getMac()).getDeviceName());
		assertEquals("Evening", scenes.queryForId(7L).getName());

		rows.getOnItemLongClickListener().onItemLongClick(rows, null, 1, 1);
		Screens.confirm();
		Screens.waitFor(() -> rows.getAdapter().getCount() == 1, 5000);
		assertEquals(1, Screens.post("/App/Backup", new com.alibaba.fastjson.JSONObject().fluentPut("action", "getList")
				.fluentPut("uid", GreeApplaction.mUserInfoUnit.getUserId()).fluentPut("token", GreeApplaction.mUserInfoUnit.getUserToken()))
				.getJSONArray("backups").size());
	}
}
