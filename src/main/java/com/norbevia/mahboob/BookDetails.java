/*
 * Shows one book's details from the extras of the starting intent and sets what its action button
 * does from two facts: whether the book's file already exists in the app's files directory, and
 * whether the book is free or has a boughteditem row. The name from BookFile ties the paths
 * together: onCreate and the click handler test for it, DownloadBook writes it, and OpenBook hands
 * its full path to ShowBook. ReadSample writes a separate sampleB file from the local book table
 * and opens it the same way. A book that is neither stored nor owned goes through NetCheck, which
 * builds the payment post data only after a live connection is confirmed.
 */
package com.norbevia.mahboob;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

/**
 * One book, opened from a book card: its image, name, info and price. Its sample opens in
 * ShowBook; a bought or free book is downloaded once into the app's files and then opens from
 * there; any other book goes to the payment page.
 */
public class BookDetails extends Activity {
    /**
     * Copied from the intent extras in onCreate and read later by BookFile, ReadSample and both
     * tasks, so they are set before any click can use them.
     */
    String id, name, price, subject, type;
    /**
     * Set only in onCreate, so ownership is fixed for the life of this screen.
     */
    boolean isBoughtOrFree;
    /**
     * Kept as a field so DownloadBook.onPostExecute can relabel the button after a successful
     * download.
     */
    TextView btnAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.book_details);
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Yekan.ttf");

        // The book's fields come from the extras of the launching intent; image, info and
        // sampleMode are used once below rather than kept.
        Bundle b = getIntent().getExtras();
        id = b.getString("id");
        name = b.getString("name");
        price = b.getString("price");
        subject = b.getString("subject");
        type = b.getString("type");

        // The image extra is Base64 text; its decoded bytes are handed to BitmapFactory to build
        // the cover bitmap.
        byte[] decodedString = Base64.decode(b.getString("image", ""), Base64.DEFAULT);
        ((ImageView) findViewById(R.id.imgBookDetails)).setImageBitmap(BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length));
        TextView txtName = (TextView) findViewById(R.id.txtBookDetailsName);
        TextView txtInfo = (TextView) findViewById(R.id.txtBookDetailsInfo);
        TextView txtPrice = (TextView) findViewById(R.id.txtBookDetailsPrice);
        TextView btnSample = (TextView) findViewById(R.id.btnBookSample);
        btnAction = (TextView) findViewById(R.id.btnBookAction);
        txtName.setText(name);
        txtInfo.setText(b.getString("info"));
        txtPrice.setText(price);
        txtName.setTypeface(tf);
        txtInfo.setTypeface(tf);
        txtPrice.setTypeface(tf);
        btnSample.setTypeface(tf);
        btnAction.setTypeface(tf);

        // The sample button shows only when the sampleMode extra is exactly the string true; a
        // missing extra falls back to the empty string and hides it.
        btnSample.setVisibility(b.getString("sampleMode", "").equals("true") ? View.VISIBLE : View.GONE);
        btnSample.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ReadSample();
            }
        });

        SQLi_DBHelper db = new SQLi_DBHelper(this);
        // A book counts as owned when its price equals Group.FreeItem or boughteditem has a row
        // with this id whose type matches through LIKE; a null from Select is read as no row.
        isBoughtOrFree = price.equals(Group.FreeItem)
                || db.Select("select itemId from boughteditem where itemId = ? and type like ?", id, type) != null;
        // A stored file wins over ownership, so a book downloaded earlier is labelled for reading
        // whatever isBoughtOrFree says.
        if (new File(getFilesDir(), BookFile()).exists())
            btnAction.setText("مطالعه");
        else
            btnAction.setText(isBoughtOrFree ? "دانلود" : "خرید");
        btnAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The file is checked again at click time rather than trusting the label, so a
                // file written since onCreate opens directly.
                if (new File(getFilesDir(), BookFile()).exists()) {
                    OpenBook(BookFile());
                } else if (isBoughtOrFree) {
                    new DownloadBook().execute();
                } else {
                    // Not owned: NetCheck confirms a working connection before the payment page
                    // opens.
                    new NetCheck().execute();
                }
            }
        });
    }

    /**
     * Names the stored book file from type and id, e.g. type science and id 103 give
     * tempBscience103.txt; DownloadBook writes under this name and onCreate and the click handler
     * test for it, so all three must agree.
     */
    private String BookFile() {
        return "tempB" + type + id + ".txt";
    }

    private void OpenBook(String fileName) {
        Intent intent = new Intent(BookDetails.this, ShowBook.class);
        // ShowBook gets the absolute path under getFilesDir, which is where openFileOutput puts a
        // file given by name.
        intent.putExtra("bookDir", new File(getFilesDir(), fileName).getPath());
        intent.putExtra("name", name);
        startActivity(intent);
    }

    /**
     * Writes the book's Base64 sample, from sciencebook or poembook, to a file and opens it.
     */
    private void ReadSample() {
        // The table name is built from type, so type science reads sciencebook; only the first
        // returned row is used.
        List<String> sample = new SQLi_DBHelper(this).Select("select sample from " + type + "book where id = ?", id);
        // No matching row: nothing is written and no screen opens.
        if (sample == null) {
            return;
        }
        try {
            // The sample has its own sampleB name, kept apart from the tempB file whose presence
            // means the full book is stored; MODE_PRIVATE replaces any earlier sample.
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(openFileOutput("sampleB" + type + id + ".txt", Context.MODE_PRIVATE));
            outputStreamWriter.write(sample.get(0));
            outputStreamWriter.close();
            // Opened only after close has flushed the text, so ShowBook finds the whole sample.
            OpenBook("sampleB" + type + id + ".txt");
        } catch (IOException e) {
            Log.e("BookDetails", "sample: " + e.getMessage());
        }
    }

    /**
     * Fetches the book's Base64 text, saves it to its file and marks its row as downloaded.
     */
    public class DownloadBook extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            HttpURLConnection conn = null;
            try {
                URL url = new URL("http://media.example/app/selectBook.php");
                conn = (HttpURLConnection) url.openConnection();
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Accept-Charset", "UTF-8");
                conn.setReadTimeout(20000);
                conn.setConnectTimeout(30000);
                conn.connect();
                DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                // Both values are URL-encoded into a form body, e.g. bookId=103&type=science.
                wr.writeBytes("bookId=" + URLEncoder.encode(id, "UTF-8") + "&type=" + URLEncoder.encode(type, "UTF-8"));
                wr.flush();
                wr.close();

                InputStream in = new BufferedInputStream(conn.getInputStream());
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                StringBuilder result = new StringBuilder();
                String line;
                // readLine drops the line breaks, so a multi-line answer is joined into one
                // string.
                while ((line = reader.readLine()) != null) {
                    result.append(line);
                }
                // An empty answer counts as failure and writes no file, so the button still offers
                // the download next time.
                if (result.length() == 0) {
                    return "";
                }
                // The file is written before the row update, so if the update throws, the file
                // still exists and the next click opens it.
                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(openFileOutput(BookFile(), Context.MODE_PRIVATE));
                outputStreamWriter.write(result.toString());
                outputStreamWriter.close();

                HashMap<String, String> h = new HashMap<String, String>();
                h.put("book", "Downloaded");
                // Marks the type's book table row, e.g. sciencebook where id is 103, with book set
                // to Downloaded.
                new SQLi_DBHelper(BookDetails.this).Update(type + "book", h, "id = ?", new String[]{id});
                return "true";
            } catch (Exception e) {
                Log.e("DownloadBook", "" + e.getMessage());
                return "";
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }

        @Override
        protected void onPostExecute(String s) {
            // Only the exact string true, returned after the file and row are written, counts as
            // success.
            if (s.equals("true")) {
                btnAction.setText("مطالعه");
                OpenBook(BookFile());
            } else {
                Toast.makeText(BookDetails.this, "خطای حین دانلود", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Checks for a working connection, then opens the payment page for this book.
     */
    private class NetCheck extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... args) {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            // A connected active network is not enough: a request must also come back with status
            // 200, with a connect timeout of 3000 ms.
            if (netInfo != null && netInfo.isConnected()) {
                try {
                    HttpURLConnection urlc = (HttpURLConnection) new URL("http://www.google.com").openConnection();
                    urlc.setConnectTimeout(3000);
                    urlc.connect();
                    return urlc.getResponseCode() == 200;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // No active network, a network not connected, or an IOException all end as false.
            return false;
        }

        @Override
        protected void onPostExecute(Boolean th) {
            if (th) {
                // The user id that Login saved; its row in the user table supplies the contact
                // details below.
                String userId = getSharedPreferences("UserData", MODE_PRIVATE).getString("userId", "");
                List<String> lst = new SQLi_DBHelper(BookDetails.this).Select("select * from user where id = ?", userId);
                // The user row is a '#'-joined record, id#username#mode#phone#email as Login
                // inserts it, so index 4 is the email and 3 the phone; subject is trimmed before
                // it is added.
                String postData = "userId=" + userId + "&itemId=" + id + "&type=" + type + "&subject=" + subject.trim() + "&price=" + price + "&info=خرید کتاب : " + name + "&email=" + lst.get(0).split("#")[4] + "&phone=" + lst.get(0).split("#")[3];
                Intent browserIntent = new Intent(BookDetails.this, inAppWebBrowser.class);
                browserIntent.putExtra("postData", postData);
                // inAppWebBrowser receives the whole built string in the postData extra.
                startActivity(browserIntent);
            } else {
                Toast.makeText(BookDetails.this, "عدم اتصال به اینترنت", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
