/*
 * Shows an array of page texts as an expandable list in which each page is a group with exactly
 * one child. Group headers and children are both rendered in WebViews from the single HTML
 * template core. It is filled by String.format with the style values fixed at construction: a
 * header shows a label with its index, and the child shows that page's text. Items carry no
 * objects or ids, so the views are built straight from pages.
 */
package com.norbevia.mahboob;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseExpandableListAdapter;

public class showBookAdapter extends BaseExpandableListAdapter {

    String[] pages;
    Activity activity;
    /**
     * Placeholders in order: the font file under the app's fonts asset folder, text color, font
     * size in pixels, line-height, the color for the element with id line, body background, and
     * body HTML. Font size is the only %d, so FontSize must stay an int.
     */
    final String core = "<style type=\"text/css\"> @font-face {font-family: 'myface';font-weight:normal;" +
            "font-style:normal;text-align:justify;" +
            "font-size:14px;" +
            "src:url('file:///android_asset/fonts/%s') format('truetype'); }" +
            " body {font-family: 'myface';}pre {color: %s; font-size: %dpx; " +
            "   display: block; " +
            "   margin-top: 10px; " +
            "   margin-bottom: 10px; " +
            "   margin-left: 10px; " +
            "   margin-right: 10px; " +
            "   line-height:25px; " +
            "   white-space:pre-wrap; " +
            "   word-wrap:break-word;" +
            "line-height: %s;" +
            "" +
            "}" +
            "#line {color:%s ;}" +
            "</style>" +
            "<html><body style=\"background-color:%s; height: auto; \" dir=\"rtl\">%s</body></html>";
    String FontFace;
    String FontColor;
    int FontSize;
    String LineSpacing;
    String Color;
    String BackGroundColor;

    public showBookAdapter(String[] pages, Activity activity, String fontFace, String fontColor, int fontSize, String lineSpacing, String color, String backGroundColor) {
        // Cloning means later writes to the caller's array do not change the pages shown.
        this.pages = pages.clone();
        this.activity = activity;
        FontFace = fontFace;
        FontColor = fontColor;
        FontSize = fontSize;
        LineSpacing = lineSpacing;
        Color = color;
        BackGroundColor = backGroundColor;

    }

    @Override
    public int getGroupCount() {
        return pages.length;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every page has exactly one child, which holds its full text.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater)
                activity.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.show_book_header, null);
        }
        WebView webView = (WebView) convertView.findViewById(R.id.webvShowBookHeader);
        // Returning true consumes the long press, so the WebView's own long-press handling does
        // not run.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        // The label uses the zero-based group position, so the first page's header ends in 0.
        webView.loadDataWithBaseURL(null, String.format(core, FontFace, FontColor, FontSize, LineSpacing, Color, BackGroundColor, "صفحه " + groupPosition), "text/html", "utf-8", null);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) activity.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A recycled view is reused and only reloaded with the new page's HTML.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.show_book_content, null);
        } else {
            Log.e("pages", "CV != null");
        }

        try {
            WebView webView = (WebView) convertView.findViewById(R.id.webvShowBook);
            webView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });

            // Math.min keeps substring in range: a 40-character page logs all 40 characters, and a
            // longer one logs its first 100.
            Log.e("pages", BackGroundColor + "  " + pages[groupPosition].substring(0, Math.min(100, pages[groupPosition].length())));
            // The page text goes into the body unescaped, so any markup in it is rendered as HTML.
            webView.loadDataWithBaseURL(null, String.format(core, FontFace, FontColor, FontSize, LineSpacing, Color, BackGroundColor, pages[groupPosition]), "text/html", "utf-8", null);


        } catch (Exception e) {
            // On any failure the view is returned as it was, showing whatever it held before or
            // nothing.
            Log.e("pages err", "");
            e.printStackTrace();

        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int i, int i1) {
        // Children cannot be selected, so taps on a page's text do not trigger child selection.
        return false;
    }

}
