/*
 * Plain holder with public fields and nested holder types for event, image selection, button and
 * payment data; it has no behavior, so its field names are the whole contract.
 */
package com.vellaren.models.views;

import java.util.List;

public class JSDataBean {

	public static class EventBus {
		public String type;
		public String data;
	}

	public String callbackName;
	public String action;
	public String title;
	public String content;
	public String url;
	public String type;
	public String params;

	public static class SelectImage {
		public String callback;
		/**
		 * Primitive int fields here and below default to 0 when left unset.
		 */
		public int size;
	}

	public int selectIndex;
	public SelectImage selectImage;
	public List<String> imageUrls;
	public Buttons button;
	public List<Buttons> buttons;
	public EventBus eventbus;
	public Pay payinfo;
	public String verifyTimestamp;
	

	public static class Buttons {
		public String action_type;
		public String action_params;
		public String name;
		public String icon;
		public int icon_height;
		public int icon_width;
	}

	public static class Pay {
		public int payment_id;
		public int trand_id;
		public String weixin_sring;
		public String alipay_sring;
	}
	

}
