/*
 * Stand-in part for the radio channel server, the M1 firmware version page and the music services (the audio
 * platform's categories, tags, albums and search; the music open platform's gateway and its sign-in): a plain
 * stand-in that holds a small made-up catalogue of its own (CATALOGUE) and computes each answer from the request:
 * the radio list and its update time by method; a category's tags, a tag's albums and a search's albums or tracks
 * one page (PAGE) at a time; the gateway's ranks, radios, collections and searches (entries whose names hold the
 * key) by method; the authorize page issues a code, /token trades an issued code (once) for a session, and the
 * "my" lists (library.*) answer only a session given out. The M1 version page offers M1_FIRMWARE.
 */
package com.talveren.standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class MusicRoutes {
	/** The latest M1 firmware, offered by the version page. */
	public static final String M1_FIRMWARE = "1.0.0.44-2";
	/** Albums or tracks a page of the audio platform holds. */
	public static final int PAGE = 20;
	/** Radio areas (ChannelNative 1 at home, 2 abroad) and channels by area and class (ChannelType); the audio
	 * platform's categories with their tags, albums by category and tag with their tracks; the music platform's
	 * ranks, radios, collections (the recommended ones and the signed-in user's), songs, artists and albums. */
	private static final JSONObject CATALOGUE = JSON.parseObject("{'updatetime':'2026-01-15 08:00:00',"
			+ "'areainfo':[" + area("North City", 1) + "," + area("River Town", 1) + "," + area("Far Coast", 2) + "],"
			+ "'channelinfo':[" + channel(1, "North City News", "North City", 4) + "," + channel(2, "North City Traffic", "North City", 9)
			+ "," + channel(3, "Maple Music", "North City", 3) + "," + channel(4, "River Town Sports", "River Town", 7)
			+ "," + channel(5, "River Town Talk", "River Town", 6) + "," + channel(6, "Old Stage Stories", "River Town", 8)
			+ "," + channel(7, "Harbor Jazz", "Far Coast", 3) + "," + channel(8, "Coast Business", "Far Coast", 5) + "],"
			+ "'categories':[{'id':2,'title':'Music','tags':['Pop','Folk']},{'id':3,'title':'Stories','tags':['Bedtime']}],"
			+ "'albums':[{'id':77,'title':'Sunny Hits','category':2,'tags':'Pop','tracks':[{'id':701,'title':'Morning Sun'},{'id':702,'title':'Blue Sky'}]},"
			+ "{'id':78,'title':'Pop Parade','category':2,'tags':'Pop','tracks':[{'id':781,'title':'Paper Kite'}]},"
			+ "{'id':79,'title':'Hill Tunes','category':2,'tags':'Folk','tracks':[{'id':791,'title':'Green Hill'}]},"
			+ "{'id':88,'title':'Sleepy Forest','category':3,'tags':'Bedtime','tracks':[{'id':881,'title':'The Quiet Owl'},{'id':882,'title':'Moon Boat'}]}],"
			+ "'ranks':[{'category':'Charts','items':[{'title':'Weekly Top','type':'weekly_top','object_id':1},{'title':'New Arrivals','type':'new_arrivals','object_id':2}]}],"
			+ "'radios':[{'type_id':3,'type_name':'Moods','radios':[{'name':'Calm','id':31},{'name':'Lively','id':32}]},"
			+ "{'type_id':4,'type_name':'Styles','radios':[{'name':'Acoustic','id':41}]}],"
			+ "'collects':[{'list_id':'55','collect_name':'Rainy Day Picks'},{'list_id':'56','collect_name':'Road Trip'},{'list_id':'57','collect_name':'Quiet Evenings'}],"
			+ "'recommended':['55','56'],'library':['57','92'],"
			+ "'songs':[{'song_id':'66','song_name':'Rain on the Roof'},{'song_id':'67','song_name':'After the Rain'},{'song_id':'68','song_name':'Summer Road'}],"
			+ "'artists':[{'artist_id':'81','artist_name':'The Pebbles'},{'artist_id':'82','artist_name':'Nora Lane'}],"
			+ "'xiami_albums':[{'album_id':'91','album_name':'Pebble Songs'},{'album_id':'92','album_name':'Quiet Rooms'}]}");
	private static final SecureRandom random = new SecureRandom();

	private static String area(String name, int nativeArea) {
		return "{'ChannelAreas':'" + name + "','ChannelEnAreas':'" + name + "','ChannelNative':'" + nativeArea + "'}";
	}

	private static String channel(int id, String name, String area, int type) {
		return "{'ChannelID':" + id + ",'ChannelName':'" + name + "','ChannelEnName':'" + name + "','ChannelAddress':'http://radio.example/ch" + id
				+ "','ChannelEnAreas':'" + area + "','ChannelType':'" + type + "','ChannelAvailable':'1'}";
	}

	static void register(CloudServerStandIn s) {
		Set<String> codes = ConcurrentHashMap.newKeySet(), sessions = ConcurrentHashMap.newKeySet();
		s.route("/spkchannel", (q, b) -> {
			String method = params(q, b).get("method");
			JSONObject ok = new JSONObject().fluentPut("code", 200);
			if ("getupdatetime".equals(method)) {
				return ok.fluentPut("updatetime", CATALOGUE.get("updatetime"));
			}
			return "getall".equals(method) ? ok.fluentPut("areainfo", CATALOGUE.get("areainfo")).fluentPut("channelinfo", CATALOGUE.get("channelinfo"))
					: new JSONObject().fluentPut("code", 400).fluentPut("msg", "unknown method " + method);
		});
		s.route("/sw/musicbox/stable/version.html", (q, b) -> new JSONObject().fluentPut("version", M1_FIRMWARE)
				.fluentPut("update", "Steadier playback.").fluentPut("url", "http://" + s.host() + "/firmware/musicbox-" + M1_FIRMWARE + ".bin"));
		s.route("/categories", (q, b) -> categories(b.getString("_path"), params(q, b)));
		s.route("/search", (q, b) -> search(b.getString("_path"), params(q, b)));
		s.route("/router/rest", (q, b) -> gateway(params(q, b), sessions));
		// the sign-in page: a link back to the app's redirect address with a code issued for it
		s.route("/authorize", (q, b) -> {
			String redirect = params(q, b).get("redirect_uri"), code = Long.toHexString(random.nextLong());
			if (redirect == null) {
				return "<html><body>No redirect address.</body></html>".getBytes(StandardCharsets.UTF_8);
			}
			codes.add(code);
			return ("<html><body><p>Let " + params(q, b).get("client_id") + " use your music library?</p><a href=\"" + redirect + "?code=" + code
					+ "\">Allow</a></body></html>").getBytes(StandardCharsets.UTF_8);
		});
		s.route("/token", (q, b) -> {
			String code = params(q, b).get("code");
			if (code == null || !codes.remove(code)) {
				return new JSONObject().fluentPut("error", "invalid_grant").fluentPut("error_description", "code not issued or used");
			}
			String session = Long.toHexString(random.nextLong());
			sessions.add(session);
			return new JSONObject().fluentPut("access_token", session).fluentPut("token_type", "Bearer").fluentPut("expires_in", 86400);
		});
	}

	/** /categories, /categories/{id}/tags and /categories/{id}/hot_albums (of a tag, a page). */
	private static JSONObject categories(String path, Map<String, String> p) {
		String[] parts = path.split("/");
		if (parts.length == 2) {
			JSONArray list = new JSONArray();
			for (Object c : CATALOGUE.getJSONArray("categories")) {
				list.add(new JSONObject().fluentPut("id", ((JSONObject) c).get("id")).fluentPut("title", ((JSONObject) c).get("title")));
			}
			return new JSONObject().fluentPut("ret", 0).fluentPut("categories", list);
		}
		JSONObject category = null;
		for (Object c : CATALOGUE.getJSONArray("categories")) {
			category = ((JSONObject) c).getString("id").equals(parts[2]) ? (JSONObject) c : category;
		}
		if (category == null || parts.length != 4) {
			return new JSONObject().fluentPut("ret", 404).fluentPut("msg", "no such category");
		}
		if (parts[3].equals("tags")) {
			JSONArray tags = new JSONArray();
			for (Object t : category.getJSONArray("tags")) {
				tags.add(new JSONObject().fluentPut("name", t));
			}
			return new JSONObject().fluentPut("ret", 0).fluentPut("tags", tags);
		}
		JSONArray albums = new JSONArray();
		for (Object a : CATALOGUE.getJSONArray("albums")) {
			JSONObject album = (JSONObject) a;
			if (album.get("category").equals(category.get("id")) && (p.get("tag") == null || p.get("tag").equals(album.getString("tags")))) {
				albums.add(new JSONObject().fluentPut("id", album.get("id")).fluentPut("title", album.get("title")).fluentPut("tags", album.get("tags")));
			}
		}
		return page(albums, "albums", p);
	}

	/** /search/albums and /search/tracks: those whose titles hold q, a page. */
	private static JSONObject search(String path, Map<String, String> p) {
		boolean tracks = path.endsWith("/tracks");
		JSONArray found = new JSONArray();
		for (Object a : CATALOGUE.getJSONArray("albums")) {
			JSONObject album = (JSONObject) a;
			for (Object o : tracks ? album.getJSONArray("tracks") : new JSONArray().fluentAdd(album)) {
				if (holds(((JSONObject) o).getString("title"), p.get("q"))) {
					found.add(new JSONObject().fluentPut("id", ((JSONObject) o).get("id")).fluentPut("title", ((JSONObject) o).get("title")));
				}
			}
		}
		return page(found, tracks ? "tracks" : "albums", p);
	}

	private static JSONObject page(JSONArray all, String name, Map<String, String> p) {
		int page = Math.max(1, p.get("page") == null ? 1 : Integer.parseInt(p.get("page")));
		int from = Math.min(all.size(), (page - 1) * PAGE);
		return new JSONObject().fluentPut("ret", 0).fluentPut("page", page).fluentPut("total_count", all.size())
				.fluentPut(name, new JSONArray(all.subList(from, Math.min(all.size(), from + PAGE))));
	}

	/** The music platform's gateway: its answer by method, in the user_get_response envelope. */
	private static JSONObject gateway(Map<String, String> p, Set<String> sessions) {
		String method = String.valueOf(p.get("method")).replace("alibaba.xiami.api.", ""), key = p.get("key");
		Object data;
		if (method.startsWith("library.") && !sessions.contains(p.get("session"))) {
			return new JSONObject().fluentPut("error_response", new JSONObject().fluentPut("code", 27).fluentPut("msg", "Invalid session"));
		}
		switch (method) {
		case "rank.index.get":
			data = CATALOGUE.get("ranks");
			break;
		case "radio.info":
			data = CATALOGUE.get("radios");
			break;
		case "collect.recommend.get":
			data = new JSONObject().fluentPut("collects", among("collects", "list_id", CATALOGUE.getJSONArray("recommended")));
			break;
		case "library.collects.get":
			data = new JSONObject().fluentPut("collects", among("collects", "list_id", CATALOGUE.getJSONArray("library")));
			break;
		case "library.albums.get":
			data = new JSONObject().fluentPut("albums", among("xiami_albums", "album_id", CATALOGUE.getJSONArray("library")));
			break;
		case "search.songs.get":
			data = new JSONObject().fluentPut("songs", new JSONObject().fluentPut("data", named("songs", "song_name", key)));
			break;
		case "search.artists.get":
			data = new JSONObject().fluentPut("artists", named("artists", "artist_name", key));
			break;
		case "search.albums.get":
			data = new JSONObject().fluentPut("albums", named("xiami_albums", "album_name", key));
			break;
		case "search.collects.get":
			data = new JSONObject().fluentPut("collects", named("collects", "collect_name", key));
			break;
		default:
			return new JSONObject().fluentPut("error_response", new JSONObject().fluentPut("code", 22).fluentPut("msg", "Invalid method"));
		}
		return new JSONObject().fluentPut("user_get_response", new JSONObject().fluentPut("data", data));
	}

	private static JSONArray among(String list, String id, JSONArray ids) {
		JSONArray out = new JSONArray();
		for (Object o : CATALOGUE.getJSONArray(list)) {
			if (ids.contains(((JSONObject) o).getString(id))) {
				out.add(o);
			}
		}
		return out;
	}

	private static JSONArray named(String list, String name, String key) {
		JSONArray out = new JSONArray();
		for (Object o : CATALOGUE.getJSONArray(list)) {
			if (holds(((JSONObject) o).getString(name), key)) {
				out.add(o);
			}
		}
		return out;
	}

	private static boolean holds(String name, String key) {
		return key != null && !key.isEmpty() && name.toLowerCase().contains(key.toLowerCase());
	}

	/** The query's fields and the form body's. */
	private static Map<String, String> params(String query, JSONObject b) {
		String form = b.containsKey("_raw") ? new String((byte[]) b.get("_raw"), StandardCharsets.UTF_8) : "";
		return CloudServerStandIn.query((query == null ? "" : query) + "&" + form);
	}
}
