/*
 * Receives calls from the Cordova web layer and dispatches on the action name. Depending on the
 * action, it posts an EventBus event, saves a Base64 data-URL image to the device gallery, or
 * decodes arguments and hands them to share methods on the application object. Actions that take
 * parameters read them from a one-element JSON array whose element is a JSON object in string
 * form. Camera and storage permissions are requested from the hosting activity, but the request
 * does not block the call that issues it.
 */
package com.hc.realtimevedio.utils;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.hc.realtimevedio.DorrerenApplication;
import com.hc.realtimevedio.eventbus.InvalidTokenEvent;
import com.hc.realtimevedio.eventbus.TakePhotoEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cordova bridge from JS actions to EventBus events, gallery saves and sharing through
 * DorrerenApplication.
 */
public class MyPlugin extends CordovaPlugin {

    /**
     * Both permissions are requested together by checkPermissions, and both must be granted for
     * hasPermissions to return true.
     */
    private final String[] PERMISSIONS = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    /**
     * Each action reads its arguments from element 0 of rawArgs, which is itself a JSON string
     * parsed a second time. A known action reports success, or error(1) when takePhoto's arguments
     * or saveImg's write fail, and returns true. An unknown action reaches error(1) and returns false.
     */
    @Override
    public boolean execute(String action, String rawArgs, CallbackContext callbackContext) throws JSONException {

        // Logs the action and raw arguments at debug level, including any Base64 image payload.
        Log.d("Plugin", action + rawArgs);

        if (action.equals("takePhoto")) {
            // Parsing runs on the Cordova thread pool. A missing taskno, photoType or operaType
            // throws before the post, so no event is sent and error(1) is reported. assessmentNo is
            // optional and defaults to "".
            cordova.getThreadPool().execute(new Runnable() {
                public void run() {
                    try {
                        JSONArray array = new JSONArray(rawArgs);
                        String parmstr = array.getString(0);
                        JSONObject json = new JSONObject(parmstr);
                        String jsontaskno = json.getString("taskno");
                        int jsonphotoType = json.getInt("photoType");
                        int jsonoperaType = json.getInt("operaType");
                        String jsonassessmentNo = json.has("assessmentNo")?json.getString("assessmentNo"):"";
                        // The event is posted from the pool thread, so each subscriber's thread
                        // mode decides where it is handled.
                        EventBus.getDefault().post(new TakePhotoEvent(jsontaskno, jsonphotoType, jsonoperaType, jsonassessmentNo));
                        callbackContext.success();
                    } catch (Exception e) {
                        callbackContext.error(1);
                    }


                }
            });
            // Returns at once: success or error comes later from the runnable, and this branch
            // never reaches the shared success() at the end.
            return true;
        } else if (action.equals("relogin")) {
            // Posts an event with no payload, then falls through to the shared success() below.
            EventBus.getDefault().post(new InvalidTokenEvent());

        } else if (action.equals("saveImg")) {
            // Only issues a request when a permission is missing and does not wait for the answer,
            // so decoding and saving go on in this same call.
            checkPermissions();
            JSONArray array = new JSONArray(rawArgs);
            String parmstr = array.getString(0);
            JSONObject json = new JSONObject(parmstr);
            String baseUrl = json.getString("baseUrl");
            // Everything after the first comma is treated as Base64. For example,
            // "data:image/png;base64,AAAA" decodes "AAAA", and with no comma indexOf gives -1 so
            // the whole string is decoded. A JSON error before the try below propagates out of
            // execute instead of producing error(1).
            byte[] decodedBytes = Base64.decode(baseUrl.substring(baseUrl.indexOf(',') + 1), Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
            // Save the image to the device's gallery
            try {
                // From Android Q the image goes through MediaStore into Pictures/Dorreren. Earlier
                // versions write straight to the public Pictures/Dorreren folder and then ask the
                // media scanner to index the file.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // AndroidQ以上 存入MediaStore中 默认为系统相册（公共目录）
                    String filename = new SimpleDateFormat(ImageUtil.TIME_FORMAT, Locale.getDefault()).format(new Date());
                    // The display name has no extension, and the image/jpeg MIME type set in
                    // addImageToGallery identifies the format. A null Uri is turned into an
                    // IOException so it reaches the same catch as the older-version branch.
                    if (addImageToGallery(cordova.getContext(), bitmap, filename) == null)
                        throw new IOException("保存失败");

                } else {

                    // AndroidQ以下 存入外部存储器中 保存到指定目录
                    File galleryDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                    File appDir = new File(galleryDir, "Dorreren");
                    if (!appDir.exists()) {
                        appDir.mkdirs();
                    }

                    // 生成文件名
                    String filename = new SimpleDateFormat(ImageUtil.TIME_FORMAT, Locale.getDefault()).format(new Date());
                    // This file name also has no .jpg extension; the scan request passes
                    // image/jpeg explicitly.
                    File imageFile = new File(appDir, filename);
                    try (FileOutputStream out = new FileOutputStream(imageFile)) {
                        // 写入数据到文件
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        // 更新媒体
                        addImageToGalleryLegacy(cordova.getContext(), imageFile.getAbsolutePath());
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Rethrown so the outer catch reports the failure instead of this branch
                        // continuing.
                        throw e;
                    }
                }
                // A failed write on either branch goes to the outer catch, which skips this toast
                // and reports error(1).
                Toast.makeText(cordova.getContext(), "保存成功", Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                e.printStackTrace();
                callbackContext.error(1);
                // Returns here so the shared success() below is not also sent after error(1).
                return true;
            }
        } else if (action.equals("shareImgtoWx")) {
            // Decodes the image the same way as saveImg and passes it, with title and desc, to the
            // application. A missing key throws JSONException out of execute before anything is
            // shared.
            JSONArray array = new JSONArray(rawArgs);
            String parmstr = array.getString(0);
            JSONObject jsonObject = new JSONObject(parmstr);
            String baseUrl = jsonObject.getString("baseUrl");
            String title = jsonObject.getString("title");
            String desc = jsonObject.getString("desc");

            byte[] decodedBytes = Base64.decode(baseUrl.substring(baseUrl.indexOf(',') + 1), Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);

            // The cast requires the app's Application object to be DorrerenApplication; any other
            // class throws ClassCastException here.
            DorrerenApplication application = (DorrerenApplication) (cordova.getContext().getApplicationContext());
            application.shareWxImg(bitmap, title, desc);

        } else if (action.equals("sharePdftoWx")) {
            JSONArray array = new JSONArray(rawArgs);
            String parmstr = array.getString(0);
            JSONObject jsonObject = new JSONObject(parmstr);
            // The PDF URL is passed on unchanged; nothing is downloaded in this class.
            String pdfUrl = jsonObject.getString("pdfUrl");
            String title = jsonObject.getString("title");
            String desc = jsonObject.getString("desc");

            DorrerenApplication application = (DorrerenApplication) (cordova.getContext().getApplicationContext());
            application.shareWxUrl(pdfUrl, title, desc);

        } else if (action.equals("checkCamera")) {
            // Only starts the permission request. Success is reported right away, before the user
            // answers, and the grant result is not sent back to JS.
            checkPermissions();
        } else if (action.equals("shareFavtoWx")) {
            JSONArray array = new JSONArray(rawArgs);
            String parmstr = array.getString(0);
            JSONObject jsonObject = new JSONObject(parmstr);
            String favoriteId = jsonObject.getString("favoriteId");

            // Builds a path with one query parameter. For example, favoriteId "42" gives
            // /pages/favorite/favorite?favoriteId=42, with the value inserted without URL
            // encoding.
            String url = String.format("/pages/favorite/favorite?favoriteId=%s", favoriteId);
            DorrerenApplication application = (DorrerenApplication) (cordova.getContext().getApplicationContext());
            application.shareWxFav(url);
        } else if (action.equals("shareProducttoWx")) {
            JSONArray array = new JSONArray(rawArgs);
            String parmstr = array.getString(0);
            JSONObject jsonObject = new JSONObject(parmstr);

            // Every key of the parameter object becomes a query parameter, in the order keys()
            // yields them.
            Iterator<String> iterator = jsonObject.keys();

            StringBuilder stringBuilder = new StringBuilder("/pages/product-deatil/product-deatil");
            stringBuilder.append("?");
            while (iterator.hasNext()) {
                String key = iterator.next();
                // Values are not URL-encoded, and each pair ends with '&'. For example, {"id":"7"}
                // yields the path followed by ?id=7&, and an empty object leaves a bare '?'.
                String addstr = String.format("%s=%s&", key, jsonObject.getString(key));
                stringBuilder.append(addstr);
            }

            String url = stringBuilder.toString();

            DorrerenApplication application = (DorrerenApplication) (cordova.getContext().getApplicationContext());
            application.shareWxProduct(url);
        } else if (action.equals("shareApptoWx")) {
            JSONArray array = new JSONArray(rawArgs);
            String parmstr = array.getString(0);
            JSONObject jsonObject = new JSONObject(parmstr);

            String url = jsonObject.getString("url");
            String title = jsonObject.getString("title");
            String desc = jsonObject.getString("desc");

            String iconUrl = jsonObject.getString("icon");
            // The icon is a data URL, decoded like saveImg's image by skipping up to the first
            // comma.
            byte[] decodedBytes = Base64.decode(iconUrl.substring(iconUrl.indexOf(',') + 1), Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);

            DorrerenApplication application = (DorrerenApplication) (cordova.getContext().getApplicationContext());
            application.shareWxApp(url, title, desc, bitmap);
        } else {
            // For an unknown action, error(1) is sent, and false tells Cordova the action was not
            // handled.
            callbackContext.error(1);
            return false;
        }
        // Shared success for relogin, a successful saveImg, every share action and checkCamera.
        // takePhoto and failed saves returned earlier.
        callbackContext.success();
        return true;
    }


    // 检查是否已授予全部权限
    private boolean hasPermissions(Context context, String... permissions) {
        // Below Android M, or when the context or list is null, permissions count as granted.
        // Otherwise the first missing permission makes this return false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 检查是否有权限，没有就去请求
     */
    private void checkPermissions() {
        if (!hasPermissions(cordova.getActivity(), PERMISSIONS)) {
            // Requests both permissions together with request code 1, even when only one of them
            // is missing.
            ActivityCompat.requestPermissions(cordova.getActivity(), PERMISSIONS, 1);
        }
    }

    /**
     * Inserts a MediaStore image row in the app's Pictures subfolder, writes the JPEG through it
     * and returns its Uri. If opening or writing the stream throws IOException, the row is deleted
     * and null is returned.
     */
    public static Uri addImageToGallery(Context context,Bitmap bitmap, String filename) {
        // 将文件保存到MediaStore中
        ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, filename); // 文件显示名称
        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg"); // MIME 类型

        // 使用相对路径保存到相册
        contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/Dorreren");

        // 插入新的媒体记录
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Marks the entry as pending so other apps do not see a half-written file until the
            // flag is cleared below.
            contentValues.put(MediaStore.Images.Media.IS_PENDING, 1);
        }
        ContentResolver resolver = context.getContentResolver();
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);

