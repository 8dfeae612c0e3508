/*
 * Turns a raw HTTP response into a parsed result for one API action. handleResponse reads the body
 * through inputStreamToString, strips a leading byte-order mark with clearBom, logs the text, then
 * picks a JSONParse method by the action code. Several actions share one parser, and a group of
 * actions that only return a code and message all go to parseSimpleMsg. Callers get the parser's
 * object, null for an action with no case, or the Integer -1 when parsing throws.
 */
package com.zaltaro.http;

import com.zaltaro.common.BuildConfig;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;

/**
 * 处理服务器返回值
 * 
 */
public class ApiResponseFactory {
	/**
	 * Passed as the first argument to the flag-taking log overloads in inputStreamToString;
	 * handleResponse logs through the overload without it.
	 */
	public static final boolean DEBUG = false;
	public static final String LOGTAG = "ApiResponseFactory";

	/**
	 * 处理返回值
	 * 
	 * @param action
	 * @param response
	 * @return 返回包含解析数据的包装类，解析失败时返回 -1
	 */
	public static Object handleResponse(int action, HttpResponse response) {

		// Stays null when the action matches no case, so an unknown action yields null rather than
		// an error code.
		Object result = null;

		// 处理返回数据，并解析
		String data = inputStreamToString(HttpUtils.getInputStreamResponse(response));

		// 处理UTF-8编码BOM
		data = clearBom(data);

		// Logged after BOM removal, so the log shows exactly the text handed to the parser.
		BuildConfig.Log.v(LOGTAG, "data:" + data);

		// Any exception from a parser, checked or unchecked, is caught below; it is not logged,
		// and only -1 reaches the caller.
		try {
			switch (action) {
			case WebApi.ACTION_INIT:
			case WebApi.ACTION_GETREGSMSCODE:
			case WebApi.ACTION_YEEPAY:
				result = JSONParse.parseInit(data);
				break;
			case WebApi.ACTION_MOBILEREGISTER:
			case WebApi.ACTION_REGISTER:
				result = JSONParse.parseRegister(data);
				break;
			case WebApi.ACTION_ORDERLIST:
				result = JSONParse.parseOrderList(data);
				break;
			case WebApi.ACTION_TESTPLAY:
				result = JSONParse.parseTestPlay(data);
				break;
			case WebApi.ACTION_LOGON:
				result = JSONParse.parseLogin(data);
				break;
			case WebApi.ACTION_EPAY:
				result = JSONParse.parseSms(data);
				break;
			case WebApi.ACTION_FINDPWDINFO:
				result = JSONParse.parseFindInfo(data);
				break;
			case WebApi.ACTION_GETUSERBINDINFO:
				result = JSONParse.parseUserBindInfo(data);
				break;
			case WebApi.ACTION_LKAUTHENBYUPMESSAGE:
				result = JSONParse.parseLKAuthenUpMsg(data);
				break;
			case WebApi.ACTION_ALIPAYQUICKSDK:
				result = JSONParse.parseSms(data);
				break;
			case WebApi.ACTION_ALIPAYQUICKWAP:
				result = JSONParse.parseWeb(data);
				break;
			case WebApi.ACTION_PAYCONFIG:
				result = JSONParse.parseGetConfig(data);
				break;
			case WebApi.ACTION_YEEPAYONEKEY:
				result = JSONParse.parseWeb(data);
				break;
			case WebApi.ACTION_GAOYANGPAY:
				result = JSONParse.parseResult(data);
				break;
			case WebApi.ACTION_BIND:
				result = JSONParse.parseBindMsg(data);
				break;
			case WebApi.ACTION_CHARGECONFIG:
				result = JSONParse.parseChargeConfig(data);
				break;
			case WebApi.ACTION_HUITONG_GETCODE:
			case WebApi.ACTION_HUITONG_POSTCODE:
			case WebApi.ACTION_HUITONG_GETCODE_YD:
				result = JSONParse.parseHuitongGetCode(data);
				break;
			case WebApi.ACTION_SJ_OPEN:
			case WebApi.ACTION_SJ_REG:
				result = JSONParse.parseSJMsg(data);
				break;
			// 一些只有简单code和msg的接口
			case WebApi.ACTION_LKAUTHENBYDOWNMESSAGE:
			case WebApi.ACTION_LKAUTHENBYCALL:
			case WebApi.ACTION_SENDFORBINDQQ:
			case WebApi.ACTION_SENDFORAUTHEN:
			case WebApi.ACTION_GETTASKAWARD:
			case WebApi.ACTION_SENDVERIFYCODE:
			case WebApi.ACTION_SEND_SHARE_SUCCESS:
			case WebApi.ACTION_GET_VERIFYCODE:
			case WebApi.ACTION_CHECK_VERIFYCODE:
			case WebApi.ACTION_CHANGE_LOGIN_PASSWORD:
			case WebApi.ACTION_CHECK_CAN_RECHARGE:
				result = JSONParse.parseSimpleMsg(data);
				break;
			case WebApi.ACTION_GETTASKLIST:
				result = JSONParse.parseTaskList(data);
				break;
			case WebApi.ACTION_UNIONPAY:
				result = JSONParse.parseUnionPay(data);
				break;
			case WebApi.ACTION_COUPONLIST:
				result = JSONParse.parseCouponMsg(data);
				break;
			case WebApi.ACTION_WECHAT_PAY:
				result = JSONParse.parseWechatPay(data);
				break;
			case WebApi.ACTION_GETNICKNAME:
				result = JSONParse.parseGetNicknameMsg(data);
				break;
			case WebApi.ACTION_CHANGENICKNAME:
				result = JSONParse.parseChangeNicknameMsg(data);
				break;
			case WebApi.ACTION_ISCHANGENICKNAME:
				result = JSONParse.parseIsChangeNicknameMsg(data);
				break;
			case WebApi.ACTION_SHOP_PAY:
				result = JSONParse.parseShopPayMsg(data);
				break;
			case WebApi.ACTION_WX_TOKEN_BY_CODE:
				result = JSONParse.parseWXTokenByCode(data);
				break;
			case WebApi.ACTION_WX_GET_USER_INFO:
				result = JSONParse.parseWXGetUserInfo(data);
				break;
			case WebApi.ACTION_WX_LOGIN_DO:
				result = JSONParse.parseWXLoginDo(data);
				break;
			case WebApi.ACTION_WX_LOGIN_SENT_PWD:
				result = JSONParse.parseWXLoginSendPwd(data);
				break;
			case WebApi.ACTION_REGISTER_USER_SWITCH:
				result = JSONParse.parseRegisterUserSwitch(data);
				break;
			// Actions without a case skip parsing entirely and leave result null.
			default:
				break;
			}
		} catch (Exception e) {
			// Autoboxed to an Integer, so HttpApiTask treats it like an HTTP status: -1 is not
			// 200, so the listener receives onError(-1).
			result = -1;
		}
		return result;
	}

