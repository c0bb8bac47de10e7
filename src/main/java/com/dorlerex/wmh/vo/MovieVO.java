/*
 * Serializable holder for one movie entry: title, page path, image path, contact name and phone,
 * price and a time string, each set or read through plain accessors with no checks or conversion.
 */
package com.dorlerex.wmh.vo;

import java.io.Serializable;

/**
 * @description 电影
 */
public class MovieVO implements Serializable {

	/**
	 * Kept at 1 so serialized copies stay readable after compatible field changes; changing it
	 * makes older serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	private Long id;
	private String htmlPath;
	private String title;
	private String linkman;
	private String linkphone;
	private String imgPath;
	/**
	 * Price is a double and time stays a raw string; neither is formatted or parsed here.
	 */
	private double price;
	private String time;

	public void setId(Long id) {
		this.id = id;
	}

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

	public void setLinkman(String linkman) {
		this.linkman = linkman;
	}

	public String getLinkphone() {
		return linkphone;
	}

	public void setLinkphone(String linkphone) {
		this.linkphone = linkphone;
	}

	public String getImgPath() {
		return imgPath;
	}

	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
