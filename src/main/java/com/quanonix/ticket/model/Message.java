/*
 * Generic result and message reply, returned by CinemaService's unlock and pay calls.
 */
package com.quanonix.ticket.model;

import java.io.Serializable;

public class Message implements Serializable {
	private static final long serialVersionUID = 1L;
	private String result;
	private String message;

	public String getResult() {
		return result;
	}

	public String getMessage() {
		return message;
	}
}
