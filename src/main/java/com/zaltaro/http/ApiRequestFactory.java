/*
 * Builds signed HTTP requests for the API. The action id picks GET or POST by its membership in
 * two fixed lists, and an id in neither list gives null. Both methods compute a Sign field as the
 * MD5 of parameter values joined in a set order and add it as the last parameter. getRequest signs
 * every value of a map in sorted key order. getRequest_new signs only an ordered list of pairs and
 * sends extra unsigned parameters alongside. GET requests carry URL-encoded query strings; POST
 * requests carry a UTF-8 form body.
 */
package com.zaltaro.http;

import android.util.Pair;

import com.zaltaro.common.BuildConfig;
import com.zaltaro.common.SecurityUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;

/**
 * 封装Get和Post请求，封装请求参数
 */
public class ApiRequestFactory {
    /**
     * Action ids sent as GET with parameters in the query string; an id present in both lists
     * would be treated as GET because this list is checked first.
     */
    private static ArrayList<Integer> GET_REQUESTS = new ArrayList<Integer>();
    /**
     * Action ids sent as POST with a form-encoded body; filled in the second static block.
     */
    private static ArrayList<Integer> POST_REQUESTS;

    static {
        GET_REQUESTS.add(WebApi.ACTION_GETREGSMSCODE);
        GET_REQUESTS.add(WebApi.ACTION_PAYCONFIG);
        GET_REQUESTS.add(WebApi.ACTION_ORDERLIST);
        GET_REQUESTS.add(WebApi.ACTION_FINDPWDINFO);
        GET_REQUESTS.add(WebApi.ACTION_CHARGECONFIG);
        GET_REQUESTS.add(WebApi.ACTION_HUITONG_GETCODE);
        GET_REQUESTS.add(WebApi.ACTION_HUITONG_POSTCODE);
        GET_REQUESTS.add(WebApi.ACTION_HUITONG_GETCODE_YD);
        GET_REQUESTS.add(WebApi.ACTION_SJ_OPEN);
        GET_REQUESTS.add(WebApi.ACTION_SJ_REG);
        GET_REQUESTS.add(WebApi.ACTION_GETTASKLIST);
        GET_REQUESTS.add(WebApi.ACTION_GETTASKAWARD);
        GET_REQUESTS.add(WebApi.ACTION_SENDVERIFYCODE);
        GET_REQUESTS.add(WebApi.ACTION_SEND_SHARE_SUCCESS);
        GET_REQUESTS.add(WebApi.ACTION_COUPONLIST);
        GET_REQUESTS.add(WebApi.ACTION_GETNICKNAME);
        GET_REQUESTS.add(WebApi.ACTION_CHANGENICKNAME);
        GET_REQUESTS.add(WebApi.ACTION_ISCHANGENICKNAME);
        GET_REQUESTS.add(WebApi.ACTION_WECHAT_PAY);
        GET_REQUESTS.add(WebApi.ACTION_WX_TOKEN_BY_CODE);
        GET_REQUESTS.add(WebApi.ACTION_WX_GET_USER_INFO);
        GET_REQUESTS.add(WebApi.ACTION_CHECK_CAN_RECHARGE);
        GET_REQUESTS.add(WebApi.ACTION_REGISTER_USER_SWITCH);
    }

