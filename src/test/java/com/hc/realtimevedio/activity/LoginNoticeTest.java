/*
 * Robolectric tests for the notices on the login screen. The first test covers a first-start
 * dialog with the version label and a privacy notice shown once across two launches. The second
 * covers two consent links that each open EulaActivity on its own agreement. showsDocument checks
 * the intent, builds the EulaActivity it names, and checks that its WebView loaded the matching
 * asset with the expected HTML title. For the link test, CharPaint replaces Paint's native text
 * measurement, so a touch at a computed coordinate lands on a known character.
 */
package com.hc.realtimevedio.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dorreren.vehicle.R;
import com.hc.realtimevedio.EulaActivity;
import com.hc.realtimevedio.data.LocalSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPaint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class LoginNoticeTest {

    /** Opens the agreement EulaActivity was asked for and checks it shows that document. */
    static void showsDocument(Intent intent, int eula, String file, String title) throws Exception {
        // The intent must target EulaActivity and carry the document number in the "eula" extra. A
        // missing extra reads as 0, which never matches an expected 1 or 2.
        assertEquals(EulaActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(eula, intent.getIntExtra("eula", 0));
        Activity page = Robolectric.buildActivity(EulaActivity.class, intent).setup().get();
        assertEquals("file:///android_asset/" + file, shadowOf((android.webkit.WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        // The "\\A" delimiter makes Scanner return the whole asset as one token, so the title
        // check sees the full file.
        assertTrue(new Scanner(page.getAssets().open(file), "UTF-8").useDelimiter("\\A").next().contains("<title>" + title + "</title>"));
    }

    @Test
    public void firstStartShowsVersionAndPrivacyNoticeOnce() throws Exception {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = controller.get();
        assertEquals("1.0.0", ((TextView) login.findViewById(R.id.tv_ver)).getText().toString());
        // Exactly one dialog is shown on the first launch.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        // Pausing and resuming stands for the user leaving and coming back. The later count shows
        // that this showed no second dialog.
        controller.pause().resume();
        // The next launch: the application starts again and StartActivity routes to this screen.
        LocalSetting.Init(RuntimeEnvironment.getApplication());
        Robolectric.buildActivity(StartActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        // The screen StartActivity starts is taken from the application's started-activity queue,
        // built, then destroyed right away.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Robolectric.buildActivity(LoginActivity.class, next).setup().destroy();
        // There is still one shown dialog in all, so neither the resume nor the second launch
        // showed the notice again.
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        Dialog notice = ShadowDialog.getShownDialogs().get(0);
        ArrayList<View> found = new ArrayList<>();
        // The privacy link is found by its text inside the notice's own window.
        notice.getWindow().getDecorView().findViewsWithText(found, "去查看隐私协议", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        // Clicking it dismisses the notice, and the first login activity starts document 2.
        assertFalse(notice.isShowing());
        showsDocument(shadowOf(login).getNextStartedActivity(), 2, "eula_privacy.html", "用户隐私权政策");
        controller.destroy();
    }

    /** Legacy graphics measure a run of text as one block: here each character gets its own pixel, so a finger finds a link. */
    @Implements(Paint.class)
    public static class CharPaint extends ShadowPaint {
        @Implementation
        protected static float nGetRunAdvance(long p, char[] t, int start, int end, int cs, int ce, boolean rtl, int offset) {
            // The width is the offset's distance from the run start, so each character is one
            // pixel wide. For example, offset 5 in a run starting at 2 measures 3.
            return offset - start;
        }

        @Implementation
        protected static float nGetRunCharacterAdvance(long p, char[] t, int start, int end, int cs, int ce, boolean rtl, int offset,
                float[] advances, int index, RectF bounds, @ClassName("android.graphics.Paint$RunInfo") Object info) {
            // Every character in the run gets an advance of 1, filled from index for end - start
            // entries, to match nGetRunAdvance.
            if (advances != null) Arrays.fill(advances, index, index + end - start, 1f);
            return offset - start;
        }

        @Implementation
        protected static int nGetTextRunCursor(long p, String t, int start, int end, int dir, int offset, int opt) {
            // The cursor moves one character forward or back and is clamped to the run, which
            // keeps cursor steps in line with one-pixel characters. Any other option leaves the
            // offset unchanged.
            return opt == Paint.CURSOR_AFTER ? Math.min(offset + 1, end) : opt == Paint.CURSOR_BEFORE ? Math.max(offset - 1, start) : offset;
        }
    }

    @Test
    @Config(shadows = CharPaint.class)
    public void consentLinksOpenTheirDocuments() throws Exception {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = controller.get();
        TextView consent = login.findViewById(R.id.txt_private);
        Spanned text = (Spanned) consent.getText();
        URLSpan[] links = text.getSpans(0, text.length(), URLSpan.class);
        // The rows of expected pair by index with the spans in the order getSpans returns them:
        // privacy first, then service.
        assertEquals(2, links.length);
        String[][] expected = {{"2", "eula_privacy.html", "用户隐私权政策"}, {"1", "eula_service.html", "服务协议"}};
        for (int i = 0; i < 2; i++) {
            // The touch aims at each link's middle character, away from its edges. For example, a
            // span from 10 to 16 gives offset 13.
            int mid = (text.getSpanStart(links[i]) + text.getSpanEnd(links[i])) / 2;
            Layout layout = consent.getLayout();
            int line = layout.getLineForOffset(mid);
            // Layout coordinates leave out the view's padding, so the total padding is added to
            // get a point inside the view.
            float x = layout.getPrimaryHorizontal(mid) + consent.getTotalPaddingLeft();
            // The vertical middle of the line holding that character, again shifted by the top
            // padding.
            float y = (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f + consent.getTotalPaddingTop();
            long now = SystemClock.uptimeMillis();
            // A lone ACTION_UP at that point is enough here for the link to be followed.
            consent.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
            showsDocument(shadowOf(login).getNextStartedActivity(), Integer.parseInt(expected[i][0]), expected[i][1], expected[i][2]);
        }
        controller.destroy();
    }
}
