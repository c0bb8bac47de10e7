/*
 * Serializable holder used both for a points-store product and for an exchange record, so one type
 * carries two groups of fields: product fields (name, image, needScore, stock, sales, price,
 * stopDate, isOneself, tipContent, page path) and record fields (changeDate, changeScore, contact
 * details, address, remark, statu, yDate). Fields that a given use does not fill stay at null or
 * 0.
 */
package com.dorlerex.wmh.vo;

import java.io.Serializable;

/**
 * @description 积分商城商品、我的兑换
 */
public class ShopVO implements Serializable {

	private static final long serialVersionUID = 1L;
	private Long id;
	private String name;
	private String imgPath;
	/**
	 * needScore, stock and sales are ints with no lower bound checked here, so negative values can
	 * be stored.
	 */
	private int needScore;
	private int stock;
	private int sales;
	private double price;
	private String stopDate;
	private int isOneself;
	private String tipContent;
	private String htmlPath;
	/**
	 * All dates in this class (stopDate, changeDate, yDate) are kept as strings and never parsed.
	 */
	private String changeDate;
	private int changeScore;
	private String linkman;
	private String linkphone;
	private String address;
	private String remark;
	private String statu;
	private String yDate;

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

	public String getImgPath() {
		return imgPath;
	}

	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}

	public int getNeedScore() {
		return needScore;
	}

	public void setNeedScore(int needScore) {
		this.needScore = needScore;
	}

	public int getStock() {
		return stock;
	}

	public void setStock(int stock) {
		this.stock = stock;
	}

	public int getSales() {
		return sales;
	}

	public void setSales(int sales) {
		this.sales = sales;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public void setStopDate(String stopDate) {
		this.stopDate = stopDate;
	}

	public void setIsOneself(int isOneself) {
		this.isOneself = isOneself;
	}

	public void setTipContent(String tipContent) {
		this.tipContent = tipContent;
	}

	public String getHtmlPath() {
		return htmlPath;
	}

	public void setHtmlPath(String htmlPath) {
		this.htmlPath = htmlPath;
	}

	public String getChangeDate() {
		return changeDate;
	}

	public void setChangeDate(String changeDate) {
		this.changeDate = changeDate;
	}

	public int getChangeScore() {
		return changeScore;
	}

	public void setChangeScore(int changeScore) {
		this.changeScore = changeScore;
	}

	public String getLinkman() {
		return linkman;
	}

	public void setLinkman(String linkman) {
		this.linkman = linkman;
	}

	public String getLinkphone() {
		return linkphone;
	}

	public void setLinkphone(String linkphone) {
		this.linkphone = linkphone;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getStatu() {
		return statu;
	}

	public void setStatu(String statu) {
		this.statu = statu;
	}

	/**
	 * Named getyDate/setyDate to match the bean property yDate; bean introspection keeps a name
	 * like YDate with two leading capitals as is, so renaming to getYDate would change the derived
	 * property name.
	 */
	public String getyDate() {
		return yDate;
	}

	public void setyDate(String yDate) {
		this.yDate = yDate;
	}
}