    static {
        POST_REQUESTS = new ArrayList<Integer>();
        POST_REQUESTS.add(WebApi.ACTION_INIT);
        POST_REQUESTS.add(WebApi.ACTION_MOBILEREGISTER);
        POST_REQUESTS.add(WebApi.ACTION_REGISTER);
        POST_REQUESTS.add(WebApi.ACTION_TESTPLAY);
        POST_REQUESTS.add(WebApi.ACTION_LOGON);
        POST_REQUESTS.add(WebApi.ACTION_EPAY);
        POST_REQUESTS.add(WebApi.ACTION_UNIONPAY);
        POST_REQUESTS.add(WebApi.ACTION_YEEPAY);
        POST_REQUESTS.add(WebApi.ACTION_ALIPAYQUICKWAP);
        POST_REQUESTS.add(WebApi.ACTION_ALIPAYQUICKSDK);
        POST_REQUESTS.add(WebApi.ACTION_YEEPAYONEKEY);
        POST_REQUESTS.add(WebApi.ACTION_GAOYANGPAY);
        POST_REQUESTS.add(WebApi.ACTION_BIND);
        POST_REQUESTS.add(WebApi.ACTION_LKAUTHENBYUPMESSAGE);
        POST_REQUESTS.add(WebApi.ACTION_LKAUTHENBYDOWNMESSAGE);
        POST_REQUESTS.add(WebApi.ACTION_LKAUTHENBYCALL);
        POST_REQUESTS.add(WebApi.ACTION_SENDFORBINDQQ);
        POST_REQUESTS.add(WebApi.ACTION_SENDFORAUTHEN);
        POST_REQUESTS.add(WebApi.ACTION_GETUSERBINDINFO);
        POST_REQUESTS.add(WebApi.ACTION_GET_VERIFYCODE);
        POST_REQUESTS.add(WebApi.ACTION_CHECK_VERIFYCODE);
        POST_REQUESTS.add(WebApi.ACTION_CHANGE_LOGIN_PASSWORD);
        POST_REQUESTS.add(WebApi.ACTION_SHOP_PAY);
        POST_REQUESTS.add(WebApi.ACTION_WX_LOGIN_DO);
        POST_REQUESTS.add(WebApi.ACTION_WX_LOGIN_SENT_PWD);

    }

    /**
     * Passed as the first argument to the verbose log calls below.
     */
    public static final boolean DEBUG = true;
    public static final String LOGTAG = "ApiRequestFactory";

