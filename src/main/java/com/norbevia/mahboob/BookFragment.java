/*
 * Loads the subjects that have at least one science or poem item and shows them in a list whose
 * rows each display that subject's books. The subject rows go into the static Subjects list, which
 * a BookListAdapter then wraps. Pulling to refresh builds a new adapter over that same list
 * without querying again.
 */
package com.norbevia.mahboob;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class BookFragment extends Fragment {

    private Typeface tf;
    static public ArrayList<String> Subjects = null ;

    static public View page ;



    int ColsId = 0;
    int ColsTitle = 1 ;
    int ColsInfo = 2 ;
    int ColsEnable= 3 ;
    int ColsType = 4 ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Subjects = new ArrayList<>();
        // Keeps subjects whose type is science or poem and which are linked through itemsubjects
        // to a science or poem item. A null result leaves Subjects empty.
        List<String> temp = new SQLi_DBHelper(getContext()).Select("select * from subjects where (subjects.type like 'science' or subjects.type like 'poem' ) and subjects.id in( SELECT subjectId FROM itemsubjects where itemsubjects.type like 'science' or itemsubjects.type like 'poem')");
        if (temp != null)
            Subjects.addAll(temp);


        page= inflater.inflate(R.layout.fragment_book,container,false);
        final ListView lstBookSubject = (ListView)page.findViewById(R.id.lstBookSubject);

        // A one-element array, so that the refresh listener can swap in a new adapter while the
        // local variable stays final.
        final BookListAdapter[] bookListAdapter = {new BookListAdapter(Subjects, getContext())};
        lstBookSubject.setAdapter(bookListAdapter[0]);

        final SwipeRefreshLayout pullToRefresh = (SwipeRefreshLayout)page.findViewById(R.id.STR_BF);
        pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reuses the rows already loaded. Building a new adapter also reallocates
                // BookListAdapter's static per-row arrays.
                bookListAdapter[0] = new BookListAdapter(Subjects,getContext());
                lstBookSubject.setAdapter(bookListAdapter[0]);
                pullToRefresh.setRefreshing(false);
            }
        });


        return page;
    }


}
