/*
 * Shows a form that takes an email address, checks it locally, and asks a remote endpoint to send
 * that account's login details to it. A click on the recovery button runs attemptLogin, which
 * validates the field and checks the network. It then disables the form and starts a RecoveryPass
 * task that POSTs the address and shows a toast based on the server's plain-text reply. The field
 * mAuthTask marks a request in flight. The task always ends by cancelling itself, so onCancelled,
 * not onPostExecute, re-enables the form and clears mAuthTask for the next attempt.
 */
package com.norbevia.mahboob;

import android.content.Context;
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
import android.view.View;
import android.widget.AutoCompleteTextView;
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

public class RecovertPassword extends AppCompatActivity {

    // UI references.
    private AutoCompleteTextView mEmailView;
    private View mProgressView;
    private TextView mBtnRecovery,mBtnCancle;
    private RecoveryPass mAuthTask =null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recovery_password);

        mEmailView = (AutoCompleteTextView) findViewById(R.id.txtEmail);


        // The font is loaded from the app's assets once and applied to both buttons and the email
        // field below.
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Yekan.ttf");

        mBtnRecovery= (TextView) findViewById(R.id.btnRecovery);
        mBtnRecovery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin();
            }
        });

        mBtnCancle= (TextView) findViewById(R.id.btnCancle);
        mBtnCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();

            }
        });

        mBtnCancle.setTypeface(tf);
        mEmailView.setTypeface(tf);


        mBtnRecovery.setTypeface(tf);

        mProgressView = findViewById(R.id.login_progress);
        // Hidden at start; showProgress is the only place that shows it again while a request
        // runs.
        mProgressView.setVisibility(View.GONE);

    }

    private void attemptLogin() {
        Log.e("rp","attempLogin");
        // A non-null task means a request is still running, so extra clicks are ignored until
        // onCancelled clears it.
        if (mAuthTask != null) {
            return;
        }

        // Reset errors.
        mEmailView.setError(null);

        // Store values at the time of the login attempt.
        String email = mEmailView.getText().toString();
        Log.e("rp",email);
        boolean cancel = false;
        View focusView = null;

        // Check for a valid email address.
        if (TextUtils.isEmpty(email)) {
            mEmailView.setError("شوخی نکن!");
            focusView = mEmailView;
            cancel = true;
        } else if (!email.contains("@")) {
        		        	Log.e("rp","No @ in Email");
            mEmailView.setError("ایمیل به درستی وارد نشده است");
            focusView = mEmailView;
            cancel = true;
        }

        // Both failing checks set focusView, so it is non-null whenever cancel is true.
        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Show a progress spinner, and kick off a background task to
            // request the password recovery.
            if (Connected()) {
                showProgress(true);
                // The map holds a single "email" entry; doInBackground turns every entry into a
                // form field of the POST body.
                HashMap<String, String> h = new HashMap<String, String>();
                h.put("email", mEmailView.getText().toString());
                mAuthTask = new RecoveryPass();
                mAuthTask.execute(h);
            } else {
                Dialog();
            }

        }

    }

    /**
     * The builder is made on the calling thread and the dialog is created and shown through
     * runOnUiThread; from the UI thread that runs at once. Its one button just dismisses the
     * dialog.
     */
    private void Dialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(RecovertPassword.this);
        builder.setTitle("عدم اتصال به اینترنت");
        builder.setMessage("لطفا اتصال شبکه خود را بررسی کنید");
        builder.setNegativeButton("باشه", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        runOnUiThread(new Runnable() {
            public void run() {
                AlertDialog dilog = builder.create();
                dilog.show();
            }
        });
    }

    private boolean Connected() {
        ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // An active network that is connected counts, even one with no working internet.
        return (ni != null && ni.isConnected());
    }


    /**
     * Disabling the field and both buttons keeps the user from editing or resubmitting while the
     * task runs, and from cancelling the screen mid-request.
     */
    private void showProgress(final boolean show) {
    	  Log.e("Login","ShowProccess");
    	try {
				if (show) {
				    mProgressView.setVisibility(View.VISIBLE);
				    mEmailView.setEnabled(false);
				    mBtnCancle.setEnabled(false);
				    mBtnRecovery.setEnabled(false);
				} else {
				    mProgressView.setVisibility(View.GONE);
				    mEmailView.setEnabled(true);
				    mBtnCancle.setEnabled(true);
				    mBtnRecovery.setEnabled(true);
				
				}
			} catch (Exception e) {
				Log.e("rp", "ShowProccess Error");
				e.printStackTrace();
			}
    }


    ////////////////////////////////////////////////////////// AsyncTask
    public class RecoveryPass extends AsyncTask<HashMap<String, String>, Void, Void> {
    	String email;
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
            	Log.e("rp","doInBackGround");
                StringBuilder sbParams = new StringBuilder();
                int i = 0;
                for (String key : params[0].keySet()) {
                    try {
                        if (i != 0) {
                            sbParams.append("&");
                        }
                        sbParams.append(key).append("=")
                                .append(URLEncoder.encode(params[0].get(key), "UTF-8"));

                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    i++;
                    email = params[0].get("user");
                }
                HttpURLConnection conn = null;
                Log.e("Login", "doInBackGround  Send");
                try {
                    URL url = new URL("https://recovery.example/app/RecoveryPass.php");
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setDoOutput(true);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Accept-Charset", "UTF-8");
                    conn.connect();

                    String paramsString = sbParams.toString();
                    Log.e("CheckConnection", "paramsString :" + paramsString);
                    // writeBytes keeps only the low byte of each char, which is enough because the
                    // URL-encoded string holds only ASCII.
                    DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                    wr.writeBytes(paramsString);
                    wr.flush();
                    wr.close();
                } catch (Exception Ex) {
                	Log.e("rp asyn err", Ex.getMessage());
                    Ex.printStackTrace();
                    // nothing was sent, so no answer is read: the user is told and the task ends
                    if (conn != null) {
                        conn.disconnect();
                    }
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(RecovertPassword.this,"ایمیل ارسال نشد",
                                    Toast.LENGTH_LONG).show();
                        }
                    });
                    // Cancelling before returning makes onCancelled restore the form; without it
                    // the controls would stay disabled and mAuthTask set.
                    cancel(true);
                    return null;
                }

                try {
                    // HttpURLConnection throws an IOException here for error status codes, which
                    // goes to the catch below and shows the failure toast.
                    InputStream in = new BufferedInputStream(conn.getInputStream());
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                    StringBuilder result = new StringBuilder();
                    String line = null;
                    // Lines are joined without separators, so a reply of "true" followed by a
                    // newline still compares equal to "true".
                    while ((line = reader.readLine()) != null) {
                        result.append(line);
                    }
                    // Only the exact replies "true", "noEmail" and "noSent" produce a toast; any
                    // other body ends the task silently.
                    if(result.toString().equals("true") ){
                        // On success the screen closes. The toast is still queued with this
                        // activity as its context.
                        finish();
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(RecovertPassword.this,"اطلاعات ورود به ایمیل شما ارسال شد",
                                    Toast.LENGTH_LONG).show();
                            }
                        });
                    }else if(result.toString().equals("noEmail") ){
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(RecovertPassword.this,"کاربری با این ایمیل یافت نشد",
                                        Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                    else if(result.toString().equals("noSent")){
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(RecovertPassword.this,"ایمیل ارسال نشد",
                                        Toast.LENGTH_LONG).show();
                            }
                        });
                    }


                } catch (IOException e) {
                    Log.e("Login", "doInBackGround  Get  Error:");
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(RecovertPassword.this,"ایمیل ارسال نشد",
                                    Toast.LENGTH_LONG).show();
                        }
                    });
                } finally {
                    // The connection is released whether reading succeeded or threw.
                    if (conn != null) {
                        conn.disconnect();
                    }
                    cancel(true);
                }
                // Repeated cancel(true) calls on an already-cancelled task have no further effect.
                cancel(true);
            }catch (Exception err){
                // Catches runtime failures anywhere above, such as a bad URL, so the task still
                // reaches the final cancel and the form is restored.
                Log.e("SelectBoughtedItem err:",err.getMessage());
                err.printStackTrace();
            }
            cancel(true);
            return null;
        }
    }

}
