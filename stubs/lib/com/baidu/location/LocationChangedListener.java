/*
 * Stand-in for Baidu's location SDK (com.baidu.location), which no registry serves:
 * only what PostsPubActivity and BusinessActivity use.
 */
package com.baidu.location;

/**
 * @description 位置变化监听：LocationClient 每次定位时先通知它
 */
public interface LocationChangedListener {
	void onLocationChanged();
}
