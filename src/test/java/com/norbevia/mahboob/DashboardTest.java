/*
 * Tests the dashboard page, the third page of main's ViewPager. It lists the user's purchases
 * grouped into one row per subject and type. dashboard records a bought talk and a bought book,
 * syncs, switches the pager and waits for DashboardFragment's static Subjects list before laying
 * out the rows. Row 0 holds the talks, played through DashboardFragment.MPList and its player bar.
 * Row 1 holds book cards that open BookDetails. The more icons open ListOfSounds and BookSubject
 * in boughted mode, so those screens list bought items.
 */
package com.norbevia.mahboob;

import static org.junit.Assert.*;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import java.util.List;

public class DashboardTest extends AppTestBase {

    /** The dashboard page of main, after a sync with the given purchases, and its subject rows. */
    ListView dashboard() {
        // One talk and one book in different subjects, so the dashboard builds two rows: talks
        // first, then books.
        recordPaid("2", "sound", "5000", "اخلاق");
        recordPaid("103", "science", "20000", "فلسفه");
        main home = startSynced();
        ((ViewPager) home.findViewById(R.id.vpMain)).setCurrentItem(2);
        // Waits for the static page and for Subjects to reach the two expected rows before reading
        // them.
        waitFor("the dashboard", () -> DashboardFragment.page != null && DashboardFragment.Subjects.size() == 2);
        ListView list = (ListView) DashboardFragment.page.findViewById(R.id.lstDashboard);
        HomeTest.layout(list);
        return list;
    }

    /**
     * Lays the list out so that its first child exists, then returns that row's action button,
     * whose label moves from download to play.
     */
    static Button talkButton(ExpandableListView talks) {
        HomeTest.layout(talks);
        return (Button) talks.getChildAt(0).findViewById(R.id.btnShoping);
    }

    @Test
    public void dashboardShowsTheUsersBoughtTalksAndBooks() {
        ListView list = dashboard();
        View talks = list.getChildAt(0);
        ExpandableListView talkList = (ExpandableListView) talks.findViewById(R.id.elistVSearchResult2);
        waitFor("the bought talks", () -> talkList.getExpandableListAdapter() != null);
        assertEquals("اخلاق", ((TextView) talks.findViewById(R.id.txtSoundSubject2)).getText().toString());
        HomeTest.layout(talkList);
        // The talk list must be laid out before its rows and their texts exist.
        assertTrue(HomeTest.texts(talkList).contains("اخلاق جلسه دوم"));

        View books = list.getChildAt(1);
        assertEquals(List.of("فلسفه اسلامی"), HomeTest.cards((RecyclerView) books.findViewById(R.id.DFrvBooks), 1));
        assertEquals("فلسفه", ((TextView) books.findViewById(R.id.txtBookSubject2)).getText().toString());
    }

    @Test
    public void boughtTalksDownloadAndPlayFromTheDashboard() {
        View row = dashboard().getChildAt(0);
        ExpandableListView talks = (ExpandableListView) row.findViewById(R.id.elistVSearchResult2);
        waitFor("the bought talks", () -> talks.getExpandableListAdapter() != null);
        assertEquals("دانلود", talkButton(talks).getText().toString());
        talkButton(talks).performClick();
        // The label turns to the play text once the download completes. The second click then
        // plays the talk and shows the player bar.
        waitFor("the download", () -> "پخش".equals(talkButton(talks).getText().toString()));
        talkButton(talks).performClick();
        View player = DashboardFragment.page.findViewById(R.id.lytSeekBar);
        waitFor("the player bar", () -> player.getVisibility() == View.VISIBLE);
        assertEquals("(اخلاق جلسه دوم  0:4)", DashboardFragment.txtTrackName.getText().toString());
        assertTrue(DashboardFragment.MPList.isPlaying());
        player.findViewById(R.id.imgShare).performClick();
        // The share action starts a chooser, whose EXTRA_INTENT holds the real share intent and
        // its text.
        Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("فایل صوتی :اخلاق جلسه دوم با موضوع اخلاق(کتابخانه دیجیتال محبوب)", share.getStringExtra(Intent.EXTRA_TEXT));
        // Closing the player hides the bar.
        player.findViewById(R.id.imgClose).performClick();
        assertEquals(View.GONE, player.getVisibility());
    }

    @Test
    public void aBookCardOpensBookDetails() {
        View row = dashboard().getChildAt(1);
        RecyclerView books = (RecyclerView) row.findViewById(R.id.DFrvBooks);
        assertEquals(List.of("فلسفه اسلامی"), HomeTest.cards(books, 1));
        books.getChildAt(0).findViewById(R.id.cardViewBookItem2).performClick();
        BookDetails d = follow(BookDetails.class);
        assertEquals("103", d.getIntent().getStringExtra("id"));
        // The dashboard passes id 103, and a bought book that is not yet saved offers a download.
        assertEquals("a bought book downloads", "دانلود", ((TextView) d.findViewById(R.id.btnBookAction)).getText().toString());
    }

    @Test
    public void aSubjectBoughtInTwoTypesHasARowForEach() {
        server.data.get("sciencebook").get(1)[1] = "1"; // اصول فقه filed under اخلاق too
        // Talk 2 in one subject plus books 101 and 102 in two subjects: the subject with both a
        // talk and a book gets two rows, one sound and one science.
        recordPaid("2", "sound", "5000", "اخلاق");
        recordPaid("101", "science", "12000", "فقه و اصول");
        recordPaid("102", "science", "0", "اخلاق");
        main home = startSynced();
        // Clearing Subjects makes the wait below see the list rebuilt for this sync, not one left
        // by an earlier test.
        DashboardFragment.Subjects = null;
        ((ViewPager) home.findViewById(R.id.vpMain)).setCurrentItem(2);
        waitFor("the dashboard", () -> DashboardFragment.Subjects != null);
        assertEquals(List.of("اخلاق", "فقه و اصول", "اخلاق"), DashboardFragment.Subjects);
        assertEquals(List.of("sound", "science", "science"), DashboardFragment.SubjectsType);
    }

    @Test
    public void moreOpensTheSubjectListingOnlyBoughtItems() {
        // A second bought talk in the same subject. The dashboard row still shows one, while the
        // more screen lists both.
        recordPaid("3", "sound", "5000", "اخلاق");
        ListView list = dashboard();
        ExpandableListView firstTalk = (ExpandableListView) list.getChildAt(0).findViewById(R.id.elistVSearchResult2);
        waitFor("the bought talks", () -> firstTalk.getExpandableListAdapter() != null);
        list.getChildAt(0).findViewById(R.id.imgMoreSound2).performClick();
        ListOfSounds talks = follow(ListOfSounds.class);
        assertEquals("boughted", talks.getIntent().getStringExtra("mode"));
        waitFor("the bought talks", () -> TalksTest.names(talks).equals(List.of("اخلاق جلسه دوم", "اخلاق جلسه سوم")));
        // Opening the more screen leaves the dashboard's own talk list at a single group.
        assertEquals("the dashboard still shows one talk", 1, firstTalk.getExpandableListAdapter().getGroupCount());

        list.getChildAt(1).findViewById(R.id.imgMoreBook2).performClick();
        BookSubject books = follow(BookSubject.class);
        assertEquals("boughted", books.getIntent().getStringExtra("mode"));
        waitFor("the bought books", () -> books.rvBooks.getAdapter() != null);
        assertEquals(List.of("فلسفه اسلامی"), BooksTest.grid(books));
        // In boughted mode the count label counts only the one bought book.
        assertEquals("(1 مورد)", BooksTest.text(books, R.id.txtNumber));
    }
}
