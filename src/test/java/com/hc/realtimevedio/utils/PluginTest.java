/*
 * Robolectric tests for MainActivity's Cordova plugin actions, called through CordovaAccess.exec
 * as the page's JavaScript would. They cover saving an image to the gallery, sharing to WeChat,
 * asking for camera permissions, and failing unknown or incomplete actions. Replies meant for the
 * page are read from the web view's native-to-JS queue. start sets that queue to bridge mode 0 so
 * replies can be popped by the test. A current user is saved before MainActivity starts, and each
 * test destroys the activity afterwards.
 */
package com.hc.realtimevedio.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.util.Base64;

import com.hc.realtimevedio.MainActivity;
import com.hc.realtimevedio.data.LocalSetting;
import com.hc.realtimevedio.eventbus.TakePhotoEvent;

import org.apache.cordova.CordovaAccess;
import org.apache.cordova.NativeToJsMessageQueue;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
public class PluginTest {
    ActivityController<MainActivity> controller;
    MainActivity main;
    /**
     * Set by on(TakePhotoEvent) while this test object is registered. It stays null when no event
     * is posted.
     */
    TakePhotoEvent posted;
    /** What the page's cordova.exec callbacks receive, kept by a bridge that waits to be polled. */
    NativeToJsMessageQueue results;

    @Before
    public void start() {
        LocalSetting.getInstance().SetCurUserInfo(7, "u", "w", "tok", "", "", 1);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // appView and its queue are private fields, so they are read by reflection.
        results = ReflectionHelpers.getField(ReflectionHelpers.getField(main, "appView"), "nativeToJsMessageQueue");
        results.setBridgeMode(0);
    }

    @After
    public void stop() {
        controller.destroy();
    }

    /**
     * Builds an exec argument: an array whose only element is a JSON object serialised to a
     * string. For example, args("id", "5") gives ["{\"id\":\"5\"}"]. Arguments are read in
     * key-value pairs.
     */
    static String args(String... kv) throws Exception {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) o.put(kv[i], kv[i + 1]);
        return new JSONArray().put(o.toString()).toString();
    }

    /**
     * A blank 4x4 PNG as a base64 data URL, the form the page passes in baseUrl.
     */
    static String image() {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        return "data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
    }

    @Test
    public void saveImgWritesJpegIntoGallery() throws Exception {
        CordovaAccess.exec(main, "saveImg", args("baseUrl", image()));
        Cursor row = main.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
        assertTrue(row.moveToFirst());
        // A single save leaves exactly one image row.
        assertEquals(1, row.getCount());
        // The image sits under Pictures/Dorreren and is no longer pending, so it is visible in the
        // gallery.
        assertEquals("Pictures/Dorreren", row.getString(row.getColumnIndex("relative_path")));
        assertEquals(0, row.getInt(row.getColumnIndex("is_pending")));
        // The first column serves as the row id for the image's content URI.
        byte[] jpeg = main.getContentResolver().openInputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row.getLong(0))).readAllBytes();
        // The first two bytes must form 0xFFD8, the JPEG start marker, so the PNG input was
        // written out as JPEG.
        assertEquals(0xFFD8, (jpeg[0] & 255) << 8 | jpeg[1] & 255);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertTrue(results.popAndEncode(false).endsWith("S01 cb sOK"));

        // The next write fails as on a full storage: the page gets error(1), and no success toast shows.
        shadowOf(main.getContentResolver()).registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row.getLong(0) + 1), new OutputStream() {
            public void write(int b) {}
            public void close() throws IOException { throw new IOException("No space left on device"); }
        });
        CordovaAccess.exec(main, "saveImg", args("baseUrl", image()));
        assertTrue(results.popAndEncode(false).endsWith("F09 cb n1"));
        // The count is still 1, from the first save.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void sharesReachWeChat() throws Exception {
        // The WeChat app, as installed on a phone: the SDK checks its signature before sending.
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        // The signature is taken from the SDK's own constant, so its check of the installed app
        // passes.
        wx.signatures = new Signature[]{new Signature((String) ReflectionHelpers.getStaticField(
                Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm"), "WX_APP_SIGNATURE"))};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wx);
        String img = image();
        String[][] cases = {
            {"shareImgtoWx", args("baseUrl", img, "title", "T", "desc", "D"), "_wxobject_title", "T", "_wxobject_description", "D"},
            {"sharePdftoWx", args("pdfUrl", "http://h/a.pdf", "title", "T", "desc", "D"), "_wxwebpageobject_webpageUrl", "http://h/a.pdf", "_wxobject_title", "T"},
            {"shareFavtoWx", args("favoriteId", "F9"), "_wxminiprogram_path", "/pages/favorite/favorite?favoriteId=F9", "_wxminiprogram_username", "gh_000000000000"},
            {"shareProducttoWx", args("id", "5", "sku", "a"), "_wxminiprogram_path", "/pages/product-deatil/product-deatil?id=5&sku=a&", "_wxobject_title", "车辆定损"},
            {"shareApptoWx", args("url", "http://h/app", "title", "T", "desc", "D", "icon", img), "_wxwebpageobject_webpageUrl", "http://h/app", "_wxobject_description", "D"},
        };
        for (String[] c : cases) {
            CordovaAccess.exec(main, c[0], c[1]);
            // Each action must start WeChat's entry activity, with two string extras per case
            // checked.
            Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(c[0], "com.tencent.mm.plugin.base.stub.WXEntryActivity", sent.getComponent().getClassName());
            assertEquals(c[0], c[3], sent.getStringExtra(c[2]));
            assertEquals(c[0], c[5], sent.getStringExtra(c[4]));
            // Image shares carry the image bytes, and other shares a thumbnail. Only the PDF share
            // carries no picture.
            byte[] picture = sent.getByteArrayExtra(c[0].equals("shareImgtoWx") ? "_wximageobject_imageData" : "_wxobject_thumbdata");
            assertEquals(c[0], c[0].equals("sharePdftoWx"), picture == null);
        }
    }

    @Test
    public void checkCameraRequestsPermissions() throws Exception {
        CordovaAccess.exec(main, "checkCamera", args());
        // Camera and storage permissions are asked for together, in this order.
        assertArrayEquals(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(main).getLastRequestedPermission().requestedPermissions);
    }

    @Subscribe
    public void on(TakePhotoEvent event) {
        posted = event;
    }

    @Test
    public void unknownActionFailsAndIncompleteTakePhotoPostsNothing() throws Exception {
        CordovaAccess.exec(main, "nosuch", args());
        // An unknown action gets the same failure reply as the failed save.
        assertTrue(results.popAndEncode(false).endsWith("F09 cb n1"));
        // Registered only now, so only the takePhoto call can set posted.
        EventBus.getDefault().register(this);
        try {
            CordovaAccess.exec(main, "takePhoto", args("taskno", "T1", "photoType", "1"));
            String reply = null;
            // The reply may come later, so the queue is polled every 20 ms for up to 10 seconds.
            for (long end = System.currentTimeMillis() + 10000; reply == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
                reply = results.popAndEncode(false);
            }
            assertTrue(reply, reply.endsWith("F09 cb n1"));
            // Without all its arguments, takePhoto posts no TakePhotoEvent.
            assertNull(posted);
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }
}
