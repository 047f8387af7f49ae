/*
 * Holds device and telephony facts in public static fields that start empty (or 0) and are filled
 * only when readDeviceInfo runs with a Context, so readers see blanks until then. The other static
 * helpers answer platform questions: the display size, with a fallback for older APIs, and whether
 * a geocoder exists, guarded by SDK version checks.
 */
package no.dalletro.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.location.Geocoder;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.Display;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

public class DeviceInfo {
	public static String phoneNumber = "";
	public static String deviceSerial = "";
	public static String deviceId = "";
	public static String hashedDeviceId = "";
	public static String operatorName = "";
	public static String countryIso = "";
	public static String boardName = "";
	public static String brandName = "";
	public static String deviceName = "";
	public static String modelName = "";
	public static String productName = "";
	public static String userName = "";
	public static String osRelease = "";
	public static int sdkVersion = 0;
	public static String unknownLabel = "unknown";

	/**
	 * Needs a Context whose telephony service is available. The device id is hashed right after it
	 * is read, so hashedDeviceId matches the deviceId stored by the same call; the checked
	 * exceptions come from that hashing step.
	 */
	public static void readDeviceInfo(Context context) throws NoSuchAlgorithmException, UnsupportedEncodingException {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		deviceId = tm.getDeviceId();
		hashedDeviceId = hashDeviceId(deviceId);
		phoneNumber = tm.getLine1Number();
		countryIso = tm.getNetworkCountryIso();
		operatorName = tm.getNetworkOperatorName();
		boardName = android.os.Build.BOARD;
		brandName = android.os.Build.BRAND;
		deviceName = android.os.Build.DEVICE;
		modelName = android.os.Build.MODEL;
		productName = android.os.Build.PRODUCT;
		userName = android.os.Build.USER;
		osRelease = android.os.Build.VERSION.RELEASE;
		sdkVersion = android.os.Build.VERSION.SDK_INT;
	}

	@SuppressLint("NewApi")
	public static Point getScreenSize(final Display display) {
		final Point point = new Point();
		// Display.getSize only exists from API 13. On older platforms the call throws
		// NoSuchMethodError, and the width and height getters fill the point instead.
		try {
			display.getSize(point);
		} catch (NoSuchMethodError nsme) {
			point.x = display.getWidth();
			point.y = display.getHeight();
		}
		return point;
	}

	public static boolean hasGeocoder() {
		// The SDK check runs first, so Geocoder.isPresent, added in API 9, is never invoked on an
		// older platform.
		return isGingerbreadOrLater() && Geocoder.isPresent();
	}

	private static String hashDeviceId(String didParam) throws NoSuchAlgorithmException, UnsupportedEncodingException {
		return Digest.hash(didParam, 0);
	}

	public static boolean isGingerbreadOrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
	}

	public static boolean isJellyBeanOrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
	}
}
