/*
 * Shows a signed-in user's bids for one day as a list. The day is a yyyy-MM-dd date and the user
 * id comes from the "teraSession" preferences; both are sent to the backend's game endpoint, which
 * returns a JSON array. onCreate, swipe-to-refresh and each date chosen in the picker all lead to
 * loadHistory. That method clears the list and sends a Volley request; on success it turns each
 * JSON object into a HistoryItem, fills in a missing total and builds a combined digits string,
 * then shows the items in reverse order with a count. The date text view holds the current query
 * date and every reload reads it back; when the activity is opened with extras, the date is locked
 * and a header card is shown.
 */
package com.pelrizo.thirdstep.activity;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelrizo.R;

import app.history.HistoryAdapter;
import app.history.HistoryItem;
import app.util.NetworkUtil;
import app.util.StyledToast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameHistory extends AppCompatActivity {

    /**
     * Read once from preferences in onCreate; it is an empty string when no "uId" is stored, and
     * it is sent unchanged as the u_id query parameter.
     */
    String userId;
    RecyclerView resultList;
    TextView noInternetText, resultCountText;
    /**
     * Overwritten by the network check in onCreate and in each refresh, and read only right after
     * being set.
     */
    boolean isOnline;
    SwipeRefreshLayout swipeRefresh;
    RecyclerView.LayoutManager layoutManager;
    /**
     * Replaced by a new list at the start of every load; the response fills that list and the
     * adapter is rebuilt over it.
     */
    List<HistoryItem> historyItems = new ArrayList<>();
    HistoryAdapter adapter;
    CardView headerCard;
    /**
     * Holds the date used by every reload; it starts as today and is changed only by the date
     * picker.
     */
    TextView dateText;

    /**
     * Empties the shown list and count before the request goes out, so old rows disappear while
     * loading. Each call creates a fresh Volley queue for its one request.
     */
    private void loadHistory(final String userId, final String date) {
        historyItems = new ArrayList<>();
        resultCountText.setText("Result (0)");
        adapter = new HistoryAdapter(GameHistory.this, historyItems);
        resultList.setAdapter(adapter);
        // The date is passed exactly as read from the date view, which onCreate and the picker
        // both fill in yyyy-MM-dd form.
        String url = "http://backend.example/api/game.php?type=view&u_id=" + userId + "&date=" + date;
        Request<JSONArray> jsonArrayRequest = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onResponse(JSONArray response) {
                        // Each array element becomes one HistoryItem. An element missing any of
                        // the keys read here throws JSONException; it is logged and skipped, and
                        // the loop goes on with the next element.
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject bid = response.getJSONObject(i);
                                String id = bid.getString("id");
                                String fromTime = bid.getString("from_time");
                                String toTime = bid.getString("to_time");
                                String gameName = bid.getString("game_name");
                                String subGame = bid.getString("sub_game");
                                String session = bid.getString("session");
                                // Normalizes the session: "Double Pana" becomes blank, "open" and
                                // "close" in any case get a capital first letter, and any other
                                // value passes through unchanged.
                                if (session.equalsIgnoreCase("Double Pana")) {
                                    session = "";
                                }
                                if (session.equalsIgnoreCase("open")) {
                                    session = "Open";
                                }
                                if (session.equalsIgnoreCase("close")) {
                                    session = "Close";
                                }
                                String digits = bid.getString("digits");
                                String digits2 = bid.getString("digits2");
                                String points = bid.getString("points");
                                String pointPerPrice = bid.getString("point_per_price");

                                String total = bid.getString("total_amt");
                                // No usable total from the server: compute it from points and price
                                if (total == null || total.equalsIgnoreCase("null") || total.equalsIgnoreCase("0") || total.isEmpty()) {
                                    // Unparseable points or price count as 0. For example, points
                                    // "10" and price "1" give a total of "10.0", while a
                                    // non-numeric price gives "0.0".
                                    double p = 0;
                                    try {
                                        p = Double.parseDouble(points);
                                    } catch (NumberFormatException ignored) {
                                    }
                                    double pr = 0;
                                    try {
                                        pr = Double.parseDouble(pointPerPrice);
                                    } catch (NumberFormatException ignored) {
                                    }
                                    total = (pr * p) + "";
                                }

                                // A missing second digits part, including a JSON null read as the
                                // text "null", is treated as empty, so only a real value changes
                                // the digits below.
                                if (digits2 == null || digits2.equalsIgnoreCase("null") || digits2.isEmpty()) {
                                    digits2 = "";
                                }

                                // Combine both digit parts into the display form for the session
                                if (!digits2.isEmpty()) {
                                    // For digits "123" and digits2 "6", an Open session gives
                                    // "***-123*-6", Close gives "123-*6-***", and any other
                                    // session, such as a blanked Double Pana one, gives
                                    // "123-**-6".
                                    if (session.equalsIgnoreCase("open")) {
                                        digits = "***-" + digits + "*-" + digits2;
                                    } else if (session.equalsIgnoreCase("close")) {
                                        digits = digits + "-*" + digits2 + "-***";
                                    } else {
                                        digits = digits + "-**-" + digits2;
                                    }
                                }

                                historyItems.add(new HistoryItem(id, fromTime, toTime, gameName, subGame, session,
                                        digits, points, pointPerPrice, total));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // Reverses the server's order, so the last element returned is listed
                        // first.
                        Collections.reverse(historyItems);
                        resultCountText.setText("Result (" + historyItems.size() + ")");
                        // Rebuilds the adapter over the finished list rather than notifying the
                        // old one. Stopping the spinner here ends the refresh started by onCreate,
                        // the swipe or the picker.
                        adapter = new HistoryAdapter(GameHistory.this, historyItems);
                        resultList.setAdapter(adapter);
                        swipeRefresh.setRefreshing(false);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Any failure, including a reply that is not a JSON array, stops the
                        // spinner and shows the same toast. The list stays empty from the reset at
                        // the start of the load.
                        swipeRefresh.setRefreshing(false);
                        StyledToast.makeCustomToast(GameHistory.this, "No Data Found.", StyledToast.longDuration, 3).show();
                    }
                });
        // Uses a 50000 ms timeout. retry rethrows the error at once, so Volley gives up after the
        // first failure and calls the error listener without resending.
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

    /**
     * Opens a dark date picker set to today, not to the date already shown. Choosing a date writes
     * it to the given text view and reloads the history straight away.
     */
    @SuppressLint("SimpleDateFormat")
    public void showDatePicker(final TextView dateText) {
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog dialog = new DatePickerDialog(this, DatePickerDialog.THEME_DEVICE_DEFAULT_DARK, new DatePickerDialog.OnDateSetListener() {
            @SuppressLint("SimpleDateFormat")
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // The picker's month is zero-based, so it is raised by one. Month and day are
                // padded to two digits, e.g. month index 0 becomes "01" and day 5 becomes "05",
                // matching the yyyy-MM-dd form used in onCreate.
                ++month;
                String dayStr = dayOfMonth < 10 ? "0" + dayOfMonth : "" + dayOfMonth;
                String monthStr = month < 10 ? "0" + month : "" + month;
                String yearStr = year + "";
                final String date = yearStr + "-" + monthStr + "-" + dayStr;
                dateText.setText(date);
                // Reads back the text just set, which equals the local date string built above.
                loadHistory(userId, dateText.getText().toString().trim());
            }
        }, year, month, day);
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(getBaseContext(), Profile.class));
        overridePendingTransition(R.anim.slide_in_left_1, R.anim.slide_out_right_1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_game_history);
        getSupportActionBar().setTitle("Game History");

        // Uses the same preference file and key as GameType, so both screens read the one stored
        // user id.
        SharedPreferences pref = getSharedPreferences("teraSession", Context.MODE_PRIVATE);
        userId = pref.getString("uId", "");

        noInternetText = findViewById(R.id.internet_not);
        resultCountText = findViewById(R.id.tv_count);

        swipeRefresh = findViewById(R.id.sl_data);
        swipeRefresh.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.CYAN);

        // Today's date in the device's local time is the starting query date. Both load paths fall
        // back to it when the date text is blank.
        @SuppressLint("SimpleDateFormat") final String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

        dateText = findViewById(R.id.tv_date);
        dateText.setText(today);

        dateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(dateText);
            }
        });

        headerCard = findViewById(R.id.cv_header);

        resultList = findViewById(R.id.rv_list);
        layoutManager = new GridLayoutManager(this, 1);
        resultList.setLayoutManager(layoutManager);
        resultList.setNestedScrollingEnabled(true);

        // Each swipe checks connectivity again. Offline, it shows the notice and stops the spinner
        // without sending a request; online, it reloads the date shown in the text view.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isOnline = NetworkUtil.isNetworkAvailable(getBaseContext());
                if (!isOnline) {
                    noInternetText.setVisibility(View.VISIBLE);
                    swipeRefresh.setRefreshing(false);
                } else {
                    noInternetText.setVisibility(View.GONE);

                    // Any extras at all lock the date field and show the header card; the values
                    // of the extras are never read here.
                    if (getIntent().getExtras() != null) {
                        dateText.setEnabled(false);
                        headerCard.setVisibility(View.VISIBLE);
                    }

                    if (dateText.getText().toString().trim().isEmpty()) {
                        loadHistory(userId, today);
                    } else {
                        loadHistory(userId, dateText.getText().toString().trim());
                    }

                }
            }
        });

        isOnline = NetworkUtil.isNetworkAvailable(getBaseContext());
        if (!isOnline) {
            noInternetText.setVisibility(View.VISIBLE);
            swipeRefresh.setRefreshing(false);
        } else {
            noInternetText.setVisibility(View.GONE);
            // Posted to the refresh layout so the spinner is set once the view is attached. The
            // steps that follow match a manual refresh.
            swipeRefresh.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefresh.setRefreshing(true);

                    if (getIntent().getExtras() != null) {
                        dateText.setEnabled(false);
                        headerCard.setVisibility(View.VISIBLE);
                    }

                    if (dateText.getText().toString().trim().isEmpty()) {
                        loadHistory(userId, today);
                    } else {
                        loadHistory(userId, dateText.getText().toString().trim());
                    }

                }
            });
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Unlike back, home finishes this activity before starting Profile, then still passes
            // the item to the superclass.
            finish();
            startActivity(new Intent(getBaseContext(), Profile.class));
            overridePendingTransition(R.anim.slide_in_left_1, R.anim.slide_out_right_1);
        }
        return super.onOptionsItemSelected(item);
    }
}
