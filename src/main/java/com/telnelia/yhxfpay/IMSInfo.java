/*
 * Plain holder for two IMEI/IMSI pairs and a chip name.
 */
package com.telnelia.yhxfpay;

/**
 * IMSI/IMEI信息类...
 */
public class IMSInfo {

	public String imei_1;
	public String imsi_1;
	public String imei_2;
	public String imsi_2;
	public String chipName;

}
