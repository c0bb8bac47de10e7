package com.dorlerex.wmh.tools;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MapUtilTest {

	@Test
	public void distanceIsTheGreatCircleOnBeijing54sRadius() {
		MapUtil.GaussSphere bj54 = MapUtil.GaussSphere.Beijing54;
		// one degree along the equator: 6378245 m * pi / 180
		assertEquals(111321.4, MapUtil.DistanceOfTwoPoints(0, 0, 1, 0, bj54), 1);
		// Beijing (116.4074 E, 39.9042 N) to Shanghai (121.4737 E, 31.2304 N), longitude first
		assertEquals(1068500, MapUtil.DistanceOfTwoPoints(116.4074, 39.9042, 121.4737, 31.2304, bj54), 2000);
		assertEquals(0, MapUtil.DistanceOfTwoPoints(116.4074, 39.9042, 116.4074, 39.9042, bj54), 1e-6);
	}
}
