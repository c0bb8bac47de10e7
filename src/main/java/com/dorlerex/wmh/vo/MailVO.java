/*
 * Serializable mailbox item with a title, content, reply text, reply time and two boolean flags.
 */
package com.dorlerex.wmh.vo;

import java.io.Serializable;

/**
 * @description 信箱
 */
public class MailVO implements Serializable {

	private static final long serialVersionUID = 1L;
	private Long id;
	private String title;
	private String content;
	/**
	 * isFeedback() and getFeedback() both map to the bean property feedback, one as a boolean and
	 * one as a String. The argument type decides which field setFeedback writes: true or false
	 * sets the flag, and text sets the reply.
	 */
	private boolean isFeedback;
	private String feedback;
	private boolean isOpen;
	private String replyTime;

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

	public boolean isFeedback() {
		return isFeedback;
	}

	public void setFeedback(boolean isFeedback) {
		this.isFeedback = isFeedback;
	}

	public String getFeedback() {
		return feedback;
	}

	public void setFeedback(String feedback) {
		this.feedback = feedback;
	}

	public void setOpen(boolean isOpen) {
		this.isOpen = isOpen;
	}

	public String getReplyTime() {
		return replyTime;
	}

	public void setReplyTime(String replyTime) {
		this.replyTime = replyTime;
	}
}
