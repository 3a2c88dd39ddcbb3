/*
 * Android service that checks a server for a newer app version, downloads the package and opens
 * the system installer, driven by UpdateEvent messages on the default EventBus. A TYPE_STARTCHECK
 * event sends a BeanUpdate request through HttpRequest. The response handler compares the server
 * version with the installed one and, when the server's is higher, either reuses a matching local
 * package or starts a download thread that a semaphore guards. That thread posts progress events
 * and then TYPE_INSTALL or TYPE_FAIL, and a TYPE_INSTALL reaches this service's own subscriber,
 * which opens the installer. The version fields are static, so getCurVer and getNewVer show the
 * values from the latest onCreate or check.
 */
package com.hc.realtimevedio.io;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;

import androidx.core.content.FileProvider;

import com.android.volley.Response;
import com.hc.realtimevedio.data.LocalSetting;
import com.hc.realtimevedio.eventbus.UpdateEvent;
import com.hc.realtimevedio.io.httprequest.BeanUpdate;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检查更新，版本信息，下载，安装
 * */
public class UpdateService extends Service {
    Context mContext;

    /**
     * Set in onCreate; null until a service instance has been created.
     */
    static String mCurVer;//当前应用版本
    /**
     * Replaced only when the server reports a strictly higher version.
     */
    static String mNewVer = "未知";//最新版本
    static String mAPKURL = "";//服务器上文件地址
    static String mAPKLOCAL = "";//本地文件地址
    boolean mHide = true;//更新时隐藏提示

    public static String getCurVer() {
        return mCurVer;
    }

    public static String getNewVer() {
        return mNewVer;
    }

    /**
     * mPackagename is read here and later compared in checkLocalAPK. If the lookup throws, it
     * stays null and mCurVer gets the placeholder text.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        PackageManager manager = this.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(mContext.getPackageName(), 0);
            mCurVer = info.versionName;
            mPackagename = info.packageName;
        } catch (Exception e) {
            mCurVer = "未知";
        }
        EventBus.getDefault().register(this);
    }

    /**
     * ASYNC makes EventBus run this on a background pool thread, not the posting thread. Other
     * types fall through the switch untouched, including the progress, new-version and fail events
     * this service posts itself.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onMessageEvent(UpdateEvent event) {
        switch (event.mType) {
            case UpdateEvent.TYPE_STARTCHECK:
                checkUpdate(false);
                break;
            case UpdateEvent.TYPE_INSTALL:
                install();
                break;
        }
    }

    BeanUpdate mBeanUpgrade;

    /**
     * The bean carries the constant 1 plus the stored user id and token. The response goes to
     * mResponse or eResponse.
     */
    void checkUpdate(boolean hideresult) {
        mHide = hideresult;
        mBeanUpgrade = new BeanUpdate(1, LocalSetting.getInstance().getUserId(), LocalSetting.getInstance().getToken());
        HttpRequest.getInstance().sendVolley(mBeanUpgrade, null, mResponse, eResponse, 5000);
    }

    /**
     * Expects a code field that parses as an integer and a data field holding a JSON string with
     * version and url. Work continues only for code 200 and a server version strictly above the
     * installed one. For example, server 1.2.10 against installed 1.2.9 gives local > 0.
     */
    Response.Listener<JSONObject> mResponse = response -> {
        try {
            int code = Integer.parseInt(response.getString("code"));
            if (code == 200) {
                JSONObject jdata = new JSONObject(response.getString("data"));
                String verno = jdata.getString("version");
                String verurl = jdata.getString("url");
                int local = compareVersion(verno, getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName);
                if (local > 0) {
                    mNewVer = verno;
                    mAPKURL = verurl;
                    // mAPKLOCAL must be set before checkLocalAPK, install or the download thread
                    // runs, since all of them use this path.
                    mAPKLOCAL = getLocalApkPath();
                    // checkLocalAPK compares the archive's version with mNewVer, so mNewVer has to
                    // be assigned first.
                    if (checkLocalAPK()) {
                        // The hide flag is true when a cached package is reused and false when a
                        // download follows.
                        EventBus.getDefault().post(new UpdateEvent(mNewVer, mAPKURL, true));
                        install();
                    } else {
                        EventBus.getDefault().post(new UpdateEvent(mNewVer, mAPKURL, false));
                        startDownload();
                    }
                }
            }
        } catch (JSONException | PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    };
    /**
     * Errors are ignored, so a failed check posts no event.
     */
    Response.ErrorListener eResponse = error -> {
    };

    /** Compares dot-separated versions part by part, numbers by value, so 1.0.10 is above 1.0.9. */
    static int compareVersion(String a, String b) {
        String[] pa = a.split("\\."), pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            // Missing parts count as "0", so 1.2 equals 1.2.0.
            String x = i < pa.length ? pa[i] : "0", y = i < pb.length ? pb[i] : "0";
            // Numeric parts are compared as BigInteger, so long digit runs cannot overflow. Mixed
            // parts fall back to String.compareTo, which gives any sign and magnitude, and callers
            // test only whether the result is > 0.
            int c = x.matches("\\d+") && y.matches("\\d+")
                    ? new BigInteger(x).compareTo(new BigInteger(y)) : x.compareTo(y);
            if (c != 0) return c;
        }
        return 0;
    }

