/*
 * Serializable holder for a food-ordering entry: name, page path, address, contact, preview image,
 * type and a numeric score.
 */
package com.dorlerex.wmh.vo;

import java.io.Serializable;

/**
 * @description 订餐
 */
public class DingCanVO implements Serializable {

	private static final long serialVersionUID = 1L;
	private Long id;
	private String name;
	/**
	 * htmlPath may be relative or a full address. WebviewUtil.getDingcan adds web_address in front
	 * only when it is relative.
	 */
	private String htmlPath;
	private String address;
	private String linkman;
	private String linkphone;
	private String viewImg;
	private String type;
	/**
	 * score is a primitive double, so an unset score reads as 0.0.
	 */
	private double score;

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHtmlPath() {
		return htmlPath;
	}

	public void setHtmlPath(String htmlPath) {
		this.htmlPath = htmlPath;
	}

	public void setAddress(String address) {
		this.address = address;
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

	public String getViewImg() {
		return viewImg;
	}

	public void setViewImg(String viewImg) {
		this.viewImg = viewImg;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public double getScore() {
		return score;
	}

	public void setScore(double score) {
		this.score = score;
	}
}
