/*
 * Serializable holder for a user's profile and credentials. InfoDetailActivity builds one from the
 * server's reply, copies account and password over from the stored user, and saves it back through
 * Setting, so every field here travels with that stored copy.
 */
package com.dorlerex.wmh.vo;

import java.io.Serializable;

/**
 * @description 用户信息
 */
public class UserVO implements Serializable {

	private static final long serialVersionUID = 1L;
	private Long id;
	private String name;
	private String account;
	/**
	 * password and secretKey are ordinary non-transient fields, so Java serialization writes them
	 * along with everything else.
	 */
	private String password;
	private String secretKey;
	private String email;
	/**
	 * experience and integral are ints that default to 0; expName is a separate string and is not
	 * derived from experience here.
	 */
	private int experience;
	private String expName;
	private int integral;
	private String profile;
	private String sex;
	private String signature;
	private String telphone;
	private String userType;
	/**
	 * Avatar path; InfoDetailActivity loads it only when non-empty and shows a default drawable
	 * otherwise. The accessors keep the underscore name as getTop_img/setTop_img.
	 */
	private String top_img;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getSecretKey() {
		return secretKey;
	}

	public void setSecretKey(String secretKey) {
		this.secretKey = secretKey;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public int getExperience() {
		return experience;
	}

	public void setExperience(int experience) {
		this.experience = experience;
	}

	public String getExpName() {
		return expName;
	}

	public void setExpName(String expName) {
		this.expName = expName;
	}

	public int getIntegral() {
		return integral;
	}

	public void setIntegral(int integral) {
		this.integral = integral;
	}

	public String getProfile() {
		return profile;
	}

	public void setProfile(String profile) {
		this.profile = profile;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getTelphone() {
		return telphone;
	}

	public void setTelphone(String telphone) {
		this.telphone = telphone;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public String getTop_img() {
		return top_img;
	}

	public void setTop_img(String top_img) {
		this.top_img = top_img;
	}
}
