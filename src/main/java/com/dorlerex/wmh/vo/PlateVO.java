/*
 * Serializable bean that only stores a plate's fields through plain getters and setters, with no
 * checks or logic, so any value, null included, is accepted and returned unchanged.
 */
package com.dorlerex.wmh.vo;

import java.io.Serializable;

public class PlateVO implements Serializable {

	/**
	 * Fixed at 1, so the serialized identifier stays the same when fields are added or removed;
	 * Java serialization then fills fields absent from the stream with their defaults.
	 */
	private static final long serialVersionUID = 1L;
	private Long id;
	private String plateName;
	private String moderatorName;
	private Long moderatorId;
	/**
	 * Primitive counts read as 0 until set, unlike id and moderatorId, which are Long and read as
	 * null.
	 */
	private int boardCardCount;
	private int activeCardCount;
	/**
	 * The boolean flags use isX/setX accessors, so bean introspection sees properties named sign,
	 * attention and remind rather than isSign and the like.
	 */
	private boolean isSign;
	private boolean isAttention;
	private boolean isRemind;
	private String viewImg;

	public Long getModeratorId() {
		return moderatorId;
	}

	public void setModeratorId(Long moderatorId) {
		this.moderatorId = moderatorId;
	}

	public boolean isRemind() {
		return isRemind;
	}

	public void setRemind(boolean isRemind) {
		this.isRemind = isRemind;
	}

	public boolean isAttention() {
		return isAttention;
	}

	public void setAttention(boolean isAttention) {
		this.isAttention = isAttention;
	}

	public boolean isSign() {
		return isSign;
	}

	public void setSign(boolean isSign) {
		this.isSign = isSign;
	}

	public String getViewImg() {
		return viewImg;
	}

	public void setViewImg(String viewImg) {
		this.viewImg = viewImg;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getPlateName() {
		return plateName;
	}

	public void setPlateName(String plateName) {
		this.plateName = plateName;
	}

	public String getModeratorName() {
		return moderatorName;
	}

	public void setModeratorName(String moderatorName) {
		this.moderatorName = moderatorName;
	}

	public int getBoardCardCount() {
		return boardCardCount;
	}

	public void setBoardCardCount(int boardCardCount) {
		this.boardCardCount = boardCardCount;
	}

	public int getActiveCardCount() {
		return activeCardCount;
	}

	public void setActiveCardCount(int activeCardCount) {
		this.activeCardCount = activeCardCount;
	}

}
