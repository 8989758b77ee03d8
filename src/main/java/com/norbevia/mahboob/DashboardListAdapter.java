/*
 * Fills a dashboard list with one row per subject title, and each row shows only the items of that
 * subject that appear in the boughteditem table. getView picks a sound or book layout from the
 * parallel type list, resets the row's widgets, stores them in static arrays under the row
 * position, and starts a background task for that row. Each task loads the subject's items into
 * Items and then cancels itself, so its onCancelled step runs on the main thread. That step
 * filters the items against the bought ids and binds the result only if the row's view still
 * carries that row's tag.
 */
package com.norbevia.mahboob;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * All per-row state lives in static fields, so a new adapter replaces the arrays and player
 * widgets seen by any earlier instance and by tasks still running.
 */
public class DashboardListAdapter extends ArrayAdapter<String> implements View.OnClickListener {

    static Context mContext;
     static ArrayList<String> subject;
    private static class ViewHolder {
    }
    /**
     * Arrays indexed by row position; the constructor sizes them to the subject count, so they
     * cover positions 0 to size-1 of the list passed in.
     */
    static  ExpandableListView[] expList;
    static ImageView[] imgMore;
    static TextView[] txtTitle ;
    static Activity  mActivity;
    /**
     * Column positions within a '#'-separated subjects row returned by Select; of these only
     * ColsInfo is read, to pass the info column to the sound list screen.
     */
    int ColsId = 0 ;
    int ColsTitle = 1;
    int ColsInfo = 2 ;
    int ColsEnable=3;
    /**
     * Items holds each row's raw query rows for its subject, written by doInBackground;
     * groupsOfItem holds the bought subset that onCancelled builds from it.
     */
    static ArrayList<String>[]  Items ;
    static ArrayList<Group>[]  groupsOfItem ;
    static RecyclerView[] recyclerView ;
    static ArrayList<String> subjectType;
    /**
     * Shared player widgets, handed as they are to each sound row's expandable list adapter.
     */
    public static MediaPlayer MPList;
    public static SeekBar seekBar ;
    public static ImageView imgShare;
    public static TextView txtTrackName;
    public static TextView txtTime ;
    RelativeLayout rlPlayer ;

    /**
     * subject and SubjectType are parallel lists: entry i of SubjectType decides the layout and
     * the queries for title i. The per-row arrays are reallocated here.
     */
    public DashboardListAdapter(ArrayList<String> subject , ArrayList<String> SubjectType,Context context ,
                                Activity activity , MediaPlayer m , SeekBar s , TextView tn , TextView ti ,
                                ImageView i , RelativeLayout r) {
        super(context, R.layout.list_book2, subject);
        mContext = context;
        expList = new ExpandableListView[subject.size()];
        imgMore =new ImageView[subject.size()];
        txtTitle = new TextView[subject.size()];
        Items = new ArrayList[subject.size()];
        groupsOfItem = new ArrayList[subject.size()];
        recyclerView = new RecyclerView[subject.size()];
        this.subject = subject ;
        this.subjectType = SubjectType ;
        mActivity = activity ;
        MPList= m;
        seekBar=s;
        txtTrackName =tn ;
        txtTime = ti;
        imgShare=i;
        rlPlayer=r;
    }

    // Doubles single quotes so a value can be placed inside an SQL string literal.
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    @Override
    public int getCount() {
        return subject.size();
    }

