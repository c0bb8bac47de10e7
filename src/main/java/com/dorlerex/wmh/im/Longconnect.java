/*
 * Contract for a long-lived MINA connection: open it through a ConnectFuture, close it, and hand
 * out its IoSession.
 */
package com.dorlerex.wmh.im;

import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.session.IoSession;

public interface Longconnect {
	  /**
	   * 进行连接
	   */
	  public ConnectFuture connect();
	  /**
	   * 关闭连接
	   */
	  public void closeConnect();
	  /**
	   * 获得Session
	   */
	  public IoSession getSession();
}
