/*
 * Collects the bought items from the local database, sound items first and then science and poem
 * items, and reduces them to distinct subject/type pairs. These pairs are held in two parallel
 * lists. The lists, one MediaPlayer and the player views are passed to DashboardListAdapter, which
 * fills the list. The seek bar counts seconds: dragging it seeks the player, and buffering updates
 * fill its secondary progress. The public static fields are reassigned on every onCreateView, so
 * they always refer to the most recent view.
 */
package com.norbevia.mahboob;

import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the bought items grouped by subject and type, with a shared audio player.
 */
public class DashboardFragment extends Fragment {

    ImageView imgPause;
    ImageView imgPlay;
    ImageView imgClose;
    ImageView imgShare;
    public static TextView txtTrackName;
    public static TextView txtTime;
    private Typeface tf;
    /**
     * One player is created per view creation. The pause, play and close buttons here and the
     * adapter all act on this same instance.
     */
    public static MediaPlayer MPList;
    public static SeekBar seekBar;
    public static View page;
    /**
     * Both lists are index-aligned: entry j of Subjects goes with entry j of SubjectsType.
     */
    public static ArrayList<String> Subjects = null;
    public static ArrayList<String> SubjectsType = null;

    /**
     * Column indexes into each '#'-separated row from Select, in the order of the select list. For
     * example, in a row "12#sound#…#…#Math", row[1] is "sound" and row[4] is "Math".
     */
    int ColsItemId = 0;
    int Colstype = 1;
    int Colsdate = 2;
    int Colsprice = 3;
    int Colssubject = 4;
    RelativeLayout rlPlayer;

    public DashboardFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        page = inflater.inflate(R.layout.fragment_dashboard, container, false);

        // The lists are recreated for each new view, so returning to the fragment does not add
        // pairs on top of the old ones.
        Subjects = new ArrayList<>();
        SubjectsType = new ArrayList<>();
        SQLi_DBHelper sdb = new SQLi_DBHelper(getContext());
        // With no wildcards, SQLite LIKE acts as a case-insensitive equality for ASCII text, so
        // "Poem" also matches.
        List<String> boughtBooks = sdb.Select("select itemId,type,date,price,subject from boughteditem where type like 'science' " +
                "or  type like 'poem'");
        List<String> boughtItems = sdb.Select("select itemId,type,date,price,subject from boughteditem where type like 'sound'");
        // If both queries return lists, the books are appended after the sounds. If only the books
        // are non-null, they are used alone. If the books are null, the sound list, possibly null,
        // is kept unchanged.
        if (boughtItems != null && boughtBooks != null)
        {
            for (String book : boughtBooks)
            {
                boughtItems.add(book);
            }
        }else if(boughtBooks != null)
        {
            boughtItems = boughtBooks;
        }
        if (boughtItems != null) {
            for (int i = 0; i < boughtItems.size(); i++)
            {
                if (boughtItems.get(i).length() > 0)
                {
                    // A pair is added when that subject and type were not seen together, so both
                    // lists always stay the same length and index-aligned.
                    boolean seen = false;
                    String[] row = boughtItems.get(i).split("#");
                    for (int j = 0; j < Subjects.size(); j++)
                        seen |= Subjects.get(j).equals(row[Colssubject]) && SubjectsType.get(j).equals(row[Colstype]);
                    if (!seen)
                    {
                        Subjects.add(row[Colssubject]);
                        SubjectsType.add(row[Colstype]);
                    }
                }
            }
        }
        rlPlayer = (RelativeLayout) page.findViewById(R.id.lytSeekBar);
        imgPause = (ImageView) page.findViewById(R.id.imgPause);
        imgPlay = (ImageView) page.findViewById(R.id.imgPlay);
        imgClose = (ImageView) page.findViewById(R.id.imgClose);
        imgShare = (ImageView) page.findViewById(R.id.imgShare);
        txtTrackName = (TextView) page.findViewById(R.id.txtTrackName);
        txtTime = (TextView) page.findViewById(R.id.txtTimeDF);
        txtTrackName.setTypeface(tf);
        txtTime.setTypeface(tf);

        imgPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                try
                {
                    // pause and start throw IllegalStateException when the player has no prepared
                    // track (for example before anything is loaded or after close). The exception
                    // is caught, so the tap does nothing.
                    MPList.pause();
                } catch (IllegalStateException e)
                {
                    e.printStackTrace();
                }
            }
        });
        imgPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                try
                {
                    MPList.start();
                } catch (IllegalStateException e)
                {
                    e.printStackTrace();
                }
            }
        });
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // reset returns the player to the idle state, so a new data source must be set and
                // prepared before play works again. The player bar is also hidden.
                MPList.reset();
                rlPlayer.setVisibility(View.GONE);
            }
        });
        // The buffering listener reads the static seekBar only when a callback arrives, so
        // assigning seekBar a few lines later is early enough.
        MPList = new MediaPlayer();
        MPList.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent)
            {
                // Buffering progress arrives as a percent (0–100) and is shown as the bar's
                // secondary progress, in the seconds that the bar counts.
                seekBar.setSecondaryProgress(percent * seekBar.getMax() / 100);
            }
        });
        seekBar = (SeekBar) page.findViewById(R.id.seekBar2);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                try
                {
                    // Only user drags seek the player, so programmatic progress updates do not
                    // loop back into seekTo. Progress is in seconds: 75 becomes seekTo(75000)
                    // milliseconds.
                    if (MPList != null && fromUser)
                    {

                        MPList.seekTo(progress * 1000);
                    }
                } catch (Exception e)
                {
                    Log.e("SeekBarOnChange", e.toString());
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        ListView lstDashboard = (ListView) page.findViewById(R.id.lstDashboard);

        DashboardListAdapter listAdapter = new DashboardListAdapter(Subjects, SubjectsType,
                getContext(), getActivity(), DashboardFragment.MPList, seekBar, txtTrackName, txtTime, imgShare, rlPlayer);

        lstDashboard.setAdapter(listAdapter);

        return page;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Resetting on detach stops any playback when the fragment leaves its activity.
        MPList.reset();
    }

}
