/*
 * Serializable holder for a convenience-information entry: address, image path, page path, title,
 * contact, type and creation date.
 */
package com.dorlerex.wmh.vo;

import java.io.Serializable;

/**
 * @description 便民信息
 */
public class InformationVO implements Serializable {

	private static final long serialVersionUID = 1L;
	private Long id;
	private String address;
	/**
	 * imgPath and htmlPath are server paths. WebviewUtil.getImage and getInformation turn the
	 * relative ones into full addresses by putting web_address in front.
	 */
	private String imgPath;
	private String htmlPath;
	private String title;
	private String linkman;
	private String linkphone;
	private String type;
	/**
	 * createDate stays as the text that was set; it is not parsed here.
	 */
	private String createDate;

	public void setId(Long id) {
		this.id = id;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getImgPath() {
		return imgPath;
	}

	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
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

	public void setType(String type) {
		this.type = type;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
}
