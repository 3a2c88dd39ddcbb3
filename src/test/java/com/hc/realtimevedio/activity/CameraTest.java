/*
 * Tests WithPreActivity on Robolectric's camera, sensor and toast shadows. Without a camera or
 * permission, the screen must toast, leave the capture button inert and hand picked paths back.
 * With two registered cameras and a rotation sensor, the preview starts, the flash icon toggles
 * and switching moves to camera "1". Each photo must come out stamped and at most 200 KB, turned
 * when the device is held upright. The manager's private state is read through ReflectionHelpers,
 * and each simulated callback is followed by idling the main looper.
 */
package com.hc.realtimevedio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.util.Size;

import com.dorreren.vehicle.R;
import com.hc.realtimevedio.Net;
import com.hc.realtimevedio.utils.ImageUtil;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.velmedex.camera2sdk.TakePhotoCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/** Job 11: the camera screen on Robolectric's camera shadows. */
@RunWith(RobolectricTestRunner.class)
public class CameraTest {
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Registers a camera with JPEG output at 1920x1080, a 640x480 size for other outputs, sensor
     * orientation 90, max digital zoom 4 and a 4000x3000 active array, then grants CAMERA. Calling
     * it twice gives two cameras.
     */
    public static void addCamera(String id) {
        CameraCharacteristics c = ShadowCameraCharacteristics.newCameraCharacteristics();
        // 0x21 (HAL_PIXEL_FORMAT_BLOB) is JPEG's internal format; a size with no format serves previews and MediaRecorder.
        shadowOf(c).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(0x21, new Size(1920, 1080)).addOutputSize(new Size(640, 480)).build());
        shadowOf(c).set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        shadowOf(c).set(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM, 4f);
        shadowOf(c).set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, new Rect(0, 0, 4000, 3000));
        shadowOf((CameraManager) app().getSystemService(Context.CAMERA_SERVICE)).addCamera(id, c);
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
    }


    /**
     * Passes the same extras MainActivity puts on the camera intent; setup runs create, start and
     * resume.
     */
    static ActivityController<WithPreActivity> open() {
        return Robolectric.buildActivity(WithPreActivity.class, new Intent().putExtra("taskno", "T20260001")
                .putExtra("username", "张伟").putExtra("license", "沪A12345").putExtra("repair", "顺达汽修")
                .putExtra("repairaddress", "上海市浦东新区张江路100号")).setup();
    }

    /** What the platform does once the view's layer is drawn. */
    static void surfaceReady(WithPreActivity a) {
        // Attaches a new texture to the view and reports it available at 1600x900; both tests
        // check the screen only after this call.
        SurfaceTexture texture = new SurfaceTexture(0);
        a.pre_textureview.setSurfaceTexture(texture);
        a.pre_textureview.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, 1600, 900);
    }

    boolean previewing(WithPreActivity a) {
        // Reads a private flag of the manager, which has no getter.
        return ReflectionHelpers.getField(a.mManager, "mPreviewing");
    }

    /** Takes a photo; the device's part, the camera writing a large JPEG into the task folder, is played here. */
    static Bitmap shoot(WithPreActivity a, String name) throws Exception {
        a.btn_takephoto.performClick();
        // Read after the click, so this is the callback the pending capture reports to.
        TakePhotoCallback callback = ReflectionHelpers.getField(a.mManager, "mTakePhotoCallback");
        Bitmap shot = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        int[] noise = new int[800 * 600];
        Random random = new Random(1);
        // Opaque random pixels: alpha is forced to 0xff and the colours come from seed 1. Noise
        // barely compresses, so the quality-100 JPEG exceeds 200 KB.
        for (int i = 0; i < noise.length; i++) noise[i] = 0xff000000 | random.nextInt();
        shot.setPixels(noise, 0, 800, 0, 0, 800, 600);
        File file = new File(ImageUtil.getPath("T20260001", false), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        // Precondition: the file is over 204800 bytes, so the size check after handling proves it
        // was shrunk.
        assertTrue(file.length() > 200 * 1024);
        callback.OnTakePhotoSuccess(file.getAbsolutePath());
        // The activity's handling is queued on the main looper; idling runs it before the toast
        // and size checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("文件保存成功", ShadowToast.getTextOfLatestToast());
        assertTrue(file.length() + "", file.length() <= 200 * 1024);
        return BitmapFactory.decodeFile(file.getPath());
    }

    @Test
    public void noCameraToastsAndPickedPathsAreHandedBack() {
        ActivityController<WithPreActivity> c = open();
        WithPreActivity a = c.get();
        surfaceReady(a);
        // No camera was added, so CAMERA was never granted and opening the camera toasts this
        // string.
        assertEquals(app().getString(R.string.no_camera_permission), ShadowToast.getTextOfLatestToast());
        assertFalse(a.btn_takephoto.hasOnClickListeners());
        // Passes only if pausing and resuming without a camera throw nothing.
        c.pause().resume();

        a.btn_pickphoto.performClick();
        Intent pick = shadowOf(a).getNextStartedActivity();
        // The picker opens the task folder, the same path MainActivity gives the picker.
        assertEquals(ImageUtil.getPath("T20260001", false), pick.getStringExtra("PATH"));
        ArrayList<String> paths = new ArrayList<>(List.of("/p/a.jpg"));
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra(ImageGridActivity.EXTRA_RESULT_PATHS, paths));
        // An OK result with paths finishes the screen and returns the same list under the same
        // key, which MainActivity then uploads.
        assertTrue(a.isFinishing());
        assertEquals(paths, shadowOf(a).getResultIntent().getStringArrayListExtra(ImageGridActivity.EXTRA_RESULT_PATHS));
        c.destroy();
    }

    @Test
    public void previewFlashSwitchAndStampedPhoto() throws Exception {
        addCamera("0");
        addCamera("1");
        SensorManager sensors = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
        // Registered before the screen opens; the event sent later drives the upright photo.
        Sensor rotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
        shadowOf(sensors).addSensor(rotation);
        ActivityController<WithPreActivity> c = open();
        WithPreActivity a = c.get();
        surfaceReady(a);
        assertTrue(Net.wait(() -> previewing(a), 10000));

        a.btn_switch_flash.performClick();
        // Each click flips the foreground icon, checked by the resource it was created from.
        assertEquals(R.drawable.ic_baseline_flash_on_24, shadowOf(a.btn_switch_flash.getForeground()).getCreatedFromResId());
        a.btn_switch_flash.performClick();
        assertEquals(R.drawable.ic_baseline_flash_off_24, shadowOf(a.btn_switch_flash.getForeground()).getCreatedFromResId());

        a.btn_switch_camera.performClick();
        assertTrue(Net.wait(() -> previewing(a), 10000));
        // Switching reopens on the other camera, whose id is read from the manager.
        assertEquals("1", ((CameraDevice) ReflectionHelpers.getField(a.mManager, "mCameraDevice")).getId());

        // Held flat: no turn, so the stamp shows in the pixels Robolectric keeps.
        Bitmap flat = shoot(a, "20260101120000.jpg");
        // The picc logo (200,16,46) is stamped near the bottom left: x 30, y 480 for sp 6.
        int logo = flat.getPixel(66, 495);
        // Red and green must be within 8 of the logo colour, because JPEG shifts colours slightly;
        // blue is not checked.
        assertEquals(200, Color.red(logo), 8);
        assertEquals(16, Color.green(logo), 8);
        // Held upright: a quarter turn about the x axis.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(rotation).setValues(new float[] {0.7071f, 0, 0, 0.7071f}).build());
        // Rotation vector values are x, y and z scaled by sin(θ/2), then cos(θ/2). 0.7071 in x and
        // w gives θ = 90° about x, so the 800x600 shot comes back 600x800.
        Bitmap upright = shoot(a, "20260101120001.jpg");
        assertEquals("600x800", upright.getWidth() + "x" + upright.getHeight());
        // A photo file that can't be read, then a failed capture: each shows its error, and the popup no longer covers the screen.
        a.btn_takephoto.performClick();
        // The popup shows while a capture is pending.
        assertTrue(a.mPopup.isShowing());
        TakePhotoCallback callback = ReflectionHelpers.getField(a.mManager, "mTakePhotoCallback");
        // Points at a file that is never written, so reading it fails.
        callback.OnTakePhotoSuccess(ImageUtil.getPath("T20260001", false) + "20260101120002.jpg");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(a.mPopup.isShowing());
        a.btn_takephoto.performClick();
        // The toast is the callback name, a colon and the code.
        callback.OnTakePhotoFail(5);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("OnTakePhotoFail:5", ShadowToast.getTextOfLatestToast());
        assertFalse(a.mPopup.isShowing());
        // Runs the rest of the lifecycle, so the screen's pause, stop and destroy paths run with a
        // camera open.
        c.pause().stop().destroy();
    }
}
