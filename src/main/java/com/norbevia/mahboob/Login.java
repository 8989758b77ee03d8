/*
 * Checks the form locally, then posts the credentials on a background task and treats an answer of
 * exactly five '#'-separated fields as a logged-in user. On success it replaces the local account:
 * the preferences get id and username, the user table is emptied and given the new row,
 * boughteditem is cleared and lastTime reset before Splash starts and this screen finishes. Any
 * other answer, including the fixed text returned for a network failure, is shown in a toast after
 * an error prefix. mAuthTask keeps a second request from starting while one is running.
 */
package com.norbevia.mahboob;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;

/**
 * Username and password form; a known user is saved in the "UserData" preferences and the local
 * user table, and Splash then syncs and opens the home screen.
 */
public class Login extends Activity {
    /**
     * Set when a request starts and cleared in onPostExecute; while it is set, clicks send
     * nothing.
     */
    LoginRequest mAuthTask = null;
    EditText username, password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        TextView btnLogin = (TextView) findViewById(R.id.btnLogin);
        TextView txtGoSignUp = (TextView) findViewById(R.id.txtGoSignUp);
        TextView txtGoRecovery = (TextView) findViewById(R.id.txtGoRecovery);
        username = (EditText) findViewById(R.id.txtUsername);
        password = (EditText) findViewById(R.id.txtPassword);
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Yekan.ttf");
        btnLogin.setTypeface(tf);
        txtGoSignUp.setTypeface(tf);
        txtGoRecovery.setTypeface(tf);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order and stop at the first empty field, which gets the error and
                // the focus, so the password is not checked until a username is given.
                if (TextUtils.isEmpty(username.getText().toString())) {
                    username.setError("شوخی نکن!");
                    username.requestFocus();
                } else if (TextUtils.isEmpty(password.getText().toString())) {
                    password.setError("خالی!");
                    password.requestFocus();
                } else if (mAuthTask == null) {
                    // The keys user and pass become the POST parameter names.
                    HashMap<String, String> h = new HashMap<String, String>();
                    h.put("user", username.getText().toString());
                    h.put("pass", password.getText().toString());
                    mAuthTask = new LoginRequest();
                    mAuthTask.execute(h);
                }
            }
        });
        txtGoSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Login.this, SignUp.class));
            }
        });
        txtGoRecovery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Login.this, RecovertPassword.class));
            }
        });
    }

    /**
     * Posts user and pass; the answer is the user's record id#username#mode#phone#email, or an
     * error text.
     */
    public class LoginRequest extends AsyncTask<HashMap<String, String>, Void, String> {

        @Override
        protected String doInBackground(HashMap<String, String>... params) {
            // Builds user=...&pass=... with each value URL-encoded; HashMap iteration order
            // decides which comes first, and an ampersand goes before every key but the first.
            StringBuilder sbParams = new StringBuilder();
            int i = 0;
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
            }
            HttpURLConnection conn = null;
            try {
                URL urlObj = new URL("https://backend.example/app/selectUser.php");
                conn = (HttpURLConnection) urlObj.openConnection();
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Accept-Charset", "UTF-8");
                // Both timeouts are in milliseconds: 200 s to read and 300 s to connect.
                conn.setReadTimeout(200000);
                conn.setConnectTimeout(300000);
                conn.connect();
                DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                wr.writeBytes(sbParams.toString());
                wr.flush();
                wr.close();

                InputStream in = new BufferedInputStream(conn.getInputStream());
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                StringBuilder result = new StringBuilder();
                String line;
                // Lines are joined with no separator, so the record arrives as one string.
                while ((line = reader.readLine()) != null) {
                    result.append(line);
                }
                return result.toString();
            } catch (Exception ex) {
                Log.e("Login err:", "" + ex.getMessage());
                // Every failure maps to this fixed text; having no '#', it falls to the toast
                // branch in onPostExecute.
                return "عدم اتصال به اینترنت";
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // Cleared first so another login can be tried after either outcome.
            mAuthTask = null;
            String[] user = result.split("#");
            if (user.length == 5) {
                SharedPreferences.Editor sp = getSharedPreferences("UserData", MODE_PRIVATE).edit();
                sp.putString("userId", user[0]);
                sp.putString("username", user[1]);
                // apply writes to disk in the background, while the new values are visible to
                // reads at once.
                sp.apply();

                SQLi_DBHelper db = new SQLi_DBHelper(Login.this);
                // Any earlier account's row is deleted before the new one is inserted, so the
                // table holds only the logged-in user.
                db.Delete("user", null, null);
                HashMap<String, String> h = new HashMap<String, String>();
                h.put("id", user[0]);
                h.put("username", user[1]);
                h.put("mode", user[2]);
                h.put("phone", user[3]);
                h.put("email", user[4]);
                db.Insert("user", h);
                // a clean start for this account: no earlier account's purchases, and a full sync
                db.Delete("boughteditem", null, null);
                h.clear();
                h.put("lastTime", "0");
                // A null where clause updates every row of lastupdatetime.
                db.Update("lastupdatetime", h, null, null);
                db.close();

                // Splash is started before finish, so Back does not return to this form.
                startActivity(new Intent(Login.this, Splash.class));
                finish();
            } else {
                Toast.makeText(Login.this, "خطا : " + result, Toast.LENGTH_LONG).show();
            }
        }
    }
}
