/*
 * Stand-in for Baidu's location SDK (com.baidu.location), which no registry serves:
 * only what PostsPubActivity and BusinessActivity use.
 */
package com.baidu.location;

/**
 * @description 定位服务模式
 */
public enum LocServiceMode {
	Background
}
