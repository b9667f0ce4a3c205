/*
 * Builds the rate chart by fetching organisation settings as a JSON array. For each object, a
 * point price, a minimum bid and seven per-point multipliers become seven RateItem rows, each
 * holding a type number, a name, a shown stake and a winning amount. onCreate and swipe-to-refresh
 * both check connectivity before calling loadRates, which resets the list, sends one Volley
 * request and rebuilds the adapter as rows arrive. A missing price falls back to 1 and a missing
 * minimum bid to 10; any value that fails to parse counts as 0.
 */
package com.pelrizo.thirdstep.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelrizo.R;
import com.pelrizo.secondstep.GameBoard;

import app.rate.RateAdapter;
import app.rate.RateItem;
import app.util.NetworkUtil;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameRate extends AppCompatActivity {

    TextView noInternetText;
    boolean isOnline;
    SwipeRefreshLayout swipeRefresh;
    RecyclerView recyclerView;
    RecyclerView.LayoutManager layoutManager;
    RateAdapter adapter;
    /**
     * Replaced on each load; the adapter is rebuilt over this list after each object's rows are
     * added.
     */
    List<RateItem> rateItems = new ArrayList<>();

    /**
     * Shows an empty list before the request, so stale rows go away during a reload. A fresh
     * Volley queue is created on each call.
     */
    private void loadRates() {
        rateItems = new ArrayList<>();
        adapter = new RateAdapter(GameRate.this, recyclerView, rateItems);
        recyclerView.setAdapter(adapter);
        String url = "http://backend.example/api/organisation.php";
        Request<JSONArray> jsonArrayRequest = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onResponse(JSONArray response) {
                        // Every array element is read the same way, so a reply with two objects
                        // yields fourteen rows. A JSONException for one object, such as a missing
                        // key, is logged, and any rows that object had already added stay in the
                        // list.
                        for (int i = 0; i < response.length(); i++) {
                            try {

                                JSONObject organisation = response.getJSONObject(i);

                                String pointPerPrice = organisation.getString("point_per_price");
                                String minBidPoint = organisation.getString("min_bid_point");

                                // These defaults apply only to missing values, including a JSON
                                // null read as "null". A value that is present but not numeric
                                // parses to 0 below, which makes the stake and every win 0.
                                if (pointPerPrice == null || pointPerPrice.equalsIgnoreCase("null") || pointPerPrice.isEmpty()) {
                                    pointPerPrice = "1";
                                }

                                if (minBidPoint == null || minBidPoint.equalsIgnoreCase("null") || minBidPoint.isEmpty()) {
                                    minBidPoint = "10";
                                }

                                // price and point stay at 0 when parsing fails.
                                double price = 0;
                                int prc;
                                try {
                                    price = Double.parseDouble(pointPerPrice);
                                } catch (NumberFormatException ignored) {
                                }

                                double point = 0;
                                try {
                                    point = Double.parseDouble(minBidPoint);
                                } catch (NumberFormatException ignored) {
                                }
                                // Win amounts use the unrounded stake; only the shown stake is truncated
                                double stake = point * price;
                                // With price "0.5" and minimum bid "15", the stake is 7.5 and the
                                // shown stake is 7, while a multiplier of 9 gives a win of (int)(9
                                // * 7.5) = 67.
                                prc = (int) stake;

                                // Each of the seven rows follows the same steps: parse the
                                // multiplier (0 if unparseable), multiply it by the unrounded
                                // stake, then truncate toward zero. With the defaults, a stake of
                                // 10 and an "sd_per_point" of "9.5" give 95.
                                String result = organisation.getString("sd_per_point");
                                double rate = 0;
                                try {
                                    rate = Double.parseDouble(result);
                                } catch (NumberFormatException ignored) {
                                }
                                int win = (int) (rate * stake);
                                // The type numbers "1" to "7" and their names match the ones
                                // GameType uses for its game types.
                                rateItems.add(new RateItem("1", "Single Digits", prc + "", win + ""));

                                result = organisation.getString("jd_per_point");
                                rate = 0;
                                try {
                                    rate = Double.parseDouble(result);
                                } catch (NumberFormatException ignored) {
                                }
                                win = (int) (rate * stake);
                                rateItems.add(new RateItem("2", "Jodi Digits", prc + "", win + ""));

                                result = organisation.getString("sp_per_point");
                                rate = 0;
                                try {
                                    rate = Double.parseDouble(result);
                                } catch (NumberFormatException ignored) {
                                }
                                win = (int) (rate * stake);
                                rateItems.add(new RateItem("3", "Single Pana", prc + "", win + ""));

                                result = organisation.getString("dp_per_point");
                                rate = 0;
                                try {
                                    rate = Double.parseDouble(result);
                                } catch (NumberFormatException ignored) {
                                }
                                win = (int) (rate * stake);
                                rateItems.add(new RateItem("4", "Double Pana", prc + "", win + ""));

                                result = organisation.getString("tp_per_point");
                                rate = 0;
                                try {
                                    rate = Double.parseDouble(result);
                                } catch (NumberFormatException ignored) {
                                }
                                win = (int) (rate * stake);
                                rateItems.add(new RateItem("5", "Triple Pana", prc + "", win + ""));

                                result = organisation.getString("hs_per_point");
                                rate = 0;
                                try {
                                    rate = Double.parseDouble(result);
                                } catch (NumberFormatException ignored) {
                                }
                                win = (int) (rate * stake);
                                rateItems.add(new RateItem("6", "Half Sangam", prc + "", win + ""));

                                result = organisation.getString("fs_per_point");
                                rate = 0;
                                try {
                                    rate = Double.parseDouble(result);
                                } catch (NumberFormatException ignored) {
                                }
                                win = (int) (rate * stake);
                                rateItems.add(new RateItem("7", "Full Sangam", prc + "", win + ""));

                                // Rebuilt after each object, so the chart shows every row added so
                                // far; the spinner is also stopped after each object.
                                adapter = new RateAdapter(GameRate.this, recyclerView, rateItems);
                                recyclerView.setAdapter(adapter);
                                swipeRefresh.setRefreshing(false);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // Stops the spinner even when the array is empty or every object failed.
                        swipeRefresh.setRefreshing(false);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Errors only stop the spinner; the list stays empty from the reset and no
                        // message is shown.
                        swipeRefresh.setRefreshing(false);
                    }
                });
        // Uses a 50000 ms timeout. retry rethrows, so a failed request goes straight to the error
        // listener without a second attempt.
        jsonArrayRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });
        Volley.newRequestQueue(this).add(jsonArrayRequest);
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(getBaseContext(), GameBoard.class));
        overridePendingTransition(R.anim.slide_in_left_1, R.anim.slide_out_right_1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_game_rate);
        getSupportActionBar().setTitle("Rate Chart");

        noInternetText = findViewById(R.id.internet_not);

        swipeRefresh = findViewById(R.id.sl_data);
        swipeRefresh.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.CYAN);

        recyclerView = findViewById(R.id.rv_list);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(true);

        // Each swipe rechecks connectivity. Offline, it shows the notice and stops the spinner;
        // online, it hides the notice and reloads.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isOnline = NetworkUtil.isNetworkAvailable(getBaseContext());
                if (!isOnline) {
                    noInternetText.setVisibility(View.VISIBLE);
                    swipeRefresh.setRefreshing(false);
                } else {
                    noInternetText.setVisibility(View.GONE);
                    loadRates();
                }
            }
        });

        isOnline = NetworkUtil.isNetworkAvailable(getBaseContext());
        if (!isOnline) {
            noInternetText.setVisibility(View.VISIBLE);
            swipeRefresh.setRefreshing(false);
        } else {
            noInternetText.setVisibility(View.GONE);
            // Posted so the spinner appears once the view is attached, before the first load
            // starts.
            swipeRefresh.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefresh.setRefreshing(true);
                    loadRates();
                }
            });
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Home opens GameBoard just as back does, then passes the item to the superclass.
            startActivity(new Intent(getBaseContext(), GameBoard.class));
            overridePendingTransition(R.anim.slide_in_left_1, R.anim.slide_out_right_1);
        }
        return super.onOptionsItemSelected(item);
    }
}
