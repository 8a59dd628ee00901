/*
 * Stand-in for the AdMob SDK's AdManager: the ad service can't be had here, so this plain
 * stand-in only keeps what the game sets and serves no ads.
 */
package com.admob.android.ads;

/**
 * Setters only store values here, while the AdMob SDK applies them to its ad requests.
 */
public class AdManager {
	private static String[] testDevices;
	private static String publisherId;

	public static void setTestDevices(String[] devices) {
		testDevices = devices;
	}

	public static void setPublisherId(String id) {
		publisherId = id;
	}
}
