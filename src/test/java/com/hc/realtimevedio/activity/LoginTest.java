/*
 * Robolectric tests for phone-code login against a local ApiServer. A code is requested, read back
 * from the server and used to log in. A wrong code, bad input and missing consent each end in a
 * toast, and the send button counts down while ClockService runs. Each test gets a new server and
 * login activity, and close stops the server, destroys the activity if still alive and pauses
 * briefly.
 */
package com.hc.realtimevedio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dorreren.vehicle.R;
import com.hc.realtimevedio.MainActivity;
import com.hc.realtimevedio.Net;
import com.hc.realtimevedio.data.LocalSetting;
import com.hc.realtimevedio.io.ClockService;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import apiserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * An 11-digit number. The first input case drops one digit so it fails the phone check.
     */
    static final String PHONE = "13800138000";
    ApiServer s;
    ActivityController<LoginActivity> c;
    LoginActivity a;

    @Before
    public void open() throws Exception {
        // The second argument is an empty package body, since these tests download no update.
        s = Net.server("1.0.0", new byte[0]);
        c = Robolectric.buildActivity(LoginActivity.class).setup();
        a = c.get();
    }

    @After
    public void close() throws Exception {
        s.stop();
        // A test may already have destroyed the activity, so teardown runs the lifecycle only when
        // it has not.
        if (!a.isDestroyed()) c.pause().stop().destroy();
        // A condition that never holds makes this a pause of about 50 ms, so requests still
        // running can settle before the next test.
        Net.wait(() -> false, 50);
    }

    void fill(String phone, String code, boolean consent) {
        ((TextView) a.findViewById(R.id.username)).setText(phone);
        ((TextView) a.findViewById(R.id.phonecode)).setText(code);
        ((CheckBox) a.findViewById(R.id.cbk_private)).setChecked(consent);
    }

    @Test
    public void issuedCodeLogsInAndOpensMain() throws Exception {
        fill(PHONE, "", true);
        a.findViewById(R.id.sendphonecode).performClick();
        // The code the server issued for this phone is read back from the server and typed into
        // the form.
        assertTrue(Net.wait(() -> s.smsCode(PHONE) != null, 10000));
        fill(PHONE, s.smsCode(PHONE), true);
        a.findViewById(R.id.login).performClick();
        assertTrue(Net.wait(a::isFinishing, 10000));
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        LocalSetting ls = LocalSetting.getInstance();
        assertTrue(ls.LoadCurUserInfo());
        // The saved token must map, on the server, to the saved user id.
        assertEquals(s.userOf(ls.getToken()), Integer.valueOf(ls.getUserId()));
        c.pause().stop().destroy();
        // Destroying the activity must also take it off EventBus.
        assertFalse(EventBus.getDefault().isRegistered(a));
    }

    @Test
    public void wrongCodeToastsServerMsgAndStays() throws Exception {
        fill(PHONE, "123456", true);
        a.findViewById(R.id.login).performClick();
        assertTrue(Net.wait(() -> ShadowToast.shownToastCount() > 0, 10000));
        // The toast carries the server's own message text.
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void inputChecksToastAndSendNothing() throws Exception {
        String[][] cases = {{"1380013800", "123456", "不是合法的手机号"}, {PHONE, "12345", "不是合法的验证码"},
                {PHONE, "123456", "请先阅读并同意用户隐私权政策和星河车联服务协议"}};
        for (String[] c : cases) {
            // Consent is cleared only for the case whose message starts with "请". Each case
            // therefore fails exactly one check: phone, code or consent.
            fill(c[0], c[1], !c[2].startsWith("请"));
            a.findViewById(R.id.login).performClick();
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        // No fourth toast appears within a second, so none of the three rejected attempts reached
        // the server and got a reply.
        assertFalse(Net.wait(() -> ShadowToast.shownToastCount() > 3, 1000));
    }

    @Test
    public void smsCodeToastsMsgAndClockCountsDown() throws Exception {
        // ClockService is created so the button's countdown has a source of ticks. It is destroyed
        // in the finally block.
        ServiceController<ClockService> clock = Robolectric.buildService(ClockService.class).create();
        fill(PHONE, "", true);
        Button send = a.findViewById(R.id.sendphonecode);
        send.performClick();
        try {
            assertTrue(Net.wait(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()) && !send.isEnabled(), 10000));
            // The label is "( 60 )" or "( 59 )", which allows for one tick having passed before
            // the check.
            assertTrue(send.getText().toString(), send.getText().toString().matches("\\( (59|60) \\)"));
        } finally {
            clock.destroy();
        }
    }
}
