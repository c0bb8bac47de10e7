/*
 * Serializable result of a location fix: time, accuracy radius, latitude, longitude and address.
 */
package com.dorlerex.wmh.vo;

import java.io.Serializable;

/**
 * @description 定位结果
 */
public class LocationVO implements Serializable {

	private static final long serialVersionUID = 1L;
	private String createTime;
	/**
	 * radius is an int and the coordinates are doubles, so all three read as 0 when unset. A zero
	 * position therefore cannot be told apart from a missing one by its value alone.
	 */
	private int radius;
	private double latitude;
	private double longitude;
	private String address;

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public void setRadius(int radius) {
		this.radius = radius;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
