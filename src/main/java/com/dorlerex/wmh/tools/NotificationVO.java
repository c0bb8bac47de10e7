/*
 * Serializable holder for one arbitrary object, set in the constructor and replaceable through the
 * setter.
 */
package com.dorlerex.wmh.tools;

import java.io.Serializable;

public class NotificationVO implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Serializing fails unless this object is itself serializable.
	 */
	private Object paramObj;

	public Object getParamObj() {
		return paramObj;
	}

	public void setParamObj(Object paramObj) {
		this.paramObj = paramObj;
	}

	public NotificationVO(Object paramObj) {
		this.paramObj = paramObj;
	}

}
