/*
 * Registers a new account from a form. The register button's click listener re-checks
 * connectivity, trims the inputs into fields and validates them in a fixed order. On success it
 * animates the button and calls registerUser one second later. registerUser posts the fields to
 * the server with Volley. On a success reply it saves the returned profile to the "teraSession"
 * preferences and moves to GameBoard; on any failure it reverts the button and shows a toast. Back
 * and the login link both open Login.
 */
package com.pelrizo.firststep;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import br.com.simplepass.loading_button_lib.customViews.CircularProgressButton;

import com.pelrizo.R;
import com.pelrizo.secondstep.GameBoard;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import app.util.JsonStore;
import app.util.NetworkUtil;
import app.util.StyledToast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen that collects sign-up details. The String fields hold the last trimmed form values, and
 * registerUser reads them when it builds the request.
 */
public class Register extends AppCompatActivity {

    EditText nameField, usernameField, mobileField, emailField, passwordField, confirmPasswordField;
    CircularProgressButton registerButton;

    /**
     * Read once in onCreate and read again on every click, because connectivity can change while
     * the screen is open.
     */
    boolean internetAvailable;
    String fullName = "";
    String userName = "";
    String mobile = "";
    String email = "";
    /**
     * Not bound to any input. Each click resets it to empty, so registration always sends an empty
     * uidai.
     */
    String uidai = "";
    String password = "";
    String confirmPassword = "";
    /**
     * Never assigned in this class, so it keeps its empty initial value in every request.
     */
    String referral = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_register);
        applyStatusBarColor();

        // Only the click listener decides on this value; this early read just sets the field.
        internetAvailable = NetworkUtil.isNetworkAvailable(getBaseContext());

        nameField = findViewById(R.id.ed_name);
        usernameField = findViewById(R.id.ed_uname);
        mobileField = findViewById(R.id.ed_mobile);
        emailField = findViewById(R.id.ed_email);
        passwordField = findViewById(R.id.ed_pwd);
        confirmPasswordField = findViewById(R.id.ed_cpwd);

        registerButton = findViewById(R.id.cirRegisterButton);
        // The checks run in order and only the first failing one is reported. Username and email
        // are read but never checked. For example, a name "A", mobile "12345" and two matching
        // passwords pass the first three checks, then stop at "Invalid mobile." because the length
        // is 5, under 10.
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                internetAvailable = NetworkUtil.isNetworkAvailable(getBaseContext());
                fullName = nameField.getText().toString().trim();
                userName = usernameField.getText().toString().trim();
                mobile = mobileField.getText().toString().trim();
                email = emailField.getText().toString().trim();
                uidai = "";
                password = passwordField.getText().toString().trim();
                confirmPassword = confirmPasswordField.getText().toString().trim();
                // Offline: a non-cancelable dialog whose OK button only closes it, so nothing is
                // sent.
                if (!internetAvailable) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Register.this);
                    alertDialogBuilder.setCancelable(false);
                    alertDialogBuilder.setMessage(R.string.internet_unavailable);
                    alertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
                    AlertDialog alert = alertDialogBuilder.create();
                    alert.show();
                } else if (fullName.equals("") && mobile.equals("") && password.equals("") && confirmPassword.equals("")) {
                    StyledToast.makeCustomToast(Register.this, "All field is blank.", StyledToast.longDuration, 3).show();
                } else if (fullName.equals("")) {
                    StyledToast.makeCustomToast(Register.this, "Name field is blank.", StyledToast.longDuration, 3).show();
                    nameField.setCursorVisible(true);
                    nameField.requestFocus();
                } else if (mobile.equals("")) {
                    StyledToast.makeCustomToast(Register.this, "Mobile field is blank.", StyledToast.longDuration, 3).show();
                    mobileField.setCursorVisible(true);
                    mobileField.requestFocus();
                } else if (mobile.length() < 10) {
                    StyledToast.makeCustomToast(Register.this, "Invalid mobile.", StyledToast.longDuration, 3).show();
                    mobileField.setCursorVisible(true);
                    mobileField.requestFocus();
                } else if (password.equals("")) {
                    StyledToast.makeCustomToast(Register.this, "Password field is blank.", StyledToast.shortDuration, 3).show();
                    passwordField.setCursorVisible(true);
                    passwordField.requestFocus();
                } else if (confirmPassword.equals("")) {
                    StyledToast.makeCustomToast(Register.this, "Confirm Password field is blank.", StyledToast.shortDuration, 3).show();
                    confirmPasswordField.setCursorVisible(true);
                    confirmPasswordField.requestFocus();
                } else if (password.equals(confirmPassword)) {
                    registerButton.startAnimation();
                    // Handler() binds to the main looper, so registerUser runs on the UI thread
                    // after 1000 ms. During that second the button's progress animation is already
                    // running.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            registerUser();
                        }
                    }, 1000);
                } else {
                    StyledToast.makeCustomToast(Register.this, "Password do not match to Confirm Password.", StyledToast.shortDuration, 3).show();
                    confirmPasswordField.setCursorVisible(true);
                    confirmPasswordField.requestFocus();
                }
            }
        });
    }

    /**
     * setStatusBarColor exists only from API 21. The flag tells the window to draw the bar
     * background so the color takes effect.
     */
    private void applyStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(this.getResources().getColor(R.color.colorPrimary));
        }
    }

    /**
     * Sends the registration POST. Both listeners revert the button animation, so the button is
     * usable again after every outcome.
     */
    private void registerUser() {
        // Built but never sent; the POST request below carries the same values as form parameters.
        Uri.Builder builtUri = Uri.parse("http://gameserver.example/api/customer.php").buildUpon()
                .appendQueryParameter("type", "register")
                .appendQueryParameter("fullname", fullName)
                .appendQueryParameter("username", userName)
                .appendQueryParameter("uidai", uidai)
                .appendQueryParameter("mobile", mobile)
                .appendQueryParameter("email", email)
                .appendQueryParameter("password", password)
                .appendQueryParameter("referral", referral);
        Request<String> stringPostRequest = new StringRequest(Request.Method.POST,
                "https://gameserver.example/api/customer.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The reply must contain "error". If getString throws because the key is
                        // missing or the body is not the expected object, the catch block reverts
                        // the button and shows the exception text.
                        JSONObject output = new JsonStore(response).parse();
                        try {
                            String err = output.getString("error");
                            if (err.equals("false")) {
                                // These locals shadow the activity's fields. The preferences
                                // therefore receive the server's copy of each value, not the typed
                                // form input.
                                String id, fullName, username, uidai, mobile, email, cRefCode;
                                id = output.getString("id");
                                fullName = output.getString("fullname");
                                uidai = output.getString("uidai");
                                username = output.getString("username");
                                mobile = output.getString("mobile");
                                email = output.getString("email");
                                cRefCode = output.getString("cref_code");
                                // CPassword reads "uId" from this same "teraSession" file. Every
                                // key read here must be present, or the JSONException skips the
                                // save and navigation.
                                SharedPreferences.Editor editor = Register.this.getSharedPreferences("teraSession", MODE_PRIVATE).edit();
                                editor.putString("uId", id);
                                editor.putString("uFullName", fullName);
                                editor.putString("uUidai", uidai);
                                editor.putString("uUserName", username);
                                editor.putString("uMobile", mobile);
                                editor.putString("uEmail", email);
                                editor.putString("uRCode", cRefCode);
                                editor.apply();
                                StyledToast.makeCustomToast(Register.this, output.getString("msg"), StyledToast.shortDuration, 1).show();
                                registerButton.revertAnimation();
                                // startActivity comes before finish, so GameBoard opens and
                                // Register leaves the back stack. The transition override then
                                // applies to this switch.
                                Intent intent = new Intent(Register.this, GameBoard.class);
                                startActivity(intent);
                                Register.this.finish();
                                overridePendingTransition(R.anim.slide_in_right_1, R.anim.slide_out_left_1);
                            } else {
                                registerButton.revertAnimation();
                                StyledToast.makeCustomToast(Register.this, output.getString("msg"), StyledToast.shortDuration, 3).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            registerButton.revertAnimation();
                            Toast.makeText(Register.this, e.toString(), Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        registerButton.revertAnimation();
                        Toast.makeText(Register.this, error.toString(), Toast.LENGTH_SHORT).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("type", "registration");
                params.put("fullname", fullName);
                params.put("username", userName);
                params.put("uidai", uidai);
                params.put("mobile", mobile);
                params.put("email", email);
                params.put("password", password);
                params.put("referral", referral);
                return params;
            }
        };
        // retry rethrows the error whatever the count, so a failed or timed-out attempt goes to
        // onErrorResponse at once instead of being resent. Each attempt waits up to 50000 ms.
        stringPostRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentRetryCount() {
                return 5000000;
            }

            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });
        // A new request queue is created on every call instead of reusing one.
        Volley.newRequestQueue(this).add(stringPostRequest);
    }

    /**
     * Public with a single View parameter, the signature that an android:onClick layout attribute
     * needs.
     */
    public void onLoginClick(View view) {
        startActivity(new Intent(this, Login.class));
        overridePendingTransition(R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    /**
     * Does not call super, so Register stays in the back stack under the Login that starts here.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, Login.class));
        overridePendingTransition(R.anim.slide_in_left, android.R.anim.slide_out_right);
    }
}
