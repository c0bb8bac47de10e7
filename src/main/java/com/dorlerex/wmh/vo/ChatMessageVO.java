/*
 * Serializable holder for one chat message. It carries ids, type, sender, timestamps, read and
 * send states, content and a length, with accessors and no behaviour of its own.
 */
package com.dorlerex.wmh.vo;

import java.io.Serializable;

/**
 * @description 聊天消息
 */
public class ChatMessageVO implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * id and serverId are separate boxed Longs. Either one can be null on its own, and nothing
	 * here keeps them in step.
	 */
	private Long id;
	private Long serverId;
	private String type;
	private String createtime;
	private String createuser;
	private Long createuserId;
	/**
	 * The read and send states are free text; this class does not restrict which values they take.
	 */
	private String readStatus;
	private String sendStatus;
	private String content;
	/**
	 * length is a primitive int, so an unset length reads as 0.
	 */
	private int length;
	private String topImg;
	private String usersKey;
	private String groupname;
	private String key;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getServerId() {
		return serverId;
	}

	public void setServerId(Long serverId) {
		this.serverId = serverId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getCreateuser() {
		return createuser;
	}

	public void setCreateuser(String createuser) {
		this.createuser = createuser;
	}

	public Long getCreateuserId() {
		return createuserId;
	}

	public void setCreateuserId(Long createuserId) {
		this.createuserId = createuserId;
	}

	public String getReadStatus() {
		return readStatus;
	}

	public void setReadStatus(String readStatus) {
		this.readStatus = readStatus;
	}

	public String getSendStatus() {
		return sendStatus;
	}

	public void setSendStatus(String sendStatus) {
		this.sendStatus = sendStatus;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public String getTopImg() {
		return topImg;
	}

	public void setTopImg(String topImg) {
		this.topImg = topImg;
	}

	public String getUsersKey() {
		return usersKey;
	}

	public void setUsersKey(String usersKey) {
		this.usersKey = usersKey;
	}

	public String getGroupname() {
		return groupname;
	}

	public void setGroupname(String groupname) {
		this.groupname = groupname;
	}

	public void setKey(String key) {
		this.key = key;
	}
}
