/*
 * Builds a ConfigVO from string resources, reading the socket address, port, server URL and
 * company key afresh on each loadConfig call.
 */
package com.dorlerex.wmh.tools;

import android.content.Context;

import com.dorlerex.wmh.vo.ConfigVO;
import com.dorlerex.xjykdx.activity.R;

public class ConfigUtil {
	private static ConfigUtil configUtil;

	/**
	 * 从字符串资源中读取基础配置信息
	 */
	public ConfigVO loadConfig(Context ctx){
		ConfigVO vo = new ConfigVO();
		//API提交的服务器
		String socketAddress = ctx.getResources().getString(R.string.socket_address);
		vo.setSocketAddress(socketAddress);
		//服务端口号
		Integer socketProt = Integer.valueOf(ctx.getResources().getString(R.string.socket_port)); 
		vo.setSocketPort(socketProt);
		//公司服务WEB地址
		String serverUrl = ctx.getResources().getString(R.string.server_url);
		vo.setServerUri(serverUrl);
		//公司唯一key值
		String companyKey = ctx.getResources().getString(R.string.company_key); 
		vo.setCompanyKey(companyKey);
		
		return vo;
	}
	
	/**
	 * Created on first use and shared after that.
	 */
	public static synchronized ConfigUtil getInstance(){
		if(configUtil == null){
			configUtil = new ConfigUtil();
		}
		return configUtil;
	}
}
