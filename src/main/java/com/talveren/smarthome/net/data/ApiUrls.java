package com.talveren.smarthome.net.data;

import com.talveren.smarthome.GreeApplaction;

/**
 * API 地址
 */
public class ApiUrls {



	/** 用户登录 **/
	public static final String LOGIN_URL = "/App/UserLogin";
	/** 第三方登录用户 **/
	public static final String LOGIN_3RD_URL = "/User/Verification";
	/** 使用Qq登录用户 **/
	public static final String LOGIN_QQ_URL = "/App/GetUserTokenByOpenId";
	/** 设备列表同步 **/
	public static final String SYNC_USER_DEVICE = "/App/BindDev";
	/** 獲取服務器時間 **/
	public static final String GET_SERVER_TIME_URL = "/App/Time";
	/** 查询设备状态 **/
	public static final String QueryDeviceState = "/App/QueryOnline";
	/** 查询用户下的设备列表 **/
	public static final String GET_USER_BIND_DEVICE_LIST = "/App/GetUserDev";
	/** 反馈 **/
	public static final String FEEDBACK_URL = "/App/Feedback";
	/** 获取用户信息 **/
	public static final String GET_USER_INFO = "/App/UserInfo";
	/** 应用备份数据上传 **/
	public static final String UPLOAD_APP_DATA = "/App/UploadBackup?userId=%1$s&appId=%2$s&t=%3$s&r=%4$s&vc=%5$s&token=%6$s&datVc=%7$s";
	/** 获取app备份信息的列表 **/
	public static final String GET_APP_BACK_LIST = "/App/Backup";
	/** 下载app数据 **/
	public static final String DOWN_APP_DATA = "/App/Backup";
	/** 删除app数据 **/
	public static final String DELETE_CLOUD_BACK = "/App/Backup";
	/** 电话号码注册用户 **/
	public static final String REGISTER_USER = "/App/RegUser";
	/** 邮箱注册用户 **/
	public static final String REGISTER_USER_BY_EMAIL = "/App/RegUserByEmail";
	/** 发送手机验证码 **/
	public static final String SEND_SMS = "/App/SendSms";
	/** 发送邮箱验证码 **/
	public static final String SEND_EMAIL = "/App/SendVerifyEmail";
	/** 验证手机验证码 **/
	public static final String SMS_VERIFY = "/App/SmsVerify";
	/** 验证邮箱验证码 **/
	public static final String EMAIL_VERIFY = "/App/EmailVerify";
	/** 忘记密码--用手机号验证方式 **/
	public static final String FORGET_PASSWORD = "/App/ResetUserPsw";
	/** 忘记密码--用邮箱验证方式 **/
	public static final String EMAIL_FORGET_PASSWORD = "/App/ResetUserPswByEmail";
	/** 修改密码 **/
	public static final String CHNAGE_PASSWORD = "/App/ModUserPsw";
	/** 编辑用户信息 **/
	public static final String EDIT_USER_INFO = "/App/ModUser";

	/** 固件版本检查 **/
	public static final String FIRMWARE_UPDATA_LIST = "/wifiModule/Lastversion/%1$s";

	/**
	 * Joins host and path with no separator, so the path must start with / and the host must not
	 * end with one. For a host value H, getUrl(LOGIN_URL) yields H/App/UserLogin. The static host
	 * field is read on each call, so a changed host applies to the next URL built. Templates such
	 * as UPLOAD_APP_DATA keep their %n$s markers through this call, so String.format can be
	 * applied to the result.
	 */
	public final static String getUrl(String mothed) {
		return GreeApplaction.mRestApiHost + mothed;
	}

	/*****************************S1相关api*******************************/
	/**
	 * 注册 Post
	 */
	public static final String S1_PUSH_REGISTER = "http://%1$s-push.ibroadlink.com/push/register";

	/**
	 * 查询注册 Post
	 */
	public static final String S1_PUSH_REGISTER_QUERY = "http://%1$s-push.ibroadlink.com/push/query";

	/**
	 * ifttt进行云端数据操作 Post
	 */
	public static final String S1_GET_IFTTT_INFO = "http://%1$s-ifttt.ibroadlink.com/sensor/tasklist/downapp";
	/**
	 * The placeholder becomes the leading part of the host name, so String.format(S1_ADD_IFTTT, x)
	 * addresses host x-ifttt under the same domain as the other IFTTT entries.
	 */
	public static final String S1_ADD_IFTTT = "http://%1$s-ifttt.ibroadlink.com/sensor/tasklist/upload";
	public static final String S1_EDIT_IFTTT = "http://%1$s-ifttt.ibroadlink.com/sensor/tasklist/modify";
	/**
	 * Differs from S1_GET_IFTTT_INFO only in its last path segment, download against downapp, so
	 * the two are easy to mix up.
	 */
	public static final String S1_FIR_GET_IFTTT_INFO = "http://%1$s-ifttt.ibroadlink.com/sensor/tasklist/download";

	/**
	 * 获取S1设备的信息
	 */
	public static final String S1_GET_SENSOR_INFO = "http://%1$s-clouddb.ibroadlink.com/sensor/getinfo";

	/**
	 * 获取S1单个传感器的历史记录
	 */
	public static final String S1_GET_HISTORY_INFO = "http://%1$s-clouddb.ibroadlink.com/sensor/history/status";

	/**
	 * 查询传感器的历史数据
	 */
	public static final String S1_GET_HISTORY_INFO2 = "http://%1$s-clouddb.ibroadlink.com/sensor/history/query";

	/**
	 * 获取s1全部传感器的历史记录
	 */
	public static final String S1_GET_ALL_SENSOR_HISTORY_INFO = "http://%1$s-clouddb.ibroadlink.com/sensor/history/allstatus";

	/**
	 * 喜马拉雅获取所有分组
	 */
	public static final String XIMA_GET_CATEGORIES = "http://3rd.ximalaya.com/categories";
	/**
	 * 获取分组下的标签
	 */
	public static final String XIMA_GET_CATEGORIES_TAGS = "http://3rd.ximalaya.com/categories/%1$s/tags";
	/**
	 * 获取分组下的热门专辑
	 */
	public static final String XIMA_GET_CATEGORIES_ALBUMS = "http://3rd.ximalaya.com/categories/%1$s/hot_albums";
	/**
	 * 用户根据条件搜索数据
	 */
	public static final String XIMA_SEARCH_VOICE = "http://3rd.ximalaya.com/search/tracks";
	/**
	 * 搜索专辑
	 */
	public static final String XIMA_SEARCH_ALBUMS = "http://3rd.ximalaya.com/search/albums";

	/**
	 * 网络电台获取所有电台列表
	 */
	public static final String SPK_GET_ALL_RADIO_LIST = "http://ms1.norvidor.com.cn:8090/spkchannel?method=getall";
	/**
	 * 网络电台电台列表更新时间
	 */
	public static final String SPK_GET_NET_RADIO_UPDATE_TIME = "http://ms1.norvidor.com.cn:8090/spkchannel?method=getupdatetime";

	/****************************************M1 API******************************************/
	public static final String M1_VERSION_URL = "http://upgrade.norvidor.com.cn/sw/musicbox/stable/version.html";
}
