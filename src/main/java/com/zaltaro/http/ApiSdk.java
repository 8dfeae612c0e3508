/*
 * Builds the request parameters for the SDK's account, profile, payment, task and verification
 * calls and hands them to WebApi. Each call returns the ApiAsyncTask that WebApi starts, and
 * results come back through the caller's ApiRequestListener. There are two request shapes. Ordered
 * name/value Pair lists go through WebApi.startThreadRequest_new, with an optional extra map.
 * HashMap parameter maps go through WebApi.startThreadRequest together with a key string, which is
 * the configured app key except in the two SJ calls, which pass SJ_APPKEY. Most values are read
 * from the AppConfig singleton at call time, so the token, app id, source, spreader and voucher
 * string must be set there first; the only state kept here is the singleton and one shared
 * DeviceInfo.
 */
package com.zaltaro.http;

import android.content.Context;
import android.util.Pair;

import com.zaltaro.common.AppConfig;
import com.zaltaro.common.SecurityUtils;
import com.zaltaro.common.Utils;

import java.math.BigInteger;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

/**
 * Every start method builds a fresh parameter list or map, so calls share no request data; the
 * only shared state is in the two fields of this class.
 */
public class ApiSdk {

    /**
     * Set by get() on first use and never replaced or cleared afterwards.
     */
    private static ApiSdk instance;

    /**
     * Key string given to WebApi instead of the app key, used only by startSJOpen and startSJReg.
     */
    public static final String SJ_APPKEY = "YOUR_SJ_APP_KEY";

    /**
     * Private so that instances are obtained through get().
     */
    private ApiSdk() {

    }

    public static ApiSdk get() {
        // Lazy creation: the first call stores a new instance, and later calls find it stored and
        // return the same object, so deviceInfo is shared by all callers.
        if (instance == null)
            instance = new ApiSdk();
        return instance;
    }

    /**
     * Built by the first payment method that finds it null, from that call's Context, then reused
     * by every method that has the same null check. The phone number sent by later payments
     * therefore comes from the DeviceInfo made on that first call.
     */
    DeviceInfo deviceInfo;

    /**
     * Login that also carries profile fields. nickName and headImgUrl are added only when
     * non-null, and sex is turned into a code stored in extparams; a null extparams is replaced by
     * a new map so the put below has somewhere to write.
     */
    public ApiAsyncTask startLogin(String partner, String userName,
                                   String password, String nickName, String headImgUrl, String sex, HashMap<String, String> extparams, ApiRequestListener listener) {
        if (extparams == null) {
            extparams = new HashMap<String, String>();
        }
        ArrayList<Pair<String, String>> values = new ArrayList<Pair<String, String>>();
        SecureRandom random = new SecureRandom();
        // A 130-bit random value printed in hex has at most 33 digits (130 / 4 = 32.5, rounded
        // up), and the first 16 are sent as RandNum. toString drops leading zeros, so the string
        // is shorter than 16 only when the value is below 2^60.
        String RandNum = new BigInteger(130, random).toString(16);
        // Appending "" turns each value into a String; a null becomes the text "null" instead of
        // an absent value, so for example a null userName is sent as "null".
        values.add(Pair.create("AppId", AppConfig.getInstance().getAppId()
                + ""));
        values.add(Pair.create("AppKey", AppConfig.getInstance().getAppKey()
                + ""));
        values.add(Pair.create("RandNum", RandNum.substring(0, 16)));
        values.add(Pair.create("UserName", userName + ""));
        // The password is added as given; unlike startBindAccount and the register methods, it
        // does not pass through SecurityUtils.getMD5Str here.
        values.add(Pair.create("Password", password + ""));
        values.add(Pair.create("Partner", partner + ""));
        values.add(Pair.create("Source", AppConfig.getInstance().getSource()
                + ""));
        // Optional fields: when null they are left out of the list entirely rather than sent as
        // "null".
        if (nickName != null) {
            values.add(Pair.create("nickName", nickName + ""));
        }
        if (headImgUrl != null) {
            values.add(Pair.create("headImgUrl", headImgUrl + ""));
        }
        values.add(Pair.create("systemType", "android"));
        // Any sex containing "f" gives "2", exactly "m" gives "1", and anything else gives "0". So
        // "female" gives 2, "m" gives 1, and "male" gives 0 because it has no f and is not exactly
        // "m". The test is case-sensitive, sex must be non-null, and the put overwrites any sex
        // entry the caller already placed in its map.
        extparams.put("sex", (sex.contains("f") ? "2" : (sex.equals("m") ? "1"
                : "0")));
        // The Pair list is sent as the main parameters and extparams as the extra map, both to
        // ACTION_LOGON.
        return WebApi.startThreadRequest_new(
                WebApi.ACTION_LOGON, listener, values, extparams);
    }

    /**
     * Same login list without nickName, headImgUrl or sex; extparams is passed on exactly as
     * received, null included, and nothing is added to it.
     */
    public ApiAsyncTask startLogin(String partner, String userName,
                                   String password, HashMap<String, String> extparams,
                                   ApiRequestListener listener) {
        ArrayList<Pair<String, String>> values = new ArrayList<Pair<String, String>>();

        SecureRandom random = new SecureRandom();
        String RandNum = new BigInteger(130, random).toString(16);
        values.add(Pair.create("AppId", AppConfig.getInstance().getAppId()
                + ""));
        values.add(Pair.create("AppKey", AppConfig.getInstance().getAppKey()
                + ""));
        values.add(Pair.create("RandNum", RandNum.substring(0, 16)));
        values.add(Pair.create("UserName", userName + ""));
        values.add(Pair.create("Password", password + ""));
        values.add(Pair.create("Partner", partner + ""));
        values.add(Pair.create("Source", AppConfig.getInstance().getSource()
                + ""));
        // systemType is the fixed text android in both login overloads, startTestPlay and the two
        // register methods.
        values.add(Pair.create("systemType", "android"));
        return WebApi.startThreadRequest_new(
                WebApi.ACTION_LOGON, listener, values, extparams);
    }

