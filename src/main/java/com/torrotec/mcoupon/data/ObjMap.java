/*
 * Serializable record of one merchant location: id, name, address, phone, logo and
 * latitude/longitude.
 */
package com.torrotec.mcoupon.data;

import java.io.Serializable;

public class ObjMap implements Serializable {
	public String id;
	public String address;
	public String merchant_name;
	public double latitude;
	public double longitude;
	public String logo;
	public String phone;
}
