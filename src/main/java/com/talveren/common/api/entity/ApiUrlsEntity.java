package com.talveren.common.api.entity;

/**
 * @filename 域名
 * 
 */
public class ApiUrlsEntity {

	public static final String
		 M1_VERSION_URL    = "http://upgrade.norvidor.com.cn/sw/musicbox/stable/version.html",   // M1版本升级版本信息
		 LOGIN_URL = "/App/UserLogin",//用户登录
		 LOGIN_QQ_URL= "/App/GetUserTokenByOpenId",//登陆QQ
		 REGISTER_USER = "/App/RegUser",//使用手机号注册用户
		 REGISTER_USER_BY_EMAIL = "/App/RegUserByEmail",//使用邮箱注册用户
		 SMS_VERIFY = "/App/SmsVerify",//手机验证码校验
		 SEND_SMS = "/App/SendSms",//下发手机验证码
		 SEND_EMAIL = "/App/SendVerifyEmail",//下发邮箱验证码
		 EMAIL_VERIFY = "/App/EmailVerify",//邮箱验证码校验
		 FORGET_PASSWORD = "/App/ResetUserPsw",//使用手机号校验放忘密码
		 EMAIL_FORGET_PASSWORD = "/App/ResetUserPswByEmail",//使用邮箱找回密码
		 CHNAGE_PASSWORD = "/App/ModUserPsw",//使用原密码修改用户密码
		 NEW_CHNAGE_PASSWORD = "/App/EmailAccountVerify",//使用邮箱原密码修改用户密码
		 EDIT_USER_INFO = "/App/ModUser",//更新用户信息
		 GET_USER_INFO = "/App/UserInfo",//获取用户信息
		 GET_SERVER_TIME_URL = "/App/Time",//获取系统时间
		 GET_ISACCOUNTAVAILABLE = "/App/IsAccountAvailable",//获取用户名，邮箱，手机号是否被注册
		 GET_ISACCOUNTDetailAVAILABLE = "/App/IsAccountDetailAvailable",//获取用户名，邮箱，手机号是否被注册;返回细节
		 FEEDBACK_URL = "/App/Feedback",//反馈
		 SYNC_USER_DEVICE = "/App/BindDev",//绑定设备
		 GET_USER_BIND_DEVICE_LIST = "/App/GetUserDev",//获取用户绑定的设备列表
		 UPLOAD_APP_DATA = "/App/UploadBackup?userId=%1$s&appId=%2$s&t=%3$s&r=%4$s&vc=%5$s&token=%6$s&datVc=%7$s",	 //应用数据云端备份上传
		 DELETE_CLOUD_BACK = "/App/Backup",//应用数据云端备份删除
		 DOWN_APP_DATA = "/App/Backup",//应用数据云端备份下载/应用更新
		 GET_APP_BACK_LIST = "/App/Backup",//获取备份列表
		 LOGIN_3RD_URL = "/User/Verification",//第三方登录接口
		 FIRMWARE_UPDATA_LIST = "/wifiModule/Lastversion/%1$s",//固件升级信息
		 QueryServersList = "http://global.servers.example/api/getServer_v1?csId=%1$s&lang=%2$s",//设备服务器列表
		 QueryDeviceState= "/App/QueryOnline",//在线状态查询
		 SPK_GET_ALL_RADIO_LIST = "http://ms1.norvidor.com.cn:8090/spkchannel?method=getall",//获取所有电台列表
		 SPK_GET_NET_RADIO_UPDATE_TIME ="http://ms1.norvidor.com.cn:8090/spkchannel?method=getupdatetime",//更新电台列表更新时间接口
		 XIMA_GET_CATEGORIES = "http://3rd.ximalaya.com/categories",//获取分类列表
		 XIMA_GET_CATEGORIES_ALBUMS = "http://3rd.ximalaya.com/categories/%1$s/hot_albums",//根据专辑类型ID获取分类热门专辑列表
		 XIMA_GET_CATEGORIES_TAGS = "http://3rd.ximalaya.com/categories/%1$s/tags",//根据专辑类型ID获取该类型下的热门标签
		 XIMA_SEARCH_ALBUMS = "http://3rd.ximalaya.com/search/albums",//根据关键字搜索专辑列表
		 XIMA_SEARCH_VOICE = "http://3rd.ximalaya.com/search/tracks",//根据关键字搜索声音列表
		 S1_GET_SENSOR_INFO = "http://%1$s-clouddb.ibroadlink.com/sensor/getinfo",//获取传感器信息
		 S1_GET_HISTORY_INFO = "http://%1$s-clouddb.ibroadlink.com/sensor/history/status",//获取传感器信息变化历史
		 S1_GET_HISTORY_INFO2 = "http://%1$s-clouddb.ibroadlink.com/sensor/history/query",//获取传感器信息变化历史
		 S1_GET_ALL_SENSOR_HISTORY_INFO = "http://%1$s-clouddb.ibroadlink.com/sensor/history/allstatus",//获取所有传感器状态
		 S1_PUSH_REGISTER_QUERY = "http://%1$s-push.ibroadlink.com/push/query",//查询是否注册了推送 
		 S1_PUSH_REGISTER = "http://%1$s-push.ibroadlink.com/push/register",//注册消息推送
		 S1_GET_IFTTT_INFO = "http://%1$s-ifttt.ibroadlink.com/sensor/tasklist/downapp",//获取IFTTT列表
		 S1_FIR_GET_IFTTT_INFO = "http://%1$s-ifttt.ibroadlink.com/sensor/tasklist/download",//获取IFTTT列表
		 S1_ADD_IFTTT = "http://%1$s-ifttt.ibroadlink.com/sensor/tasklist/upload",//添加IFTTT列表
		 S1_EDIT_IFTTT = "http://%1$s-ifttt.ibroadlink.com/sensor/tasklist/modify";//修改IFTTT列表
		
		 /** host:port that all server addresses are pointed at when set (system property talveren.server), e.g. a local stand-in */
		 public static String serverOverride = System.getProperty("talveren.server");

		 /** The url with its host replaced by serverOverride, when that is set. */
		 public static String local(String url){
			 if(serverOverride==null||serverOverride.length()==0||!url.startsWith("http://")){
				 return url;
			 }
			 int end=url.indexOf('/',7);
			 return "http://"+serverOverride+(end<0?"":url.substring(end));
		 }

		 public static String getUrl(String svr,String url){
			 return local("http://"+svr+url); 
		 }
		 
			public static String getTestTimeUrl(String server,String url){
				return local("http://"+server+url);
			}
}
