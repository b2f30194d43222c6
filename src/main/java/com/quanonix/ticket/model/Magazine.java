/*
 * One magazine entry with its index, title, url and picture links, all strings, listed inside
 * Magazines.
 */
package com.quanonix.ticket.model;

import java.io.Serializable;

public class Magazine implements Serializable {
	private static final long serialVersionUID = 1L;
	private String index;
	private String title;
	private String url;
	private String pictureLinks;

	public String getIndex() {
		return index;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	public String getPictureLinks() {
		return pictureLinks;
	}
}
