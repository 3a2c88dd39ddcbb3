/*
 * Builds a request with userid and token aimed at /app/getLatestVersion; it keeps no busy flag,
 * and both parseResult and clearTag do nothing.
 */
package com.hc.realtimevedio.io.httprequest;

import android.util.Log;

import com.hc.realtimevedio.data.LocalSetting;

import org.json.JSONObject;

public class BeanUpdate extends BaseRequestInfo {

	public BeanUpdate(final int pType, final int userid, final String token) {
		try {
			mJsonObject = new JSONObject();
			mJsonObject.put("userid", userid);
			mJsonObject.put("token", token);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// needLogin keeps its inherited default of true.
		mServerUrl = LocalSetting.getInstance().GetServer() + "/app/getLatestVersion";
		Log.d("cmd", mServerUrl);
		mType = pType;
	}

	@Override
	public void clearTag() {
	}

	@Override
	public void parseResult(JSONObject result) {
	}


}
