/*
 * Shows up to fourteen sound subjects as image-and-label buttons and opens ListOfSounds for the
 * one touched. onCreateView reads the sound subjects from the local database as '#'-joined rows,
 * sorts them by their fourth field and copies them into the static Subjects list. It then calls
 * Enable once per row to show the matching slot. Each slot's touch listener reads Subjects at
 * index slot minus one, so the order of Subjects must match the slot numbers. The inner
 * SelectSubjects task posts form parameters to a remote script and appends the '*'-separated rows
 * it gets back to the same Subjects list.
 */
package com.norbevia.mahboob;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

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
import java.sql.SQLDataException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Slot views come in pairs numbered 1 to 14, matching the ids imgVoiceN and txtVoiceN in
 * fragment_sound. Each pair stays null until Enable fills it.
 */
public class SoundFragment extends Fragment {
    /**
     * The layout inflated by the latest onCreateView. Enable looks up every slot view in it, so it
     * must be set before Enable runs. Being static, it is shared by all instances.
     */
    public static View page;
    public ImageView imgVoice1=null;
    /**
     * The label fields are static, unlike the image fields, so the last fragment to enable a slot
     * owns the label that other code can reach through the class.
     */
    public static TextView etxtVoice1 =null;
    public ImageView imgVoice2=null;
    public static TextView etxtVoice2 =null;
    public ImageView imgVoice3=null;
    public static TextView etxtVoice3 =null;
    public ImageView imgVoice4=null;
    public static TextView etxtVoice4 =null;
    public ImageView imgVoice5=null;
    public static TextView etxtVoice5 =null;
    public ImageView imgVoice6=null;
    public static TextView etxtVoice6 =null;
    public ImageView imgVoice7=null;
    public static TextView etxtVoice7 =null;
    public ImageView imgVoice8=null;
    public static TextView etxtVoice8 =null;
    public ImageView imgVoice9=null;
    public static TextView etxtVoice9 =null;
    public ImageView imgVoice10=null;
    public static TextView etxtVoice10 =null;
    public ImageView imgVoice11=null;
    public static TextView etxtVoice11 =null;
    public ImageView imgVoice12=null;
    public static TextView etxtVoice12 =null;
    public ImageView imgVoice13=null;
    public static TextView etxtVoice13 =null;
    public ImageView imgVoice14=null;
    public static TextView etxtVoice14 =null;
    /**
     * Loaded in onCreateView before the slot loop, because each Enable case applies it to the
     * label.
     */
    private Typeface tf;
    /**
     * Rows in sorted slot order: index 0 feeds slot 1 and index 13 feeds slot 14. onCreateView
     * replaces it with a new list each time. The listeners read it when touched, not when created,
     * so they see whatever list is current.
     */
    public static List<String> Subjects=null;
    /**
     * The Cols values index a '#'-split row: 0 is the first field, 1 the title shown and sent as
     * "title", 2 the text sent as "info". The literal 3 used by the sort is the fourth field. pr
     * is dismissed at the end of SelectSubjects.
     */
    ProgressDialog pr;int ColsId =0,ColsTitle =1,ColsInfo =2,ColsEnable=3;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    /**
     * Builds the slot page from local data. If any step throws (database, sort, font, inflate), it
     * logs the error and returns null, so the fragment gets no view.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try{
            Context mContext=getContext();
            // A new helper is made on each view creation and is used only for the single query
            // below.
            SQLi_DBHelper sdb=new SQLi_DBHelper (mContext);
            // Keeps sound-type subjects whose id also appears in itemsubjects with type sound, so
            // subjects with no sound items are left out. The selected column order (id, title,
            // info, priority) is what the '#' indexes rely on. With no wildcards, SQLite's LIKE
            // acts as an ASCII case-insensitive equality here.
            List<String>SoundSub=sdb.Select("select id,title,info,priority from subjects where type like 'sound' and id in (select subjectId from itemsubjects where type like 'sound')");
            // Sorting subjects list
            Collections.sort(SoundSub, new Comparator<String>() {
                // Compares the fourth '#'-field as integers, ascending. For priorities "10", "2"
                // and "5" the order becomes 2, 5, 10, not the string order "10", "2", "5". A
                // non-numeric field throws NumberFormatException, which reaches the outer catch.
                // Collections.sort is stable, so equal priorities keep the query's order.
                public int compare(String o1, String o2) {
                    if (Integer.valueOf(o1.split("#")[3]) > Integer.valueOf(o2.split("#")[3]))
                        return 1;
                    else if (Integer.valueOf(o1.split("#")[3]) < Integer.valueOf(o2.split("#")[3]))
                        return -1;
                    else
                        return 0;
                }
            });
            // A fresh list per view creation. Rows are added only in the loop below, in sorted
            // order.
            Subjects=new ArrayList<String>();
            // createFromAsset throws if the font asset is missing, which ends in the catch and a
            // null view.
            tf =  Typeface.createFromAsset(getActivity().getAssets(), "fonts/Yekan.ttf");
            // Passing false for attachToRoot returns the layout itself. The fragment manager
            // attaches it to the container.
            page = inflater.inflate(R.layout.fragment_sound, container, false);
            // The i<=13 bound caps the page at fourteen slots. Rows after the fourteenth are
            // neither added to Subjects nor shown.
            for (int i=0;i<SoundSub.size() && i<=13;i++)
            {
                // An empty row is not added and no slot is enabled for it.
                if (SoundSub.get(i).length()>0) {
                    Subjects.add(SoundSub.get(i));
                    // Slot numbers start at 1, so the first sorted row fills slot 1. The label
                    // text is the title field of the row just added.
                    Enable(i + 1,Subjects.get(i).split("#")[ColsTitle]);
                }
            }
            return page;
        }
        catch (Exception ex){
            // The error goes to the log in several entries: a header, the stack trace, a
            // separator, then the message under tag "SF".
            Log.e("SF Activity error:", "Message : ");
            ex.printStackTrace();
            Log.e("SF Activity error:", ".............................");
            Log.e("SF", ex.getMessage());
            return null;
        }
    }

    /**
     * Shows slot i with label t. It finds the slot's views in page, attaches that slot's touch
     * listener, and makes both views visible. Values of i outside 1 to 14 match no case and do
     * nothing. It needs page and tf set first, as onCreateView does. Any exception is logged and
     * that slot is left as the layout defined it.
     */
    private void Enable(int i,String t)
    {
        try {
            switch (i){
                // Every slot sets its text, typeface and visibility here and attaches its listener.
                case 1:imgVoice1=(ImageView)page.findViewById(R.id.imgVoice1);etxtVoice1 =(TextView)page.findViewById(R.id.txtVoice1);
                    etxtVoice1.setText(t);etxtVoice1.setTypeface(tf);
                    // In case 1 the listener is attached last. In the other cases it is attached
                    // first. Each case still ends with both views visible.
                    imgVoice1.setVisibility(View.VISIBLE);etxtVoice1.setVisibility(View.VISIBLE);imgVoice1.setOnTouchListener(imgVoice1OnToch());break;
                case 2:imgVoice2=(ImageView)page.findViewById(R.id.imgVoice2);etxtVoice2 =(TextView)page.findViewById(R.id.txtVoice2);
                    // From here on, the listener, text, typeface and visibility steps run in the
                    // same order for every slot up to 14.
                    imgVoice2.setOnTouchListener(imgVoice2OnToch());etxtVoice2.setText(t);etxtVoice2.setTypeface(tf);
                    imgVoice2.setVisibility(View.VISIBLE);etxtVoice2.setVisibility(View.VISIBLE);break;
                case 3:imgVoice3=(ImageView)page.findViewById(R.id.imgVoice3);etxtVoice3 =(TextView)page.findViewById(R.id.txtVoice3);
                    imgVoice3.setOnTouchListener(imgVoice3OnToch());etxtVoice3.setText(t);etxtVoice3.setTypeface(tf);
                    imgVoice3.setVisibility(View.VISIBLE);etxtVoice3.setVisibility(View.VISIBLE);break;
                case 4:imgVoice4=(ImageView)page.findViewById(R.id.imgVoice4);etxtVoice4 =(TextView)page.findViewById(R.id.txtVoice4);
                    imgVoice4.setOnTouchListener(imgVoice4OnToch());etxtVoice4.setText(t);etxtVoice4.setTypeface(tf);
                    imgVoice4.setVisibility(View.VISIBLE);etxtVoice4.setVisibility(View.VISIBLE);break;
                case 5:imgVoice5=(ImageView)page.findViewById(R.id.imgVoice5);etxtVoice5 =(TextView)page.findViewById(R.id.txtVoice5);
                    imgVoice5.setOnTouchListener(imgVoice5OnToch());etxtVoice5.setText(t);etxtVoice5.setTypeface(tf);
                    imgVoice5.setVisibility(View.VISIBLE);etxtVoice5.setVisibility(View.VISIBLE);break;
                case 6:imgVoice6=(ImageView)page.findViewById(R.id.imgVoice6);etxtVoice6 =(TextView)page.findViewById(R.id.txtVoice6);
                    imgVoice6.setOnTouchListener(imgVoice6OnToch());etxtVoice6.setText(t);etxtVoice6.setTypeface(tf);
                    imgVoice6.setVisibility(View.VISIBLE);etxtVoice6.setVisibility(View.VISIBLE);break;
                case 7:imgVoice7=(ImageView)page.findViewById(R.id.imgVoice7);etxtVoice7 =(TextView)page.findViewById(R.id.txtVoice7);
                    imgVoice7.setOnTouchListener(imgVoice7OnToch());etxtVoice7.setText(t);etxtVoice7.setTypeface(tf);
                    imgVoice7.setVisibility(View.VISIBLE);etxtVoice7.setVisibility(View.VISIBLE);break;
                case 8:imgVoice8=(ImageView)page.findViewById(R.id.imgVoice8);etxtVoice8 =(TextView)page.findViewById(R.id.txtVoice8);
                    imgVoice8.setOnTouchListener(imgVoice8OnToch());etxtVoice8.setText(t);etxtVoice8.setTypeface(tf);
                    imgVoice8.setVisibility(View.VISIBLE);etxtVoice8.setVisibility(View.VISIBLE);break;
                case 9:imgVoice9=(ImageView)page.findViewById(R.id.imgVoice9);etxtVoice9 =(TextView)page.findViewById(R.id.txtVoice9);
                    imgVoice9.setOnTouchListener(imgVoice9OnToch());etxtVoice9.setText(t);etxtVoice9.setTypeface(tf);
                    imgVoice9.setVisibility(View.VISIBLE);etxtVoice9.setVisibility(View.VISIBLE);break;
                case 10:imgVoice10=(ImageView)page.findViewById(R.id.imgVoice10);etxtVoice10 =(TextView)page.findViewById(R.id.txtVoice10);
                    imgVoice10.setOnTouchListener(imgVoice10OnToch());etxtVoice10.setText(t);etxtVoice10.setTypeface(tf);
                    imgVoice10.setVisibility(View.VISIBLE);etxtVoice10.setVisibility(View.VISIBLE);break;
                case 11:imgVoice11=(ImageView)page.findViewById(R.id.imgVoice11);etxtVoice11 =(TextView)page.findViewById(R.id.txtVoice11);
                    imgVoice11.setOnTouchListener(imgVoice11OnToch());etxtVoice11.setText(t);etxtVoice11.setTypeface(tf);
                    imgVoice11.setVisibility(View.VISIBLE);etxtVoice11.setVisibility(View.VISIBLE);break;
                case 12:imgVoice12=(ImageView)page.findViewById(R.id.imgVoice12);etxtVoice12 =(TextView)page.findViewById(R.id.txtVoice12);
                    imgVoice12.setOnTouchListener(imgVoice12OnToch());etxtVoice12.setText(t);etxtVoice12.setTypeface(tf);
                    imgVoice12.setVisibility(View.VISIBLE);etxtVoice12.setVisibility(View.VISIBLE);break;
                case 13:imgVoice13=(ImageView)page.findViewById(R.id.imgVoice13);etxtVoice13 =(TextView)page.findViewById(R.id.txtVoice13);
                    imgVoice13.setOnTouchListener(imgVoice13OnToch());etxtVoice13.setText(t);etxtVoice13.setTypeface(tf);
                    imgVoice13.setVisibility(View.VISIBLE);etxtVoice13.setVisibility(View.VISIBLE);break;
                case 14:imgVoice14=(ImageView)page.findViewById(R.id.imgVoice14);etxtVoice14 =(TextView)page.findViewById(R.id.txtVoice14);
                    imgVoice14.setOnTouchListener(imgVoice14OnToch());etxtVoice14.setText(t);etxtVoice14.setTypeface(tf);
                    // Slot 14 is the highest any caller reaches, because onCreateView's loop stops
                    // at index 13.
                    imgVoice14.setVisibility(View.VISIBLE);etxtVoice14.setVisibility(View.VISIBLE);break;
            }
        }
        catch (Exception ex)
        {
            // Failures here do not reach onCreateView's catch, so the rest of the slots are still
            // enabled.
            Log.e("enable error", ex.getMessage());
        }
    }

