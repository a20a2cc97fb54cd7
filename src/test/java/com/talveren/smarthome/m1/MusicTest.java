package com.talveren.smarthome.m1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;

import com.talveren.common.interfaces.OnSingleClickListener;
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

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

/** The M1's music sources from its bind screen: net radio, the audio platform and the music open platform (and its
 * sign-in), from the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MusicTest extends M1 {
	static final String BOX = "{'status':'pause','source':'source1','value':'" + MusicRoutes.M1_FIRMWARE + "'}";

	static Activity sources() throws Exception {
		return next(open(BOX), R.id.btn_bound_shortcut);
	}

	static Activity search(Activity a, String key) throws Exception {
		Activity search = next(a, R.id.search_view);
		type(search, key);
		return search;
	}

	/** Types key into the search field and sends it. */
	static void type(Activity search, String key) {
		EditText text = search.findViewById(R.id.search_view);
		text.setText(key);
		text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	/** Waits until the requests sent so far are answered and shown (the app's tasks run one after another). */
	static void answered() throws Exception {
		boolean[] done = new boolean[1];
		AsyncTask.SERIAL_EXECUTOR.execute(() -> done[0] = true);
		await(() -> done[0]);
		ShadowLooper.idleMainLooper();
	}

	static int count(Activity a, int id) {
		return ((AdapterView<?>) a.findViewById(id)).getCount();
	}

	@Test
	public void netRadioByAreaClassSearchCustom() throws Exception {
		Activity classes = next(sources(), R.id.layout_net_source);
		AdapterView<?> grid = classes.findViewById(R.id.radio_classify_view);
		await(() -> grid.getCount() == 10 && !ShadowDialog.getLatestDialog().isShowing());
		grid.performItemClick(null, 0, 0);
		Activity areas = next(classes);
		row(areas, R.id.listview, 0);
		Activity northCity = next(areas);
		assertEquals(3, count(northCity, R.id.source_listview));
		bind(northCity, R.id.source_listview, 0, "IR:http://radio.example/ch1:-:-");
		grid.performItemClick(null, 2, 2);
		Activity music = next(classes);
		assertEquals(2, count(music, R.id.source_listview));
		bind(music, R.id.source_listview, 0, "IR:http://radio.example/ch3:-:-");
		Activity search = next(classes, R.id.search_view);
		((EditText) search.findViewById(R.id.search_view)).setText("city");
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		assertEquals(2, count(search, R.id.temp_list));
		((EditText) search.findViewById(R.id.search_view)).setText("opera");
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		assertEquals(0, count(search, R.id.temp_list));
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
		Activity sources = sources();
		// shown for firmware 43 and up, as the home screen found it
		await(() -> GreeApplaction.mSettingUnit.getM1LocalVersion(MAC) > 0);
		Activity categories = next(sources, R.id.layout_xima);
		row(categories, R.id.radio_listview, 0);
		Activity tags = next(categories);
		row(tags, R.id.xiam1_collect_layout, 0);
		Activity pop = next(tags);
		await(() -> count(pop, R.id.albumslist) == 2);
		bind(pop, R.id.albumslist, 0, "XIMALAYA:{\"feature\":1,\"id\":77}");
		Activity search = search(categories, "hill");
		bind(search, R.id.albumslist, 0, "XIMALAYA:{\"feature\":1,\"id\":79}");
		search.findViewById(R.id.btn_voice).performClick();
		bind(search, R.id.albumslist, 0, "XIMALAYA:{\"feature\":2,\"id\":791}");
	}

	@Test
	public void xiamiRanksRadioCollectionsSearch() throws Exception {
		Activity xiami = next(sources(), R.id.layout_xiami_source);
		bind(next(xiami, R.id.layout_rank), R.id.xiam1_collect_layout, 0, "XIAMI:{\"feature\":4,\"str\":\"weekly_top\"}");
		bind(next(xiami, R.id.layout_radio), R.id.xiam1_collect_layout, 0, "XIAMI:{\"feature\":1,\"id\":3,\"index\":31}");
		bind(next(xiami, R.id.layout_collect), R.id.xiam1_collect_layout, 0, "XIAMI:{\"feature\":2,\"id\":55}");
		Activity search = search(xiami, "rain");
		await(() -> count(search, R.id.listview) == 2);
		bind(search, R.id.listview, 0, "XIAMI:{\"feature\":12,\"id\":66}");
		type(search, "zebra");
		answered();
		assertEquals(0, count(search, R.id.listview));
	}

	@Test
	public void xiamiSignInAndMyCollections() throws Exception {
		Activity xiami = next(sources(), R.id.layout_xiami_source);
		// a code the sign-in page did not issue is refused
		Activity auth = next(xiami, R.id.layout_my_music);
		WebView page = (WebView) ((ViewGroup) auth.findViewById(R.id.body)).getChildAt(0);
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, XiaMiWebAuthActivity.REDIRECT_URI + "?code=c1");
		await(auth::isFinishing);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(auth).getResultCode());
		// the page's own link is taken (tapped again after the double-tap guard's time)
		Thread.sleep(OnSingleClickListener.MIN_CLICK_DELAY);
		Activity signIn = next(xiami, R.id.layout_my_music);
		WebView signInPage = (WebView) ((ViewGroup) signIn.findViewById(R.id.body)).getChildAt(0);
		String url = shadowOf(signInPage).getLastLoadedUrl();
		assertTrue(url.startsWith("http://" + StandIns.cloud.host() + "/authorize?"));
		String html = new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
		shadowOf(signInPage).getWebViewClient().shouldOverrideUrlLoading(signInPage, html.split("href=\"")[1].split("\"")[0]);
		await(signIn::isFinishing);
		shadowOf(xiami).receiveResult(signIn.getIntent(), Activity.RESULT_OK, shadowOf(signIn).getResultIntent());
		bind(next(next(xiami), R.id.layout_collect), R.id.xiam1_collect_layout, 0, "XIAMI:{\"feature\":2,\"id\":57}");
	}
}
