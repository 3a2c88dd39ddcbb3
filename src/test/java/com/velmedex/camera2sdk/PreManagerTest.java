/*
 * Robolectric tests for PreManager on a shadow camera "0". The first follows a preview, a
 * recording started and stopped, and the preview that resumes afterwards. The second checks that a
 * failed session setup or a denied permission does not keep the camera from opening later.
 * Callbacks append to one list in order, and Net.wait polls that list because the callbacks arrive
 * asynchronously.
 */
package com.velmedex.camera2sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;

import com.hc.realtimevedio.Net;
import com.hc.realtimevedio.activity.CameraTest;
import com.hc.realtimevedio.utils.ImageUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Job 20: PreManager on Robolectric's camera shadows, a recording followed through to the preview it falls back to. */
@RunWith(RobolectricTestRunner.class)
public class PreManagerTest {
    /**
     * CopyOnWriteArrayList lets the test read the list while callbacks append to it.
     */
    final List<String> events = new CopyOnWriteArrayList<>();

    /**
     * Each callback records its name, with the return code or path appended, giving entries such
     * as "recordFail4".
     */
    class Events implements PreviewCallback, RecordVideoCallback {
        public void OnPreviewStarted() { events.add("preview"); }
        public void OnPreviewEnded() { events.add("previewEnded"); }
        public void OnPreviewFail(int rtcode) { events.add("previewFail" + rtcode); }
        public void OnRecordVideoStarted() { events.add("record"); }
        public void OnRecordVideoEnded(String path) { events.add("recordEnded " + path); }
        public void OnRecordVideoFail(int rtcode) { events.add("recordFail" + rtcode); }
    }

    @Test
    public void recordingEndsBackInPreview() throws Exception {
        CameraTest.addCamera("0");
        Context app = RuntimeEnvironment.getApplication();
        PreManager m = new PreManager(app);
        List<String> log = new CopyOnWriteArrayList<>();
        // Log messages arrive as strings in msg.obj on the main looper and are collected for the
        // final check.
        m.enableLog(new Handler(Looper.getMainLooper(), msg -> log.add((String) msg.obj)));
        String dir = ImageUtil.getPath("T1", false);
        m.setVideoPath(dir);
        ZoomableView view = new ZoomableView(app);
        // A SurfaceTexture gives the view a surface to preview into.
        view.setSurfaceTexture(new SurfaceTexture(0));
        Events cb = new Events();

        assertArrayEquals(new String[] {"0"}, m.getCameraList());
        m.startPreview("0", view, cb);
        assertTrue(Net.wait(() -> events.contains("preview"), 10000));
        // The first recordVideo call starts recording. As the final order shows, the preview ends
        // before "record" arrives.
        m.recordVideo("0", cb);
        assertTrue(Net.wait(() -> events.contains("record"), 10000));
        // The second call on the same camera stops recording. Five events are then expected, the
        // last a resumed preview.
        m.recordVideo("0", cb);
        assertTrue(Net.wait(() -> events.size() == 5, 10000));
        // The fourth event holds the file path, which must lie under dir and end in .mp4.
        String ended = events.get(3);
        assertTrue(ended, ended.startsWith("recordEnded " + dir) && ended.endsWith(".mp4"));
        assertEquals("[preview, previewEnded, record, " + ended + ", preview]", events.toString());
        m.stopPreview();
        // stopPreview reports previewEnded before it returns, so no wait is needed here.
        assertEquals("previewEnded", events.get(5));
        assertTrue(Net.wait(() -> log.contains("开始录像成功") && log.contains("结束录像"), 10000));
    }

    @Test
    public void failedOpenOrSessionLeavesTheCameraFree() throws Exception {
        CameraTest.addCamera("0");
        Application app = RuntimeEnvironment.getApplication();
        PreManager m = new PreManager(app);
        m.setVideoPath(ImageUtil.getPath("T1", false));
        ZoomableView view = new ZoomableView(app);
        view.setSurfaceTexture(new SurfaceTexture(0));
        Events cb = new Events();

        // Recording with no preview before it has no video size: the session setup fails inside onOpened.
        m.recordVideo("0", cb);
        // With no preview before it, the recording fails with code 4 instead of starting.
        assertTrue(Net.wait(() -> events.contains("recordFail4"), 10000));
        // Permission denied: the open fails at once.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        // With CAMERA denied, the open fails at once, with no wait.
        m.startPreview("0", view, cb);
        // Granted again: the camera opens, as neither failure kept it.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        m.startPreview("0", view, cb);
        assertTrue(Net.wait(() -> events.contains("preview"), 10000));
        // Each failure is reported once and in order, and the third attempt still gets a working
        // preview.
        assertEquals("[recordFail4, previewFail3, preview]", events.toString());
    }
}
