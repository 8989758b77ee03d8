/*
 * Tests the two home pages of main after a sync: the sound page's fixed slots of subjects and the
 * book page's subject rows of cards. The static helpers are shared with the other test classes.
 * layout measures a view at a fixed width so lists create their child views without a window,
 * texts walks a view tree for its shown text, and cards waits for a RecyclerView's adapter count
 * before reading its cards.
 */
package com.norbevia.mahboob;

import static org.junit.Assert.*;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class HomeTest extends AppTestBase {

    /** The texts of the TextViews under v, in layout order. */
    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        // Only visible TextViews with non-empty text are kept. The walk is depth-first, so the
        // texts come in layout order.
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }

    static void layout(View v) {
        // Exact width of 1080 and height of at most 4000, then layout at the measured height.
        // Without this, ListView and RecyclerView create no child views in tests.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        v.layout(0, 0, 1080, v.getMeasuredHeight());
    }

    /** Waits until the row's RecyclerView holds count cards, and gives their names. */
    static List<String> cards(RecyclerView rv, int count) {
        waitFor("book cards", () -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == count);
        layout(rv);
        return texts(rv);
    }

    @Test
    public void soundPageShowsTheSyncedSubjectsAndASubjectInSlot7OpensItsTalks() {
        main home = startSynced();
        View page = SoundFragment.page;
        assertEquals("اخلاق", ((TextView) page.findViewById(R.id.txtVoice1)).getText().toString());
        // Slot 9 shows a subject while slot 10 is hidden.
        assertEquals(View.VISIBLE, page.findViewById(R.id.imgVoice9).getVisibility());
        assertEquals("مناسبتی", ((TextView) page.findViewById(R.id.txtVoice9)).getText().toString());
        assertEquals(View.GONE, page.findViewById(R.id.txtVoice10).getVisibility());

        TextView slot7 = (TextView) page.findViewById(R.id.txtVoice7);
        assertEquals(View.VISIBLE, slot7.getVisibility());
        assertEquals("عرفان", slot7.getText().toString());
        // Tapping slot 7 opens ListOfSounds with the subject's title and info and image number 7.
        touch(page.findViewById(R.id.imgVoice7));
        Intent open = nextStarted();
        assertEquals(ListOfSounds.class.getName(), open.getComponent().getClassName());
        assertEquals("عرفان", open.getStringExtra("title"));
        assertEquals("درس های عرفان عملی", open.getStringExtra("info"));
        assertEquals(7, open.getIntExtra("SubjectImageNumber", 0));
    }

    @Test
    public void bookPageShowsUpToFiveBooksOfEachSubjectRefreshesAndOpensMore() {
        main home = startSynced();
        ViewPager pager = (ViewPager) home.findViewById(R.id.vpMain);
        assertEquals(3, pager.getAdapter().getCount());
        ListView subjects = (ListView) BookFragment.page.findViewById(R.id.lstBookSubject);
        assertEquals(4, subjects.getAdapter().getCount());
        layout(subjects);
        View row = subjects.getChildAt(0);
        RecyclerView rv = (RecyclerView) row.findViewById(R.id.BFrvBooks);
        // The first subject has six books in its listing, but its row here holds five cards.
        assertEquals(5, cards(rv, 5).size());
        assertEquals("فقه و اصول", ((TextView) row.findViewById(R.id.txtBookSubject)).getText().toString());
        assertEquals(List.of("فلسفه اسلامی", "منطق"), cards((RecyclerView) subjects.getChildAt(1).findViewById(R.id.BFrvBooks), 2));

        SwipeRefreshLayout refresh = (SwipeRefreshLayout) BookFragment.page.findViewById(R.id.STR_BF);
        Object before = subjects.getAdapter();
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) org.robolectric.util.ReflectionHelpers.getField(refresh, "mListener")).onRefresh();
        // The refresh installs a new adapter and ends the refreshing state.
        assertNotSame(before, subjects.getAdapter());
        assertFalse(refresh.isRefreshing());

        row.findViewById(R.id.imgMoreBook).performClick();
        Intent more = nextStarted();
        assertEquals(BookSubject.class.getName(), more.getComponent().getClassName());
        // The row passes its subject fields joined by '#'.
        assertEquals("10#فقه و اصول#کتاب های درسی فقه و اصول#science#10", more.getStringExtra("subject"));
    }
}
