/*
 * Signs up a new account. It checks email, username, password and the repeated password in a fixed
 * order and, when the device has a network, posts the first three as a URL-encoded form through
 * the inner AsyncTask SignUpRequest. With no network, Dialog offers a retry or closes the screen.
 * The task shows the progress dialog held in pr, sends the form and reads the whole reply, opening
 * Login only when that reply is exactly true; any other reply appears in a toast. Every path
 * through the task ends in cancel(true), so onCancelled hides the progress dialog and clears
 * mAuthTask.
 */
package com.norbevia.mahboob;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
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

public class SignUp extends Activity {
    /**
     * Set to a fresh task on each send and back to null in onCancelled.
     */
    SignUpRequest mAuthTask = null;
    ProgressDialog pr;
    EditText username, password, email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sign_up);
        TextView btnSubmit = (TextView) findViewById(R.id.btnSubmit);
        username = (EditText) findViewById(R.id.txtUsername);
        password = (EditText) findViewById(R.id.txtPassword);
        email = (EditText) findViewById(R.id.txtEmailonSignUp);
        // Kept local and final so the click listener can read it; it is only compared against
        // password and is never sent.
        final EditText password2 = (EditText) findViewById(R.id.txtPassword2);
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Yekan.ttf");
        btnSubmit.setTypeface(tf);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The else-if chain stops at the first failing check, so only one field shows an
                // error: an empty email with a 5-letter username reports only the email.
                boolean cancel = false;
                View focusView = null;

                if (TextUtils.isEmpty(email.getText().toString())) {
                    email.setError("برای بازیابی اطلاعات وجود ایمیل الزامی است");
                    focusView = email;
                    cancel = true;
                } else if (!email.getText().toString().contains("@")) {
                    email.setError("ایمیل را کامل و درست وارد کنید");
                    focusView = email;
                    cancel = true;
                } else if (TextUtils.isEmpty(username.getText().toString())) {
                    username.setError("شوخی نکن!");
                    focusView = username;
                    cancel = true;
                } else if (username.getText().length() < 8) {
                    username.setError("حداقل 8 حرف");
                    focusView = username;
                    cancel = true;
                } else if (TextUtils.isEmpty(password.getText().toString())) {
                    password.setError("خالی!");
                    focusView = password;
                    cancel = true;
                } else if (password.getText().length() < 6) {
                    password.setError("حداقل 6 حرف");
                    focusView = password;
                    cancel = true;
                } else if (TextUtils.isEmpty(password2.getText().toString())) {
                    password2.setError("خالی!");
                    focusView = password2;
                    cancel = true;
                } else if (!password2.getText().toString().equals(password.getText().toString())) {
                    password2.setError("کلمه عبور با تکرارش باید یکی باشه");
                    focusView = password2;
                    cancel = true;
                }
                // Every branch that sets cancel also sets focusView, so focusView is non-null when
                // it is used below.
                if (!cancel) {

                    if (Connected()) {
                        // The keys become the form field names, and mode is always user. The body
                        // follows the HashMap's iteration order, not the order of these puts.
                        HashMap<String, String> h = new HashMap<String, String>();
                        h.put("pass", password.getText().toString());
                        h.put("user", username.getText().toString());
                        h.put("email", email.getText().toString());
                        h.put("mode", "user");
                        mAuthTask = new SignUpRequest();
                        mAuthTask.execute(h);
                    } else {
                        Dialog();
                    }
                } else {
                    focusView.requestFocus();
                }

            }
        });
    }

    /**
     * The dialog is built here but is created and shown through runOnUiThread, because Dialog is
     * also called from the retry worker thread when the network is still down.
     */
    private void Dialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(SignUp.this);
        builder.setTitle("عدم اتصال به اینترنت");
        builder.setMessage("لطفا اتصال شبکه خود را بررسی کنید");
        builder.setPositiveButton("دوباره", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                // Connectivity is rechecked off the UI thread. With a network, the same map as in
                // onClick is built from the current field text; otherwise the dialog is shown
                // again, so retries can repeat.
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        if (Connected()) {
                            HashMap<String, String> h = new HashMap<String, String>();
                            h.put("pass", password.getText().toString());
                            h.put("user", username.getText().toString());
                            h.put("email", email.getText().toString());
                            h.put("mode", "user");
                            mAuthTask = new SignUpRequest();
                            mAuthTask.execute(h);
                        } else {
                            Dialog();
                        }
                    }
                };
                thread.start();
            }
        });
        builder.setNegativeButton("بی خیال", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
                SignUp.this.finish();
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
     * getActiveNetworkInfo returns null when there is no default network, so the null check makes
     * that case count as offline.
     */
    private boolean Connected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return (ni != null && ni.isConnected());
    }

    /**
     * Showing is posted to the UI thread, so pr is only assigned once that runnable runs. Hiding
     * dismisses pr directly and is reached from onCancelled, which runs on the UI thread.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        if (show) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    pr = ProgressDialog.show(SignUp.this, "صبر کنید", "در حال ارسال");
                }
            });
        } else {
            pr.dismiss();
        }
    }

    /**
     * Because doInBackground calls cancel(true) on every path, AsyncTask runs onCancelled instead
     * of onPostExecute, so the cleanup lives there.
     */
    public class SignUpRequest extends AsyncTask<HashMap<String, String>, Void, Void> {

        String user, pass, email;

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
        protected Void doInBackground(HashMap<String, String>... params) {
            try {
                StringBuilder sbParams;
                String paramsString;
                sbParams = new StringBuilder();
                int i = 0;

                // Joins key=value pairs with &, using i to put the separator before every pair but
                // the first. Only values are URL-encoded, so a user of ali b becomes user=ali+b.
                for (String key : params[0].keySet()) {
                    try {
                        if (i != 0) {
                            sbParams.append("&");
                        }
                        sbParams.append(key).append("=").append(URLEncoder.encode(params[0].get(key), "UTF-8"));

                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    i++;
                    user = params[0].get("user");
                    pass = params[0].get("pass");
                    email = params[0].get("email");

                }


                HttpURLConnection conn = null;
                try {
                    String url;
                    url = "https://backend.example/app/insertUser.php";
                    URL urlObj = new URL(url);
                    conn = (HttpURLConnection) urlObj.openConnection();
                    conn.setDoOutput(true);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Accept-Charset", "UTF-8");
                    // Both timeouts are in milliseconds: 200 seconds to read and 300 seconds to
                    // connect.
                    conn.setReadTimeout(200000);
                    conn.setConnectTimeout(300000);
                    conn.connect();


                    paramsString = sbParams.toString();
                    DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                    // writeBytes keeps only the low byte of each char, which loses nothing here
                    // because URL encoding leaves only ASCII in the body.
                    wr.writeBytes(paramsString);
                    wr.flush();
                    wr.close();
                } catch (Exception e) {
                    Log.e("LoadBoughtedList err", e.getMessage());
                    e.printStackTrace();
                    // nothing was sent, so no answer is read: the user is told and the task ends
                    if (conn != null)
                        conn.disconnect();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            Toast.makeText(SignUp.this, "خطا : عدم اتصال به اینترنت", Toast.LENGTH_LONG).show();
                        }
                    });
                    // Cancelling before returning makes onCancelled run and take down the progress
                    // dialog.
                    cancel(true);
                    return null;
                }

                try {
                    // For an HTTP error status, getInputStream throws an IOException, so such
                    // replies end in the connection-error toast below rather than in the
                    // server-text branch.
                    InputStream in = new BufferedInputStream(conn.getInputStream());

                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                    final StringBuilder result = new StringBuilder();
                    String line;
                    // readLine drops line breaks and the lines are joined, so a reply of true
                    // followed by a newline still matches below.
                    while ((line = reader.readLine()) != null) {
                        result.append(line);
                    }
                    // Only the exact lowercase text true counts as success; anything else,
                    // including an empty reply, is shown after the error prefix.
                    if (result.toString().equals("true")) {
                        // Login is started and this screen finished before the success toast is
                        // posted, which uses SignUp.this as its context.
                        Intent intent = new Intent(SignUp.this, Login.class);
                        startActivity(intent);
                        SignUp.this.finish();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                Toast.makeText(SignUp.this, "ثبت نام با موفقیت انجام شد، هم اکنون میتوانید وارد شوید", Toast.LENGTH_LONG).show();
                            }
                        });

                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                Toast.makeText(SignUp.this, "خطا : " + result.toString(), Toast.LENGTH_LONG).show();
                            }
                        });

                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            Toast.makeText(SignUp.this, "خطا : عدم اتصال به اینترنت", Toast.LENGTH_LONG).show();
                        }
                    });
                } finally {
                    // Runs after both a successful read and an IOException, so the connection is
                    // released either way.
                    if (conn != null)
                        conn.disconnect();
                }
                cancel(true);
            } catch (Exception ex) {
                Log.e("SignUp err:", ex.getMessage());
                ex.printStackTrace();
            }
            cancel(true);
            return null;
        }
    }


}
