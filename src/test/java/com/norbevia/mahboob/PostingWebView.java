package com.norbevia.mahboob;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** Robolectric's WebView renders nothing; this one also keeps what the app posts. */
@Implements(WebView.class)
public class PostingWebView extends ShadowWebView {
    static String postedUrl;
    static byte[] postedData;

    @Implementation
    protected void postUrl(String url, byte[] postData) {
        postedUrl = url;
        postedData = postData;
    }
}
