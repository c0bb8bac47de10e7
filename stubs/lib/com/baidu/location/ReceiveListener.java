/*
 * Stand-in for Baidu's location SDK (com.baidu.location), which no registry serves:
 * only what PostsPubActivity and BusinessActivity use.
 */
package com.baidu.location;

/**
 * @description 定位结果监听：收到 LocationClient 的定位结果 JSON
 */
public interface ReceiveListener {
	void onReceive(String strData);
}
