/*
 * Shows one book inside a WebView with reader controls for colour theme, font face, font size,
 * line spacing and in-page search. onCreate loads the reader settings from SharedPreferences into
 * static fields, reads the Base64 book file named in the intent and builds the page HTML once into
 * pages. ReloadWebPage combines those settings with the core template and reloads the whole
 * document, so every control handler changes a static field and then calls it. onPause writes the
 * same fields back under the keys onCreate reads, so the choices carry over to the next opening.
 */
package com.norbevia.mahboob;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.diegocarloslima.fgelv.lib.FloatingGroupExpandableListView;
import com.diegocarloslima.fgelv.lib.WrapperExpandableListAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;

public class ShowBook extends AppCompatActivity {
    private static int CurrentScroll = 0;

    static final String fDavatDir = "fonts/Davat.ttf";
    static final String fKoodakDir = "fonts/Koodak.ttf";
    static final String fZarDir = "fonts/Zar.ttf";
    static final String fMehrDir = "fonts/MehrBold.ttf";
    static final String fNazaninDir = "fonts/Nazanin.ttf";
    static final String fYekanDir = "fonts/Yekan.ttf";

    WebView webView;
    String bookText;
    /**
     * These reader settings are static, so every instance of this activity in the process shares
     * them; onCreate reloads them from preferences each time it runs.
     */
    static String FontFace;
    static int FontSize;
    static String FontColor;
    static String LineSpacing;
    static String BackGroundColor;
    static String HBackGroundColor;
    static String jsFun;
    static String jsVar;
    /**
     * Format template for the whole document with eleven placeholders, filled only in
     * ReloadWebPage; a literal percent sign added to it must be written as %% or String.format
     * will reject or misread it.
     */
    static String core;
    /**
     * Accumulated HTML of every page, each a sticky header followed by a paragraph; built once in
     * onCreate and reused unchanged by every reload.
     */
    String pages = "";

    ImageView img_bgColorWhite, img_bgColorBlack, img_bgColorGray, img_bgColorLightYellow,
            imgLineSpaceB, imgLineSpaceS, imgFontSizeB, imgFontSizeS, imgResetSetting;
    RelativeLayout searchPanle, bodySetting;
    Typeface tf;

    public static DrawerLayout drawerLayout;
    WrapperExpandableListAdapter wrapperAdapter;
    FloatingGroupExpandableListView myList;
    BaseExpandableListAdapter MyAdapter;
    ActionBar bar;
    TextView txtSelectFont;

