package com.hc.realtimevedio;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.hc.realtimevedio.data.LocalSetting;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;

/** Test help for the jobs that talk to the API server stand-in. */
public class Net {
    /** Starts the stand-in (serving apk as version) on a free port and points the app at it. */
    public static ApiServer server(String version, byte[] apk) throws Exception {
        Path file = Files.write(Files.createTempFile("app", ".apk"), apk);
        ApiServer s = ApiServer.start(0, file, version);
        LocalSetting.getInstance().SetServer("http://127.0.0.1:" + s.port());
        return s;
    }

    /** Idles the main looper (Volley and EventBus deliver there) until cond holds or ms pass. */
    public static boolean wait(BooleanSupplier cond, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) return true;
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        return false;
    }
}
