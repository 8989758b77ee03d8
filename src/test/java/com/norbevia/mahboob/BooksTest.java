/*
 * Robolectric tests of the book screens: the subject listing with its search and filter spinner,
 * book details, buying, downloading, and the ShowBook reader with its settings. The helpers at the
 * top drive the app the way a user would. openSubject goes from the synced home to a BookSubject,
 * grid reads that screen's card titles, and openBook taps one card through to BookDetails. read
 * and utf8 turn a reader's book file back into text. Static views such as BookFragment.page and
 * BookSubject.drawerLayout are read right after navigation, so each helper must run after the
 * screen it reads has been started.
 */
package com.norbevia.mahboob;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class BooksTest extends AppTestBase {

    /** Home, then the book subject in the given row of the book page, opened by its more icon. */
    static BookSubject openSubject(int row) {
        startSynced();
        ListView subjects = (ListView) BookFragment.page.findViewById(R.id.lstBookSubject);
        // An unlaid ListView has no child rows, so the list is measured and laid out first;
        // otherwise getChildAt(row) would return null.
        HomeTest.layout(subjects);
        subjects.getChildAt(row).findViewById(R.id.imgMoreBook).performClick();
        BookSubject b = follow(BookSubject.class);
        // Waits until every adapter item has a bound child view, because grid and openBook scan
        // child views and would otherwise see only part of the list.
        waitFor("the books", () -> b.rvBooks.getAdapter() != null && b.rvBooks.getChildCount() == b.rvBooks.getAdapter().getItemCount());
        return b;
    }

    /**
     * Returns the text of each card's txtBookPrice view in child order. The tests compare these
     * texts with book names, so that view holds the book's name despite its id.
     */
    static List<String> grid(BookSubject b) {
        // Waits again because a search or filter may have just replaced the adapter, and reading
        // before the new cards are bound would give the old or a partial list.
        waitFor("the grid", () -> b.rvBooks.getChildCount() == b.rvBooks.getAdapter().getItemCount());
        List<String> out = new ArrayList<>();
        for (int i = 0; i < b.rvBooks.getChildCount(); i++) {
            out.add(((TextView) b.rvBooks.getChildAt(i).findViewById(R.id.txtBookPrice)).getText().toString());
        }
        return out;
    }

    /** Taps the card of the named book and opens the BookDetails that it starts. */
    static BookDetails openBook(BookSubject b, String name) {
        // Matches on the same txtBookPrice text that grid returns. Only cards currently bound as
        // children are searched, so a name outside them ends in the AssertionError below.
        for (int i = 0; i < b.rvBooks.getChildCount(); i++) {
            View card = b.rvBooks.getChildAt(i);
            if (((TextView) card.findViewById(R.id.txtBookPrice)).getText().toString().equals(name)) {
                // The click goes to the card view inside the item, where the open action is
                // attached, not to the row root.
                card.findViewById(R.id.cardViewBookItem).performClick();
                return follow(BookDetails.class);
            }
        }
        throw new AssertionError("no card " + name);
    }

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Reads the whole file as UTF-8. The reader's files hold Base64 text, so callers pass the
     * result on to utf8.
     */
    static String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
    }

    /**
     * DEFAULT flags accept the line breaks that Base64.encode with DEFAULT inserts, as in the file
     * written by theReadersControlsAndSavedSettings.
     */
    static String utf8(String base64) {
        return new String(Base64.decode(base64, Base64.DEFAULT), StandardCharsets.UTF_8);
    }

    @Test
    public void booksOfASubjectShowGridCountInfoShareAndDrawer() {
        BookSubject b = openSubject(0);
        assertEquals(List.of("مبانی فقه", "اصول فقه", "قواعد فقه", "فقه خانواده", "فقه اقتصاد", "فقه سیاسی"), grid(b));
        // The count label reflects the six books in the grid above.
        assertEquals("(6 مورد)", text(b, R.id.txtNumber));
        assertEquals("فقه و اصول", text(b, R.id.txtTitleName));
        assertEquals("کتاب های درسی فقه و اصول", text(b, R.id.wTxtInfo));
        // Each tap on imgMore toggles the info line. Tap one expands it, tap two collapses it, and
        // tap three leaves b expanded.
        touch(b.imgMore);
        assertFalse(b.txtInfo.isSingleLine());
        touch(b.imgMore);
        assertTrue(b.txtInfo.isSingleLine());
        touch(b.imgMore);
        // A fresh activity built from the same intent must start collapsed, so the toggle state
        // belongs to each instance and is not carried over from b's odd tap count.
        BookSubject other = Robolectric.buildActivity(BookSubject.class, b.getIntent()).setup().get();
        touch(other.imgMore);
        assertFalse("another subject's first tap expands its info", other.txtInfo.isSingleLine());

        // Telegram is not installed in the Robolectric environment, so the share attempt shows a
        // not-found toast naming the package.
        touch(b.imgTelegram);
        assertEquals("org.telegram.messenger Not Found", ShadowToast.getTextOfLatestToast());
        touch(b.imgMenu);
        DrawerLayout drawer = BookSubject.drawerLayout;
        // computeScroll advances the drawer's slide each time the condition is checked;
        // isDrawerOpen becomes true only after the slide settles on the right edge.
        waitFor("the drawer", () -> {
            drawer.computeScroll();
            return drawer.isDrawerOpen(Gravity.RIGHT);
        });
        NavigationView nav = (NavigationView) b.findViewById(R.id.navigationViewMain);
        assertEquals("mahboobuser", ((TextView) nav.getHeaderView(0).findViewById(R.id.txtMenuHeadeUser)).getText().toString());
        // About Us starts AboutUs. Exit starts Login, finishes this screen and leaves the UserData
        // preferences empty.
        nav.getMenu().performIdentifierAction(R.id.nvMenuAbouteUs, 0);
        assertEquals(AboutUs.class.getName(), nextStarted().getComponent().getClassName());
        nav.getMenu().performIdentifierAction(R.id.nvMenuExit, 0);
        assertEquals(Login.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(b.isFinishing());
        assertTrue(b.getSharedPreferences("UserData", 0).getAll().isEmpty());
    }

    @Test
    public void bookSearchFiltersFromFourCharactersByNameOrInfo() {
        BookSubject b = openSubject(0);
        // This term matches a book by its name.
        b.txtSearch.setText("خانواده");
        assertEquals(List.of("فقه خانواده"), grid(b));
        // This term matches no name, so the hit comes from the book's info text.
        b.txtSearch.setText("احکام معاملات");
        assertEquals(List.of("فقه اقتصاد"), grid(b));
        // This term is three characters, below the four-character threshold, so the grid keeps the
        // previous result instead of filtering again or showing all six.
        b.txtSearch.setText("فقه");
        assertEquals(List.of("فقه اقتصاد"), grid(b));
    }

    @Test
    public void bookFiltersListAllFavouritesBoughtNotBoughtAndFree() {
        // Book 101 is recorded as paid, so the bought filter lists that one book and the
        // not-bought filter lists the other five.
        recordPaid("101", "science", "12000", "فقه و اصول");
        BookSubject b = openSubject(0);
        // Each row is indexed by spinner position: 0 all, 1 favourites, 2 bought, 3 not bought, 4
        // free. The titles array below uses the same order.
        String[][] expected = {
                {"مبانی فقه", "اصول فقه", "قواعد فقه", "فقه خانواده", "فقه اقتصاد", "فقه سیاسی"},
                {"مبانی فقه", "اصول فقه", "قواعد فقه", "فقه خانواده", "فقه اقتصاد", "فقه سیاسی"},
                {"مبانی فقه"},
                {"اصول فقه", "قواعد فقه", "فقه خانواده", "فقه اقتصاد", "فقه سیاسی"},
                {"اصول فقه"}};
        String[] titles = {"همه", "علاقه مندی", "خریداری شده", "خریداری نشده", "رایگان"};
        // The loop counts down from 4. Selecting position 0 first would repeat the spinner's
        // current selection, and Spinner fires no item-selected callback for an unchanged
        // position.
        for (int position = 4; position >= 0; position--) {
            b.sortSpinner.setSelection(position);
            // A copy of position that is effectively final, so the lambda can use it.
            int p = position;
            waitFor("filter " + p, () -> grid(b).equals(List.of(expected[p])));
            assertEquals(titles[position], b.txtSortTitle.getText().toString());
        }
    }

    @Test
    public void bookDetailsShowTheBookAndItsSampleOpensInTheReader() throws Exception {
        BookDetails d = openBook(openSubject(0), "مبانی فقه");
        assertEquals("مبانی فقه", text(d, R.id.txtBookDetailsName));
        assertEquals("درآمدی بر مبانی فقه", text(d, R.id.txtBookDetailsInfo));
        assertEquals("12000", text(d, R.id.txtBookDetailsPrice));
        // Checks that the cover was decoded into a BitmapDrawable and set on the image view.
        assertEquals(60, ((BitmapDrawable) ((ImageView) d.findViewById(R.id.imgBookDetails)).getDrawable()).getBitmap().getWidth());
        assertEquals("خرید", text(d, R.id.btnBookAction));

        // This book offers a sample, so its sample button is shown. The book used in
        // buyingABookGoesToThePaymentPage has it GONE.
        assertEquals(View.VISIBLE, d.findViewById(R.id.btnBookSample).getVisibility());
        d.findViewById(R.id.btnBookSample).performClick();
        ShowBook reader = follow(ShowBook.class);
        // The reader gets a Base64 file of the sample: two lines, each ending in a page marker.
        assertEquals("آغاز کتاب مبانی فقه صفحه 1\nادامه نمونه صفحه 2", utf8(read(reader.getIntent().getStringExtra("bookDir"))));
        // The reader renders through loadDataWithBaseURL. The asserts show that a line's trailing
        // page marker becomes a closing div, while the rest of the line goes into a paragraph.
        String page = shadowOf(reader.webView).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains(" صفحه 2</div>"));
        assertTrue(page.contains("<p >ادامه نمونه</p>"));
    }

    @Test
    public void buyingABookGoesToThePaymentPage() throws Exception {
        BookDetails d = openBook(openSubject(1), "منطق");
        assertEquals(View.GONE, d.findViewById(R.id.btnBookSample).getVisibility());
        d.findViewById(R.id.btnBookAction).performClick();
        inAppWebBrowser browser = follow(inAppWebBrowser.class);
        // Form fields the app builds from the stored user and the book's id, type, subject, price
        // and name.
        String postData = "userId=1&itemId=104&type=science&subject=فلسفه&price=12000&info=خرید کتاب : منطق&email=user@mahboob.example&phone=09120000000";
        assertEquals(postData, browser.getIntent().getStringExtra("postData"));
        // RecordingWebView captured the same bytes, so the browser posted the intent's postData
        // unchanged.
        assertEquals(postData, new String(RecordingWebView.postedData, StandardCharsets.UTF_8));
        // Replays the captured post to the fixture server. Its answer carries the failure link,
        // and no purchase is recorded.
        String answer = new String(TalksTest.post(RecordingWebView.postedUrl, RecordingWebView.postedData), StandardCharsets.UTF_8);
        assertTrue(answer.contains("myrec://itsfailed"));
        assertTrue(server.purchases.isEmpty());
    }

    @Test
    public void aFreeBookDownloadsOpensAndThenOpensFromItsFile() throws Exception {
        BookSubject subject = openSubject(0);
        BookDetails d = openBook(subject, "اصول فقه");
        // A free book's action button reads as a download.
        assertEquals("دانلود", text(d, R.id.btnBookAction));
        d.findViewById(R.id.btnBookAction).performClick();
        ShowBook reader = follow(ShowBook.class);
        assertEquals("اصول فقه", reader.getTitle().toString());
        assertEquals("اصول فقه ابزار فقیه است صفحه 1\nمباحث الفاظ صفحه 2", utf8(read(reader.getIntent().getStringExtra("bookDir"))));
        // After the download, the local sciencebook row 102 has its book column set to Downloaded.
        assertEquals("Downloaded", new SQLi_DBHelper(d).Select("select book from sciencebook where id = 102").get(0));

        // The server's book table is emptied, so the second open cannot fetch anything. The button
        // then shows the read label, and the reader must open the saved file at the same path.
        server.data.get("sciencebook").clear();
        BookDetails again = openBook(subject, "اصول فقه");
        assertEquals("مطالعه", text(again, R.id.btnBookAction));
        again.findViewById(R.id.btnBookAction).performClick();
        assertEquals(reader.getIntent().getStringExtra("bookDir"), follow(ShowBook.class).getIntent().getStringExtra("bookDir"));
    }

    /**
     * The last HTML loaded into the reader's WebView, which is the reader's current render.
     */
    static String html(ShowBook reader) {
        return shadowOf(reader.webView).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void aBoughtBooksScreenWithNoSubjectOpensItsDrawer() {
        saveUser();
        // Built directly with bought mode and an empty subject. Here the drawer is found by id
        // instead of through the static field.
        BookSubject b = Robolectric.buildActivity(BookSubject.class, new Intent().putExtra("mode", "bought").putExtra("subject", "")).setup().get();
        touch(b.imgMenu);
        DrawerLayout drawer = (DrawerLayout) b.findViewById(R.id.drawerLayoutMain);
        waitFor("the drawer", () -> {
            drawer.computeScroll();
            return drawer.isDrawerOpen(Gravity.RIGHT);
        });
    }

    @Test
    public void theReadersControlsAndSavedSettings() throws Exception {
        File book = new File(org.robolectric.RuntimeEnvironment.getApplication().getFilesDir(), "book.txt");
        // Writes a three-line book in the same Base64 form the app's files use, each line ending
        // in its page marker.
        Files.write(book.toPath(), Base64.encode("یک صفحه 1\nدو صفحه 2\nسه صفحه 3".getBytes(StandardCharsets.UTF_8), Base64.DEFAULT));
        Intent open = new Intent().putExtra("bookDir", book.getPath()).putExtra("name", "کتاب");
        ActivityController<ShowBook> controller = Robolectric.buildActivity(ShowBook.class, open).setup();
        ShowBook r = controller.get();
        // On opening, the rendered HTML holds the third page's marker and text, with a default
        // font size of 16px.
        assertTrue(html(r).contains(" صفحه 3</div>"));
        assertTrue(html(r).contains("<p >سه</p>"));
        assertTrue(html(r).contains("font-size: 16px"));

        shadowOf(r).clickMenuItem(R.id.amSetting);
        assertEquals(View.VISIBLE, r.bodySetting.getVisibility());
        r.img_bgColorBlack.performClick();
        assertTrue(html(r).contains("background-color:black"));
        // The chosen background swatch switches to its active drawable.
        assertEquals(R.drawable.showbook_background_black_active, shadowOf(r.img_bgColorBlack.getBackground()).getCreatedFromResId());
        r.img_bgColorGray.performClick();
        assertTrue(html(r).contains("background-color:#515151"));
        r.img_bgColorLightYellow.performClick();
        assertTrue(html(r).contains("background-color:#F7F9B0"));
        r.img_bgColorWhite.performClick();
        assertTrue(html(r).contains("background-color:white"));
        r.img_bgColorBlack.performClick();
        // Two increases and one decrease take the font from 16px to 17px, so each step is 1px.
        r.imgFontSizeB.performClick();
        r.imgFontSizeB.performClick();
        r.imgFontSizeS.performClick();
        assertTrue(html(r).contains("font-size: 17px"));
        r.imgLineSpaceB.performClick();
        r.imgLineSpaceB.performClick();
        r.imgLineSpaceS.performClick();
        assertTrue(html(r).contains("line-height: 140%"));

        // The font picker is an AlertDialog. Choosing Davat loads the asset font by its file URL
        // and renames the button.
        r.txtSelectFont.performClick();
        AlertDialog fonts = (AlertDialog) ShadowDialog.getLatestDialog();
        fonts.findViewById(R.id.txtFontBDavat).performClick();
        assertTrue(html(r).contains("file:///android_asset/fonts/Davat.ttf"));
        assertEquals("دوات", r.txtSelectFont.getText().toString());

        shadowOf(r).clickMenuItem(R.id.amSearch);
        assertEquals(View.VISIBLE, r.searchPanle.getVisibility());
        ((TextView) r.findViewById(R.id.etxtSearchObj)).setText("دو");
        assertEquals("دو", RecordingWebView.found);
        // findSteps is static and shared between tests, so it is cleared before the two clicks:
        // next passes true and previous passes false.
        RecordingWebView.findSteps.clear();
        r.findViewById(R.id.txtFindN).performClick();
        r.findViewById(R.id.txtFindP).performClick();
        assertEquals(List.of(true, false), RecordingWebView.findSteps);

        // Destroying the reader and building a new one from the same intent checks that
        // background, font size, line height and font survive across instances.
        controller.pause().stop().destroy();
        ShowBook next = Robolectric.buildActivity(ShowBook.class, open).setup().get();
        assertTrue(html(next).contains("background-color:black"));
        assertTrue(html(next).contains("font-size: 17px"));
        assertTrue(html(next).contains("line-height: 140%"));
        assertEquals("دوات", next.txtSelectFont.getText().toString());

        // Reset returns the reader to a white background, 16px text and the Yekan font.
        next.imgResetSetting.performClick();
        assertTrue(html(next).contains("background-color:white"));
        assertTrue(html(next).contains("font-size: 16px"));
        assertTrue(html(next).contains("fonts/Yekan.ttf"));
        shadowOf(next).clickMenuItem(R.id.amBack);
        assertTrue(next.isFinishing());
    }
}
