/*
 * Initializes app-wide storage, settings and HTTP when the process starts, restores the saved
 * server, starts the clock and update services, then creates and registers the WeChat API handle.
 * Every share method wraps an image, webpage or mini-program object in a WXMediaMessage and passes
 * it to send. send fills in the title and description, stamps a transaction id and targets a chat
 * session. Shares depend on mWxApi, which only onCreate sets.
 */
package com.hc.realtimevedio;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dorreren.vehicle.R;
import com.hc.realtimevedio.data.LocalSetting;
import com.hc.realtimevedio.io.ClockService;
import com.hc.realtimevedio.io.HttpRequest;
import com.hc.realtimevedio.io.LocalStorage;
import com.hc.realtimevedio.io.UpdateService;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 应用入口：初始化存储、设置、网络，启动时钟与升级服务，并负责分享到微信
 */
public class DorrerenApplication extends Application {
    /**
     * Null until onCreate runs, and send uses it without a check.
     */
    IWXAPI mWxApi;

    @Override
    public void onCreate() {
        super.onCreate();
        // LocalSetting.getInstance() is called right after, so both Init calls must come before
        // any settings or storage use.
        LocalStorage.Init(this);
        LocalSetting.Init(this);
        // The server chosen on IpconfigActivity also holds when StartActivity skips LoginActivity.
        LocalSetting.getInstance().LoadServer();
        HttpRequest.init(this);
        startService(new Intent(this, ClockService.class));
        startService(new Intent(this, UpdateService.class));

        // The same app id string goes to createWXAPI and registerApp; the true argument asks the
        // SDK to check the app's signature.
        mWxApi = WXAPIFactory.createWXAPI(this, getString(R.string.wx_app_id), true);
        mWxApi.registerApp(getString(R.string.wx_app_id));
    }

    public void shareWxImg(Bitmap bitmap, String title, String desc) {
        send("img", new WXMediaMessage(new WXImageObject(bitmap)), title, desc);
    }

    public void shareWxUrl(String url, String title, String desc) {
        send("webpage", webpage(url), title, desc);
    }

    /**
     * Same body as shareWxProduct: the two differ only in the path the caller passes.
     */
    public void shareWxFav(String path) {
        shareMiniProgram(path);
    }

    public void shareWxProduct(String path) {
        shareMiniProgram(path);
    }

    public void shareWxApp(String url, String title, String desc, Bitmap thumb) {
        WXMediaMessage msg = webpage(url);
        // WeChat refuses a thumbnail over 64 KB.
        msg.setThumbImage(Bitmap.createScaledBitmap(thumb, 120, 120, true));
        send("webpage", msg, title, desc);
    }

    WXMediaMessage webpage(String url) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        return new WXMediaMessage(webpage);
    }

    void shareMiniProgram(String path) {
        WXMiniProgramObject miniProgram = new WXMiniProgramObject();
        // Opened by WeChat versions without mini-programs.
        miniProgram.webpageUrl = LocalSetting.getInstance().GetServer();
        miniProgram.userName = getString(R.string.wx_mini_program_id);
        miniProgram.path = path;
        // The release type opens the published mini-program.
        miniProgram.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;
        WXMediaMessage msg = new WXMediaMessage(miniProgram);
        // WeChat refuses a mini-program message without a thumbnail.
        msg.setThumbImage(BitmapFactory.decodeResource(getResources(), R.drawable.picc));
        // The title is the app name and the description stays null.
        send("miniProgram", msg, getString(R.string.app_name), null);
    }

    void send(String type, WXMediaMessage msg, String title, String desc) {
        msg.title = title;
        msg.description = desc;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The type followed by the current millisecond count, so two shares of one type differ
        // unless they are sent in the same millisecond.
        req.transaction = type + System.currentTimeMillis();
        req.message = msg;
        // WXSceneSession sends to a chat session rather than the timeline or favourites.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        mWxApi.sendReq(req);
    }
}
