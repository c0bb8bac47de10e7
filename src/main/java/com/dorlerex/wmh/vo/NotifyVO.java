/*
 * Serializable holder for one system notice: id, title, content, page path, creation time and
 * creating user, plus an int isRead, each exposed through a getter and setter pair.
 */
package com.dorlerex.wmh.vo;

import java.io.Serializable;

/**
 * @description 系统通知
 */
public class NotifyVO implements Serializable {

	private static final long serialVersionUID = 1L;
	private Long id;
	private String title;
	private String content;
	private String htmlPath;
	/**
	 * ctime is kept as text, so its date format is whatever the setter received.
	 */
	private String ctime;
	private String cuser;
	/**
	 * Defaults to 0 on a new instance; no range is enforced here.
	 */
	private int isRead;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getHtmlPath() {
		return htmlPath;
	}

	public void setHtmlPath(String htmlPath) {
		this.htmlPath = htmlPath;
	}

	public String getCtime() {
		return ctime;
	}

	public void setCtime(String ctime) {
		this.ctime = ctime;
	}

	public String getCuser() {
		return cuser;
	}

	public void setCuser(String cuser) {
		this.cuser = cuser;
	}

	public int getIsRead() {
		return isRead;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}
}
