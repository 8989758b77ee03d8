/*
 * Launch screen that decides whether the app can sync its catalogue before opening the main
 * screen. After a one-second delay, a stored user id leads to NetCheck and an empty one leads to
 * Login. A passing connectivity probe runs ConnectAndGetDatat on a worker thread: SeeUpdate
 * compares the server version with the stored one, and on a difference seven download tasks
 * rewrite or merge local tables. Each task signals completion by cancelling itself and bumping
 * shared static counters, which the worker polls every second. The version is saved only if every
 * task leaves DataBaseUpdated true.
 */
package com.norbevia.mahboob;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.WindowManager;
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
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.SQLDataException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Plain Activity. The nested AsyncTask classes are inner classes so they can use Splash.this for
 * database helpers and UI calls. They share state with the polling worker only through the static
 * fields below.
 */
public class Splash extends Activity{
    public static String TAG = "SPlash";
    /**
     * Written by SeeUpdate and read by ConnectAndGetDatat after SeeUpdate reports itself
     * cancelled. It is reset to false before each check, so a failed check counts as "no update".
     */
    static boolean SourceHasChanges = false;
    /**
     * Set to true before the download tasks start, and set to false by any task whose request,
     * parsing or storage throws. Once all tasks finish, it decides whether UpdateVersion is
     * written to lastUpdateTime.
     */
    static boolean DataBaseUpdated = true;
    /**
     * Server version parsed by SeeUpdate, and stored as lastTime only after a fully successful
     * sync. Being static, it keeps its last value between runs of the flow inside one process.
     */
    static int UpdateVersion = 0;
    /**
     * Read from the private "UserData" preferences. An empty string, which is also the default
     * when the key is missing, sends the user to Login instead of syncing.
     */
    private String UserId;
    BufferedReader reader;
    ArrayList<CharSequence> soundSubjects;
    List<String> orderedBSub = new ArrayList<String>();
    /**
     * Status label for the sync. Worker threads update it only through runOnUiThread, because
     * views may only be touched on the UI thread.
     */
    TextView txtDetails;
    /**
     * Progress counters shown as "(AllOfJob/NumberOfJob)", total first and then completed. Each
     * download task increments NumberOfJob exactly once at the end of doInBackground, on success
     * or failure. For example, three finished tasks out of seven show "(7/3)".
     */
    static int NumberOfJob, AllOfJob;
    /**
     * Sets the layout and fonts, reads the stored user id, then waits 1000 ms on the main looper
     * before branching. Any exception during setup is only printed, which leaves the splash screen
     * showing.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(TAG, "start");
        // Lets the device lock normally while this window keeps the screen on.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
        this.setContentView(R.layout.splash);
        try {
            TextView txtVersion = (TextView) findViewById(R.id.lgIntxtVersion);
            txtVersion.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Yekan.ttf"));

            txtDetails = (TextView) findViewById(R.id.txtDetails_Splash);
            txtDetails.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Yekan.ttf"));

            SharedPreferences sharepref = getSharedPreferences("UserData", Activity.MODE_PRIVATE);
            UserId = sharepref.getString("userId", "");

            // The Runnable runs on the UI thread after one second. The network check is started
            // from a separate plain thread, so the actual probe in NetCheck.doInBackground still
            // runs off the UI thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Thread tt = new Thread() {
                        @Override
                        public void run() {
                            super.run();

                            new NetCheck().execute();
                        }

                    };
                    // Only a non-empty id triggers the sync path. Finishing Splash after starting
                    // Login keeps the splash screen out of the back stack.
                    if (UserId.length() > 0)
                        tt.start();
                    else {
                        Intent mainIntent = new Intent(Splash.this, Login.class);
                        Splash.this.startActivity(mainIntent);
                        Splash.this.finish();
                    }

                }
            }, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs on a worker thread started from NetCheck.onPostExecute, and blocks with one-second
     * sleeps while waiting for tasks. It must not be called on the UI thread. It always ends
     * either by opening main or by showing the retry Dialog, whether or not an update was found.
     */
    private void ConnectAndGetDatat() {
        Log.e("Connection", "Success");

        SeeUpdate needUpdate = new SeeUpdate();

        // Cleared before SeeUpdate starts, so a stale true from an earlier pass cannot trigger a
        // download when the new check fails.
        SourceHasChanges = false;
        needUpdate.execute();
        // SeeUpdate calls cancel(true) as the last step of doInBackground, so isCancelled()
        // turning true is the completion signal here. Without that self-cancel this loop would
        // never exit.
        while (!needUpdate.isCancelled()) {
            Log.e("ss", "Waiting to see for new Update");
            Splash.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    txtDetails.setText("بررسی بروزرسانی برنامه");
                }
            });
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Example: if the stored lastTime is "12" and the server returns "13", SourceHasChanges is
        // true and UpdateVersion is 13. The seven table downloads then run, and "13" is stored
        // only if all of them succeed.
        if (SourceHasChanges) {
            Log.e("ss", "Found new Update");
            Splash.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    txtDetails.setText("آپدیت جدید یافت شد");
                }
            });


            // POST body for SelectBoughtedItem: type "%" and the current user id.
            // SelectBoughtedItem URL-encodes every value, so "%" is sent as "%25".
            HashMap<String, String> hSbi = new HashMap<String, String>();
            hSbi.put("type", "%");
            hSbi.put("userId", UserId);

            // AllOfJob must match the number of tasks started below, or the progress text shows
            // the wrong total. NumberOfJob is reset because it is static and may hold a count from
            // an earlier pass.
            AllOfJob = 7;
            NumberOfJob = 0;
            // Reset to true so that only failures from this round of tasks can block saving the
            // new version.
            DataBaseUpdated = true;
            SelectSound selectSound = new SelectSound();
            selectSound.execute();
            SelectScienceBook selectScienceBook = new SelectScienceBook();
            selectScienceBook.execute();
            SelectPoemBook selectPoemBook = new SelectPoemBook();
            selectPoemBook.execute();
            SelectItemSubject selectItemSubject = new SelectItemSubject();
            selectItemSubject.execute();
            SelectPrices selectPrices = new SelectPrices();
            selectPrices.execute();
            SelectSubjects selectSubjects = new SelectSubjects();
            selectSubjects.execute();
            SelectBoughtedItem selectBoughtedItem = new SelectBoughtedItem();
            selectBoughtedItem.execute(hSbi);

            int i = 0;
            // Waits until every one of the seven tasks has cancelled itself. A single task that
            // never reaches its cancel(true) call keeps this loop polling indefinitely.
            while (!selectSubjects.isCancelled() || !selectPrices.isCancelled() || !selectItemSubject.isCancelled()
                    || !selectPoemBook.isCancelled() || !selectScienceBook.isCancelled()||!selectBoughtedItem.isCancelled()||!selectSound.isCancelled()) {
                i++;
                // i % 3 cycles through 1, 2, 0, giving one, two and three trailing dots. This
                // animates the label once per second while the counters are re-read on each tick.
                switch (i % 3) {
                    case 0:
                        Splash.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                txtDetails.setText("دریافت اطلاعات(" + AllOfJob + "/" + NumberOfJob + ").");
                            }
                        });
                        break;
                    case 1:
                        Splash.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                txtDetails.setText("دریافت اطلاعات(" + AllOfJob + "/" + NumberOfJob + ")..");
                            }
                        });
                        break;
                    case 2:
                        Splash.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                txtDetails.setText("دریافت اطلاعات(" + AllOfJob + "/" + NumberOfJob + ")...");
                            }
                        });
                        break;
                    default:
                        break;
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // If any task set DataBaseUpdated to false, the version is not stored. SeeUpdate will
            // then report a difference again on the next launch, and the sync is retried.
            if (DataBaseUpdated) {
                Splash.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        txtDetails.setText("ذخیره سازی اطلاعات");
                    }
                });
                Log.e("ss", "DataBase Is Uptodate. VersionUpdate :" + UpdateVersion);
                SQLi_DBHelper db = new SQLi_DBHelper(Splash.this);
                HashMap<String, String> h = new HashMap<String, String>();
                h.put("lastTime", UpdateVersion + "");

                // Writes lastTime into lastUpdateTime with an empty where clause. SeeUpdate later
                // reads this value back from that table and compares it as a string.
                db.Update("lastUpdateTime", h, "", null);
                db.close();
            }

        }
        // Runs whether or not an update happened. A null result from selecting sound ids leads to
        // the retry dialog, and any non-null list opens main and closes the splash.
        SQLi_DBHelper db = new SQLi_DBHelper(Splash.this);
        List<String> f = db.Select("select id from sounds");

        if (f == null) {
            db.close();
            Dialog();
        } else {
            db.close();
            Intent mainIntent = new Intent(Splash.this, main.class);
            Splash.this.startActivity(mainIntent);
            Splash.this.finish();
        }

    }

    /**
     * Asks the user to retry or give up. It is built on the calling thread but created and shown
     * through runOnUiThread. The buttons capture the builder's listeners, so the dialog can be
     * shown from the worker thread that ran ConnectAndGetDatat.
     */
    private void Dialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(Splash.this);
        builder.setTitle("عدم اتصال به اینترنت");
        builder.setMessage("لطفا اتصال شبکه خود را بررسی کنید");
        // Retry dismisses the dialog and restarts the whole flow from NetCheck on a new thread,
        // exactly as onCreate does for a logged-in user.
        builder.setPositiveButton("تلاش دوباره", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                Thread ttt = new Thread() {
                    @Override
                    public void run() {
                        super.run();

                        new NetCheck().execute();
                    }
                };
                ttt.start();
            }
        });

        // Giving up closes the splash screen without opening any other activity.
        builder.setNegativeButton("بی خیال", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
                Splash.this.finish();
            }
        });
        Splash.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog dilog = builder.create();
                dilog.show();
            }
        });
    }

    /**
     * Wraps a value in single quotes and doubles any embedded quote for use inside an SQL string
     * literal. For example, o'k becomes 'o''k' and 42 becomes '42'. A null value throws
     * NullPointerException from replace.
     */
    private static String sqlLiteral(String value) {
        return "'" + value.replace("'", "''") + "'";
    }

    private boolean Connected() {
        Runtime runtime = Runtime.getRuntime();

        try {
            Process ipProcess = runtime.exec("/system/bin/ping -c 1 8.8.8.8");
            int exitValue = ipProcess.waitFor();
            return (exitValue == 0);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Downloads the full subject list and replaces the local subjects table with it. Like the
     * other table tasks, it ignores its params, cancels itself at the end as a completion signal,
     * and increments NumberOfJob afterwards.
     */
    public class SelectSubjects extends AsyncTask<HashMap<String, String>, Void, Void> {
        @Override
        protected Void doInBackground(HashMap<String, String>... params) {
            HttpURLConnection conn = null;

            try {
                try {

                    String url = "http://content.example/app/selectAllSubjects.php";

                    URL urlObj = new URL(url);

                    conn = (HttpURLConnection) urlObj.openConnection();
                    // setDoOutput(true) together with POST sends an empty body. Connection errors
                    // here are only logged. The read in the next block then fails and is counted
                    // as a failed task.
                    conn.setDoOutput(true);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Accept-Charset", "UTF-8");
                    // The timeouts are in milliseconds: 200 seconds to read and 300 seconds to
                    // connect, so a stalled server holds this task, and the waiting loop, for
                    // minutes.
                    conn.setReadTimeout(200000);
                    conn.setConnectTimeout(300000);
                    conn.connect();

                } catch (Exception ex) {
                    Log.e("SelectSubjects err", ex.getMessage());
                    ex.printStackTrace();
                }
                try {
                    SQLi_DBHelper db = new SQLi_DBHelper(Splash.this);
                    HashMap<String, String> data = new HashMap<String, String>();
                    // The whole response is read into one string. readLine drops line breaks, so
                    // records split across lines are joined without a separator.
                    InputStream in = new BufferedInputStream(conn.getInputStream());
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                    StringBuilder result = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        result.append(line);
                    }
                    // Wire format: records separated by '*' and fields by '#'. Both markers must
                    // appear after index 0. A response that lacks either, or starts with one, is
                    // skipped and leaves the existing rows untouched.
                    if (result.toString().indexOf("*") > 0 && result.toString().indexOf("#") > 0) {
                        // Clears all rows with the where clause "1" before inserting. A record
                        // that fails part-way therefore leaves the table holding only the records
                        // inserted before it.
                        db.Delete("subjects", "1", null);
                        // String.split drops trailing empty strings, so a final '*' adds no
                        // record. For example, "5#A#B#1#2*6#C#D#1#3*" yields two records. Empty
                        // pieces from "**" in the middle are skipped by the length check.
                        for (String s : result.toString().split("\\*")) {
                            if (s.length() > 0) {
                                // The same map is reused for every record. That is sound only
                                // because all five keys are overwritten each time. A record with
                                // fewer than five fields throws ArrayIndexOutOfBoundsException,
                                // which ends the loop and marks the sync as failed.
                                data.put("id", s.split("#")[0]);
                                data.put("title", s.split("#")[1]);
                                data.put("info", s.split("#")[2]);
                                data.put("type", s.split("#")[3]);
                                data.put("priority", s.split("#")[4]);

                                db.Insert("subjects", data);
                            }

                        }
                    }
                    db.close();
                } catch (IOException e) {
                    // IOException covers a failed request or read. The outer catch also handles
                    // other failures, such as a NullPointerException when conn stayed null or a
                    // malformed record.
                    DataBaseUpdated = false;
                    e.printStackTrace();
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            } catch (Exception ex) {
                DataBaseUpdated = false;
                Log.e("SelectSubjects err:", ex.getMessage());
                ex.printStackTrace();
            }
            // Must stay before return. ConnectAndGetDatat's wait loop only ends once isCancelled()
            // is true for every task.
            this.cancel(true);
            // Incremented from several background threads without synchronization. It only drives
            // the progress text and does not affect completion.
            NumberOfJob++;
            return null;
        }
    }

    /**
     * Downloads the price list and replaces the local prices table. Each record has an id and a
     * price, plus an optional third field stored as info.
     */
    public class SelectPrices extends AsyncTask<HashMap<String, String>, Void, Void> {
        @Override
        protected Void doInBackground(HashMap<String, String>... params) {
            HttpURLConnection conn = null;

            try {
                try {

                    String url = "http://content.example/app/selectPrice.php";

                    URL urlObj = new URL(url);

                    conn = (HttpURLConnection) urlObj.openConnection();
                    conn.setDoOutput(true);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Accept-Charset", "UTF-8");
                    conn.setReadTimeout(200000);
                    conn.setConnectTimeout(300000);
                    conn.connect();

                } catch (Exception ex) {
                    Log.e("SelectPrices err", ex.getMessage());
                    ex.printStackTrace();
                }
                try {
                    SQLi_DBHelper db = new SQLi_DBHelper(Splash.this);
                    HashMap<String, String> data = new HashMap<String, String>();
                    InputStream in = new BufferedInputStream(conn.getInputStream());
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                    StringBuilder result = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        result.append(line);
                    }
                    // Same '*'/'#' format and guard as SelectSubjects. A response without both
                    // markers past index 0 keeps the old prices.
                    if (result.toString().indexOf("*") > 0 && result.toString().indexOf("#") > 0) {
                        db.Delete("prices", "1", null);
                        for (String s : result.toString().split("\\*")) {
                            if (s.length() > 0) {
                                data.put("id", s.split("#")[0]);
                                data.put("price", s.split("#")[1]);
                                // The third field may be absent. For example, "3#1000" stores info
                                // as "". The catch keeps the record instead of failing the task,
                                // and resets info so the previous record's value does not carry
                                // over through the reused map.
                                try {
                                    data.put("info", s.split("#")[2]);
                                } catch (Exception ex) {
                                    data.put("info", "");
                                }
                                db.Insert("prices", data);
                            }

                        }
                    }
                    db.close();
                } catch (IOException e) {
                    DataBaseUpdated = false;
                    e.printStackTrace();
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            } catch (Exception ex) {
                DataBaseUpdated = false;
                Log.e("SelectPrices err:", ex.getMessage());
                ex.printStackTrace();
            }
            this.cancel(true);
            NumberOfJob++;
            return null;
        }

    }

    /**
     * Downloads the item-to-subject links (itemId, subjectId, type) and replaces the itemsubjects
     * table. Three fields are required per record, and a shorter record fails the task after the
     * table has been cleared.
     */
    public class SelectItemSubject extends AsyncTask<HashMap<String, String>, Void, Void> {
        @Override
        protected Void doInBackground(HashMap<String, String>... params) {
            HttpURLConnection conn = null;

            try {
                try {

                    String url = "http://content.example/app/selectItemSubject.php";

                    URL urlObj = new URL(url);

                    conn = (HttpURLConnection) urlObj.openConnection();
                    conn.setDoOutput(true);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Accept-Charset", "UTF-8");
                    conn.setReadTimeout(200000);
                    conn.setConnectTimeout(300000);
                    conn.connect();

                } catch (Exception ex) {
                    Log.e("selectItemSubject err", ex.getMessage());
                    ex.printStackTrace();
                }
                try {
                    SQLi_DBHelper db = new SQLi_DBHelper(Splash.this);
                    HashMap<String, String> data = new HashMap<String, String>();
                    InputStream in = new BufferedInputStream(conn.getInputStream());
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                    StringBuilder result = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        result.append(line);
                    }
                    if (result.toString().indexOf("*") > 0 && result.toString().indexOf("#") > 0) {
                        db.Delete("itemsubjects", "1", null);
                        for (String s : result.toString().split("\\*")) {
                            if (s.length() > 0) {
                                data.put("itemId", s.split("#")[0]);
                                data.put("subjectId", s.split("#")[1]);
                                data.put("type", s.split("#")[2]);
                                db.Insert("itemsubjects", data);
                            }

                        }
                    }
                    db.close();
                } catch (IOException e) {
                    DataBaseUpdated = false;
                    e.printStackTrace();
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            } catch (Exception ex) {
                DataBaseUpdated = false;
                Log.e("selectItemSubject err:", ex.getMessage());
                ex.printStackTrace();
            }
            this.cancel(true);
            NumberOfJob++;
            return null;
        }
    }

    /**
     * Fetches the server's current data version and compares it with the stored lastTime. Its
     * result is delivered through the static SourceHasChanges and UpdateVersion fields, not
     * through the Integer it returns, which is always 0.
     */
    public class SeeUpdate extends AsyncTask<Object, Object, Integer> {
        @Override
        protected Integer doInBackground(Object... params) {
            HttpURLConnection conn = null;

            try {
                try {

                    String url = "http://content.example/app/selectUpdateChaeck.php";

                    URL urlObj = new URL(url);

                    conn = (HttpURLConnection) urlObj.openConnection();
                    conn.setDoOutput(true);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Accept-Charset", "UTF-8");
                    // No timeouts are set here, unlike the download tasks, so the connection uses
                    // HttpURLConnection's defaults.
                    conn.connect();

                } catch (Exception ex) {
                    Log.e("SeeUpdate err", ex.getMessage());
                    ex.printStackTrace();
                }
                try {

                    InputStream in = new BufferedInputStream(conn.getInputStream());
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                    StringBuilder result = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        result.append(line);
                    }

                    SQLi_DBHelper db = new SQLi_DBHelper(Splash.this);
                    // Takes the first row of lastupdatetime and strips every '#' before comparing.
                    // If the table has no rows, get(0) throws, the outer catch logs it, and
                    // SourceHasChanges stays false.
                    String temp = db.Select("select lastTime from lastupdatetime").get(0).replace("#", "");
                    db.close();
                    // Plain string comparison: "12" and "012" count as different versions.
                    if (temp.equals(result.toString()))
                        SourceHasChanges = false;
                    else {
                        SourceHasChanges = true;
                        // SourceHasChanges is set before parsing. A non-numeric response therefore
                        // still starts the download, with UpdateVersion keeping its previous value
                        // after Integer.valueOf throws NumberFormatException.
                        UpdateVersion = Integer.valueOf(result.toString());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            } catch (Exception ex) {
                Log.e("SeUpdate err:", ex.getMessage());
                ex.printStackTrace();
            }
            // The completion signal polled by ConnectAndGetDatat. It runs on every path, because
            // every exception is caught above.
            cancel(true);
            return 0;
        }

    }

    /**
     * Decides between online sync and offline entry. doInBackground probes the network, and
     * onPostExecute picks the next step on the UI thread.
     */
    private class NetCheck extends AsyncTask<String, String, Boolean> {
        @Override
        protected Boolean doInBackground(String... args) {
            ConnectivityManager cm =
                    (ConnectivityManager) Splash.this.getSystemService(Context.CONNECTIVITY_SERVICE);

            // An active, connected network is required before any request is made. Without one,
            // the result is false and the offline branch runs.
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnected()) {
                try {
                    // A reachability check against a fixed public URL with a 3000 ms connect
                    // timeout. Only HTTP 200 counts as online, so redirects and errors both lead
                    // to the offline path.
                    URL url = new URL("http://www.google.com");
                    HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
                    urlc.setConnectTimeout(3000);
                    urlc.connect();
                    if (urlc.getResponseCode() == 200) {
                        urlc.disconnect();
                        return true;

                    }
                    urlc.disconnect();

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return false;

        }

        //here is where you get the result from doInBackground
        @Override
        protected void onPostExecute(Boolean th) {

            // Online: the sync is moved to a new thread because ConnectAndGetDatat blocks with
            // sleeps and polling, which would freeze the UI if run here.
            if (th == true) {

                Thread tt = new Thread() {
                    @Override
                    public void run() {
                        super.run();

                        ConnectAndGetDatat();
                    }
                };

                tt.start();

            } else {

                Log.e("Connection", "faild");
                // Offline: stored sound rows let the user enter main with an offline notice. A
                // null result from the query shows the retry dialog instead.
                SQLi_DBHelper db = new SQLi_DBHelper(Splash.this);
                List<String> f = db.Select("select id from sounds");

                if (f == null) {
                    db.close();
                    Dialog();
                } else {
                    db.close();
                    Splash.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(Splash.this, "ورود در حالت آفلاین", Toast.LENGTH_LONG).show();

                        }
                    });

                    Intent mainIntent = new Intent(Splash.this, main.class);
                    Splash.this.startActivity(mainIntent);
                    Splash.this.finish();
                }


            }
        }
    }

    /**
     * Downloads the poem-book catalogue and replaces the poembook table. Unlike the other tasks,
     * it uses a single try around the read and parse, so any exception there, including a
     * malformed record, marks the sync as failed.
     */
    public class SelectPoemBook extends AsyncTask<HashMap<String, String>, Void, Void> {
        @Override
        protected Void doInBackground(HashMap<String, String>... params) {
            HttpURLConnection conn = null;

            try {

                String url = "http://content.example/app/selectPBook.php";

                URL urlObj = new URL(url);

                conn = (HttpURLConnection) urlObj.openConnection();
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Accept-Charset", "UTF-8");
                conn.setReadTimeout(200000);
                conn.setConnectTimeout(300000);
                conn.connect();

            } catch (Exception ex) {
                Log.e("SelectPoemBook send err", ex.getMessage());
                ex.printStackTrace();
            }
            try {

                InputStream in = new BufferedInputStream(conn.getInputStream());
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                StringBuilder result = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    result.append(line);
                }
                // The table is opened and cleared only when the response passes the '*'/'#' check.
                // A response lacking the markers leaves the old rows in place and is not treated
                // as a failure.
                if (result.toString().indexOf("*") > 0 && result.toString().indexOf("#") > 0) {
                    SQLi_DBHelper db = new SQLi_DBHelper(Splash.this);
                    HashMap<String, String> data = new HashMap<String, String>();
                    db.Delete("poembook", "1", null);
                    for (String s : result.toString().split("\\*")) {
                        if (s.length() > 0) {
                            data.put("id", s.split("#")[0]);
                            data.put("image", s.split("#")[1]);
                            data.put("info", s.split("#")[2]);
                            data.put("name", s.split("#")[3]);
                            data.put("priceId", s.split("#")[4]);

                            // The sixth field, sample, is optional and defaults to "". The book
                            // column is always written as "", so each refresh overwrites any
                            // stored book value for the rows it inserts.
                            if (s.split("#").length > 5)
                                data.put("sample", s.split("#")[5]);
                            else
                                data.put("sample", "");
                            data.put("book", "");
                            db.Insert("poembook", data);
                        }

                    }
                    db.close();
                }
            } catch (Exception ex) {
                // Also reached when conn is null after a failed connect, because
                // conn.getInputStream() then throws NullPointerException.
                DataBaseUpdated = false;
                Log.e("SelectPoemBook send err", ex.getMessage());
                ex.printStackTrace();
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
            this.cancel(true);
            NumberOfJob++;
            return null;
        }
    }

    /**
     * Downloads the science-book catalogue. It clears sciencebook, then inserts or updates each
     * record, and a bad record is skipped instead of failing the task.
     */
    public class SelectScienceBook extends AsyncTask<HashMap<String, String>, Void, Void> {
        @Override
        protected Void doInBackground(HashMap<String, String>... params) {
            HttpURLConnection conn = null;

            try {
                try {

                    String url = "http://content.example/app/selectSBook.php";

                    URL urlObj = new URL(url);

                    conn = (HttpURLConnection) urlObj.openConnection();
                    conn.setDoOutput(true);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Accept-Charset", "UTF-8");
                    conn.setReadTimeout(200000);
                    conn.setConnectTimeout(300000);
                    conn.connect();

                } catch (Exception ex) {
                    Log.e("SelectScienceBook err", ex.getMessage());
                    ex.printStackTrace();
                }
                try {

                    InputStream in = new BufferedInputStream(conn.getInputStream());
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                    StringBuilder result = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        result.append(line);
                    }
                    SQLi_DBHelper db = new SQLi_DBHelper(Splash.this);
                    HashMap<String, String> data = new HashMap<String, String>();
                    // Only a response with both markers past index 0 clears the table. The helper
                    // is opened before the check and closed after it in either case.
                    if (result.toString().indexOf("*") > 0 && result.toString().indexOf("#") > 0) {
                        db.Delete("sciencebook", "1", null);

                        for (String s : result.toString().split("\\*")) {
                            if (s.length() > 0) {
                                try {
                                    data.put("id", s.split("#")[0]);
                                    data.put("image", s.split("#")[1]);
                                    data.put("info", s.split("#")[2]);
                                    data.put("name", s.split("#")[3]);
                                    data.put("priceId", s.split("#")[4]);
                                    if (s.split("#").length > 5)
                                        data.put("sample", s.split("#")[5]);
                                    else
                                        data.put("sample", "");
                                    data.put("book", "");
                                    // Because the table was just cleared, Select normally returns
                                    // null and the row is inserted. A repeated id within the same
                                    // response finds the earlier row and updates it, so the last
                                    // occurrence wins. sqlLiteral quotes the id for this
                                    // string-built query.
                                    if (db.Select("select id from sciencebook where id = " + sqlLiteral(data.get("id"))) == null)
                                        db.Insert("sciencebook", data);
                                    else
                                        db.Update("sciencebook", data, "id = ?", new String[]{data.get("id")});
                                } catch (Exception ex) {
                                    // Per-record failures, such as too few fields, are logged with
                                    // the record's id and skipped. They do not set
                                    // DataBaseUpdated, so the version can still be saved with that
                                    // record missing.
                                    Log.e("Splash book err", "id " + s.split("#")[0] + "  " + ex.getMessage());
                                }
                            }
                        }
                    }
                    db.close();
                } catch (IOException e) {
                    DataBaseUpdated = false;
                    e.printStackTrace();
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            } catch (Exception ex) {
                DataBaseUpdated = false;
                Log.e("SelectScienceBook err:", ex.getMessage());
                ex.printStackTrace();
            }
            this.cancel(true);
            NumberOfJob++;
            return null;
        }
    }

    /**
     * Downloads the sound catalogue and merges it into sounds without clearing the table. Rows
     * missing from the response stay, and listed rows are inserted or updated by id.
     */
    public class SelectSound extends AsyncTask<HashMap<String, String>, Void, Void> {
        @Override
        protected Void doInBackground(HashMap<String, String>... params) {
            HttpURLConnection conn = null;

            try {
                try {

                    String url = "http://content.example/app/selectSound.php";

                    URL urlObj = new URL(url);

                    conn = (HttpURLConnection) urlObj.openConnection();
                    conn.setDoOutput(true);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Accept-Charset", "UTF-8");
                    conn.setReadTimeout(200000);
                    conn.setConnectTimeout(300000);
                    conn.connect();

                } catch (Exception ex) {
                    Log.e("SelectSoundSubject err", ex.getMessage());
                    ex.printStackTrace();
                }
                try {

                    InputStream in = new BufferedInputStream(conn.getInputStream());
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                    StringBuilder result = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        result.append(line);
                    }
                    SQLi_DBHelper db = new SQLi_DBHelper(Splash.this);
                    HashMap<String, String> data = new HashMap<String, String>();
                    if (result.toString().indexOf("*") > 0 && result.toString().indexOf("#") > 0) {

                        // Each record needs five fields: id, info, name, priceId and priority. A
                        // shorter record is logged and skipped by the inner catch, without marking
                        // the sync as failed.
                        for (String s : result.toString().split("\\*")) {
                            if (s.length() > 0) {
                                try {
                                    data.put("id", s.split("#")[0]);
                                    data.put("info", s.split("#")[1]);
                                    data.put("name", s.split("#")[2]);
                                    data.put("priceId", s.split("#")[3]);
                                    data.put("priority", s.split("#")[4]);
                                    // The sound column is written as "" on both insert and update,
                                    // so an updated row also has its sound value replaced with "".
                                    data.put("sound", "");

                                    // The sound-id lookup uses the same sqlLiteral quoting as
                                    // SelectScienceBook. A null result means no row with this id
                                    // exists yet.
                                    if (db.Select("select id from sounds where id = " + sqlLiteral(data.get("id"))) == null) {
                                        db.Insert("sounds", data);
                                    } else {
                                        db.Update("sounds",data, "id = ?", new String[]{data.get("id")});
                                    }
                                } catch (Exception ex) {
                                    Log.e("Splash sound err", "id " + s.split("#")[0] + "  " + ex.getMessage());
                                }

                            }

                        }
                        db.close();
                    } else {
                        // A response without both markers past index 0 is turned into an exception
                        // carrying the raw response text. The outer catch logs it and sets
                        // DataBaseUpdated to false, so an empty sound list blocks saving the new
                        // version.
                        throw new SQLDataException(result.toString());
                    }

                } catch (IOException e) {
                    DataBaseUpdated = false;
                    e.printStackTrace();
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            } catch (Exception ex) {
                DataBaseUpdated = false;
                Log.e("SelectSoundSubject err:", ex.getMessage());
                ex.printStackTrace();
            }
            this.cancel(true);
            NumberOfJob++;
            return null;
        }
    }

    /**
     * Posts the user's filter to the server and replaces the boughteditem table with the returned
     * purchases. Its params must contain at least one map, because params[0] is read directly.
     */
    public class SelectBoughtedItem extends AsyncTask<HashMap<String, String>, Void, Void> {
        /**
         * Holds the non-empty records of this task's response. A new instance is created for each
         * sync, so it starts empty every time.
         */
        private List<String> BoughtedList = new ArrayList<String>();

        @Override
        protected Void doInBackground(HashMap<String, String>... params) {
            HttpURLConnection conn = null;

            try {
                // Builds an application/x-www-form-urlencoded body. The key order follows HashMap
                // iteration, for example "type=%25&userId=42" or the reverse. A null value makes
                // URLEncoder.encode throw, which the outer catch treats as a failed task.
                StringBuilder sbParams = new StringBuilder();
                int i = 0;
                for (String key : params[0].keySet()) {
                    try {
                        if (i != 0) {
                            sbParams.append("&");
                        }
                        // The '&' separator is added before every pair except the first, and the
                        // counter i tracks that.
                        sbParams.append(key).append("=").append(URLEncoder.encode(params[0].get(key), "UTF-8"));

                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    i++;
                }
                try {
                    String url = "http://content.example/app/selectBoughtItemsByType.php";

                    URL urlObj = new URL(url);

                    conn = (HttpURLConnection) urlObj.openConnection();
                    conn.setDoOutput(true);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Accept-Charset", "UTF-8");
                    conn.setReadTimeout(200000);
                    conn.setConnectTimeout(300000);

                    conn.connect();

                    // ---------------- Send and Receive ---------------------
                    // Send the request

                    String paramsString = sbParams.toString();

                    // The body is written after connect(). getOutputStream is valid here because
                    // doOutput was set before connecting, and closing the stream finishes the
                    // request body before the response is read.
                    DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                    wr.writeBytes(paramsString);
                    wr.flush();
                    wr.close();

                } catch (Exception ex) {
                    Log.e("LoadBoughtedList err", ex.getMessage());
                    ex.printStackTrace();
                }
                try {
                    InputStream in = new BufferedInputStream(conn.getInputStream());
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                    StringBuilder result = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        result.append(line);
                    }

                    // The records are collected first, and the table is cleared only after a
                    // response with both markers arrives. A response without them leaves the
                    // previous purchases intact.
                    if (result.toString().indexOf("*") > 0 && result.toString().indexOf("#") > 0) {
                        for (String s : result.toString().split("\\*")) {
                            if (s.length() > 0) {
                                BoughtedList.add(s);
                            }

                        }
                        SQLi_DBHelper sdb = new SQLi_DBHelper(Splash.this);
                        // The empty where clause passed to Delete is the same form
                        // ConnectAndGetDatat uses when updating lastUpdateTime.
                        sdb.Delete("boughteditem", "", null);
                        HashMap<String, String> h = new HashMap<String, String>();
                        // Each record must have five '#' fields: itemId, type, date, price and
                        // subject. The map is reused, and all keys are overwritten per record. A
                        // short record throws inside this loop, leaving the rows inserted so far
                        // and marking the sync as failed.
                        for (String s : BoughtedList) {
                            h.put("itemId", s.split("#")[0]);
                            h.put("type", s.split("#")[1]);
                            h.put("date", s.split("#")[2]);
                            h.put("price", s.split("#")[3]);
                            h.put("subject", s.split("#")[4]);
                            sdb.Insert("boughteditem", h);
                        }
                        sdb.close();
                    }

                } catch (IOException e) {
                    DataBaseUpdated = false;
                    e.printStackTrace();
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            } catch (Exception ex) {
                DataBaseUpdated = false;
                Log.e("SelectBoughtedItem err:", ex.getMessage());
                ex.printStackTrace();
            }
            this.cancel(true);
            NumberOfJob++;
            return null;
        }

    }

}
