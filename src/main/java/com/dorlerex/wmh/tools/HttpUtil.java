/*
 * Sends form-encoded or multipart POST requests to the configured server address followed by a
 * method name, and returns the response body as a string or null. Before each request, a loader
 * refreshes the shared fields from Setting and the stored user: company key, server address,
 * version code, account and secret key. The request methods then read those fields, so the loader
 * must run first. Every public method is synchronized because they all write the same fields and
 * the shared httpRequest. Exceptions inside the request block are caught and printed, so a failed
 * or non-200 request gives null.
 */
package com.dorlerex.wmh.tools;

import android.content.Context;

import com.dorlerex.wmh.Global;
import com.dorlerex.wmh.setting.Setting;
import com.dorlerex.wmh.vo.ConfigVO;
import com.dorlerex.wmh.vo.FormFileVO;
import com.dorlerex.wmh.vo.UserVO;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class HttpUtil {

	/**
	 * These credential and address fields are refreshed by reloadUser or loadUser before each
	 * request. They are shared across calls, so they are only written and read inside the
	 * synchronized methods.
	 */
	private String company_key;
	private String mjsServerUri;
	private String secret_key;
	private String account;
	private String code;
	/**
	 * A new request replaces this on every form-encoded post. It is kept as a field, so only the
	 * synchronized methods touch it.
	 */
	private HttpPost httpRequest;
	private ConfigVO config;

	private Context ctx;

	public HttpUtil(Context ctx) {
		this.ctx = ctx;
		// The config is loaded once here. Each reload reads the server address and company key
		// from this same object.
		config = ConfigUtil.getInstance().loadConfig(ctx);
		Setting.setSettings(ctx);
	}

	/**
	 * @Methods Name reloadUser
	 * @return void
	 */
	private void reloadUser() {
		// This is the silent loader. When no user is stored, account and secret key become empty
		// strings and the request still goes out with them.
		Setting.setSettings(this.ctx);
		company_key = this.config.getCompanyKey();
		mjsServerUri = this.config.getServerUri();
		code = Setting.getVersionCode();
		// 加载用户信息
		UserVO userVO = Setting.getUser();
		if (null != userVO) {
			account = userVO.getAccount();
			secret_key = userVO.getSecretKey();
		} else {
			account = "";
			secret_key = "";

		}
	}

	/**
	 * This matches reloadUser, except that a missing user also shows a toast and opens the login
	 * screen. The calling request still continues afterwards with empty credentials.
	 */
	private void loadUser() {
		Setting.setSettings(this.ctx);
		company_key = this.config.getCompanyKey();
		mjsServerUri = this.config.getServerUri();
		code = Setting.getVersionCode();
		// 加载用户信息
		UserVO userVO = Setting.getUser();
		if (null != userVO) {
			account = userVO.getAccount();
			secret_key = userVO.getSecretKey();
		} else {
			account = "";
			secret_key = "";
			ToastUtil.show(ctx, "请先登录");
			WindowsUtil.getInstance().goLoginActivity(ctx);
		}
	}

	/**
	 * Sends only the caller's library code and the JSON parameters, with no account credentials.
	 * reloadUser still runs because it sets the server address used in the URL.
	 */
	public synchronized String postControl(String methodName, JSONObject paramObj, String libcode) {
		reloadUser();

		String sResult = null;
		// The URL is the base address joined directly to methodName with no separator, so any
		// slash must already be in one of them.
		httpRequest = new HttpPost(mjsServerUri + methodName);
		Global.log("POST请求", "地址：" + mjsServerUri + methodName);
		Global.log("POST请求", "参数：" + paramObj.toString());
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		try {
			params.add(new BasicNameValuePair("code", libcode));
			params.add(new BasicNameValuePair("param", paramObj.toString()));
			httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse httpResponse = new org.apache.http.impl.client.DefaultHttpClient().execute(httpRequest);
			// Only status 200 reads the body. Any other status leaves sResult null, the same as a
			// thrown exception.
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				sResult = EntityUtils.toString(httpResponse.getEntity());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sResult;
	}
	
	/**
	 * Posts a JSON array with the full credential set, form-encoded as UTF-8 in the order
	 * company_key, secret_key, account, code, param.
	 */
	public synchronized String post(String methodName, JSONArray paramObj) {
		reloadUser();

		String sResult = null;
		httpRequest = new HttpPost(mjsServerUri + methodName);
		Global.log("POST请求", "方法名：" + mjsServerUri + methodName);
		Global.log("POST请求", "参数：" + paramObj.toString());
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		try {
			params.add(new BasicNameValuePair("company_key", company_key));
			params.add(new BasicNameValuePair("secret_key", secret_key));
			params.add(new BasicNameValuePair("account", account));
			params.add(new BasicNameValuePair("code", code));
			params.add(new BasicNameValuePair("param", paramObj.toString()));
			httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse httpResponse = new org.apache.http.impl.client.DefaultHttpClient().execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				sResult = EntityUtils.toString(httpResponse.getEntity());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sResult;
	}

	/**
	 * 
	 * 传递保密
	 * 
	 * @Methods Name post
	 * @param methodName
	 * @param paramObj
	 * @return String
	 */
	public synchronized String post(String methodName, JSONObject paramObj) {
		// Works like the array version but takes a JSON object, and it also logs the result, which
		// may be null.
		reloadUser();

		String sResult = null;
		httpRequest = new HttpPost(mjsServerUri + methodName);
		Global.log("POST请求", "地址：" + mjsServerUri + methodName);
		Global.log("POST请求", "参数：" + paramObj.toString());
		Global.log("POST请求", "company_key：" + company_key);

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		try {

			params.add(new BasicNameValuePair("secret_key", secret_key));
			params.add(new BasicNameValuePair("company_key", company_key));
			params.add(new BasicNameValuePair("account", account));
			params.add(new BasicNameValuePair("code", code));
			params.add(new BasicNameValuePair("param", paramObj.toString()));
			httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse httpResponse = new org.apache.http.impl.client.DefaultHttpClient().execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				sResult = EntityUtils.toString(httpResponse.getEntity());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Global.log("result", sResult);
		return sResult;
	}

	/**
	 * 
	 * 传递保密
	 * 
	 * @Methods Name post
	 * @param methodName
	 * @param paramObj
	 * @param flag
	 * @return String
	 */
	public synchronized String post(String methodName, JSONObject paramObj, boolean flag) {
		// A true flag uses loadUser, which opens the login screen when no user is stored. A false
		// flag uses the silent reloadUser. In both cases the request is sent.
		if (flag) {
			loadUser();
		} else {
			reloadUser();
		}

		String sResult = null;
		httpRequest = new HttpPost(mjsServerUri + methodName);
		Global.log("POST请求", "地址：" + mjsServerUri + methodName);
		Global.log("POST请求", "参数：" + paramObj.toString());
		Global.log("POST请求", "company_key：" + company_key);

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		try {

			params.add(new BasicNameValuePair("secret_key", secret_key));
			params.add(new BasicNameValuePair("company_key", company_key));
			params.add(new BasicNameValuePair("account", account));
			params.add(new BasicNameValuePair("code", code));
			params.add(new BasicNameValuePair("param", paramObj.toString()));
			httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse httpResponse = new org.apache.http.impl.client.DefaultHttpClient().execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				sResult = EntityUtils.toString(httpResponse.getEntity());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sResult;
	}

	/**
	 * @Methods Name post
	 * @param methodName
	 * @param paramObj
	 * @param files
	 * @return String
	 */
	public synchronized String post(String methodName, JSONObject paramObj, FormFileVO[] files) {
		// Always uses loadUser, so a missing user triggers the login redirect before the upload
		// starts.
		loadUser();
		String result = null;
		// The body is split on this boundary, so the boundary must not occur inside any field
		// value or file data.
		String BOUNDARY = "---------7d4a6d158c9";
		String MULTIPART_FORM_DATA = "multipart/form-data";
		URL uri;
		HttpURLConnection conn = null;
		BufferedReader reader = null;
		try {
			uri = new URL(mjsServerUri + methodName);
			Global.log("上传文件POST", "方法名：" + mjsServerUri + methodName);
			Global.log("上传文件POST", "参数：" + paramObj.toString());
			conn = (HttpURLConnection) uri.openConnection();
			// The connect timeout is 60 s and the read timeout is 30 s. A timeout lands in the
			// catch and the method returns null.
			conn.setConnectTimeout(60000);
			conn.setReadTimeout(30000);

			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");

			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("Content-Type", MULTIPART_FORM_DATA + "; boundary=" + BOUNDARY);
			StringBuilder params = new StringBuilder();
			StringBuffer ftype = new StringBuffer();
			// Each text part is written as --boundary, CRLF, a Content-Disposition header, a blank
			// line, the value, then CRLF. Values are concatenated as they are, so a null field is
			// written as the text null.
			params.append("--" + BOUNDARY + "\r\n").append("Content-Disposition: form-data;name=\"code\"" + "\r\n\r\n").append(code + "\r\n");
			params.append("--" + BOUNDARY + "\r\n").append("Content-Disposition: form-data;name=\"company_key\"" + "\r\n\r\n").append(company_key + "\r\n");
			params.append("--" + BOUNDARY + "\r\n").append("Content-Disposition: form-data;name=\"secret_key\"" + "\r\n\r\n").append(secret_key + "\r\n");
			params.append("--" + BOUNDARY + "\r\n").append("Content-Disposition: form-data;name=\"account\"" + "\r\n\r\n").append(account + "\r\n");
			params.append("--" + BOUNDARY + "\r\n").append("Content-Disposition: form-data;name=\"param\"" + "\r\n\r\n").append(paramObj.toString() + "\r\n");
			if (ftype.length() > 0) {
				String sftype = ftype.substring(0, ftype.lastIndexOf(","));
				Global.log("上传文件POST", "文件类型是:"+sftype); 
				params.append("--" + BOUNDARY + "\r\n").append("Content-Disposition: form-data;name=\"ftypes\"" + "\r\n\r\n").append(sftype + "\r\n");
			}
			// All text fields go out in one write, before any file.
			DataOutputStream outStream = new DataOutputStream(conn.getOutputStream());
			outStream.write(params.toString().getBytes());
			// Each file part repeats the boundary header with the form name, file name and content
			// type, then writes the raw bytes and a CRLF. A null files array throws here, ends in
			// the catch, and the method returns null.
			for (FormFileVO file : files) {
				StringBuilder split = new StringBuilder();
				split.append("--");
				split.append(BOUNDARY);
				split.append("\r\n");
				split.append("Content-Disposition: form-data;name=\"" + file.getFormname() + "\";filename=\"" + file.getFilname() + "\"\r\n");
				split.append("Content-Type: " + file.getContentType() + "\r\n\r\n");
				outStream.write(split.toString().getBytes());
				System.out.println("............................" + file.getContentType() + "...........................");
				System.out.println("............................" + file.getData().length + "...........................");
				outStream.write(file.getData(), 0, file.getData().length);
				outStream.write("\r\n".getBytes());
			}
			// The closing boundary carries two trailing dashes to mark the end of the body.
			byte[] end_data = ("--" + BOUNDARY + "--\r\n").getBytes();// 定义最后数据分隔线
			outStream.write(end_data);
			outStream.flush();

			int responseCode = conn.getResponseCode();
			System.out.println("------------------------------------------------请求的状态CODE是:" + responseCode);

			// A non-200 code is turned into an exception so that it takes the same catch path and
			// the method returns null.
			if (responseCode != HttpURLConnection.HTTP_OK) {
				throw new RuntimeException("请求url失败");
			}
			InputStream is = conn.getInputStream();
			reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			// Only the first line of the response is returned, so anything after the first newline
			// is dropped.
			result = reader.readLine();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Disconnect and close run on success and failure alike. A close failure is printed,
			// not thrown.
			if (conn != null) {
				conn.disconnect();
			}
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

}
