package com.talveren.smarthome.m1;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.talveren.smarthome.GreeApplaction;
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

/** The audio platform: categories, a category's tags and albums, search of albums and tracks; a pick is bound to the box. */
@RunWith(RobolectricTestRunner.class)
public class XimaTest {
	@Before
	public void setUp() throws Exception {
		StandIns.start();
	}

	@After
	public void tearDown() {
		StandIns.stop();
	}

	static void give(String path, String json) {
		MusicRoutes.give(StandIns.cloud, path, JSON.parse(json));
	}

	/** Picks row 0 of list (once it shows) and binds it to the box's first source; waits until the box holds url. */
	static void bind(Activity screen, int list, String url) throws Exception {
		ShadowLooper.idleMainLooper();
		AdapterView<?> rows = screen.findViewById(list);
		M1.await(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1, 5000);
		rows.performItemClick(null, 0, 0);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		M1.await(() -> M1.box.m1.getJSONArray("map").getJSONObject(0).getString("url").equals("XIMALAYA:" + url), 5000);
	}

	@Test
	public void browseAndSearch() throws Exception {
		give("/sw/musicbox/stable/version.html", "{'version':'1.0.0.43-1','url':'http://fw/43.bin'}");
		give("/categories", "{'ret':0,'categories':[{'id':2,'title':'Music'}]}");
		give("/categories/2/tags", "{'ret':0,'tags':[{'name':'Pop'}]}");
		give("/categories/2/hot_albums", "{'ret':0,'page':1,'total_count':1,'albums':[{'id':77,'title':'Hits'}]}");
		give("/search/albums", "{'ret':0,'page':1,'total_count':1,'albums':[{'id':88,'title':'Found'}]}");
		give("/search/tracks", "{'ret':0,'page':1,'total_count':1,'tracks':[{'id':99,'title':'Track'}]}");
		Activity home = M1.open("{'status':'pause','source':'source1','value':'1.0.0.43-1'}");
		// the platform shows for firmware 43 and up, as the home screen found it
		M1.await(() -> GreeApplaction.mSettingUnit.getM1LocalVersion(M1.MAC) > 0, 5000);
		home.findViewById(R.id.btn_bound_shortcut).performClick();
		Activity sources = M1.next(home);
		sources.findViewById(R.id.layout_xima).performClick();
		Activity categories = M1.next(sources);
		M1.await(() -> ((AdapterView<?>) categories.findViewById(R.id.radio_listview)).getCount() == 1, 5000);
		((AdapterView<?>) categories.findViewById(R.id.radio_listview)).performItemClick(null, 0, 0);
		Activity tags = M1.next(categories);
		AdapterView<?> tagGrid = tags.findViewById(R.id.xiam1_collect_layout);
		M1.await(() -> tagGrid.getCount() == 1, 5000);
		tagGrid.performItemClick(null, 0, 0);
		bind(M1.next(tags), R.id.albumslist, "{\"feature\":1,\"id\":77}");

		categories.findViewById(R.id.search_view).performClick();
		Activity search = M1.next(categories);
		EditText key = search.findViewById(R.id.search_view);
		key.setText("found");
		key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		bind(search, R.id.albumslist, "{\"feature\":1,\"id\":88}");
		search.findViewById(R.id.btn_voice).performClick();
		bind(search, R.id.albumslist, "{\"feature\":2,\"id\":99}");
	}
}