    /**
     * 获取get或者request请求
     *
     * @param appKey      用于MD5加密,不在收集参数范围内
     */
    public static HttpUriRequest getRequest(String url, int requestType, HashMap<String, Object> param, String appKey) {
        // Keys are sorted in natural order so the signature does not depend on HashMap iteration
        // order. The keys must be mutually comparable Strings, and the values non-null Strings,
        // because values are cast and then URL-encoded.
        Object keys[] = param.keySet().toArray();
        Arrays.sort(keys);
        if (GET_REQUESTS.contains(requestType)) {
            StringBuilder whole = new StringBuilder(url);
            whole.append("?");
            StringBuilder md5Str = new StringBuilder();
            String value = null;
            for (Object key : keys) {
                value = (String) param.get(key);

                try {
                    // The query string uses encoded values while the hash uses the raw values.
                    // Each pair ends with '&', so Sign follows the last pair directly, and timeZ
                    // is sent but left out of the hash. Example: {b="2", a="x y", timeZ="8"}
                    // yields ?a=x+y&b=2&timeZ=8&Sign=MD5("x y2").
                    whole.append(key).append("=").append(URLEncoder.encode(value, "UTF-8")).append("&");
                    if (!key.equals("timeZ"))
                        md5Str.append(value);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            //MD5加密
            String result;
            // Only these two actions append appKey to the hashed text; every other GET action, and
            // every POST, ignores appKey.
            if (requestType == WebApi.ACTION_SJ_OPEN || requestType == WebApi.ACTION_SJ_REG) {
                result = SecurityUtils.getMD5Str(md5Str.toString() + appKey);
            } else {
                result = SecurityUtils.getMD5Str(md5Str.toString());
            }

            whole.append("Sign=").append(result);
            BuildConfig.Log.v(DEBUG, LOGTAG, "md5Str " + md5Str.toString());
            BuildConfig.Log.v(DEBUG, LOGTAG, "md5Result" + result);
            BuildConfig.Log.v(DEBUG, LOGTAG, "whole url:" + whole.toString());
            return new HttpGet(whole.toString());
        } else if (POST_REQUESTS.contains(requestType)) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            StringBuilder md5Str = new StringBuilder();
            String value;
            // Unlike the GET branch, every value, timeZ included, goes into the hash in the same
            // sorted key order.
            for (Object key : keys) {
                value = (String) param.get(key);
                try {
                    params.add(new BasicNameValuePair((String) key, value));
                    md5Str.append(value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            //MD5加密
            String result = SecurityUtils.getMD5Str(md5Str.toString());
            // Sign is added after the sorted parameters, so it is the last form field.
            params.add(new BasicNameValuePair("Sign", result));

            BuildConfig.Log.v(DEBUG, LOGTAG, "url " + url);
            BuildConfig.Log.v(DEBUG, LOGTAG, "md5Str " + md5Str.toString());
            BuildConfig.Log.v(DEBUG, LOGTAG, "md5Result " + result);
            HttpPost httpPost = new HttpPost(url);
            try {
                httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            BuildConfig.Log.v(LOGTAG, "post params:" + params.toString());
            return httpPost;
        } else {
            BuildConfig.Log.e(LOGTAG, "request type error.");
            // Callers receive null for an action id that is in neither list and must check for it.
            return null;
        }
    }

    /**
     * Order-sensitive variant. The entries in param are sent unsigned, in HashMap order, and param
     * may be null; signParam must be non-null, and its list order sets the hash order. A pair
     * named AppKey is hashed but never sent. Example: signParam [(Uid,"7"),(AppKey,"k")] with no
     * param gives url?Uid=7&Sign=MD5("7k").
     */
    public static HttpUriRequest getRequest_new(String url, int requestType, ArrayList<Pair<String, String>> signParam, HashMap<String, String> param) {
        if (GET_REQUESTS.contains(requestType)) {
            StringBuilder whole = new StringBuilder(url);
            whole.append("?");
            StringBuilder md5Str = new StringBuilder();
            if (param != null) {
                for (Map.Entry<String, String> entry : param.entrySet()) {
                    try {
                        whole.append(entry.getKey()).append("=").append(URLEncoder.encode(entry.getValue(), "UTF-8")).append("&");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Unsigned params come before the signed pairs in the URL, and each pair ends with '&'
            // before Sign.
            for (Pair<String, String> pair : signParam) {
                try {
                    if (!pair.first.equals("AppKey"))
                        whole.append(pair.first).append("=").append(URLEncoder.encode(pair.second, "UTF-8")).append("&");
                    md5Str.append(pair.second);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            //MD5加密
            String result = SecurityUtils.getMD5Str(md5Str.toString());

            whole.append("Sign=").append(result);
            BuildConfig.Log.v(ApiRequestFactory.DEBUG, ApiRequestFactory.LOGTAG, "md5Result" + result);
            BuildConfig.Log.v(ApiRequestFactory.DEBUG, ApiRequestFactory.LOGTAG, "whole url:" + whole.toString());
            HttpGet httpGet = new HttpGet(whole.toString());
            BuildConfig.Log.v(ApiRequestFactory.DEBUG, ApiRequestFactory.LOGTAG, "whole url:" + whole.toString());
            return httpGet;
        } else if (POST_REQUESTS.contains(requestType)) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            StringBuilder md5Str = new StringBuilder();
            if (param != null) {
                for (Map.Entry<String, String> entry : param.entrySet()) {
                    params.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
                }
            }


            // Same rule as the GET branch: AppKey adds to the hash but is kept out of the form
            // body.
            for (Pair<String, String> pair : signParam) {
                try {
                    if (!pair.first.equals("AppKey"))
                        params.add(new BasicNameValuePair(pair.first, pair.second));
                    md5Str.append(pair.second);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            //MD5加密
            String result = SecurityUtils.getMD5Str(md5Str.toString());
            // Sign is added after the unsigned and signed fields, so it is the last form field.
            params.add(new BasicNameValuePair("Sign", result));

            BuildConfig.Log.v(ApiRequestFactory.DEBUG, ApiRequestFactory.LOGTAG, "url " + url);
            BuildConfig.Log.v(ApiRequestFactory.DEBUG, ApiRequestFactory.LOGTAG, "md5Result " + result);
            HttpPost httpPost = new HttpPost(url);
            try {
                httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            BuildConfig.Log.v(ApiRequestFactory.LOGTAG, "post params:" + params.toString());
            return httpPost;
        } else {
            BuildConfig.Log.e(ApiRequestFactory.LOGTAG, "request type error.");
            return null;
        }
    }
}