    /**
     * One permit, so at most one download thread runs at a time. A caller that cannot get the
     * permit within one second gives up without posting anything.
     */
    Semaphore mSemaphore = new Semaphore(1);

    void startDownload() {
        try {
            if (mSemaphore.tryAcquire(1, TimeUnit.SECONDS)) {
                // mProgress is reset to 0 before each new download starts.
                mProgress = 0;
                new ApkFileDownThread(mContext).start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the blocking download off the event thread. The permit is released only after the
     * result event has been posted, whether the download succeeded, failed or threw.
     */
    private class ApkFileDownThread extends Thread {
        Context mContext;

        public ApkFileDownThread(Context context) {
            mContext = context;
        }

        @Override
        public void run() {
            try {
                if (downloadFile(mAPKURL, mAPKLOCAL)) {
                    // Posting TYPE_INSTALL loops back into onMessageEvent, which calls install.
                    EventBus.getDefault().post(new UpdateEvent(UpdateEvent.TYPE_INSTALL));
                } else {
                    EventBus.getDefault().post(new UpdateEvent(UpdateEvent.TYPE_FAIL));
                }
            } catch (Exception ignored) {
                EventBus.getDefault().post(new UpdateEvent(UpdateEvent.TYPE_FAIL));
            }
            mSemaphore.release();
        }

    }

    /**
     * Last percent that downloadFile posted.
     */
    static int mProgress = 0;

    /**
     * Streams the response body to the local path in 1 KB chunks. Returns true only after an HTTP
     * 200 body has been fully written; any other status or any exception returns false.
     */
    boolean downloadFile(String url1, String localurl) {//文件下载,需要异步
        URL url;
        File file = new File(localurl);
        boolean success = false;
        try {
            url = new URL(url1);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            if (connection == null) {//找不到
                return false;
            }
            connection.setReadTimeout(40 * 1000);//40秒超时
            connection.setRequestMethod("GET");
            connection.setDoInput(true);
            connection.connect();
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                int contentLength = connection.getContentLength();
                int curContentLength = 0;
                int beforepercent = -1;
                InputStream fin = connection.getInputStream();

                FileOutputStream fileout = new FileOutputStream(file);
                byte[] buffer = new byte[1024];
                int length = 0;
                while ((length = fin.read(buffer)) != -1) {
                    curContentLength += length;
                    // The division is done in double and then truncated; for example, 5120 of
                    // 20480 bytes gives 25. An event is posted only when the integer percent
                    // changes, so a body of known length gives at most about 101 progress posts.
                    int percent = (int) (100.0 * curContentLength / contentLength);
                    fileout.write(buffer, 0, length);
                    if (beforepercent != percent) {
                        mProgress = percent;
                        beforepercent = percent;
                        EventBus.getDefault().post(new UpdateEvent(UpdateEvent.TYPE_PROGRESS, percent));
                    }
                }
                fileout.flush();
                fileout.close();
                fin.close();
                file.setExecutable(true);
                file.setReadable(true);
                return true;
            }
        } catch (Exception ex) {
        }
        return success;
    }

    /**
     * From API 24 on, the file sits in app-private storage and the installer reaches it only
     * through the FileProvider URI built in install. Older versions use a fixed external
     * directory. The file name is fixed, so each download overwrites the last one.
     */
    String getLocalApkPath() {
        File dir;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            dir = mContext.getFilesDir();
        } else {
            dir = new File("/sdcard/update");
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File localfile = new File(dir, "TT.apk");
        return localfile.getPath();
    }

    void install() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        String type = "application/vnd.android.package-archive";
        Uri data;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            data = FileProvider.getUriForFile(mContext, "com.dorreren.vehicle.fileprovider", new File(mAPKLOCAL));
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            data = Uri.fromFile(new File(mAPKLOCAL));
        }
        intent.setDataAndType(data, type);
        startActivity(intent);
    }

    /**
     * Returns true only when the cached file parses as a package with this app's package name and
     * a versionName equal to mNewVer. A file that parses but does not match is deleted; one that
     * does not parse is kept, and the download then overwrites it.
     */
    boolean checkLocalAPK() {
        String apkpath = getLocalApkPath();
        File apkloc = new File(apkpath);
        if (apkloc.exists()) {
            PackageInfo packageInfo = mContext.getPackageManager().getPackageArchiveInfo(apkpath, PackageManager.GET_ACTIVITIES);
            if (packageInfo != null) {
                String packageName = packageInfo.applicationInfo.packageName;
                String version = packageInfo.versionName;
                if (packageName.equals(mPackagename) && version.equals(mNewVer)) {
                    return true;
                } else {
                    try {
                        apkloc.delete();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
        return false;
    }

    String mPackagename;

    /**
     * EventBus keeps a strong reference to each registered subscriber, so this service must
     * unregister before it is destroyed.
     */
    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    /**
     * START_STICKY asks the system to recreate the service if its process is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }
}
