/*
 * Shows the signed-in user's wallet balance and a paged list of transactions. onCreate reads the
 * user id from the teraSession preferences and starts fetchAvailableAmount. Only when that POST
 * returns an avail_amount that parses does the code show the balance and call fetchHistory for the
 * first page. fetchHistory replaces the list and installs a new WalletAdapter whose load-more
 * callback adds a placeholder row, waits three seconds, then asks fetchNextPage for the next page.
 * fetchNextPage passes each successful page to addTransactions, which appends to the same
 * transactions list the adapter was built on.
 */
package com.pelrizo.thirdstep.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.pelrizo.R;

import app.util.StyledToast;
import app.wallet2.Transaction;
import app.wallet2.WalletAdapter;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The page counter, the loadMoreState flag, the transactions list and the adapter are fields
 * shared by the first load, the load-more callback and addTransactions. They are read and changed
 * from Volley listeners and Handler runnables, which Volley and the main-thread Handler both run
 * on the main thread.
 */
public class WHistory extends AppCompatActivity {

    @Override
    public void onBackPressed() {
        // The code finishes this screen first and then starts Profile, so back always lands on a
        // fresh Profile instead of whatever was below in the task. The slide animation applies to
        // that switch.
        this.finish();
        Intent goToMain = new Intent(getBaseContext(), Profile.class);
        startActivity(goToMain);
        this.overridePendingTransition(R.anim.slide_in_left_1, R.anim.slide_out_right_1);

    }
    /**
     * A new adapter is created on each fetchHistory success. addTransactions and the load-more
     * runnable use whichever instance is current.
     */
    private WalletAdapter adapter;
    ProgressDialog progressDialog;
    /**
     * The trimmed balance text from the server. It is parsed only to format it for display.
     */
    String availAmount = "";
    String userId = "";
    TextView balanceText;
    RelativeLayout mainLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_wallet_history);
        getSupportActionBar().setTitle("Transaction History");
        // If nothing is stored the user id is an empty string, and it is still sent to the server
        // as it is.
        SharedPreferences sharedPreferences = getSharedPreferences("teraSession", Context.MODE_PRIVATE);
        userId = sharedPreferences.getString("uId", "");

        mainLayout = findViewById(R.id.r_main_page);
        balanceText = findViewById(R.id.wal_avl_price);
        TextView noTransactionText = findViewById(R.id.t_trans);
        recyclerView = findViewById(R.id.t_rec_view);
        // A vertical list that is not reversed, so the first entry in the response is the top row.
        layoutManager = new LinearLayoutManager(getBaseContext(), LinearLayoutManager.VERTICAL, false);

        recyclerView.setLayoutManager(layoutManager);
        // The list must exist before any response arrives, because both response handlers write
        // into it.
        transactions = new ArrayList<Transaction>();

        fetchAvailableAmount(userId);


    }


    private void fetchAvailableAmount(final String userId) {
        // Both flags are false, so back and outside touches can't close the dialog. Every path
        // through the listeners below therefore dismisses it.
        progressDialog = ProgressDialog.show(this,getString(R.string.loading),
                getString(R.string.p_wait),false,false
        );
        String url = "http://app-backend.example/api/check_avail_amount.php";
        // A POST whose form fields come from getParams. The reply is read as a single JSON object.
        StringRequest request = new StringRequest (Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.has("avail_amount")) {
                        // The value is trimmed before parsing. A non-numeric value throws
                        // NumberFormatException in Double.valueOf, and the catch below treats it
                        // like a missing key. Example: "1523.6" is shown as ₹1524.
                        availAmount = jsonObject.getString("avail_amount").trim();
                        balanceText.setText("₹" + formatAmount(Double.valueOf(availAmount)));
                        // The main layout is made visible only here. On a missing key, a bad
                        // number or a network error it keeps the visibility the layout file gives
                        // it.
                        mainLayout.setVisibility(View.VISIBLE);
                        // The dialog is dismissed before fetchHistory because that call stores its
                        // own dialog in the same field. page here is the field, which is 1 on the
                        // first load.
                        progressDialog.dismiss();
                        fetchHistory(userId,page);
                    } else {
                        // With no avail_amount key the dialog closes and the history is never
                        // requested.
                        progressDialog.dismiss();
                    }
                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("type", "wallet");
                params.put("user_id", userId);
                return params;
            }
        };
        // retry rethrows the error it is given, so Volley stops after the first failed attempt.
        // getCurrentTimeout gives that attempt 50 seconds.
        request.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 5000000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });
        Volley.newRequestQueue(getBaseContext()).add(request);
    }

    /**
     * An empty string means no next-page request is running. Any other value makes onLoadMore do
     * nothing until fetchNextPage succeeds and clears it.
     */
    String loadMoreState = "";
    List<Transaction> transactions;
    /**
     * Loads a page as the whole list: it replaces the contents of transactions and builds a new
     * adapter on them. The page parameter hides the field of the same name inside this method.
     */
    private void fetchHistory(String userId, final int page) {
        progressDialog = ProgressDialog.show(this,getString(R.string.loading),
                getString(R.string.p_wait),false,false
        );
        // The user id and page go into the GET query string rather than into a form body.
        String url = "http://app-backend.example/api/manage_wallet.php"+"?user_id="+userId+"&page="+page;
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // Clearing the list keeps a reload from piling new rows on top of earlier
                        // ones.
                        transactions.clear();
                        for (int i = 0; i < response.length(); i++) {

                            Transaction transaction = new Transaction();
                            // A missing key makes getString throw before add runs. That entry is
                            // skipped and the remaining entries still load.
                            try {
                                JSONObject jsonObject = response.getJSONObject(i);

                                transaction.setId(jsonObject.getString("id"));
                                transaction.setTransId(jsonObject.getString("trans_id"));
                                transaction.setCategory(jsonObject.getString("type"));
                                transaction.setHeading(jsonObject.getString("title"));
                                transaction.setSubject(jsonObject.getString("subject"));

                                transaction.setTitle(jsonObject.getString("description"));
                                transaction.setType(jsonObject.getString("t_type"));

                                transaction.setAmount(jsonObject.getString("amount"));
                                transaction.setDate(jsonObject.getString("date"));
                                transaction.setStatus(jsonObject.getString("status"));
                                transactions.add(transaction);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                        // A new adapter does not keep a listener set on an earlier one, so the
                        // load-more listener is attached again to this instance below.
                        adapter = new WalletAdapter(WHistory.this, recyclerView, transactions);
                        recyclerView.setAdapter(adapter);
                        progressDialog.dismiss();
                        adapter.setLoadMoreListener(new WalletAdapter.LoadMoreListener() {
                            @Override
                            public void onLoadMore() {
                                // The callback acts only once the list holds at least 25 entries,
                                // so a shorter first page never triggers paging.
                                if (transactions.size() > 24) {

                                    if (loadMoreState.equals("")) {

                                        // The flag is set first so that further scroll callbacks
                                        // during the three-second wait don't queue more requests.
                                        loadMoreState = "Already Call";


                                        // A null entry stands for the progress row. It has to be
                                        // the last element so the runnable can remove it by index.
                                        transactions.add(null);
                                        adapter.insertItemAt(transactions.size() - 1);

                                        //handler for delay to load more data and wait for adding null item
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                //   removing progress item
                                                transactions.remove(transactions.size() - 1);
                                                // After the list removal, the size equals the index
                                                // the placeholder held. Example: 25 rows plus the
                                                // null make 26 with the null at index 25; after
                                                // removal the size is 25, which is the index passed
                                                // here.
                                                adapter.removeItemAt(transactions.size());

                                                // WHistory.this.page names the field, since the page
                                                // parameter hides it. The incremented value is kept,
                                                // so the next load-more asks for the page after this
                                                // one.
                                                int nextPage = ++WHistory.this.page;

                                                fetchNextPage(userId, nextPage);

                                            }
                                        }, 3000);

                                    }

                                }
                            }
                        });
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
            }
        });

        jsonArrayRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 5000000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });
        Volley.newRequestQueue(this).
                add(jsonArrayRequest);
    }

    /**
     * Appends instead of replacing. On success it clears loadMoreState and passes the array to
     * addTransactions. On an error it only shows a toast and leaves loadMoreState set, so
     * onLoadMore makes no further requests after that.
     */
    private void fetchNextPage(String userId, final int nextPage) {
        String url = "http://app-backend.example/api/manage_wallet.php"+"?user_id="+userId+"&page="+nextPage;
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        loadMoreState = "";
                        addTransactions(response);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                // Every Volley error, whatever its cause, shows the same l_data_compltd message.
                Toast toast = StyledToast.makeCustomToast(getApplicationContext(),
                        getString(R.string.l_data_compltd), StyledToast.longDuration, 1);
                toast.show();

            }
        });
        jsonArrayRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 5000000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });
        Volley.newRequestQueue(this).
                add(jsonArrayRequest);
    }


    /**
     * Rounds to a whole number with no grouping separators. US symbols keep the output the same in
     * any device locale. DecimalFormat rounds half-even by default: 1234.5 gives "1234", 1235.5
     * gives "1236" and 99.7 gives "100".
     */
    public String formatAmount(double value) {
        try {
            DecimalFormatSymbols fs = new DecimalFormatSymbols(Locale.US);
            DecimalFormat formatter = new DecimalFormat("##0",fs);
            return formatter.format(value);
        } catch (NumberFormatException e) {
            return value+"";
        }
    }
    /**
     * Parses entries the same way fetchHistory does and appends each complete one to the list the
     * adapter holds; an entry with a missing key is skipped. It needs adapter to have been set by
     * an earlier fetchHistory success.
     */
    public void addTransactions(JSONArray response) {

        for (int i = 0; i < response.length(); i++) {

            Transaction transaction = new Transaction();
            try {
                JSONObject jsonObject = response.getJSONObject(i);

                transaction.setId(jsonObject.getString("id"));
                transaction.setTransId(jsonObject.getString("trans_id"));
                transaction.setCategory(jsonObject.getString("type"));
                transaction.setHeading(jsonObject.getString("title"));
                transaction.setSubject(jsonObject.getString("subject"));

                transaction.setTitle(jsonObject.getString("description"));
                transaction.setType(jsonObject.getString("t_type"));

                transaction.setAmount(jsonObject.getString("amount"));
                transaction.setDate(jsonObject.getString("date"));
                transaction.setStatus(jsonObject.getString("status"));

                // Add transaction to list
                transactions.add(transaction);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Both adapter calls run once per page, after the whole array has been processed,
        // including when the array is empty.
        adapter.refreshItems();
        // send to adapter that data is arrived
        adapter.resetLoading();
    }


    /**
     * The last page requested. It starts at 1, only the load-more runnable increments it, and it
     * is never reset while this activity instance lives.
     */
    int page = 1;

    private RecyclerView recyclerView;
    RecyclerView.LayoutManager layoutManager;

    @Override
    public boolean onOptionsItemSelected (MenuItem item){

        switch(item.getItemId() ){

            // The action bar's up button acts like back: it finishes this screen and opens Profile
            // with the same animation.
            case android.R.id.home:
                this.finish();
                Intent goToMain = new Intent(getBaseContext(), Profile.class);
                startActivity(goToMain);
                this.overridePendingTransition(R.anim.slide_in_left_1, R.anim.slide_out_right_1);
                break;
        }

        return super.onOptionsItemSelected(item);
    }

}
