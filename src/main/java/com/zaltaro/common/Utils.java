package com.zaltaro.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.SecureRandom;
import java.util.Map;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * Resource lookup by name, device and network facts, and small helpers shared by the screens.
 */
public class Utils {

	private static final String RANDOM_CHARS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private static final SecureRandom random = new SecureRandom();
	/** WeChat refuses thumbnails over 32 KB. */
	private static final int THUMB_MAX_BYTES = 32 * 1024;

	/** Platform entries of assets/ShareSDK.xml, read once. */
	private static Map<String, Map<String, String>> shareConfig;

	/**
	 * Reads the static int field name of the class packageName + ".R$" + type. Returns 0 when the
	 * class or field is missing.
	 */
	public static int getResourceIdByName(String packageName, String type, String name) {
		try {
			return Class.forName(packageName + ".R$" + type).getField(name).getInt(null);
		} catch (Exception e) {
			return 0;
		}
	}

	public static int getResourceId(Context context, String type, String name) {
		return getResourceIdByName(context.getPackageName(), type, name);
	}

	/**
	 * The resource's value: a String for "string", an Integer colour for "color", else the id.
	 */
	public static Object getResourceByName(Context context, String type, String name) {
		int id = getResourceId(context, type, name);
		if ("string".equals(type)) {
			return context.getResources().getString(id);
		} else if ("color".equals(type)) {
			return Integer.valueOf(context.getResources().getColor(id));
		}
		return Integer.valueOf(id);
	}

	/**
	 * The text of string resource name, looked up through AppConfig.appContext.
	 */
	public static String getStringRes(String name) {
		Context context = AppConfig.appContext;
		return context.getResources().getString(getResourceId(context, "string", name));
	}

	/**
	 * Whether the platform (a ShareSDK platform name) is enabled in assets/ShareSDK.xml.
	 */
	public static boolean isThirdLoginOpen(Context context, String platformName) {
		try {
			if (shareConfig == null) {
				InputStream is = context.getAssets().open("ShareSDK.xml");
				shareConfig = AppXMLParser.getData(is);
				is.close();
			}
			Map<String, String> platform = shareConfig.get(platformName);
			return platform != null && "true".equalsIgnoreCase(platform.get("Enable"));
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * length random letters and digits.
	 */
	public static String getRandomStr(int length) {
		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			sb.append(RANDOM_CHARS.charAt(random.nextInt(RANDOM_CHARS.length())));
		}
		return sb.toString();
	}

	/**
	 * DES (ECB, PKCS5 padding) of the UTF-8 bytes of data with the first 8 bytes of key. The
	 * same input always gives the same bytes.
	 */
	public static byte[] DES_Encrypt(String data, String key) throws Exception {
		SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE,
				factory.generateSecret(new DESKeySpec(key.getBytes("UTF-8"))));
		return cipher.doFinal(data.getBytes("UTF-8"));
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * The manifest meta-data value under key as text, "" when absent.
	 */
	public static String getMetaDataString(Context context, String key) {
		try {
			Bundle metaData = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA).metaData;
			Object value = metaData == null ? null : metaData.get(key);
			return value == null ? "" : value.toString();
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * The same mobile number rule as the register-by-phone page.
	 */
	public static boolean isMobileNoValid(String mobile) {
		return Pattern.matches("^((13[0-9])|(15[^4,\\D])|(17[0-9])|(18[0-9]))\\d{8}$", mobile);
	}

	/**
	 * The device's ANDROID_ID, "" when it has none.
	 */
	public static String getDeviceID(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	/**
	 * Maker, model, Android release and screen size, comma separated.
	 */
	public static String getDeviceAttributes(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return Build.MANUFACTURER + "," + Build.MODEL + "," + Build.VERSION.RELEASE + ","
				+ dm.widthPixels + "x" + dm.heightPixels;
	}

	/**
	 * JPEG bytes of bmp, quality lowered until they fit a WeChat thumbnail; null for a null bitmap.
	 */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		if (bmp == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int quality = 100;
		do {
			out.reset();
			bmp.compress(Bitmap.CompressFormat.JPEG, quality, out);
			quality -= 10;
		} while (out.size() > THUMB_MAX_BYTES && quality > 0);
		if (needRecycle) {
			bmp.recycle();
		}
		return out.toByteArray();
	}
}
