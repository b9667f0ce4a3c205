/*
 * Login screen. If a session id is already stored under "uId" in "teraSession" it starts GameBoard
 * at once. Otherwise a tap on the login button checks connectivity and both fields, starts the
 * button animation, and one second later posts type=login with the username and password to the
 * customer endpoint through Volley. When "error" is "false", the user details from the reply are
 * stored in "teraSession" and GameBoard replaces this screen; other replies, JSON errors and
 * network errors revert the button and show a toast. Links lead to password reset and
 * registration, and back exits the app.
 */
package com.pelrizo.firststep;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import br.com.simplepass.loading_button_lib.customViews.CircularProgressButton;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.pelrizo.R;
import com.pelrizo.dontcheck.ExitActivity;
import com.pelrizo.secondstep.GameBoard;

import app.util.JsonParser;
import app.util.StyledToast;
import app.util.NetworkUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Login extends AppCompatActivity {

    /**
     * Trimmed values from the most recent click; the delayed task passes them to login as
     * arguments.
     */
    String mobile;
    String password;
    EditText userIdInput;
    EditText passwordInput;
    boolean isConnected;
    CircularProgressButton loginButton;

    /**
     * getParams reads the final parameters username and password, not the fields, so the body
     * carries the values passed in at call time.
     */
    private void login(final String username, final String password) {

        String url = "https://backend.example/api/customer.php";
        Uri.Builder uri = Uri.parse(url).buildUpon();
        uri.appendQueryParameter("type", "login");
        uri.appendQueryParameter("username", mobile);
        uri.appendQueryParameter("password", this.password);

        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://backend.example/api/customer.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        JSONObject reply = new JsonParser(response).parse();
                        try {
                            // Success requires "error" to equal the string "false". All seven
                            // profile keys must be present; if any one is missing getString throws
                            // before the editor is created, so nothing is stored and the catch
                            // shows the exception instead.
                            if (reply.getString("error").equals("false")) {
                                String uid = reply.getString("id");
                                String ufname = reply.getString("fullname");
                                String uuidai = reply.getString("uidai");
                                String uusername = reply.getString("username");
                                String umobile = reply.getString("mobile");
                                String uemail = reply.getString("email");
                                String urc = reply.getString("cref_code");

                                SharedPreferences.Editor prefs = getSharedPreferences("teraSession",
                                        MODE_PRIVATE).edit();
                                prefs.putString("uId", uid);
                                prefs.putString("uFullName", ufname);
                                prefs.putString("uUidai", uuidai);
                                prefs.putString("uUserName", uusername);
                                prefs.putString("uMobile", umobile);
                                prefs.putString("uEmail", uemail);
                                prefs.putString("uRCode", urc);
                                // The session is saved before GameBoard starts; Launcher and this
                                // onCreate both test the same "uId" key to skip the login form.
                                prefs.apply();

                                loginButton.revertAnimation();
                                StyledToast.makeCustomToast(Login.this, "Login Success", StyledToast.longDuration, 1).show();
                                startActivity(new Intent(Login.this, GameBoard.class));
                                // Finishing here means back from GameBoard does not return to the
                                // filled-in form.
                                Login.this.finish();
                                overridePendingTransition(R.anim.slide_in_right_1, R.anim.slide_out_left_1);
                            } else {
                                loginButton.revertAnimation();
                                StyledToast.makeCustomToast(Login.this, reply.getString("error_msg"), StyledToast.longDuration, 3).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            loginButton.revertAnimation();
                            StyledToast.makeCustomToast(Login.this, e.toString(), StyledToast.shortDuration, 3).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loginButton.revertAnimation();
                StyledToast.makeCustomToast(Login.this, error.toString(), StyledToast.shortDuration, 3).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("type", "login");
                params.put("username", username);
                params.put("password", password);
                return params;
            }
        };

        // Each attempt may wait 50000 ms; retry() rethrows its error, so the first timeout or
        // failure goes straight to the error listener.
        postRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }

            @Override
            public int getCurrentRetryCount() {
                return 5000000;
            }
        });

        Volley.newRequestQueue(Login.this).add(postRequest);

    }

    /**
     * Hides the soft keyboard for the given view's window unless it was forced open.
     */
    protected void hideKeyboard(View view) {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    //onBackPress
    @Override
    public void onBackPressed() {
        // Back leaves the app through ExitActivity rather than returning to an earlier screen.
        ExitActivity.exitApplication(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On API 23+ the light-status-bar flag gives dark status bar icons; setSystemUiVisibility
        // replaces any other flags set on the decor view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        setContentView(R.layout.view_login);

        isConnected = NetworkUtil.isNetworkAvailable(getBaseContext());
        SharedPreferences prefs = getSharedPreferences("teraSession", MODE_PRIVATE);
        String uIdSession = prefs.getString("uId", "");
        // This activity is not finished after starting GameBoard, so the setup below still runs
        // and Login stays beneath GameBoard on the back stack.
        if (!uIdSession.isEmpty()) {
            Intent i = new Intent(getBaseContext(), GameBoard.class);
            startActivity(i);
            overridePendingTransition(R.anim.slide_in_right_1, R.anim.slide_out_left_1);
        }
        userIdInput = findViewById(R.id.user_id);
        passwordInput = findViewById(R.id.user_pwd);
        loginButton = findViewById(R.id.cirLoginButton);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isConnected = NetworkUtil.isNetworkAvailable(getBaseContext());
                mobile = userIdInput.getText().toString().trim();
                password = passwordInput.getText().toString().trim();

                // Checks run in order: network, then empty mobile, then empty password. The first
                // failure shows its message and focuses the empty field; trim makes
                // whitespace-only input count as blank.
                if (!isConnected) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(Login.this);
                    builder.setCancelable(false);
                    builder.setMessage(R.string.internet_unavailable);
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                } else {
                    if (mobile.equals("")) {
                        StyledToast.makeCustomToast(Login.this, "Login Mobile Field is Blank.", StyledToast.longDuration, 3).show();
                        userIdInput.setCursorVisible(true);
                        userIdInput.requestFocus();
                    } else if (password.equals("")) {
                        StyledToast.makeCustomToast(Login.this, "Login Password Field is Blank.", StyledToast.longDuration, 3).show();
                        passwordInput.setCursorVisible(true);
                        passwordInput.requestFocus();
                    } else {
                        hideKeyboard(passwordInput);
                        loginButton.startAnimation();
                        // login runs on the main thread one second later with the values read from
                        // the fields on this click.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                login(mobile, password);
                            }
                        }, 1000);
                    }
                }
            }
        });
        TextView forgot = findViewById(R.id.frgt_pwd);
        forgot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Forgot replaces this screen: Login is finished, and Forgot's back action and
                // link start a fresh Login.
                Intent intent = new Intent(getBaseContext(), Forgot.class);
                startActivity(intent);
                Login.this.finish();
                overridePendingTransition(R.anim.slide_in_right_1, R.anim.slide_out_left_1);
            }
        });
    }

    /**
     * Opens Register with a right-slide entry while this screen plays the stay animation; Login is
     * not finished, so it stays on the back stack.
     */
    public void onLoginClick(View view) {
        startActivity(new Intent(this, Register.class));
        overridePendingTransition(R.anim.slide_in_right, R.anim.stay);
    }
}
