/*
 * Robolectric tests of the start-up sync run by Splash. Each test sets up some mix of the server's
 * data, a saved user, the network and an old database file, then starts Splash. It then checks
 * which screen follows and what the local tables hold. Rows are counted through db(), a new
 * SQLi_DBHelper on the test application, and a finished sync shows as lastupdatetime holding
 * server.dataVersion. network switches the shadowed active network off and back on, keeping the
 * real NetworkInfo in a static field between calls.
 */
package com.norbevia.mahboob;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class SyncTest extends AppTestBase {

    static SQLi_DBHelper db() {
        return new SQLi_DBHelper(RuntimeEnvironment.getApplication());
    }

    static int count(String table) {
        List<String> rows = db().Select("select * from " + table);
        // A null result from Select counts as 0 rows.
        return rows == null ? 0 : rows.size();
    }

    /**
     * Saved by network(false) and put back by network(true); it stays null until the first
     * switch-off.
     */
    static NetworkInfo connected;

    static void network(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Saving only on switch-off keeps the real NetworkInfo, so two network(false) calls in a
        // row would save null and leave nothing to restore.
        if (!on) {
            connected = cm.getActiveNetworkInfo();
        }
        shadowOf(cm).setActiveNetworkInfo(on ? connected : null);
    }

    @Test
    public void noSavedUserGoesToLogin() {
        Robolectric.buildActivity(Splash.class).setup();
        follow(Login.class);
    }

    @Test
    public void firstStartSyncsEveryTableThenOpensMain() {
        recordPaid("1", "sound", "5000", "اخلاق");
        // Blanks field 2 of the server's second price row, which the assertion below expects
        // stored as an empty info, so price and info join as "5000#".
        server.data.get("prices").get(1)[2] = "";
        startSynced();
        assertEquals(13, count("subjects"));
        assertEquals(4, count("prices"));
        assertEquals("a price with no info keeps none", "5000#", db().Select("select price, info from prices where id = ?", "2").get(0));
        assertEquals(40, count("itemsubjects"));
        assertEquals(28, count("sounds"));
        assertEquals(8, count("sciencebook"));
        assertEquals(4, count("poembook"));
        assertEquals("1#sound#1403-01-01#5000#اخلاق", db().Select("select * from boughteditem").get(0));
        assertEquals("" + server.dataVersion, db().Select("select lastTime from lastupdatetime").get(0));
    }

    @Test
    public void laterStartsSyncOnlyWhenTheDataVersionChanged() {
        startSynced();
        // Empties subjects, so a resync shows as 13 rows again while an unchanged version leaves
        // 0.
        db().Delete("subjects", "1", null);

        Robolectric.buildActivity(Splash.class).setup();
        follow(main.class);
        assertEquals("same version: nothing synced", 0, count("subjects"));

        server.changed();
        Robolectric.buildActivity(Splash.class).setup();
        follow(main.class);
        assertEquals(13, count("subjects"));
        assertEquals("" + server.dataVersion, db().Select("select lastTime from lastupdatetime").get(0));
    }

    @Test
    public void aFailedSoundSyncIsTriedAgainOnTheNextStart() {
        // Map.put returns the seed sounds, kept here to be put back before the retry; the empty
        // list makes the sound sync fail and lastTime stay "0".
        java.util.List<String[]> sounds = server.data.put("sounds", new java.util.ArrayList<>());
        saveUser();
        Robolectric.buildActivity(Splash.class).setup();
        waitFor("the retry dialog", () -> ShadowDialog.getLatestDialog() != null);
        assertEquals("0", db().Select("select lastTime from lastupdatetime").get(0));

        server.data.put("sounds", sounds);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        follow(main.class);
        assertEquals(28, count("sounds"));
        assertEquals("" + server.dataVersion, db().Select("select lastTime from lastupdatetime").get(0));
    }

    @Test
    public void anUpdateFromVersionOneTakesTheBundledDatabaseAndSyncs() {
        java.io.File file = RuntimeEnvironment.getApplication().getDatabasePath(SQLi_DBHelper.DATABASE_NAME);
        // The folder is made first so openOrCreateDatabase can create the file where SQLi_DBHelper
        // will look for it.
        file.getParentFile().mkdirs();
        android.database.sqlite.SQLiteDatabase old = android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("create table lastupdatetime(lastTime)");
        old.execSQL("insert into lastupdatetime values('7')");
        old.setVersion(1);
        old.close();

        // The test expects the old lastTime of 7 to be replaced and sounds to be filled, rather
        // than the old value passing for synced data.
        startSynced();
        assertEquals(28, count("sounds"));
        assertEquals("" + server.dataVersion, db().Select("select lastTime from lastupdatetime").get(0));
    }

    @Test
    public void offlineStartWithSyncedDataOpensMain() {
        startSynced();
        network(false);
        Robolectric.buildActivity(Splash.class).setup();
        follow(main.class);
        assertEquals("ورود در حالت آفلاین", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offlineFirstStartAsksToRetry() {
        saveUser();
        // A saved user but no synced data and no network, so Splash shows the retry dialog instead
        // of a screen.
        network(false);
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        waitFor("the retry dialog", () -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("لطفا اتصال شبکه خود را بررسی کنید", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        network(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        follow(main.class);
        assertEquals(28, count("sounds"));

        network(false);
        db().Delete("sounds", "1", null);
        // Drops the earlier dialog, which would otherwise satisfy the wait below at once.
        ShadowDialog.reset();
        splash = Robolectric.buildActivity(Splash.class).setup().get();
        waitFor("the retry dialog", () -> ShadowDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The negative button gives up the retry, and Splash finishes.
        waitFor("Splash to close", splash::isFinishing);
    }
}