    // 直接绑定账号
    public ApiAsyncTask startBindAccount(String userName, String password,
                                         String nickname, ApiRequestListener listener) {
        // Binds a user name and password using the stored access token. Unlike the login calls it
        // sends no AppId or AppKey, only Token, RandNum, UserName, Password and Nickname.
        SecureRandom random = new SecureRandom();
        String RandNum = new BigInteger(130, random).toString(16);
        ArrayList<Pair<String, String>> values = new ArrayList<Pair<String, String>>();
        // Token is added without + "", so a null access token stays null in the pair.
        values.add(Pair.create("Token",
                AppConfig.getInstance().getAccess_token()));
        values.add(Pair.create("RandNum", RandNum.substring(0, 16) + ""));
        values.add(Pair.create("UserName", userName + ""));
        // The password is hashed by SecurityUtils.getMD5Str before "" is appended, so the
        // null-to-"null" conversion applies to the hash result, not to the raw password.
        values.add(Pair.create("Password", SecurityUtils.getMD5Str(password)
                + ""));
        values.add(Pair.create("Nickname", nickname + ""));
        return WebApi.startThreadRequest_new(
                WebApi.ACTION_BIND, listener, values, null);
    }

    public ApiAsyncTask startGetNickname(ApiRequestListener listener) {
        SecureRandom random = new SecureRandom();
        String RandNum = new BigInteger(130, random).toString(16);
        String RandNumstr = RandNum.substring(0, 16) + "";
        String appID = AppConfig.getInstance().getAppId() + "";
        String appKey = AppConfig.getInstance().getAppKey() + "";
        // sign is the MD5 of app id, app key and random string joined with no separator in that
        // order; for example app id "7", key "k" and random "ab" hash the text "7kab". The same
        // RandNumstr is also sent as randNum, so both values come from this single draw.
        String sign = SecurityUtils.getMD5Str(appID + appKey + RandNumstr);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("Token", AppConfig.getInstance().getAccess_token());
        params.put("appID", appID);
        params.put("randNum", RandNumstr);
        params.put("sign", sign);
        // The app key is not put in params; it reaches WebApi only as the key argument and inside
        // sign.
        return WebApi.startThreadRequest(
                WebApi.ACTION_GETNICKNAME, listener,
                params, appKey);
    }

    /**
     * Sends only the token and the new name; newNickName is put as given, so a null stays null in
     * the map.
     */
    public ApiAsyncTask startChangeNickName(String newNickName,
                                            ApiRequestListener listener) {
        String appKey = AppConfig.getInstance().getAppKey() + "";
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("Token", AppConfig.getInstance().getAccess_token());
        params.put("newNickName", newNickName);
        return WebApi.startThreadRequest(
                WebApi.ACTION_CHANGENICKNAME, listener, params, appKey);
    }

    /**
     * Token is the only parameter; the answer arrives through listener.
     */
    public ApiAsyncTask startIsChangeNickName(ApiRequestListener listener) {
        String appKey = AppConfig.getInstance().getAppKey() + "";
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("Token", AppConfig.getInstance().getAccess_token());
        return WebApi.startThreadRequest(
                WebApi.ACTION_ISCHANGENICKNAME, listener, params,
                appKey);
    }

    /**
     * Sends no user name, password or token: only app id, app key, RandNum, the stored spreader
     * and source, and systemType. Note the key here is AppID, while the login calls use AppId.
     */
    public ApiAsyncTask startTestPlay(ApiRequestListener listener) {
        SecureRandom random = new SecureRandom();
        String RandNum = new BigInteger(130, random).toString(16);
        ArrayList<Pair<String, String>> values = new ArrayList<Pair<String, String>>();
        values.add(Pair.create("AppID", AppConfig.getInstance().getAppId()
                + ""));
        values.add(Pair.create("AppKey", AppConfig.getInstance().getAppKey()
                + ""));
        values.add(Pair.create("RandNum", RandNum.substring(0, 16)));
        values.add(Pair.create("Spreader", AppConfig.getInstance()
                .getSpreader() + ""));
        values.add(Pair.create("Source", AppConfig.getInstance().getSource()
                + ""));
        values.add(Pair.create("systemType", "android"));
        return WebApi.startThreadRequest_new(
                WebApi.ACTION_TESTPLAY, listener, values, null);
    }

    /**
     * spreader and partner come from the caller here, while startRegisterByTel reads the spreader
     * from AppConfig and sends no Partner.
     */
    public ApiAsyncTask startRegisterWithUser(String userName,
                                              String password, String spreader, String partner, ApiRequestListener listener) {
        SecureRandom random = new SecureRandom();
        String RandNum = new BigInteger(130, random).toString(16);
        ArrayList<Pair<String, String>> values = new ArrayList<Pair<String, String>>();
        values.add(Pair.create("AppId", AppConfig.getInstance().getAppId()
                + ""));
        values.add(Pair.create("AppKey", AppConfig.getInstance().getAppKey()
                + ""));
        values.add(Pair.create("RandNum", RandNum.substring(0, 16) + ""));
        values.add(Pair.create("UserName", userName + ""));
        // Hashed before "" is appended, so a null password reaches getMD5Str as null rather than
        // as "null".
        values.add(Pair.create("Password", SecurityUtils.getMD5Str(password)
                + ""));
        values.add(Pair.create("Spreader", spreader + ""));
        values.add(Pair.create("Source", AppConfig.getInstance().getSource()
                + ""));
        values.add(Pair.create("Partner", partner + ""));
        values.add(Pair.create("systemType", "android"));
        return WebApi.startThreadRequest_new(
                WebApi.ACTION_REGISTER, listener, values, null);
    }

