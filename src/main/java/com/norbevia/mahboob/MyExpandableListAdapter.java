/*
 * Binds a list of sound items, held in a SparseArray<Group>, to an ExpandableListView. Each group
 * row shows an item with one action button, and its single child row shows the item's details
 * text. On each bind the button state comes from two checks: whether a private file tempS<id>.txt
 * exists (downloaded), and whether the boughteditem table has a sound row for the id or the item
 * is free (bought). A click on a bought, downloaded item decodes that file on a worker thread and
 * plays it through the shared MediaPlayer, with the seek bar updated once a second. A bought item
 * not yet downloaded goes through DownloadSound and then SaveData, which pass the content through
 * the static SoundAsBase64, while an unbought item goes through NetCheck to the in-app purchase
 * page. Per-row state lives in arrays indexed by group position and sized once in the constructor,
 * and SparseArray.get is called with positions, so the keys must run from 0 to size()-1.
 */
package com.norbevia.mahboob;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public  class MyExpandableListAdapter extends BaseExpandableListAdapter{
     public static   int ROW=0;
     /**
      * Caps the number of group rows shown; 0 means no cap. For example, MaxSize 5 with 12 groups
      * shows 5 rows, while MaxSize 0 with 12 groups shows all 12.
      */
     int MaxSize=0;
    /**
     * Static, so it is shared by every adapter instance and task. DownloadSound fills it with the
     * Base64 of the fetched sound, SaveData writes it to disk, and playMp3 reloads it from disk,
     * so whichever of these ran last owns its content.
     */
    public  static   String SoundAsBase64;
    String Tag="MyExpandableListAdapter";
    /**
     * Created with no Looper argument, so it posts to the thread that constructed the adapter; the
     * seek-bar loop reposts itself through it every second.
     */
    final Handler handler = new Handler();
    public  Activity activity;
    private SparseArray<Group> groups;
    ImageView imgShare;
    String soundSubject;
    /**
     * These per-row arrays are indexed by group position and sized from groups.size() in the
     * constructor, so the group list must not grow past that size afterwards. isDownloaded is
     * static and is replaced each time an adapter is built.
     */
    private static boolean[] isDownloaded;
    private boolean[] IsPausing;
    private boolean[] isBoghted ;
    MediaPlayer MPList;
    SeekBar seekBar;
    TextView txtTitle;
    RelativeLayout rlPlayer;
    public static   TextView txtTime;
    /**
     * Holds the button last bound for each position, so the download, save and purchase tasks can
     * relabel a row's button by its position after they finish.
     */
    private Button[] btnShop;
    private ProgressDialog pr;
    /**
     * Set to the clicked row's button just before a download starts.
     */
    static Button currImgPlay;
    /**
     * Always points to the seek-bar runnable from the newest playback; each older runnable
     * compares itself with this field and stops reposting once it has been replaced.
     */
    public static Runnable updateSeekBar;
    public static Toast toast;
    public static TextView txtCustomToast;
    /**
     * Left null here; getGroupView attaches the refresh listener only when this field is non-null.
     */
    SwipeRefreshLayout pullToRefresh;

    /**
     * The player widgets passed in here are shared by every row, so only one sound plays at a
     * time, and the arrays are sized from the group count as it stands at this call.
     */
    public MyExpandableListAdapter( Activity act, SparseArray<Group> groups, String subject, MediaPlayer m, SeekBar s, TextView tn, TextView ti, ImageView i, RelativeLayout r, int MaxItemForShowing) {
        soundSubject=subject;
        activity = act;
        this.groups = groups;
        MPList = m;
        seekBar = s;
        txtTitle = tn;
        txtTime = ti;
        imgShare = i;
        rlPlayer = r;
        IsPausing = new boolean[groups.size()];
        isDownloaded= new boolean[groups.size()];
        isBoghted = new boolean[groups.size()];
        btnShop = new Button[groups.size()];
        pullToRefresh=null;
        MaxSize=MaxItemForShowing;
    }
    /**
     * refreshData calls this after reloading the bought list, and the rebind that follows re-reads
     * the boughteditem table for each visible row.
     */
    @Override
    public void notifyDataSetChanged() {

        super.notifyDataSetChanged();
    }


    /**
     * Ignores childPosition and returns the group itself. Each group has exactly one child, which
     * shows that group's info.
     */
    @Override
    public Group getChild(int groupPosition, int childPosition) {
       return groups.get(groupPosition);
    }

    /**
     * All ids are 0; hasStableIds returns false, so the list does not rely on them.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    /**
     * Builds the single detail row under an expanded group, showing the group's image and info
     * text in the bundled font.
     */
    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, final ViewGroup parent) {
        Log.e("OnChild", "ChileMode - " + groupPosition );
        final LayoutInflater inf = (LayoutInflater) activity.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A recycled view is reused as is, and every field below is overwritten, so nothing from
        // the previous row remains visible.
        if (convertView == null) {
            convertView = inf.inflate(R.layout.item_details, null);
        }
        final  Group G = getChild(groupPosition, 0);
        // The font is loaded from assets again on every bind.
        Typeface tf = Typeface.createFromAsset(activity.getAssets(), "fonts/Yekan.ttf");
        TextView txtDetails=(TextView)  convertView.findViewById(R.id.txtDetails);

        ImageView imgDetailsDot=(ImageView) convertView.findViewById(R.id.imgItemDetailsDot);
        // The drawable is looked up by a name built from the image id; for example, image id 3
        // gives "v3_items" in this package's drawables.
        imgDetailsDot.setImageResource(convertView.getResources().getIdentifier("v" + G.GetImgId() + "_items", "drawable", activity.getPackageName()));


        // An empty info string shows a fixed fallback message instead of a blank row.
        txtDetails.setText(G.GetInfo().length()>0 ? G.GetInfo() : "توضیحی یافت نشد" );
        txtDetails.setTypeface(tf);

        return convertView;

    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every group has exactly one child, the details row.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Looks up by key, not by index, so this works only while the keys equal positions.
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {

            // Returns the smaller of the cap and the real size, so a cap larger than the list
            // never asks for missing groups.
            if(MaxSize!=0) {return Math.min(MaxSize, groups.size()); }
        return groups.size();
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {

        super.onGroupCollapsed(groupPosition);
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    /**
     * Binds one sound row. It decides whether the item is downloaded and bought, sets the button
     * label from those two flags, and attaches the click handlers for play or download, purchase,
     * details and stop.
     */
    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, final ViewGroup parent) {

        final LayoutInflater inf = (LayoutInflater) activity.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            convertView = inf.inflate(R.layout.items_sound, null);
        }
        Typeface tf = Typeface.createFromAsset(activity.getAssets(), "fonts/Yekan.ttf");
         final Group G = (Group) getGroup(groupPosition);
        Context mContext= convertView.getContext();
        // Tapping anywhere on the row toggles the group, using the isExpanded value this bind was
        // called with.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(isExpanded){
                ((ExpandableListView) parent).collapseGroup(groupPosition);
                }
               else  {
                    ((ExpandableListView) parent).expandGroup(groupPosition);
                }
            }
        });


        // The button is stored by position so that the async tasks can later change this row's
        // label.
        btnShop[groupPosition] = (Button) convertView.findViewById(R.id.btnShoping);
        ImageView imgMore = (ImageView) convertView.findViewById(R.id.imgMoreInfo);
        ImageView imgRow = (ImageView) convertView.findViewById(R.id.imgRowNumber);
        final ImageView imgPause = (ImageView) convertView.findViewById(R.id.imgPause);
        final TextView txtName = (TextView) convertView.findViewById(R.id.txtName);
        TextView txtRow = (TextView) convertView.findViewById(R.id.txtRowNumber);
        // Row numbers are shown 1-based, so position 0 is shown as 1.
        txtRow.setText(""+(groupPosition+1));
        txtName.setText(G.GetName());
        // Starts from the play label; the two checks below overwrite it when the item is not
        // downloaded or not bought.
        btnShop[groupPosition].setText("پخش");

        txtRow.setTypeface(tf);
        // The shared player title and time views get the font too, on every row bind.
        txtTime.setTypeface(tf);
        txtTitle.setTypeface(tf);

        btnShop[groupPosition].setTypeface(tf);

        // Hidden on each bind; it is shown only after playback starts from this row's button.
        imgPause.setVisibility(View.GONE);
        imgRow.setImageResource(convertView.getResources().getIdentifier("v" + G.GetImgId() + "_items", "drawable", activity.getPackageName()));

        SQLi_DBHelper sdb = new SQLi_DBHelper(mContext);
        // The flag is reset before the check, so a recycled row does not keep a previous item's
        // state.
        isDownloaded[groupPosition]=false;
        try {
            // A missing file makes openFileInput throw FileNotFoundException, which is an
            // IOException, so the flag stays false and only a log line is written.
            final InputStream inputStream = activity.openFileInput("tempS" + G.GetId() + ".txt");
            if (inputStream != null) {
                isDownloaded[groupPosition]=true;
            }
            inputStream.close();
        } catch (IOException e) {
            Log.e("MELA", "tempS" + G.GetId() + ".txt   Not Found");
        }
        // check is boughted
        if (sdb.Select("select * from boughteditem where itemId =" + G.GetId() + " and type like 'sound'") == null && !G.IsFree()) {
        isBoghted[groupPosition] = false;

        } else isBoghted[groupPosition] = true;



        // The order matters: the price label is applied last, so an item that is neither bought
        // nor downloaded shows its price rather than the download label.
        if(!isDownloaded[groupPosition])
        { btnShop[groupPosition].setText("دانلود"); }
        if(!isBoghted[groupPosition])
        { btnShop[groupPosition].setText(G.GetPrice()); }

        // This handler decides what the click does from the flags stored at bind time for this
        // position.
        btnShop[groupPosition].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //check is boughted
                if(!isBoghted[groupPosition] ){
                            // The arguments are id, price and name, in the order
                            // NetCheck.doInBackground reads them as args[0] to args[2].
                            new NetCheck().execute(G.GetId() , G.GetPrice() ,G.GetName() );
                }
                else {  //is boughted
                    // The file check runs again at click time because a download may have finished
                    // since this row was bound. The label falls back to download unless the file
                    // is found.
                    isDownloaded[groupPosition]=false;
                    btnShop[groupPosition].setText("دانلود");
                    try {
                        final InputStream inputStream = activity.openFileInput("tempS" + G.GetId() + ".txt");
                        if (inputStream != null) {
                            isDownloaded[groupPosition]=true;
                            btnShop[groupPosition].setText("پخش");
                            Log.e("MELA", "btnShop :downloaded");
                        }
                        inputStream.close();
                    } catch (IOException e) {
                        Log.e("MELA", "btnShop tempS" + G.GetId() + ".txt   Not Found");
                    }


                    if (isDownloaded[groupPosition]) {
                        //if is playing
                        if (MPList.isPlaying()) {
                            Log.e("ImgPlay", "Pausing");

                        } else {

                            try {
                                 // The dialog is shown on the UI thread. playMp3 then runs on a
                                 // new thread because it reads, decodes and prepares the sound
                                 // synchronously, and the dialog is dismissed when it returns,
                                 // whether playback started or its IOException was caught.
                                 pr = ProgressDialog.show(activity, "", "آماده سازی برای پخش..");
                                Log.e("MyExpSound", "showProgress");
                                Thread tt = new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        playMp3(G, groupPosition);
                                        pr.dismiss();
                                    }
                                });
                                tt.start();
                                // The pause icon appears right away, before the worker thread has
                                // actually started playback.
                                imgPause.setVisibility(View.VISIBLE);

                            } catch (Exception ioe) {
                                try {
                                    Log.e("onPlayClick", "");
                                    ioe.printStackTrace();
                                } catch (Exception ex) {
                                    Log.e("imgPlay err", ex.getMessage());
                                    ex.printStackTrace();
                                }
                            }
                        }
                    }else{

                            Log.e("imgPlay:","Start Downloading");
                        currImgPlay=btnShop[groupPosition];
                        DownloadSound downloadSound = new DownloadSound(activity);

                                                // The task receives the sound id and the row
                                                // position as a string; for example, position 4 is
                                                // sent as "4", and SaveData later parses it back to
                                                // choose the button to relabel.
                                                HashMap<String, String> h = new HashMap<String, String>();
                                                h.put("soundId", G.GetId() );
                                                h.put("cRow",""+groupPosition);

                                                Log.e("imgPlay:", "start G.GetId=" + G.GetId());

                                                downloadSound.execute(h);

                    }

                }

            }
        });

          IsPausing[groupPosition]=true;

        // Unlike the row click, this reads the live expanded state from the list and animates the
        // expansion.
        imgMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (((ExpandableListView) parent).isGroupExpanded(groupPosition)) {

                    ((ExpandableListView) parent).collapseGroup(groupPosition);
                } else {
                    ((ExpandableListView) parent).expandGroup(groupPosition,true);
                }
            }
        });
        imgPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // reset stops playback and returns the player to its idle state. The seek-bar loop
                // keeps reposting, but with isPlaying false it no longer moves the bar.
                MPList.reset();
                seekBar.setProgress(0);
                imgPause.setVisibility(View.GONE);
                rlPlayer.setVisibility(View.GONE);

            }
        });

        if (pullToRefresh != null) {

            // When the user pulls to refresh, refreshData reloads the purchases and rebinds the
            // rows, and then the refresh spinner is cleared.
            pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

                @Override
                public void onRefresh() {
                    Log.e("MELA", "start to refresh");
                  refreshData();
                    pullToRefresh.setRefreshing(false);

                }
            });
        }

        return convertView;
    }

    /**
     * Runs the system ping binary for a single packet and blocks until it exits. An exit code of 0
     * means true, and a nonzero code, a failed exec or an interrupt all give false.
     */
    public boolean isInternetAvailable() {
        Runtime runtime = Runtime.getRuntime();
        try {
            Process ipProcess = runtime.exec("/system/bin/ping -c 1 8.8.8.8");
            int     exitValue = ipProcess.waitFor();

            if (exitValue == 0)  return true;
            else  return false;

        } catch (IOException e)          { e.printStackTrace(); }
        catch (InterruptedException e) { e.printStackTrace(); }


        return false;
    }
    /**
     * Reloads the purchase list from the server through SelectBoughtedItem and then rebinds the
     * rows, blocking the calling thread until the task ends.
     */
    private void refreshData(){
        Log.e("MELA REFRESH", "start");
        // Uses an empty user id when none has been stored yet.
        String  userId = activity.getSharedPreferences("UserData" ,activity.MODE_PRIVATE).getString("userId","");
//check is boughted
        Log.e("splash Activity", "SelectBoughtedItem");
        SelectBoughtedItem sbi = new SelectBoughtedItem();
        HashMap<String, String> hSbi = new HashMap<String, String>();
        // "%" is sent as the type parameter; form encoding turns it into %25 in the request body.
        hSbi.put("type","%");
        hSbi.put("userId", userId);
        sbi.execute(hSbi);

        //wait to get result
        while(!sbi.isCancelled()){
            try {
                Thread.sleep(1000);
            } catch (InterruptedException ie) {
                ie.printStackTrace();
            }
        }
        // The rebind makes getGroupView query boughteditem again, which now holds the server's
        // list.
        notifyDataSetChanged();

    }
    @Override

    public boolean hasStableIds() {
        // With no stable ids, the list does not try to keep rows matched by id across data
        // changes.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Detail rows are for display only and cannot be selected.
        return false;
    }
    /**
     * Shows a long-duration toast at the bottom of the screen with a custom layout and font,
     * keeping the toast and its text view in static fields.
     */
    private void ShowCustomToast(String Message){
        Typeface tf = Typeface.createFromAsset(activity.getAssets(), "fonts/Yekan.ttf");
        LayoutInflater inflater = activity.getLayoutInflater();
        View layout = inflater.inflate(R.layout.custom_toast,
                (ViewGroup) activity.findViewById(R.id.toast_layout_root));

        toast = new Toast(activity.getBaseContext());
        toast.setGravity(Gravity.BOTTOM, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        txtCustomToast = (TextView) layout.findViewById(R.id.txtCustomToast);
        txtCustomToast.setText(Message);
        txtCustomToast.setTypeface(tf);
        toast.show();
    }
    /**
     * Reads the saved Base64 text for the item, decodes it into a temp .mp3 file, plays that file
     * through the shared player, and then updates the player widgets on the UI thread. It runs on
     * a worker thread.
     */
    private void playMp3( final Group G, final int position ) {
        try {
            // It is cleared first, so a missing or unreadable file leaves an empty string instead
            // of the previous sound's content.
            SoundAsBase64 = "";
            try {
                final InputStream inputStream = activity.openFileInput("tempS" + G.GetId() + ".txt");
                if (inputStream != null) {
                    InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                    String receiveString = "";
                    StringBuilder stringBuilder = new StringBuilder();
                    // readLine drops line terminators, so the lines are joined into one continuous
                    // Base64 string.
                    while ((receiveString = bufferedReader.readLine()) != null) {
                        stringBuilder.append(receiveString);
                    }
                    inputStream.close();
                    SoundAsBase64 = stringBuilder.toString();

                }
            } catch (FileNotFoundException e) {
                Log.e("MELA activity", "File not found: " + e.toString());
            } catch (IOException e) {
                Log.e("MELA activity", "Can not read file: " + e.toString());
            }
            // Math.min keeps the substring within range, so an empty or short string logs without
            // throwing.
            Log.e("SST", SoundAsBase64.substring(0, Math.min(10, SoundAsBase64.length())));
            // The suffix has no dot, so the name ends in "mp3" right after the random part; the
            // file is marked for deletion when the VM exits.
            File tempMp3 = File.createTempFile("kurchinad" + G.GetId(), "mp3");
            tempMp3.deleteOnExit();

            FileOutputStream fos = new FileOutputStream(tempMp3);

            fos.write(Base64.decode(SoundAsBase64, Base64.NO_PADDING));
            fos.close();

          // setDataSource is valid only in the idle state, and reset brings the player there from
          // whatever state the last playback left it in.
          MPList.reset();
            FileInputStream fis = new FileInputStream(tempMp3);

            // The player's documentation allows the caller to close the descriptor once
            // setDataSource returns, which is why the stream is closed before prepare.
            MPList.setDataSource(fis.getFD());
            fis.close();
            // prepare is synchronous and blocks until the file is ready, which is one reason this
            // method runs off the UI thread.
            MPList.prepare();
            MPList.start();
            Log.e("ImgPlay2", "" + MPList.getDuration());

            // The seek-bar loop starts only after start() has run, so its first tick already sees
            // the player running.
            Update_seek_bar(position);

            // The share button is rebound on each playback, so it always shares the sound that
            // started last.
            imgShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String msg = "فایل صوتی :" + G.GetName() + " با موضوع " + soundSubject + "(کتابخانه دیجیتال محبوب)";
                    Intent myIntent = new Intent(Intent.ACTION_SEND);
                    myIntent.setType("text/plain");
                    myIntent.putExtra(Intent.EXTRA_TEXT, msg);
                    activity.startActivity(Intent.createChooser(myIntent, "Share with"));

                }
            });
            // playMp3 runs on a worker thread, so these view changes are posted to the UI thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    btnShop[position].setText("پخش");
                    Log.e("ImgPlay", "2");

                    MPList.setVolume(0.5f, 0.5f);
                    // The seek bar works in whole seconds, the same unit Update_seek_bar uses for
                    // progress.
                    seekBar.setMax(MPList.getDuration() / 1000);
                    Log.e("ImgPlay",""+ MPList.getDuration());
                    (( RelativeLayout)activity.findViewById(R.id.lytSeekBar)).setVisibility(View.VISIBLE);
                    Log.e("MyExpSound", "showProgress");
              // Minutes and seconds are not zero-padded; for example, 125000 ms gives 125 s, which
              // is shown as "2:5)", and the title becomes "(" + name + "  2:5)".
              String ti=(MPList.getDuration() / 1000 / 60)  + ":" + (MPList.getDuration() / 1000 % 60) + ")";
                    txtTitle.setText("(" + G.GetName() +"  "+ ti);
                }
            });
        }
        catch (IOException ex) {
            Log.e(Tag,"PlayFromByte : " +  ex.toString());
            ex.printStackTrace();

        }


    }

    /**
     * Starts a once-a-second loop that moves the seek bar and updates the elapsed-time text while
     * the player is playing. The first tick runs right away on the calling thread, and later ticks
     * run through handler.
     */
    private void Update_seek_bar(final int position) {
        updateSeekBar = new Runnable() {
            @Override
            public void run() {
                // the screen is gone, and its player may be released with it: stop here
                if (activity.isDestroyed())
                    return;

                if (MPList.isPlaying()) {
                    // The position is cut down to whole seconds to match the seek bar's maximum;
                    // for example, 61800 ms gives 61.
                    int seconds = MPList.getCurrentPosition() / 1000;
                    seekBar.setProgress(seconds);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Reads the current position again and formats it the same way as the
                            // title; for example, 61 s is shown as "(1:1)".
                            txtTime.setText("(" + MPList.getCurrentPosition() / 1000 / 60 + ":" + MPList.getCurrentPosition() / 1000 % 60 + ")");
                        }
                    });
                }

                // only the newest play's runnable goes on, so earlier ones stop here
                if (this == updateSeekBar)
                    handler.postDelayed(this, 1000);
            }
        };
      updateSeekBar.run();
    }
    /**
     * Confirms that the device is online and that a request actually gets through, then opens the
     * purchase page for the sound passed in.
     */
    private class NetCheck extends AsyncTask<String,String,Boolean>
    {
        String SoundPrice="";
        String SoundId="";
        String SoundName="";
        @Override
        protected Boolean doInBackground(String... args){
            // The three arguments are stored in fields because onPostExecute needs them after the
            // background step has returned.
            SoundId=args[0];
            SoundPrice=args[1];
            SoundName=args[2];
            /**
             * Gets current device state and checks for working internet connection by trying Google.
             **/
            ConnectivityManager cm =(ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            // getActiveNetworkInfo returns null when no network is active, and that case falls
            // through to false.
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnected()) {
                try {
                    URL url = new URL("http://www.google.com");
                    HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
                    urlc.setConnectTimeout(3000);
                    urlc.connect();
                    // Only a 200 response counts as online; a redirect, an error code or an
                    // exception all give false. The connect timeout is 3 s.
                    if (urlc.getResponseCode() == 200) {
                        return true;
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return false;

        }
        @Override
        protected void onPostExecute(Boolean th){

            if(th){
                // Runs on the UI thread once the check succeeds, and starts the purchase flow in
                // the in-app browser.
                String  userId = activity.getSharedPreferences("UserData" ,activity.MODE_PRIVATE).getString("userId","");
                SQLi_DBHelper db = new SQLi_DBHelper(activity);
                // The user row is read as '#'-separated fields: for a row "f0#f1#f2#f3#f4", email
                // is f4 and phone is f3. At least one row with five fields must exist, or the
                // indexing throws.
                List<String> lst = db.Select("select * from user where id =" + userId);
                String mSub = soundSubject;
                // The form data is assembled here and handed to the browser activity, which is
                // expected to post it. The subject is trimmed both here and in the extra below.
                String postData = "userId=" + userId + "&itemId=" + SoundId + "&type=sound&subject=" + mSub.trim() + "&price=" + SoundPrice + "&info=خرید فایل سخنرانی : " + SoundName + "&email=" + lst.get(0).split("#")[4] + "&phone=" + lst.get(0).split("#")[3];
                Intent browserIntent = new Intent(activity, inAppWebBrowser.class);
                Log.e("WEbView", "PostData" + postData);
                browserIntent.putExtra("postData", postData);
                browserIntent.putExtra("userId", userId);
                browserIntent.putExtra("itemId", SoundId);
                browserIntent.putExtra("type", "sound");
                browserIntent.putExtra("subject", mSub.trim());
                activity.startActivity(browserIntent);
            }
            else{
                // No-Internet Case
                Log.e("Connection","faild");   Toast.makeText(activity, "عدم اتصال به اینترنت", Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * Fetches the user's purchases from the server and, when the reply has the expected shape,
     * replaces the local boughteditem table with them. It ends by cancelling itself, which is the
     * signal refreshData waits for.
     */
    public  class SelectBoughtedItem extends AsyncTask<HashMap<String , String   >, Void, Void> { //   Get Listed boughted Items;
        private List<String> BoughtedList = new ArrayList<String>();

        @Override
        protected Void doInBackground(HashMap<String, String>... params) {

            try {
                // coonect to server
                URL url = null;
                StringBuilder sbParams = new StringBuilder();
                int i = 0;
                // Builds a form body of key=value pairs joined by '&', with each value
                // URL-encoded. HashMap order is not fixed, so {type:"%", userId:"12"} may give
                // "type=%25&userId=12" or the reverse.
                for (String key : params[0].keySet()) {
                    try {
                        if (i != 0) sbParams.append("&");
                        sbParams.append(key).append("=").append(URLEncoder.encode(params[0].get(key), "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    i++;
                }

                HttpURLConnection conn = null;
                try {
                    url = new URL("http://media.example/app/selectBoughtItemsByType.php");
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setDoOutput(true);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Accept-Charset", "UTF-8");
                    // Timeouts are in milliseconds: 200 s to read and 300 s to connect.
                    conn.setReadTimeout(200000);
                    conn.setConnectTimeout(300000);
                    conn.connect();
                    String paramsString = sbParams.toString();
                    // writeBytes keeps only the low byte of each char; the body is URL-encoded and
                    // so pure ASCII, and no data is lost.
                    DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                    wr.writeBytes(paramsString);
                    wr.flush();
                    wr.close();
                } catch (Exception e) {
                    Log.e("LoadBoughtedList err", e.getMessage());
                    e.printStackTrace();

                }

                InputStream in = null;
                try {
                    in = new BufferedInputStream(conn.getInputStream());
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                    StringBuilder result = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {

                        result.append(line);
                    }

                        // The reply is parsed only when both '*' and '#' appear after index 0.
                        // Records are separated by '*' and fields by '#', so
                        // "5#sound#d#100#s*9#book#d#0#t*" gives two records.
                        if (result.toString().indexOf("*") > 0 && result.toString().indexOf("#") > 0) {
                            // The '*' is escaped because split takes a regular expression; empty
                            // pieces are skipped in the loop below.
                            String[] spl = result.toString().split("\\*");
                            for (String s : spl) {
                                if (s.length() > 0)
                                    BoughtedList.add(s);
                            }

                            SQLi_DBHelper sdb = new SQLi_DBHelper(activity);
                            // The table is cleared only after the reply has matched, so a failed
                            // or malformed reply leaves the previous purchases in place.
                            sdb.Delete("boughteditem","",null); // clear table
                            HashMap<String, String> h = new HashMap<String, String>();
                            // The same map is reused for each record; every pass sets all five
                            // keys, so no value carries over from the previous record. Each record
                            // needs at least five '#' fields.
                            for(String s :BoughtedList){
                                h.put("itemId", s.split("#")[0]);
                                h.put("type", s.split("#")[1]);
                                h.put("date", s.split("#")[2]);
                                h.put("price", s.split("#")[3]);
                                h.put("subject", s.split("#")[4]);
                                sdb.Insert("boughteditem", h);
                            }
                        }

                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (conn != null)
                        conn.disconnect();
                }

            } catch (Exception ex) {
                Log.e("SelectBoughtedItem err:", ex.getMessage());
                ex.printStackTrace();
            }
            // Runs on every path, after success or any caught exception, so onPostExecute never
            // runs and isCancelled becomes the completion flag.
            cancel(true);
            return null;
        }

    }

    /**
     * Posts the given parameters and keeps the whole reply text in the shared SoundAsBase64, then
     * cancels itself the same way SelectBoughtedItem does.
     */
    public  class SelectSoundTrack extends AsyncTask<HashMap<String, String>, Void, Void> {

        @Override
        protected Void doInBackground(HashMap<String, String>... params) {

            try {
                // coonect to server
                URL url = null;
                StringBuilder sbParams = new StringBuilder();
                int i = 0;
                for (String key : params[0].keySet()) {
                    try {
                        if (i != 0) sbParams.append("&");
                        sbParams.append(key).append("=").append(URLEncoder.encode(params[0].get(key), "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    i++;
                }


                Log.e("param =", sbParams.toString());

                HttpURLConnection conn = null;
                try {
                    url = new URL("http://media.example/app/selectSoundTrack.php");
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setDoOutput(true);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Accept-Charset", "UTF-8");
                    // Shorter limits than the purchase-list request: 20 s to read and 30 s to
                    // connect.
                    conn.setReadTimeout(20000);
                    conn.setConnectTimeout(30000);
                    conn.connect();
                    String paramsString = sbParams.toString();
                    DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                    wr.writeBytes(paramsString);
                    wr.flush();
                    wr.close();
                } catch (Exception e) {
                    Log.e("LoadSubjects", e.getMessage());
                    e.printStackTrace();

                }
                InputStream in = null;
                try {
                    in = new BufferedInputStream(conn.getInputStream());
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                    StringBuilder result = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        result.append(line);
                    }
                    Log.d("test", "result.len() from server: " + result.length());
                    // Overwrites the shared buffer; a failed read leaves whatever content it held
                    // before.
                    SoundAsBase64 = result.toString();

                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (conn != null)
                        conn.disconnect();
                }
                Log.e("CheckConnection", "end");
            } catch (Exception ex) {
                Log.e("LoadSubject", ex.getMessage());
            }
            cancel(true);
            return null;
        }

    }
    /**
     * Persists the Base64 sound left in SoundAsBase64 to the private file tempS<id>.txt, records
     * the item as downloaded in the sounds table, and then relabels the row's button.
     */
    public class SaveData extends AsyncTask<HashMap<String, String>, Integer, String> {

        String ItemId;
        Context context;
        int CurrentRow=-1;
        public ProgressDialog mprogress;

        /**
         * The dialog is not cancelable, so the back key cannot dismiss it; the cancel listener
         * fires only if the dialog is cancelled from code.
         */
        public SaveData(Context cont) {

            this.context = cont;
            mprogress = new ProgressDialog(context);
            mprogress.setMessage("در حال ذخیره سازی");
            mprogress.setIndeterminate(true);
            mprogress.setCancelable(false);
            final SaveData data= SaveData.this ;
            mprogress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    data.cancel(true);
                }
            });
            mprogress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mprogress.show();

        }

        @Override
        protected String doInBackground(HashMap<String, String>... strings) {

            ItemId = strings[0].get("soundId");
            // cRow must hold an integer position, as DownloadSound passes it; any other text
            // throws NumberFormatException here.
            CurrentRow=Integer.valueOf(strings[0].get("cRow"));
            Log.e("SaveData", "Doin");
            String result="";
            try {
                // MODE_PRIVATE replaces any existing file, and this name is the same one
                // getGroupView checks and playMp3 reads.
                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(context.openFileOutput("tempS" + ItemId + ".txt", Context.MODE_PRIVATE));

                // Write file as string to internal storage.

                int len=10000;
                // Writes in 10000-char slices, with an exclusive end capped at the length; for
                // example, a length of 25000 gives the slices 0-10000, 10000-20000 and
                // 20000-25000.
                for(int i=0; i< SoundAsBase64.length(); i+=len) {
                    outputStreamWriter.append(   SoundAsBase64, i, i+ len >    SoundAsBase64.length() ?    SoundAsBase64.length() : i + len);
                }
                outputStreamWriter.close();
                Log.e("SaveData", "Writed");

            } catch (IOException e) {
                e.printStackTrace();
                Log.e("SaveData", "Faild to Write");
                // A write failure returns the empty string, so onPostExecute shows the error toast
                // and does not relabel the button.
                return result;
            }

            //End Save to File
            SQLi_DBHelper sdb = new SQLi_DBHelper(context);
            HashMap<String, String> h1 = new HashMap<String, String>();

            // Searches the groups for the saved id using string equality, with positions used as
            // keys.
            for(int i=0; i<groups.size(); i++) {
                Log.e("SaveData id",groups.get(i).GetId()+"  "+ItemId);
                if (groups.get(i).GetId().equals(  ItemId)){

                    h1.put("id", groups.get(i).GetId());
                    h1.put("sound", "Downloaded");
                    h1.put("id", groups.get(i).GetId());
                    h1.put("info", groups.get(i).GetInfo());
                    h1.put("name", groups.get(i).GetName());
                    // Inserts when no row with this id exists yet, and updates it otherwise, so
                    // saving the same sound again leaves one row.
                    if (sdb.Select("select id from sounds where id = " + h1.get("id")) == null) {
                        sdb.Insert("sounds", h1);
                        Log.e("SaveData", "inserted");
                    } else {
                        sdb.Update("sounds", h1, "id = ?", new String[]{h1.get("id")});
                        Log.e("SaveData", "updated");
                    }

                    // The result is "true" only when an id matched. If the id is not in this list,
                    // the file is still written but the caller sees a failure.
                    result = "true";
                }
            }


            Log.e("SaveData", "end");
            return  result ;
        }


        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            mprogress.dismiss();
            if (s.equals("true")) {
                btnShop[CurrentRow].setText("پخش");
            } else {
                Toast.makeText(context, "در ذخیره سازی فایل مشکلی بوجود آمده است", Toast.LENGTH_LONG).show();
                mprogress.dismiss();
            }
        }



        /**
         * When external storage is mounted, ensures a directory named "FolderName" exists at its
         * root.
         */
        private void filechache() {

            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                File chachefile = new File(Environment
                        .getExternalStorageDirectory(), "FolderName");
                if (!chachefile.exists()) {
                    chachefile.mkdirs();
                }
            }

        }
    }
    /**
     * Posts the sound id and row to the server and streams the reply into a temp file, reporting a
     * percentage when the length is known. It then Base64-encodes the bytes into SoundAsBase64 and
     * hands over to SaveData.
     */
    public class DownloadSound extends AsyncTask<HashMap<String, String>, Integer, String> {
        String CurrentRow="";
        String ItemId;
        Context context;
        public ProgressDialog mprogress;

        public DownloadSound(Context cont) {

            this.context = cont;
            mprogress = new ProgressDialog(context);
            mprogress.setMessage("لطفا صبر کنید");
            mprogress.setIndeterminate(true);
            // The user may cancel the dialog; the listener then cancels the task, so onCancelled
            // runs instead of onPostExecute and no save is started.
            mprogress.setCancelable(true);
            final DownloadSound sound= DownloadSound.this ;
            mprogress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    sound.cancel(true);
                }
            });
            mprogress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mprogress.show();

        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            mprogress.setIndeterminate(false);
            mprogress.setProgress(values[0]);
        }

        @Override
        protected String doInBackground(HashMap<String, String>... strings) {
            Log.e("DownloadSound", "Doin");
            // It is cleared first, so onPostExecute can tell a failed download by finding it
            // empty.
            SoundAsBase64 = "";
            InputStream input = null;
            FileOutputStream output = null;
            HttpURLConnection connection = null;
            try {
                StringBuilder sbParams = new StringBuilder();
                int i = 0;
                // Both soundId and cRow are sent in the body, and both are also kept for the save
                // step.
                for (String key : strings[0].keySet()) {
                    try {
                        if (i != 0) sbParams.append("&");
                        sbParams.append(key).append("=").append(URLEncoder.encode(strings[0].get(key), "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    i++;
                }

                ItemId = strings[0].get("soundId");
                CurrentRow = strings[0].get("cRow");

                URL url = new URL("http://media.example/app/selectSoundTrack.php");
                connection = (HttpURLConnection) url.openConnection();
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Accept-Charset", "UTF-8");
                // Asks for an uncompressed body, so the content length the server reports matches
                // the bytes read and the percentage stays correct.
                connection.setRequestProperty("Accept-Encoding","identity");
                connection.setReadTimeout(20000);
                connection.setConnectTimeout(30000);
                connection.connect();
                String paramsString = sbParams.toString();
                DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
                wr.writeBytes(paramsString);
                wr.flush();
                wr.close();

                // this will be useful to display download percentage
                // might be -1: server did not report the length
                int filelen = connection.getContentLength();
                Log.e("File Length", "" + filelen);

                // download the file
                input = connection.getInputStream();

                filechache(); //if not Exists ....file.mkdirs();
                final File tempMp3 = File.createTempFile("kurchina_s" + ItemId, "mp3");
                tempMp3.deleteOnExit();
                output = new FileOutputStream(tempMp3);

                byte data[] = new byte[4096];
                long total = 0;
                int count;
                // total is a long, so total * 100 does not overflow int on large files; for
                // example, 50000 of 200000 bytes gives 25.
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    if (filelen > 0) // only if total length is known
                        publishProgress((int) (total * 100 / filelen));
                    output.write(data, 0, count);
                }
                // size the buffer by the downloaded file, the reported length may be missing
                byte[] bytes = new byte[(int) tempMp3.length()];
                BufferedInputStream buf = new BufferedInputStream(new FileInputStream(tempMp3));
                buf.read(bytes, 0, bytes.length);
                buf.close();
                Log.e("File SoundAsBase64 id", ItemId);
                // DEFAULT encoding inserts line breaks; playMp3's readLine-based reading joins the
                // lines back together.
                SoundAsBase64 = Base64.encodeToString(bytes, Base64.DEFAULT);

            } catch (Exception e) {
                e.printStackTrace();

            } finally {
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
                if (connection != null)
                    connection.disconnect();
            }
            Log.e("DownloadSound doing", "end");
            return null;
        }


        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
          Log.e("DownloadSound onPost", "start");
            // An empty buffer means the download failed, so the error toast is shown and no save
            // is started.
            if (TextUtils.isEmpty(SoundAsBase64)) {
                Log.e("DownloadSound", "SoundAsBase64 is empty");
                Toast.makeText(context, "خطای حین دانلود", Toast.LENGTH_LONG).show();
                mprogress.dismiss();
                return;
            }


            Log.e("DownloadSound onPost", "1   " + SoundAsBase64.length());
            if (SoundAsBase64.length() > 0) {

                // SaveData reads the shared static buffer, so it has to start now, before another
                // download can replace the content.
                SaveData savedata = new SaveData(context);
                HashMap<String, String> h = new HashMap<String, String>();
                h.put("soundId", ItemId);
                h.put("cRow", CurrentRow);
                savedata.execute(h);
            }


            // doInBackground returns null on every path, so this branch depends only on that
            // return value and shows the success toast.
            if (s != null) {
                Toast.makeText(context, "خطای حین دانلود", Toast.LENGTH_LONG).show();
                mprogress.dismiss();
            } else {
                Toast.makeText(context, "دانلود با موفقیت به اتمام رسید", Toast.LENGTH_SHORT).show();
                mprogress.dismiss();
            }


        }

        /**
         * Same as SaveData's helper: creates "FolderName" on mounted external storage when it is
         * missing.
         */
        private void filechache() {

            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                File chachefile = new File(Environment
                        .getExternalStorageDirectory(), "FolderName");
                if (!chachefile.exists()) {
                    chachefile.mkdirs();
                }
            }

        }
    }
    /**
     * Asks the server whether the item at Position has been bought. A "true" reply records the
     * purchase locally and turns the button to download, a "false" reply opens the purchase page,
     * and no reply shows an error.
     */
    public class CheckPurchase extends AsyncTask<HashMap<String, String>, Integer, String> {

        Context context;
        public ProgressDialog mprogress;
        String ItemId;
        int Position;
        /**
         * Position is used to index both groups and the per-row arrays, so it must be a valid row
         * position.
         */
        public  CheckPurchase (Context cont,int i){
            Log.e("DownloadSound","Connstract");
            this.context = cont;
            this.Position=i;
            mprogress = new ProgressDialog(context);
            mprogress.setMessage("لطفا صبر کنید");
            mprogress.setIndeterminate(true);
            mprogress.setCancelable(true);
            mprogress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.e("DownloadSound","pre");
            mprogress.show();
        }

        @Override
        protected String doInBackground(HashMap<String, String>... strings) {
            Log.e("DownloadBook", "Doin");
            InputStream input = null;
            HttpURLConnection connection = null;
            try {

                // coonect to server
                URL url = null;
                StringBuilder sbParams = new StringBuilder();
                int i = 0;
                for (String key : strings[0].keySet()) {
                    try {
                        if (i != 0) sbParams.append("&");
                        sbParams.append(key).append("=").append(URLEncoder.encode(strings[0].get(key), "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    i++;
                }

                ItemId=strings[0].get("soundId");

                url= new URL("http://media.example/app/CheckBoughting.php");

                connection = (HttpURLConnection) url.openConnection();
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Accept-Charset", "UTF-8");


                connection.setReadTimeout(20000);
                connection.setConnectTimeout(30000);
                connection.connect();
                String paramsString = sbParams.toString();
                DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
                wr.writeBytes(paramsString);
                wr.flush();
                wr.close();

                input = connection.getInputStream();

                BufferedReader reader = new BufferedReader(new InputStreamReader(input));
                StringBuilder result = new StringBuilder();

                String line;
                while ((line = reader.readLine()) != null) {
                    result.append(line);

                }

                // The reply lines are joined with no separators, so a reply of "true" followed by
                // a newline still compares equal to "true".
                return result.toString();
            } catch (Exception e) {
                e.printStackTrace();

            } finally {
                try {
                    if (input != null)
                        input.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }

                if (connection != null)
                    connection.disconnect();
            }
            // Reached only after an exception, and onPostExecute shows the error toast for it.
            return null;
        }


        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            Log.e("new purchas", "Post" + s);
            mprogress.dismiss();
            if (s == null) {
                Toast.makeText(context, "خطای در ثبت، در صورتی که خرید شما ثبت نشده با پشتیبانی تماس بگیرید", Toast.LENGTH_LONG).show();
            } else if (s.equals("true")) {
                SQLi_DBHelper sdb = new SQLi_DBHelper(context);
                HashMap<String, String> h = new HashMap<String, String>();
                // The purchase record is built from the group at Position and this adapter's
                // subject, using the same columns SelectBoughtedItem fills.
                h.put("itemId", groups.get(Position).GetId() );
                h.put("type", "sound");
                h.put("date", String.valueOf(5));
                h.put("price", groups.get(Position).GetPrice() );
                h.put("subject", soundSubject);
                if(sdb.Insert("boughteditem",h)){Log.e("Purcchase", "save to table");
                }else
                { Log.e("Purcchase", "ERROR: dont save to table");  }

                // This matches what a rebind would show for a bought item that is not yet
                // downloaded, so the next click starts a download.
                isBoghted[Position]=true;
                btnShop[Position].setText("دانلود");


            } else if (s.equals("false")) {
                // The stored id is used only for the user lookup; the posted userId comes from
                // field 0 of the user row.
                String  userId = context.getSharedPreferences("UserData" ,activity.MODE_PRIVATE).getString("userId","");
                SQLi_DBHelper db = new SQLi_DBHelper(context);
                List<String> lst = db.Select("select * from user where id =" + userId);

                // Same field layout as in NetCheck: field 0 is the user id, field 3 the phone and
                // field 4 the email, so the row needs at least five '#' fields.
                String postData = "userId=" + lst.get(0).split("#")[0] + "&itemId=" + groups.get(Position).GetId() + "&type=sound&subject=" + soundSubject.trim() + "&price=" + groups.get(Position).GetPrice() + "&info=خرید کتاب : " + groups.get(Position).GetName() + "&email=" + lst.get(0).split("#")[4] + "&phone=" + lst.get(0).split("#")[3];
                Intent browserIntent = new Intent(context, inAppWebBrowser.class);
                Log.e("WEbView", "PostData" + postData);
                browserIntent.putExtra("postData", postData);
                context.startActivity(browserIntent);
            }


        }
    }
}
