/*
 * Wraps a Base64 library for UTF-8 strings behind a lazily created, synchronized singleton. Both
 * methods return "" for null or empty input, and also on any exception after printing its stack
 * trace.
 */
package com.dorlerex.wmh.tools;

import android.text.TextUtils;

import it.sauronsoftware.base64.Base64;

/**
 * Base64编码
 *
 */
public class Base64Util {
	private static Base64Util base64Util;
	
	public synchronized static Base64Util getInstance(){
		if(base64Util == null){
			base64Util = new Base64Util();
		}
		return base64Util;
	}
	
	/**
	 * 解码字符串
	 */
	public String decode(String content){
		String result = "";
		try{
			if(!TextUtils.isEmpty(content)){
				// Spaces are turned back into '+', a Base64 character that can arrive as a space.
				String temp = content.replaceAll(" ", "+");
				result = Base64.decode(temp,"UTF-8");
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 编码字符串
	 */
	public String encode(String content){
		String result = "";
		try{
			if(!TextUtils.isEmpty(content)){
				result = Base64.encode(content,"UTF-8");
				
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return result;
	}
}
