/*
 * Loads the server's web app into the Cordova WebView with the saved user id and token in the
 * query, and handles two EventBus events while the activity is alive. InvalidTokenEvent clears the
 * saved user and hands over to LoginActivity. TakePhotoEvent either opens the image picker at the
 * task's folder or queries the task and opens WithPreActivity with its details. Both screens
 * return photo paths through onActivityResult, which uploads each one with the stored event's
 * fields; Volley failures from the query and the uploads all land in onErrorResponse.
 */
package com.hc.realtimevedio;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.hc.realtimevedio.activity.LoginActivity;
import com.hc.realtimevedio.activity.WithPreActivity;
import com.hc.realtimevedio.data.LocalSetting;
import com.hc.realtimevedio.eventbus.InvalidTokenEvent;
import com.hc.realtimevedio.eventbus.TakePhotoEvent;
import com.hc.realtimevedio.eventbus.UpdateEvent;
import com.hc.realtimevedio.io.HttpRequest;
import com.hc.realtimevedio.io.httprequest.BeanQueryTask;
import com.hc.realtimevedio.io.httprequest.MultipartRequest;
import com.hc.realtimevedio.utils.ImageUtil;
import com.lzy.imagepicker.ui.ImageGridActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CordovaActivity;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页：加载服务器上的网页应用，处理插件发来的拍照、重新登录事件，上传选中的照片
 */
public class MainActivity extends CordovaActivity implements Response.ErrorListener {
    /**
     * Holds the last TakePhotoEvent; onActivityResult reads its task, photo type and assessment
     * number, and drops results while it is null.
     */
    TakePhotoEvent mPhotoEvent;
    /**
     * Kept in a field so the response lambda can parse into it; each camera request replaces it.
     */
    BeanQueryTask mBeanQueryTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);

        LocalSetting setting = LocalSetting.getInstance();
        // For example, user 7 and token "tok" give the server followed by "/?userid=7&token=tok".
        String url = setting.GetServer() + "/?userid=" + setting.getUserId() + "&token=" + setting.getToken();
        Intent intent = getIntent();
        // Without a "page" extra, the default EXTRA_MAIN loads the home page. Only EXTRA_BGWIKI
        // adds the sign parameters: signcode A and batchno B append
        // "&page=esign&tsignCode=A&batchNo=B".
        if (intent.getIntExtra("page", LocalSetting.EXTRA_MAIN) == LocalSetting.EXTRA_BGWIKI) {
            url += "&page=esign&tsignCode=" + intent.getStringExtra("signcode") + "&batchNo=" + intent.getStringExtra("batchno");
        }
        loadUrl(url);

        EventBus.getDefault().post(new UpdateEvent(UpdateEvent.TYPE_STARTCHECK));
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(InvalidTokenEvent event) {
        // Cleared first, so the saved token is gone before LoginActivity starts; finish below then
        // removes this page from the back stack.
        LocalSetting.getInstance().ClearCurUserInfo();
        Intent intent = new Intent();
        intent.setClass(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TakePhotoEvent event) {
        // Kept for the upload of the photos that come back.
        mPhotoEvent = event;
        // Only OPERA_PICK goes to the picker; any other type takes the task query path. Both paths
        // use request code 1, which onActivityResult does not check.
        if (event.mOperaType == TakePhotoEvent.OPERA_PICK) {
            Intent intent = new Intent();
            intent.setClass(this, ImageGridActivity.class);
            intent.putExtra("taskno", event.mTaskNo);
            intent.putExtra("PATH", ImageUtil.getPath(event.mTaskNo, false));
            startActivityForResult(intent, 1);
            return;
        }
        mBeanQueryTask = new BeanQueryTask(1, event.mTaskNo);
        HttpRequest.getInstance().sendVolley(mBeanQueryTask, null, response -> {
            mBeanQueryTask.parseResult(response);
            // Any status other than 200 toasts the note, so an unknown task shows the server's
            // message and opens nothing.
            if (mBeanQueryTask.getStatus() == 200) {
                JSONObject data = mBeanQueryTask.getmGetJson();
                Intent intent = new Intent();
                intent.setClass(this, WithPreActivity.class);
                intent.putExtra("taskno", event.mTaskNo);
                // optString yields "" for a missing key, so the camera screen gets empty strings
                // rather than null.
                intent.putExtra("username", data.optString("username"));
                intent.putExtra("license", data.optString("license"));
                intent.putExtra("repair", data.optString("repair"));
                intent.putExtra("repairaddress", data.optString("repairaddress"));
                startActivityForResult(intent, 1);
            } else {
                Toast.makeText(this, mBeanQueryTask.getNote(), Toast.LENGTH_LONG).show();
            }
        }, this, 5000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Nothing to upload if the result was cancelled, carries no data, or no photo event has
        // been seen yet.
        if (resultCode != Activity.RESULT_OK || intent == null || mPhotoEvent == null) {
            return;
        }
        ArrayList<String> paths = intent.getStringArrayListExtra(ImageGridActivity.EXTRA_RESULT_PATHS);
        if (paths == null) {
            return;
        }
        LocalSetting setting = LocalSetting.getInstance();
        // Sends one multipart request per path, with every field taken from the same stored event,
        // so N photos give N requests and N toasts.
        for (String path : paths) {
            Map<String, String> params = new HashMap<>();
            params.put("userid", String.valueOf(setting.getUserId()));
            params.put("token", setting.getToken());
            params.put("taskno", mPhotoEvent.mTaskNo);
            params.put("photoType", String.valueOf(mPhotoEvent.mPhotoType));
            params.put("assessmentNo", mPhotoEvent.mAssetType);
            Map<String, File> files = new HashMap<>();
            files.put("file", new File(path));
            HttpRequest.getInstance().sendMultipartRequest(new MultipartRequest(setting.GetServer() + "/app/uploadPhoto", params, files,
                    response -> {
                        try {
                            // Shows the body's "msg". If the body isn't JSON or lacks msg, the
                            // exception's message is shown instead.
                            Toast.makeText(this, new JSONObject(response).getString("msg"), Toast.LENGTH_LONG).show();
                        } catch (JSONException e) {
                            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }, this));
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Shows the error's class name, a colon and its message; a missing message prints as
        // "null".
        Toast.makeText(this, error.getClass().getName() + ": " + error.getLocalizedMessage(), Toast.LENGTH_LONG).show();
    }
}
