/*
 * Name, address and coordinates of a cinema, all strings; only the coordinates have setters, so
 * they are the one part that can be filled in after the object is built.
 */
package com.quanonix.ticket.model;

import java.io.Serializable;

public class CinemaSimple implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name;
	private String address;
	private String latitude;
	private String longitude;

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
}