	/**
	 * 读取响应流为字符串
	 * 
	 * @param in
	 * @return 读取失败时返回空字符串
	 */
	public static String inputStreamToString(InputStream in) {
		// Lines are appended without their terminators, so a body of "a\nb" becomes "ab"; JSON
		// still parses, since newlines between tokens are only whitespace.
		StringBuilder sb = new StringBuilder();
		BufferedReader reader = null;
		try {
			// InputStreamReader without a charset argument decodes with the platform default
			// charset.
			reader = new BufferedReader(new InputStreamReader(in));
			String line = reader.readLine();
			while (line != null) {
				sb.append(line);
				line = reader.readLine();
			}
			BuildConfig.Log.v(DEBUG, LOGTAG, sb.toString());
			// An empty body also yields "" here, so callers cannot tell an empty response from a
			// read failure.
			return sb.toString();
		} catch (IOException e) {
			e.printStackTrace();
			BuildConfig.Log.e(DEBUG, LOGTAG, "read response error");
		}
		// Reached only after an IOException; any text already read is discarded.
		return "";
	}

	/**
	 * Removes at most one leading U+FEFF so the parser sees the text from its first JSON
	 * character; an empty string or one without the mark comes back unchanged.
	 */
	private static String clearBom(String data) {
		if (data.startsWith("\uFEFF")) {
			data = data.substring(1);
		}
		return data;
	}
}
