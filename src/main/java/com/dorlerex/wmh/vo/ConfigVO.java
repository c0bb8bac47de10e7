/*
 * Serializable holder for connection settings: a socket address and port, a server URI and a
 * company key, each with a getter and setter.
 */
package com.dorlerex.wmh.vo;

import java.io.Serializable;

/**
 * @description 基础配置（字符串资源）
 */
public class ConfigVO implements Serializable {

	private static final long serialVersionUID = 1L;
	private String socketAddress;
	/**
	 * Integer rather than int, so an unset port is null, and unboxing it to an int throws
	 * NullPointerException.
	 */
	private Integer socketPort;
	private String serverUri;
	private String companyKey;

	public String getSocketAddress() {
		return socketAddress;
	}

	public void setSocketAddress(String socketAddress) {
		this.socketAddress = socketAddress;
	}

	public Integer getSocketPort() {
		return socketPort;
	}

	public void setSocketPort(Integer socketPort) {
		this.socketPort = socketPort;
	}

	public String getServerUri() {
		return serverUri;
	}

	public void setServerUri(String serverUri) {
		this.serverUri = serverUri;
	}

	public String getCompanyKey() {
		return companyKey;
	}

	public void setCompanyKey(String companyKey) {
		this.companyKey = companyKey;
	}
}
