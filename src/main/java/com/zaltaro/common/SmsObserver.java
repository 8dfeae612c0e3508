/*
 * Watches the SMS content provider and, on each change, looks for a numeric verification code from
 * one sender in messages from the last ten minutes, posting what it finds to a Handler. Sender and
 * code length come either from the address and length constructor, or from a provider of "Telecom"
 * or "Unicom", which selects a built-in sender number and a length of six.
 */
package com.zaltaro.common;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmsObserver extends ContentObserver {
	/**
	 * what value of every posted message; obj carries the code, or an empty string when none was
	 * found.
	 */
	public static final int NEW_SMS = 12345678;
	private Handler mHandler = null;
	private Context mContext = null;
	private String mProvider = "";
	private String addressNo = "";
	private int codeLength = 6;
	private static final String PROVIDER_NUM_UNI = "10655477";
	private static final String PROVIDER_NUM_TEL = "1065987320001";
	public static Uri SMS_INBOX = Uri.parse("content://sms/");

	/**
	 * 自定义短信号码和验证码长度
	 * */
	public SmsObserver(Context context, String address, int length,
			Handler handler) {
		super(handler);
		mHandler = handler;
		mContext = context;
		addressNo = address;
		codeLength = length;
	}

	/**
	 * 电信和联通
	 * 
	 * @param context
	 * @param provider
	 * @param handler
	 */
	public SmsObserver(Context context, String provider, Handler handler) {
		super(handler);
		mHandler = handler;
		mContext = context;
		mProvider = provider;
	}

	@Override
	public void onChange(boolean selfChange) {
		Message msg = new Message();
		msg.what = NEW_SMS;
		msg.obj = getSmsCodeFromPhone();
		mHandler.sendMessage(msg);

		// A message is posted on every change, even an empty one; super.onChange is called only
		// once a code was found.
		if (!msg.obj.equals(""))
			super.onChange(true);
	}

	/**
	 * 从短信收件箱中读取最近十分钟内的验证码
	 * 
	 */
	private String getSmsCodeFromPhone() {
		ContentResolver cr = mContext.getContentResolver();

		String[] projection = new String[0];
		String address;
		if (mProvider.equals("Telecom")) {
			address = PROVIDER_NUM_TEL;
			codeLength = 6;
		} else if (mProvider.equals("Unicom")) {
			address = PROVIDER_NUM_UNI;
			codeLength = 6;
		}

		else {// 自定义
			address = addressNo;
		}
		// Matches messages from the chosen address newer than now minus 600000 ms, newest first,
		// so the first match is the latest code.
		String where = "address=? AND date >"
				+ (System.currentTimeMillis() - 10 * 60 * 1000);

		Cursor cur = cr.query(SMS_INBOX, projection, where,
				new String[] { String.valueOf(address) }, "date desc");

		while (cur.moveToNext()) {
			String body = cur.getString(cur.getColumnIndex("body"));

			// 这里我是要获取自己短信服务号码中的验证码~~
			Pattern pattern = Pattern.compile("[0-9]{" + codeLength + "}");
			// Takes the first run of exactly codeLength digits anywhere in the body; with length
			// 6, "code 1234567" yields "123456" since the pattern has no boundaries.
			Matcher matcher = pattern.matcher(body);
			if (matcher.find()) {
				String res = matcher.group();
				cur.close();
				return res;
			}
		}

		cur.close();
		return "";
	}
}