    /**
     * Listener for slot 1, reading Subjects index 0.
     */
    private View.OnTouchListener imgVoice1OnToch(){
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On ACTION_DOWN it starts ListOfSounds with the row's title, the slot number as
                // SubjectImageNumber, and the row's info. ACTION_UP restores the normal drawable.
                // Other actions, such as moves, do nothing.
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        Intent i = new Intent(getContext(), ListOfSounds.class);
                        // Subjects is read at touch time. If onCreateView has since rebuilt the
                        // list, this reads the new row 0.
                        i.putExtra("title",Subjects.get(0).split("#")[ColsTitle]);
                        i.putExtra("SubjectImageNumber", 1);
                        i.putExtra("info",Subjects.get(0).split("#")[ColsInfo]);
                        startActivity(i);
                        break;
                    case MotionEvent.ACTION_UP:
                        imgVoice1.setImageResource(R.drawable.v1);
                        break;
                }
                // Returning true consumes ACTION_DOWN. On Android this is what keeps the later
                // ACTION_UP coming to this listener, so the image reset below depends on it.
                return true;
            }
        };
    }
    /**
     * Slot 2 listener. It shows the pressed drawable and launches on the press itself, reading
     * Subjects index 1.
     */
    private View.OnTouchListener imgVoice2OnToch(){
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        // The image is swapped before the activity starts, so the pressed look is
                        // set even though the launch happens on press.
                        imgVoice2.setImageResource(R.drawable.v2_onpress);
                        Intent i = new Intent(getContext(), ListOfSounds.class);
                        i.putExtra("title",Subjects.get(1).split("#")[ColsTitle]);
                        // SubjectImageNumber carries the slot number, not the database id. Here it
                        // is 2, one more than the Subjects index 1 used above.
                        i.putExtra("SubjectImageNumber", 2);
                        i.putExtra("info",Subjects.get(1).split("#")[ColsInfo]);
                        startActivity(i);

                        break;
                    case MotionEvent.ACTION_UP:
                        imgVoice2.setImageResource(R.drawable.v2);
                        break;
                }
                return true;
            }
        };
    }
    /**
     * Slot 3 listener, using Subjects index 2 and SubjectImageNumber 3.
     */
    private View.OnTouchListener imgVoice3OnToch(){
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        imgVoice3.setImageResource(R.drawable.v3_onpress);
                        Intent i = new Intent(getContext(), ListOfSounds.class);
                        i.putExtra("title",Subjects.get(2).split("#")[ColsTitle]);
                        i.putExtra("SubjectImageNumber", 3);
                        i.putExtra("info",Subjects.get(2).split("#")[ColsInfo]);
                        startActivity(i);
                        break;
                    case MotionEvent.ACTION_UP:
                        imgVoice3.setImageResource(R.drawable.v3);
                        break;
                }
                // Consuming the whole gesture means no click listener on the view would also fire.
                return true;
            }
        };
    }
    /**
     * Slot 4 listener. Pressing shows v4_onpress and opens the subject at Subjects index 3.
     * Releasing shows v4 again.
     */
    private View.OnTouchListener imgVoice4OnToch(){
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        imgVoice4.setImageResource(R.drawable.v4_onpress);
                        Intent i = new Intent(getContext(), ListOfSounds.class);
                        i.putExtra("title",Subjects.get(3).split("#")[ColsTitle]);
                        i.putExtra("SubjectImageNumber", 4);
                        i.putExtra("info",Subjects.get(3).split("#")[ColsInfo]);
                        startActivity(i);
                        break;
                    case MotionEvent.ACTION_UP:
                        imgVoice4.setImageResource(R.drawable.v4);
                        break;
                }
                return true;
            }
        };
    }
    /**
     * Slot 5 listener, using Subjects index 4. A touch that ends in ACTION_CANCEL matches neither
     * case, so the pressed drawable stays.
     */
    private View.OnTouchListener imgVoice5OnToch(){
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        imgVoice5.setImageResource(R.drawable.v5_onpress);
                        Intent i = new Intent(getContext(), ListOfSounds.class);
                        i.putExtra("title",Subjects.get(4).split("#")[ColsTitle]);
                        i.putExtra("SubjectImageNumber", 5);
                        i.putExtra("info",Subjects.get(4).split("#")[ColsInfo]);
                        startActivity(i);
                        break;
                    case MotionEvent.ACTION_UP:
                        imgVoice5.setImageResource(R.drawable.v5);
                        break;
                }
                return true;
            }
        };
    }
    /**
     * Slot 6 listener, using Subjects index 5 and the v6 drawable pair.
     */
    private View.OnTouchListener imgVoice6OnToch(){
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        imgVoice6.setImageResource(R.drawable.v6_onpress);
                        Intent i = new Intent(getContext(), ListOfSounds.class);
                        i.putExtra("title",Subjects.get(5).split("#")[ColsTitle]);
                        i.putExtra("SubjectImageNumber", 6);
                        i.putExtra("info",Subjects.get(5).split("#")[ColsInfo]);
                        startActivity(i);
                        break;
                    case MotionEvent.ACTION_UP:
                        imgVoice6.setImageResource(R.drawable.v6);
                        break;
                }
                return true;
            }
        };
    }
    /**
     * Slot 7 listener. It reads Subjects index 6 and passes 7 as SubjectImageNumber.
     */
    private View.OnTouchListener imgVoice7OnToch(){
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        imgVoice7.setImageResource(R.drawable.v7_onpress);
                        Intent i = new Intent(getContext(), ListOfSounds.class);
                        i.putExtra("title",Subjects.get(6).split("#")[ColsTitle]);
                        i.putExtra("SubjectImageNumber", 7);
                        i.putExtra("info",Subjects.get(6).split("#")[ColsInfo]);
                        startActivity(i);
                        break;
                    case MotionEvent.ACTION_UP:
                        imgVoice7.setImageResource(R.drawable.v7);
                        break;
                }
                return true;
            }
        };
    }
    /**
     * Slot 8 listener, using Subjects index 7.
     */
    private View.OnTouchListener imgVoice8OnToch(){
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        imgVoice8.setImageResource(R.drawable.v8_onpress);
                        Intent i = new Intent(getContext(), ListOfSounds.class);
                        i.putExtra("title",Subjects.get(7).split("#")[ColsTitle]);
                        i.putExtra("SubjectImageNumber", 8);
                        i.putExtra("info",Subjects.get(7).split("#")[ColsInfo]);
                        startActivity(i);
                        break;
                    case MotionEvent.ACTION_UP:
                        imgVoice8.setImageResource(R.drawable.v8);
                        break;
                }
                return true;
            }
        };
    }
    /**
     * Slot 9 listener, using Subjects index 8. Title and info come from fields 1 and 2 of that
     * row.
     */
    private View.OnTouchListener imgVoice9OnToch(){
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        imgVoice9.setImageResource(R.drawable.v9_onpress);
                        Intent i = new Intent(getContext(), ListOfSounds.class);
                        i.putExtra("title",Subjects.get(8).split("#")[ColsTitle]);
                        i.putExtra("SubjectImageNumber", 9);
                        i.putExtra("info",Subjects.get(8).split("#")[ColsInfo]);
                        startActivity(i);
                        break;
                    case MotionEvent.ACTION_UP:
                        imgVoice9.setImageResource(R.drawable.v9);
                        break;
                }
                return true;
            }
        };
    }
    /**
     * Slot 10 listener, using Subjects index 9 and the v10 drawable pair.
     */
    private View.OnTouchListener imgVoice10OnToch(){
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        imgVoice10.setImageResource(R.drawable.v10_onpress);
                        Intent i = new Intent(getContext(), ListOfSounds.class);
                        i.putExtra("title",Subjects.get(9).split("#")[ColsTitle]);
                        i.putExtra("SubjectImageNumber", 10);
                        i.putExtra("info",Subjects.get(9).split("#")[ColsInfo]);
                        startActivity(i);
                        break;
                    case MotionEvent.ACTION_UP:
                        imgVoice10.setImageResource(R.drawable.v10);
                        break;
                }
                return true;
            }
        };
    }
    /**
     * Slot 11 listener, using Subjects index 10.
     */
    private View.OnTouchListener imgVoice11OnToch(){
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        imgVoice11.setImageResource(R.drawable.v11_onpress);
                        Intent i = new Intent(getContext(), ListOfSounds.class);
                        i.putExtra("title",Subjects.get(10).split("#")[ColsTitle]);
                        i.putExtra("SubjectImageNumber", 11);
                        i.putExtra("info",Subjects.get(10).split("#")[ColsInfo]);
                        startActivity(i);
                        break;
                    case MotionEvent.ACTION_UP:
                        imgVoice11.setImageResource(R.drawable.v11);
                        break;
                }
                return true;
            }
        };
    }
    /**
     * Slot 12 listener, using Subjects index 11.
     */
    private View.OnTouchListener imgVoice12OnToch(){
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        imgVoice12.setImageResource(R.drawable.v12_onpress);
                        Intent i = new Intent(getContext(), ListOfSounds.class);
                        i.putExtra("title",Subjects.get(11).split("#")[ColsTitle]);
                        i.putExtra("SubjectImageNumber", 12);
                        i.putExtra("info",Subjects.get(11).split("#")[ColsInfo]);
                        startActivity(i);
                        break;
                    case MotionEvent.ACTION_UP:
                        imgVoice12.setImageResource(R.drawable.v12);
                        break;
                }
                return true;
            }
        };
    }
    /**
     * Slot 13 listener, using Subjects index 12.
     */
    private View.OnTouchListener imgVoice13OnToch(){
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        imgVoice13.setImageResource(R.drawable.v13_onpress);
                        Intent i = new Intent(getContext(), ListOfSounds.class);
                        i.putExtra("title",Subjects.get(12).split("#")[ColsTitle]);
                        i.putExtra("SubjectImageNumber", 13);
                        i.putExtra("info",Subjects.get(12).split("#")[ColsInfo]);
                        startActivity(i);
                        break;
                    case MotionEvent.ACTION_UP:
                        imgVoice13.setImageResource(R.drawable.v13);
                        break;
                }
                return true;
            }
        };
    }
    /**
     * Slot 14 listener, the last slot, using Subjects index 13. It is attached only when the
     * sorted query gives at least fourteen rows.
     */
    private View.OnTouchListener imgVoice14OnToch(){
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        imgVoice14.setImageResource(R.drawable.v14_onpress);
                        Intent i = new Intent(getContext(), ListOfSounds.class);
                        i.putExtra("title",Subjects.get(13).split("#")[ColsTitle]);
                        i.putExtra("SubjectImageNumber", 14);
                        i.putExtra("info",Subjects.get(13).split("#")[ColsInfo]);
                        startActivity(i);
                        break;
                    case MotionEvent.ACTION_UP:
                        imgVoice14.setImageResource(R.drawable.v14);
                        break;
                }
                return true;
            }
        };
    }

    /**
     * Background task that posts the first HashMap argument as form fields and appends each
     * '*'-separated row of the reply to the enclosing fragment's Subjects. As an inner class, it
     * uses that fragment's Subjects and pr. Callers must pass at least one map, because only
     * params[0] is read.
     */
    public class SelectSubjects extends AsyncTask<HashMap<String,String>,Void,Void> {
        /**
         * Both callbacks only defer to AsyncTask. All work and cleanup happen in doInBackground.
         */
        @Override protected  void onPreExecute(){super.onPreExecute();}
        @Override protected void onPostExecute(Void aVoid){super.onPostExecute(aVoid);}
        @Override protected Void doInBackground(HashMap<String, String>... params) {
            try {
                // Keeps the full reply text so it can be used as the exception message when the
                // reply has no rows.
                String Result = "";
                StringBuilder sbParams = new StringBuilder();
                int i = 0;
                // Joins pairs as key=value with '&' only between them, using the counter. For
                // example, a map holding type=sound and id=4 gives "type=sound&id=4" or
                // "id=4&type=sound", because HashMap order is unspecified. Only values are
                // URL-encoded, and keys are written as given.
                for (String key : params[0].keySet()) {
                    try {
                        if (i != 0) {
                            sbParams.append("&");
                        }
                        sbParams.append(key).append("=").append(URLEncoder.encode(params[0].get(key), "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        // UTF-8 is always supported, so this catch only satisfies the checked
                        // exception. The counter still advances for that key.
                        e.printStackTrace();
                    }
                    i++;
                }
                HttpURLConnection conn = null;
                try {
                    String url = "http://subjects.example/app/selectSubject.php";
                    URL urlObj = new URL(url);
                    conn = (HttpURLConnection) urlObj.openConnection();
                    // setDoOutput(true) allows a request body. Together with POST, this sends the
                    // joined parameters as the body.
                    conn.setDoOutput(true);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Accept-Charset", "UTF-8");
                    // Read timeout is 20 s and connect timeout is 30 s, both in milliseconds.
                    // Exceeding either throws and is logged by the catch below.
                    conn.setReadTimeout(20000);
                    conn.setConnectTimeout(30000);
                    conn.connect();
                    String paramsString = sbParams.toString();
                    DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                    // writeBytes writes only the low byte of each char. Percent-encoded values are
                    // ASCII, so they pass through unchanged.
                    wr.writeBytes(paramsString);
                    wr.flush();
                    wr.close();
                } catch (Exception e) {
                    // A failure here is only logged. The read below still runs and, with no usable
                    // connection, throws into the catches that follow.
                    Log.e("LoadSubjects", e.getMessage());
                    e.printStackTrace();
                }
                try {
                    // readLine drops line breaks, so a reply sent over several lines is joined
                    // into one string before splitting.
                    InputStream in = new BufferedInputStream(conn.getInputStream());
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                    StringBuilder result = new StringBuilder();
                    String line = null;
                    while ((line = reader.readLine()) != null)
                        result.append(line);
                    Result = new String(result);
                    // Needs both a '*' and a '#' at a position past 0. The reply
                    // "3#Rain#x#1*4#Sea#y#2*" gives two rows. An empty reply, or one starting with
                    // '*', counts as no data.
                    if (result.toString().indexOf("*") > 0 && result.toString().indexOf("#") > 0) {
                        // Empty pieces, for example from "**", are skipped, so only non-empty rows
                        // reach Subjects.
                        String[] ss = result.toString().split("\\*");
                        for (String s : ss)
                            if (s.length() > 0)
                                Subjects.add(s);

                    } else
                        throw new SQLDataException(Result);
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Disconnecting in finally releases the connection whether the reply parsed,
                    // held no rows or failed to read.
                    if (conn != null) conn.disconnect();
                }

            } catch (Exception ex) {
                // Also catches a NullPointerException from the read when conn stayed null after a
                // failed open.
                Log.e("LoadSubject", ex.getMessage());
            }
            // Marks the task cancelled. By AsyncTask's contract, onCancelled then runs instead of
            // onPostExecute.
            cancel(true);
            pr.dismiss();
            // The task returns no value. Its only output is the rows appended to Subjects.
            return null;
        }
    }
}
