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

		Object result = null;

		// 处理返回数据，并解析
		String data = inputStreamToString(HttpUtils.getInputStreamResponse(response));

		// 处理UTF-8编码BOM
		data = clearBom(data);

		BuildConfig.Log.v(LOGTAG, "data:" + data);

		// Each action code maps to one parser, and codes whose replies share a shape share a
		// parser. A code not listed leaves result null, which HttpApiTask then hands to onSuccess.
		try {
			switch (action) {
			case 0:
			case 1:
			case 8:
				result = JSONParse.parseInit(data);
				break;
			case 2:
			case 3:
				result = JSONParse.parseRegister(data);
				break;
			case 13:
				result = JSONParse.parseOrderList(data);
				break;
			case 4:
				result = JSONParse.parseTestPlay(data);
				break;
			case 5:
				result = JSONParse.parseLogin(data);
				break;
			case 6:
				result = JSONParse.parseSms(data);
				break;
			case 14:
				result = JSONParse.parseFindInfo(data);
				break;
			case 23:
				result = JSONParse.parseUserBindInfo(data);
				break;
			case 24:
				result = JSONParse.parseLKAuthenUpMsg(data);
				break;
			case 29:
				result = JSONParse.parseSms(data);
				break;
			case 9:
				result = JSONParse.parseWeb(data);
				break;
			case 10:
				result = JSONParse.parseGetConfig(data);
				break;
			case 11:
				result = JSONParse.parseWeb(data);
				break;
			case 12:
				result = JSONParse.parseResult(data);
				break;
			case 15:
				result = JSONParse.parseBindMsg(data);
				break;
			case 17:
				result = JSONParse.parseChargeConfig(data);
				break;
			case 18:
			case 19:
			case 20:
				result = JSONParse.parseHuitongGetCode(data);
				break;
			case 21:
			case 22:
				result = JSONParse.parseSJMsg(data);
				break;
			// 一些只有简单code和msg的接口
			case 25:
			case 26:
			case 27:
			case 28:
			case 31:
			case 32:
			case 33:
			case 39:
			case 40:
			case 41:
			case 45:
				result = JSONParse.parseSimpleMsg(data);
				break;
			case 30:
				result = JSONParse.parseTaskList(data);
				break;
			case 7:
				result = JSONParse.parseUnionPay(data);
				break;
			case 34:
				result = JSONParse.parseCouponMsg(data);
				break;
			case 38:
				result = JSONParse.parseWechatPay(data);
				break;
			case 35:
				result = JSONParse.parseGetNicknameMsg(data);
				break;
			case 36:
				result = JSONParse.parseChangeNicknameMsg(data);
				break;
			case 37:
				result = JSONParse.parseIsChangeNicknameMsg(data);
				break;
			case 44:
				result = JSONParse.parseShopPayMsg(data);
				break;
			case 42:
				result = JSONParse.parseWXTokenByCode(data);
				break;
			case 43:
				result = JSONParse.parseWXGetUserInfo(data);
				break;
			case 46:
				result = JSONParse.parseWXLoginDo(data);
				break;
			case 47:
				result = JSONParse.parseWXLoginSendPwd(data);
				break;
			case 48:
				result = JSONParse.parseRegisterUserSwitch(data);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			// Any parser exception gives Integer -1. HttpApiTask treats every Integer other than
			// 200 as an error code, so this reaches onError(-1).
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
		// readLine drops line terminators, so lines are joined with nothing between them: "a\r\nb"
		// becomes "ab".
		StringBuilder sb = new StringBuilder();
		BufferedReader r = null;
		try {
			r = new BufferedReader(new InputStreamReader(in));
			String line = r.readLine();
			while (line != null) {
				sb.append(line);
				line = r.readLine();
			}
			BuildConfig.Log.v(DEBUG, LOGTAG, sb.toString());
			return sb.toString();
		} catch (IOException e) {
			e.printStackTrace();
			BuildConfig.Log.e(DEBUG, LOGTAG, "read response error");
		}
		// Reached only after an IOException. The parsers then get an empty string rather than
		// null, so clearBom never sees null.
		return "";
	}

	/**
	 * Removes one leading U+FEFF byte order mark, which would otherwise sit ahead of the JSON text
	 * the parsers read.
	 */
	private static String clearBom(String data) {
		if (data.startsWith("\uFEFF")) {
			data = data.substring(1);
		}
		return data;
	}
}