    String bookTextInBase64;
    /**
     * Book text split at the page markers; its length is the number of pages rendered.
     */
    String[] BookAsPages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webpage_show);
        // Yekan typeface used for the UI labels of this screen, not for the book text, whose font
        // comes from FontFace through CSS.
        tf = Typeface.createFromAsset(getAssets(), "fonts/Yekan.ttf");

        final EditText etxtSObj = (EditText) findViewById(R.id.etxtSearchObj);
        ImageView imgSearch = (ImageView) findViewById(R.id.imgSearch);
        TextView txtFindP = (TextView) findViewById(R.id.txtFindP);
        TextView txtFindN = (TextView) findViewById(R.id.txtFindN);
        searchPanle = (RelativeLayout) findViewById(R.id.rllSearchPanle);
        bodySetting = (RelativeLayout) findViewById(R.id.rllBodyTools);
        webView = (WebView) findViewById(R.id.webvShowBook);
        // Both panels start hidden; onOptionsItemSelected toggles them and swaps the menu icon to
        // match.
        searchPanle.setVisibility(View.GONE);
        bodySetting.setVisibility(View.GONE);

        // Defaults here match the values ResetSetting restores, so a first run and a reset look
        // the same.
        SharedPreferences sharedPreferences = getSharedPreferences("ShowBookSetting", Context.MODE_PRIVATE);
        BackGroundColor = sharedPreferences.getString("bgColor", "white");
        HBackGroundColor = sharedPreferences.getString("hbgColor", "#f8f8fa");
        FontColor = sharedPreferences.getString("fColor", "black");
        // Font size is stored as a string, which is why onPause writes it as "" + FontSize; a
        // stored value that is not an integer would throw here.
        FontSize = Integer.parseInt(sharedPreferences.getString("fSize", "16"));
        FontFace = sharedPreferences.getString("fontFace", fYekanDir);
        LineSpacing = sharedPreferences.getString("lineSpace", "130%");

        try {
            bar = getSupportActionBar();
            bar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(HBackGroundColor)));
            // Tints the action bar title with the current text colour so it stays readable on the
            // header background.
            bar.setTitle(Html.fromHtml("<font color='" + FontColor + "'>" + bar.getTitle() + " </font>"));

            imgSearch.setVisibility(View.GONE);
            // findNext only moves between matches of the last findAll, so these buttons do nothing
            // until text has been typed in the search box.
            txtFindN.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    webView.findNext(true);
                }
            });
            txtFindP.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    webView.findNext(false);
                }
            });
            etxtSObj.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // Only a non-empty query runs findAll; WebView highlights every match and
                    // selects the first.
                    if (String.valueOf(charSequence).length() != 0) {
                        webView.findAll(String.valueOf(etxtSObj.getText()));
                        // Show the find highlights through the hidden WebView method
                        try {
                            // The method is found by name among the declared methods and the first
                            // hit is invoked; the return stops the scan, and any reflection
                            // failure is swallowed so plain findAll still works.
                            Method[] m = WebView.class.getDeclaredMethods();
                            for (Method method : m) {
                                if (method.getName().equals("setFindIsUp")) {
                                    method.setAccessible(true);
                                    method.invoke(webView, true);
                                    return;
                                }
                            }
                        } catch (Exception ex) {
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Runs only after the box is cleared, invoking the same method by reflection
                    // with false to hide the highlights.
                    if (String.valueOf(editable).length() == 0)
                        try {
                            Method[] m = WebView.class.getDeclaredMethods();
                            for (Method method : m) {
                                if (method.getName().equals("setFindIsUp")) {
                                    method.setAccessible(true);
                                    method.invoke(webView, false);
                                    return;
                                }
                            }
                        } catch (Exception ex) {
                        }
                }
            });

            Bundle bundle = getIntent().getExtras();

            bookTextInBase64 = bundle.getString("bookInBase64", "");
            setTitle(bundle.getString("name"));
            bar.setTitle(Html.fromHtml("<font color='" + FontColor + "'>" + bar.getTitle() + " </font>"));

            // bookDir is a file path; a missing extra or unreadable file throws and lands in the
            // outer catch, leaving the WebView empty.
            String url = bundle.getString("bookDir");
            FileInputStream fis = new FileInputStream(new File(url));

            StringBuffer fileContent = new StringBuffer("");

            byte[] buffer = new byte[1024];

            int n;
            // Reads 1024-byte chunks until read returns -1; since the file holds Base64 text,
            // which is plain ASCII, a chunk boundary cannot split a character.
            while ((n = fis.read(buffer)) != -1) {
                fileContent.append(new String(buffer, 0, n));
            }

            fis.close();

            // The file content is Base64 of UTF-8 bytes, so it is decoded first and then turned
            // into a String as UTF-8.
            byte[] data = Base64.decode(fileContent.toString(), Base64.DEFAULT);
            try {
                bookText = new String(data, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Matches a space, the same word used as the page label in the headers, and everything
            // after it up to the next line terminator; each match is removed and splits the pages.
            String regex = "( صفحه.*)";

            // Carriage returns become <br> before the split, so the marker match runs on past them
            // and stops only at a newline or the end of the text.
            bookText = bookText.replace("\r", "<br>");
            // The right-to-left mark character is replaced with a plain space before splitting.
            bookText = bookText.replace('\u200F', ' ');

            // Text before the first marker becomes page 1; split drops trailing empty strings, so
            // a marker at the very end adds no empty page.
            BookAsPages = bookText.split(regex);
            int counter = 1;
            for (String str : BookAsPages) {
                // Each page gets a numbered header bar with the followMeBar class; counter starts
                // at 1, so three pieces give headers 1, 2 and 3.
                pages += "<div class=\"followMeBar\" >" +
                        "        <div class=\"lcolor\" style=\"float: left;margin-right: 5px;margin-left: 10px;\"> صفحه " + counter + "</div> " +
                        "        <div >              <hr class=\"lcolor\" style=\"border: 1px solid; border-radius: 5px;\"/>          </div>    " +
                        "<div style=\"clear: both\"></div>" +
                        "</div>";
                // Removes only the last opening parenthesis of a page, e.g. "text (" becomes
                // "text"; a parenthesis at index 0 or a page without one is only trimmed.
                if (str.lastIndexOf("(") > 0) {
                    StringBuilder builder = new StringBuilder(str);
                    str = builder.deleteCharAt(str.lastIndexOf("(")).toString().trim();
                } else
                    str = str.trim();
                pages += "<p >" + str + "</p>";
                counter++;
            }

            // Placeholders in order: font asset path, header background, header font size, header
            // colour, fixed header width, lcolor colour, paragraph colour, paragraph font size,
            // line height, body background, page HTML.
            core =
                    "<style type=\"text/css\"> @font-face {font-family: 'myface';font-weight:normal;font-style:normal;text-align:justify;font-size:30px;src:url('file:///android_asset/%s') format('truetype'); " +
                            "} body {font-family: 'myface';margin: 0;}" +
                            ".followMeBar {  background-color: %s;  font-size: %dpx;  color: %s;  padding: 10px 20px;  position: relative;  z-index: 1;}" +
                            ".followMeBar.fixed {  position: fixed;  top: 0;  width: %s;  box-sizing: border-box;  z-index: 0;}" +
                            ".followMeBar.fixed.absolute {  position: absolute;}" +
                            ".lcolor {color = %s;}" +
                            "p {  padding-top: 10px;  padding-bottom: 10px;   color: %s;   font-size: %dpx;   " +
                            "line-height: %s;   min-height: 400px;   text-align: justify;   margin: 10px;}" +

                            "</style>" +
                            "<html><head>\n" +
                            "  <meta charset=\"UTF-8\">\n" +
                            "  <script src=\"file:///android_asset/modernizr.min.js\" type=\"text/javascript\"></script>\n" +
                            "</head>\n" +
                            "<body style=\"background-color:%s; \" dir=\"rtl\">" +
                            "%s" +

                            "  <script src=\"file:///android_asset/jquery.min.js\"></script>\n" +
                            "    <script  src=\"file:///android_asset/index.js\"></script>\n" +

                            "</body></html>";

            // JavaScript must be on for the jQuery, Modernizr and index.js scripts the template
            // references.
            webView.getSettings().setJavaScriptEnabled(true);

            // A plain WebChromeClient lets the page's JavaScript reach the browser-side hooks
            // WebView leaves unhandled without one.
            webView.setWebChromeClient(new WebChromeClient());

            webView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returning true consumes the long press, so the WebView's own long-press
                    // handling does not start.
                    Log.e("ShowBook", "Selecting..");
                    return true;
                }
            });

            String newUA = "Mozilla/5.0 (X11; U; Linux i686; en-US; rv:1.9.0.4) Gecko/20100101 Firefox/4.0";
            // The WebView reports a desktop Firefox user agent to the page and its scripts.
            webView.getSettings().setUserAgentString(newUA);

            // First render, using the settings just loaded from preferences.
            ReloadWebPage();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        img_bgColorBlack = (ImageView) findViewById(R.id.imgbgBlack);
        img_bgColorGray = (ImageView) findViewById(R.id.imgbgGray);
        img_bgColorLightYellow = (ImageView) findViewById(R.id.imgbgLightYellow);
        img_bgColorWhite = (ImageView) findViewById(R.id.imgbgWhite);
        imgLineSpaceB = (ImageView) findViewById(R.id.imgLineSpaceBigger);
        imgLineSpaceS = (ImageView) findViewById(R.id.imgLineSpaceSmaller);
        imgFontSizeB = (ImageView) findViewById(R.id.imgFontBigger);
        imgFontSizeS = (ImageView) findViewById(R.id.imgFontSmaller);
        imgResetSetting = (ImageView) findViewById(R.id.imgFontReset);
        txtSelectFont = (TextView) this.findViewById(R.id.txtFontTitle);
        TextView txtFontLable = (TextView) findViewById(R.id.txtFontLable);

        // Each colour swatch and each size, spacing and reset button gets a listener built by a
        // factory method below that ends by calling ReloadWebPage.
        img_bgColorBlack.setOnClickListener(SetBgColorAsBlack());
        img_bgColorGray.setOnClickListener(SetBgColorAsGray());
        img_bgColorLightYellow.setOnClickListener(SetBgColorAsLightYellow());
        img_bgColorWhite.setOnClickListener(SetBgColorAsWhite());

        imgLineSpaceB.setOnClickListener(IncreaseLineSpacing());
        imgLineSpaceS.setOnClickListener(DecreaseLineSpacing());

        imgFontSizeB.setOnClickListener(IncreaseFontSize());
        imgFontSizeS.setOnClickListener(DecreaseFontSize());

        imgResetSetting.setOnClickListener(ResetSetting());

        txtSelectFont.setOnClickListener(OpenSelectFontDialog());


        txtSelectFont.setTypeface(tf);
        txtFontLable.setTypeface(tf);
        // String switch uses equals; a stored path that matches no constant leaves the label as
        // the layout set it.
        switch (FontFace) {
            case fDavatDir:
                txtSelectFont.setText("دوات");
                break;
            case fKoodakDir:
                txtSelectFont.setText("کودک");
                break;
            case fNazaninDir:
                txtSelectFont.setText("نازنین");
                break;
            case fMehrDir:
                txtSelectFont.setText("مهر");
                break;
            case fZarDir:
                txtSelectFont.setText("زر");
                break;
            case fYekanDir:
                txtSelectFont.setText("یکان");
                break;
        }

    }


    /**
     * Rebuilds the whole HTML document from core and the current settings and replaces what the
     * WebView shows; every setting change goes through here.
     */
    void ReloadWebPage() {
        // No book has been read yet, so there is no page to show.
        if (core == null)
            return;

        // The header font is five pixels larger than the text: FontSize 16 gives a 21px header bar
        // and 16px paragraphs, and HBackGroundColor is also used for the action bar.
        String html = String.format(core,
                FontFace,
                HBackGroundColor,
                FontSize + 5,
                FontColor,
                "100%",
                FontColor,
                FontColor,
                FontSize,
                LineSpacing,

                BackGroundColor,

                pages
        );
        // The HTML is passed as a string, not a file, so each reload rebuilds the whole page
        // rather than changing styles in place.
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }


    /**
     * Builds the font picker dialog; each label is drawn in its own font, the current one is
     * highlighted, and a pick sets FontFace, re-renders and updates the panel label.
     */
    public void ShowDialog() {
        Typeface tfBDavat = Typeface.createFromAsset(getAssets(), fDavatDir);
        Typeface tfBKoodak = Typeface.createFromAsset(getAssets(), fKoodakDir);
        Typeface tfBNazanin = Typeface.createFromAsset(getAssets(), fNazaninDir);
        Typeface tfBMehr = Typeface.createFromAsset(getAssets(), fMehrDir);
        Typeface tfBZar = Typeface.createFromAsset(getAssets(), fZarDir);
        // All six typefaces are loaded from assets again on every opening of the dialog.
        Typeface tfYekan = Typeface.createFromAsset(getAssets(), fYekanDir);

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.select_font_dialog, null);
        dialog.setView(v);
        dialog.setTitle("انتخاب قلم");
        dialog.setCancelable(true);

        final TextView txtBDavat = (TextView) v.findViewById(R.id.txtFontBDavat);
        final TextView txtBKoodak = (TextView) v.findViewById(R.id.txtFontBKoodak);
        final TextView txtBNazanin = (TextView) v.findViewById(R.id.txtFontBNazanin);
        final TextView txtBMehr = (TextView) v.findViewById(R.id.txtFontBRoya);
        final TextView txtBZar = (TextView) v.findViewById(R.id.txtFontBZar);
        final TextView txtYekan = (TextView) v.findViewById(R.id.txtFontYekan);

        txtBDavat.setTypeface(tfBDavat);
        txtBKoodak.setTypeface(tfBKoodak);
        txtBNazanin.setTypeface(tfBNazanin);
        txtBMehr.setTypeface(tfBMehr);
        txtBZar.setTypeface(tfBZar);
        txtYekan.setTypeface(tfYekan);

        // Showing before attaching listeners is fine because the listeners sit on views inside the
        // dialog and the handle is final for their closures.
        final AlertDialog alertDialog = dialog.create();
        alertDialog.show();

        txtBDavat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The new font is held only in the static field; it reaches preferences in
                // onPause.
                FontFace = fDavatDir;
                ReloadWebPage();
                txtSelectFont.setText("دوات");
                alertDialog.dismiss();

            }
        });
        txtBKoodak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FontFace = fKoodakDir;
                ReloadWebPage();
                txtSelectFont.setText("کودک");
                alertDialog.dismiss();
            }
        });
        txtBNazanin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FontFace = fNazaninDir;
                ReloadWebPage();
                txtSelectFont.setText("نازنین");
                alertDialog.dismiss();
            }
        });
        txtBMehr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FontFace = fMehrDir;
                ReloadWebPage();
                txtSelectFont.setText("مهر");
                alertDialog.dismiss();
            }
        });
        txtBZar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FontFace = fZarDir;
                ReloadWebPage();
                txtSelectFont.setText("زر");
                alertDialog.dismiss();
            }
        });
        txtYekan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FontFace = fYekanDir;
                ReloadWebPage();
                txtSelectFont.setText("یکان");
                alertDialog.dismiss();
            }
        });

        //Set the background color to indicate it
        switch (FontFace) {
            // Translucent dark background marks the font currently in FontFace; the others keep
            // their layout background.
            case fDavatDir:
                txtBDavat.setBackgroundColor(Color.parseColor("#c9000000"));//Indicate its actived
                break;
            case fKoodakDir:
                txtBKoodak.setBackgroundColor(Color.parseColor("#c9000000"));//Indicate its actived

                break;
            case fNazaninDir:
                txtBNazanin.setBackgroundColor(Color.parseColor("#c9000000"));//Indicate its actived

                break;
            case fMehrDir:
                txtBMehr.setBackgroundColor(Color.parseColor("#c9000000"));//Indicate its actived

                break;
            case fZarDir:
                txtBZar.setBackgroundColor(Color.parseColor("#c9000000"));//Indicate its actived

                break;
            case fYekanDir:
                txtYekan.setBackgroundColor(Color.parseColor("#c9000000"));//Indicate its actived

                break;
        }

        // Cancel only closes the dialog and changes no setting.
        TextView dialogButtonCancel = (TextView) v.findViewById(R.id.txtSelectFontCancel);
        dialogButtonCancel.setTypeface(tf);
        dialogButtonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();

            }
        });
    }

    /**
     * Wraps ShowDialog so the font label can open the picker.
     */
    private View.OnClickListener OpenSelectFontDialog() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShowDialog();
            }
        };
    }

    /**
     * Restores the onCreate defaults: white theme, black text, 16px, 130% spacing, Yekan; as with
     * other changes, these are saved only in onPause.
     */
    private View.OnClickListener ResetSetting() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BackGroundColor = "white";

                img_bgColorWhite.setBackgroundResource(R.drawable.showbook_background_white_active);
                img_bgColorBlack.setBackgroundResource(R.drawable.showbook_background_black_unactive);
                img_bgColorLightYellow.setBackgroundResource(R.drawable.showbook_background_lighyellow_unactive);
                img_bgColorGray.setBackgroundResource(R.drawable.showbook_background_gray_unactive);

                // The action bar colour is set directly because it is not part of the WebView
                // page.
                bar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#f8f8fa")));

                FontColor = "black";
                bar.setTitle(Html.fromHtml("<font color='" + FontColor + "'>" + bar.getTitle() + " </font>"));
                txtSelectFont.setText("یکان");
                LineSpacing = "130%";
                FontSize = 16;
                FontFace = fYekanDir;
                HBackGroundColor = "#f8f8fa";
                ReloadWebPage();
            }
        };
    }

    /**
     * Each tap adds one pixel to paragraph and header size alike and reloads.
     */
    private View.OnClickListener IncreaseFontSize() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FontSize = FontSize + 1;
                ReloadWebPage();
            }
        };
    }

    /**
     * Gives scroll position as a fraction of content height: scrollY 500, top 0 and content height
     * 2000 give 0.25; a zero content height makes the float division return infinity or NaN, not
     * throw.
     */
    private float calculateProgression(WebView content) {
        float positionTopView = content.getTop();
        float contentHeight = content.getContentHeight();
        float currentScrollPosition = content.getScrollY();
        float percentWebview = (currentScrollPosition - positionTopView) / contentHeight;
        return percentWebview;
    }


    /**
     * Each tap removes one pixel and reloads.
     */
    private View.OnClickListener DecreaseFontSize() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                FontSize = FontSize - 1;
                ReloadWebPage();
            }
        };
    }

    private View.OnClickListener DecreaseLineSpacing() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Strips the trailing percent sign, subtracts 10 and puts it back: "130%" becomes
                // "120%"; a value without a numeric part before its last character throws
                // NumberFormatException.
                LineSpacing = (Integer.valueOf(LineSpacing.substring(0, LineSpacing.length() - 1)) - 10) + "%";
                ReloadWebPage();
            }
        };
    }

    private View.OnClickListener IncreaseLineSpacing() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same parsing as DecreaseLineSpacing but adds 10: "130%" becomes "140%".
                LineSpacing = (Integer.valueOf(LineSpacing.substring(0, LineSpacing.length() - 1)) + 10) + "%";
                ReloadWebPage();
            }
        };
    }

    /**
     * Each theme handler sets page background, header background and text colour together, marks
     * only its own swatch active, reloads, then tints the action bar to match the header.
     */
    private View.OnClickListener SetBgColorAsWhite() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BackGroundColor = "white";
                HBackGroundColor = "#f8f8fa";
                FontColor = "black";
                img_bgColorWhite.setBackgroundResource(R.drawable.showbook_background_white_active);
                img_bgColorBlack.setBackgroundResource(R.drawable.showbook_background_black_unactive);
                img_bgColorLightYellow.setBackgroundResource(R.drawable.showbook_background_lighyellow_unactive);
                img_bgColorGray.setBackgroundResource(R.drawable.showbook_background_gray_unactive);
                ReloadWebPage();
                bar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#f8f8fa")));
                // Concatenating the existing title turns the Spanned into plain text, so the old
                // font tag is dropped rather than nested.
                bar.setTitle(Html.fromHtml("<font color='" + FontColor + "'>" + bar.getTitle() + " </font>"));
            }
        };
    }

    /**
     * Light yellow page with a slightly darker header and black text.
     */
    private View.OnClickListener SetBgColorAsLightYellow() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BackGroundColor = "#F7F9B0";
                HBackGroundColor = "#e8eaa6";
                FontColor = "black";
                img_bgColorWhite.setBackgroundResource(R.drawable.showbook_background_white_unactive);
                img_bgColorBlack.setBackgroundResource(R.drawable.showbook_background_black_unactive);
                img_bgColorLightYellow.setBackgroundResource(R.drawable.showbook_background_lighyellow_active);
                img_bgColorGray.setBackgroundResource(R.drawable.showbook_background_gray_unactive);
                ReloadWebPage();
                bar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#e8eaa6")));
                bar.setTitle(Html.fromHtml("<font color='" + FontColor + "'>" + bar.getTitle() + " </font>"));

            }
        };
    }

    /**
     * Dark grey theme; text switches to white for contrast.
     */
    private View.OnClickListener SetBgColorAsGray() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BackGroundColor = "#515151";
                HBackGroundColor = "#5d5c5c";

                FontColor = "white";

                img_bgColorWhite.setBackgroundResource(R.drawable.showbook_background_white_unactive);
                img_bgColorBlack.setBackgroundResource(R.drawable.showbook_background_black_unactive);
                img_bgColorLightYellow.setBackgroundResource(R.drawable.showbook_background_lighyellow_unactive);
                img_bgColorGray.setBackgroundResource(R.drawable.showbook_background_gray_active);
                ReloadWebPage();
                bar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#5d5c5c")));
                bar.setTitle(Html.fromHtml("<font color='" + FontColor + "'>" + bar.getTitle() + " </font>"));

            }
        };
    }

    /**
     * Black page with a near-black header and white text.
     */
    private View.OnClickListener SetBgColorAsBlack() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BackGroundColor = "black";
                HBackGroundColor = "#131313";
                FontColor = "white";
                img_bgColorWhite.setBackgroundResource(R.drawable.showbook_background_white_unactive);
                img_bgColorBlack.setBackgroundResource(R.drawable.showbook_background_black_active);
                img_bgColorLightYellow.setBackgroundResource(R.drawable.showbook_background_lighyellow_unactive);
                img_bgColorGray.setBackgroundResource(R.drawable.showbook_background_gray_unactive);
                ReloadWebPage();
                bar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#131313")));
                bar.setTitle(Html.fromHtml("<font color='" + FontColor + "'>" + bar.getTitle() + " </font>"));

            }
        };
    }

    /**
     * Loads Yekan from assets on each call and spans it over the whole title, inclusive at both
     * ends so text inserted at either edge keeps the font.
     */
    private void applyFontToMenuItem(MenuItem mi) {
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/Yekan.ttf");
        SpannableString mNewTitle = new SpannableString(mi.getTitle());
        mNewTitle.setSpan(new CustomTypefaceSpan("", font), 0, mNewTitle.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        mi.setTitle(mNewTitle);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.actionbar_menu, menu);
        // findItem looks items up by id, and the null checks skip any id absent from the inflated
        // menu.
        TextView tt2 = (TextView) menu.findItem(0);
        TextView tt3 = (TextView) menu.findItem(1);
        if (tt2 != null) {
            tt2.setTypeface(tf);
            tt2.setGravity(Gravity.RIGHT);
        }
        if (tt3 != null) {
            tt3.setTypeface(tf);
            tt3.setGravity(Gravity.RIGHT);
        }
        // Returning true makes the inflated menu visible.
        return true;
    }

    /**
     * Back closes the activity; search and settings each toggle their panel and switch the icon
     * between normal and active so it shows whether the panel is open.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int menuId = item.getItemId();

        switch (menuId) {
            case R.id.amBack:
                finish();
                return true;

            case R.id.amSearch:
                if (searchPanle.getVisibility() != View.GONE) {
                    searchPanle.setVisibility(View.GONE);
                    item.setIcon(R.drawable.acm_search_16);
                } else {
                    searchPanle.setVisibility(View.VISIBLE);
                    item.setIcon(R.drawable.acm_search_16_active);
                }
                return true;

            case R.id.amSetting:
                if (bodySetting.getVisibility() != View.GONE) {
                    bodySetting.setVisibility(View.GONE);
                    item.setIcon(R.drawable.acm_font);
                } else {
                    bodySetting.setVisibility(View.VISIBLE);
                    item.setIcon(R.drawable.acm_font_active);
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Adds an always-shown action item whose custom button opens a popup holding a seek bar, and
     * returns the seek bar so the caller can attach its listener.
     */
    private SeekBar addDropDownSeekBar(Context context, Menu menu, String title) {
        View contentView = LayoutInflater.from(context)
                .inflate(R.layout.drop_down_font_size, null);
        SeekBar seekBar = (SeekBar) contentView.findViewById(R.id.drop_down_seek_bar);

        final PopupWindow popupWindow = new PopupWindow(context, null,
                android.R.attr.actionDropDownStyle);
        popupWindow.setFocusable(true);
        popupWindow.setContentView(contentView);
        setPopupSize(popupWindow);
        // The top padding is read once here, after the content is set, and captured for the click
        // handler.
        final int paddingTop = getPaddingTop(popupWindow);

        MenuItem menuItem = menu.add("");
        FrameLayout button = createActionButton(context, title);
        menuItem.setActionView(button);
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shifting up by the background's top padding lines the visible popup content up
                // with the bottom of the button.
                popupWindow.showAsDropDown(v, 0, -paddingTop);
            }

        });
        return seekBar;
    }


    /**
     * Builds a frame with the action button style holding a vertically centred text label, so it
     * looks like a normal action bar item.
     */
    private FrameLayout createActionButton(Context context, String title) {
        FrameLayout frame = new FrameLayout(context, null,
                android.R.attr.actionButtonStyle);
        frame.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        TextView text = new TextView(context, null,
                android.R.attr.actionMenuTextAppearance);
        text.setGravity(Gravity.CENTER_VERTICAL);
        text.setText(title);
        frame.addView(text);
        return frame;
    }


    /**
     * Sizes the popup to its content's natural size plus the background padding: content 200x60
     * with 8px padding on every side gives 216x76.
     */
    private void setPopupSize(PopupWindow popupWindow) {
        View contentView = popupWindow.getContentView();
        // An UNSPECIFIED spec of 0 lets the content measure at whatever size it wants.
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        contentView.measure(spec, spec);
        int width = contentView.getMeasuredWidth();
        int height = contentView.getMeasuredHeight();
        Drawable background = popupWindow.getBackground();
        if (background != null) {
            Rect rect = new Rect();
            background.getPadding(rect);
            width += rect.left + rect.right;
            height += rect.top + rect.bottom;
        }
        popupWindow.setWidth(width);
        popupWindow.setHeight(height);
    }


    /**
     * Returns 0 when the popup has no background, otherwise the background's top padding.
     */
    private int getPaddingTop(PopupWindow popupWindow) {
        Drawable background = popupWindow.getBackground();
        if (background == null) {
            return 0;
        }
        Rect padding = new Rect();
        background.getPadding(padding);
        return padding.top;
    }

    private String InitialiseTextOfBook(String text) {
        try {
            return text.replace("\r\n|\r|\n", "<br>");
        } catch (NumberFormatException e) {
            Log.e("ShowBook", "InitText" + e.getMessage());
            e.printStackTrace();
            return text;
        }
    }

    /**
     * Writes every reader setting back under the keys onCreate reads, so the next opening restores
     * them.
     */
    @Override
    protected void onPause() {
        super.onPause();
        SharedPreferences sharedPreferences = getSharedPreferences("ShowBookSetting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("bgColor", BackGroundColor);
        editor.putString("hbgColor", HBackGroundColor);
        editor.putString("fColor", FontColor);
        // Stored as a string to match the getString and parseInt pair in onCreate.
        editor.putString("fSize", "" + FontSize);
        editor.putString("fontFace", FontFace);
        editor.putString("lineSpace", LineSpacing);
        // commit writes synchronously, so the settings are on disk before onPause returns.
        editor.commit();
    }
}
