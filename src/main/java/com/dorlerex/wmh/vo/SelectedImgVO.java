/*
 * Pairs a picked image's path with its decoded Bitmap, so an entry can show the picture and still
 * know where it came from.
 */
package com.dorlerex.wmh.vo;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * @description 已选择的图片
 */
public class SelectedImgVO implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * transient, so Java serialization skips it: a deserialized copy keeps imgPath but has a null
	 * bitmap until one is set again.
	 */
	private transient Bitmap bitmap;
	private String imgPath;

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public String getImgPath() {
		return imgPath;
	}

	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}
}
