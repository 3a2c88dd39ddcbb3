/*
 * Builds the login request from a phone number, the value sent as vcode, and the device's brand,
 * model and SDK level, aimed at /app/login. parseResult keeps the reply's code; on 200 it parses
 * the data string into mGetJson, and otherwise it stores msg in note.
 */
package com.hc.realtimevedio.io.httprequest;

import android.os.Build;

import com.hc.realtimevedio.data.LocalSetting;

import org.json.JSONException;
import org.json.JSONObject;

public class BeanLogin extends BaseRequestInfo {

	private JSONObject jsonObject;
	int status = 500;
	private String phoneNo;

	private String note = "";

	private JSONObject mGetJson = null;

	public static boolean isProcessing = false;

	@Override
	public void clearTag() {
		isProcessing = false;
	}

	public BeanLogin(final int pType, final String username, final String md5) {
		try {
			mJsonObject = new JSONObject();
			mJsonObject.put("phoneNumber", username);
			mJsonObject.put("vcode", md5);
			// Brand and model are joined by one space, and the SDK level is sent as text.
			mJsonObject.put("phoneModel", Build.BRAND + " " + Build.MODEL);
			mJsonObject.put("osVersion", Build.VERSION.SDK_INT + "");

		} catch (Exception e) {
			e.printStackTrace();
		}

		mServerUrl = LocalSetting.getInstance().GetServer() + "/app/login";

		needLogin = false;
		mType = pType;

		isProcessing = true;
	}


	@Override
	public void parseResult(JSONObject result) {
		try {
			this.jsonObject = result;

			status = Integer.parseInt(result.getString("code"));

			if (status == 200) {
				// data must hold a JSON object written as a string; if parsing fails, mGetJson
				// stays null while status already reads 200.
				mGetJson = new JSONObject(jsonObject.getString("data"));
			} else {
				note = jsonObject.getString("msg");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public JSONObject getmGetJson() {
		return mGetJson;
	}

	public String getNote() {
		return note;
	}

	public int getStatus() {
		return status;
	}

}
