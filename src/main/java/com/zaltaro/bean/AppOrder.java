/*
 * An order model kept as one shared instance. create builds a new order only when none exists or
 * the current one was released, and returns null otherwise; getInstance returns the latest one.
 * The order also round-trips through a Parcel, and CREATOR builds copies outside the singleton.
 */
package com.zaltaro.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class AppOrder implements Parcelable {

	/** 单例模式，首次create可用 */
	private static AppOrder instance = null;

	/** 单例，用标记是否释放，手动释放后才能再次创建 */
	private static boolean isReleased = false;

	/**
	 * Calling create twice returns null the second time; after release() the next create replaces
	 * the instance.
	 */
	public static AppOrder create(String clientOrderId, String amount,
			String type, long count, String tag) {
		AppOrder ret = null;
		if (instance == null || isReleased) {
			instance = new AppOrder(clientOrderId, amount, type, count, tag);
			isReleased = false;
			ret = instance;
		}

		return ret;
	}

	public static AppOrder getInstance() {
		return instance;
	}

	/**
	 * Only sets the static flag; the old instance stays reachable through getInstance until the
	 * next create.
	 */
	public void release() {
		isReleased = true;
	}

	private String id;
	private String clientOrderId;
	private String amount;
	private String type;
	private long count;
	private String tag;

	private AppOrder(String clientOrderId, String amount, String type,
			long count, String tag) {
		super();
		this.clientOrderId = clientOrderId;
		this.amount = amount;
		this.type = type;
		this.count = count;
		this.tag = tag;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public String getClientOrderId() {
		return clientOrderId;
	}

	public String getAmount() {
		return amount;
	}

	public String getType() {
		return type;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public long getCount() {
		return count;
	}

	public void setCount(long count) {
		this.count = count;
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them; changing one order without the
	 * other shifts every value.
	 */
	private AppOrder(Parcel in) {
		id = in.readString();
		clientOrderId = in.readString();
		amount = in.readString();
		type = in.readString();
		count = in.readLong();
		tag = in.readString();
	}

	public static final Creator<AppOrder> CREATOR = new Creator<AppOrder>() {

		@Override
		public AppOrder createFromParcel(Parcel source) {
			// Copies built from a Parcel bypass create, so they neither become the instance nor
			// change isReleased.
			return new AppOrder(source);
		}

		@Override
		public AppOrder[] newArray(int size) {
			return new AppOrder[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(clientOrderId);
		dest.writeString(amount);
		dest.writeString(type);
		dest.writeLong(count);
		dest.writeString(tag);
	}
}
