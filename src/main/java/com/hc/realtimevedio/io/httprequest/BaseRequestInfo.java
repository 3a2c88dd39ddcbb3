/*
 * Base for request descriptions: each subclass sets the body, URL, login flag and type code,
 * parses the reply in parseResult and resets a busy flag in clearTag.
 */
package com.hc.realtimevedio.io.httprequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public abstract class BaseRequestInfo {
	public JSONObject mJsonObject = null;
	public String mServerUrl = "";
	public boolean needLogin = true;

	public int mType = 999;

	public abstract void parseResult(JSONObject result);

	// 复位处理中的标志
	abstract public void clearTag();

	/**
	 * URL-encodes the text as UTF-8, so "a b" becomes "a+b"; returns null if the charset is not
	 * supported.
	 */
	public String encodeCh(String inString) {

		try {
			return URLEncoder.encode(inString, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
	}
}
