/*
 * Replaces WebView methods so tests can read what the app posted and searched. The captured values
 * are static and shared across tests, which clear them as needed.
 */
package com.norbevia.mahboob;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** Robolectric's WebView renders nothing; this one also keeps what the app posts and finds. */
@Implements(WebView.class)
public class RecordingWebView extends ShadowWebView {
    /**
     * Overwritten on each post, so they hold only the last one.
     */
    static String postedUrl;
    static byte[] postedData;
    static String found;
    /**
     * Appended to on each findNext call and never cleared here.
     */
    static java.util.List<Boolean> findSteps = new java.util.ArrayList<>();

    @Implementation
    protected void postUrl(String url, byte[] postData) {
        postedUrl = url;
        postedData = postData;
    }

    @Implementation
    protected void findAll(String find) {
        found = find;
    }

    @Implementation
    protected void findNext(boolean forward) {
        findSteps.add(forward);
    }
}
