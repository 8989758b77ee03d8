/*
 * Tests the CallToUs contact form and the two About screens. send builds a fresh form, fills it
 * and presses send; each test then checks the field errors, the toast, the dialog or the message
 * the fixture server recorded. The outcomes depend on state from the base class: a message is
 * accepted after saveUser, refused without it, and answered with a network dialog once
 * SyncTest.network(false) is in effect.
 */
package com.norbevia.mahboob;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ContactAndAboutTest extends AppTestBase {

    /**
     * Returns the activity so callers can inspect its fields, toast or finishing state after the
     * send.
     */
    static CallToUs send(String subject, String message) {
        CallToUs c = Robolectric.buildActivity(CallToUs.class).setup().get();
        ((EditText) c.findViewById(R.id.txtSubject)).setText(subject);
        ((EditText) c.findViewById(R.id.txtMessage)).setText(message);
        c.findViewById(R.id.btnSend).performClick();
        return c;
    }

    @Test
    public void contactChecksMessageThenSubject() {
        // The message is checked first, so an empty message is flagged even when the subject is
        // filled. The next line shows that an empty subject is flagged when the message is
        // present.
        assertEquals("شوخی نکن!", ((EditText) send("موضوع", "").findViewById(R.id.txtMessage)).getError());
        assertEquals("موضوع!", ((EditText) send("", "سلام").findViewById(R.id.txtSubject)).getError());
        // Neither invalid form reached the server.
        assertTrue(server.messages.isEmpty());
    }

    @Test
    public void aSentMessageIsKeptAndClosesTheForm() {
        // A stored user lets the server accept the message. The server keeps the subject, the
        // message and two further fields.
        saveUser();
        CallToUs c = send("پیشنهاد", "سلام، برنامه خوبی است");
        waitFor("the sent toast", c::isFinishing);
        assertEquals("پیام شما ارسال شد، بزودی پاسخ برایتان ایمیل میشود", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(new String[]{"پیشنهاد", "سلام، برنامه خوبی است", "1", "https"}, server.messages.get(0));
    }

    @Test
    public void aRefusedMessageSaysNotSentAndNoNetworkShowsTheDialog() {
        // Without saveUser the send is refused. A toast reports it and the form stays open.
        CallToUs c = send("پیشنهاد", "بدون کاربر");
        waitFor("the toast", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("پیام ارسال نشد، مجددا امتحان کنید", ShadowToast.getTextOfLatestToast());
        assertFalse(c.isFinishing());

        // With the network off, a dialog asks the user to check the connection instead of sending.
        SyncTest.network(false);
        send("پیشنهاد", "سلام");
        waitFor("the dialog", () -> ShadowDialog.getLatestDialog() != null);
        assertEquals("لطفا اتصال شبکه خود را بررسی کنید", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void aboutScreensShowTheirTextAndCloseWithBack() {
        AboutUs us = Robolectric.buildActivity(AboutUs.class).setup().get();
        assertEquals("درباره ما", ((TextView) us.findViewById(R.id.txtLable)).getText().toString());
        String page = shadowOf((android.webkit.WebView) us.findViewById(R.id.wbAboutUS)).getLastLoadDataWithBaseURL().data;
        // The justified pre block must hold more than 200 characters, so an empty or stub page
        // fails.
        assertTrue(page.indexOf("</pre>") - page.indexOf("<pre align=\"justify\">") > 200);
        us.findViewById(R.id.imgBack).performClick();
        assertTrue(us.isFinishing());

        AboutApp app = Robolectric.buildActivity(AboutApp.class).setup().get();
        page = shadowOf((android.webkit.WebView) app.findViewById(R.id.wbAboutApp)).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("<br><br>با سپاس</pre>"));
        assertTrue(page.indexOf("</pre>") - page.indexOf("<pre align=\"justify\">") > 200);
        app.findViewById(R.id.imgBack2).performClick();
        assertTrue(app.isFinishing());
    }
}
