package com.torrotec.mcoupon.banner;

/**
 * Holds one banner's id, full image URL, type and link as public mutable fields.
 */
public class BannerData {
	
	public int id;
	public String image, type, link;

	public BannerData(int id, String image, String type, String link) {
		super();
		
		this.id = id;
		this.image = image;
		this.type = type;
		this.link = link;
	}
	
	

}
