/*
 * Shows a second fixed information page the same way as the about-app screen. onCreate sets the
 * about_us layout and applies the Yekan asset font to the header label. It then embeds a long
 * built-in text in a right-to-left HTML page with inline CSS, loads it into the wbAboutUS WebView,
 * and lets the back image finish the activity. All work happens in onCreate and no fields are
 * kept.
 */
package com.norbevia.mahboob;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

public class AboutUs extends Activity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout must be set first, because the view lookups below search only the current
        // content view.
        setContentView(R.layout.about_us);


        ImageView imgBack = (ImageView) findViewById(R.id.imgBack);
        // Both ids must exist in about_us. A missing id yields null, which the cast accepts, but
        // the next call on that view throws.
        TextView txtLable = (TextView) findViewById(R.id.txtLable);

        // This typeface applies only to the native label. The WebView text gets the same file
        // through the @font-face rule in the page.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/Yekan.ttf");
        txtLable.setTypeface(typeface);

        // Body text as Unicode escapes, split over two literals joined with +. The embedded \n
        // shows as a line break because the pre block uses white-space:pre-wrap. Otherwise the
        // text is inserted as raw HTML.
        String tt = "\u062d\u0636\u0631\u062a \u0622\u064a\u062a \u0627\u0644\u0644\u0647 \u0627\u0644\u0639\u0638\u0645\u06cc \u0645\u062d\u0645\u062f\u0631\u0636\u0627 \u0646\u0643\u0648\u0646\u0627\u0645 (\u0645 1327 ) \u0628\u06cc\u0634 \u0627\u0632 \u067e\u0646\u062c\u0627\u0647 \u0633\u0627\u0644 \u0627\u0633\u062a \u0643\u0647 \u062a\u062f\u0631\u064a\u0633 \u0648 \u0646\u06af\u0627\u0631\u0634 \u062f\u0627\u0631\u0646\u062f. \u0627\u06cc\u0646 \u0645\u062c\u0645\u0648\u0639\u0647 \u0643\u062a\u0627\u0628\u0647\u0627\u06cc \u0639\u0644\u0645\u06cc \u0627\u0634\u0639\u0627\u0631 \u0648 \u0633\u062e\u0646\u0631\u0627\u0646\u06cc\u0647\u0627\u06cc \u0627\u064a\u0634\u0627\u0646 \u0631\u0627 \u0627\u0631\u0627\u06cc\u0647 \u062f\u0627\u062f\u0647 \u0627\u0633\u062a. \u062f\u06cc\u06af\u0631 \u0643\u062a\u0627\u0628 \u0647\u0627\u06cc \u0627\u06cc\u0634\u0627\u0646 \u0639\u0644\u06cc\u0631\u063a\u0645 \u0647\u0645\u0647 \u0645\u0645\u0627\u0646\u0639\u062a \u0647\u0627 \u0648 \u0645\u062d\u062f\u0648\u062f\u06cc\u062a \u0647\u0627 \u062f\u0631 \u0645\u0631\u062d\u0644\u0647 \u0622\u0645\u0627\u062f\u0647 \u0633\u0627\u0632\u06cc \u0628\u0631\u0627\u06cc \u0646\u0634\u0631 \u0627\u0633\u062a. \u0645\u062c\u0645\u0648\u0639 \u06a9\u062a\u0627\u0628 \u0647\u0627\u06cc \u0645\u0639\u0638\u0645 \u0644\u0647 \u062f\u0633\u062a \u06a9\u0645 \u0628\u0647 \u0647\u0634\u062a\u0635\u062f \u062c\u0644\u062f \u06a9\u062a\u0627\u0628 \u0645\u06cc \u0631\u0633\u062f. \u0628\u0631\u062e\u064a \u0627\u0632 \u062d\u0648\u0632\u0647 \u0647\u0627\u064a \u0645\u0637\u0627\u0644\u0639\u0627\u062a\u064a \u0627\u064a\u0646 \u0643\u062a\u0627\u0628\u0647\u0627 \u0639\u0628\u0627\u0631\u062a \u0627\u0633\u062a \u0627\u0632 : \u0639\u0644\u0648\u0645 \u0641\u0642\u0647\u06cc\u060c \u0639\u0644\u0648\u0645 \u0627\u062f\u0628\u064a\u060c \u0639\u0644\u0648\u0645 \u0639\u0642\u0644\u064a\u060c \u0639\u0644\u0648\u0645 \u0639\u0631\u0641\u0627\u0646\u064a\u060c \u0639\u0644\u0648\u0645 \u0648\u0644\u0627\u064a\u064a\u060c \u0639\u0644\u0648\u0645 \u063a\u0631\u064a\u0628\u0647\u060c \u0639\u0644\u0648\u0645 \u0642\u0631\u0622\u0646\u064a\u060c \u0639\u0644\u0648\u0645 \u0637\u0628\u064a\u0639\u064a\u060c \u0639\u0644\u0648\u0645 \u067e\u0632\u0634\u0643\u064a\u060c \u0639\u0644\u0648\u0645 \u0632\u064a\u0633\u062a\u064a\u060c \u0639\u0644\u0648\u0645 \u0627\u0642\u062a\u0635\u0627\u062f\u064a\u060c \u0639\u0644\u0648\u0645 \u0627\u062c\u062a\u0645\u0627\u0639\u064a\u060c \u0639\u0644\u0648\u0645 \u0631\u0648\u0627\u0646\u0634\u0646\u0627\u062e\u062a\u064a \u0648 \u062a\u0631\u0628\u064a\u062a\u064a\u060c \u0639\u0644\u0648\u0645 \u0633\u064a\u0627\u0633\u064a \u0648 \u0639\u0644\u0648\u0645 \u062a\u0627\u0631\u064a\u062e\u064a. \u0647\u0645 \u0686\u0646\u06cc\u0646 \u0627\u064a\u0634\u0627\u0646 \u062a\u0627\u06a9\u0646\u0648\u0646 \u062f\u0627\u0631\u0627\u064a \u0628\u064a\u0634 \u0627\u0632 \u0634\u0635\u062a \u0647\u0632\u0627\u0631 \u0628\u064a\u062a \u0634\u0639\u0631 \u0639\u0631\u0641\u0627\u0646\u06cc \u0648 \u0627\u062c\u062a\u0645\u0627\u0639\u06cc \u0645\u064a \u0628\u0627\u0634\u0646\u062f \u0643\u0647 \u062f\u0631 \u0642\u0627\u0644\u0628 \u06cc\u06a9\u0635\u062f \u0648 \u067e\u0646\u062c\u0627\u0647 \u062c\u0644\u062f \u0643\u062a\u0627\u0628 \u0628\u0631\u0627\u064a \u0646\u0634\u0631 \u0622\u0645\u0627\u062f\u0647 \u0634\u062f\u0647 \u0627\u0633\u062a\n" +
                "\u0627\u0646\u062a\u0634\u0627\u0631 \u0627\u06cc\u0646 \u06a9\u062a\u0627\u0628 \u0647\u0627 \u0645\u06cc \u062a\u0648\u0627\u0646\u062f \u06af\u0627\u0645\u06cc \u0628\u0644\u0646\u062f \u0628\u0631\u0627\u06cc \u067e\u0627\u0644\u0627\u06cc\u0634 \u0645\u062a\u0646 \u0647\u0627\u06cc \u062f\u0631\u0633\u06cc \u062d\u0648\u0632\u0647 \u0647\u0627 \u0648 \u0645\u0631\u0627\u06a9\u0632 \u062f\u0627\u0646\u0634\u06af\u0627\u0647\u06cc \u0648 \u0646\u0642\u062f \u062a\u0641\u06a9\u0631 \u0631\u0627\u06cc\u062c \u0628\u0627\u0634\u062f \u06a9\u0647 \u067e\u0633\u0627\u0645\u062f \u0622\u0646\u060c \u062a\u062d\u0648\u0644\u06cc \u0628\u0646\u06cc\u0627\u062f\u06cc\u0646 \u0631\u0627 \u062f\u0631 \u062d\u0648\u0632\u0647 \u0647\u0627\u06cc \u0645\u062a\u0641\u0627\u0648\u062a \u0627\u0646\u062f\u06cc\u0634\u0647 \u0639\u0644\u0645\u06cc \u0648 \u0641\u0631\u0647\u0646\u06af \u0634\u06cc\u0639\u06cc \u0627\u06cc\u062c\u0627\u062f \u0645\u06cc \u0646\u0645\u0627\u06cc\u062f..";

        // The id wbAboutUS must match the one in about_us exactly, letter case included.
        WebView webView = (WebView) findViewById(R.id.wbAboutUS);
        // The listener returns true to mark the long press as handled, which stops the WebView
        // from running its default long-press behaviour such as text selection.
        webView.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View view)
            {
                return true;
            }
        });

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

        // The back image ends the activity with finish; no result is set for the caller.
        imgBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                finish();
            }
        });


    }
}
