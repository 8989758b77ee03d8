package com.norbevia.mahboob;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Toast;

import org.apache.http.util.EncodingUtils;

public class inAppWebBrowser extends Activity {
    final String core = "<html>" +
            "<script>" +
            "" +
            "if( navigator.userAgent.match(/android/i) ) {" +
            "// redirect to the Android Market" +
            "}" +
            "else if( navigator.userAgent.match(/iPhone/i) ) {" +
            "// redirect to iTunes" +
            "}" +
            "" +

            "</script>" +
            "<body >" +
            "<center>" +
            "<a style=\"font-size: 32px\" href=''>در حال بارگزاری</a>" +
            "</center>" +
            "</body>" +

            "</html>";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.in_app_browser);
        Log.e("inAppWebBrowser", "OnCreate");
        try {
            Intent in = getIntent();
            Uri data = in.getData();
            if (data != null) {
                Log.e("inAppWebBrowser", "InnerIf data");
                String uri = data.toString();
                uri = uri.replace("myrec://", "");
                // indexOf >= 0 matches itsdone anywhere in the rest of the URI.
                if (uri.indexOf("itsdone") >= 0) {
                    Log.e("inAppWebBrowser", "itsdone");
                    Toast.makeText(getBaseContext(), "عملیات موفق", Toast.LENGTH_LONG).show();
                } else {
                    Log.e("inAppWebBrowser", "itsfailed");
                    Toast.makeText(getBaseContext(), "عملیت نا موفق", Toast.LENGTH_LONG).show();
                }
                Log.e("IAB", "get Data So closing InAppBrowsing");
                finish();
            }
            WebView webView = (WebView) findViewById(R.id.inAppWebView);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setBuiltInZoomControls(true);

            webView.getSettings().setAllowContentAccess(true);
            String postData = getIntent().getExtras().getString("postData");
            Log.e("inAppWebBrowser", "postData " + postData);
            // A missing extra leaves the WebView empty, while an empty string closes the screen.
            if (postData != null) {
                if (postData.length() != 0) {
                    String url = "https://backend.example/app/purchaseRequest.php";
                    // The posted body is the bytes of postData, sent with a POST to the purchase
                    // endpoint.
                    webView.postUrl(url, EncodingUtils.getBytes(postData, "BASE64"));
                } else
                {
                    Log.e("inAppWebBrowser", "InnerElse");
                    finish();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e("inAppWebBrowser", "OnDestroy");
    }

}
