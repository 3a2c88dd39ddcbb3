/*
 * Turns a request description into a Volley JSON POST. The description's URL and JSON body are
 * sent, and getHeaders copies the same JSON fields into HTTP headers as well. Each constructor
 * sets the timeout through setTimerOut: 5000 ms unless a value is given.
 */
package com.hc.realtimevedio.io.httprequest;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyJsonObjectRequest extends JsonObjectRequest {

    /**
     * @param pBean 请求信息
     * @param pListener 回应方法
     */
    public MyJsonObjectRequest(BaseRequestInfo pBean,
                               Response.Listener<JSONObject> pListener) {
        // Errors reach an empty listener, so this form ignores failures.
        super(Method.POST, pBean.mServerUrl, pBean.mJsonObject, pListener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        // Shares the body object, so the headers show its fields as they stand when getHeaders
        // runs.
        mHeaders = pBean.mJsonObject;
        setTimerOut(5000);
    }

    /**
     * @param pBean 请求信息
     * @param pListener 回应方法
     * @param eListener 错误回应方法
     */
    public MyJsonObjectRequest(BaseRequestInfo pBean,
                               Response.Listener<JSONObject> pListener, Response.ErrorListener eListener) {
        super(Method.POST, pBean.mServerUrl, pBean.mJsonObject, pListener, eListener);
        mHeaders = pBean.mJsonObject;
        setTimerOut(5000);
    }

    public MyJsonObjectRequest(BaseRequestInfo pBean,
                               Response.Listener<JSONObject> pListener, Response.ErrorListener eListener, int timeout) {
        super(Method.POST, pBean.mServerUrl, pBean.mJsonObject, pListener, eListener);
        mHeaders = pBean.mJsonObject;
        setTimerOut(timeout);
    }

    /**
     * 超时 ms
     */
    void setTimerOut(int mTimer) {
        // Only the initial timeout changes; the retry count and backoff multiplier stay at
        // Volley's defaults.
        setRetryPolicy(new DefaultRetryPolicy(mTimer, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * 请求参数同时作为header发送，其中包括token
     */
    JSONObject mHeaders;

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = super.getHeaders();
        // Volley's default header map is an immutable empty map, so a fresh HashMap is needed
        // before entries can be added.
        if (headers == null
                || headers.equals(Collections.emptyMap())) {
            headers = new HashMap<>();
        }
        if (mHeaders != null){
            Iterator<String> itt = mHeaders.keys();
            while (itt.hasNext()){
                String key =  itt.next();
                try {
                    // getString renders non-string values as text, so the body
                    // {"userid":7,"token":"t"} yields the headers userid: 7 and token: t; a key
                    // that fails to read is skipped.
                    headers.put(key, mHeaders.getString(key));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return headers;
    }
}
