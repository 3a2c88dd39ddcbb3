/*
 * Builds a request that sends the stored user id and token with a task number to
 * /app/getShuiyinByTaskno, and raises the class-wide busy flag until clearTag. parseResult keeps
 * the code; on 200 it parses the data string into mGetJson, otherwise it stores msg in note.
 */
package com.hc.realtimevedio.io.httprequest;

import com.hc.realtimevedio.data.LocalSetting;

import org.json.JSONException;
import org.json.JSONObject;

public class BeanQueryTask extends BaseRequestInfo {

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

	public BeanQueryTask(final int pType, final String taskno) {
		try {
			mJsonObject = new JSONObject();
			// The credentials are read when the object is built, so LocalSetting must already hold
			// them at that moment.
			mJsonObject.put("userid", LocalSetting.getInstance().getUserId());
			mJsonObject.put("token", LocalSetting.getInstance().getToken());
			mJsonObject.put("taskno", taskno);

		} catch (Exception e) {
			e.printStackTrace();
		}

		mServerUrl = LocalSetting.getInstance().GetServer() + "/app/getShuiyinByTaskno";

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
				// A data string that is not a JSON object leaves mGetJson null while status reads
				// 200.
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
