/*
 * Shows the sounds of one subject. onCreate reads the title, info text, image number and mode from
 * the Intent, fills the header and a WebView preview of the info, wires a mini player to the
 * static MediaPlayer and seek bar, and then starts SelectSoundsGroupBySubject. That task loads
 * matching database rows into the static soundLib in the background and cancels itself, so its
 * onCancelled builds the static groups array, the share message, the sort spinner and the list
 * adapter on the UI thread. After that, search text and spinner choices rebuild the adapter from
 * filtered copies of groups, and the drawer, share icons and other buttons act when the finger is
 * lifted.
 */
package com.norbevia.mahboob;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The player, seek bar, track labels, share icon, drawer and share message are static, and
 * onCreate replaces them, so they point at the views of the most recently created instance; the
 * instance fields hold this screen's own views.
 */
public class ListOfSounds extends Activity {
    /**
     * Replaced by an empty list in onCreate and filled by the loader's doInBackground, one entry
     * per database row, in priority order.
     */
    public static List<Sounds> soundLib = null;
    /**
     * Built in onCancelled with keys 0..n-1 in soundLib order; search and sort walk it by index
     * from 0 to size()-1, so they rely on those keys being contiguous.
     */
    static SparseArray<Group> groups;
    public static NavigationView navigationView;
    /**
     * Created in onCreate and handed to every list adapter; reset by the close button and by
     * onPause, released in onDestroy.
     */
    public static MediaPlayer MPList;
    /**
     * Its progress counts seconds: user moves are multiplied by 1000 before seeking, and buffering
     * percent is scaled to its max.
     */
    public static SeekBar seekBar;
    public static TextView txtTrackName;
    public static TextView txtTime;
    public static ImageView imgShare;
    public static DrawerLayout drawerLayout;
    /**
     * Stays empty until the loader's onCancelled fills it, so a share button pressed earlier sends
     * an empty text.
     */
    public static String SharedMessage = "";
    RelativeLayout rlPlayer;
    String info;
    TextView txtHeader;
    TextView txtSortHeader;
    EditText txtSearch;
    TextView txtPurchasNumber;
    TextView txtSortTitle;
    TextView txtSizeOfTrack;
    Spinner sortSpinner;
    ExpandableListView listView;
    ImageView imgSoundHeader;
    ImageView imgBack;
    ImageView imgDot;
    ImageView imgClose;
    ImageView imgPlay;
    ImageView imgPause;
    ImageView imgMore;
    ImageView imgMenu;
    ImageView imgSearch;
    ImageView imgSortIcon;
    ImageView imgTelegram;
    ImageView imgFaceBook;
    ImageView imgTwitter;
    WebView txtInfo;
    Typeface tf;
    /**
     * False while the WebView shows the cut preview of info, true while it shows the whole text;
     * only the more icon flips it.
     */
    public boolean infoIsElapsed = false;
    /**
     * Subject image number from the Intent, defaulting to 1; it picks the header drawables by name
     * and is passed into every Group built here.
     */
    public static int img = 1;
    private ProgressDialog pr;
    SwipeRefreshLayout pullToRefresh;
    /**
     * HTML template for the info WebView with four format slots: text color (%s), font size in px
     * (%d), body background (%s) and the text itself (%s). The text sits in a right-to-left pre
     * block with pre-wrap, so line breaks in info are kept and long lines wrap.
     */
    final String core = "<style type=\"text/css\"> @font-face {font-family: 'myface';font-weight:normal;font-style:normal;text-align:justify;color: %s;font-size:%dpx;src:url('file:///android_asset/fonts/Yekan.ttf') format('truetype'); } body {font-family: 'myface';}pre {    display: block;    margin-top: 10px;    margin-bottom: 10px;    margin-left: 10px;    margin-right: 10px;    line-height:25px;    white-space:pre-wrap;    word-wrap:break-word;}</style><html><body style=\"background-color:%s; height: auto; \" dir=\"rtl\"><pre align=\"justify\">%s</pre></body></html>";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_sound);

        // Extras read here: title names the subject both in the header and in the loader's query,
        // info is the description, SubjectImageNumber selects drawables, and mode, when non-empty,
        // starts the list on the bought filter.
        Intent me = getIntent();
        String title = me.getStringExtra("title");
        info = me.getStringExtra("info");
        img = me.getIntExtra("SubjectImageNumber", 1);
        String mode = me.getStringExtra("mode");

        tf = Typeface.createFromAsset(getAssets(), "fonts/Yekan.ttf");
        try {
            // The dialog stays up while the loader runs and is dismissed at the end of
            // onCancelled.
            pr = ProgressDialog.show(ListOfSounds.this, "صبر کنید", "در حال بارگزاری");

            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            rlPlayer = findViewById(R.id.lytSeekBar);
            imgBack = findViewById(R.id.imgBack2);
            imgMenu = findViewById(R.id.imgMenu2);
            imgSortIcon = findViewById(R.id.imgSortIcon);
            imgTelegram = findViewById(R.id.imgTelegram);
            imgFaceBook = findViewById(R.id.imgFaceBook);
            imgTwitter = findViewById(R.id.imgTwitter);
            imgSearch = findViewById(R.id.imgSearch);
            imgMore = findViewById(R.id.imgMore);
            imgSoundHeader = findViewById(R.id.imgSoundHeader);
            imgPause = findViewById(R.id.imgPause);
            imgPlay = findViewById(R.id.imgPlay);
            imgClose = findViewById(R.id.imgClose);
            imgShare = findViewById(R.id.imgShare);
            txtSortHeader = findViewById(R.id.txtSortLable);
            txtSortTitle = findViewById(R.id.txtSortTitle);
            txtHeader = findViewById(R.id.txtHeader);
            txtInfo = findViewById(R.id.wTxtInfo);
            txtSizeOfTrack = findViewById(R.id.txtNumber);
            txtPurchasNumber = findViewById(R.id.txtPurchaseCounter);
            txtTrackName = findViewById(R.id.txtTrackName);
            txtTime = findViewById(R.id.txtTimeOnSF);
            txtSearch = findViewById(R.id.etxtSearch);

            // Every image button uses a touch listener that acts only on ACTION_UP and consumes
            // all events.
            imgBack.setOnTouchListener(imgBackOnTouch());
            imgMenu.setOnTouchListener(imgMenuOnTouch());
            imgSortIcon.setOnTouchListener(imgSortIconOnTouch());
            imgSearch.setOnTouchListener(imgSearchOnTouch());
            imgMore.setOnTouchListener(imgMoreOnTouch());
            imgDot = findViewById(R.id.TextHeaderIcon);
            imgTelegram.setOnTouchListener(imgTelOnTouch());
            imgFaceBook.setOnTouchListener(imgFaceOnTouch());
            imgTwitter.setOnTouchListener(imgTwittOnTouch());
            txtSortTitle.setOnClickListener(txtOnClickOpenSpinner());
            txtSortHeader.setOnClickListener(txtOnClickOpenSpinner());
            txtSearch.addTextChangedListener(txtSearchOnTextChange());
            txtTrackName.setTypeface(tf);
            txtTime.setTypeface(tf);
            txtSortHeader.setTypeface(tf);
            txtSearch.setTypeface(tf);
            txtSizeOfTrack.setTypeface(tf);
            txtHeader.setTypeface(tf);
            txtPurchasNumber.setTypeface(tf);

            sortSpinner = findViewById(R.id.spnrSort);
            // A fresh list on every onCreate, so the loader never appends to rows left by an
            // earlier instance.
            soundLib = new ArrayList<>();

            txtHeader.setText(title);
            // Right-to-left marks in the description are replaced by plain spaces before it goes
            // into the HTML.
            info = info.replace('\u200F',' ');
            // The preview ends at the first space at or after index 100, so no word is cut in
            // half; for example, with 250 characters and the first later space at 104, the first
            // 104 characters are shown. Text with no such space, including text shorter than 100
            // characters, is shown whole.
            int sInfo = info.indexOf(" ", 100);
            sInfo = (sInfo >= 0) ? sInfo : info.length();
            // The format arguments fill core in order: color, font px size, body background, text.
            // The info text is inserted as raw HTML inside <pre>.
            txtInfo.loadDataWithBaseURL(null,String.format(core,"#306C62",14,"#fdf4cf",info.substring(0, sInfo)), "text/html", "utf-8", null);
            txtSortTitle.setText("همه");

            // Closing resets the player to its idle state, which stops playback and drops the
            // loaded track, then hides the player bar.
            imgClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MPList.reset();
                    rlPlayer.setVisibility(View.GONE);
                }
            });
            // Pausing or starting the player when it holds no prepared track can throw
            // IllegalStateException; it is printed and the tap does nothing.
            imgPause.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        MPList.pause();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            });
            imgPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        MPList.start();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            });
            // The play, pause and close handlers above read the static MPList only when tapped, so
            // creating it after wiring them still works.
            MPList = new MediaPlayer();
            MPList.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer mediaPlayer, int progress) {
                    // The buffering percent (0-100) is shown as the bar's secondary progress, in
                    // the seconds that the bar counts.
                    seekBar.setSecondaryProgress(progress * seekBar.getMax() / 100);
                }
            });
            // The seek bar is found here, after the buffering listener that refers to it, which
            // only reads it once buffering updates arrive.
            seekBar = findViewById(R.id.seekBar2);
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    try {
                        if (MPList != null) {
                            // Only moves made by the user seek, so progress set from code, such as
                            // position updates, does not jump the track back to the bar's value.
                            if (fromUser) {
                                // Seconds on the bar become milliseconds for the player, for
                                // example 75 becomes 75000.
                                MPList.seekTo(progress * 1000);
                            }
                        }
                    } catch (Exception e) {
                        Log.e("SeekBarOnChange", e.toString());
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            // The player bar starts hidden; rlPlayer is passed to each list adapter, which can
            // show it again.
            rlPlayer.setVisibility(View.GONE);

            ListOfSounds.SelectSoundsGroupBySubject sg = new ListOfSounds.SelectSoundsGroupBySubject();
            HashMap<String,String> h = new HashMap<>();
            h.put("subject",title);
            // A missing mode is stored as an empty string, so the loader's loadMode.equals("")
            // check never runs on null.
            h.put("mode",(mode == null)?"":mode);
            sg.execute(h);
        } catch (Exception ex) {
            // Any failure during setup is logged here and the rest of the try block is skipped,
            // but the drawer setup below still runs.
            Log.e("LOS Error",ex.getMessage());
            ex.printStackTrace();
        }

        // This drawer setup sits outside the try block, so it runs even when the setup above
        // fails.
        navigationView = (NavigationView) findViewById(R.id.navigationViewMain);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayoutMain);
        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
            }

            @Override
            public void onDrawerClosed(View drawerView) {
            }

            @Override
            public void onDrawerStateChanged(int newState) {
                // Any drawer movement hides the soft keyboard, so the search keyboard does not
                // stay open over the drawer.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(drawerLayout.getWindowToken(), 0);
            }
        });
        InitialiseNaviogationMenu(this, navigationView);
        Log.e("LOS", "OnCreate Finish");
    }
    /**
     * Loads the bundled font and sets it as a span over the whole title, inclusive at both ends,
     * so the menu shows the item in that font.
     */
    private static void applyFontToMenuItem(Activity activity, MenuItem mi) {
        Typeface font = Typeface.createFromAsset(activity.getAssets(), "fonts/Yekan.ttf");
        SpannableString mNewTitle = new SpannableString(mi.getTitle());
        mNewTitle.setSpan(new CustomTypefaceSpan("", font), 0 , mNewTitle.length(),            Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        mi.setTitle(mNewTitle);
    }
    /** The drawer of ListOfSounds and BookSubject: the header's user name, the menu font and the items. */
    static void InitialiseNaviogationMenu(final Activity activity, NavigationView navigationView) {
        // The header shows the stored username, or an empty string when none has been saved.
        SharedPreferences sh = activity.getSharedPreferences("UserData", MODE_PRIVATE);
        Typeface tf = Typeface.createFromAsset(activity.getAssets(), "fonts/Yekan.ttf");

        TextView MenuHeaderState = (TextView) navigationView.getHeaderView(0).findViewById(R.id.txtMenuHeadeUser);
        TextView MenuFooter = (TextView) activity.findViewById(R.id.txtNavigationMainFooter);

        MenuHeaderState.setText(sh.getString("username", ""));
        MenuHeaderState.setTypeface(tf);
        MenuFooter.setText("نسخه بتا - زمستان 1397 ");
        Menu m = navigationView.getMenu();
        // Each top-level item is restyled, and so is every item of its submenu, if it has a
        // non-empty one.
        for (int i = 0; i < m.size(); i++) {
            MenuItem mi = m.getItem(i);

            //for aapplying a font to subMenu ...
            SubMenu subMenu = mi.getSubMenu();
            if (subMenu!=null && subMenu.size() >0 ) {
                for (int j=0; j <subMenu.size();j++) {
                    MenuItem subMenuItem = subMenu.getItem(j);
                    applyFontToMenuItem(activity, subMenuItem);
                }
            }

            //the method we have create in activity
            applyFontToMenuItem(activity, mi);
        }

        // One listener serves every drawer item; after the switch the drawer closes whatever was
        // chosen, including ids not listed.
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    // This method will trigger on item Click of navigation menu
                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                        //Check to see which item was being clicked and perform appropriate action
                        switch (item.getItemId()) {
                            case  R.id.nvMenuFirstPage:
                                // Finishing the current activity returns to the screen below it in
                                // the back stack.
                                activity.finish();
                                break;
                            case  R.id.nvMenuAbouteUs:
                                //goto about us page
                                Intent intent = new Intent(activity.getBaseContext(), AboutUs.class);
                                activity.startActivity(intent);
                                break;
                            case  R.id.nvMenuAppInfo:
                                //goto about app page
                                intent = new Intent(activity.getBaseContext(),AboutApp.class);
                                activity.startActivity(intent);
                                break;
                            case  R.id.nvMenuCallToUs:
                                //goto callto us page
                                intent = new Intent(activity.getBaseContext(),CallToUs.class);
                                activity.startActivity(intent);
                                break;
                            case R.id.nvMenuExit:
                                //do signout  and navigate to login page
                                SharedPreferences.Editor sp = activity.getSharedPreferences("UserData", MODE_PRIVATE).edit();
                                sp.clear();
                                sp.apply();
                                SharedPreferences.Editor sharedPreferences = activity.getSharedPreferences("ShowBookSetting",
                                        MODE_PRIVATE).edit();
                                sharedPreferences.clear();
                                sharedPreferences.apply();
                                intent = new Intent(activity.getBaseContext(),Login.class);
                                activity.startActivity(intent);
                                activity.finish();
                                break;
                            case  R.id.nvMenuShareApp:
                                //share the app link
                                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                                sharingIntent.setType("text/plain");
                                sharingIntent.putExtra(Intent.EXTRA_TEXT, "سلام، کتابخانه ی دیجیتال محبوب(مجموعه آثار آیت الله علی نمونه) منتشر شد    audio-library.example ");
                                activity.startActivity(Intent.createChooser(sharingIntent, "ارسال با."));
                                break;
                        }
                        ((DrawerLayout) activity.findViewById(R.id.drawerLayoutMain)).closeDrawers();
                        // Returning false leaves the item unmarked as selected in the drawer.
                        return false;
                    }
                });
    }

    /**
     * Runs a search after every change to the search box; SearchOnExpandableList ignores text of
     * three characters or fewer.
     */
    private TextWatcher txtSearchOnTextChange() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
               SearchOnExpandableList(editable.toString());
            }
        };
    }

    /**
     * Tapping either sort label opens the hidden spinner's dropdown, as if the spinner itself were
     * clicked.
     */
    private View.OnClickListener txtOnClickOpenSpinner() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sortSpinner.performClick();
            }
        };
    }

    private View.OnTouchListener imgMoreOnTouch() {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Only ACTION_UP toggles the text; returning true for every action, including
                // ACTION_DOWN, is what makes the view receive the later ACTION_UP.
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_UP:
                        // This toggles between the full info text and the cut preview, starting
                        // from this screen's own preview.
                        if (!infoIsElapsed) {
                            txtInfo.loadDataWithBaseURL(null,String.format(core,"#306C62",14,"#fdf4cf",info), "text/html", "utf-8", null);
                            infoIsElapsed = true;
                            imgMore.setImageResource(R.drawable.more_active);
                        } else  {
                            // Same cut rule as in onCreate: end at the first space at or after
                            // index 100, or show everything if there is none.
                            int sInfo = info.indexOf(" ", 100);
                            sInfo = (sInfo >= 0) ? sInfo : info.length();
                            txtInfo.loadDataWithBaseURL(null,String.format(core,"#306C62",14,"#fdf4cf",info.substring(0, sInfo)), "text/html", "utf-8", null);
                            imgMore.setImageResource(R.drawable.more);
                            infoIsElapsed = false;
                        }
                        break;
                }
                return true;
            }
        };
    }

    private View.OnTouchListener imgSearchOnTouch() {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_UP:
                        // Searches with the current box text, under the same
                        // more-than-three-characters rule as typing.
                        SearchOnExpandableList(txtSearch.getText().toString());
                        break;
                }
                return true;
            }
        };
    }

    /**
     * Filters groups into a new array and puts it into a new adapter on listView. Both groups and
     * listView are set only in the loader's onCancelled, so this expects loading to have finished.
     */
    private void SearchOnExpandableList(String text) {
        // Text of 0 to 3 characters leaves the current list untouched, so clearing the box does
        // not restore the full list.
        if (text.length() > 3) {
            SparseArray<Group> foundObj = new SparseArray<>();
            int f = 0;
            for (int i = 0; i < groups.size(); i++) {
                // A case-sensitive substring match on either the name or the info of each group.
                if ((groups.get(i).GetName().indexOf(text) >= 0) || (groups.get(i).GetInfo().indexOf(text) >= 0)) {
                    // Matches get new keys 0, 1, 2... in the original order; for example, matches
                    // at positions 2 and 5 become keys 0 and 1.
                    foundObj.append(f++, groups.get(i));
                }
            }
            Log.e("LOS", "Searching");
            // A new adapter is created for each search and receives the shared player, seek bar,
            // labels, share icon and player bar.
            ExpandableListAdapter ExpandListAdapter = new MyExpandableListAdapter(
                    ListOfSounds.this, foundObj, txtHeader.getText().toString(), MPList
                    , seekBar, txtTrackName, txtTime, imgShare, rlPlayer,0);
            listView.setAdapter(ExpandListAdapter);
            listView.deferNotifyDataSetChanged();
        }
    }

    private View.OnTouchListener imgTwittOnTouch() {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_UP:
                        // Sends the current SharedMessage to one target app named by its package.
                        intentMessageFor("com.twitter.android", SharedMessage);
                        break;
                }
                return true;
            }
        };
    }

    private View.OnTouchListener imgFaceOnTouch() {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_UP:
                        intentMessageFor("com.facebook.katana", SharedMessage);
                        break;
                }
                return true;
            }
        };
    }

    private View.OnTouchListener imgTelOnTouch() {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_UP:
                        intentMessageFor("org.telegram.messenger", SharedMessage);
                        break;
                }
                return true;
            }
        };
    }

    private View.OnTouchListener imgSortIconOnTouch() {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_UP:
                        sortSpinner.performClick();
                        break;
                }
                return true;
            }
        };
    }

    private View.OnTouchListener imgMenuOnTouch() {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_UP:
                        // The drawer is opened from the right edge.
                        drawerLayout.openDrawer(Gravity.RIGHT);
                        break;
                }
                return true;
            }
        };
    }

    private View.OnTouchListener imgBackOnTouch() {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_UP:
                        // The back icon finishes this screen on release.
                        finish();
                        break;
                }
                return true;
            }
        };
    }
    /**
     * Shares msg with the single app whose package is appName, through a chooser limited to that
     * package; if the package is not installed, a toast names the package instead.
     */
    void intentMessageFor(String appName, String msg) {

        boolean isAppInstalled = isAppAvailable(getApplicationContext(), appName);

        if (isAppInstalled) {
            Intent myIntent = new Intent(Intent.ACTION_SEND);
            myIntent.setType("text/plain");
            myIntent.setPackage(appName);
            myIntent.putExtra(Intent.EXTRA_TEXT, msg);
            startActivity(Intent.createChooser(myIntent, "Share with"));
        } else {
            Toast.makeText(this, appName+" Not Found", Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, and that
     * case is reported as false.
     */
    public static boolean isAppAvailable(Context context, String appName) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(appName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Fills the sort spinner and rebuilds the list on each choice. The label array is indexed by
     * the selected position, so the order of labels must match the cases in onItemSelected.
     */
    private void InitialiseSortSPinner(Spinner spNumber) {
        String [] SpNumber = {"همه","علاقه مندی","خریداری شده", "خریداری نشده", "رایگان"};
        ArrayAdapter<String> adapterNumber =
                new ArrayAdapter<String>(this, R.layout.spinner_layout, SpNumber){
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View v = super.getView(position, convertView, parent);
                        ((TextView) v).setTypeface(tf);
                        ((TextView) v).setText("00000");
                        return v;
                    }

                    // The dropdown rows also get the bundled font.
                    public View getDropDownView(int position, View convertView, ViewGroup parent) {
                        View v =super.getDropDownView(position, convertView, parent);
                        ((TextView) v).setTypeface(tf);
                        return v;
                    }

                };
        adapterNumber.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spNumber.setAdapter(adapterNumber);

        spNumber.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each choice builds foundObj, sets the sort title to the matching label, and then
                // replaces the list adapter.
                if (position >= 0) {
                    SparseArray<Group> foundObj = new SparseArray<>();
                    // A new database helper is created for each selection; only choices 2 and 3
                    // query it.
                    SQLi_DBHelper sdb = new SQLi_DBHelper(getBaseContext());
                    switch (position) {
                        case 0:
                            // Choice 0 passes the groups array itself, not a copy.
                            foundObj = groups;
                            txtSortTitle.setText(SpNumber[0]);
                            break;
                        case 1:
                            // Choice 1 passes a shallow clone of groups, with the same Group
                            // objects.
                            foundObj = groups.clone();
                            txtSortTitle.setText(SpNumber[1]);
                            break;
                        case 2:
                            // Bought ids come from the local boughteditem table, limited to rows
                            // whose type matches 'sound'. If the query returns null, foundObj
                            // stays empty and the title keeps its previous text.
                            List<String> BoughtItemId = sdb.Select("select itemId from boughteditem  where type like 'sound'");
                            if (BoughtItemId != null) {
                                Group g;
                                boolean IsBought;
                                int row = 0;
                                for (int i = 0;i < groups.size(); i++){
                                    IsBought = false;
                                    for (String BIId : BoughtItemId) {
                                        // Checks every bought id against the group's id; the loop
                                        // does not stop at the first match.
                                        if (BIId.equals(groups.get(i).GetId())){
                                            IsBought = true;
                                        }
                                    }
                                    if (IsBought) {
                                        // A bought row is copied into a new Group built from the
                                        // existing one's id, name, info, file and price, with
                                        // empty strings in the two middle slots and the current
                                        // img.
                                        g = new Group(groups.get(i).GetId(), groups.get(i).GetName(),
                                                groups.get(i).GetInfo(), groups.get(i).GetFile(), "", "", groups.get(i).GetPrice(), img);
                                        foundObj.append(row, g);
                                        Log.e("Boughted:AddToFoundobj", foundObj.size() + "-" + groups.get(i).GetName());
                                        row += 1;
                                    }
                                }
                                txtSortTitle.setText(SpNumber[2]);
                            }
                            break;
                        case 3:
                            BoughtItemId = sdb.Select("select itemId from boughteditem  where type like 'sound'");
                            if (BoughtItemId != null) {
                                Group g;
                                boolean IsBought;
                                int row = 0;
                                // Unlike choice 2, this walks soundLib rather than groups, keeping
                                // the entries whose id is not among the bought ids.
                                for (ListOfSounds.Sounds s:soundLib){
                                    IsBought = false;
                                    for (String BIId : BoughtItemId) {
                                        if (BIId.equals(s.id)){
                                            IsBought = true;
                                        }
                                    }
                                    if (!IsBought) {
                                        // s.sound is always the empty string set by the Sounds
                                        // constructor, so these groups carry no file.
                                        g = new Group(s.id,s.name,s.info,s.sound,"","",s.price,img);
                                        foundObj.append(row, g);
                                        Log.e("Sell:AddToGroups", foundObj.size() + "-" + s.name);
                                        row += 1;
                                    }
                                }
                                txtSortTitle.setText(SpNumber[3]);
                            } else {
                                // Without a bought-id list, the full set is shown as a clone of
                                // groups, and the title is not changed.
                                foundObj = groups.clone();
                            }
                            break;
                        case 4://free Sounds
                            int f = 0;
                            for (int i = 0; i < groups.size(); i++) {
                                // The test comes from Group.IsFree; matching groups get new keys
                                // from 0.
                                if (groups.get(i).IsFree()) {
                                    foundObj.append(f++, groups.get(i));
                                }
                            }
                            txtSortTitle.setText(SpNumber[4]);
                            break;
                    }
                    // The new adapter replaces the current one, so the filtered set is what the
                    // list and player use from then on.
                    ExpandableListAdapter ExpandListAdapter = new MyExpandableListAdapter(
                            ListOfSounds.this, foundObj, txtHeader.getText().toString(), MPList
                            , seekBar, txtTrackName, txtTime,imgShare, rlPlayer,0);
                    listView.setAdapter(ExpandListAdapter);
                    listView.deferNotifyDataSetChanged();

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // With nothing selected, the spinner goes back to the first choice and its label.
                sortSpinner.setSelection(0);
                txtSortTitle.setText(SpNumber[0]);
            }
        });
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Pausing the screen resets the shared player, which stops sound and drops the loaded
        // track.
        MPList.reset();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Released after super.onDestroy; MPList is static, so this releases whichever player was
        // created last.
        MPList.release();
    }

    /**
     * Loads the subject's sounds from the local database. doInBackground ends by cancelling
     * itself, so the UI work runs in onCancelled, which AsyncTask calls on the UI thread instead
     * of onPostExecute.
     */
    public class SelectSoundsGroupBySubject extends AsyncTask<HashMap<String, String>, Void, Void> {
        String loadMode;
        public SelectSoundsGroupBySubject() {

        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // groups is rebuilt from soundLib with keys 0..n-1, one Group per Sounds, with an
            // empty file and the current img.
            groups = new SparseArray<>();
            int row = 0;
            Group g;
            for (Sounds s:soundLib) {
                g = new Group(s.id, s.name, s.info, "","", "", s.price, img);
                groups.append(row, g);
                row++;
            }

            // Header drawables are found by name from img; for example, img 3 gives "v3" and
            // "v3_items".
            imgSoundHeader.setImageResource(getResources().getIdentifier("v" + img, "drawable", getPackageName()));
            imgDot.setImageResource(getResources().getIdentifier("v" + img+"_items", "drawable", getPackageName()));
            // The count label shows the number of loaded sounds inside parentheses.
            txtSizeOfTrack.setText("(" + soundLib.size() + "جلسه)");
            // the share message counts the talks once the loader has filled soundLib
            SharedMessage = "نرم افزار آندروید محبوب:\r\n" +
                    "بزرگترین مجموعه ی چندرسانه ای از آثار حضرت آیت الله نمونهشامل " +
                    soundLib.size() + " فایل سخنرانی با موضوع " + txtHeader.getText() + ":" + info;

            // The list view is first looked up here, so search and sort can only use it after this
            // point.
            listView = findViewById(R.id.elistVSearchResult);
            listView.setGroupIndicator(null);
            // The spinner is filled only now, because its choices filter groups, which has just
            // been built.
            InitialiseSortSPinner(sortSpinner);
            navigationView = findViewById(R.id.navigationViewMain);
            drawerLayout = findViewById(R.id.drawerLayoutMain);
            // Replaces the drawer listener set in onCreate with one that does the same thing,
            // hiding the keyboard on each state change.
            drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
                @Override
                public void onDrawerSlide(View drawerView, float slideOffset) {

                }

                @Override
                public void onDrawerOpened(View drawerView) {

                }

                @Override
                public void onDrawerClosed(View drawerView) {

                }

                @Override
                public void onDrawerStateChanged(int newState) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(drawerLayout.getWindowToken(), 0);
                }
            });

            // A non-empty mode from the Intent selects the bought choice, whose listener then
            // shows only bought sounds.
            if (!loadMode.equals("")) {
                sortSpinner.setSelection(2);
            }
            // Shows all groups first; a spinner selection made above can replace this adapter when
            // its listener runs.
            ExpandableListAdapter ExpandListAdapter = new MyExpandableListAdapter(
                    ListOfSounds.this, groups, txtHeader.getText().toString(), MPList
                    , seekBar, txtTrackName, txtTime,imgShare, rlPlayer,0);
            listView.setAdapter(ExpandListAdapter);

            // Dismisses the dialog shown at the start of onCreate.
            pr.dismiss();
        }

        @Override
        protected Void doInBackground(final HashMap<String, String>... params) {
            try {
                // Read first, before anything that can throw, so onCancelled always finds loadMode
                // set when the map has a mode entry.
                loadMode = params[0].get("mode");
                SQLi_DBHelper sdb = new SQLi_DBHelper(ListOfSounds.this);
                // quotes are doubled so the subject stays inside the SQL string literal
                String subject = String.valueOf(params[0].get("subject")).replace("'", "''");
                // Joins sounds with prices and subjects through itemsubjects, keeping rows whose
                // subject title matches the given title. Each returned string is treated below as
                // fields joined by '#': id, name, info, price, priority.
                final List<String> sounds = sdb.Select("select sounds.id,sounds.name,sounds.info,price,sounds.priority from sounds,prices,subjects,itemsubjects where  priceId = prices.id  and title like '" + subject + "' and itemId = sounds.id and subjects.id = subjectId order by sounds.priority ASC");

                // Sorts again by the priority field read as a number, so "9" comes before "10",
                // which is not the order of a plain text comparison of those strings.
                sounds.sort((o1, o2) -> {
                    if (Integer.valueOf(o1.split("#")[4]) > Integer.valueOf(o2.split("#")[4])) {
                        return 1;
                    } else if (Integer.valueOf(o1.split("#")[4]) < Integer.valueOf(o2.split("#")[4])) {
                        return -1;
                    }
                    return 0;
                });

                for (String s:sounds) {
                    // Empty rows are skipped; any other row must have at least five '#'-separated
                    // fields, or the split indexing throws and the catch below ends the loop.
                    if (s.length() > 0) {
                        Log.e("sdsd",s.split("#")[1] + "    " +s.split("#")[4] );
                        // Fields 0 to 3 become id, name, info and price; the priority field is
                        // used only for sorting.
                        soundLib.add(new Sounds(s.split("#")[0], s.split("#")[1], s.split("#")[2], s.split("#")[3]));
                    }
                }
                Log.e("LOS","soundLib Size" + soundLib.size() + "-" + params[0].get("subject"));
            } catch (Exception ex) {
                // Errors are only logged; the cancel below still runs, so onCancelled builds the
                // list from whatever rows were added before the failure.
                Log.e("LOS LoadSound", ex.getMessage());
            }
            // the loaded list is applied in onCancelled
            cancel(true);
            return null;
        }
    }
    /**
     * Posts the map as a form body to a remote script and adds each returned record to soundLib,
     * shows a progress dialog while loading, and ends by cancelling itself like the loader above.
     */
    public class SelectFavoriteSoundsGroupBySubject extends AsyncTask<HashMap<String, String>, Void, Void> {
        public SelectFavoriteSoundsGroupBySubject() {
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pr = ProgressDialog.show(ListOfSounds.this, "بارگزاری", "در حال دریافت لیست فایل ها");
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            pr.dismiss();
        }
        @Override
        protected Void doInBackground(HashMap<String, String>... params) {
            try {
                // Builds the body as key=value pairs joined by '&', with UTF-8 URL-encoded values;
                // for example, {subject: "a b"} gives "subject=a+b". The order of the pairs
                // follows the HashMap's iteration order.
                StringBuilder sbParams = new StringBuilder();
                int i = 0;
                for (String key : params[0].keySet()) {
                    try {
                        if (i != 0) {
                            sbParams.append("&");
                        }
                        sbParams.append(key).append("=").append(URLEncoder.encode(params[0].get(key), "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    i++;
                }
                HttpURLConnection conn = null;
                try {
                    String url = "http://audio-library.example/app/selectFavorite.php";
                    URL urlObj = new URL(url);
                    conn = (HttpURLConnection) urlObj.openConnection();
                    // setDoOutput(true) together with POST sends the parameters in the request
                    // body rather than in the URL.
                    conn.setDoOutput(true);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Accept-Charset", "UTF-8");
                    // Reading may wait 20 seconds and connecting 30 seconds before a timeout
                    // exception ends the attempt.
                    conn.setReadTimeout(20000);
                    conn.setConnectTimeout(30000);
                    conn.connect();

                    String paramsString = sbParams.toString();

                    // writeBytes writes only the low byte of each character, which is enough here
                    // because the URL-encoded body is plain ASCII.
                    DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                    wr.writeBytes(paramsString);
                    wr.flush();
                    wr.close();

                } catch (Exception e) {
                    Log.e("LoadSubjects", e.getMessage());
                    e.printStackTrace();
                }
                try {
                    // The response lines are joined without separators, so records cannot be split
                    // on line breaks.
                    InputStream in = new BufferedInputStream(conn.getInputStream());
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                    StringBuilder result = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        result.append(line);
                    }
                    // Records are separated by '*' and fields by '#'; the first four fields of
                    // each non-empty record become id, name, info and price.
                    for (String s:new String(result).split("\\*")){
                        if (s.length() > 0) {
                            soundLib.add(new Sounds(s.split("#")[0],s.split("#")[1],s.split("#")[2],s.split("#")[3]));
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // The connection is closed whether reading succeeds or fails.
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            } catch (Exception ex) {
                Log.e("LoadSubject", ex.getMessage());
            }
            cancel(true);
            return null;
        }
    }

    /**
     * One sound row as loaded: id, name, info and price as strings.
     */
    public class Sounds {
        public String id;
        public String name;
        public String info;
        public String sound;
        public String price;

        public Sounds(String soundId,String soundName, String soundInfo, String soundPrice) {
            id = soundId;
            // The sound file field always starts empty; loaders never set it.
            sound = "";
            info = soundInfo;
            name = soundName;
            price = soundPrice;
        }
    }
}
