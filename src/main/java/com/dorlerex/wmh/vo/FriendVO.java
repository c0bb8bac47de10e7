/*
 * Serializable record for a person shown in friend-style lists. It holds ids, names, a profile, a
 * score, an avatar, sex, an attention flag, a group id and the last active time.
 */
package com.dorlerex.wmh.vo;

import java.io.Serializable;

/**
 * @description 好友、关注、粉丝、客服、组员
 */
public class FriendVO implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * id and userId are separate Longs, both null until set, and the class does not link one to
	 * the other.
	 */
	private Long id;
	private Long userId;
	private String userName;
	private String userAccount;
	private String profile;
	/**
	 * score is a float and reads as 0.0 until it is set.
	 */
	private float score;
	private String topImg;
	private String sex;
	/**
	 * isAttention is a String, not a boolean, so its getter is getIsAttention and its value is
	 * whatever text was set.
	 */
	private String isAttention;
	private Long groupId;
	private String lastActivetime;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setUserAccount(String userAccount) {
		this.userAccount = userAccount;
	}

	public String getProfile() {
		return profile;
	}

	public void setProfile(String profile) {
		this.profile = profile;
	}

	public float getScore() {
		return score;
	}

	public void setScore(float score) {
		this.score = score;
	}

	public String getTopImg() {
		return topImg;
	}

	public void setTopImg(String topImg) {
		this.topImg = topImg;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getIsAttention() {
		return isAttention;
	}

	public void setIsAttention(String isAttention) {
		this.isAttention = isAttention;
	}

	public Long getGroupId() {
		return groupId;
	}

	public void setGroupId(Long groupId) {
		this.groupId = groupId;
	}

	public String getLastActivetime() {
		return lastActivetime;
	}

	public void setLastActivetime(String lastActivetime) {
		this.lastActivetime = lastActivetime;
	}
}
