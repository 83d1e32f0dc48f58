/*
 * Holds the id and display name of one province or city; both adapters show city_name as each
 * row's text.
 */
package com.telsario.groundnut.wheatreader.city;

/**
 * 省份或城市
 */
public class Cityinfo {
	private String id;
	private String city_name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCity_name() {
		return city_name;
	}

	public void setCity_name(String city_name) {
		this.city_name = city_name;
	}
}
