package com.norbevia.mahboob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.FileInputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.StandInServer;

/**
 * Runs the app's own classes under Robolectric against the stand-in servers, started in this JVM
 * and reset to their seed before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    static final String USER_ID = "1";
    StandInServer server;

    @Before
    public void startStandIns() throws Exception {
        server = StandInServer.start();
        server.reset();
    }

    /** What the media player was given, as the stand-in decoder read it. */
    static byte[] played;

    @Before
    public void decoderStandIn() {
        // Robolectric's media player stands in for the device's decoder: it reads the WAV header
        // of the file that it is given for the track's length.
        DataSource.setFileDescriptorTransform((fd, offset) -> {
            try {
                played = new FileInputStream(fd).readAllBytes();
            } catch (java.io.IOException e) {
                throw new RuntimeException(e);
            }
            String key = "wav-" + played.length + "-" + java.util.Arrays.hashCode(played);
            if (played.length < 44) { // no WAV header: refused, as a device's decoder does
                ShadowMediaPlayer.addException(DataSource.toDataSource(key), new java.io.IOException("not a WAV file"));
                return key;
            }
            int byteRate = (played[28] & 0xff) | (played[29] & 0xff) << 8 | (played[30] & 0xff) << 16;
            int size = (played[40] & 0xff) | (played[41] & 0xff) << 8 | (played[42] & 0xff) << 16;
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(key), new ShadowMediaPlayer.MediaInfo(size * 1000 / byteRate, 0));
            return key;
        });
    }

    /** Lets the app's threads and main looper run until done holds. */
    static void waitFor(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits for the next activity that the app starts, checks its class and opens it. */
    static <T extends Activity> T follow(Class<T> expected) {
        Intent[] started = new Intent[1];
        waitFor("start of " + expected.getSimpleName(), () -> (started[0] = nextStarted()) != null);
        assertNotNull(started[0].getComponent());
        assertEquals(expected.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(expected, started[0]).setup().get();
    }

    static void touch(View v) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /** A purchase recorded as paid: only tests do this, the payment stand-in never does. */
    void recordPaid(String itemId, String type, String price, String subject) {
        synchronized (server) {
            server.purchases.add(new String[]{USER_ID, itemId, type, "1403-01-01", price, subject});
            server.changed();
        }
    }

    /** The seed user logged in: its preferences and user row, as Login saves them. */
    static void saveUser() {
        RuntimeEnvironment.getApplication().getSharedPreferences("UserData", 0).edit()
                .putString("userId", USER_ID).putString("username", "mahboobuser").commit();
        java.util.HashMap<String, String> h = new java.util.HashMap<>();
        h.put("id", USER_ID);
        h.put("username", "mahboobuser");
        h.put("mode", "user");
        h.put("phone", "09120000000");
        h.put("email", "user@mahboob.example");
        new SQLi_DBHelper(RuntimeEnvironment.getApplication()).Insert("user", h);
    }

    /** Saved user, then Splash syncs from the stand-ins and opens main. */
    static main startSynced() {
        saveUser();
        Robolectric.buildActivity(Splash.class).setup();
        return follow(main.class);
    }
}
