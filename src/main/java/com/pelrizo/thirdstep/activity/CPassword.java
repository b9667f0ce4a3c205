/*
 * Lets a logged-in user set a new password. It reads the user id that Register saved under "uId"
 * in the "teraSession" preferences. The button's click listener checks that both fields are filled
 * and match, then changePassword posts the id and password to the server. During the request a
 * progress bar replaces the button, and both response paths restore the button and show a toast.
 * Both back and the toolbar home button return to Profile.
 */
package com.pelrizo.thirdstep.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.pelrizo.R;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import app.util.JsonParser;
import app.util.StyledToast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CPassword extends AppCompatActivity {

    /**
     * Empty if no session has been saved. It is still sent as the "id" parameter.
     */
    String userId = "";

    EditText newPasswordField, confirmPasswordField;
    TextView changeButton;
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_change_password);

        SharedPreferences sharedPreferences = getSharedPreferences("teraSession", Context.MODE_PRIVATE);
        userId = sharedPreferences.getString("uId", "");

        newPasswordField = findViewById(R.id.et_newpwd);
        confirmPasswordField = findViewById(R.id.et_cnfpwd);
        changeButton = findViewById(R.id.btn_changepwd);
        progressBar = findViewById(R.id.pbar_changepwd);

        changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String password = newPasswordField.getText().toString();
                String confirmPassword = confirmPasswordField.getText().toString();
                if (password.equals("")) {
                    hideKeyboard();
                    StyledToast.makeCustomToast(CPassword.this, "Enter password", StyledToast.longDuration, 3).show();
                    newPasswordField.setCursorVisible(true);
                    newPasswordField.requestFocus();
                } else if (confirmPassword.equals("")) {
                    hideKeyboard();
                    StyledToast.makeCustomToast(CPassword.this, "Enter confirm password", StyledToast.longDuration, 3).show();
                    confirmPasswordField.setCursorVisible(true);
                    confirmPasswordField.requestFocus();
                } else if (password.equals(confirmPassword)) {
                    hideKeyboard();
                    changePassword(userId, password);
                } else {
                    hideKeyboard();
                    StyledToast.makeCustomToast(CPassword.this, getString(R.string.pro_prf_pwd_msg), StyledToast.longDuration, 3).show();
                    confirmPasswordField.setCursorVisible(true);
                    confirmPasswordField.requestFocus();
                }
            }
        });
    }

    /**
     * Hiding the button while the request runs stops repeat taps. The values are final so that
     * getParams can capture them.
     */
    private void changePassword(final String userId, final String password) {
        changeButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        Request<String> stringPostRequest = new StringRequest(Request.Method.POST,
                "https://gameserver.example/api/customer.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The button is restored before parsing, so it comes back even if parsing
                        // throws.
                        changeButton.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        JsonParser jsonParser = new JsonParser(response);
                        JSONObject output = jsonParser.parse();
                        try {
                            // Success needs "error" present and equal to "false". Otherwise a
                            // toast appears only if "msg" exists, so a reply with neither key
                            // shows nothing.
                            if (output.has("error") && output.getString("error").equals("false")) {
                                Toast toast = StyledToast.makeCustomToast(CPassword.this, output.getString("msg"), StyledToast.longDuration, 1);
                                toast.show();
                            } else if (output.has("msg")) {
                                Toast toast = StyledToast.makeCustomToast(CPassword.this, output.getString("msg"), StyledToast.longDuration, 3);
                                toast.show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        changeButton.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        Toast toast = StyledToast.makeCustomToast(CPassword.this, error.toString(), StyledToast.longDuration, 2);
                        toast.show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("type", "change_pass");
                params.put("id", userId);
                params.put("password", password);
                return params;
            }
        };
        // Same policy as Register: retry rethrows, so there is one attempt of up to 50000 ms, and
        // failures go straight to the error listener.
        stringPostRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentRetryCount() {
                return 50000;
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
        Volley.newRequestQueue(this).add(stringPostRequest);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Calls finish and starts a new Profile instead of returning to an earlier one. super is
        // still called afterward for every item.
        if (id == android.R.id.home) {
            finish();
            startActivity(new Intent(getBaseContext(), Profile.class));
            overridePendingTransition(R.anim.slide_in_left_1, R.anim.slide_out_right_1);
        }
        return super.onOptionsItemSelected(item);
    }

    private void hideKeyboard() {
        View view = this.getCurrentFocus();
        // getCurrentFocus is null when no view has focus, and then there is no window token to
        // pass.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        startActivity(new Intent(getBaseContext(), Profile.class));
        overridePendingTransition(R.anim.slide_in_left_1, R.anim.slide_out_right_1);
    }
}
