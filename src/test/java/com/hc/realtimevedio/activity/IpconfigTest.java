/*
 * Robolectric tests for the server-address screen. They read saved entries back from its list,
 * save new ones through the form, and pick one to become the server that the login screen then
 * calls. Each helper opens a fresh IpconfigActivity, so a list read after a save shows what was
 * stored, not just what the form holds. The last test starts a local ApiServer and checks that a
 * code request from the login screen reaches it once the chosen address is set.
 */
package com.hc.realtimevedio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorreren.vehicle.R;
import com.hc.realtimevedio.Net;
import com.hc.realtimevedio.data.LocalSetting;

import java.util.function.Predicate;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import apiserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class IpconfigTest {
    static IpconfigActivity open() {
        // setup() drives the activity through create, start and resume, so its views and list
        // adapter exist when this returns.
        return Robolectric.buildActivity(IpconfigActivity.class).setup().get();
    }

    /** Tip and address as the list shows them. */
    static String rows(IpconfigActivity a) {
        ListView lv = a.findViewById(R.id.lv_main);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            sb.append(((TextView) row.findViewById(R.id.tip)).getText()).append(' ')
                    .append(((TextView) row.findViewById(R.id.ip)).getText()).append(';');
        }
        return sb.toString();
    }

    static void save(String tip, String ip, String port) {
        // The form is filled and saved on a new activity. The caller opens yet another activity to
        // see whether the entry was kept.
        IpconfigActivity a = open();
        a.tv_tip.setText(tip);
        a.tv_ip.setText(ip);
        a.tv_port.setText(port);
        a.btn_save.performClick();
    }

    /**
     * Depth-first search that returns the first view the predicate accepts, the root included, or
     * null when none does. Views that are not ViewGroups skip the loop, so leaves end the
     * recursion.
     */
    static View find(View v, Predicate<View> p) {
        if (p.test(v)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), p);
            if (f != null) return f;
        }
        return null;
    }

    @Test
    public void seededListShowsAndTapFillsFields() {
        IpconfigActivity a = open();
        // One seeded entry is listed before any save.
        assertEquals("测试 https://dev.server.example:18012;", rows(a));
        ((ListView) a.findViewById(R.id.lv_main)).performItemClick(null, 0, 0);
        assertEquals("测试 dev.server.example 18012  true", a.tv_tip.getText() + " " + a.tv_ip.getText() + " "
                + a.tv_port.getText() + " " + a.tv_path.getText() + " " + a.chk_ishttps.isChecked());
    }

    @Test
    public void saveAppendsNewNameUpdatesExistingAndKeepsThem() {
        save("本机", "127.0.0.1", "8080");
        // A new name is appended after the seeded row. Since save never touches the https box, the
        // address is listed with http.
        assertEquals("测试 https://dev.server.example:18012;本机 http://127.0.0.1:8080;", rows(open()));
        // Saving under the same name replaces that entry's address; no third row appears.
        save("本机", "localhost", "9090");
        assertEquals("测试 https://dev.server.example:18012;本机 http://localhost:9090;", rows(open()));
    }

    @Test
    public void selectSetsServerAndNextRequestGoesThere() throws Exception {
        // The listening port is read back through s.port() instead of being fixed in the test.
        ApiServer s = ApiServer.start(0, java.nio.file.Paths.get("none"), "1.0.0");
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        // The config button on the login screen starts the address screen. Its intent is reused so
        // the address screen runs as if launched from login.
        login.get().findViewById(R.id.config).performClick();
        Intent next = shadowOf(login.get()).getNextStartedActivity();
        IpconfigActivity a = Robolectric.buildActivity(IpconfigActivity.class, next).setup().get();
        a.tv_ip.setText("127.0.0.1");
        a.tv_port.performClick(); // the port goes through its edit dialog
        // The port field is not typed into directly. The latest dialog's first EditText gets the
        // port, and its "确定" button applies it.
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) find(dialog, v -> v instanceof EditText)).setText("" + s.port());
        find(dialog, v -> v instanceof TextView && "确定".contentEquals(((TextView) v).getText())).performClick();
        // Selecting finishes the screen and stores the address as LocalSetting's server, as the
        // next two assertions show.
        a.btn_select.performClick();
        assertTrue(a.isFinishing());
        assertEquals("http://127.0.0.1:" + s.port(), LocalSetting.getInstance().GetServer());

        // Login is paused and resumed, as it would be when the address screen closes over it.
        login.pause().resume();
        ((TextView) login.get().findViewById(R.id.username)).setText("13800138000");
        ((CheckBox) login.get().findViewById(R.id.cbk_private)).setChecked(true);
        login.get().findViewById(R.id.sendphonecode).performClick();
        try {
            // The check passes only if the server recorded a code for this number, which shows the
            // request went to the chosen address.
            assertTrue(Net.wait(() -> s.smsCode("13800138000") != null, 10000));
        } finally {
            // The server is stopped and login is unregistered from EventBus even when the wait
            // fails, so later tests do not inherit either one.
            s.stop();
            EventBus.getDefault().unregister(login.get());
        }
    }
}
