/*
 * Serializable record of a group: id, member count and upper limit, name, manager, image path,
 * profile and a join flag.
 */
package com.dorlerex.wmh.vo;

import java.io.Serializable;

/**
 * @description 小组
 */
public class GroupVO implements Serializable {

	private static final long serialVersionUID = 1L;
	private Long id;
	/**
	 * count and countUpper are independent ints, and nothing here stops count from going above
	 * countUpper.
	 */
	private int count;
	private int countUpper;
	private String name;
	private Long managerId;
	private String managerName;
	/**
	 * The underscore in img_path carries over into the accessor names getImg_path and setImg_path.
	 */
	private String img_path;
	private String profile;
	/**
	 * isJoin is an int here, unlike the boolean field of the same name in ActivityVO. It reads as
	 * 0 until it is set.
	 */
	private int isJoin;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getCountUpper() {
		return countUpper;
	}

	public void setCountUpper(int countUpper) {
		this.countUpper = countUpper;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Long getManagerId() {
		return managerId;
	}

	public void setManagerId(Long managerId) {
		this.managerId = managerId;
	}

	public String getManagerName() {
		return managerName;
	}

	public void setManagerName(String managerName) {
		this.managerName = managerName;
	}

	public String getImg_path() {
		return img_path;
	}

	public void setImg_path(String img_path) {
		this.img_path = img_path;
	}

	public String getProfile() {
		return profile;
	}

	public void setProfile(String profile) {
		this.profile = profile;
	}

	public int getIsJoin() {
		return isJoin;
	}

	public void setIsJoin(int isJoin) {
		this.isJoin = isJoin;
	}
}