    // Sound rows and book rows have their own layouts, so a recycled row is only handed to a row
    // of its own type.
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Any type other than "sound", such as science or poem, gets the book layout, matching the
        // branch in getView.
        return subjectType.get(position).equals("sound") ? 0 : 1;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public View getView(final int i, View view, ViewGroup parent) {
        // Each call binds position i afresh: the row's widgets are recorded under i and a new
        // loader task starts, so a row that scrolls back into view queries the database again.
        if(subjectType.get(i).equals("sound")) {
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater)
                        mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.list_sound2, null, true);
            }

            Typeface tf = Typeface.createFromAsset(mContext.getAssets(),
                    "fonts/Yekan.ttf");
            // A recycled view may still be stored under its former position, so two positions can
            // reach the same widgets; this is why the tasks compare tags before binding.
            imgMore[i] = (ImageView)view.findViewById(R.id.imgMoreSound2);
            txtTitle[i] = (TextView )view.findViewById(R.id.txtSoundSubject2);
            expList[i] = (ExpandableListView)view.findViewById(R.id.elistVSearchResult2);
            // a recycled view starts empty, like a new one, and remembers the row that it now shows
            expList[i].setAdapter((ExpandableListAdapter) null);
            expList[i].setTag(i);
            txtTitle[i].setText("");
            txtTitle[i].setTypeface(tf);
            imgMore[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the sound list for this subject in bought mode; the info extra is
                    // column ColsInfo of the first sound subjects row whose title matches, so such
                    // a row must exist.
                    Intent intent = new Intent(getContext(), ListOfSounds.class);
                    intent.putExtra("title", subject.get(i));
                    intent.putExtra("SubjectImageNumber", 1);
                    SQLi_DBHelper sdb = new SQLi_DBHelper(mContext);
                    List<String> temp = sdb.Select("select * from subjects where type like 'sound' and title like'" + escapeSql(subject.get(i)) + "'");
                    intent.putExtra("info", temp.get(0).split("#")[ColsInfo]);
                    intent.putExtra("mode", "boughted");
                    mContext.startActivity(intent);
                }
            });
            DashboardListAdapter.SelectSoundsGroupBySubject sg = new SelectSoundsGroupBySubject();
            HashMap<String, String> h = new HashMap<String, String>();
            h.put("subject", subject.get(i));
            h.put("RowIndex", String.valueOf(i));
            // The row index travels as a string in the map and is parsed back in doInBackground.
            sg.execute(h);
        }
        else
        {
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater)
                        mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.list_book2, null, true);
            }
            Typeface tf = Typeface.createFromAsset(mContext.getAssets(),
                    "fonts/Yekan.ttf");
            recyclerView[i] =(RecyclerView) view.findViewById(R.id.DFrvBooks);
            imgMore[i] = (ImageView)view.findViewById(R.id.imgMoreBook2);
            txtTitle[i] = (TextView )view.findViewById(R.id.txtBookSubject2);
            recyclerView[i].setAdapter(null);
            recyclerView[i].setTag(i);
            txtTitle[i].setText("");
            imgMore[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the whole '#'-joined subjects row of the first science or poem
                    // subject with this title to BookSubject, so at least one such row must exist.
                    SQLi_DBHelper db = new SQLi_DBHelper(getContext());
                    List<String> temp = db.Select("select * from subjects where (subjects.type like 'science' or subjects.type like 'poem' ) and title like '" + escapeSql(subject.get(i)) + "'");
                    Intent in = new Intent(mContext, BookSubject.class);
                    in.putExtra("subject", temp.get(0));
                    in.putExtra("mode", "boughted");
                    mContext.startActivity(in);
                }
            });
            txtTitle[i].setTypeface(tf);

            // Books scroll horizontally inside the row; each bind sets a new layout manager on the
            // recycled RecyclerView.
            final LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
          recyclerView[i].setLayoutManager(layoutManager);

            DashboardListAdapter.SelectBooksGroupBySubject sg = new SelectBooksGroupBySubject();
            HashMap<String , String> h = new HashMap<String , String>();
            h.put("subject" , subject.get(i));
            h.put("RowIndex" , String.valueOf(i));
            sg.execute(h);
        }
        return view;
    }

    /**
     * Loads the science and poem books of one row's subject off the main thread, then binds the
     * bought ones to that row's RecyclerView.
     */
    public class SelectBooksGroupBySubject extends AsyncTask<HashMap<String , String> , Void , Void>
    {
        /**
         * Set in doInBackground and read in onCancelled; the defaults remain only if the
         * parameters were never read.
         */
        int CurrentRow =-1;
        String CurrSubject="";
        @Override
        protected void onCancelled() {
            super.onCancelled();
            try {
                SQLi_DBHelper sdb = new SQLi_DBHelper(mContext);
                List<String> BId = sdb.Select("select itemId from boughteditem where (type like 'science' or type like 'poem') and subject like '" + escapeSql(CurrSubject) + "';");

                boolean isBoghted = false;
                // An empty result leaves the row empty, as getView left it; a view bound to another
                // row since is left to that row.
                groupsOfItem[CurrentRow] = new ArrayList<Group>();
                for (String s : Items[CurrentRow]) {
                    isBoghted = false;
                    // Stops at the first bought id equal to the item's first '#' field, so an item
                    // is added once however many times its id is listed.
                    for (int i = 0; i < BId.size() && isBoghted == false; i++) {
                        if (s.split("#")[0].equals(BId.get(i))) {
                            isBoghted = true;
                        }
                    }
                    if (isBoghted == true) {
                        // Field 6 is length(sample): a length of 1200 gives "true" and 0 gives
                        // "false"; a non-numeric value throws into the catch below, and the rest
                        // of the row is skipped.
                        String sampleMode = Integer.parseInt(s.split("#")[6], 10) > 0 ? "true" : "false";
                        Group g;
                        // Maps id, name, info, image (field 3) and price (field 4) into Group; the
                        // file stays empty and the subject image id is 0.
                        g = new Group(s.split("#")[0], s.split("#")[1], s.split("#")[2], "", sampleMode, s.split("#")[3], s.split("#")[4], 0);
                        groupsOfItem[CurrentRow].add(g);
                    }
                }

                // setTag(i) in getView stored a boxed Integer, so equals compares values; a
                // mismatch means this view now shows another position.
                if (groupsOfItem[CurrentRow].size() != 0 && Integer.valueOf(CurrentRow).equals(recyclerView[CurrentRow].getTag())) {
                    Adapter_frag2 recycleAdapter = new Adapter_frag2(mContext, groupsOfItem[CurrentRow], subject.get(CurrentRow), subjectType.get(CurrentRow), 5);
                    recyclerView[CurrentRow].setAdapter(recycleAdapter);
                    recycleAdapter.UpdateItems();
                    txtTitle[CurrentRow].setText(subject.get(CurrentRow));
                }
            }
            catch(Exception e){Log.e("DLA err",e.getMessage());}

        }
        @Override
        protected Void doInBackground(HashMap<String, String>... params) {
            try {
                CurrentRow =Integer.parseInt(params[0].get("RowIndex"));
                CurrSubject  = params[0].get("subject");
                SQLi_DBHelper db = new SQLi_DBHelper(mContext);

                // Fields are read back by position after splitting on '#': 0 id, 1 name, 2 info, 3
                // image, 4 price, 5 type, 6 sample length.
                List<String> temp = db.Select("select sciencebook.id ,sciencebook.name,sciencebook.info,sciencebook.image , prices.price ,'science' AS type ,length(sample) as sample from sciencebook,prices,itemsubjects,subjects " +
                        "where  sciencebook.priceId = prices.id " +
                        "and sciencebook.id = itemsubjects.itemId " +
                        "and subjects.id = itemsubjects.subjectId and subjects.title like '" + escapeSql(params[0].get("subject")) + "' union " +
                        " select poembook.id,poembook.name,poembook.info,poembook.image , prices.price ,'poem' AS type ,length(sample) as sample from poembook,prices,itemsubjects,subjects " +
                        "where  poembook.priceId = prices.id " +
                        "and poembook.id = itemsubjects.itemId " +
                        "and subjects.id = itemsubjects.subjectId and subjects.title like '" + escapeSql(params[0].get("subject")) + "' ");

                Items[CurrentRow] = new ArrayList<String>(temp);

            } catch (Exception e) {
                Log.e("LoadSubject", e.getMessage());
            }
            // Cancelling from inside doInBackground makes AsyncTask call onCancelled on the main
            // thread instead of onPostExecute, and onCancelled is where the results are bound.
            cancel(true);
            return null;
        }
    }

    /**
     * Same two-step load as the book task, for the subject's sounds; the bought sounds go to the
     * row's expandable list.
     */
    public class SelectSoundsGroupBySubject extends AsyncTask<HashMap<String , String> , Void , Void>
    {
        int CurrentRow =-1;
        String CurrSubject="";

        @Override
        protected void onCancelled() {
            super.onCancelled();
            SQLi_DBHelper sdb = new SQLi_DBHelper(mContext);
            List<String> BId = sdb.Select("select itemId from boughteditem where type like 'sound' and subject like '"+escapeSql(CurrSubject)+"';");

            boolean isBoghted = false;
            groupsOfItem[CurrentRow] = new ArrayList<Group>();
            // Keys the bought sounds 0, 1, 2… in query order; if only the second and fifth sounds
            // are bought, they get keys 0 and 1.
            SparseArray<Group> boughtSounds = new SparseArray<Group>();
            int row =0 ;
            for (String s : Items[CurrentRow]) {
                isBoghted = false;
                for (int i = 0; i < BId.size() && isBoghted == false; i++) {
                    if (s.split("#")[0].equals(BId.get(i)))
                    {
                        isBoghted = true;
                    }
                }

                if (isBoghted == true) {
                    Log.e("DLA","CurrentRow="+CurrentRow+"   Sound =" + s);

                    // Sound rows have four fields, with the price at index 3; the file, sample and
                    // image stay empty.
                    groupsOfItem[CurrentRow].add(new Group(s.split("#")[0], s.split("#")[1], s.split("#")[2], "", "","",s.split("#")[3] , 0));
                    // A separate Group is built here, so groupsOfItem and the expandable adapter
                    // hold distinct objects with equal values.
                    boughtSounds.append(row,new Group(s.split("#")[0], s.split("#")[1], s.split("#")[2], "", "","",s.split("#")[3] , 0));
                    row++;
                }

            }
            // Same freshness test as for books, checked against the expandable list's tag.
            if (groupsOfItem[CurrentRow].size() != 0 && Integer.valueOf(CurrentRow).equals(expList[CurrentRow].getTag())) {
                ExpandableListAdapter ExpandListAdapter = new MyExpandableListAdapter(mActivity, boughtSounds, subject.get(CurrentRow),MPList ,
                        seekBar,
                        txtTrackName,
                        txtTime,
                        imgShare,
                        rlPlayer,
                        1);

                expList[CurrentRow].setAdapter(ExpandListAdapter);
                txtTitle[CurrentRow].setText(subject.get(CurrentRow));
            }
        }
        @Override
        protected Void doInBackground(HashMap<String, String>... params) {
            try {
                CurrentRow =Integer.parseInt(params[0].get("RowIndex"));
                CurrSubject  = params[0].get("subject");

                final SQLi_DBHelper db = new SQLi_DBHelper(mContext);

                // Sounds are joined through itemsubjects rows of type sound and ordered by
                // priority, and that order sets the keys in onCancelled.
                List<String> temp = db.Select("select sounds.id,sounds.name,sounds.info , prices.price  from sounds,prices,subjects,itemsubjects " +
                        "where sounds.priceId=prices.id " +
                        "and subjectId=subjects.id " +
                        "and sounds.id = itemId " +
                        "and subjects.title like '"+ escapeSql(CurrSubject) +"' " +
                        "and itemsubjects.type like 'sound' order by sounds.priority;");
                Items[CurrentRow] = new ArrayList<String>(temp);

            } catch (Exception e) {
                Log.e("LoadSubject", e.getMessage());
            }
            cancel(true);
            return null;
        }
    }



}
