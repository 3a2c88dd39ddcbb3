/*
 * Singleton wrapper around one Volley RequestQueue. init must run with a Context before
 * getInstance, which returns null until then. Both send methods tag the request and enqueue it, so
 * Volley performs it asynchronously and calls the supplied listeners with the result.
 */
package com.hc.realtimevedio.io;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;
import com.hc.realtimevedio.io.httprequest.BaseRequestInfo;

import com.hc.realtimevedio.io.httprequest.MultipartRequest;
import com.hc.realtimevedio.io.httprequest.MyJsonObjectRequest;

import org.json.JSONObject;

/**
 * 网络请求类
 * */
public class HttpRequest {
    static HttpRequest mInstance;
    String mTag = "HttpLayer";
    private RequestQueue mRequestQueue;
    private HttpRequest(Context context) {
        mRequestQueue = Volley.newRequestQueue(context);
    }

    /**
     * 初始化
     */
    public static void init(Context context) {
        // Later calls keep the first queue and ignore their Context.
        if (mInstance == null) {
            mInstance = new HttpRequest(context);
        }
    }

    /**
     * 取单例
     */
    public static HttpRequest getInstance() {
        return mInstance;
    }
    <T> void  addToRequestQueue(Request<T> req){
        // Every request gets the same tag, so the queue's cancelAll(tag) can cancel all of them
        // together.
        req.setTag(mTag);
        mRequestQueue.add(req);
    }
    /**
     * Wraps the bean, the listeners and the timeout in a MyJsonObjectRequest and enqueues it.
     */
    public void sendVolley(BaseRequestInfo pBean, String loadingtext, Response.Listener<org.json.JSONObject> pListener, Response.ErrorListener eListener, int timeout){
        MyJsonObjectRequest mojr = new MyJsonObjectRequest(pBean,pListener,eListener,timeout);
        addToRequestQueue(mojr);
    }
    public void sendMultipartRequest(MultipartRequest request){
        addToRequestQueue(request);
    }
}
