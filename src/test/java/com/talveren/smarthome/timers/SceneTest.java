package com.talveren.smarthome.timers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.StandIns;
import com.talveren.smarthome.activity.common.SceneEditActivity;
import com.talveren.smarthome.activity.common.SelectDeviceActivity;
import com.talveren.smarthome.db.dao.SceneContentDataDao;
import com.talveren.smarthome.db.dao.SceneDataDao;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.db.entity.SceneEntity;
import com.talveren.smarthome.presenter.systemmanage.HomeFragmentPresenter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.com.broadlink.blnetworkunit.SimulatedDevice;

@RunWith(RobolectricTestRunner.class)
public class SceneTest {
	static final String AC = "f4911e000001", PLUG = "b4:43:0d:00:00:07";
	SimulatedDevice plug;

	@Before
	public void setUp() throws Exception {
		StandIns.start();
		plug = SimulatedDevice.add(PLUG, (short) 10024, "Plug");
		Home.load();
		Home.device(AC);
		Home.device(PLUG);
	}

	@After
	public void tearDown() {
		SimulatedDevice.remove(PLUG);
		StandIns.stop();
	}

	/** Adds device mac to the scene through the device picker, with the power command item (0 off, 1 on). */
	static void add(SceneEditActivity edit, boolean more, String mac, int item) {
		// the first add button, or the one under the steps
		(more ? ((ViewGroup) ((ViewGroup) edit.findViewById(R.id.scene_content_layout)).getChildAt(0)).getChildAt(1)
				: edit.findViewById(R.id.add_scene_btn)).performClick();
		Intent pick = shadowOf(edit).getNextStartedActivity();
		SelectDeviceActivity select = Robolectric.buildActivity(SelectDeviceActivity.class, pick).setup().get();
		ListView list = select.findViewById(R.id.device_listview);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object d = list.getAdapter().getItem(i);
			if (d instanceof ManageDeviceEntity && mac.equals(((ManageDeviceEntity) d).getMac())) {
				list.performItemClick(null, i, i);
			}
		}
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
		shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, shadowOf(select).getResultIntent());
	}

	static SceneEditActivity save(SceneEditActivity edit) throws InterruptedException {
		edit.findViewById(R.id.btn_right).performClick();
		Home.await(edit::isFinishing, 5000);
		return edit;
	}

	@Test
	public void makeEditAndRunScene() throws Exception {
		// make: the AC off, then the plug on
		SceneEditActivity edit = Robolectric.buildActivity(SceneEditActivity.class).setup().get();
		((TextView) edit.findViewById(R.id.scene_name)).setText("Evening");
		add(edit, false, AC, 0);
		add(edit, true, PLUG, 1);
		save(edit);
		SceneEntity scene = new SceneDataDao(GreeApplaction.mHelper).querySceneOrderById().get(0);
		assertEquals(2, new SceneContentDataDao(GreeApplaction.mHelper).querySceneContentBySceneId(scene.getId()).size());

		// edit: the AC on as a third step
		edit = Robolectric.buildActivity(SceneEditActivity.class, new Intent().putExtra("INTENT_SCENE", scene)).setup().get();
		add(edit, true, AC, 1);
		save(edit);
		assertEquals(3, new SceneContentDataDao(GreeApplaction.mHelper).querySceneContentBySceneId(scene.getId()).size());

		// run, as the home page does when the scene is tapped
		StandIns.appliance.appliances.get(0).state.put("Pow", 5);
		Activity home = Robolectric.buildActivity(Activity.class).setup().get();
		new HomeFragmentPresenter(home, null).clickScene(scene);
		Home.await(() -> plug.sp2.switchState == 1 && "1".equals(String.valueOf(StandIns.appliance.appliances.get(0).state.get("Pow"))), 8000);
	}
}
