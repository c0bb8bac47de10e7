/*
 * Holder for one file to upload: its name, bytes, form field name and content type. All four are
 * set only through the constructor and have no setters.
 */
package com.dorlerex.wmh.vo;

import java.io.Serializable;

/**
 * @description 上传文件（HttpUtil.post 的一个 multipart 文件段）
 */
public class FormFileVO implements Serializable {

	private static final long serialVersionUID = 1L;
	private String filname;
	private byte[] data;
	private String formname;
	private String contentType;

	public FormFileVO(String filname, byte[] data, String formname, String contentType) {
		this.filname = filname;
		// The array is stored as it was given, not copied, and getData returns that same array.
		// Later writes to the caller's array therefore change the bytes held here.
		this.data = data;
		this.formname = formname;
		this.contentType = contentType;
	}

	public String getFilname() {
		return filname;
	}

	public byte[] getData() {
		return data;
	}

	public String getFormname() {
		return formname;
	}

	public String getContentType() {
		return contentType;
	}
}
