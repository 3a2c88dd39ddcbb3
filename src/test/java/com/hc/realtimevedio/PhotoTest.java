/*
 * Runs the photo flows end to end against a local ApiServer. Setup requests a verification code,
 * logs in with it, saves the returned id and token, and opens MainActivity. One test drives the
 * takePhoto plugin action to the camera screen, checks the task details it carries, and checks the
 * toast for an unknown task. The other picks a file in the task folder through the real picker and
 * checks that the server stored its exact bytes.
 */
package com.hc.realtimevedio;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.hc.realtimevedio.activity.WithPreActivity;
import com.hc.realtimevedio.data.LocalSetting;
import com.hc.realtimevedio.utils.ImageUtil;
import com.lzy.imagepicker.ui.ImageGridActivity;

import org.apache.cordova.CordovaAccess;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Random;

import apiserver.ApiServer;

/** Jobs 10 and 12: plugin takePhoto through MainActivity, the task details, pick and upload. */
@RunWith(RobolectricTestRunner.class)
public class PhotoTest {
    ApiServer s;
    ActivityController<MainActivity> controller;
    MainActivity main;

    @Before
    public void logInAndOpenMain() throws Exception {
        // Uses version "1.0" with an empty apk; Net.server also points LocalSetting at this
        // server.
        s = Net.server("1.0", new byte[0]);
        // A code must be requested before smsCode can return it for the login below.
        post("/app/getVerificationCode", "{\"phoneNumber\":\"13800000000\",\"scene\":1}");
        JSONObject d = new JSONObject(post("/app/login", "{\"phoneNumber\":\"13800000000\",\"vcode\":\""
                + s.smsCode("13800000000") + "\"}")).getJSONObject("data");
        // The server-issued id and token are what MainActivity sends with its queries and uploads.
        LocalSetting.getInstance().SetCurUserInfo(d.getInt("id"), "u", "w", d.getString("token"), "", "", 1);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
    }

    @After
    public void stop() {
        // Destroying first runs onDestroy, which unregisters MainActivity from EventBus before the
        // server stops.
        controller.destroy();
        s.stop();
    }

    /**
     * Uses a plain HttpURLConnection outside Volley; setDoOutput makes it a POST, and an error
     * status throws from getInputStream.
     */
    String post(String path, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + s.port() + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(json.getBytes(UTF_8));
        return new String(c.getInputStream().readAllBytes(), UTF_8);
    }


    Intent takePhoto(String taskno, int operaType) throws Exception {
        CordovaAccess.exec(main, "takePhoto", new JSONArray().put(new JSONObject().put("taskno", taskno)
                .put("photoType", 3).put("operaType", operaType).put("assessmentNo", "A1").toString()).toString());
        // Waits up to 10 s for either a started activity or a toast. peek leaves the intent for
        // the get below, which returns null when only a toast came.
        assertTrue(Net.wait(() -> shadowOf(main).peekNextStartedActivity() != null || ShadowToast.getTextOfLatestToast() != null, 10000));
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void cameraOpensWithTaskDetailsAndUnknownTaskToastsMsg() throws Exception {
        // Operation type 1 takes the query-and-camera path; type 2, in the other test, takes the
        // picker.
        Intent camera = takePhoto("T20260001", 1);
        assertEquals(WithPreActivity.class.getName(), camera.getComponent().getClassName());
        assertEquals("T20260001 张伟 沪A12345 顺达汽修 上海市浦东新区张江路100号", camera.getStringExtra("taskno") + " "
                + camera.getStringExtra("username") + " " + camera.getStringExtra("license") + " "
                + camera.getStringExtra("repair") + " " + camera.getStringExtra("repairaddress"));
        assertEquals(null, takePhoto("T404", 1));
        assertEquals("任务不存在", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pickedPhotoIsUploaded() throws Exception {
        // Seeded, so the content is the same on every run; it is compared byte for byte at the
        // end.
        byte[] photo = new byte[50000];
        new Random(1).nextBytes(photo);
        Files.write(Paths.get(ImageUtil.getPath("T20260002", false), "现场.jpg"), photo);
        Intent pick = takePhoto("T20260002", 2);
        ImageGridActivity picker = Robolectric.buildActivity(ImageGridActivity.class, pick).setup().get();
        ViewGroup layout = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ((ListView) layout.getChildAt(1)).setItemChecked(0, true);
        layout.getChildAt(0).performClick();
        // Feeds the picker's result to MainActivity the way onActivityResult would receive it.
        shadowOf(main).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertTrue(Net.wait(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertArrayEquals(photo, s.uploaded("T20260002", "现场.jpg"));
    }
}
