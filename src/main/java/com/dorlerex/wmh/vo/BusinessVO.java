/*
 * Serializable holder for a nearby-business record. It has text fields for the page path, title,
 * image, contact and address, map coordinates as doubles, and a distance kept as text.
 */
package com.dorlerex.wmh.vo;

import java.io.Serializable;

/**
 * @description 周边商户
 */
public class BusinessVO implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * This is the kind of path WebviewUtil.getBusiness accepts. A relative path gets web_address
	 * in front; a full http or https address is used as it is.
	 */
	private String htmlPath;
	private String title;
	private String imgPath;
	private String linkman;
	private String linkphone;
	private String address;
	/**
	 * The coordinates are primitive doubles, so an unset position reads as 0.0 and cannot be told
	 * apart from a real zero coordinate.
	 */
	private double lng;
	private double lat;
	/**
	 * The distance is stored as the text that was set. It is not worked out from lng and lat here.
	 */
	private String distance;
	private String createDate;
	private String type;

	public String getHtmlPath() {
		return htmlPath;
	}

	public void setHtmlPath(String htmlPath) {
		this.htmlPath = htmlPath;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}

	public void setLinkman(String linkman) {
		this.linkman = linkman;
	}

	public String getLinkphone() {
		return linkphone;
	}

	public void setLinkphone(String linkphone) {
		this.linkphone = linkphone;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public void setType(String type) {
		this.type = type;
	}
}
