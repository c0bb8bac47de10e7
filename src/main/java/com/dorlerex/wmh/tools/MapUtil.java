/*
 * Computes great-circle distance with the haversine formula, treating the earth as a sphere whose
 * radius is the chosen ellipsoid's semi-major axis.
 */
package com.dorlerex.wmh.tools;

/**
 * @description 地图计算
 */
public class MapUtil {

	/**
	 * 参考椭球及其长半轴（米）
	 */
	public enum GaussSphere {
		/** 北京54，克拉索夫斯基椭球 */
		Beijing54(6378245d);

		private final double radius;

		GaussSphere(double radius) {
			this.radius = radius;
		}
	}

	/**
	 * 两点（经度、纬度，单位度）间的大圆距离（haversine），单位米，以椭球长半轴为球半径
	 */
	public static double DistanceOfTwoPoints(double lng1, double lat1, double lng2, double lat2, GaussSphere gs) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double h = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		// One degree of latitude along a meridian comes out at about 111.3 km with this radius.
		return 2 * gs.radius * Math.asin(Math.sqrt(h));
	}
}
