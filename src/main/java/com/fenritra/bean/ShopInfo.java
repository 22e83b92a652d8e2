/*
 * Plain holder for one shop with a getter and setter per field. ShopApplyActivity fills it for
 * upload, and ShopMapActivity reads it to build list rows.
 */
package com.fenritra.bean;

/**
 * 店铺信息；picture为图片地址，提交申请时为图片的Base64文本；distance为离手机的公里数
 */
public class ShopInfo {
	private String name;
	private String address;
	private String phone;
	private String picture;
	/**
	 * In degrees. The apply screen parses it from the text the location button wrote.
	 */
	private double longitude;
	private double latitude;
	/**
	 * Only read for display, where it is formatted to one decimal with km appended.
	 */
	private double distance;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}
}
