/*
 * Stand-in part for the radio channel server, the M1 firmware version page and the music services (the audio
 * platform's categories, tags, albums and search; the music open platform's gateway and its sign-in): a plain
 * stand-in that answers each address with what it was given. give(s, "/path", answer) serves a path (and those
 * under it); "/path?method=m" serves one method of a path (the query's or the form body's "method" field).
 */
package com.talveren.standin;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MusicRoutes {
	private static final Map<String, Object> given = new ConcurrentHashMap<>();
	/** The last body each of these paths was sent (the form of the sign-in and the gateway), by path. */
	public static final Map<String, String> sent = new ConcurrentHashMap<>();

	static void register(CloudServerStandIn s) {
		given.clear();
		for (String path : new String[] { "/spkchannel", "/router/rest", "/token", "/categories", "/search" }) {
			route(s, path);
		}
	}

	public static void give(CloudServerStandIn s, String key, Object answer) {
		given.put(key, answer);
		route(s, key.contains("?") ? key.substring(0, key.indexOf('?')) : key);
	}

	private static void route(CloudServerStandIn s, String path) {
		s.route(path, (q, b) -> {
			String form = b.containsKey("_raw") ? new String((byte[]) b.get("_raw"), StandardCharsets.UTF_8) : "";
			sent.put(path, form);
			String method = field(q, "method");
			Object answer = given.get(path + "?method=" + (method != null ? method : field(form, "method")));
			return answer != null ? answer : given.get(path);
		});
	}

	private static String field(String form, String name) {
		for (String kv : form == null ? new String[0] : form.split("&")) {
			if (kv.startsWith(name + "=")) {
				return java.net.URLDecoder.decode(kv.substring(name.length() + 1), StandardCharsets.UTF_8);
			}
		}
		return null;
	}
}
