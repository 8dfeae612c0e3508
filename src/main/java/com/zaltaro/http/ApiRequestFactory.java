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
    private static ArrayList<Integer> GET_REQUESTS = new ArrayList<Integer>();
    private static ArrayList<Integer> POST_REQUESTS;

    static {
        GET_REQUESTS.add(1);
        GET_REQUESTS.add(10);
        GET_REQUESTS.add(13);
        GET_REQUESTS.add(14);
        GET_REQUESTS.add(17);
        GET_REQUESTS.add(18);
        GET_REQUESTS.add(19);
        GET_REQUESTS.add(20);
        GET_REQUESTS.add(21);
        GET_REQUESTS.add(22);
        GET_REQUESTS.add(30);
        GET_REQUESTS.add(31);
        GET_REQUESTS.add(32);
        GET_REQUESTS.add(33);
        GET_REQUESTS.add(34);
        GET_REQUESTS.add(35);
        GET_REQUESTS.add(36);
        GET_REQUESTS.add(37);
        GET_REQUESTS.add(38);
        GET_REQUESTS.add(42);
        GET_REQUESTS.add(43);
        GET_REQUESTS.add(45);
        GET_REQUESTS.add(48);
    }

    static {
        POST_REQUESTS = new ArrayList<Integer>();
        POST_REQUESTS.add(0);
        POST_REQUESTS.add(2);
        POST_REQUESTS.add(3);
        POST_REQUESTS.add(4);
        POST_REQUESTS.add(5);
        POST_REQUESTS.add(6);
        POST_REQUESTS.add(7);
        POST_REQUESTS.add(8);
        POST_REQUESTS.add(9);
        POST_REQUESTS.add(29);
        POST_REQUESTS.add(11);
        POST_REQUESTS.add(12);
        POST_REQUESTS.add(15);
        POST_REQUESTS.add(24);
        POST_REQUESTS.add(25);
        POST_REQUESTS.add(26);
        POST_REQUESTS.add(27);
        POST_REQUESTS.add(28);
        POST_REQUESTS.add(23);
        POST_REQUESTS.add(39);
        POST_REQUESTS.add(40);
        POST_REQUESTS.add(41);
        POST_REQUESTS.add(44);
        POST_REQUESTS.add(46);
        POST_REQUESTS.add(47);

    }

    public static final boolean DEBUG = true;
    public static final String LOGTAG = "ApiRequestFactory";

    /**
     * 获取get或者request请求
     *
     * @param appKey      用于MD5加密,不在收集参数范围内
     */
    public static HttpUriRequest getRequest(String url, int requestType, HashMap<String, Object> param, String appKey) {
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
                    whole.append(key).append("=").append(URLEncoder.encode(value, "UTF-8")).append("&");
                    if (!key.equals("timeZ"))
                        md5Str.append(value);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            //MD5加密
            String result;
            if (requestType == 21 || requestType == 22) {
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
            return null;
        }
    }

    public static HttpUriRequest getRequest_new(String url, int requestType, ArrayList<Pair<String, String>> mNeedPacket, HashMap<String, String> param) {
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

            for (Pair<String, String> pair : mNeedPacket) {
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


            for (Pair<String, String> pair : mNeedPacket) {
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
