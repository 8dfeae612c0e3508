/*
 * Recharge request parameters passed between components as a Parcelable. By default amount is "50"
 * and type is "1". setType can instead take a JSON object that also fills count, desc and gameId,
 * and a resulting type of "2" switches gameMoney and multiple. writeToParcel and CREATOR must keep
 * the same field order.
 */
package com.zaltaro.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: AppPay
 * @Description: 充值参数类
 */
public class AppPay implements Parcelable {

	/**
	 * 订单号
	 */
	private String billNo;

	/**
	 * 充值金额
	 */
	private String amount = "50";

	/**
	 * 商品名
	 */
	private String subject;

	/**
	 * 是否测试
	 */
	private String isTest;

	/**
	 * 游戏币名称
	 */
	private String gameMoney = "金币";

	/**
	 * 充值方式，为"2"时游戏币为K币
	 */
	private String type = "1";

	/**
	 * 充值部数
	 */
	private int count = 1;

	/**
	 * 充值说明
	 */
	private String desc = "";

	/**
	 * 游戏id
	 */
	private int gameId = 0;

	/**
	 * 充值渠道
	 */
	private int payWay = 0;

	/**
	 * 倍数
	 */
	private int multiple = 100000;

	public void setPayWay(int payWay) {
		this.payWay = payWay;
	}

	public int getPayWay() {
		return payWay;
	}

	private String tag;

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getTag() {
		return tag;
	}

	public int getGameId() {
		return gameId;
	}

	public void setGameId(int kindId) {
		this.gameId = kindId;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getBillNo() {
		return billNo;
	}

	public void setBillNo(String billNo) {
		this.billNo = billNo;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getIsTest() {
		return isTest;
	}

	public void setIsTest(String isTest) {
		this.isTest = isTest;
	}

	public String getGameMoney() {
		return gameMoney;
	}

	public void setGameMoney(String gameMoney) {
		this.gameMoney = gameMoney;
	}

	public int getMultiple() {
		return multiple;
	}

	public void setMultiple(int multiple) {
		this.multiple = multiple;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		// Stored raw first, so if JSON parsing fails the whole string remains the type.
		this.type = type;

		// Any '{' triggers JSON parsing; {"type":"2","count":3,"desc":"x","gameId":7} sets all
		// four fields.
		if (type.contains("{")) {
			try {

				JSONObject jObj = new JSONObject(type);

				// Keys are read in order, so a failure partway keeps what was already assigned; a
				// missing "desc" leaves type and count updated but desc and gameId unchanged.
				this.type = jObj.getString("type");
				this.count = jObj.getInt("count");
				this.desc = jObj.getString("desc");

				this.gameId = jObj.getInt("gameId");

			} catch (JSONException e) {
				Log.i("AppPay", "setType: 参数格式不对 " + type);
				e.printStackTrace();
			}
		}

		// Checked on the parsed type, so a JSON type of "2" also switches to K币 with multiple 10.
		// Other types never reset gameMoney or multiple to their defaults.
		if (this.type.equals("2")) {
			this.gameMoney = "K币";
			this.multiple = 10;
		}
	}

	@Override
	public String toString() {
		// count, gameId and tag are not included in this text.
		return "AppPay [billNo=" + billNo + ", amount=" + amount + ", subject="
				+ subject + ", isTest=" + isTest + ", gameMoney=" + gameMoney
				+ ", multiple=" + multiple + ", type=" + type + ", desc="
				+ desc + ",payWay=" + payWay + "]";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// The order here must match the reads in CREATOR field for field, ints and strings alike.
		parcel.writeString(billNo);
		parcel.writeString(amount);
		parcel.writeString(subject);
		parcel.writeString(isTest);
		parcel.writeString(gameMoney);
		parcel.writeInt(multiple);
		parcel.writeString(type);
		parcel.writeInt(count);
		parcel.writeString(desc);
		parcel.writeInt(gameId);
		parcel.writeString(tag);
		parcel.writeInt(payWay);
	}

	public static final Parcelable.Creator<AppPay> CREATOR = new Parcelable.Creator<AppPay>() {

		@Override
		public AppPay createFromParcel(Parcel source) {
			// Starts from the defaults, but every field is then overwritten from the parcel.
			// setType is not called, so gameMoney and multiple come back exactly as written.
			AppPay appPay = new AppPay();
			appPay.billNo = source.readString();
			appPay.amount = source.readString();
			appPay.subject = source.readString();
			appPay.isTest = source.readString();
			appPay.gameMoney = source.readString();
			appPay.multiple = source.readInt();
			appPay.type = source.readString();
			appPay.count = source.readInt();
			appPay.desc = source.readString();
			appPay.gameId = source.readInt();
			appPay.tag = source.readString();
			appPay.payWay = source.readInt();
			return appPay;
		}

		@Override
		public AppPay[] newArray(int size) {
			return new AppPay[size];
		}
	};
}
