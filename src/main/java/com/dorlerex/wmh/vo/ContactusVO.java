/*
 * Serializable holder for contact details: a person, phone, fax, email, website and address, all
 * plain strings with matching accessors.
 */
package com.dorlerex.wmh.vo;

import java.io.Serializable;

/**
 * @description 联系我们
 */
public class ContactusVO implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Every field is a String that stays null until set. Nothing here checks the format of the
	 * phone numbers, email or website.
	 */
	private String linkman;
	private String linkPhone;
	private String linkFaxphone;
	private String linkEmail;
	private String website;
	private String address;

	public String getLinkman() {
		return linkman;
	}

	public void setLinkman(String linkman) {
		this.linkman = linkman;
	}

	public String getLinkPhone() {
		return linkPhone;
	}

	public void setLinkPhone(String linkPhone) {
		this.linkPhone = linkPhone;
	}

	public String getLinkFaxphone() {
		return linkFaxphone;
	}

	public void setLinkFaxphone(String linkFaxphone) {
		this.linkFaxphone = linkFaxphone;
	}

	public String getLinkEmail() {
		return linkEmail;
	}

	public void setLinkEmail(String linkEmail) {
		this.linkEmail = linkEmail;
	}

	public String getWebsite() {
		return website;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
