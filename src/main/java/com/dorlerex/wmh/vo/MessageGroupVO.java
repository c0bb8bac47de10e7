/*
 * Serializable summary of a message conversation: type, server id, title, latest content, time,
 * avatar and unread count.
 */
package com.dorlerex.wmh.vo;

import java.io.Serializable;

/**
 * @description 消息会话
 */
public class MessageGroupVO implements Serializable {

	private static final long serialVersionUID = 1L;
	private Long id;
	private String type;
	/**
	 * serverId is a boxed Long, null until set, and kept separately from id.
	 */
	private Long serverId;
	private String title;
	private String content;
	private String ctime;
	private String topImg;
	/**
	 * noread is an int unread count that stays 0 until set. Nothing in this class raises or lowers
	 * it.
	 */
	private int noread;

	public void setId(Long id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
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

	public String getTopImg() {
		return topImg;
	}

	public void setTopImg(String topImg) {
		this.topImg = topImg;
	}

	public int getNoread() {
		return noread;
	}

	public void setNoread(int noread) {
		this.noread = noread;
	}
}
