/*
 * Serializable data holder for one activity entry. It has a plain getter and setter per field and
 * no logic, so it can be passed between components as a Serializable extra.
 */
package com.dorlerex.wmh.vo;

import java.io.Serializable;

/**
 * @description 活动
 */
public class ActivityVO implements Serializable {

	/**
	 * Fixed at 1, so Java serialization does not compute a hash of the class shape. Objects
	 * written before fields are added or removed can still be read, and any missing fields keep
	 * their default values.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Boxed Long, so an unset id is null rather than 0, and unboxing it into a long throws
	 * NullPointerException.
	 */
	private Long id;
	private String title;
	private String content;
	/**
	 * Times such as ctime, stime, etime and newAnswerDatetime are kept exactly as the text that
	 * was set. Nothing here parses or checks them.
	 */
	private String ctime;
	private Long cuserId;
	private String cuser;
	private String type;
	private String newAnswerDatetime;
	/**
	 * The click and reply counts are Strings, while joinCount is an int. They hold whatever text
	 * was set, possibly null, and must be parsed before any arithmetic.
	 */
	private String clickNum;
	private String replyNum;
	private int joinCount;
	private String stime;
	private String etime;
	/**
	 * isGF and clevel are plain ints and read as 0 until they are set.
	 */
	private int isGF;
	private int clevel;
	private String csex;
	private String cuserTopImg;
	/**
	 * The boolean field behind isJoin() and setJoin(). Under JavaBeans naming these accessors form
	 * the property join, not isJoin.
	 */
	private boolean isJoin;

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

	public String getCtime() {
		return ctime;
	}

	public void setCtime(String ctime) {
		this.ctime = ctime;
	}

	public Long getCuserId() {
		return cuserId;
	}

	public void setCuserId(Long cuserId) {
		this.cuserId = cuserId;
	}

	public String getCuser() {
		return cuser;
	}

	public void setCuser(String cuser) {
		this.cuser = cuser;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setNewAnswerDatetime(String newAnswerDatetime) {
		this.newAnswerDatetime = newAnswerDatetime;
	}

	public String getClickNum() {
		return clickNum;
	}

	public void setClickNum(String clickNum) {
		this.clickNum = clickNum;
	}

	public String getReplyNum() {
		return replyNum;
	}

	public void setReplyNum(String replyNum) {
		this.replyNum = replyNum;
	}

	public int getJoinCount() {
		return joinCount;
	}

	public void setJoinCount(int joinCount) {
		this.joinCount = joinCount;
	}

	public String getStime() {
		return stime;
	}

	public void setStime(String stime) {
		this.stime = stime;
	}

	public String getEtime() {
		return etime;
	}

	public void setEtime(String etime) {
		this.etime = etime;
	}

	public int getIsGF() {
		return isGF;
	}

	public void setIsGF(int isGF) {
		this.isGF = isGF;
	}

	public int getClevel() {
		return clevel;
	}

	public void setClevel(int clevel) {
		this.clevel = clevel;
	}

	public String getCsex() {
		return csex;
	}

	public void setCsex(String csex) {
		this.csex = csex;
	}

	public String getCuserTopImg() {
		return cuserTopImg;
	}

	public void setCuserTopImg(String cuserTopImg) {
		this.cuserTopImg = cuserTopImg;
	}

	public boolean isJoin() {
		return isJoin;
	}

	public void setJoin(boolean isJoin) {
		this.isJoin = isJoin;
	}
}
