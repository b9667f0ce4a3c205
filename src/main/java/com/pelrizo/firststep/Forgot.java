/*
 * Screen where a user asks for a password reset by entering a login identifier. A button tap
 * checks connectivity and blank input, starts the button's progress animation, and one second
 * later posts type=forgotpass and the username to the customer endpoint with Volley. The parsed
 * reply chooses between a success toast with "msg" and an error toast with "error_msg", and every
 * outcome reverts the button animation. The username field carries the typed value from the click
 * handler to the request's getParams. Back and the login link both return to Login.
 */
package com.pelrizo.firststep;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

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

import app.util.JsonParser;
import app.util.StyledToast;
import app.util.NetworkUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Forgot extends AppCompatActivity {

    /**
     * Set from the input on each click and read later by getParams when Volley builds the POST
     * body, so it holds the value from the most recent tap.
     */
    String username;
    /**
     * Refreshed on every click before it is tested, so the value read in onCreate never gates a
     * request.
     */
    boolean isConnected;
    EditText userIdInput;
    CircularProgressButton forgotButton;

    /**
     * Only on API 21 and later, where setStatusBarColor exists; FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
     * must be set for the window to draw that colour.
     */
    private void setupStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimary));
        }

    }

    private void requestPasswordReset() {

        String url = "https://backend.example/api/customer.php";
        Uri.Builder uri = Uri.parse(url).buildUpon();
        uri.appendQueryParameter("type", "forgotpass");
        uri.appendQueryParameter("username", username);

        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://backend.example/api/customer.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // A missing "error", "msg" or "error_msg" key makes getString throw
                        // JSONException, handled below by reverting the button and toasting the
                        // exception text.
                        JSONObject reply = new JsonParser(response).parse();
                        try {
                            Toast toast;

                            // Only the exact string "false" counts as success; "true", "False" or
                            // any other text takes the error branch. The last toast argument is 1
                            // on the success path and 3 on each error path in this file.
                            if (reply.getString("error").equals("false")) {
                                forgotButton.revertAnimation();
                                toast = StyledToast.makeCustomToast(Forgot.this, reply.getString("msg"), StyledToast.longDuration, 1);
                            } else {
                                forgotButton.revertAnimation();
                                toast = StyledToast.makeCustomToast(Forgot.this, reply.getString("error_msg"), StyledToast.longDuration, 3);
                            }
                            toast.show();

                        } catch (JSONException e) {
                            e.printStackTrace();
                            forgotButton.revertAnimation();
                            StyledToast.makeCustomToast(Forgot.this, e.toString(), StyledToast.longDuration, 3).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                forgotButton.revertAnimation();
                StyledToast.makeCustomToast(Forgot.this, error.toString(), StyledToast.longDuration, 3).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("type", "forgotpass");
                params.put("username", username);
                return params;
            }
        };
        // Each attempt may wait 50000 ms. retry() rethrows the error it is given, so the first
        // timeout or failure ends the request and reaches the error listener above.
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
        Volley.newRequestQueue(Forgot.this).add(postRequest);
    }

    /**
     * Hides the soft keyboard for the window holding the given view; HIDE_NOT_ALWAYS leaves it
     * showing if it was forced open.
     */
    protected void hideKeyboard(View view) {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    //onBackPress
    @Override
    public void onBackPressed() {
        // Starts Login without calling super or finish, so this screen stays on the back stack
        // beneath Login.
        startActivity(new Intent(this, Login.class));
        overridePendingTransition(R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_forgot);

        setupStatusBar();

        isConnected = NetworkUtil.isNetworkAvailable(getBaseContext());
        userIdInput = findViewById(R.id.user_id);
        forgotButton = findViewById(R.id.cirForgotButton);
        forgotButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isConnected = NetworkUtil.isNetworkAvailable(getBaseContext());
                // Stored in a field so getParams() reads this click's value when the body is built.
                username = userIdInput.getText().toString().trim();

                // Checks run in order: no network shows a non-cancelable dialog whose Ok only
                // dismisses it; a blank username, whitespace-only counting as blank after trim,
                // shows an error toast; only otherwise is the request sent.
                if (!isConnected){
                    AlertDialog.Builder builder = new AlertDialog.Builder(Forgot.this);
                    builder.setCancelable(false);
                    builder.setMessage(R.string.internet_unavailable);
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                } else if (username.equals("")) {
                    StyledToast.makeCustomToast(Forgot.this, "Login Mobile Field is Blank.", StyledToast.longDuration, 3).show();
                } else {
                    hideKeyboard(userIdInput);
                    forgotButton.startAnimation();
                    // requestPasswordReset runs one second later on the main thread; the button
                    // keeps animating until the response or error handler reverts it.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            requestPasswordReset();
                        }
                    }, 1000);
                }
            }
        });
    }

    /**
     * Same navigation as back: opens Login with a left-slide transition and leaves this activity
     * running.
     */
    public void onLoginClick(View view) {
        startActivity(new Intent(this, Login.class));
        overridePendingTransition(R.anim.slide_in_left, android.R.anim.slide_out_right);
    }
}
