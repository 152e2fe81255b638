/*
 * Event delivered through EventBus to the tab fragments, which match it by type; fields start as
 * empty strings, so constructor arguments left out read back as empty, not null.
 */
package com.vellaren.owners.datas;

public class WebViewEvent {

	private String type = "";
	private String data = "";
	private String page = "";

	public WebViewEvent(String type) {
		this.type = type;
	}

	public WebViewEvent(String type, String data) {
		this.type = type;
		this.data = data;
	}

	public WebViewEvent(String type, String data, String page) {
		this.type = type;
		this.data = data;
		this.page = page;
	}

	public String GetData() {
		return data;
	}

	public String GetType() {
		return type;
	}
	
	public String GetPageNmae(){
		return page;
	}

}
