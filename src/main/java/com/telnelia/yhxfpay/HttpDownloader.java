/*
 * Fetches a URL's body as one string over HttpURLConnection, sending it either directly or through
 * a fixed proxy address with the host moved to a header. The constructor runs getType once, which
 * can switch ConnectType to "CMWAP". Each download call then reads that field to pick the route.
 * The connection is kept in the shared urlConn field and is disconnected at the end of each call.
 */
package com.telnelia.yhxfpay;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 抓取网页的数据
 */
public class HttpDownloader {
	private URL url = null;
	private Context context;
	public HttpURLConnection urlConn = null;
	/**
	 * Defaults to "CMNET"; getType only ever changes it to "CMWAP", when the active mobile
	 * network's extra info is exactly "cmwap".
	 */
	public String ConnectType = "CMNET";// 联网方式

	public HttpDownloader(Context context) {

	    this.context = context;
	    //判断网络类型
	    getType();
	}

	// 抓取网页数据, 超时时间直接传给连接
	public String download(String urlStr, int timex) {

		StringBuffer sb = new StringBuffer();
		String line = null;
		BufferedReader buffer = null;
		try {
			// 创建一个url对象
			url = new URL(urlStr);
			Proxy.getDefaultHost();

			// 判断联网方式是否开启WAP
			if (ConnectType.equals("CMWAP")) {
				int nPos = urlStr.indexOf('/', 7);// 跳过http://的7个字符
				StringBuffer urlStringBuffer = new StringBuffer(
						"http://10.0.0.172:80");
				urlStringBuffer.append(urlStr.substring(nPos));
				URL urltemp = new URL(urlStringBuffer.toString());
				urlConn = (HttpURLConnection) urltemp.openConnection();
				urlConn.setConnectTimeout(timex);
				urlConn.setReadTimeout(timex);
				// The request itself goes to the proxy address, so the real host travels in
				// X-Online-Host.
				urlConn.setRequestProperty("X-Online-Host",
						urlStr.substring(7, nPos));
			}

			// 直连
			else {
				urlConn = (HttpURLConnection) url.openConnection();
				urlConn.setConnectTimeout(timex);
				urlConn.setReadTimeout(timex);
			}

			urlConn.setRequestProperty("Accept", "*/*");
			urlConn.setRequestProperty("Pragma", "No-cache");
			urlConn.setRequestProperty("Cache-Control", "no-cache");
			urlConn.setRequestProperty("connection", "keep-alive");
			urlConn.setRequestProperty("accept-charset", "utf-8");

			// Any status other than 200 returns the fixed error string without reading the body;
			// finally still disconnects.
			if (urlConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				buffer = new BufferedReader(new InputStreamReader(
						urlConn.getInputStream()));
				while ((line = buffer.readLine()) != null) {
					// readLine drops line terminators, so lines are joined with no separator.
					sb.append(line);
				}
			} else {
				return "\u7f51\u7edc\u8fde\u63a5\u9519\u8bef.";
			}

		} catch (Exception e) {
			// Once the reader exists, a failure falls through and returns whatever lines were
			// already read.
			e.printStackTrace();
			// 读取过程中出错时返回已读到的数据
			if (buffer == null) {
				return "\u7f51\u7edc\u8fde\u63a5\u9519\u8bef.";
			}
		} catch (Throwable e) {
			if (buffer == null) {
				return "\u7f51\u7edc\u8fde\u63a5\u9519\u8bef.";
			}
			// Only Errors reach this clause, because every Exception is caught above; they are
			// rethrown once reading has begun.
			throw e;
		}

		finally {
			// The reader is closed when one was opened; the connection is always disconnected.
			if (buffer != null) {
				try {
					buffer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (urlConn != null) {
				urlConn.disconnect();
			}
		}
		return sb.toString();
	}

	// 判断当前是什么类型网络
	private Boolean getType() {

		// Returns true for wifi or mobile and false when the service, the active network or the
		// type name is missing. Only ConnectType matters to download.
		ConnectivityManager conn = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (conn == null)
			return false;

		NetworkInfo networkinfor = conn.getActiveNetworkInfo();
		if (networkinfor == null) {
			return false;
		} else {

			String type = networkinfor.getTypeName();
			if (type == null)
				return false;
			type = type.toLowerCase();

			if (type.equals("wifi")) {
				return true;
			} else if (type.equals("mobile")) {
				type = networkinfor.getExtraInfo();
				System.out.println("APN=" + type);

				// This comparison is case-sensitive, unlike the type name, which was lowercased.
				if (type != null && type.equals("cmwap")) {
					ConnectType = "CMWAP";
				}
				return true;
			}
		}
		return false;
	}
}
