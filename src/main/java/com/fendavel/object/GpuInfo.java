/*
 * Plain holder for the GL vendor and renderer strings, filled by getGpuInfo.
 */
package com.fendavel.object;

/**
 * @description GPU厂商与型号
 */
public class GpuInfo {
	public String vendor;
	public String renderer;
}
