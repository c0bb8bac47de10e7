/*
 * Serializable holder for a job posting: page path, title, contact mail, contact person and phone,
 * type, tip text and creation date.
 */
package com.dorlerex.wmh.vo;

import java.io.Serializable;

/**
 * @description 招聘
 */
public class JobVO implements Serializable {

	private static final long serialVersionUID = 1L;
	private Long id;
	/**
	 * htmlPath is resolved by WebviewUtil.getFindJob, which leaves full http or https addresses
	 * unchanged.
	 */
	private String htmlPath;
	private String title;
	private String linkmail;
	private String linkman;
	private String linkphone;
	private String type;
	/**
	 * tipContent and createDate are plain strings, null until set, and never checked here.
	 */
	private String tipContent;
	private String createDate;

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

	public void setLinkmail(String linkmail) {
		this.linkmail = linkmail;
	}

	public String getLinkman() {
		return linkman;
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

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTipContent() {
		return tipContent;
	}

	public void setTipContent(String tipContent) {
		this.tipContent = tipContent;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
}