    /**
     * Map-based request whose only parameter is access_token; the key argument is the app key read
     * from AppConfig, passed without conversion.
     */
    public ApiAsyncTask startPayConfig(ApiRequestListener listener) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("access_token", AppConfig.getInstance().getAccess_token());
        return WebApi.startThreadRequest(WebApi.ACTION_PAYCONFIG,
                listener, params, AppConfig.getInstance().getAppKey());
    }

    /**
     * Same single access_token parameter as startPayConfig, sent to ACTION_CHARGECONFIG.
     */
    public ApiAsyncTask startChargeConfig(Context context,
                                          ApiRequestListener listener) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("access_token", AppConfig.getInstance().getAccess_token());
        return WebApi.startThreadRequest(WebApi.ACTION_CHARGECONFIG,
                listener, params, AppConfig.getInstance().getAppKey());
    }

    /**
     * @param payType
     *            支付渠道类型
     * @param type
     *            充值金额类型
     * @param cardAmount
     *            卡面额
     * @param cardNum
     *            点卡序列号
     * @param cardPwd
     *            点卡密码
     * @param amount
     *            总金额
     */
    public ApiAsyncTask startPayWithYeepay(Context context, String payType,
                                           String subject, String type, String amount, String cardAmount,
                                           String cardNum, String cardPwd, ApiRequestListener listener) {
        // Shared guard: deviceInfo is built here only if no earlier payment call built it, so
        // context must be usable on whichever payment call runs first.
        if (deviceInfo == null) {
            deviceInfo = new DeviceInfo(context);
        }
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("access_token", AppConfig.getInstance().getAccess_token());
        // This method makes its own bill number from a random UUID (36 characters including
        // hyphens). The order-id variants take Billno from the caller, and the number generated
        // here is not returned.
        params.put("Billno", UUID.randomUUID().toString() + "");
        params.put("payType", payType + "");
        params.put("type", type + "");
        params.put("amount", amount + "");
        params.put("cardAmount", cardAmount + "");
        params.put("cardNum", cardNum + "");
        // Card number and card password pass through + "", so a null is sent as the text "null".
        params.put("cardPwd", cardPwd + "");
        // Phone is the number DeviceInfo reports for this device, not a value from the caller.
        params.put("Phone", deviceInfo.getNativePhoneNumber());
        // openVoucherashx is read from AppConfig on each call and sent unchanged with every
        // payment map.
        params.put("openVoucherashx", AppConfig.getInstance()
                .getOpenVoucherashx());
        return WebApi.startThreadRequest(WebApi.ACTION_YEEPAY,
                listener, params, AppConfig.getInstance().getAppKey());
    }

    /**
     * @param payType
     *            支付渠道类型
     * @param type
     *            充值金额类型
     * @param cardAmount
     *            卡面额
     * @param cardNum
     *            点卡序列号
     * @param cardPwd
     *            点卡密码
     * @param amount
     *            总金额
     */
    public ApiAsyncTask startPayWithGaoYangPay(Context context, String orderId,
                                               String payType, String subject, String type, String amount,
                                               String cardAmount, String cardNum, String cardPwd,
                                               ApiRequestListener listener) {
        // Same keys as startPayWithYeepay, except that Billno is the caller's orderId, put without
        // conversion, so a null order id stays null.
        if (deviceInfo == null) {
            deviceInfo = new DeviceInfo(context);
        }
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("access_token", AppConfig.getInstance().getAccess_token());
        params.put("Billno", orderId);
        params.put("payType", payType + "");
        params.put("type", type + "");
        params.put("amount", amount + "");
        params.put("cardAmount", cardAmount + "");
        params.put("cardNum", cardNum + "");
        params.put("cardPwd", cardPwd + "");
        params.put("Phone", deviceInfo.getNativePhoneNumber());
        params.put("openVoucherashx", AppConfig.getInstance()
                .getOpenVoucherashx());
        return WebApi.startThreadRequest(WebApi.ACTION_GAOYANGPAY,
                listener, params, AppConfig.getInstance().getAppKey());
    }

    /**
     * @param amount
     *            总金额
     * @param type
     *            充值金额类型
     */
    public ApiAsyncTask startPayWithUnionPay(Context context, String orderId,
                                             String amount, String subject, String type, String voucherCoupons,
                                             ApiRequestListener listener) {
        // No card fields. voucherCoupons is put as given, null included, and type goes through +
        // "".
        if (deviceInfo == null) {
            deviceInfo = new DeviceInfo(context);
        }
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("access_token", AppConfig.getInstance().getAccess_token());
        params.put("Billno", orderId);
        params.put("amount", amount + "");
        params.put("type", type + "");
        params.put("Phone", deviceInfo.getNativePhoneNumber());
        params.put("openVoucherashx", AppConfig.getInstance()
                .getOpenVoucherashx());
        params.put("voucherCoupons", voucherCoupons);
        return WebApi.startThreadRequest(
                WebApi.ACTION_UNIONPAY, listener, params,
                AppConfig.getInstance().getAppKey());
    }

    /**
     * @param phoneNum
     *            手机号
     * @param amount
     *            金额
     * @param payType
     *            运营商
     * @param type
     *            充值金额类型
     */
    public ApiAsyncTask startPayWithSms(Context context, String orderId,
                                        String amount, String phoneNum, String type, String payType,
                                        ApiRequestListener listener) {
        // Carrier-billed payment: payType names the carrier, and the phone number can come from
        // the caller.
        if (deviceInfo == null) {
            deviceInfo = new DeviceInfo(context);
        }
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("access_token",
                AppConfig.getInstance().getAccess_token());
        params.put("Billno", orderId);
        params.put("amount", amount + "");
        // payType and type are put without + "", so null stays null here, unlike amount.
        params.put("payType", payType);
        params.put("type", type);
        // The caller's number wins; only a null or empty phoneNum falls back to the device number.
        // So "" and null both send the DeviceInfo number, while a non-empty value such as "123" is
        // sent as is.
        params.put("Phone",
                (phoneNum == null || phoneNum.equals("")) ? deviceInfo
                        .getNativePhoneNumber() : phoneNum);
        params.put("openVoucherashx", AppConfig.getInstance()
                .getOpenVoucherashx());
        return WebApi.startThreadRequest(
                WebApi.ACTION_EPAY, listener, params,
                AppConfig.getInstance().getAppKey());
    }

    /**
     * @param amount
     *            金额
     * @param type
     *            充值方式
     */
    public ApiAsyncTask startPayWithAlipay(Context context, String amount,
                                           String subject, String type, ApiRequestListener listener) {
        // Billno is generated locally by Utils.getRandomStr(26) rather than supplied by the
        // caller, so each call carries a new bill number that is not returned.
        if (deviceInfo == null) {
            deviceInfo = new DeviceInfo(context);
        }
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("access_token", AppConfig.getInstance().getAccess_token());
        params.put("Billno", Utils.getRandomStr(26));
        params.put("amount", amount + "");
        params.put("Phone", deviceInfo.getNativePhoneNumber());
        params.put("openVoucherashx", AppConfig.getInstance()
                .getOpenVoucherashx());
        params.put("type", type);
        // Goes to ACTION_ALIPAYQUICKWAP; the order-id based Alipay call below goes to
        // ACTION_ALIPAYQUICKSDK.
        return WebApi.startThreadRequest(WebApi.ACTION_ALIPAYQUICKWAP,
                listener, params, AppConfig.getInstance().getAppKey());
    }

    /**
     * 支付宝sdk支付
     *
     * @param amount
     *            总金额
     * @param type
     *            充值金额类型
     */
    public ApiAsyncTask startPayWithAlipaySDK(Context context, String orderId,
                                              String amount, String subject, String type, String voucherCoupons,
                                              ApiRequestListener listener) {
        // Same keys as startPayWithUnionPay, except that type is put without + "", so a null type
        // stays null.
        if (deviceInfo == null) {
            deviceInfo = new DeviceInfo(context);
        }
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("access_token", AppConfig.getInstance().getAccess_token());
        params.put("amount", amount + "");
        params.put("Billno", orderId);
        params.put("Phone", deviceInfo.getNativePhoneNumber());
        params.put("openVoucherashx", AppConfig.getInstance()
                .getOpenVoucherashx());
        params.put("type", type);
        params.put("voucherCoupons", voucherCoupons);
        return WebApi.startThreadRequest(WebApi.ACTION_ALIPAYQUICKSDK, listener, params,
                AppConfig.getInstance().getAppKey());
    }

    /**
     * @param type
     *            充值金额类型
     */
    public ApiAsyncTask startPayWithYeepayOneKey(Context context, String orderId,
                                                 String amount, String subject, String type, ApiRequestListener listener) {
        // Same keys as startPayWithUnionPay minus voucherCoupons; Billno is the caller's orderId.
        if (deviceInfo == null) {
            deviceInfo = new DeviceInfo(context);
        }
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("access_token", AppConfig.getInstance().getAccess_token());
        params.put("Billno", orderId);
        params.put("amount", amount + "");
        params.put("type", type + "");
        params.put("Phone", deviceInfo.getNativePhoneNumber());
        params.put("openVoucherashx", AppConfig.getInstance().getOpenVoucherashx());
        return WebApi.startThreadRequest(WebApi.ACTION_YEEPAYONEKEY, listener, params,
                AppConfig.getInstance().getAppKey());
    }

    /**
     * 用户充值记录
     *
     * @param status
     *            状态
     * @param pageIndex
     *            页码
     * @param pageSize
     *            每页大小
     */
    public ApiAsyncTask startOrderList(String status, String pageIndex,
                                       String pageSize, ApiRequestListener listener) {
        // Paging values arrive as strings and are sent as text without numeric checks; for example
        // pageIndex "2" and pageSize "20" go out exactly as those strings, and a null becomes
        // "null".
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("access_token", AppConfig.getInstance().getAccess_token());
        params.put("status", status + "");
        params.put("pageIndex", pageIndex + "");
        params.put("pageSize", pageSize + "");
        return WebApi.startThreadRequest(WebApi.ACTION_ORDERLIST,
                listener, params, AppConfig.getInstance().getAppKey());
    }

    /**
     * state is put as given, so null stays null in the map.
     */
    public ApiAsyncTask startCouponList(String state, ApiRequestListener listener) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("access_token", AppConfig.getInstance().getAccess_token());
        params.put("state", state);
        return WebApi.startThreadRequest(WebApi.ACTION_COUPONLIST,
                listener, params, AppConfig.getInstance().getAppKey());
    }

    /**
     * 获取手机短信验证码
     *
     * @param mobile
     *            手机号码
     */
    public ApiAsyncTask startRegSmsCode(Context context, String mobile,
                                        ApiRequestListener listener) {
        // Partner is read from AppConfig here, whereas the login and register-with-user calls take
        // it as a parameter; no Source or systemType is sent.
        SecureRandom random = new SecureRandom();
        String RandNum = new BigInteger(130, random).toString(16);
        ArrayList<Pair<String, String>> values = new ArrayList<Pair<String, String>>();
        values.add(Pair.create("AppId", AppConfig.getInstance().getAppId()
                + ""));
        values.add(Pair.create("AppKey", AppConfig.getInstance().getAppKey()
                + ""));
        values.add(Pair.create("RandNum", RandNum.substring(0, 16) + ""));
        // The key is mobileNo here but MobileNo in startRegisterByTel; keys are case-sensitive.
        values.add(Pair.create("mobileNo", mobile + ""));
        values.add(Pair.create("Partner", AppConfig.getInstance().getPartner()
                + ""));
        return WebApi.startThreadRequest_new(
                WebApi.ACTION_GETREGSMSCODE, listener, values, null);
    }

    /**
     * 注册账号
     *
     * @param mobile
     *            手机号
     * @param password
     *            密码
     * @param code
     *            注册验证码
     */
    public ApiAsyncTask startRegisterByTel(Context context, String mobile,
                                           String password, String code, ApiRequestListener listener) {
        SecureRandom random = new SecureRandom();
        String RandNum = new BigInteger(130, random).toString(16);
        ArrayList<Pair<String, String>> values = new ArrayList<Pair<String, String>>();
        values.add(Pair.create("AppId", AppConfig.getInstance().getAppId()
                + ""));
        values.add(Pair.create("AppKey", AppConfig.getInstance().getAppKey()
                + ""));
        values.add(Pair.create("RandNum", RandNum.substring(0, 16) + ""));
        values.add(Pair.create("MobileNo", mobile + ""));
        // Here "" is appended before hashing, so a null password is hashed as the text "null";
        // startRegisterWithUser hashes first and appends afterwards.
        values.add(Pair.create("Password", SecurityUtils.getMD5Str(password
                + "")));
        values.add(Pair.create("ValidCode", code + ""));
        // The spreader comes from AppConfig, not from the caller as in startRegisterWithUser.
        values.add(Pair.create("Spreader", AppConfig.getInstance()
                .getSpreader() + ""));
        values.add(Pair.create("Source", AppConfig.getInstance().getSource()
                + ""));
        values.add(Pair.create("systemType", "android"));
        return WebApi.startThreadRequest_new(
                WebApi.ACTION_MOBILEREGISTER, listener, values, null);
    }

    /**
     * 找回密码-返回可使用的找回方式
     */
    public ApiAsyncTask startFindPwdInfo(ApiRequestListener listener) {
        // Works without a stored access token: only appId and a fresh random UUID as requestId are
        // sent, and the map is printed to standard output before the request starts.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("appId", AppConfig.getInstance().getAppId() + "");
        params.put("requestId", UUID.randomUUID().toString() + "");
        System.out.println("params:" + params.toString());
        return WebApi.startThreadRequest(
                WebApi.ACTION_FINDPWDINFO, listener, params,
                AppConfig.getInstance().getAppKey());
    }

    /**
     * @param amount
     *            总金额
     * @param type
     *            充值金额类型
     */
    public ApiAsyncTask startPayWithWangying(Context context, String amount,
                                             String subject, String type, String payType,
                                             ApiRequestListener listener) {
        // Billno is a random UUID made here; payType and type are put unconverted, so nulls stay
        // null.
        if (deviceInfo == null) {
            deviceInfo = new DeviceInfo(context);
        }
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("access_token", AppConfig.getInstance().getAccess_token());
        params.put("Billno", UUID.randomUUID().toString() + "");
        params.put("amount", amount + "");
        params.put("payType", payType);
        params.put("Phone", deviceInfo.getNativePhoneNumber());
        params.put("type", type);
        params.put("openVoucherashx", AppConfig.getInstance()
                .getOpenVoucherashx());
        return WebApi.startThreadRequest(WebApi.ACTION_WANGYING,
                listener, params, AppConfig.getInstance().getAppKey());
    }

    /**
     * 电信 手机号获取短信
     */
    public ApiAsyncTask startHuiTongGetCode(String phone, String amount,
                                            String type, String payType, ApiRequestListener listener) {
        // The key is PayType with a capital P here, while the other payment maps use payType;
        // HashMap keys are case-sensitive. Phone is the caller's number and DeviceInfo is not
        // consulted, which is why no Context is needed.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("Billno", UUID.randomUUID().toString() + "");
        params.put("PayType", payType + "");
        params.put("amount", amount);
        params.put("access_token", AppConfig.getInstance().getAccess_token());
        params.put("openVoucherashx", AppConfig.getInstance()
                .getOpenVoucherashx());
        params.put("Phone", phone);
        params.put("type", type);
        return WebApi.startThreadRequest(WebApi.ACTION_HUITONG_GETCODE,
                listener, params, AppConfig.getInstance().getAppKey());
    }

    /**
     * 电信手机以获得的验证码调用支付
     *
     * @param orderId
     * @param phone
     * @param smscode
     * @param listener
     */
    public ApiAsyncTask startHuiTongPostCode(String orderId, String phone,
                                             String smscode, ApiRequestListener listener) {
        // The order goes under orderId, not Billno as in the payment maps, and is sent with the
        // token, phone and smscode as given.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("orderId", orderId);
        params.put("access_token", AppConfig.getInstance().getAccess_token());
        params.put("Phone", phone);
        params.put("smscode", smscode);
        return WebApi.startThreadRequest(
                WebApi.ACTION_HUITONG_POSTCODE, listener, params,
                AppConfig.getInstance().getAppKey());
    }

    /**
     * 移动 手机号获取短信
     */
    public ApiAsyncTask startHuiTongGetCodeYD(String phone, String amount,
                                              String type, String payType, ApiRequestListener listener) {
        // Same map as startHuiTongGetCode, including the capitalised PayType key; only the action
        // differs.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("Billno", UUID.randomUUID().toString() + "");
        params.put("PayType", payType + "");
        params.put("amount", amount);
        params.put("access_token", AppConfig.getInstance().getAccess_token());
        params.put("openVoucherashx", AppConfig.getInstance()
                .getOpenVoucherashx());
        params.put("Phone", phone);
        params.put("type", type);
        return WebApi.startThreadRequest(WebApi.ACTION_HUITONG_GETCODE_YD,
                listener, params, AppConfig.getInstance().getAppKey());
    }

    /**
     * 开通融合数据
     */
    public ApiAsyncTask startSJOpen(ApiRequestListener listener) {
        // msgbody is the stored voucher string as is, unlike startSJReg, which decodes it and
        // encodes it again.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("msgbody", AppConfig.getInstance().getOpenVoucherashx());
        // timeZ is the current time in whole seconds: getTime() gives milliseconds and integer
        // division drops the remainder, so 12,345 ms becomes "12".
        params.put("timeZ", new Date().getTime() / 1000 + "");
        // SJ_APPKEY replaces the configured app key for this action.
        return WebApi.startThreadRequest(WebApi.ACTION_SJ_OPEN,
                listener, params, SJ_APPKEY);
    }

    /**
     * 注册融合数据
     */
    public ApiAsyncTask startSJReg(String userType, String account,
                                   String nickname, ApiRequestListener listener) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        // Decodes the voucher, joins it with userType, account and nickname using commas, then
        // encodes the whole string; decoding first keeps an already encoded voucher from being
        // encoded twice. For example "a%2Cb" with "1", "u", "n" becomes "a,b,1,u,n" and then
        // "a%2Cb%2C1%2Cu%2Cn". The single-argument encode and decode use the platform default
        // charset.
        params.put("msgbody", URLEncoder.encode(URLDecoder.decode(AppConfig
                .getInstance().getOpenVoucherashx())
                + ","
                + userType
                + ","
                + account + "," + nickname));
        // Seconds since the epoch, computed as in startSJOpen.
        params.put("timeZ", new Date().getTime() / 1000 + "");
        return WebApi.startThreadRequest(WebApi.ACTION_SJ_REG, listener,
                params, SJ_APPKEY);
    }

    /**
     * 普通用户名是否绑定手机
     *
     * @param account
     * @param listener
     */
    public ApiAsyncTask startGetUserBindInfo(String account,
                                             ApiRequestListener listener) {
        // Uses new Pair, which builds the same pair as Pair.create, and lower-case keys appID,
        // appKey and randNum. randNum comes from Utils.getRandomStr(16) rather than SecureRandom.
        ArrayList<Pair<String, String>> values = new ArrayList<Pair<String, String>>();
        values.add(new Pair<String, String>("appID", AppConfig.getInstance()
                .getAppId() + ""));
        // appKey is added without + "", so a null key stays null in the pair.
        values.add(new Pair<String, String>("appKey", AppConfig.getInstance()
                .getAppKey()));
        values.add(new Pair<String, String>("account", account));
        values.add(new Pair<String, String>("randNum", Utils.getRandomStr(16)));
        return WebApi.startThreadRequest_new(
                WebApi.ACTION_GETUSERBINDINFO, listener, values, null);
    }

    /**
     * 找回密码，用户名(或者手机号)找回
     *
     * @param account
     * @param mobileNo
     * @param listener
     */
    public ApiAsyncTask startGetVerifyCode(String account, String mobileNo,
                                           ApiRequestListener listener) {
        // account and mobileNo are both added as given, so a null one stays null; the other pairs
        // match startGetUserBindInfo.
        ArrayList<Pair<String, String>> values = new ArrayList<Pair<String, String>>();
        values.add(new Pair<String, String>("appID", AppConfig.getInstance()
                .getAppId() + ""));
        values.add(new Pair<String, String>("appKey", AppConfig.getInstance()
                .getAppKey()));
        values.add(new Pair<String, String>("account", account));
        values.add(new Pair<String, String>("mobileNo", mobileNo));
        values.add(new Pair<String, String>("randNum", Utils.getRandomStr(16)));
        return WebApi.startThreadRequest_new(
                WebApi.ACTION_GET_VERIFYCODE, listener, values, null);
    }

    /**
     * 用短信验证码测试是否正确
     *
     * @param account
     * @param mobileNo
     * @param phoneVerifyCode
     */
    public ApiAsyncTask startCheckVerifyCode(String account, String mobileNo,
                                             String phoneVerifyCode, ApiRequestListener listener) {
        // Same pairs as startGetVerifyCode with phoneVerifyCode added before the random string.
        ArrayList<Pair<String, String>> values = new ArrayList<Pair<String, String>>();
        values.add(new Pair<String, String>("appID", AppConfig.getInstance()
                .getAppId() + ""));
        values.add(new Pair<String, String>("appKey", AppConfig.getInstance()
                .getAppKey()));
        values.add(new Pair<String, String>("account", account));
        values.add(new Pair<String, String>("mobileNo", mobileNo));
        values.add(new Pair<String, String>("phoneVerifyCode", phoneVerifyCode));
        values.add(new Pair<String, String>("randNum", Utils.getRandomStr(16)));
        return WebApi.startThreadRequest_new(
                WebApi.ACTION_CHECK_VERIFYCODE, listener, values, null);
    }

    /**
     * 找回密码（用户名和手机号）-用验证码找回密码
     *
     * @param account
     * @param password
     * @param listener
     */
    public ApiAsyncTask startChangeLoginPwd(String account, String password,
                                            ApiRequestListener listener) {
        // The single password argument fills both newPassword and confirmPassword, so the two
        // always match. It is sent without SecurityUtils.getMD5Str, unlike the registration calls.
        ArrayList<Pair<String, String>> values = new ArrayList<Pair<String, String>>();
        values.add(new Pair<String, String>("appID", AppConfig.getInstance()
                .getAppId() + ""));
        values.add(new Pair<String, String>("appKey", AppConfig.getInstance()
                .getAppKey()));
        values.add(new Pair<String, String>("account", account));
        values.add(new Pair<String, String>("newPassword", password));
        values.add(new Pair<String, String>("confirmPassword", password));
        values.add(new Pair<String, String>("randNum", Utils.getRandomStr(16)));
        return WebApi.startThreadRequest_new(
                WebApi.ACTION_CHANGE_LOGIN_PASSWORD, listener, values, null);
    }

    /*
	 * 免补卡 获取认证请求
	 */
    public ApiAsyncTask startLKAuthenByUpMessage(String name, String IDCardNum,
                                                 String mobileNo, ApiRequestListener listener) {
        // Sends the stored Token with name, ID card number and mobile number as given;
        // startLKAuthenByCall sends the same four keys to another action.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("Token", AppConfig.getInstance().getAccess_token());
        params.put("Name", name);
        params.put("IDCardNum", IDCardNum);
        params.put("MobileNo", mobileNo);
        return WebApi.startThreadRequest(
                WebApi.ACTION_LKAUTHENBYUPMESSAGE, listener, params,
                AppConfig.getInstance().getAppKey());
    }

    /**
     * 免补卡获取手机验证码
     *
     * @param mobileNo
     */
    public ApiAsyncTask startLKAuthenDownMessage(String mobileNo,
                                                 ApiRequestListener listener) {
        // Token and MobileNo are the only parameters.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("Token", AppConfig.getInstance().getAccess_token());
        params.put("MobileNo", mobileNo);
        return WebApi.startThreadRequest(
                WebApi.ACTION_SENDFORAUTHEN, listener, params,
                AppConfig.getInstance().getAppKey());
    }

    /**
     * 免补卡获取验证信息
     *
     * @param mobileNo
     * @param phoneVerifyCode
     */
    public ApiAsyncTask startLKAuthenByDownMessage(String mobileNo,
                                                   String phoneVerifyCode, ApiRequestListener listener) {
        // Keys are MobileNo and PhoneVerifyCode with capitals, unlike the lower-case mobileNo and
        // phoneVerifyCode of startCheckVerifyCode.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("Token", AppConfig.getInstance().getAccess_token());
        params.put("MobileNo", mobileNo);
        params.put("PhoneVerifyCode", phoneVerifyCode);
        return WebApi.startThreadRequest(
                WebApi.ACTION_LKAUTHENBYDOWNMESSAGE, listener, params,
                AppConfig.getInstance().getAppKey());
    }

    /**
     * 免充值调用接口
     *
     * @param name
     * @param IDCardNum
     * @param mobileNo
     */
    public ApiAsyncTask startLKAuthenByCall(Context context, String name,
                                            String IDCardNum, String mobileNo, ApiRequestListener listener) {
        // Same four parameters as startLKAuthenByUpMessage, sent to ACTION_LKAUTHENBYCALL.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("Token", AppConfig.getInstance().getAccess_token());
        params.put("Name", name);
        params.put("IDCardNum", IDCardNum);
        params.put("MobileNo", mobileNo);
        return WebApi.startThreadRequest(
                WebApi.ACTION_LKAUTHENBYCALL, listener, params,
                AppConfig.getInstance().getAppKey());
    }

    /**
     * QQ绑定接口
     *
     * @param QQ
     * @param listener
     */
    public ApiAsyncTask startBindQQ(String QQ, ApiRequestListener listener) {
        // Token with the QQ value as given.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("Token", AppConfig.getInstance().getAccess_token());
        params.put("QQ", QQ);
        return WebApi.startThreadRequest(WebApi.ACTION_SENDFORBINDQQ,
                listener, params, AppConfig.getInstance().getAppKey());
    }

    /**
     * 任务获奖获取任务列表
     */
    public ApiAsyncTask startGetTaskList(ApiRequestListener listener) {
        // Token is the only parameter.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("Token", AppConfig.getInstance().getAccess_token());
        return WebApi.startThreadRequest(WebApi.ACTION_GETTASKLIST,
                listener, params, AppConfig.getInstance().getAppKey());
    }

    /**
     * 任务获奖领任务奖励的接口
     *
     * @param taskId
     */
    public ApiAsyncTask startGetTaskAward(int taskId, ApiRequestListener listener) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("Token", AppConfig.getInstance().getAccess_token());
        // The int id becomes text under TaskID; for example 5 is sent as "5".
        params.put("TaskID", taskId + "");
        return WebApi.startThreadRequest(WebApi.ACTION_GETTASKAWARD,
                listener, params, AppConfig.getInstance().getAppKey());
    }

    /**
     * 发送手机验证码
     *
     * @param mobileNo
     */
    public ApiAsyncTask startSendVerifyCode(String mobileNo, ApiRequestListener listener) {
        // Token-based, unlike startGetVerifyCode, which sends app credentials and a random string
        // instead of a token.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("Token", AppConfig.getInstance().getAccess_token());
        params.put("MobileNo", mobileNo);
        return WebApi.startThreadRequest(WebApi.ACTION_SENDVERIFYCODE,
                listener, params, AppConfig.getInstance().getAppKey());
    }

    /**
     * 确认分享成功
     *
     * @param taskId
     */
    public ApiAsyncTask startSendShareSuccess(int taskId, ApiRequestListener listener) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("Token", AppConfig.getInstance().getAccess_token());
        // Same TaskID conversion as startGetTaskAward, sent to ACTION_SEND_SHARE_SUCCESS.
        params.put("TaskID", taskId + "");
        return WebApi.startThreadRequest(WebApi.ACTION_SEND_SHARE_SUCCESS,
                listener, params, AppConfig.getInstance().getAppKey());
    }

    /**
     * 微信
     *
     * @param context
     * @param orderId
     * @param amount
     * @param type
     * @param voucherCoupons
     * @param listener
     */
    public ApiAsyncTask startPayWithWechat(Context context, String orderId,
                                           String amount, String type, String voucherCoupons,
                                           ApiRequestListener listener) {
        // Same keys and conversions as startPayWithUnionPay, sent to ACTION_WECHAT_PAY.
        if (deviceInfo == null) {
            deviceInfo = new DeviceInfo(context);
        }
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("access_token", AppConfig.getInstance().getAccess_token());
        params.put("Billno", orderId);
        params.put("amount", amount + "");
        params.put("type", type + "");
        params.put("Phone", deviceInfo.getNativePhoneNumber());
        params.put("openVoucherashx", AppConfig.getInstance()
                .getOpenVoucherashx());
        params.put("voucherCoupons", voucherCoupons);
        return WebApi.startThreadRequest(WebApi.ACTION_WECHAT_PAY,
                listener, params, AppConfig.getInstance().getAppKey());
    }

    /**
     * 微信接口
     *
     * @param appId
     * @param secret
     * @param code
     * @param grant_type
     * @param listener
     */
    public ApiAsyncTask startWXGetTokenByCode(String appId, String secret,
                                              String code, String grant_type, ApiRequestListener listener) {
        // All four values come from the caller rather than AppConfig; only the key argument is the
        // configured app key.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("appid", appId);
        params.put("secret", secret);
        params.put("code", code);
        params.put("grant_type", grant_type);
        return WebApi.startThreadRequest(WebApi.ACTION_WX_TOKEN_BY_CODE,
                listener, params, AppConfig.getInstance().getAppKey());
    }

    /**
     * 微信接口
     *
     * @param access_token
     * @param openid
     * @param listener
     */
    public ApiAsyncTask startWXGetUserInfo(String access_token, String openid,
                                           ApiRequestListener listener) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        // access_token here is the caller's argument, stored under the same key that the payment
        // maps use for the stored session token.
        params.put("access_token", access_token);
        params.put("openid", openid);
        return WebApi.startThreadRequest(WebApi.ACTION_WX_GET_USER_INFO,
                listener, params, AppConfig.getInstance().getAppKey());
    }

    /**
     * 1. 在游戏购买道具的调用 2.此方法的调用不包含获取订单号
     */
    public ApiAsyncTask startMobileGameShopPay(Context context, String orderId,
                                               String amount, String desc, String type, int buyCount,
                                               String payWay, String kindId, ApiRequestListener listener) {
        // Payment map plus purchase fields. Billno must come from the caller, since this method
        // does not obtain an order number itself.
        if (deviceInfo == null) {
            deviceInfo = new DeviceInfo(context);
        }
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("access_token", AppConfig.getInstance().getAccess_token());
        params.put("amount", amount + "");
        params.put("Billno", orderId);
        params.put("Phone", deviceInfo.getNativePhoneNumber());
        params.put("openVoucherashx", AppConfig.getInstance()
                .getOpenVoucherashx());
        params.put("type", type);
        // 道具数量
        params.put("PurchaseQuantity", buyCount + "");
        // PayWays goes through + "", so null becomes "null"; SystemPlatform is always "0".
        params.put("PayWays", payWay + "");
        params.put("SystemPlatform", "0");
        params.put("KindId", kindId);
        return WebApi.startThreadRequest(WebApi.ACTION_SHOP_PAY,
                listener, params, AppConfig.getInstance().getAppKey());
    }

    /**
     * 用户检测是否可以充值
     *
     * @param listener
     */
    public ApiAsyncTask startCheckCanRecharge(ApiRequestListener listener) {
        // Lower-case spreader key holding the stored spreader value without conversion.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("access_token", AppConfig.getInstance().getAccess_token());
        params.put("spreader", AppConfig.getInstance().getSpreader());
        return WebApi.startThreadRequest(
                WebApi.ACTION_CHECK_CAN_RECHARGE, listener, params,
                AppConfig.getInstance().getAppKey());
    }

    /**
     * 微信登陆
     *
     * @param sex
     * @param nickname
     * @param headImageUrl
     * @param unionId
     * @param listener
     */
    public ApiAsyncTask startWXLoginDo(String sex, String nickname,
                                       String headImageUrl, String unionId, ApiRequestListener listener) {
        // Sends no access token; the user is identified by unionId, with app id and spreader from
        // AppConfig. sex is sent as given, without the mapping that startLogin applies.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("appID", AppConfig.getInstance().getAppId() + "");
        params.put("spreader", AppConfig.getInstance().getSpreader());
        params.put("nickname", nickname);
        params.put("headImageUrl", headImageUrl);
        params.put("unionId", unionId);
        params.put("systemType", "android");
        params.put("sex", sex);
        return WebApi.startThreadRequest(
                WebApi.ACTION_WX_LOGIN_DO, listener, params,
                AppConfig.getInstance().getAppKey());
    }

    /**
     * 微信登陆密码发送
     */
    public ApiAsyncTask startWXLoginSentPwd(String unionId, String password,
                                            ApiRequestListener listener) {
        // password is sent as given, without SecurityUtils.getMD5Str.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("appID", AppConfig.getInstance().getAppId() + "");
        params.put("spreader", AppConfig.getInstance().getSpreader());
        params.put("unionId", unionId);
        params.put("password", password);
        return WebApi.startThreadRequest(
                WebApi.ACTION_WX_LOGIN_SENT_PWD, listener, params,
                AppConfig.getInstance().getAppKey());
    }

    /**
     * 是否可注册（开关）
     *
     * @param listener
     */
    public ApiAsyncTask startRegisterUserSwitch(ApiRequestListener listener) {
        // Empty map: the app key given as the key argument is all that accompanies the request.
        HashMap<String, Object> params = new HashMap<String, Object>();
        return WebApi.startThreadRequest(WebApi.ACTION_REGISTER_USER_SWITCH,
                listener, params, AppConfig.getInstance().getAppKey());
    }
}
