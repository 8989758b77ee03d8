/*
 * Binds each subject row, a '#'-separated string with the title at index 1, to a title, a "more"
 * button and a horizontal RecyclerView of that subject's books. getView stores the row's views in
 * static arrays indexed by position and starts a SelectBooksGroupBySubject task. That task queries
 * the books off the UI thread, cancels itself, and in onCancelled turns the book rows into Group
 * objects for an Adapter_frag1. Every instance shares the static fields, so constructing a new
 * adapter replaces the arrays that running tasks write into.
 */
package com.norbevia.mahboob;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BookListAdapter extends ArrayAdapter<String> implements View.OnClickListener  {



    static Context mContext= null ;
    static RecyclerView[] recyclerView;

    static ImageView[] imgMore;
    static TextView[] txtTitle ;
    int ColsId = 0;
    int ColsTitle = 1 ;
    int ColsInfo = 2 ;
    int ColType = 3 ;

    static ArrayList<String>[] books;
    static ArrayList<Group>[] groups ;
    private int lastPosition = -1;

    static ArrayList<String> subject;
    /**
     * The arrays are sized to the data at construction and indexed by row position, so the list
     * must not grow afterwards.
     */
    public BookListAdapter(ArrayList<String> data, Context context) {
        super(context, R.layout.list_book, data);
        this.mContext = context;
        recyclerView = new RecyclerView[data.size()];

        imgMore = new ImageView[data.size()];
        txtTitle = new TextView[data.size()];
        books = new ArrayList[data.size()];
        groups = new ArrayList[data.size()];
        subject = data ;
    }
    @Override
    public void onClick(View v) {

    }
    private static class ViewHolder {



    }

    @Override
    public View getView(final int i, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService( Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.list_book, null,true);
            }

            // The font is read from assets again on every getView call.
            Typeface tf = Typeface.createFromAsset(mContext.getAssets(),"fonts/Yekan.ttf");

            // A recycled convertView can end up stored under several positions; the tag set below
            // tells which row it currently shows.
            recyclerView[i] = (RecyclerView)convertView.findViewById(R.id.BFrvBooks);
            imgMore[i] =(ImageView) convertView.findViewById(R.id.imgMoreBook);
            txtTitle[i] = (TextView)convertView.findViewById(R.id.txtBookSubject);
            txtTitle[i].setTypeface(tf);
            recyclerView[i].setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
            // a recycled view starts empty, like a new one, and remembers the row that it now shows
            recyclerView[i].setAdapter(null);
            recyclerView[i].setTag(i);
            txtTitle[i].setText("");

            // Opens BookSubject with the whole subject row string, not only its title, as the
            // "subject" extra.
            imgMore[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent in= new Intent(mContext,BookSubject.class);
                    in.putExtra("subject",subject.get(i));
                    mContext.startActivity(in);

                }
            });

            SelectBooksGroupBySubject sg = new SelectBooksGroupBySubject();
            HashMap<String,String> h = new HashMap<>();
            // For example, a row "7#Physics#…" queries books under "Physics".
            h.put("subject",subject.get(i).split("#")[ColsTitle]);
            // The position goes through as text and is parsed back in doInBackground.
            h.put("RowIndex",String.valueOf(i));
            sg.execute(h);



        return convertView;
    }



    public class SelectBooksGroupBySubject extends AsyncTask<HashMap<String,String>,Void,Void> {
        int CurrentRow = -1 ;
        @Override
        protected Void doInBackground(HashMap<String, String>... params) {
            try
            {
                // CurrentRow is kept in a field so that onCancelled can use the same row.
                CurrentRow = Integer.parseInt(params[0].get("RowIndex"));
                SQLi_DBHelper db = new SQLi_DBHelper(mContext);
                // quotes doubled so the title stays inside the SQL string literal
                String subjectTitle = String.valueOf(params[0].get("subject")).replace("'", "''");
                // Each result row is expected to be '#'-separated as id, name, info, image, price,
                // type and sample length, indexes 0 to 6, in the order used when parsing in
                // onCancelled.
                List<String> temp = db.Select("select sciencebook.id ,sciencebook.name,sciencebook.info,sciencebook.image , prices.price ,'science' AS type ,length(sample) as sample from sciencebook,prices,itemsubjects,subjects where  sciencebook.priceId = prices.id and sciencebook.id = itemsubjects.itemId and subjects.id = itemsubjects.subjectId and subjects.title like '" + subjectTitle + "' union  select poembook.id,poembook.name,poembook.info,poembook.image , prices.price ,'poem' AS type ,length(sample) as sample from poembook,prices,itemsubjects,subjects where  poembook.priceId = prices.id and poembook.id = itemsubjects.itemId and subjects.id = itemsubjects.subjectId and subjects.title like '" + subjectTitle + "' ");
                // If the query returns null, this throws, the exception is logged, and
                // books[CurrentRow] keeps its earlier value.
                BookListAdapter.books[CurrentRow] = new ArrayList<>(temp);
            }
            catch (Exception ex)
            {
                Log.e("BLA LoadBooks",ex.getMessage());
            }
            // Cancelling from inside doInBackground makes AsyncTask call onCancelled on the UI
            // thread instead of onPostExecute, so all view work happens there.
            cancel(true);
            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();







            try
            {
                // Rebuilt on every run, so a row's groups never pile up across binds.
                groups[CurrentRow] = new ArrayList<>();
                if ( books[CurrentRow] != null)
                {
                    for (String b:books[CurrentRow])
                    {
                        if(!b.equals("null")) {
                            // A sample length above zero marks the book as having a sample. For
                            // "12#Title#Info#a.png#5000#poem#0" this gives "false"; a value that
                            // is not an integer throws and ends the loop.
                            String sampleMode = Integer.parseInt(b.split("#")[6], 10) > 0 ? "true" : "false";
                            // Takes id, name, info, sample flag, image and price from the row; the
                            // type column at index 5 is not passed.
                            groups[CurrentRow].add(new Group(b.split("#")[0], b.split("#")[1], b.split("#")[2], "", sampleMode, b.split("#")[3], b.split("#")[4], 0));
                        }
                    }
                }


                // Rows with no books stay empty; a view bound to another row since is left to it.
                if(groups[CurrentRow].size()!= 0 && Integer.valueOf(CurrentRow).equals(recyclerView[CurrentRow].getTag())) {
                    Adapter_frag1 recycleAdapter = new Adapter_frag1(mContext, groups[CurrentRow], subject.get(CurrentRow),5);


                    recyclerView[CurrentRow].setAdapter(recycleAdapter);
                    recycleAdapter.UpdateItems();
                    // The title is set only once books arrive; until then it stays blank from
                    // getView.
                    txtTitle[CurrentRow].setText(subject.get(CurrentRow).split("#")[ColsTitle]);

                }
            }
            catch (Exception ex)
            {
                // Any parsing or binding error stops this row's update without affecting other
                // rows.
                ex.printStackTrace();
                Log.e("BookLstAdapter SBFG err",ex.getMessage());

            }


        }
    }
}
