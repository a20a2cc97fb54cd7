package com.talveren.smarthome.m1;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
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

/** The music open platform: ranks, radio, recommended collections and song search; a pick is bound to the box. */
@RunWith(RobolectricTestRunner.class)
public class XiamiTest {
	@Before
	public void setUp() throws Exception {
		StandIns.start();
	}

	@After
	public void tearDown() {
		StandIns.stop();
	}

	static void give(String method, String data) {
		MusicRoutes.give(StandIns.cloud, "/router/rest?method=alibaba.xiami.api." + method, JSON.parse("{'user_get_response':{'data':" + data + "}}"));
	}

	/** Picks row 0 of list (once it shows) and binds it to the box's first source; waits until the box holds url. */
	static void bind(Activity screen, int list, String url) throws Exception {
		ShadowLooper.idleMainLooper();
		AdapterView<?>[] rows = new AdapterView<?>[1];
		M1.await(() -> (rows[0] = screen.findViewById(list)) != null && rows[0].getCount() == 1, 5000);
		rows[0].performItemClick(null, 0, 0);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		M1.await(() -> M1.box.m1.getJSONArray("map").getJSONObject(0).getString("url").equals("XIAMI:" + url), 5000);
	}

	@Test
	public void ranksRadioCollectionsSearch() throws Exception {
		give("rank.index.get", "[{'category':'Hot','items':[{'title':'Top 100','type':'hot100','object_id':1}]}]");
		give("radio.info", "[{'type_id':3,'type_name':'Moods','radios':[{'name':'Calm','id':31}]}]");
		give("collect.recommend.get", "{'collects':[{'collect_name':'Picks','list_id':'55'}]}");
		give("search.songs.get", "{'songs':{'data':[{'song_name':'Love','song_id':'66'}]}}");
		Activity home = M1.open("{'status':'pause','source':'source1'}");
		home.findViewById(R.id.btn_bound_shortcut).performClick();
		Activity sources = M1.next(home);
		sources.findViewById(R.id.layout_xiami_source).performClick();
		Activity xiami = M1.next(sources);
		xiami.findViewById(R.id.layout_rank).performClick();
		bind(M1.next(xiami), R.id.xiam1_collect_layout, "{\"feature\":4,\"str\":\"hot100\"}");
		xiami.findViewById(R.id.layout_radio).performClick();
		bind(M1.next(xiami), R.id.xiam1_collect_layout, "{\"feature\":1,\"id\":3,\"index\":31}");
		xiami.findViewById(R.id.layout_collect).performClick();
		bind(M1.next(xiami), R.id.xiam1_collect_layout, "{\"feature\":2,\"id\":55}");
		xiami.findViewById(R.id.search_view).performClick();
		Activity search = M1.next(xiami);
		EditText key = search.findViewById(R.id.search_view);
		key.setText("love");
		key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		bind(search, R.id.listview, "{\"feature\":12,\"id\":66}");
		assertTrue(MusicRoutes.sent.get("/router/rest").contains("key=love"));
	}
}
