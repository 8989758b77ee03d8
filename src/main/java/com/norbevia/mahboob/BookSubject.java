/*
 * Shows the books linked to one subject in a three-column grid, and lets the user search, sort and
 * share that list. onCreate reads the "subject" extra, a '#'-separated record, and the "mode"
 * extra. It starts SelectBooksGroupBySubject for mode "all" and SelectBoughtedBooksGroupBySubject
 * for any other mode. Each task queries the local SQLite database in doInBackground into the
 * static books list and then cancels itself, so its onCancelled builds groups[0] on the UI thread
 * and fills the grid, header texts, sort spinner, share message and drawer listener. Search and
 * sort later filter groups[0] into a new adapter without changing it, and the share icons send
 * SharedMessage to one app package.
 */
package com.norbevia.mahboob;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BookSubject extends Activity {

    ImageView imgBack, imgMenu, imgSortIcon, imgSearch, imgMore, imgTelegram, imgFaceBook, imgTwitter;
    TextView txtSortHeader, txtHeader, txtSortTitle, txtPurchasNumber, txtName, txtInfo, txtNumber;
    Spinner sortSpinner;
    EditText txtSearch;
    Typeface tf;
    /**
     * One-element static array whose slot 0 holds the full list for the current subject; onCreate
     * recreates the array, so slot 0 is null until a task's onCancelled assigns it, and the search
     * and sort handlers read it.
     */
    static ArrayList<Group>[] groups;
    /**
     * Indices into the '#'-separated subject extra; for "7#Ethics#Short text", ColsTitle picks
     * "Ethics" and ColsInfo picks "Short text".
     */
    int ColsId = 0;
    int ColsTitle = 1;
    int ColsInfo = 2;
    int ColsEnable = 3;
    int ColType = 4;
    RecyclerView rvBooks;
    String subject;
    /**
     * Raw query rows shared with the tasks; each row is read back by splitting on '#' at indices 0
     * to 6, in the column order of the SELECT: id, name, info, image, price, type, sample length.
     */
    static ArrayList<String> books;
    /**
     * Stays empty until a task finishes loading, so a share tapped earlier sends an empty text.
     */
    public static String SharedMessage = "";
    /**
     * True while the info text is expanded to several lines; the more icon flips it.
     */
    public boolean infoIsElapsed = false;
    /**
     * Static, and assigned both in onCreate and again after loading; the menu icon opens the
     * drawer through it.
     */
    public static DrawerLayout drawerLayout;
    public static NavigationView navigationView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.book_subject);

        // The same font is later applied to the title, count, info and every sort spinner row.
        tf = Typeface.createFromAsset(getAssets(), "fonts/Yekan.ttf");

        imgTelegram = (ImageView) findViewById(R.id.imgTelegram);
        imgFaceBook = (ImageView) findViewById(R.id.imgFaceBook);
        imgTwitter = (ImageView) findViewById(R.id.imgTwitter);
        imgTelegram.setOnTouchListener(imgTelOnTouch());
        imgFaceBook.setOnTouchListener(imgFaceOnTouch());
        imgTwitter.setOnTouchListener(imgTwittOnTouch());

        imgBack = (ImageView) findViewById(R.id.imgBack2);
        imgMenu = (ImageView) findViewById(R.id.imgMenu2);

        imgBack.setOnTouchListener(imgBackOnTouch());
        imgMenu.setOnTouchListener(imgMenuOnTouch());

        imgSortIcon = (ImageView) findViewById(R.id.imgSortIcon);
        imgSearch = (ImageView) findViewById(R.id.imgSearch);
        imgMore = (ImageView) findViewById(R.id.imgMore);
        txtSortHeader = (TextView) findViewById(R.id.txtSortLable);
        txtSortTitle = (TextView) findViewById(R.id.txtSortTitle);
        txtHeader = (TextView) findViewById(R.id.txtHeader);

        txtPurchasNumber = (TextView) findViewById(R.id.txtPurchaseCounter);
        txtSearch = (EditText) findViewById(R.id.etxtSearch);
        sortSpinner = (Spinner) findViewById(R.id.spnrSort);


        imgSortIcon.setOnTouchListener(imgSortIconOnTouch());
        imgSearch.setOnTouchListener(imgSearchOnTouch());
        imgMore.setOnTouchListener(imgMoreOnTouch());
        txtSortTitle.setOnClickListener(txtOnClickOpenSpinner());
        txtSortHeader.setOnClickListener(txtOnClickOpenSpinner());
        txtSearch.addTextChangedListener(txtSearchOnTextChange());

        txtName = (TextView) findViewById(R.id.txtTitleName);
        txtInfo = (TextView) findViewById(R.id.wTxtInfo);
        txtNumber = (TextView) findViewById(R.id.txtNumber);
        rvBooks = (RecyclerView) findViewById(R.id.rvBooks);
        rvBooks.setLayoutManager(new GridLayoutManager(this, 3));


        txtName.setTypeface(tf);
        txtNumber.setTypeface(tf);
        txtInfo.setTypeface(tf);


        // Assumes the starting intent carries extras; getString on a null bundle would throw
        // before any view is filled.
        Bundle b = getIntent().getExtras();
        // With the default empty subject neither task starts, so the grid stays empty and
        // groups[0] stays null.
        subject = b.getString("subject", "");
        String BookMode = b.getString("mode", "all");
        // groups is static, so a fresh array here keeps a previous screen's list from showing
        // before this subject loads.
        groups = new ArrayList[1];
        if (BookMode.equals("all")) {
            Log.e("BS", "Show All Book");
            if (subject.length() > 0) {
                SelectBooksGroupBySubject sg = new SelectBooksGroupBySubject();
                HashMap<String, String> h = new HashMap<String, String>();
                // Only the title field becomes the query key, so the subject needs at least two
                // '#' fields, or the index throws.
                h.put("subject", subject.split("#")[ColsTitle]);
                sg.execute(h);
            }
        } else {
            Log.e("BS", "Show Boughted Book for " + subject);
            if (subject.length() > 0) {
                SelectBoughtedBooksGroupBySubject sg = new SelectBoughtedBooksGroupBySubject();
                HashMap<String, String> h = new HashMap<String, String>();
                h.put("subject", subject.split("#")[ColsTitle]);
                sg.execute(h);
            }
        }
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayoutMain);
        ListOfSounds.InitialiseNaviogationMenu(this, (NavigationView) findViewById(R.id.navigationViewMain));
    }

    // Doubles single quotes so the value stays inside its SQL string literal
    static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Checks installation first, then sends plain text restricted to that one package through a
     * chooser; a missing package only shows a short toast naming it.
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
            Toast.makeText(this, appName + " Not Found", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that isn't installed, which is
     * turned into false here.
     */
    public static boolean isAppAvailable(Context context, String appName) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(appName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return false;
    }


    /**
     * Acts only on ACTION_UP but returns true for every event, which keeps the gesture with this
     * view so the ACTION_UP is delivered after ACTION_DOWN.
     */
    private View.OnTouchListener imgTwittOnTouch() {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_UP:
                        intentMessageFor("com.twitter.android", SharedMessage);
                        break;
                }
                return true;
            }
        };
    }

    /**
     * Same pattern as the other share icons, with a different target package.
     */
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

    /**
     * Same pattern as the other share icons, with a different target package.
     */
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

    /**
     * Filters after every edit, using the text as it stands once the change is applied.
     */
    private TextWatcher txtSearchOnTextChange() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                SearchOnREcycleView(editable.toString());
            }
        };
    }

    private void SearchOnREcycleView(String text) {
        // Text of 4 or more chars filters the books by name or info; shorter text leaves the grid.
        if (text.length() > 3) {
            // Matching uses case-sensitive substring search; "abcd" matches a name "xabcdy" but
            // not "ABCD".
            ArrayList<Group> foundObj = new ArrayList<Group>();
            for (Group g : groups[0]) {
                if ((g.GetName().indexOf(text) >= 0) || (g.GetInfo().indexOf(text) >= 0)) {
                    foundObj.add(g);
                }
            }
            // Builds a new adapter from the matches and leaves groups[0] intact, so the sort
            // spinner still works on the full list; deleting back to three characters keeps the
            // last filtered grid.
            rvBooks.setAdapter(new Adapter_frag1(BookSubject.this, foundObj, subject, Integer.MAX_VALUE));
        }
    }

    private View.OnClickListener txtOnClickOpenSpinner() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both the label and the title open the same spinner, so one tap on either shows
                // the sort choices.
                sortSpinner.performClick();
            }
        };
    }

    private View.OnTouchListener imgMoreOnTouch() {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_UP:
                        // Toggles the info text between multi-line and single-line; each screen
                        // starts from its own single-line view.
                        if (infoIsElapsed == false) {
                            txtInfo.setSingleLine(false);
                            infoIsElapsed = true;
                        } else {
                            txtInfo.setMaxLines(3);
                            txtInfo.setSingleLine(true);
                            infoIsElapsed = false;
                        }
                        break;
                }
                return true;
            }
        };
    }

    /**
     * Runs the same filter as typing does, so the four-character rule holds here too.
     */
    private View.OnTouchListener imgSearchOnTouch() {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_UP:
                        SearchOnREcycleView(txtSearch.getText().toString());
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
                        // Opens the sort choices just as the label and title do.
                        sortSpinner.performClick();
                        break;
                }
                return true;
            }
        };
    }

    /**
     * Loads every science and poem book linked to the subject title; the UI work happens in
     * onCancelled because doInBackground ends by cancelling itself.
     */
    public class SelectBooksGroupBySubject extends AsyncTask<HashMap<String, String>, Void, Void> {
        /**
         * Bound to the activity, shown before the query and dismissed on both the success and the
         * failure path of onCancelled.
         */
        public ProgressDialog mprogress = new ProgressDialog(BookSubject.this);

        SelectBooksGroupBySubject() {
            mprogress.setMessage("لطفا صبر کنید");
            mprogress.setIndeterminate(true);
            // Being cancelable lets the back key close the dialog, but nothing here cancels the
            // task when that happens.
            mprogress.setCancelable(true);
            mprogress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown on the UI thread before doInBackground starts the query.
            mprogress.show();

        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            Log.e("BookSubject", "onCancelled");
            try {

                // Rebuilt from books on every load, so each run replaces the shared list instead
                // of adding to it.
                groups[0] = new ArrayList<Group>();

                for (String s : books) {
                    String sampleMode = "";
                    // Field 6 is the length of the sample column; a value of 1 or more gives
                    // "true", 0 gives "false", and a non-number throws NumberFormatException,
                    // which is logged by the catch below.
                    if (Integer.parseInt(s.split("#")[6], 10) > 0) {
                        sampleMode = "true";
                    } else {
                        sampleMode = "false";
                    }
                    // Passes fields 0, 1 and 2 (id, name, info), then an empty string and the
                    // sample flag, then fields 3 and 4 (image, price); field 5, the type, is not
                    // passed.
                    groups[0].add(new Group(s.split("#")[0], s.split("#")[1], s.split("#")[2], "", sampleMode, s.split("#")[3], s.split("#")[4], 0));

                }
                Log.e("BookSubject", "1");
                Adapter_frag1 recycleAdapter = new Adapter_frag1(BookSubject.this, groups[0], subject, Integer.MAX_VALUE);
                rvBooks.setAdapter(recycleAdapter);
                recycleAdapter.UpdateItems();
                // The spinner is set up only after groups[0] is filled, because its selection
                // listener reads that list, and a first selection at position 0 shows the full
                // list again.
                InitialiseSortSPinner(sortSpinner);
                Log.e("BookSubject", "2");

                txtInfo.setText(subject.split("#")[ColsInfo]);
                txtName.setText(subject.split("#")[ColsTitle]);
                // For 12 rows the count text shows 12 inside the format.
                txtNumber.setText(String.format("(%d مورد)", books.size()));
                Log.e("BookSubject", "3");
                // Combines the row count with the subject title and info, so each share describes
                // the subject currently loaded.
                SharedMessage = "نرم افزار آندروید محبوب:\r\n" +
                        "بزرگترین مجموعه ی چندرسانه ای از آثار حضرت آیت الله نکونامشامل " + books.size()
                        + " ;کتاب با موضوع " + subject.split("#")[ColsTitle] + ":" + subject.split("#")[ColsInfo];


                navigationView = (NavigationView) findViewById(R.id.navigationViewMain);
                drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayoutMain);
                // Hides the soft keyboard whenever the drawer changes state, for example when it
                // starts being dragged open while the search field has focus.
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
                        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                        //Hide the keyboard
                        imm.hideSoftInputFromWindow(drawerLayout.getWindowToken(), 0);

                    }
                });
                // Dismissed here after all the UI setup, and also in the catch, so a failure
                // part-way still removes the spinner.
                mprogress.dismiss();
            } catch (Exception ex) {
                mprogress.dismiss();
                Log.e("BookLstAdapter SBFG err", "" + ex.getMessage());
            }
        }

        @Override
        protected Void doInBackground(HashMap<String, String>... params) {
            try {
                SQLi_DBHelper db = new SQLi_DBHelper(BookSubject.this);
                Log.e("params[0].get(subject)", params[0].get("subject"));

                // Joins each book table to prices and, through itemsubjects, to subjects whose
                // title matches by LIKE; escapeSql keeps the quotes balanced, while % or _ in the
                // title still act as LIKE wildcards, and UNION drops duplicate rows.
                List<String> temp = db.Select("select sciencebook.id ,sciencebook.name,sciencebook.info,sciencebook.image , prices.price ,'science' AS type ,length(sample) as sample from sciencebook" +
                        ",prices,itemsubjects,subjects where  sciencebook.priceId = prices.id and sciencebook.id = itemsubjects.itemId and subjects.id = itemsubjects.subjectId and" +
                        " subjects.title like '" + escapeSql(params[0].get("subject")) + "'" +
                        " union  select poembook.id,poembook.name,poembook.info,poembook.image , prices.price ,'poem' AS type ,length(sample) as sample from poembook," +
                        "prices,itemsubjects,subjects where  poembook.priceId = prices.id and poembook.id = itemsubjects.itemId and subjects.id = itemsubjects.subjectId and" +
                        " subjects.title like '" + escapeSql(params[0].get("subject")) + "' ");
                // Copies the result into the shared static list; a null result makes the
                // constructor throw, and the catch below still cancels.
                books = new ArrayList<String>(temp);
                // Cancelling instead of returning routes the result to onCancelled; the catch
                // cancels too, so the dialog is always dismissed, and a null books makes
                // onCancelled fail, log and dismiss.
                cancel(true);
            } catch (Exception ex) {
                Log.e("LoadSubject", ex.getMessage());
                cancel(true);
            }
            return null;
        }
    }


    private void InitialiseSortSPinner(Spinner spNumber) {
        ArrayAdapter<String> adapterNumber;
        // Position in this array is the selection index handled by the listener below and the text
        // copied into the sort title.
        final String SpNumber[] = {"همه", "علاقه مندی", "خریداری شده", "خریداری نشده", "رایگان"};


        adapterNumber = new ArrayAdapter<String>(this, R.layout.spinner_layout, SpNumber) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);

                ((TextView) v).setTypeface(tf);
                ((TextView) v).setText("00000");
                return v;
            }

            // Applies the app font to each row of the open dropdown list.
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v = super.getDropDownView(position, convertView, parent);

                ((TextView) v).setTypeface(tf);
                return v;
            }
        };
        adapterNumber.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spNumber.setAdapter(adapterNumber);
        spNumber.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // Positions match the SpNumber labels: 0 all, 1 favourites (all), 2 bought, 3 not
                // bought, 4 free; the chosen list is shown in the grid.
                if (i >= 0) {
                    ArrayList<Group> wgroup = new ArrayList<Group>();

                    // The helper is created for every selection, but only positions 2 and 3 query
                    // through it.
                    SQLi_DBHelper db = new SQLi_DBHelper(getBaseContext());
                    switch (i) {
                        case 0:
                        case 1:
                            // Shares the groups[0] reference rather than copying it, so the
                            // adapter gets the same list object.
                            wgroup = groups[0];
                            break;
                        case 2:
                        case 3:
                            // Reads the bought item ids for this subject title, with the title
                            // passed as a query argument instead of being concatenated.
                            List<String> BId = db.Select("select itemId from boughteditem where (type like 'science' or type like 'poem') and subject like ?", subject.split("#")[ColsTitle]);
                            for (Group g : groups[0]) {
                                // Keeps a book when "is bought" equals "position is 2": position 2
                                // keeps bought books and position 3 keeps the rest; a null id list
                                // counts nothing as bought, so 2 shows none and 3 shows all.
                                if ((BId != null && BId.contains(g.GetId())) == (i == 2)) {
                                    wgroup.add(g);
                                }
                            }
                            break;
                        case 4:
                            for (Group g : groups[0]) {
                                // The free test is decided by Group itself, from the values it was
                                // built with.
                                if (g.IsFree()) {
                                    wgroup.add(g);
                                }
                            }
                            break;
                    }
                    txtSortTitle.setText(SpNumber[i]);
                    // Each selection replaces the adapter, dropping any search filter shown
                    // before.
                    rvBooks.setAdapter(new Adapter_frag1(BookSubject.this, wgroup, subject, Integer.MAX_VALUE));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // Falls back to the first choice, "all", and its label when the selection is
                // cleared.
                sortSpinner.setSelection(0);
                txtSortTitle.setText(SpNumber[0]);
            }
        });
    }

    private View.OnTouchListener imgMenuOnTouch() {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {

                    case MotionEvent.ACTION_UP:
                        // Opens the drawer from the right edge through the static drawerLayout set
                        // in onCreate.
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
                        // Closes this screen and returns to the activity that started it.
                        finish();
                        break;

                }
                return true;
            }
        };
    }

    /**
     * Runs the same subject query as the other task, then in onCancelled keeps only the books
     * whose id appears in the bought items for the subject title.
     */
    public class SelectBoughtedBooksGroupBySubject extends AsyncTask<HashMap<String, String>, Void, Void> {
        public ProgressDialog mprogress = new ProgressDialog(BookSubject.this);
        int CurrentRow = -1;
        /**
         * Written in doInBackground and read in onCancelled on the UI thread, after cancel has
         * been called.
         */
        String CurrSubject = "";

        SelectBoughtedBooksGroupBySubject() {
            mprogress.setMessage("لطفا صبر کنید");
            mprogress.setIndeterminate(true);
            mprogress.setCancelable(true);
            mprogress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mprogress.show();

        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            try {
                SQLi_DBHelper sdb = new SQLi_DBHelper(BookSubject.this);
                // Fetches the bought ids with the escaped title put into the query text; a null
                // result makes size() throw into the outer catch, which dismisses the dialog.
                List<String> BId = sdb.Select("select itemId from boughteditem where (type like 'science' or type like 'poem') and subject like '" + escapeSql(CurrSubject) + "';");

                Log.e("BS SBBGBS", CurrSubject + "   books Size =" + BId.size() + "  ");
                groups[0] = new ArrayList<Group>();
                boolean isBoghted;
                // Linear search per book that stops at the first match; with ids "4" and "9", a
                // row starting "9#" matches on the second check.
                for (String s : books) {
                    isBoghted = false;
                    int i=0;
                    while (i<BId.size() && isBoghted == false){
                        if (s.split("#")[0].equals(BId.get(i))) {
                            isBoghted = true;
                        }
                        i+=1;
                    }
                    if(isBoghted==true){
                        String sampleMode = "";
                        // Same sample rule as the other task: a length of 1 or more gives "true",
                        // 0 gives "false".
                        if (Integer.parseInt(s.split("#")[6], 10) > 0) sampleMode = "true";
                        else sampleMode = "false";
                        groups[0].add(new Group(s.split("#")[0], s.split("#")[1], s.split("#")[2], "", sampleMode, s.split("#")[3], s.split("#")[4], 0));
                    }
                }

                try {
                    Log.e("BookSubject", "1");
                    Adapter_frag1 recycleAdapter = new Adapter_frag1(BookSubject.this,groups[0], subject, Integer.MAX_VALUE);
                    rvBooks.setAdapter(recycleAdapter);
                    recycleAdapter.UpdateItems();
                    InitialiseSortSPinner(sortSpinner);
                    Log.e("BookSubject", "2");

                    txtInfo.setText(subject.split("#")[ColsInfo]);
                    txtName.setText(subject.split("#")[ColsTitle]);
                    // The count shows the filtered, bought size, while the share message below
                    // counts every row in books.
                    txtNumber.setText(String.format("(%d مورد)", groups[0].size()));
                    Log.e("BookSubject", "3");
                    SharedMessage = "نرم افزار آندروید محبوب:\r\n" +
                            "بزرگترین مجموعه ی چندرسانه ای از آثار حضرت آیت الله نکونامشامل " + books.size()
                            + " ;کتاب با موضوع " + subject.split("#")[ColsTitle] + ":" + subject.split("#")[ColsInfo];
                    navigationView = (NavigationView) findViewById(R.id.navigationViewMain);
                    drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayoutMain);
                    // Same keyboard-hiding listener as the other task, installed once loading has
                    // finished.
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
                            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                            //Hide the keyboard
                            imm.hideSoftInputFromWindow(drawerLayout.getWindowToken(), 0);

                        }
                    });
                    mprogress.dismiss();
                } catch (Exception ex) {
                    Log.e("BookLstAdapter SBFG err", ex.getMessage());
                }

            } catch (Exception ex) {
                // Reached when the id query or the row parsing fails; the dialog is dismissed here
                // and the grid stays as it was.
                mprogress.dismiss();
                Log.e("DLA err", "" + ex.getMessage());
            }
        }

        @Override
        protected Void doInBackground(HashMap<String, String>... params) {
            try {
                // Saved so onCancelled can run the bought-items query for the same title.
                CurrSubject = params[0].get("subject");
                SQLi_DBHelper db = new SQLi_DBHelper(BookSubject.this);

                List<String> temp = db.Select("select sciencebook.id ,sciencebook.name,sciencebook.info,sciencebook.image , prices.price ,'science' AS type ,length(sample) as sample from sciencebook" +
                        ",prices,itemsubjects,subjects where  sciencebook.priceId = prices.id and sciencebook.id = itemsubjects.itemId and subjects.id = itemsubjects.subjectId and" +
                        " subjects.title like '" + escapeSql(params[0].get("subject")) + "'" +
                        " union  select poembook.id,poembook.name,poembook.info,poembook.image , prices.price ,'poem' AS type ,length(sample) as sample from poembook," +
                        "prices,itemsubjects,subjects where  poembook.priceId = prices.id and poembook.id = itemsubjects.itemId and subjects.id = itemsubjects.subjectId and" +
                        " subjects.title like '" + escapeSql(params[0].get("subject")) + "' ");
                // Replaces the shared static rows; onCancelled filters them by the bought ids.
                books = new ArrayList<String>(temp);
            } catch (Exception ex) {
                Log.e("LoadSubject", ex.getMessage());
            }
            // cancel(true) runs even when the query throws, so onCancelled always fires and
            // dismisses the dialog; if the query failed, books keeps its previous value, which is
            // still null on a first run, and onCancelled then fails, logs and dismisses it.
            cancel(true);
            return null;
        }
    }
}
