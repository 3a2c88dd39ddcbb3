/*
 * Builds a logout request whose body holds only the Authorization value, aimed at /app/logout; it
 * keeps no busy flag and ignores the reply.
 */
package com.hc.realtimevedio.io.httprequest;

import android.util.Log;

import com.hc.realtimevedio.data.LocalSetting;

import org.json.JSONObject;

public class BeanLogout extends BaseRequestInfo {

	public BeanLogout(final int pType, final int userid, final String Authorization) {
		try {
			mJsonObject = new JSONObject();
			mJsonObject.put("Authorization", Authorization);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// needLogin keeps its inherited default of true here.
		mServerUrl = LocalSetting.getInstance().GetServer() + "/app/logout";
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
