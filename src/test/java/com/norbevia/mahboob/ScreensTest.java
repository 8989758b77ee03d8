/*
 * Smoke test that builds each activity with the extras it reads, then checks that its content view
 * has a layout. A synced home and a small book file come first, because some screens read synced
 * data or a bookDir file. The test then checks that fourteen numbered drawables exist in each of
 * three forms.
 */
package com.norbevia.mahboob;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

public class ScreensTest extends AppTestBase {

    @Test
    public void everyActivityOpensWithItsResources() throws Exception {
        startSynced();
        File book = new File(RuntimeEnvironment.getApplication().getFilesDir(), "b.txt");
        // A short Base64 text file that ShowBook opens through its bookDir extra.
        Files.write(book.toPath(), "2LXZgdit2Ycg".getBytes());
        Object[][] screens = {
                {Splash.class, new Intent()},
                {Login.class, new Intent()},
                {SignUp.class, new Intent()},
                {RecovertPassword.class, new Intent()},
                {main.class, new Intent()},
                {ListOfSounds.class, new Intent().putExtra("title", "اخلاق").putExtra("info", "x").putExtra("SubjectImageNumber", 14)},
                {BookSubject.class, new Intent().putExtra("subject", "12#دیوان اشعار#مجموعه اشعار#poem#12")},
                {BookDetails.class, new Intent().putExtra("id", "201").putExtra("name", "n").putExtra("info", "i").putExtra("price", "12000")
                        .putExtra("image", "").putExtra("sampleMode", "true").putExtra("subject", "دیوان اشعار").putExtra("type", "poem")},
                {ShowBook.class, new Intent().putExtra("bookDir", book.getPath()).putExtra("name", "n")},
                {CallToUs.class, new Intent()},
                {AboutUs.class, new Intent()},
                {AboutApp.class, new Intent()},
                {inAppWebBrowser.class, new Intent().putExtra("postData", "userId=1")},
                {inAppWebBrowser.class, new Intent(Intent.ACTION_VIEW, Uri.parse("myrec://itsfailed"))},
        };
        for (Object[] screen : screens) {
            @SuppressWarnings("unchecked")
            Activity a = Robolectric.buildActivity((Class<Activity>) screen[0], (Intent) screen[1]).setup().get();
            waitFor("its loading", () -> true);
            // A screen that built no layout leaves android.R.id.content without children.
            assertTrue(screen[0] + " shows its layout", ((ViewGroup) a.findViewById(android.R.id.content)).getChildCount() > 0);
        }
        for (int i = 1; i <= 14; i++) {
            for (String form : new String[]{"", "_onpress", "_items"}) {
                // getIdentifier returns 0 for a name with no drawable, so each of v1 to v14, with
                // no suffix, _onpress and _items, must be present.
                assertNotEquals("v" + i + form, 0, RuntimeEnvironment.getApplication().getResources()
                        .getIdentifier("v" + i + form, "drawable", "com.norbevia.mahboob"));
            }
        }
    }
}
