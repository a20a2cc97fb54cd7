/*
 * Endpoints of the settings part on the cloud stand-in: the latest Wi-Fi module firmware of a firmware code
 * (/wifiModule/Lastversion/<code>), answered with its version and the url of its file (named code+version.bin).
 * A test offers a version with SettingsRoutes.firmware.put(code, "V1.1.0"). Also the app's update package
 * (/app.apk, the url the update check names): a few bytes that are no signed package; apkDownloads counts its downloads.
 */
package com.talveren.standin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SettingsRoutes {
	/** Latest firmware version by firmware code; a code not listed is unknown to the server. */
	public static final Map<String, String> firmware = new ConcurrentHashMap<>();

	public static volatile int apkDownloads;

	static void register(CloudServerStandIn s) {
		s.route("/app.apk", (q, b) -> {
			apkDownloads++;
			return "not a signed package".getBytes(java.nio.charset.StandardCharsets.UTF_8);
		});
		s.route("/wifiModule/Lastversion", (q, b) -> {
			String path = b.getString("_path"), code = path.substring(path.lastIndexOf('/') + 1), ver = firmware.get(code);
			return ver == null ? CloudServerStandIn.err(CloudServerStandIn.ERR_API).fluentPut("msg", "No firmware for " + code)
					: CloudServerStandIn.ok().fluentPut("ver", ver).fluentPut("url", "http://" + s.host() + "/firmware/" + code + "+" + ver + ".bin");
		});
	}
}
