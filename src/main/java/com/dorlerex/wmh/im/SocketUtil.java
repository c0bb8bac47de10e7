/*
 * Builds JSON command objects, each holding a type and company_key from the caller plus an
 * identity for the user. A null user means the caller is not logged in, and five of the six
 * builders then put the imei in account instead of the user's account. getInstance hands out one
 * shared instance, created the first time it is asked for.
 */
package com.dorlerex.wmh.im;

import com.dorlerex.wmh.vo.UserVO;

import org.json.JSONObject;

public class SocketUtil {
	private static SocketUtil socketUtil;
	/**
	 * 通知已读指令
	 */
	public JSONObject getNoticeread(UserVO user, String type, String imei, String companyKey, Long noticeId) throws Exception{
		JSONObject message = new JSONObject();
		// accumulate on a new object just sets the key, because each key here is added once; a
		// repeated key would turn the value into an array.
		message.accumulate("type", type);
		message.accumulate("company_key", companyKey);
		if(user!=null){
			// Unlike the other builders, this one identifies the user by id, and it falls back to
			// an empty string rather than the imei.
			message.accumulate("user_id", user.getId());
		}else{
			message.accumulate("user_id", "");
		}
		message.accumulate("notice_id", noticeId);
		return message;
	}

	/**
	 * 活动已读指令
	 */
	public JSONObject getActivityread(UserVO user, String type, String imei, String companyKey, Long activityId) throws Exception{
		JSONObject message = new JSONObject();
		message.accumulate("type", type);
		message.accumulate("company_key", companyKey);
		if(user!=null){
			message.accumulate("account", user.getAccount());
		}else{
			message.accumulate("account", imei);
		}
		message.accumulate("activity_id", activityId);
		return message;
	}
	/**
	 * 资讯已读指令
	 */
	public JSONObject getNewsread(UserVO user, String type, String imei, String companyKey, Long newsId) throws Exception{
		JSONObject message = new JSONObject();
		message.accumulate("type", type);
		message.accumulate("company_key", companyKey);
		if(user!=null){
			message.accumulate("account", user.getAccount());
		}else{
			message.accumulate("account", imei);
		}
		message.accumulate("news_id", newsId);
		return message;
	}
	
	/**
	 * 消息接收成功通知服务器指令
	 * */
	public JSONObject getMsgok(UserVO user, String type, String imei,String companyKey) throws Exception{
		JSONObject message = new JSONObject();
		message.accumulate("type", type);
		message.accumulate("company_key", companyKey);
		if(user!=null){
			message.accumulate("account", user.getAccount());
		}else{
			message.accumulate("account", imei);
		}
		return message;
	}
	
	/**
	 * Same shape as getMsgok: type, company_key and account only.
	 */
	public JSONObject getRate(UserVO user, String type, String imei,String companyKey) throws Exception{
		JSONObject message = new JSONObject();
		message.accumulate("type", type);
		message.accumulate("company_key", companyKey);
		if(user!=null){
			message.accumulate("account", user.getAccount());
		}else{
			message.accumulate("account", imei);
		}
		return message;
	}
	
	/**
	 * 身份验证指令，未登录时以IMEI码作为账号
	 * */
	public JSONObject getAuth(UserVO user, String type, String imei, String companyKey) throws Exception{
		JSONObject authMessage = new JSONObject();
		authMessage.accumulate("type", type);
		authMessage.accumulate("company_key", companyKey);
		// A logged-in user sends account, password and secret_key with is_login true; an anonymous
		// caller sends the imei with an empty password and secret_key and is_login false.
		if(user!=null){
			authMessage.accumulate("account", user.getAccount());
			authMessage.accumulate("password", user.getPassword());
			authMessage.accumulate("secret_key", user.getSecretKey());
			authMessage.accumulate("is_login", true);
		}else{
			authMessage.accumulate("account", imei);
			authMessage.accumulate("password", "");
			authMessage.accumulate("secret_key", "");
			authMessage.accumulate("is_login", false);
		}
		return authMessage;
	}
	
	/**
	 * 静态初始化
	 * 
	 * @return 返回SocketUtil单例类
	 */
	public static synchronized SocketUtil getInstance() {
		// The method is synchronized, so concurrent first calls cannot create two instances.
		if (socketUtil == null) {
			socketUtil = new SocketUtil();
		}
		return socketUtil;
	}
}
