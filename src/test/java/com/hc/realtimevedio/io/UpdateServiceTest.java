/*
 * Robolectric tests for UpdateService's version check. A local server reports a version and serves
 * fixed bytes as the package. A newer version makes the service download it into the files
 * directory as TT.apk and start an installer; the same version leads to neither. check starts the
 * server, then the service, then posts the event that starts the check.
 */
package com.hc.realtimevedio.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.hc.realtimevedio.Net;
import com.hc.realtimevedio.eventbus.UpdateEvent;

import java.io.File;
import java.nio.file.Files;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import apiserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest {
    /**
     * The bytes are arbitrary; the test only compares what was written to disk.
     */
    static final byte[] APK = "not really an apk".getBytes();
    ApiServer s;
    ServiceController<UpdateService> service;
    ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
    /**
     * The file the download must produce.
     */
    File local = new File(RuntimeEnvironment.getApplication().getFilesDir(), "TT.apk");

    void check(String serverVersion) throws Exception {
        // The server must be running before the event is posted, since the service reacts to that
        // event.
        s = Net.server(serverVersion, APK);
        service = Robolectric.buildService(UpdateService.class).create();
        EventBus.getDefault().post(new UpdateEvent(UpdateEvent.TYPE_STARTCHECK)); // as MainActivity does
    }

    @After
    public void close() {
        // Runs after each test. s and service are set by check, which every test calls.
        s.stop();
        service.destroy();
    }

    @Test
    public void higherVersionDownloadsApkAndStartsInstaller() throws Exception {
        // Numbers compare by value: 1.0.10 is newer than 1.0.9.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo("com.dorreren.vehicle").versionName = "1.0.9";
        check("1.0.10");
        // Up to 10 seconds are given for the download and the installer start.
        assertTrue(Net.wait(() -> app.peekNextStartedActivity() != null, 10000));
        Intent install = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The package is handed over through the app's FileProvider content URI, not a plain file
        // path.
        assertEquals("content://com.dorreren.vehicle.fileprovider/files/TT.apk", install.getData().toString());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(APK, Files.readAllBytes(local.toPath()));
    }

    @Test
    public void sameVersionDownloadsNothing() throws Exception {
        check("1.0.0");
        // The check fails only if the file shows up within 1.5 seconds.
        assertFalse(Net.wait(local::exists, 1500));
        assertNull(app.getNextStartedActivity());
    }
}
