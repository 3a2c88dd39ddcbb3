/*
 * Checks where StartActivity routes: to LoginActivity without a saved user, to MainActivity's home
 * page with one, and to the sign page for a bgwiki esign link. Also checks that the relogin plugin
 * action clears the user and returns to login.
 */
package com.hc.realtimevedio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.hc.realtimevedio.activity.LoginActivity;
import com.hc.realtimevedio.activity.StartActivity;
import com.hc.realtimevedio.data.LocalSetting;

import org.apache.cordova.CordovaAccess;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /**
     * Runs StartActivity through create, start and resume, requires that it finished itself, and
     * returns the activity it started as recorded on the application shadow.
     */
    Intent route(Intent launch) {
        StartActivity start = Robolectric.buildActivity(StartActivity.class, launch).setup().get();
        assertTrue(start.isFinishing());
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    @Test
    public void noSavedUserOpensLogin() {
        assertEquals(LoginActivity.class.getName(), route(launcher()).getComponent().getClassName());
    }

    @Test
    public void savedUserOpensMainOnHomePage() {
        // User id 7 and token "tok" are what the loaded URL in the esign test must carry.
        LocalSetting.getInstance().SetCurUserInfo(7, "u", "w", "tok", "", "", 1);
        Intent next = route(launcher());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(LocalSetting.EXTRA_MAIN, next.getIntExtra("page", 0));
    }

    @Test
    public void esignLinkLoadsSignPage() {
        LocalSetting.getInstance().SetCurUserInfo(7, "u", "w", "tok", "", "", 1);
        Intent next = route(new Intent(Intent.ACTION_VIEW, Uri.parse("bgwiki://esign?tsignCode=A&batchNo=B")));
        assertEquals(LocalSetting.EXTRA_BGWIKI, next.getIntExtra("page", 0));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        String url = shadowOf(CordovaAccess.webView(main)).getLastLoadedUrl();
        // The link's tsignCode A and batchNo B reach the URL that MainActivity loads.
        assertTrue(url, url.endsWith("/?userid=7&token=tok&page=esign&tsignCode=A&batchNo=B"));
    }

    @Test
    public void reloginClearsUserAndOpensLogin() throws Exception {
        LocalSetting.getInstance().SetCurUserInfo(7, "u", "w", "tok", "", "", 1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the plugin action with no arguments, as the web page would.
        CordovaAccess.exec(main, "relogin", "[]");
        // Main-thread subscribers are delivered through the looper, so it is idled before the
        // checks.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Returns false once the saved user is cleared.
        assertFalse(LocalSetting.getInstance().LoadCurUserInfo());
    }
}
