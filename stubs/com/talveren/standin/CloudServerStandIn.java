/*
 * Stand-in for the account and device cloud: one plain HTTP server on 127.0.0.1 (JDK httpserver) that answers
 * the app's account endpoints from what it is sent and keeps its state in memory: time, server list, sms and
 * e-mail codes, register, login (QQ too), user info, password change and reset, feedback, device sync, data
 * backups, update check. No SMS or e-mail leaves the machine: a test reads the code sent to a phone or address
 * with lastCode(). Start: CloudServerStandIn s = CloudServerStandIn.start(); s.host() is "127.0.0.1:port";
 * s.stop() ends it. More endpoints: s.route(path, handler); a handler finds the path asked for in body "_path".
 */
package com.talveren.standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CloudServerStandIn {
	/** Answers one request: query string (may be null) and body (JSON object, empty when none); returns the JSON to send. */
	public interface Route {
		Object answer(String query, JSONObject body);
	}

	// error codes as the app's APIErrParseEntity reads them
	public static final int OK = 200, ERR_API = 400, ERR_JSON = 401, ERR_TOKEN = 402, NOT_UPLOAD = 405, LOGIN_FAILED = 411,
			USER_NOT_EXIST = 412, SMS_NOT_MATCHED = 10401, SMS_TIME_OUT = 10402, PHONE_REGISTERED = 10403,
			USERNAME_REGISTERED = 10404, EMAIL_NOT_MATCHED = 10501, EMAIL_TIME_OUT = 10502, EMAIL_REGISTERED = 10503,
			ERR_PWD = 10504;

	private static final Map<String, String> lastCodes = new ConcurrentHashMap<>();
	private static final SecureRandom random = new SecureRandom();

	private static class Code {
		String target, code;
		boolean verified;
	}

	private static class Account {
		long uid;
		String uname, tel, email, psw, nickName, openId;
		final Map<String, JSONObject> devs = new LinkedHashMap<>();
		final Map<Long, JSONObject> backups = new LinkedHashMap<>();
	}

	private static final ThreadLocal<com.sun.net.httpserver.Headers> headers = new ThreadLocal<>();
	private final HttpServer server;
	private final Map<String, Route> routes = new ConcurrentHashMap<>();
	private final Map<Long, Code> codes = new HashMap<>();
	private final List<Account> accounts = new ArrayList<>();
	private final Map<String, Account> tokens = new HashMap<>();
	private final List<JSONObject> feedbacks = new ArrayList<>();
	private long nextId = 1000;
	/** Version the update check reports; the app offers an update when it is above its own (165). */
	public int appVersion = 165;

	private CloudServerStandIn() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::serve);
		route("/App/Time", (q, b) -> ok().fluentPut("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
		route("/api/getServer_v1", (q, b) -> new JSONArray().fluentAdd(new JSONObject().fluentPut("id", 1)
				.fluentPut("name", "Local").fluentPut("disHost", host()).fluentPut("apiHost", host())));
		route("/App/SendSms", (q, b) -> sendCode(b.getString("tel"), "smsId"));
		route("/App/SendVerifyEmail", (q, b) -> sendCode(b.getString("email"), "emailId"));
		route("/App/SmsVerify", (q, b) -> verify(b.getLongValue("smsId"), b.getString("smsVc"), SMS_NOT_MATCHED, SMS_TIME_OUT));
		route("/App/EmailVerify", (q, b) -> verify(b.getLongValue("emailId"), b.getString("emailVc"), EMAIL_NOT_MATCHED, EMAIL_TIME_OUT));
		route("/App/IsAccountDetailAvailable", (q, b) -> ok().fluentPut("IsUnameAvailable", find(b.getString("uname")) == null)
				.fluentPut("IsTelAvailable", find(b.getString("tel")) == null).fluentPut("IsEmailAvailable", find(b.getString("email")) == null));
		route("/App/RegUser", (q, b) -> register(b, b.getString("tel"), null, b.getLongValue("smsId"), true));
		route("/App/RegUserByEmail", (q, b) -> register(b, null, b.getString("email"), b.getLongValue("emailId"), false));
		route("/App/UserLogin", (q, b) -> login(b));
		route("/App/GetUserTokenByOpenId", (q, b) -> qqLogin(b));
		route("/App/UserInfo", (q, b) -> userInfo(b));
		route("/App/ModUser", (q, b) -> modUser(b));
		route("/App/ModUserPsw", (q, b) -> modPsw(b));
		route("/App/ResetUserPsw", (q, b) -> resetPsw(b, find(b.getString("tel")), b.getLongValue("smsId"), SMS_NOT_MATCHED));
		route("/App/ResetUserPswByEmail", (q, b) -> resetPsw(b, find(b.getString("email")), b.getLongValue("emailId"), EMAIL_NOT_MATCHED));
		route("/App/Feedback", (q, b) -> feedback(b));
		route("/App/BindDev", (q, b) -> bindDev(b));
		route("/App/GetUserDev", (q, b) -> getUserDev(b));
		route("/App/UploadBackup", (q, b) -> uploadBackup(query(q), b));
		route("/App/Backup", (q, b) -> backup(b));
		Route update = (q, b) -> new JSONObject().fluentPut("Version", appVersion).fluentPut("Updates", "版本 " + appVersion + "：修复问题，设备刷新更快")
				.fluentPut("EnUpdates", "Version " + appVersion + ": fixes, faster device refresh")
				.fluentPut("Url", "http://" + host() + "/app.apk");
		route("/VendorUeasy/CheckAppUpdate", update);
		route("/Ueasy/CheckAppUpdate", update);
		BroadlinkRoutes.register(this);
		MusicRoutes.register(this);
		SettingsRoutes.register(this);
		SensorRoutes.register(this);
		server.start();
	}

	public static CloudServerStandIn start() throws IOException {
		return new CloudServerStandIn();
	}

	public void stop() {
		server.stop(0);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** "127.0.0.1:port", the value to point the app's server addresses at. */
	public String host() {
		return "127.0.0.1:" + getPort();
	}

	/** Serves path (and any path under it) with handler; replaces an earlier one. */
	public void route(String path, Route handler) {
		routes.put(path, handler);
	}

	/** A header of the request being answered (for routes whose callers send their fields as headers). */
	public static String header(String name) {
		return headers.get() == null ? null : headers.get().getFirst(name);
	}

	/** The last verification code sent to a phone number or e-mail address, or null. */
	public static String lastCode(String telOrEmail) {
		return lastCodes.get(telOrEmail);
	}

	private void serve(HttpExchange ex) throws IOException {
		String uri = ex.getRequestURI().toString(), query = uri.indexOf('?') < 0 ? null : uri.substring(uri.indexOf('?') + 1);
		String path = (query == null ? uri : uri.substring(0, uri.indexOf('?'))).replaceAll("/+", "/");
		Object answer;
		Route route = null;
		for (String p = path; route == null && p.length() > 0; p = p.substring(0, Math.max(0, p.lastIndexOf('/')))) {
			route = routes.get(p);
		}
		if (route == null) {
			answer = null;
		} else {
			InputStream in = ex.getRequestBody();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			in.transferTo(buf);
			String text = buf.toString(StandardCharsets.UTF_8).trim();
			JSONObject body;
			try {
				body = text.startsWith("{") ? JSON.parseObject(text)
						: new JSONObject().fluentPut("_raw", buf.toByteArray()).fluentPut("_type", ex.getRequestHeaders().getFirst("Content-Type"))
								.fluentPut("_headers", ex.getRequestHeaders());
			} catch (RuntimeException e) {
				body = null;
			}
			if (body == null) {
				answer = err(ERR_JSON);
			} else {
				body.put("_path", path);
				synchronized (this) {
					headers.set(ex.getRequestHeaders());
					answer = route.answer(query, body);
				}
			}
		}
		byte[] out = answer == null ? "{}".getBytes(StandardCharsets.UTF_8)
				: (answer instanceof byte[] ? (byte[]) answer : JSON.toJSONString(answer).getBytes(StandardCharsets.UTF_8));
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(answer == null ? 404 : 200, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	public static JSONObject ok() {
		return new JSONObject().fluentPut("r", OK);
	}

	public static JSONObject err(int code) {
		return new JSONObject().fluentPut("r", code);
	}

	public static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private Account find(String nameTelOrEmail) {
		if (nameTelOrEmail == null || nameTelOrEmail.isEmpty()) {
			return null;
		}
		for (Account a : accounts) {
			if (nameTelOrEmail.equals(a.uname) || nameTelOrEmail.equals(a.tel) || nameTelOrEmail.equalsIgnoreCase(String.valueOf(a.email))) {
				return a;
			}
		}
		return null;
	}

	private Account byToken(JSONObject b) {
		Account a = tokens.get(b.getString("token"));
		return a != null && a.uid == b.getLongValue("uid") ? a : null;
	}

	private JSONObject sendCode(String target, String idName) {
		if (target == null || target.isEmpty()) {
			return err(ERR_API);
		}
		Code c = new Code();
		c.target = target;
		c.code = String.format("%06d", random.nextInt(1000000));
		long id = ++nextId;
		codes.put(id, c);
		lastCodes.put(target, c.code);
		return ok().fluentPut(idName, id);
	}

	private JSONObject verify(long id, String code, int notMatched, int timeOut) {
		Code c = codes.get(id);
		if (c == null) {
			return err(timeOut);
		}
		if (!c.code.equals(code)) {
			return err(notMatched);
		}
		c.verified = true;
		return ok();
	}

	/** true when code id was verified for target; the code is used up. */
	private boolean useCode(long id, String target) {
		Code c = codes.get(id);
		if (c == null || !c.verified || !c.target.equalsIgnoreCase(target)) {
			return false;
		}
		codes.remove(id);
		return true;
	}

	// an account without e-mail or phone answers them empty, not missing
	private JSONObject loginResult(Account a) {
		String token = md5(a.uid + "_" + random.nextLong());
		tokens.put(token, a);
		return ok().fluentPut("uid", a.uid).fluentPut("uname", a.uname).fluentPut("token", token).fluentPut("alive", 3600 * 24 * 30)
				.fluentPut("email", a.email == null ? "" : a.email).fluentPut("tel", a.tel == null ? "" : a.tel);
	}

	// A phone registers with a verified sms code; an e-mail with a verified code when its emailId is one the server
	// sent, else as the app's register-without-verify flow does.
	private JSONObject register(JSONObject b, String tel, String email, long codeId, boolean phone) {
		String uname = b.getString("uname"), psw = b.getString("psw");
		if (uname == null || uname.isEmpty() || psw == null || (phone ? tel == null : email == null)) {
			return err(ERR_API);
		}
		if (find(uname) != null) {
			return err(USERNAME_REGISTERED);
		}
		if (find(phone ? tel : email) != null) {
			return err(phone ? PHONE_REGISTERED : EMAIL_REGISTERED);
		}
		if ((phone || codes.containsKey(codeId)) && !useCode(codeId, phone ? tel : email)) {
			return err(phone ? SMS_NOT_MATCHED : EMAIL_NOT_MATCHED);
		}
		Account a = new Account();
		a.uid = ++nextId;
		a.uname = uname;
		a.tel = tel;
		a.email = email;
		a.psw = psw;
		accounts.add(a);
		return loginResult(a);
	}

	// psw = MD5(stored + t), the stored value being MD5(MD5(password) + password)
	private JSONObject login(JSONObject b) {
		Account a = find(b.getString("user"));
		if (a == null || a.psw == null) {
			return err(USER_NOT_EXIST);
		}
		if (!md5(a.psw + b.getString("t")).equals(b.getString("psw"))) {
			return err(LOGIN_FAILED);
		}
		return loginResult(a);
	}

	private JSONObject qqLogin(JSONObject b) {
		String openId = b.getString("openid");
		if (openId == null || openId.isEmpty()) {
			return err(ERR_API);
		}
		for (Account a : accounts) {
			if (openId.equals(a.openId)) {
				return loginResult(a);
			}
		}
		Account a = new Account();
		a.uid = ++nextId;
		a.uname = "QQ" + a.uid;
		a.openId = openId;
		a.nickName = b.getString("nname");
		accounts.add(a);
		return loginResult(a);
	}

	private JSONObject userInfo(JSONObject b) {
		Account a = byToken(b);
		if (a == null) {
			return err(ERR_TOKEN);
		}
		return ok().fluentPut("uid", a.uid).fluentPut("uname", a.uname).fluentPut("tel", a.tel).fluentPut("email", a.email)
				.fluentPut("nickName", a.nickName).fluentPut("qqOpenId", a.openId);
	}

	// a changed phone or e-mail needs its verified code
	private JSONObject modUser(JSONObject b) {
		Account a = byToken(b);
		if (a == null) {
			return err(ERR_TOKEN);
		}
		String tel = empty(b.getString("tel")), email = empty(b.getString("email"));
		boolean newTel = tel != null && !tel.equals(a.tel), newEmail = email != null && !email.equalsIgnoreCase(String.valueOf(a.email));
		if (newTel && find(tel) != null) {
			return err(PHONE_REGISTERED);
		}
		if (newEmail && find(email) != null) {
			return err(EMAIL_REGISTERED);
		}
		if (newTel && !useCode(b.getLongValue("smsId"), tel)) {
			return err(SMS_NOT_MATCHED);
		}
		if (newEmail && !useCode(b.getLongValue("emailId"), email)) {
			return err(EMAIL_NOT_MATCHED);
		}
		if (newTel) {
			a.tel = tel;
		}
		if (newEmail) {
			a.email = email;
		}
		if (empty(b.getString("nickName")) != null) {
			a.nickName = b.getString("nickName");
		}
		return ok();
	}

	private static String empty(String s) {
		return s == null || s.isEmpty() ? null : s;
	}

	private JSONObject modPsw(JSONObject b) {
		Account a = byToken(b);
		if (a == null) {
			return err(ERR_TOKEN);
		}
		if (a.psw == null || !a.psw.equals(b.getString("psw")) || b.getString("newPsw") == null) {
			return err(ERR_PWD);
		}
		a.psw = b.getString("newPsw");
		return ok();
	}

	private JSONObject resetPsw(JSONObject b, Account a, long codeId, int notMatched) {
		if (a == null) {
			return err(USER_NOT_EXIST);
		}
		String target = b.containsKey("tel") ? b.getString("tel") : b.getString("email");
		if (!useCode(codeId, target)) {
			return err(notMatched);
		}
		if (b.getString("newPsw") == null) {
			return err(ERR_API);
		}
		a.psw = b.getString("newPsw");
		return ok();
	}

	private JSONObject feedback(JSONObject b) {
		if (byToken(b) == null) {
			return err(ERR_TOKEN);
		}
		feedbacks.add(b);
		return ok();
	}

	// devices are kept per account by mac; a device sent again replaces the stored one
	private JSONObject bindDev(JSONObject b) {
		Account a = byToken(b);
		if (a == null) {
			return err(ERR_TOKEN);
		}
		JSONArray devs = b.getJSONArray("devs");
		if (devs != null) {
			for (int i = 0; i < devs.size(); i++) {
				JSONObject d = devs.getJSONObject(i);
				if (d != null && d.getString("mac") != null) {
					a.devs.put(d.getString("mac"), d);
				}
			}
		}
		return ok();
	}

	private JSONObject getUserDev(JSONObject b) {
		Account a = byToken(b);
		if (a == null) {
			return err(ERR_TOKEN);
		}
		return ok().fluentPut("devs", new JSONArray(new ArrayList<Object>(a.devs.values())));
	}
	static Map<String, String> query(String q) {
		Map<String, String> m = new HashMap<>();
		if (q != null) {
			for (String kv : q.split("&")) {
				int i = kv.indexOf('=');
				m.put(i < 0 ? kv : kv.substring(0, i), i < 0 ? "" : java.net.URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
			}
		}
		return m;
	}

	// the backup file is the first part of the multipart body
	private JSONObject uploadBackup(Map<String, String> q, JSONObject b) {
		Account a = tokens.get(q.get("token"));
		if (a == null || !String.valueOf(a.uid).equals(q.get("userId"))) {
			return err(ERR_TOKEN);
		}
		byte[] raw = (byte[]) b.get("_raw");
		String type = b.getString("_type");
		if (raw == null || type == null || !type.contains("boundary=")) {
			return err(ERR_API);
		}
		String data = new String(raw, StandardCharsets.ISO_8859_1), boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
		int start = data.indexOf("\r\n\r\n", data.indexOf(boundary)) + 4, end = data.indexOf("\r\n" + boundary, start);
		if (start < 4 || end < 0) {
			return err(ERR_API);
		}
		long oid = ++nextId;
		a.backups.put(oid, new JSONObject().fluentPut("oid", oid).fluentPut("ctime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()))
				.fluentPut("fsize", end - start).fluentPut("data", data.substring(start, end).getBytes(StandardCharsets.ISO_8859_1)));
		return ok();
	}

	// action getList, delFile or getFile (answers the file itself)
	private Object backup(JSONObject b) {
		Account a = byToken(b);
		if (a == null) {
			return err(ERR_TOKEN);
		}
		String action = b.getString("action");
		if ("getList".equals(action)) {
			JSONArray list = new JSONArray();
			for (JSONObject o : a.backups.values()) {
				list.add(new JSONObject().fluentPut("oid", o.get("oid")).fluentPut("ctime", o.get("ctime")).fluentPut("fsize", o.get("fsize")));
			}
			return ok().fluentPut("backups", list);
		}
		JSONObject o = a.backups.get(b.getLongValue("backupId"));
		if (o == null) {
			return err(NOT_UPLOAD);
		}
		if ("delFile".equals(action)) {
			a.backups.remove(b.getLongValue("backupId"));
			return ok();
		}
		return "getFile".equals(action) ? o.get("data") : err(ERR_API);
	}
}
