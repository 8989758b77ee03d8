/*
 * Robolectric tests of ListOfSounds, the screen of talks for one sound subject. openSubject starts
 * the synced app and touches a subject image on the home page. Each test then works the screen's
 * header, filters, search, sharing, drawer, purchase link or player, and checks views, toasts,
 * started intents and saved files. row maps a group index to its view on screen, while button and
 * names read a row's button text and every group name. post fetches from the server directly so
 * saved data can be compared with what it serves.
 */
package com.norbevia.mahboob;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.support.v4.widget.DrawerLayout;
import android.text.Spanned;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class TalksTest extends AppTestBase {
    /**
     * Full info of the subject in slot 1; when collapsed, the header shows it cut at the first
     * space at or after index 100.
     */
    static final String ETHICS_INFO = "سلسله جلسات اخلاق اسلامی درباره تهذیب نفس، خودسازی و رفتار نیکو با دیگران که در طول سالیان در جمع طلاب و دانشجویان ایراد شده و اکنون به صورت کامل در دسترس است";
    /** Home, then the sound subject in the given slot, as a user touches it. */
    static ListOfSounds openSubject(int slot) {
        startSynced();
        // The leading 0 only fills index 0, so slot 1 picks imgVoice1 and slot 2 picks imgVoice2.
        touch(SoundFragment.page.findViewById(new int[]{0, R.id.imgVoice1, R.id.imgVoice2}[slot]));
        ListOfSounds l = follow(ListOfSounds.class);
        waitFor("the talks", () -> l.listView != null && l.listView.getChildCount() > 0);
        return l;
    }

    /**
     * getChildAt counts only views on screen, so the flat position, which also counts the children
     * of expanded groups, is shifted by the first visible position. With group 0 expanded and
     * nothing scrolled, group 2 is flat 3 (group 0, its child, group 1, group 2) and so child 3; a
     * group off screen gives null.
     */
    static View row(ListOfSounds l, int group) {
        ExpandableListView lv = l.listView;
        int flat = lv.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
        return lv.getChildAt(flat - lv.getFirstVisiblePosition());
    }

    static String button(ListOfSounds l, int group) {
        return ((Button) row(l, group).findViewById(R.id.btnShoping)).getText().toString();
    }

    static List<String> names(ListOfSounds l) {
        // The condition is true at once, so this wait depends on no state of the list; names come
        // from the adapter, so groups off screen count too.
        waitFor("the list", () -> true);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < l.listView.getExpandableListAdapter().getGroupCount(); i++) {
            out.add(((Group) l.listView.getExpandableListAdapter().getGroup(i)).GetName());
        }
        return out;
    }

    @Test
    public void talksOfASubjectShowHeaderInfoAndRows() {
        // Item 2 is recorded as bought, so group 1 shows the download label even though it has a
        // price.
        recordPaid("2", "sound", "5000", "اخلاق");
        ListOfSounds l = openSubject(1);
        assertEquals("اخلاق", l.txtHeader.getText().toString());
        assertEquals("(4جلسه)", l.txtSizeOfTrack.getText().toString());
        // If indexes 100 and 101 hold letters and 102 a space, indexOf gives 102 and cut is
        // characters 0 to 101.
        String cut = ETHICS_INFO.substring(0, ETHICS_INFO.indexOf(" ", 100));
        String shown = shadowOf(l.txtInfo).getLastLoadDataWithBaseURL().data;
        assertTrue(shown.contains("<pre align=\"justify\">" + cut + "</pre>"));
        touch(l.imgMore);
        // The first tap shows the full text; the second brings back exactly the collapsed HTML.
        assertTrue(shadowOf(l.txtInfo).getLastLoadDataWithBaseURL().data.contains(ETHICS_INFO + "</pre>"));
        touch(l.imgMore);
        assertEquals(shown, shadowOf(l.txtInfo).getLastLoadDataWithBaseURL().data);
        touch(l.imgMore);
        // The third tap leaves l expanded, yet a new screen from the same intent must still start
        // collapsed, so its first tap expands.
        ListOfSounds other = Robolectric.buildActivity(ListOfSounds.class, l.getIntent()).setup().get();
        touch(other.imgMore);
        assertTrue("another subject's first tap expands its info", shadowOf(other.txtInfo).getLastLoadDataWithBaseURL().data.contains(ETHICS_INFO + "</pre>"));

        assertEquals("1", ((TextView) row(l, 0).findViewById(R.id.txtRowNumber)).getText().toString());
        assertEquals("اخلاق جلسه اول", ((TextView) row(l, 0).findViewById(R.id.txtName)).getText().toString());
        assertEquals("a free talk counts as owned", "دانلود", button(l, 0));
        assertEquals("a bought talk", "دانلود", button(l, 1));
        assertEquals("a paid talk shows its price", "5000", button(l, 2));
        assertEquals("4", ((TextView) row(l, 3).findViewById(R.id.txtRowNumber)).getText().toString());

        row(l, 0).performClick();
        waitFor("the talk's info", () -> l.listView.isGroupExpanded(0));
        assertEquals("جلسه نخست درباره معنای اخلاق", ((TextView) l.listView.getChildAt(1).findViewById(R.id.txtDetails)).getText().toString());
        row(l, 2).performClick();
        waitFor("the empty info", () -> l.listView.isGroupExpanded(2));
        // With group 0 still open, group 2 is flat 3 and its child flat 4; a talk with no info
        // shows the fallback text.
        assertEquals("توضیحی یافت نشد", ((TextView) l.listView.getChildAt(4).findViewById(R.id.txtDetails)).getText().toString());
    }

    @Test
    public void filtersListAllFavouritesBoughtNotBoughtAndFreeTalks() {
        recordPaid("2", "sound", "5000", "اخلاق");
        ListOfSounds l = openSubject(1);
        String[] expected = {
                "[اخلاق جلسه اول, اخلاق جلسه دوم, اخلاق جلسه سوم, اخلاق جلسه چهارم]",
                "[اخلاق جلسه اول, اخلاق جلسه دوم, اخلاق جلسه سوم, اخلاق جلسه چهارم]",
                "[اخلاق جلسه دوم]",
                "[اخلاق جلسه اول, اخلاق جلسه سوم, اخلاق جلسه چهارم]",
                "[اخلاق جلسه اول, اخلاق جلسه چهارم]"};
        String[] titles = {"همه", "علاقه مندی", "خریداری شده", "خریداری نشده", "رایگان"};
        // Counting down makes each setSelection differ from the one before, since reselecting the
        // position already shown does not call a Spinner's listener.
        for (int position = 4; position >= 0; position--) {
            l.sortSpinner.setSelection(position);
            int p = position;
            // With talk 2 bought, the bought filter keeps it alone and the not-bought filter keeps
            // the other three, free ones included; favourites lists all four here.
            waitFor("filter " + p, () -> names(l).toString().equals(expected[p]));
            assertEquals(titles[position], l.txtSortTitle.getText().toString());
        }
        l.sortSpinner.setSelection(4);
        // Back to the free filter: group 1 is then a free talk, whose button must show the
        // download label, not a price.
        waitFor("the free talks", () -> names(l).size() == 2 && l.listView.getChildCount() == 2);
        assertEquals("free talks show download, not a price", "دانلود", button(l, 1));
    }

    @Test
    public void searchFiltersFromFourCharactersByNameOrInfo() {
        ListOfSounds l = openSubject(1);
        l.txtSearch.setText("توبه");
        assertEquals(List.of("اخلاق جلسه چهارم"), names(l));
        l.txtSearch.setText("جلسه دوم");
        assertEquals(List.of("اخلاق جلسه دوم"), names(l));
        // Under four characters the search does nothing, so the list keeps the previous query's
        // result rather than showing all talks.
        l.txtSearch.setText("اخل");
        assertEquals("fewer than four characters leave the list", List.of("اخلاق جلسه دوم"), names(l));
    }

    @Test
    public void shareGoesToAnInstalledAppElseSaysNotFound() {
        // Only this sharing package is installed. The other two buttons find nothing, toast Not
        // Found and start nothing, which the final null from nextStarted checks.
        PackageInfo telegram = new PackageInfo();
        telegram.packageName = "org.telegram.messenger";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(telegram);
        ListOfSounds l = openSubject(1);
        touch(l.imgTelegram);
        Intent chooser = nextStarted();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("org.telegram.messenger", send.getPackage());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("شامل 4 فایل سخنرانی با موضوع اخلاق:"));
        touch(l.imgFaceBook);
        assertEquals("com.facebook.katana Not Found", ShadowToast.getTextOfLatestToast());
        touch(l.imgTwitter);
        assertEquals("com.twitter.android Not Found", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
    }

    @Test
    public void drawerItemsOpenWhatTheyNameInTheAppsFont() {
        ListOfSounds l = openSubject(1);
        touch(l.imgMenu);
        DrawerLayout drawer = ListOfSounds.drawerLayout;
        waitFor("the drawer", () -> {
            drawer.computeScroll(); // what the device's drawing pass does for the slide
            return drawer.isDrawerOpen(Gravity.RIGHT);
        });
        CharSequence title = ListOfSounds.navigationView.getMenu().findItem(R.id.nvMenuAbouteUs).getTitle();
        assertEquals(1, ((Spanned) title).getSpans(0, title.length(), CustomTypefaceSpan.class).length);

        int[] items = {R.id.nvMenuAbouteUs, R.id.nvMenuAppInfo, R.id.nvMenuCallToUs};
        Class<?>[] opened = {AboutUs.class, AboutApp.class, CallToUs.class};
        for (int i = 0; i < items.length; i++) {
            ListOfSounds.navigationView.getMenu().performIdentifierAction(items[i], 0);
            assertEquals(opened[i].getName(), nextStarted().getComponent().getClassName());
        }
        ListOfSounds.navigationView.getMenu().performIdentifierAction(R.id.nvMenuShareApp, 0);
        Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("منتشر شد"));
        ListOfSounds.navigationView.getMenu().performIdentifierAction(R.id.nvMenuFirstPage, 0);
        assertTrue(l.isFinishing());
    }

    /**
     * setDoOutput(true) makes HttpURLConnection send a POST, and an error status such as 404 makes
     * getInputStream throw, which fails the calling test.
     */
    static byte[] post(String url, byte[] body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body);
        }
        try (InputStream in = c.getInputStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void buyingATalkGoesToThePaymentPageWhichAnswersUnpaid() throws Exception {
        ListOfSounds l = openSubject(1);
        // Nothing is recorded as bought here, so group 1 is a paid talk and its button starts the
        // purchase.
        row(l, 1).findViewById(R.id.btnShoping).performClick();
        inAppWebBrowser browser = follow(inAppWebBrowser.class);
        // The same form must reach the intent extra and, through RecordingWebView, the data posted
        // to the purchase URL.
        String postData = "userId=1&itemId=2&type=sound&subject=اخلاق&price=5000&info=خرید فایل سخنرانی : اخلاق جلسه دوم&email=user@mahboob.example&phone=09120000000";
        assertEquals(postData, browser.getIntent().getStringExtra("postData"));
        assertEquals("https://backend.example/app/purchaseRequest.php", RecordingWebView.postedUrl);
        assertEquals(postData, new String(RecordingWebView.postedData, StandardCharsets.UTF_8));

        // the device's browser: the page of the payment stand-in sends the app back by a link
        String page = new String(post(RecordingWebView.postedUrl, RecordingWebView.postedData), StandardCharsets.UTF_8);
        String link = page.substring(page.indexOf("href=\"") + 6, page.indexOf("\"", page.indexOf("href=\"") + 6));
        // The link comes back as an ACTION_VIEW intent, as a device's browser would send it.
        inAppWebBrowser back = Robolectric.buildActivity(inAppWebBrowser.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
        assertEquals("عملیت نا موفق", ShadowToast.getTextOfLatestToast());
        assertTrue(back.isFinishing());
        // A failed payment records no purchase.
        assertTrue(server.purchases.isEmpty());

        // A done link gives the success toast instead.
        Robolectric.buildActivity(inAppWebBrowser.class, new Intent(Intent.ACTION_VIEW, Uri.parse("myrec://itsdone"))).setup();
        assertEquals("عملیات موفق", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFreeTalkDownloadsThenPlays() throws Exception {
        ListOfSounds l = openSubject(1);
        // Group 0 is free, so its button downloads at once; its label then turns to the play
        // label.
        row(l, 0).findViewById(R.id.btnShoping).performClick();
        waitFor("the download", () -> "پخش".equals(button(l, 0)));
        byte[] track = post("http://media.example/app/selectSoundTrack.php", "soundId=1".getBytes());
        // The download is kept as Base64 ASCII text in tempS<id>.txt, so it is decoded before
        // comparing with the served track.
        String saved = new String(l.openFileInput("tempS1.txt").readAllBytes(), StandardCharsets.US_ASCII);
        assertArrayEquals(track, Base64.decode(saved, Base64.DEFAULT));
        assertEquals("Downloaded", new SQLi_DBHelper(l).Select("select sound from sounds where id = 1").get(0));

        row(l, 0).findViewById(R.id.btnShoping).performClick();
        waitFor("the player bar", () -> l.rlPlayer.getVisibility() == View.VISIBLE);
        assertArrayEquals(track, played);
        assertEquals("(اخلاق جلسه اول  0:4)", ListOfSounds.txtTrackName.getText().toString());
        // The name line shows 0:4 and the bar's maximum is 4, so the bar counts seconds; after 2 s
        // of main-looper time it stands at 2.
        assertEquals(4, ListOfSounds.seekBar.getMax());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(2, ListOfSounds.seekBar.getProgress());
        assertEquals("(0:2)", ListOfSounds.txtTime.getText().toString());

        l.imgPause.performClick();
        assertFalse(ListOfSounds.MPList.isPlaying());
        l.imgPlay.performClick();
        assertTrue(ListOfSounds.MPList.isPlaying());
        ListOfSounds.imgShare.performClick();
        Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("فایل صوتی :اخلاق جلسه اول با موضوع اخلاق(کتابخانه دیجیتال محبوب)", share.getStringExtra(Intent.EXTRA_TEXT));
        l.imgClose.performClick();
        assertEquals(View.GONE, l.rlPlayer.getVisibility());
        assertFalse(ListOfSounds.MPList.isPlaying());

        // With talk 4 gone from the server's rows its download fails, and no partial tempS4.txt
        // may be left behind.
        server.data.get("sounds").removeIf(r -> r[0].equals("4")); // the server no longer has talk 4
        row(l, 3).findViewById(R.id.btnShoping).performClick();
        waitFor("the failure toast", () -> "خطای حین دانلود".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(new java.io.File(l.getFilesDir(), "tempS4.txt").exists());

        // With an empty file under the talk's name, the test expects a progress dialog to close
        // and the player bar to stay hidden.
        l.openFileOutput("tempS4.txt", 0).close(); // an empty saved file
        row(l, 3).findViewById(R.id.btnShoping).performClick();
        waitFor("the progress to close", () -> !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.GONE, l.rlPlayer.getVisibility());

        // a talk played on a screen that then closes: its player is released, as a device's is
        org.robolectric.android.controller.ActivityController<ListOfSounds> closing = Robolectric.buildActivity(ListOfSounds.class, l.getIntent()).setup();
        ListOfSounds second = closing.get();
        waitFor("the talks", () -> second.listView.getChildCount() > 0);
        // EMULATE makes the shadow player handle calls in a state a real player forbids as a
        // device does, rather than ignoring them.
        shadowOf(ListOfSounds.MPList).setInvalidStateBehavior(org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        row(second, 0).findViewById(R.id.btnShoping).performClick();
        waitFor("the player bar", () -> second.rlPlayer.getVisibility() == View.VISIBLE);
        closing.pause().stop().destroy();
        // Two more seconds run whatever the destroyed screen left posted; the test passes if none
        // of it fails on the released player.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }
}
