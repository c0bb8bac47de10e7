package com.fendavel.object;

/**
 * @description 两次会话之间的流量（字节）
 */
public class TrafficInfo {
	public long downTraffic;
	public long upTrafic;
}
