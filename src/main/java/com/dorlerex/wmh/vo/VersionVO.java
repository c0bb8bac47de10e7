/*
 * Serializable description of an available update, passed to UpdateVersionActivity as the
 * "version" extra: code is shown in its heading, remarkPath is loaded in its WebView, and apkPath
 * is the address it downloads the package from.
 */
package com.dorlerex.wmh.vo;

import java.io.Serializable;

/**
 * @description 新版本信息
 */
public class VersionVO implements Serializable {

	private static final long serialVersionUID = 1L;
	private String code;
	private String apkPath;
	private String remarkPath;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getApkPath() {
		return apkPath;
	}

	public void setApkPath(String apkPath) {
		this.apkPath = apkPath;
	}

	public String getRemarkPath() {
		return remarkPath;
	}

	public void setRemarkPath(String remarkPath) {
		this.remarkPath = remarkPath;
	}
}
