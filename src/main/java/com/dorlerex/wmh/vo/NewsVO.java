/*
 * Serializable holder for one news item: text fields (title, content, ctime, cuser), an image path
 * and page path, and three int fields (isTop, clickCount, isRead), all set and read through
 * accessors with no validation.
 */
package com.dorlerex.wmh.vo;

import java.io.Serializable;

/**
 * @description 新闻资讯
 */
public class NewsVO implements Serializable {

	private static final long serialVersionUID = 1L;
	private Long id;
	/**
	 * id and serverId are separate Long values; nothing here links or compares them, and both stay
	 * null until set.
	 */
	private Long serverId;
	private String title;
	private String content;
	private String ctime;
	private String cuser;
	private String viewImg;
	/**
	 * isTop and isRead are plain ints that default to 0; no range is enforced here, so the code
	 * that sets them decides what each number means.
	 */
	private int isTop;
	private String htmlPath;
	private int clickCount;
	private int isRead;

	public void setId(Long id) {
		this.id = id;
	}

	public Long getServerId() {
		return serverId;
	}

	public void setServerId(Long serverId) {
		this.serverId = serverId;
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

	public String getViewImg() {
		return viewImg;
	}

	public void setViewImg(String viewImg) {
		this.viewImg = viewImg;
	}

	public int getIsTop() {
		return isTop;
	}

	public void setIsTop(int isTop) {
		this.isTop = isTop;
	}

	public String getHtmlPath() {
		return htmlPath;
	}

	public void setHtmlPath(String htmlPath) {
		this.htmlPath = htmlPath;
	}

	public int getClickCount() {
		return clickCount;
	}

	public void setClickCount(int clickCount) {
		this.clickCount = clickCount;
	}

	public int getIsRead() {
		return isRead;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}
}
