/*
 * Plain holder for a user's profile and cigarette details. Every field, including age and price,
 * is kept as text behind a getter and setter pair, with no parsing or checks.
 */
package com.fenritra.bean;

/**
 * 个人信息及香烟信息；gender为"0"男、"1"女
 */
public class UserInfo {
	private String name;
	private String gender;
	/**
	 * Kept as text, so this class enforces no range or number format.
	 */
	private String age;
	private String flavor;
	private String nicotine;
	private String brand;
	private String price;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getFlavor() {
		return flavor;
	}

	public void setFlavor(String flavor) {
		this.flavor = flavor;
	}

	public String getNicotine() {
		return nicotine;
	}

	public void setNicotine(String nicotine) {
		this.nicotine = nicotine;
	}

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}
}
