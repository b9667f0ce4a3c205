/*
 * Shows the signed-in user's stored name, mobile and email, wires five links to other screens and
 * fetches the wallet balance from the server. The balance lands in a field that the withdraw link
 * passes on, so the value sent depends on whether the fetch has finished.
 */
package com.pelrizo.thirdstep.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.pelrizo.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Profile extends AppCompatActivity {

    String userId = "";
    /**
     * Stays "0" until loadBalance succeeds, so a withdraw tap before then passes "0".
     */
    String balance = "0";
    TextView balanceText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_profile);
        getSupportActionBar().setTitle("Profile");

        // teraSession holds the user details; missing keys show as empty text.
        SharedPreferences session = getSharedPreferences("teraSession", MODE_PRIVATE);
        userId = session.getString("uId", "");
        ((TextView) findViewById(R.id.tv_name)).setText(session.getString("uFullName", ""));
        ((TextView) findViewById(R.id.tv_mobile)).setText(session.getString("uMobile", ""));
        ((TextView) findViewById(R.id.tv_email)).setText(session.getString("uEmail", ""));
        balanceText = findViewById(R.id.tv_balance);

        // These four return by starting a new Profile, so this one finishes behind them
        opens(R.id.tv_withdraw, WMoney.class, true);
        opens(R.id.tv_transactions, WHistory.class, true);
        opens(R.id.tv_game_history, GameHistory.class, true);
        opens(R.id.tv_rate_chart, GameRate.class, false);
        opens(R.id.tv_change_password, CPassword.class, true);

        loadBalance();
    }

    /**
     * Wires one link: start the screen, optionally finish this one, then apply the slide
     * transition.
     */
    private void opens(int viewId, final Class<?> screen, final boolean finishProfile) {
        findViewById(viewId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getBaseContext(), screen);
                // Only the withdraw screen receives the balance, as the "avlamt" extra.
                if (screen == WMoney.class) {
                    intent.putExtra("avlamt", balance);
                }
                startActivity(intent);
                if (finishProfile) {
                    finish();
                }
                // Called after startActivity and finish so the slide applies to this change of
                // screen.
                overridePendingTransition(R.anim.slide_in_right_1, R.anim.slide_out_left_1);
            }
        });
    }

    /**
     * POSTs type=wallet with the user id; getParams reads userId when the request is sent, after
     * onCreate has set it.
     */
    private void loadBalance() {
        StringRequest request = new StringRequest(Request.Method.POST, "http://app-backend.example/api/check_avail_amount.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // A reply without avail_amount leaves the balance and its text
                            // unchanged.
                            if (jsonObject.has("avail_amount")) {
                                balance = jsonObject.getString("avail_amount").trim();
                                balanceText.setText("₹" + balance);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    // Errors are ignored, which leaves the last shown balance in place.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("type", "wallet");
                params.put("user_id", userId);
                return params;
            }
        };
        Volley.newRequestQueue(getBaseContext()).add(request);
    }
}
