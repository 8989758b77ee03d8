/*
 * Lets a user send a subject and message, together with the stored user id, to a backend as a
 * form-encoded HTTP POST. A send starts from the button or from the message field's editor action.
 * attemptSend validates the fields, checks that a network is connected, locks the form and starts
 * SendRequest. mAuthTask blocks a second send until the task ends. Every path through
 * doInBackground calls cancel(true), so onCancelled is where the form is unlocked again. A reply
 * body of exactly "true" shows the success toast and finishes the activity; any other outcome
 * shows the failure toast.
 */
package com.norbevia.mahboob;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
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
import java.util.HashMap;

public class CallToUs extends AppCompatActivity
{
    /**
     * Read once in onCreate and posted as the "uId" field; it is an empty string when nothing was
     * stored under "userId".
     */
    String UserId;
    /**
     * Non-null only while a send is running; attemptSend returns early while it is set, and
     * onCancelled clears it.
     */
    private SendRequest mAuthTask = null;
    private AutoCompleteTextView mSubject;
    private EditText mMessage;
    private TextView mSend;
    private TextView mCancle;
    private View mProgressView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.call_to_us);
        UserId = getSharedPreferences("UserData", MODE_PRIVATE).getString("userId", "");
        mSubject = (AutoCompleteTextView) findViewById(R.id.txtSubject);
        mMessage = (EditText) findViewById(R.id.txtMessage);
        mMessage.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // The message field can send by itself: the send runs when the action id is
                // R.id.login or IME_NULL (as with the Enter key). Other actions return false and
                // keep their default handling.
                if (id == R.id.login || id == EditorInfo.IME_NULL)
                {
                    attemptSend();
                    return true;
                }
                return false;
            }
        });
       // A single font asset is loaded here and applied to all four text views below.
       final Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Yekan.ttf");
        mSend = (TextView) findViewById(R.id.btnSend);
        mSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptSend();
            }
        });
        mCancle = (TextView) findViewById(R.id.btnCancle);
        mCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mSend.setTypeface(tf);
        mCancle.setTypeface(tf);
        mMessage.setTypeface(tf);
        mSubject.setTypeface(tf);
        mProgressView = findViewById(R.id.login_progress);
        // The spinner stays hidden until showProgress(true) is called for a send.
        mProgressView.setVisibility(View.GONE);
    }

    private void attemptSend() {
        Log.e("Login","attempLogin");
        // Taps and editor actions that arrive during a running send are ignored here instead of
        // starting a second request.
        if (mAuthTask != null) {
            return;
        }

        // Reset errors.
        mSubject.setError(null);
        mMessage.setError(null);
        // Store values at the time of the send attempt.
        String sub = mSubject.getText().toString();
        String msg = mMessage.getText().toString();
        boolean cancel = false;
        View focusView = null;


        // Check for empty message and subject.
        if (TextUtils.isEmpty(msg)) {
            mMessage.setError("شوخی نکن!");
            focusView = mMessage;
            cancel = true;
        }else if (TextUtils.isEmpty(sub)) {
            mSubject.setError("موضوع!");
            focusView = mSubject;
            cancel = true;
        }


        if (cancel) {
            // There was an error; don't attempt sending and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            //If Connected
            if(Connected())
            {
                // Show a progress spinner, and kick off a background task to
                // send the message.
                showProgress(true);
                // These keys become the POST field names. The user id goes out even when it is
                // empty.
                HashMap<String, String> h = new HashMap<String, String>();
                h.put("subject", mSubject.getText().toString());
                h.put("message", mMessage.getText().toString());
                h.put("uId", this.UserId);
                mAuthTask = new SendRequest();
                mAuthTask.execute(h);
            }
            //Not Connected
            else
            {
                Dialog();
            }
        }
    }

    /**
     * Builds a no-network alert with one button that only dismisses it. Showing it through
     * runOnUiThread makes the method usable from any thread.
     */
    private void Dialog()
    {
        final AlertDialog.Builder builder = new AlertDialog.Builder(CallToUs.this);
        builder.setTitle("عدم اتصال به اینترنت");
        builder.setMessage("لطفا اتصال شبکه خود را بررسی کنید");
        builder.setNegativeButton("باشه", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog dilog = builder.create();
                dilog.show();
            }
        });
    }

    /**
     * Only checks that an active network is connected, not that it can reach the backend.
     */
    private boolean Connected() {
        boolean check = false;
        ConnectivityManager cm = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no active network, so the null check
        // must come before isConnected.
        if (!(ni == null) && ni.isConnected())
        {
            check = true;
        }
        return check;
    }

    /**
     * Shows or hides the progress UI and disables or enables the form.
     */
    private void showProgress(final boolean show) {
        Log.e("Login","ShowProccess");
        try
        {
            // Cancel is disabled too, so the user cannot leave or resubmit until onCancelled
            // unlocks the form.
            if (show) {
                mProgressView.setVisibility(View.VISIBLE);
                mMessage.setEnabled(false);
                mSubject.setEnabled(false);
                mSend.setEnabled(false);
                mCancle.setEnabled(false);
            } else {
                mProgressView.setVisibility(View.GONE);
                mMessage.setEnabled(true);
                mSend.setEnabled(true);
                mSubject.setEnabled(true);
                mCancle.setEnabled(true);
            }
        }
        catch (Exception e)
        {
            Log.e("Login", "ShowProccess Error");
            e.printStackTrace();
        }
    }

    /**
     * An inner class, so it calls the activity's showProgress, runOnUiThread and finish directly.
     * It has no onPostExecute; completion is handled entirely through cancellation.
     */
    public class SendRequest extends AsyncTask<HashMap<String,String>, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(true);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            showProgress(false);
            mAuthTask = null;
        }

        @Override
        protected Void doInBackground(HashMap<String,String>... params) {
            try
            {
                // build the POST body from the parameters
                StringBuilder sbParams = new StringBuilder();
                int i = 0;
                // Only the first map is used. HashMap order is unspecified, so the field order can
                // vary, and "&" is added before every key except the first. Example: subject "Hi
                // there" is encoded as "subject=Hi+there".
                for (String key : params[0].keySet()) {
                    try
                    {
                        if (i != 0){
                            sbParams.append("&");
                        }
                        sbParams.append(key).append("=")
                                .append(URLEncoder.encode(params[0].get(key), "UTF-8"));

                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    i++;
                }
                HttpURLConnection conn = null;
                try
                {
                    String url = "https://app-backend.example/api/CallToUs.php";
                    URL urlObj = new URL(url);
                    conn = (HttpURLConnection) urlObj.openConnection();
                    // setDoOutput is required before a request body can be written. The body is
                    // written after connect.
                    conn.setDoOutput(true);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Accept-Charset", "UTF-8");
                    conn.connect();
                    String paramsString = sbParams.toString();
                    DataOutputStream wr = new DataOutputStream(conn.getOutputStream ());
                    // After URL encoding the body is pure ASCII, so writeBytes, which writes one
                    // byte per char, sends it unchanged.
                    wr.writeBytes(paramsString);
                    wr.flush();
                    wr.close();
                }
                catch(Exception e)
                {
                    // Nothing was sent, so no answer is read: the user is told and the task ends.
                    Log.e("LoadBoughtedList err",e.getMessage());
                    e.printStackTrace();
                    if (conn != null)
                    {
                        conn.disconnect();
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(CallToUs.this, "پیام ارسال نشد، مجددا امتحان کنید", Toast.LENGTH_LONG).show();
                        }
                    });
                    // Cancelling before returning leads to onCancelled, which unlocks the form
                    // after this connection failure.
                    cancel(true);
                    return null;
                }
                try
                {
                    // getInputStream waits for the response. A network failure or an HTTP error
                    // status throws IOException and ends up in the catch below.
                    InputStream in = new BufferedInputStream(conn.getInputStream());
                    // read the response
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                    StringBuilder result = new StringBuilder();
                    String line;
                    // Lines are joined without separators, so a reply of "true" followed by a
                    // newline still matches. The comparison is exact, so "TRUE" or " true" counts
                    // as failure.
                    while ((line = reader.readLine()) != null)
                    {
                        result.append(line);
                    }
                    if(result.toString().equals("true"))
                    {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(CallToUs.this, "پیام شما ارسال شد، بزودی پاسخ برایتان ایمیل میشود", Toast.LENGTH_LONG).show();
                            }
                        });
                        // On success the activity finishes here. The finally block still runs
                        // afterwards, and onCancelled still follows.
                        CallToUs.this.finish();
                    }
                    else
                    {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(CallToUs.this, "پیام ارسال نشد، مجددا امتحان کنید", Toast.LENGTH_LONG).show();
                            }
                        });
                    }

                }
                catch (IOException e)
                {
                    Log.e("Login","doInBackGround  Get  Error:");
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(CallToUs.this, "پیام ارسال نشد، مجددا امتحان کنید", Toast.LENGTH_LONG).show();
                        }
                    });
                }
                finally
                {
                    // This runs after success, after a non-"true" reply and after a read error
                    // alike, so the connection is closed and the form unlocked in each of these
                    // cases.
                    if (conn != null)
                    {
                        conn.disconnect();
                    }
                    cancel(true);
                }
            }
            catch (Exception ex)
            {
                // Catches failures raised outside the inner try blocks.
                Log.e("SelectBoughtedItem err:",ex.getMessage());
                ex.printStackTrace();
            }
            // Reached after the inner finally or the outer catch. Calling cancel on a task that is
            // already cancelled has no further effect.
            cancel(true);
            return null;
        }
    }
}
