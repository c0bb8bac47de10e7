/*
 * Serializable comment record that can nest: childs holds replies as further CommentVO objects, so
 * a whole thread serializes as one tree.
 */
package com.dorlerex.wmh.vo;

import java.io.Serializable;
import java.util.List;

/**
 * @description 评论
 */
public class CommentVO implements Serializable {

	private static final long serialVersionUID = 1L;
	private Long id;
	private String content;
	private String commentDate;
	private Long commenterId;
	private String commenterName;
	private String commenterTopimg;
	private String commenterSex;
	private String commenterLevel;
	/**
	 * floor, commenterLevel and voiceLength are text, not numbers, so they must be parsed before
	 * any ordering or arithmetic.
	 */
	private String floor;
	/**
	 * imagePath and voicePath are server paths that WebviewUtil.getImage and getVoice turn into
	 * full addresses when they are relative.
	 */
	private String imagePath;
	private String voicePath;
	private String voiceLength;
	/**
	 * hashChild is an int kept separately from childs, and the two are set independently. A
	 * nonzero hashChild therefore says nothing about whether childs is null or filled.
	 */
	private int hashChild;
	/**
	 * For Java serialization, the List set here must itself be Serializable, as ArrayList is;
	 * otherwise writing the object throws NotSerializableException. The list is stored by
	 * reference, so later changes made through the caller's reference show up here.
	 */
	private List<CommentVO> childs;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCommentDate() {
		return commentDate;
	}

	public void setCommentDate(String commentDate) {
		this.commentDate = commentDate;
	}

	public Long getCommenterId() {
		return commenterId;
	}

	public void setCommenterId(Long commenterId) {
		this.commenterId = commenterId;
	}

	public String getCommenterName() {
		return commenterName;
	}

	public void setCommenterName(String commenterName) {
		this.commenterName = commenterName;
	}

	public String getCommenterTopimg() {
		return commenterTopimg;
	}

	public void setCommenterTopimg(String commenterTopimg) {
		this.commenterTopimg = commenterTopimg;
	}

	public String getCommenterSex() {
		return commenterSex;
	}

	public void setCommenterSex(String commenterSex) {
		this.commenterSex = commenterSex;
	}

	public String getCommenterLevel() {
		return commenterLevel;
	}

	public void setCommenterLevel(String commenterLevel) {
		this.commenterLevel = commenterLevel;
	}

	public String getFloor() {
		return floor;
	}

	public void setFloor(String floor) {
		this.floor = floor;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getVoicePath() {
		return voicePath;
	}

	public void setVoicePath(String voicePath) {
		this.voicePath = voicePath;
	}

	public String getVoiceLength() {
		return voiceLength;
	}

	public void setVoiceLength(String voiceLength) {
		this.voiceLength = voiceLength;
	}

	public int getHashChild() {
		return hashChild;
	}

	public void setHashChild(int hashChild) {
		this.hashChild = hashChild;
	}

	public List<CommentVO> getChilds() {
		return childs;
	}

	public void setChilds(List<CommentVO> childs) {
		this.childs = childs;
	}
}
