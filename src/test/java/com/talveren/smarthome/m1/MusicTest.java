package com.talveren.smarthome.m1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;

import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.StandIns;
import com.talveren.smarthome.activity.thirdpart.XiaMiWebAuthActivity;
import com.talveren.standin.MusicRoutes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The M1's music sources from its bind screen: net radio, the audio platform and the music open platform (and its
 * sign-in), from the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MusicTest extends M1 {
	static final String BOX = "{'status':'pause','source':'source1','value':'1.0.0.43-1'}";

	static Activity sources() throws Exception {
		return next(open(BOX), R.id.btn_bound_shortcut);
	}

	static Activity search(Activity a, String key) throws Exception {
		Activity search = next(a, R.id.search_view);
		EditText text = search.findViewById(R.id.search_view);
		text.setText(key);
		text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		return search;
	}

	@Test
	public void netRadioByAreaClassSearchCustom() throws Exception {
		give("/spkchannel?method=getupdatetime", "{'code':200,'updatetime':'2026-12-01'}");
		give("/spkchannel?method=getall", "{'code':200,'areainfo':[{'ChannelAreas':'Beijing','ChannelEnAreas':'Beijing','ChannelNative':'1'}],"
				+ "'channelinfo':[{'ChannelName':'City FM','ChannelEnName':'City FM','ChannelAddress':'http://r/city','ChannelEnAreas':'Beijing','ChannelType':'6'},"
				+ "{'ChannelName':'Jazz','ChannelEnName':'Jazz','ChannelAddress':'http://r/jazz','ChannelEnAreas':'Paris','ChannelType':'3'}]}");
		Activity classes = next(sources(), R.id.layout_net_source);
		AdapterView<?> grid = classes.findViewById(R.id.radio_classify_view);
		await(() -> grid.getCount() == 10 && !ShadowDialog.getLatestDialog().isShowing());
		grid.performItemClick(null, 0, 0);
		Activity areas = next(classes);
		row(areas, R.id.listview, 0);
		bind(next(areas), R.id.source_listview, 0, "IR:http://r/city:-:-");
		grid.performItemClick(null, 2, 2);
		bind(next(classes), R.id.source_listview, 0, "IR:http://r/jazz:-:-");
		Activity search = next(classes, R.id.search_view);
		((EditText) search.findViewById(R.id.search_view)).setText("city");
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		assertEquals(1, ((AdapterView<?>) search.findViewById(R.id.temp_list)).getCount());
		grid.performItemClick(null, 9, 9);
		Activity add = next(next(classes), R.id.btn_image_right);
		((EditText) add.findViewById(R.id.radio_name_view)).setText("Mine");
		((EditText) add.findViewById(R.id.radio_url_view)).setText("http://r/mine");
		add.findViewById(R.id.btn_right).performClick();
		grid.performItemClick(null, 9, 9);
		bind(next(classes), R.id.source_listview, 0, "IR:http://r/mine:-:-");
	}

	@Test
	public void ximalayaBrowseAndSearch() throws Exception {
		give("/sw/musicbox/stable/version.html", "{'version':'1.0.0.43-1','url':'http://fw/43.bin'}");
		give("/categories", "{'ret':0,'categories':[{'id':2,'title':'Music'}]}");
		give("/categories/2/tags", "{'ret':0,'tags':[{'name':'Pop'}]}");
		give("/categories/2/hot_albums", "{'ret':0,'page':1,'total_count':1,'albums':[{'id':77,'title':'Hits'}]}");
		give("/search/albums", "{'ret':0,'page':1,'total_count':1,'albums':[{'id':88,'title':'Found'}]}");
		give("/search/tracks", "{'ret':0,'page':1,'total_count':1,'tracks':[{'id':99,'title':'Track'}]}");
		Activity sources = sources();
		// shown for firmware 43 and up, as the home screen found it
		await(() -> GreeApplaction.mSettingUnit.getM1LocalVersion(MAC) > 0);
		Activity categories = next(sources, R.id.layout_xima);
		row(categories, R.id.radio_listview, 0);
		Activity tags = next(categories);
		row(tags, R.id.xiam1_collect_layout, 0);
		bind(next(tags), R.id.albumslist, 0, "XIMALAYA:{\"feature\":1,\"id\":77}");
		Activity search = search(categories, "found");
		bind(search, R.id.albumslist, 0, "XIMALAYA:{\"feature\":1,\"id\":88}");
		search.findViewById(R.id.btn_voice).performClick();
		bind(search, R.id.albumslist, 0, "XIMALAYA:{\"feature\":2,\"id\":99}");
	}

	@Test
	public void xiamiRanksRadioCollectionsSearch() throws Exception {
		String api = "/router/rest?method=alibaba.xiami.api.", data = "{'user_get_response':{'data':";
		give(api + "rank.index.get", data + "[{'category':'Hot','items':[{'title':'Top','type':'hot100','object_id':1}]}]}}");
		give(api + "radio.info", data + "[{'type_id':3,'type_name':'Moods','radios':[{'name':'Calm','id':31}]}]}}");
		give(api + "collect.recommend.get", data + "{'collects':[{'collect_name':'Picks','list_id':'55'}]}}}");
		give(api + "search.songs.get", data + "{'songs':{'data':[{'song_name':'Love','song_id':'66'}]}}}}");
		Activity xiami = next(sources(), R.id.layout_xiami_source);
		bind(next(xiami, R.id.layout_rank), R.id.xiam1_collect_layout, 0, "XIAMI:{\"feature\":4,\"str\":\"hot100\"}");
		bind(next(xiami, R.id.layout_radio), R.id.xiam1_collect_layout, 0, "XIAMI:{\"feature\":1,\"id\":3,\"index\":31}");
		bind(next(xiami, R.id.layout_collect), R.id.xiam1_collect_layout, 0, "XIAMI:{\"feature\":2,\"id\":55}");
		bind(search(xiami, "love"), R.id.listview, 0, "XIAMI:{\"feature\":12,\"id\":66}");
		assertTrue(MusicRoutes.sent.get("/router/rest").contains("key=love"));
	}

	@Test
	public void xiamiSignInAndMyCollections() throws Exception {
		give("/token", "{'access_token':'tok1'}");
		give("/router/rest?method=alibaba.xiami.api.library.collects.get", "{'user_get_response':{'data':{'collects':[{'list_id':'57'}]}}}");
		Activity xiami = next(sources(), R.id.layout_xiami_source);
		Activity auth = next(xiami, R.id.layout_my_music);
		WebView page = (WebView) ((ViewGroup) auth.findViewById(R.id.body)).getChildAt(0);
		assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("http://" + StandIns.cloud.host() + "/authorize?"));
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, XiaMiWebAuthActivity.REDIRECT_URI + "?code=c1");
		await(auth::isFinishing);
		assertTrue(MusicRoutes.sent.get("/token").contains("code=c1"));
		shadowOf(xiami).receiveResult(auth.getIntent(), Activity.RESULT_OK, shadowOf(auth).getResultIntent());
		bind(next(next(xiami), R.id.layout_collect), R.id.xiam1_collect_layout, 0, "XIAMI:{\"feature\":2,\"id\":57}");
		assertTrue(MusicRoutes.sent.get("/router/rest").contains("session=tok1"));
	}
}
