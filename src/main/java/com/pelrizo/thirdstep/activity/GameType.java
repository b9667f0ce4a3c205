/*
 * Shows the bid types for one game as three categories (digit, pana and sangam) holding seven
 * GameTypeItem entries in all. The game's id, title, open and close values come from the launching
 * intent and are copied into every item; the title also becomes the action bar title. Nothing is
 * fetched: loadGameTypes builds a fixed list. onCreate and swipe-to-refresh still check
 * connectivity first and show the offline notice instead of the list when there is none.
 */
package com.pelrizo.thirdstep.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelrizo.R;
import com.pelrizo.secondstep.GameBoard;

import app.category.CategoryAdapter;
import app.category.GameCategory;
import app.category.GameTypeItem;
import app.util.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

public class GameType extends AppCompatActivity {

    /**
     * Each field keeps its empty-string default when there are no extras. If the extras exist but
     * lack a key, getStringExtra returns null for that field.
     */
    String gameId = "", gameTitle = "", gameOpen = "", gameClose = "";
    TextView noInternetText;
    boolean isOnline;
    SwipeRefreshLayout swipeRefresh;
    RecyclerView recyclerView;
    GridLayoutManager layoutManager;
    CategoryAdapter adapter;
    List<GameCategory> categoryItems = new ArrayList<>();

    /**
     * Builds the same fixed structure on every call, sets a new adapter over it, then stops the
     * spinner started by onCreate or the swipe.
     */
    private void loadGameTypes() {
        categoryItems = new ArrayList<>();

        // This local list shadows the field, and it is the list the adapter receives.
        List<GameCategory> categoryItems = new ArrayList<>();
        List<GameTypeItem> items = new ArrayList<>();

        // Type numbers "1" to "7" match the rows of the rate chart. Each item also carries the
        // game's id, title, open and close values.
        items.add(new GameTypeItem(gameId, gameTitle, gameOpen, gameClose, "1", "Single Digits", R.drawable.img_single_digit));
        items.add(new GameTypeItem(gameId, gameTitle, gameOpen, gameClose, "2", "Jodi Digits", R.drawable.img_double_digit));
        categoryItems.add(new GameCategory("Bid on Digit", items));

        items = new ArrayList<>();
        items.add(new GameTypeItem(gameId, gameTitle, gameOpen, gameClose, "3", "Single Pana", R.drawable.img_single_pana));
        items.add(new GameTypeItem(gameId, gameTitle, gameOpen, gameClose, "4", "Double Pana", R.drawable.img_double_pana));
        items.add(new GameTypeItem(gameId, gameTitle, gameOpen, gameClose, "5", "Triple Pana", R.drawable.img_triple_pana));
        categoryItems.add(new GameCategory("Bid on Pana", items));

        items = new ArrayList<>();
        items.add(new GameTypeItem(gameId, gameTitle, gameOpen, gameClose, "6", "Half Sangam", R.drawable.img_half_sangam));
        items.add(new GameTypeItem(gameId, gameTitle, gameOpen, gameClose, "7", "Full Sangam", R.drawable.img_full_sangam));
        categoryItems.add(new GameCategory("Bid on Sangam", items));

        adapter = new CategoryAdapter(GameType.this, recyclerView, categoryItems);
        recyclerView.setAdapter(adapter);
        swipeRefresh.setRefreshing(false);

    }

    @Override
    public void onBackPressed() {
        // Clear-top combined with single-top reuses a GameBoard already in the task and removes
        // the activities above it, instead of creating another copy.
        startActivity(new Intent(getBaseContext(), GameBoard.class)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        overridePendingTransition(R.anim.slide_in_left_1, R.anim.slide_out_right_1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_game_type);

        if (getIntent().getExtras() != null) {
            gameId = getIntent().getStringExtra("gameId");
            gameTitle = getIntent().getStringExtra("gameTitle");
            gameOpen = getIntent().getStringExtra("gameOpen");
            gameClose = getIntent().getStringExtra("gameClose");
        }
        // The title is empty when the activity was started without extras.
        getSupportActionBar().setTitle(gameTitle);

        SharedPreferences pref = getSharedPreferences("teraSession", Context.MODE_PRIVATE);
        String userId = pref.getString("uId", "");

        noInternetText = findViewById(R.id.internet_not);

        swipeRefresh = findViewById(R.id.sl_data);
        swipeRefresh.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.CYAN);

        recyclerView = findViewById(R.id.rv_list);
        layoutManager = new GridLayoutManager(this, 1);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(true);

        // Each swipe rechecks connectivity. Offline, it shows the notice and stops the spinner;
        // online, it rebuilds the list.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isOnline = NetworkUtil.isNetworkAvailable(getBaseContext());
                if (!isOnline) {
                    noInternetText.setVisibility(View.VISIBLE);
                    swipeRefresh.setRefreshing(false);
                } else {
                    noInternetText.setVisibility(View.GONE);
                    loadGameTypes();
                }
            }
        });

        isOnline = NetworkUtil.isNetworkAvailable(getBaseContext());
        if (!isOnline) {
            noInternetText.setVisibility(View.VISIBLE);
            swipeRefresh.setRefreshing(false);
        } else {
            noInternetText.setVisibility(View.GONE);
            // Posted so the spinner is set once the view is attached; the fixed list then replaces
            // it straight away.
            swipeRefresh.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefresh.setRefreshing(true);
                    loadGameTypes();
                }
            });
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Home starts GameBoard without the clear-top flags that back uses.
            startActivity(new Intent(getBaseContext(), GameBoard.class));
            overridePendingTransition(R.anim.slide_in_left_1, R.anim.slide_out_right_1);
        }
        return super.onOptionsItemSelected(item);
    }
}
