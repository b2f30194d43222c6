/*
 * Per-cinema settings parsed from CinemaService.qryCinemaConfig, with result and message as status
 * fields; Global stores one only when result equals "0".
 */
package com.quanonix.ticket.model;

import java.io.Serializable;

public class CinemaConfig implements Serializable {
	private static final long serialVersionUID = 1L;
	private String result;
	private String message;
	private String limitBeforeShowTime;

	public String getResult() {
		return result;
	}

	public String getMessage() {
		return message;
	}

	public String getLimitBeforeShowTime() {
		return limitBeforeShowTime;
	}
}
