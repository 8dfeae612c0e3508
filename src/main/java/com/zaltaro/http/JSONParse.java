/*
 * Turns the server's JSON reply strings into result beans, which callers get back as Object and
 * must cast to the bean type each method builds. Most replies take one of two shapes: an integer
 * RetCode with RetMsg, where 0 means success, or a boolean Result with Msg. In both shapes the
 * payload fields are read only on success. The two token and user-info parsers instead treat the
 * mere presence of an errcode key as failure, and parseSJMsg reads no JSON at all. Every method is
 * static and holds no state of its own, but parseOrderList reads lookup maps from whichever
 * payment activity has a static instance set.
 */
package com.zaltaro.http;

import android.util.Log;

import com.zaltaro.activity.AppPayActivity;
import com.zaltaro.activity.ShopAppPayActivity;
import com.zaltaro.bean.AppChargeConfig;
import com.zaltaro.bean.AppChargeData;
import com.zaltaro.bean.AppCouponItem;
import com.zaltaro.bean.AppCoupons;
import com.zaltaro.bean.AppFindInfo;
import com.zaltaro.bean.AppGetTaskList;
import com.zaltaro.bean.AppHTGetCode;
import com.zaltaro.bean.AppLKAuthenUpMsg;
import com.zaltaro.bean.AppMessage;
import com.zaltaro.bean.AppNoviceTask;
import com.zaltaro.bean.AppPayConfig;
import com.zaltaro.bean.AppPayData;
import com.zaltaro.bean.AppRecordItem;
import com.zaltaro.bean.AppRecords;
import com.zaltaro.bean.AppRegisterUserSwitch;
import com.zaltaro.bean.AppShopPayResult;
import com.zaltaro.bean.AppSimpleMsg;
import com.zaltaro.bean.AppSms;
import com.zaltaro.bean.AppTestPlay;
import com.zaltaro.bean.AppUnionPay;
import com.zaltaro.bean.AppUserBindInfo;
import com.zaltaro.bean.AppWXLoginResp;
import com.zaltaro.bean.AppWXSendPwdResp;
import com.zaltaro.bean.AppWXTokenByCode;
import com.zaltaro.bean.AppWXUserInfo;
import com.zaltaro.bean.AppWeb;
import com.zaltaro.bean.AppWechatPay;
import com.zaltaro.bean.BindMsg;
import com.zaltaro.bean.LoginMsg;
import com.zaltaro.bean.NicknameMsg;
import com.zaltaro.bean.SJMsg;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONParse
{
	private static final String LOGTAG = "JSONParse";

	/**
	 * RetCode 0 gives a true result and any other code, including a negative one, gives false; no
	 * payload is read.
	 */
	public static Object parseInit(String jsonStr) throws JSONException {
		AppMessage appMessage = new AppMessage();
		JSONObject jsonObject = new JSONObject(jsonStr);
		int r = jsonObject.getInt("RetCode");
		appMessage.setResult(r == 0);
		appMessage.setMsg(jsonObject.getString("RetMsg"));
		return appMessage;
	}

	/**
	 * The login fields are read only when RetCode is 0, so a failure reply may leave out OpenID,
	 * Token and UserType. A success reply missing any of them throws JSONException instead of
	 * returning a bean.
	 */
	public static Object parseLogin(String jsonStr) throws JSONException {
		LoginMsg loginMsg = new LoginMsg();
		JSONObject jsonObject = new JSONObject(jsonStr);
		int r = jsonObject.getInt("RetCode");
		loginMsg.setResult(r == 0);
		loginMsg.setMsg(jsonObject.getString("RetMsg"));
		if(r==0){
			loginMsg.setUid(jsonObject.getString("OpenID"));
			loginMsg.setAccess_token(jsonObject.getString("Token"));
			loginMsg.setUserType(jsonObject.getString("UserType"));
		}
		return loginMsg;
	}
	
	/**
	 * Same as parseLogin, except that UserType is not read from the reply and is set to "0" on
	 * success.
	 */
	public static Object parseRegister(String jsonStr) throws JSONException{
		LoginMsg loginMsg = new LoginMsg();
		JSONObject jsonObject = new JSONObject(jsonStr);
		int r = jsonObject.getInt("RetCode");
		loginMsg.setResult(r == 0);
		loginMsg.setMsg(jsonObject.getString("RetMsg"));
		if(r==0){
			loginMsg.setUid(jsonObject.getString("OpenID"));
			loginMsg.setAccess_token(jsonObject.getString("Token"));
			loginMsg.setUserType("0");
		}
		return loginMsg;
	}

	/**
	 * The credentials are read only on success, and the user type is set to "1", which keeps this
	 * apart from the "0" that parseRegister sets.
	 */
	public static Object parseTestPlay(String jsonStr) throws JSONException {
		AppTestPlay testplay = new AppTestPlay();
		JSONObject jsonObject = new JSONObject(jsonStr);
		int r = jsonObject.getInt("RetCode");
		testplay.setResult(r == 0);
		testplay.setMsg(jsonObject.getString("RetMsg"));
		if(r==0){
			testplay.setOpenId(jsonObject.getString("OpenID"));
			testplay.setUserName(jsonObject.getString("UserName"));
			testplay.setPassWord(jsonObject.getString("Password"));
			testplay.setToken(jsonObject.getString("Token"));
			testplay.setUserType("1");
		}
		return testplay;
	}

	/**
	 * On success each element of the Data array becomes one AppPayData, and all eight keys are
	 * required per element. On failure setAppPayDatas is never called, so the bean keeps whatever
	 * default list it starts with.
	 */
	public static Object parseGetConfig(String jsonStr) throws JSONException {
		List<AppPayData> dataList = new ArrayList<AppPayData>();
		JSONObject jsonObject = new JSONObject(jsonStr);
		AppPayConfig appPayConfig = new AppPayConfig();
		boolean r = jsonObject.getBoolean("Result");
		appPayConfig.setResult(r);
		appPayConfig.setMsg(jsonObject.getString("Msg"));
		if(r){
			JSONArray jsonArray = jsonObject.getJSONArray("Data");
			for (int i = 0; i < jsonArray.length(); i++) {
				// opt returns the element at i as an Object, so an element that is not a JSON
				// object fails this cast with ClassCastException rather than JSONException.
				JSONObject object = (JSONObject) jsonArray.opt(i);
				AppPayData data = new AppPayData();
				data.setId(object.getString("Id"));
				data.setClassName(object.getString("ClassName"));
				data.setClientFlag(object.getString("ClientFlag"));
				data.setFixMoney(object.getBoolean("IsFixMoney"));
				data.setPayType(object.getString("PayType"));
				data.setPayClass(object.getString("PayClass"));
				data.setParentId(object.getString("ParentId"));
				data.setSelectMoney(object.getString("SelectMoney"));
				dataList.add(data);
			}
			appPayConfig.setAppPayDatas(dataList);
			return appPayConfig;
		}else{
			return appPayConfig;
		}

	}

	/**
	 * On success the nested Data object supplies both OrderId and UnionTn, and either one missing
	 * throws.
	 */
	public static Object parseUnionPay(String jsonStr) throws JSONException {
		AppUnionPay unionPay = new AppUnionPay();
		JSONObject jsonObject = new JSONObject(jsonStr);
		boolean r = jsonObject.getBoolean("Result");
		unionPay.setResult(r);
		unionPay.setMsg(jsonObject.getString("Msg"));
		if(r){
			JSONObject jsondata = jsonObject.getJSONObject("Data");
			unionPay.setOrderId(jsondata.getString("OrderId"));
			unionPay.setUnionTn(jsondata.getString("UnionTn"));
		}
		return unionPay;
	}

	/**
	 * On success only OrderId is taken from the nested Data object.
	 */
	public static Object parseSms(String jsonStr) throws JSONException {
		AppSms sms = new AppSms();
		JSONObject jsonObject = new JSONObject(jsonStr);
		boolean r = jsonObject.getBoolean("Result");
		sms.setResult(r);
		sms.setMsg(jsonObject.getString("Msg"));
		if(r){
			JSONObject jsondata = jsonObject.getJSONObject("Data");
			sms.setOrderId(jsondata.getString("OrderId"));
		}
		return sms;
	}

	/**
	 * On success the nested Data object must hold both OrderId and PayUrl.
	 */
	public static Object parseWeb(String jsonStr) throws JSONException {
		AppWeb web = new AppWeb();
		JSONObject jsonObject = new JSONObject(jsonStr);
		boolean r = jsonObject.getBoolean("Result");
		web.setResult(r);
		web.setMsg(jsonObject.getString("Msg"));
		if(r){
			JSONObject jsondata = jsonObject.getJSONObject("Data");
			web.setOrderId(jsondata.getString("OrderId"));
			web.setPayUrl(jsondata.getString("PayUrl"));
		}
		return web;
	}

	/**
	 * Counterpart of parseInit for the Result/Msg shape, which reads no payload.
	 */
	public static Object parseResult(String jsonStr) throws JSONException {
		AppMessage appMessage = new AppMessage();
		JSONObject jsonObject = new JSONObject(jsonStr);
		boolean r = jsonObject.getBoolean("Result");
		appMessage.setResult(r);
		appMessage.setMsg(jsonObject.getString("Msg"));
		return appMessage;
	}

	/**
	 * Builds payment records, and the display names come from the payClassName and
	 * payFlatCode2Channel maps of a live payment activity. A record whose pay type has no name in
	 * that map is dropped, so the returned list can be shorter than the Data array.
	 */
	public static Object parseOrderList(String jsonStr) throws JSONException {
		List<AppRecordItem> dataList = new ArrayList<AppRecordItem>();
		JSONObject jsonObject = new JSONObject(jsonStr);
		AppRecords appRecords = new AppRecords();
		boolean r = jsonObject.getBoolean("Result");
		appRecords.setResult(r);
		appRecords.setMsg(jsonObject.getString("Msg"));
		if(r){
			JSONArray jsonArray = jsonObject.getJSONArray("Data");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject object = (JSONObject) jsonArray.opt(i);
				AppRecordItem data = new AppRecordItem();
				data.setOrderId(object.getString("OrderID"));
				data.setAmount(object.getString("Amount"));
				data.setCreateDate(object.getString("CreateDate"));
				data.setOrderStatus(object.getInt("StateCode"));
				// OpenType is optional, and when it is absent the item keeps its default open
				// type.
				if(object.has("OpenType")){
					data.setOpenType(object.getInt("OpenType"));
				}
				String payType = object.getString("PayFlatCode");
				// Code "75" is looked up under "52" for the type name only; the channel lookup
				// below still uses the raw PayFlatCode. For example, "75" takes its name from key
				// "52" and its channel from key "75".
				if(payType.equals("75"))payType="52";
				String payTypeName;
				String payChannelName;
				// AppPayActivity.instance is preferred, and ShopAppPayActivity.instance is used
				// only when the first is null. One of the two must be set whenever this runs.
				if(AppPayActivity.instance==null){
					payTypeName = ShopAppPayActivity.instance.payClassName.get(payType);
					payChannelName = ShopAppPayActivity.instance.payFlatCode2Channel.get(object.getString("PayFlatCode"));
				}else{
					payTypeName = AppPayActivity.instance.payClassName.get(payType);
					payChannelName = AppPayActivity.instance.payFlatCode2Channel.get(object.getString("PayFlatCode"));
				}
				// A null or empty type name skips the whole record. The channel name is not
				// checked, so a kept record may carry a null channel.
				if(payTypeName==null||payTypeName.equals("")) continue;
				// 简化支付方式的显示名称
				if(payTypeName.startsWith("支付宝")){
					// Any name that starts with this prefix collapses to the prefix alone,
					// whatever follows it.
					payTypeName = "支付宝";
				}else if(payTypeName.startsWith("高阳")){
					// Strips the prefix and keeps the rest. For example, the prefix followed by
					// "X" becomes "X".
					payTypeName = payTypeName.substring("高阳".length());
				}else if(payTypeName.equals("网盈")){
					// Only an exact match is replaced with the SMS label; names that merely
					// contain it are left as they are.
					payTypeName = "短信";
				}
				data.setPayTypeName(payTypeName);
				data.setPayChannel(payChannelName);
				// Pay_msg is required and is read after the lookups, so a record missing it throws
				// JSONException and no list is returned.
				data.setRemark(object.getString("Pay_msg"));
				dataList.add(data);
			}
			appRecords.setAppRecordItems(dataList);
			return appRecords;
		}else{
			return appRecords;
		}

	}
	/**
	 * On success the nested Data object must supply Content.
	 */
	public static Object parseFindInfo(String jsonStr) throws JSONException {
		AppFindInfo findinfo = new AppFindInfo();
		JSONObject jsonObject = new JSONObject(jsonStr);
		boolean r = jsonObject.getBoolean("Result");
		findinfo.setResult(r);
		findinfo.setMsg(jsonObject.getString("Msg"));
		if(r){
			JSONObject jsondata = jsonObject.getJSONObject("Data");
			findinfo.setContent(jsondata.getString("Content"));
		}
		return findinfo;
	}
	/**
	 * The list is created before the branch, but setDataList is called only on success. A failed
	 * reply therefore leaves the bean's default list in place, as in parseGetConfig.
	 */
	public static Object parseChargeConfig(String jsonStr) throws JSONException {
		AppChargeConfig config = new AppChargeConfig();
		JSONObject jsonObject = new JSONObject(jsonStr);
		boolean r = jsonObject.getBoolean("Result");
		config.setResult(r);
		config.setMsg(jsonObject.getString("Msg"));
		List<AppChargeData> dataList = new ArrayList<AppChargeData>();
		if(r){
			JSONArray jsonArray = jsonObject.getJSONArray("Data");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject object = (JSONObject) jsonArray.opt(i);
				AppChargeData data = new AppChargeData();
				data.setExpression1(object.getString("Expression1"));
				data.setPayFlatCode(object.getString("PayFlatCode"));
				data.setTypeCode(object.getString("TypeCode"));
				dataList.add(data);
			}
			config.setDataList(dataList);
		}
		return config;
	}

	/**
	 * The raw RetCode is stored, so callers can tell failure codes apart, and the result flag is
	 * derived from that stored code.
	 */
	public static Object parseBindMsg(String jsonStr) throws JSONException {
		BindMsg bindMsg = new BindMsg();
		JSONObject jsonObject = new JSONObject(jsonStr);
		bindMsg.setRetCode(jsonObject.getInt("RetCode"));
		bindMsg.setMsg(jsonObject.getString("RetMsg"));
		bindMsg.setResult(bindMsg.getRetCode() == 0);
		return bindMsg;
	}

    /**
     * Only OrderId is required in Data. Url is copied only when it is present, and otherwise it
     * stays at its default.
     */
    public static Object parseHuitongGetCode(String jsonStr) throws JSONException {
        AppHTGetCode htGetCode = new AppHTGetCode();
        JSONObject jsonObject = new JSONObject(jsonStr);
        boolean r = jsonObject.getBoolean("Result");
        htGetCode.setResult(r);
        htGetCode.setMsg(jsonObject.getString("Msg"));
        if(r){
            JSONObject jsondata = jsonObject.getJSONObject("Data");
            htGetCode.setOrderId(jsondata.getString("OrderId"));
            if(jsondata.has("Url"))
                htGetCode.setUrl(jsondata.getString("Url"));
        }
        return htGetCode;
    }

	/**
	 * The input is plain text, not JSON. Only the exact string "1" counts as success and gets the
	 * success label as its message. Anything else, such as "1\n" or " 1", is a failure whose whole
	 * raw string becomes the message, and a null input throws NullPointerException.
	 */
	public static Object parseSJMsg(String jsonStr) throws JSONException {
		SJMsg sjMsg = new SJMsg();
		if(jsonStr.equals("1")){
			sjMsg.setResult(true);
			sjMsg.setMsg("成功");
		}else{
			sjMsg.setResult(false);
			sjMsg.setMsg(jsonStr);
		}
		return sjMsg;
	}

	/**
	 * MobilePhone is required on success and ignored on failure.
	 */
	public static Object parseUserBindInfo(String jsonStr) throws JSONException{
		AppUserBindInfo userBindInfo = new AppUserBindInfo();
		JSONObject jsonObject = new JSONObject(jsonStr);
		int r = jsonObject.getInt("RetCode");
		userBindInfo.setResult(r == 0);
		userBindInfo.setMsg(jsonObject.getString("RetMsg"));
		if(userBindInfo.isResult()){
			userBindInfo.setBindMobileNo(jsonObject.getString("MobilePhone"));
		}
		return userBindInfo;
	}

	/**
	 * Keeps the raw RetCode next to the flag. On success both DestinationNo and MessageContent are
	 * required.
	 */
	public static Object parseLKAuthenUpMsg(String jsonStr) throws JSONException {
		AppLKAuthenUpMsg lkAuthenUpMsg = new AppLKAuthenUpMsg();
		JSONObject jsonObject = new JSONObject(jsonStr);
		int r = jsonObject.getInt("RetCode");
		lkAuthenUpMsg.setResult(r == 0);
		lkAuthenUpMsg.setRetCode(r);
		lkAuthenUpMsg.setMsg(jsonObject.getString("RetMsg"));
		if(lkAuthenUpMsg.isResult()){
			lkAuthenUpMsg.setDestinationNo(jsonObject.getString("DestinationNo"));
			lkAuthenUpMsg.setMsgContent(jsonObject.getString("MessageContent"));
		}
		return lkAuthenUpMsg;
	}

	/**
	 * Reads only the code and the message, so it fits any RetCode/RetMsg reply whose payload the
	 * caller does not need.
	 */
	public static Object parseSimpleMsg(String jsonStr) throws JSONException {
		AppSimpleMsg appSimpleMsg = new AppSimpleMsg();
		JSONObject jsonObject = new JSONObject(jsonStr);
		int r = jsonObject.getInt("RetCode");
		appSimpleMsg.setResult(r == 0);
		appSimpleMsg.setRetCode(r);
		appSimpleMsg.setMsg(jsonObject.getString("RetMsg"));
		return appSimpleMsg;
	}

	/**
	 * The Result/Msg shape, where OrderId is taken from Data only when Result is true.
	 */
	public static Object parseShopPayMsg(String jsonStr) throws JSONException {
		AppShopPayResult shopPayResult = new AppShopPayResult();
		JSONObject jsonObject = new JSONObject(jsonStr);
		shopPayResult.setResult(jsonObject.getBoolean("Result"));
		shopPayResult.setMsg(jsonObject.getString("Msg"));
		if (shopPayResult.isResult()){
			JSONObject jsondata = jsonObject.getJSONObject("Data");
			shopPayResult.setOrderId(jsondata.getString("OrderId"));
		}
		return shopPayResult;
	}

	/**
	 * This parser reads DataList instead of Data. Each element needs all four integer fields, and
	 * org.json's getInt also accepts numeric strings such as "3".
	 */
	public static Object parseTaskList(String jsonStr) throws JSONException {
		AppGetTaskList getTaskList = new AppGetTaskList();
		JSONObject jsonObject = new JSONObject(jsonStr);
		int r = jsonObject.getInt("RetCode");
		getTaskList.setResult(r == 0);
		getTaskList.setMsg(jsonObject.getString("RetMsg"));
		if(getTaskList.isResult()){
			List<AppNoviceTask> appNoviceTasks = new ArrayList<AppNoviceTask>();
			JSONArray jsonArray = jsonObject.getJSONArray("DataList");
			int count = jsonArray.length();
			for(int i = 0; i < count; i++){
				AppNoviceTask noviceTask = new AppNoviceTask();
				JSONObject jsonObjData = (JSONObject) jsonArray.opt(i);
				noviceTask.setTaskId(jsonObjData.getInt("TaskID"));
				noviceTask.setStatus(jsonObjData.getInt("Status"));
				noviceTask.setCurrentDay(jsonObjData.getInt("CurrDay"));
				noviceTask.setMaxDay(jsonObjData.getInt("MaxDay"));
				appNoviceTasks.add(noviceTask);
			}
			getTaskList.setDataList(appNoviceTasks);
			return getTaskList;
		}else {
			return getTaskList;
		}
	}

	/**
	 * On success the coupons are listed first and a single sentinel item is appended last. For
	 * example, a Data array of 2 coupons gives a list of 3. On failure no list is set.
	 */
	public static Object parseCouponMsg(String jsonStr) throws JSONException {
		List<AppCouponItem> dataList = new ArrayList<AppCouponItem>();
		JSONObject jsonObject = new JSONObject(jsonStr);
		AppCoupons appCoupons = new AppCoupons();
		boolean r = jsonObject.getBoolean("Result");
		appCoupons.setResult(r);	// 状态
		appCoupons.setMsg(jsonObject.getString("Msg"));	//提示内容
		if (r) {
			JSONArray jsonArray = jsonObject.getJSONArray("Data");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject object = (JSONObject) jsonArray.opt(i);
				AppCouponItem data = new AppCouponItem();

				data.setActivitiesTypeName(object.getString("ActivitiesTypeName"));
				data.setCode(object.getString("Code"));
				data.setStartTime(object.getString("StartTime"));
				data.setEndTime(object.getString("EndTime"));
				data.setActivitiesTypeTreasure(object.getLong("ActivitiesTypeTreasure"));
				// Num1 is read as a double and truncated toward zero by the cast, so 5.9 is stored
				// as 5.
				data.setNum1((int) object.getDouble("Num1"));
				// UseDate is optional, and when it is absent the item keeps its default.
				if (object.has("UseDate")) {
					data.setUseDate(object.getString("UseDate"));
				}
				// Logs each parsed item's toString at info level under the tag parseCouponMsg.
				Log.i("parseCouponMsg", data.toString());
				dataList.add(data);
			}
			// The sentinel is added only on success, after every real coupon, so it is always the
			// last element.
			AppCouponItem data = new AppCouponItem();
			data.setActivitiesTypeName("不使用优惠券");
			//-1代表不使用优惠券
			data.setNum1(-1);
			// PresentNum is set only on the sentinel and never on the parsed coupons, which keep
			// the bean's default.
			data.setPresentNum(-1);
			dataList.add(data);
			appCoupons.setList(dataList);
			return appCoupons;
		}else {
			return appCoupons;
		}
	}

	/**
	 * NickName is read only when the reply has it, so a failure reply without NickName still gives
	 * a failed bean.
	 */
	public static Object parseGetNicknameMsg(String jsonStr) throws JSONException{
		JSONObject jsonObject = new JSONObject(jsonStr);
		NicknameMsg nicknameMsg = new NicknameMsg();
		nicknameMsg.setResult(jsonObject.getInt("RetCode")==0);
		nicknameMsg.setRetMsg(jsonObject.getString("RetMsg"));
		if (jsonObject.has("NickName")) nicknameMsg.setNickName(jsonObject.getString("NickName"));
		return nicknameMsg;
	}
	/**
	 * Parses the same way as parseGetNicknameMsg, minus the NickName field.
	 */
	public static Object parseChangeNicknameMsg(String jsonStr) throws JSONException{
		JSONObject jsonObject = new JSONObject(jsonStr);
		NicknameMsg nicknameMsg = new NicknameMsg();
		nicknameMsg.setResult(jsonObject.getInt("RetCode")==0);
		nicknameMsg.setRetMsg(jsonObject.getString("RetMsg"));
		return nicknameMsg;
	}
	/**
	 * Parses exactly like parseChangeNicknameMsg, and the bean only tells whether RetCode was 0.
	 */
	public static Object parseIsChangeNicknameMsg(String jsonStr) throws JSONException{
		JSONObject jsonObject = new JSONObject(jsonStr);
		NicknameMsg nicknameMsg = new NicknameMsg();
		nicknameMsg.setResult(jsonObject.getInt("RetCode")==0);
		nicknameMsg.setRetMsg(jsonObject.getString("RetMsg"));
		return nicknameMsg;
	}

	/**
	 * The Result/Msg shape, where OrderId is read from the nested Data object only on success.
	 */
	public static Object parseWechatPay(String jsonStr) throws JSONException{
		JSONObject jsonObject = new JSONObject(jsonStr);
		AppWechatPay payMsg = new AppWechatPay();

		payMsg.setResult(jsonObject.getBoolean("Result"));
		payMsg.setMsg(jsonObject.getString("Msg"));
		if (payMsg.isResult()){
			JSONObject jsonData = jsonObject.getJSONObject("Data");
			payMsg.setOrderId(jsonData.getString("OrderId"));
		}

		return payMsg;
	}

	/**
	 * Failure is decided by whether the errcode key is present, not by its value. getString turns
	 * a numeric errcode into text. On success five fields are required, unionid is optional, and
	 * expires_in is kept as a string.
	 */
	public static Object parseWXTokenByCode(String jsonStr) throws JSONException{
		JSONObject jsObject = new JSONObject(jsonStr);
		AppWXTokenByCode resultBean = new AppWXTokenByCode();
		if(jsObject.has("errcode")){
			resultBean.isSuccess = false;
			resultBean.errcode = jsObject.getString("errcode");
			resultBean.errmsg = jsObject.getString("errmsg");
		}else{
			resultBean.isSuccess = true;
			resultBean.access_token = jsObject.getString("access_token");
			resultBean.expires_in = jsObject.getString("expires_in");
			resultBean.refresh_token = jsObject.getString("refresh_token");
			resultBean.openid = jsObject.getString("openid");
			resultBean.scope = jsObject.getString("scope");
			if(jsObject.has("unionid")){
				resultBean.unionid =  jsObject.getString("unionid");
			}
		}
		return resultBean;
	}

	/**
	 * Uses the same errcode-presence test as parseWXTokenByCode and returns early on failure.
	 */
	public static Object parseWXGetUserInfo(String jsonStr) throws JSONException{
		JSONObject jsonObject = new JSONObject(jsonStr);
		AppWXUserInfo resultBean = new AppWXUserInfo();
		if(jsonObject.has("errcode")){
			resultBean.isSuccess = false;
			resultBean.errcode = jsonObject.getString("errcode");
			resultBean.errmsg = jsonObject.getString("errmsg");
			return resultBean;
		}
		resultBean.isSuccess = true;
		resultBean.openid = jsonObject.getString("openid");
		resultBean.nickname = jsonObject.getString("nickname");
		// sex 1 maps to "male", and every other integer, including 0 and 2, maps to "female".
		if(jsonObject.getInt("sex")==1){
			resultBean.sex = "male";
		}else{
			resultBean.sex = "female";
		}
		resultBean.province = jsonObject.getString("province");
		resultBean.city = jsonObject.getString("city");
		resultBean.country = jsonObject.getString("country");
		resultBean.headimgurl = jsonObject.getString("headimgurl");
		// privilege is required, and an empty array gives an empty list. Each element is cast to
		// String, so a non-string element throws ClassCastException.
		JSONArray privilegeArray = jsonObject.getJSONArray("privilege");
		resultBean.privilege = new ArrayList<String>();
		for(int i =0;privilegeArray.length()>i;i++){
			resultBean.privilege.add((String)privilegeArray.get(i));
		}
		if(jsonObject.has("unionid")){
			resultBean.unionid =  jsonObject.getString("unionid");
		}
		return resultBean;
	}

	/**
	 * The message key here is lowercase "msg", not RetMsg. On success isBind is required, while
	 * Token, openId, needPwd and accounts are each copied only when present.
	 */
	public static Object parseWXLoginDo(String jsonStr) throws JSONException{
		JSONObject jsonObject = new JSONObject(jsonStr);
		AppWXLoginResp loginMsg = new AppWXLoginResp();
		loginMsg.setRetCode(jsonObject.getInt("RetCode"));
		loginMsg.setResult(loginMsg.getRetCode() == 0);
		loginMsg.setMsg(jsonObject.getString("msg"));
		if(loginMsg.isResult()){
			loginMsg.setIsBind(jsonObject.getInt("isBind"));
			if(jsonObject.has("Token"))loginMsg.setAccessToken(jsonObject.getString("Token"));
			if(jsonObject.has("openId"))loginMsg.setOpenId(jsonObject.getString("openId"));
			if(jsonObject.has("needPwd"))loginMsg.setNeedPwd(jsonObject.getInt("needPwd"));
			if(jsonObject.has("accounts"))loginMsg.setAccount(jsonObject.getString("accounts"));//用户名
		}
		return loginMsg;
	}

	/**
	 * Same RetCode and lowercase "msg" pattern as parseWXLoginDo, where Token and openId are
	 * optional even on success.
	 */
	public static Object parseWXLoginSendPwd(String jsonStr) throws JSONException{
		JSONObject jsonObject = new JSONObject(jsonStr);
		AppWXSendPwdResp sendPwdResp = new AppWXSendPwdResp();
		sendPwdResp.setRetCode(jsonObject.getInt("RetCode"));
		sendPwdResp.setResult(sendPwdResp.getRetCode() == 0);
		sendPwdResp.setMsg(jsonObject.getString("msg"));
		if(sendPwdResp.isResult()){
			if(jsonObject.has("Token"))sendPwdResp.setAccessToken(jsonObject.getString("Token"));
			if(jsonObject.has("openId"))sendPwdResp.setOpenId(jsonObject.getString("openId"));
		}
		return sendPwdResp;
	}
	/**
	 * Stores the raw RetCode and derives the result flag from it, in the same way as parseBindMsg.
	 */
	public static Object parseRegisterUserSwitch(String jsonStr) throws JSONException {
		AppRegisterUserSwitch userSwitch = new AppRegisterUserSwitch();
		JSONObject jsonObject = new JSONObject(jsonStr);
		userSwitch.setRetCode(jsonObject.getInt("RetCode"));
		userSwitch.setMsg(jsonObject.getString("RetMsg"));
		userSwitch.setResult(userSwitch.getRetCode() == 0);
		return userSwitch;
	}
}
