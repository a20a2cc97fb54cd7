package com.talveren.smarthome.m1;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talveren.smarthome.R;
import com.talveren.smarthome.StandIns;
import com.talveren.standin.MusicRoutes;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Net radio: the channel list from the radio server, by area and by class, search, a custom radio; a pick is bound to the box. */
@RunWith(RobolectricTestRunner.class)
public class RadioTest {
	@Before
	public void setUp() throws Exception {
		StandIns.start();
	}

	@After
	public void tearDown() {
		StandIns.stop();
	}

	static int bound(String url) {
		for (Object o : M1.box.m1.getJSONArray("map")) {
			if (url.equals(((JSONObject) o).getString("url"))) {
				return 1;
			}
		}
		return 0;
	}

	static Activity pick(Activity list, int row, String url) throws Exception {
		AdapterView<?> rows = list.findViewById(list instanceof com.talveren.smarthome.activity.thirdpart.M1SearchNetRadioActivity
				? R.id.temp_list : R.id.source_listview);
		M1.await(() -> rows.getAdapter().getCount() > row, 5000);
		rows.performItemClick(null, row, row);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		M1.await(() -> bound(url) == 1, 5000);
		return list;
	}

	@Test
	public void areaClassSearchCustom() throws Exception {
		MusicRoutes.give(StandIns.cloud, "/spkchannel?method=getupdatetime", JSON.parse("{'code':200,'updatetime':'2026-12-01'}"));
		MusicRoutes.give(StandIns.cloud, "/spkchannel?method=getall", JSON.parse("{'code':200,"
				+ "'areainfo':[{'ChannelAreas':'Beijing','ChannelEnAreas':'Beijing','ChannelNative':'1'}],"
				+ "'channelinfo':[{'ChannelName':'City FM','ChannelEnName':'City FM','ChannelAddress':'http://r/city','ChannelEnAreas':'Beijing','ChannelType':'6'},"
				+ "{'ChannelName':'Jazz','ChannelEnName':'Jazz','ChannelAddress':'http://r/jazz','ChannelEnAreas':'Paris','ChannelType':'3'}]}"));
		Activity home = M1.open("{'status':'pause','name':'Song','source':'source1'}");
		home.findViewById(R.id.btn_bound_shortcut).performClick();
		Activity sources = M1.next(home);
		sources.findViewById(R.id.layout_net_source).performClick();
		Activity classes = M1.next(sources);
		AdapterView<?> grid = classes.findViewById(R.id.radio_classify_view);
		M1.await(() -> grid.getAdapter().getCount() == 10 && !ShadowDialog.getLatestDialog().isShowing(), 8000);
		// by area: China, Beijing, City FM
		grid.performItemClick(null, 0, 0);
		Activity areas = M1.next(classes);
		((ListView) areas.findViewById(R.id.listview)).performItemClick(null, 0, 0);
		pick(M1.next(areas), 0, "IR:http://r/city:-:-");
		// by class: music
		grid.performItemClick(null, 2, 2);
		pick(M1.next(classes), 0, "IR:http://r/jazz:-:-");
		// search
		classes.findViewById(R.id.search_view).performClick();
		Activity search = M1.next(classes);
		((EditText) search.findViewById(R.id.search_view)).setText("city");
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		assertEquals(1, ((ListView) search.findViewById(R.id.temp_list)).getAdapter().getCount());
		// custom: added on the custom class's page, listed there
		grid.performItemClick(null, 9, 9);
		Activity custom = M1.next(classes);
		custom.findViewById(R.id.btn_image_right).performClick();
		Activity add = M1.next(custom);
		((EditText) add.findViewById(R.id.radio_name_view)).setText("Mine");
		((EditText) add.findViewById(R.id.radio_url_view)).setText("http://r/mine");
		add.findViewById(R.id.btn_right).performClick();
		grid.performItemClick(null, 9, 9);
		pick(M1.next(classes), 0, "IR:http://r/mine:-:-");
	}
}