        try {
            // 写入数据到文件
            try (OutputStream out = resolver.openOutputStream(uri)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                    // The values are cleared so that the update changes only IS_PENDING and leaves
                    // the name, type and path as inserted.
                    contentValues.clear();
                    contentValues.put(MediaStore.Images.Media.IS_PENDING, 0);
                    resolver.update(uri, contentValues, null, null);
                }
               // The return happens inside try-with-resources, so the stream is closed before the
               // caller receives the Uri.
               return uri;
            }
        } catch (IOException e) {
            // 删除已经创建的文件
            if (uri != null) {
                // Removes the partly written row so that no empty or pending entry stays in the
                // gallery.
                resolver.delete(uri, null, null);
            }
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Asks the media scanner to index a file written outside MediaStore. The scan runs
     * asynchronously, and the listener only logs the scanned path.
     */
    public static void addImageToGalleryLegacy(Context context, String imagePath) {
        // 创建文件对象
        File imageFile = new File(imagePath);

        // 扫描文件并通知媒体库更新
        MediaScannerConnection.scanFile(context,
                new String[]{imageFile.getAbsolutePath()},
                new String[]{"image/jpeg"}, // MIME 类型
                new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                        Log.i("MediaScanner", "扫描完成: " + path);
                    }
                });
    }
}
