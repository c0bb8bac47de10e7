/*
 * Serializable bean carrying one post's fields through plain getters and setters; nothing is
 * computed, checked or converted, so callers must supply every value already formatted.
 */
package com.dorlerex.wmh.vo;

import java.io.Serializable;

public class PostsVO implements Serializable {
	/**
	 * Held at 1, so adding or removing fields does not change the serialized identifier; fields
	 * missing from a stream deserialize to their defaults.
	 */
	private static final long serialVersionUID = 1L;
	
	private Long id;
	/**
	 * Counts and the isPicture flag are primitive ints and read as 0 until set, while id, authorId
	 * and moderatorId are Long and read as null.
	 */
	private int answerCount;
	private String cardType;
	private String authorName;
	private String cardTitle;
	private String sex;
	private String level;
	private String voicePath;
	/**
	 * Time length, createdate and newAnswertime are stored as Strings, so no date or duration
	 * format is enforced here and any parsing is left to whoever reads them.
	 */
	private String timeLength;
	private Long authorId;
	private String createdate;
	private int clickCount;
	/**
	 * Kept as an int rather than a boolean, so values other than 0 and 1 are accepted; its getter
	 * is getIsPicture, which makes the bean property name isPicture.
	 */
	private int isPicture;
	private String content;
	private String htmlPath;
	private String topImg;
	private String newAnswertime;
	private Long moderatorId;
	public Long getModeratorId() {
		return moderatorId;
	}
	public void setModeratorId(Long moderatorId) {
		this.moderatorId = moderatorId;
	}
	public String getTimeLength() {
		return timeLength;
	}
	public void setTimeLength(String timeLength) {
		this.timeLength = timeLength;
	}
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	
	public String getLevel() {
		return level;
	}
	public void setLevel(String level) {
		this.level = level;
	}
	public String getVoicePath() {
		return voicePath;
	}
	public void setVoicePath(String voicePath) {
		this.voicePath = voicePath;
	}
	public String getTopImg() {
		return topImg;
	}
	public void setTopImg(String topImg) {
		this.topImg = topImg;
	}
	public String getNewAnswertime() {
		return newAnswertime;
	}
	public void setNewAnswertime(String newAnswertime) {
		this.newAnswertime = newAnswertime;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public int getAnswerCount() {
		return answerCount;
	}
	public void setAnswerCount(int answerCount) {
		this.answerCount = answerCount;
	}
	public String getCardType() {
		return cardType;
	}
	public void setCardType(String cardType) {
		this.cardType = cardType;
	}
	public String getAuthorName() {
		return authorName;
	}
	public void setAuthorName(String authorName) {
		this.authorName = authorName;
	}
	public Long getAuthorId() {
		return authorId;
	}
	public void setAuthorId(Long authorId) {
		this.authorId = authorId;
	}
	public String getCreatedate() {
		return createdate;
	}
	public void setCreatedate(String createdate) {
		this.createdate = createdate;
	}
	public String getCardTitle() {
		return cardTitle;
	}
	public void setCardTitle(String cardTitle) {
		this.cardTitle = cardTitle;
	}
	public int getClickCount() {
		return clickCount;
	}
	public void setClickCount(int clickCount) {
		this.clickCount = clickCount;
	}
	public int getIsPicture() {
		return isPicture;
	}
	public void setIsPicture(int isPicture) {
		this.isPicture = isPicture;
	}
	public String getHtmlPath() {
		return htmlPath;
	}
	public void setHtmlPath(String htmlPath) {
		this.htmlPath = htmlPath;
	}
}
