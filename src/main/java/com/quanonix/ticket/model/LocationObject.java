/*
 * Boxed Double coordinates, so a missing value stays null rather than 0; the no-argument
 * constructor leaves both null.
 */
package com.quanonix.ticket.model;

import java.io.Serializable;

public class LocationObject implements Serializable {
	private static final long serialVersionUID = 1L;
	private Double locationLat;
	private Double locationLon;

	public LocationObject() {
	}

	public LocationObject(Double locationLat, Double locationLon) {
		this.locationLat = locationLat;
		this.locationLon = locationLon;
	}

	public Double getLocationLat() {
		return locationLat;
	}

	public Double getLocationLon() {
		return locationLon;
	}
}
