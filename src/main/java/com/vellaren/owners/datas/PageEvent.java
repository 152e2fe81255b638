/*
 * Pairs a type with optional data; the one-argument constructor leaves data null, unlike
 * WebViewEvent's empty-string defaults.
 */
package com.vellaren.owners.datas;

public class PageEvent {
	private String type;
	private String data;

	public PageEvent(String type, String data) {
		this.type = type;
		this.data = data;
	}

	public PageEvent(String type) {
		this.type = type;
	}

	public String GetData() {
		return data;
	}

	public String GetType() {
		return type;
	}

}
