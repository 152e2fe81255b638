package com.vellaren.owners.datas;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The API's answer envelope {"status":1|0,"msg_info":"...","data":...}, read with Gson; data is
 * read from the answer text with getApiData / getApiDataObject.
 */
public class ApiResult {
	public int status;
	public String msg_info;

	/** True when the server accepted the request (status 1). */
	public boolean resStatus() {
		return status == 1;
	}

	public JSONArray getApiData(String content) throws JSONException {
		return new JSONObject(content).getJSONArray("data");
	}

	public JSONObject getApiDataObject(String content) throws JSONException {
		return new JSONObject(content).getJSONObject("data");
	}
}
