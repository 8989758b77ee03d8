/*
 * Displays a fixed about page once per creation: onCreate inflates the about_app layout, gives the
 * header label the Yekan asset font, wraps a built-in text in a right-to-left styled HTML page,
 * loads it into a WebView and makes the back image close the screen. Nothing is stored between
 * creations.
 */
package com.norbevia.mahboob;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

public class AboutApp extends Activity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must run before the findViewById calls, because without a content view they return null
        // and the later setTypeface and listener calls fail.
        setContentView(R.layout.about_app);


        ImageView imgBack = (ImageView) findViewById(R.id.imgBack2);
        TextView txtLable = (TextView) findViewById(R.id.txtLable2);

        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/Yekan.ttf");
        txtLable.setTypeface(typeface);

        // Body text, inserted into the page unescaped, so any markup in it renders as HTML.
        String tt = "\u0646\u0631\u0645 \u0627\u0641\u0632\u0627\u0631 \u062d\u0627\u0636\u0631 \u0628\u0627\u0644\u0627\u062e\u0631\u0647 \u067e\u0633 \u0627\u0632 \u0641\u0631\u0627\u0632 \u0648 \u0646\u0634\u06cc\u0628 \u0647\u0627\u06cc \u0628\u0633\u06cc\u0627\u0631 \u062f\u0631 \u0632\u0645\u0633\u062a\u0627\u0646 1397 \u0628\u0647 \u0628\u0647\u0631\u0647 \u0628\u0631\u062f\u0627\u0631\u06cc \u0631\u0633\u06cc\u062f\u060c \u0627\u06cc\u0646 \u06a9\u062a\u0627\u0628\u062e\u0627\u0646\u0647 \u06cc \u062f\u06cc\u062c\u06cc\u062a\u0627\u0644\u060c \u062a\u0646\u0647\u0627 \u0648 \u06a9\u0627\u0645\u0644 \u062a\u0631\u06cc\u0646 \u0645\u062c\u0645\u0648\u0639\u0647 \u0627\u0632 \u0622\u062b\u0627\u0631 \u062d\u0636\u0631\u062a \u0622\u06cc\u062a \u0627\u0644\u0644\u0647 \u0627\u0644\u0639\u0638\u0645\u06cc \u0646\u06a9\u0648\u0646\u0627\u0645 \u0627\u0633\u062a \u06a9\u0647 \u062f\u0631 \u0628\u0631 \u062f\u0627\u0631\u0646\u062f\u0647 \u06cc \u06a9\u062a\u0628 \u0648 \u0633\u062e\u0646\u0631\u0627\u0646\u06cc \u0647\u0627\u06cc \u0645\u0639\u0638\u0645 \u0644\u0647 \u0645\u06cc \u0628\u0627\u0634\u062f\u060c \u0627\u06cc\u0646 \u06cc\u06a9 \u0646\u0633\u062e\u0647 \u06cc \u0622\u0632\u0645\u0627\u06cc\u0634\u06cc \u0627\u0633\u062a \u0648 \u0628\u0647 \u0632\u0648\u062f\u06cc\u060c \u067e\u0633 \u0627\u0632 \u0631\u0641\u0639 \u0645\u0639\u0627\u06cc\u0628 \u0648 \u0646\u0648\u0627\u0642\u0635\u060c \u0646\u0633\u062e\u0647 \u06cc \u0627\u0635\u0644\u06cc \u0628\u0631\u0646\u0627\u0645\u0647 \u0628\u0647 \u0647\u0645\u0631\u0627\u0647 \u0628\u0631\u062e\u06cc \u0627\u0632 \u0627\u0628\u0632\u0627\u0631 \u0647\u0627\u06cc \u0645\u062a\u0646\u0648\u0639 \u062f\u06cc\u06af\u0631 \u062f\u0631 \u062f\u0633\u062a\u0631\u0633 \u0634\u0645\u0627 \u0642\u0631\u0627\u0631 \u062e\u0648\u0627\u0647\u062f \u06af\u0631\u0641\u062a.";
        // Because tt is raw HTML, the two <br> tags give a blank line before the closing phrase.
        tt = tt + ("<br><br>با سپاس");

        WebView webView = (WebView) findViewById(R.id.wbAboutApp);
        // Returning true consumes the long press, so the WebView's own long-press handling, such
        // as text selection, does not start.
        webView.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View view)
            {
                return true;
            }
        });

        // Arguments fill the placeholders in order: text colour #306C62, 18 for the %d font-size,
        // body background #fdf4cf, then tt inside pre. A % inside tt is harmless because tt is an
        // argument, not part of the format string. white-space:pre-wrap keeps line breaks but
        // still wraps long lines.
        webView.loadDataWithBaseURL(null, String.format("<style type=\"text/css\"> @font-face {font-family: 'myface';font-weight:normal;" +
                "font-style:normal;text-align:justify;color: %s;font-size:%dpx;" +
                "src:url('file:///android_asset/fonts/Yekan.ttf') format('truetype'); } " +
                "body {font-family: 'myface';}" +
                "pre {" +
                "    display: block;" +
                "    margin-top: 10px;" +
                "    margin-bottom: 10px;" +
                "    margin-left: 10px;" +
                "    margin-right: 10px;" +
                "    line-height:25px;" +
                "    white-space:pre-wrap;" +
                "    word-wrap:break-word;" +
                "}" +
                "</style>" +
                "<html><body style=\"background-color:%s; height: auto; \" dir=\"rtl\">" +
                "<pre align=\"justify\">%s</pre>" +
                "</body></html>", "#306C62", 18, "#fdf4cf", tt), "text/html", "utf-8", null);

        imgBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Closes this activity so the screen below it in the back stack returns.
                finish();
            }
        });


    }
}
