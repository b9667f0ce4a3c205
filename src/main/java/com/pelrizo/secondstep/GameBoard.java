/*
 * Drives the home screen: on launch, refresh or Home it checks connectivity, then chains server
 * calls that decide what is shown. A version check may stop at an update dialog or a maintenance
 * popup; otherwise it loads the customer profile, and that result (or a follow-up customer check)
 * ends in applyAppAction. applyAppAction reads the cached app_action flag and either reveals the
 * full screen and loads wallet, organisation, games, device info and slider, or loads only games
 * and device info. All requests share one Volley queue, and state passes through fields and the
 * teraSession and orgDetails preferences. A trashed, suspended or unknown account clears the
 * session and opens Login.
 */
package com.pelrizo.secondstep;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.pelrizo.R;
import com.pelrizo.dontcheck.CustomSliderView;
import com.pelrizo.dontcheck.ExitActivity;
import com.pelrizo.firststep.Login;
import com.pelrizo.thirdstep.activity.Profile;
import com.tuann.floatingactionbuttonexpandable.FloatingActionButtonExpandable;

import app.games.GameItem;
import app.games.GameListAdapter;
import app.util.JsonParser;
import app.util.NetworkUtil;
import app.util.StyledToast;

import java.net.NetworkInterface;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameBoard extends AppCompatActivity {

    /**
     * Set on the first back press and cleared by a delayed runnable two seconds later; a second
     * press while it is still true exits.
     */
    boolean         backPressedOnce = false;
    private Toolbar toolbar;
    BottomNavigationView bottomNav;
    Menu            menu;
    RecyclerView.LayoutManager layoutManager;
    TextView        walletBadge;
    TextView        internetNotice;
    ProgressBar     progressBar;
    SwipeRefreshLayout refreshLayout;
    RecyclerView    gameList;
    CardView        sliderCard;
    LinearLayout    whatsappLayout;
    SliderLayout    sliderLayout;
    boolean         networkAvailable;
    /**
     * availAmount holds the raw wallet string from the server; walletAmount is its truncated
     * integer, which updateWalletBadge formats and which hides the badge when it is zero.
     */
    String          userId, userFullName, availAmount = "";
    int             walletAmount = 0;

    /**
     * Organisation settings filled by loadOrganisation; whatsapp is read by the live chat button,
     * so before that response arrives, or in reduced mode where loadOrganisation is not called, it
     * stays empty and a tap does nothing.
     */
    String          email = "", phone = "", whatsapp = "", upi = "", pointPrice = "", minBidPoint = "", minWithdrawal = "", minDeposit = "";
    /**
     * Replaced with a new list on every loadGames call, and a new adapter is built over it each
     * time.
     */
    List<GameItem>  games = new ArrayList<>();
    GameListAdapter gameAdapter;
    /**
     * Device details gathered by loadDeviceInfo and reported through updateProfile; reset to empty
     * at the start of each gathering.
     */
    String          appVersion = "", versionCode = "", deviceName = "", macId = "", firebaseToken = "";
    /**
     * Single Volley queue shared by every request here; created in onCreate and stopped in
     * onDestroy.
     */
    RequestQueue    requestQueue;

    @Override
    public void onBackPressed() {
        // A second press inside the two-second window closes this activity and every activity
        // below it in the task.
        if (backPressedOnce) {
            finishAffinity();
            return;
        }
        this.backPressedOnce = true;
        Toast.makeText(this, "Press Back Again to Exit from " + getString(R.string.app_name), Toast.LENGTH_SHORT).show();

        // Re-arms the double-press check after 2000 ms, so two presses further apart only show the
        // toast again.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                backPressedOnce = false;
            }
        }, 2000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatcher threads so queued requests are no longer processed once the
        // activity is gone.
        requestQueue.stop();
    }

    /**
     * Wires views and listeners, then starts the first load only when the network is up; content
     * starts hidden and is revealed by applyAppAction at the end of the server chain.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_game_board);
        // Created before anything else because every loader below enqueues onto it.
        requestQueue = Volley.newRequestQueue(this);

        // Only uId and uFullName are kept; the other reads discard their results.
        SharedPreferences session = getSharedPreferences("teraSession", MODE_PRIVATE);
        userId = session.getString("uId", "");
        userFullName = session.getString("uFullName", "");
        session.getString("uUserName", "");
        session.getString("uMobile", "");
        session.getString("uEmail", "");
        session.getString("uRCode", "");
        session.getString("uProfile", "");

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        progressBar = findViewById(R.id.pbar);
        progressBar.setVisibility(View.GONE);

        // Applies the asset font to the toolbar title once it exists as the toolbar's first child;
        // the listener removes itself after succeeding and keeps firing on each layout pass until
        // then.
        ViewTreeObserver vto = toolbar.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                View textView = toolbar.getChildAt(0);
                if(textView != toolbar && textView instanceof TextView) {
                    ((TextView) textView).setTypeface(Typeface.createFromAsset(getAssets(), "fonts/app_font.ttf"));
                    toolbar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });

        sliderCard = findViewById(R.id.cv_slider);
        sliderLayout = findViewById(R.id.top_slider);
        refreshLayout = findViewById(R.id.s_rlayout);
        refreshLayout.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.CYAN);
        internetNotice = findViewById(R.id.internet_not);

        // Uses the app_action value cached from an earlier run; the version check may overwrite it
        // later, but this title is set only once per creation.
        final String appAction = getSharedPreferences("orgDetails", MODE_PRIVATE).getString("app_action", "0");
        if(appAction.equalsIgnoreCase("1")) {
            TextView appTitle = findViewById(R.id.tv_title_1);
            appTitle.setText("Best Online Matka App");
        }

        TextView welcomeTitle = findViewById(R.id.tv_title_2);
        // The selected state is what lets a marquee ellipsize scroll the text.
        welcomeTitle.setSelected(true);
        welcomeTitle.setText("Welcome to " + getString(R.string.app_name) + ", " + userFullName);

        whatsappLayout = findViewById(R.id.whatsapp_support);

        //game list
        games = new ArrayList<>();
        gameList =  findViewById(R.id.game_list);
        layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        gameList.setLayoutManager(layoutManager);
        gameList.setNestedScrollingEnabled(true);

        final FloatingActionButtonExpandable liveChat = findViewById(R.id.fb_livechat);
        liveChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The organisation response may store the literal text null, so that is rejected
                // along with null and empty.
                if(whatsapp != null && !whatsapp.equalsIgnoreCase("null") && !whatsapp.isEmpty()) {
                    // Adds the number to contacts when permissions allow, then opens the chat 500
                    // ms later from the main thread's queue.
                    ensureContact(whatsapp, getString(R.string.app_name));

                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Strips - + . ^ : , and spaces before building the jid, so a
                                // number written as +1 555-0100 becomes 15550100.
                                String wpPhone = whatsapp.replaceAll("[-+.^:,]","");
                                wpPhone = wpPhone.replaceAll(" ", "");
                                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                                sendIntent.putExtra("jid",  wpPhone + "@s.whatsapp.net");
                                sendIntent.putExtra(Intent.EXTRA_TEXT, "" + "Hello Sir");
                                // Targets the messaging app by package name; when it is not
                                // installed startActivity throws ActivityNotFoundException, which
                                // the empty catch ignores.
                                sendIntent.setPackage("com.whatsapp");
                                sendIntent.setType("text/plain");
                                startActivity(sendIntent);
                            } catch(ActivityNotFoundException e) {
                            }
                        }
                    }, 500);

                }
            }
        });

        NestedScrollView nestedScrollView = findViewById(R.id.ns_game);
        nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Every check runs in order, so any vertical movement collapses the button, and at
                // the top the expand below runs after the upward-scroll collapse and wins.
                if(scrollY > oldScrollY) {
                    liveChat.collapse(true);
                }
                if (scrollY < oldScrollY) {
                    liveChat.collapse(true);
                }
                if (scrollY == 0) {
                    liveChat.expand(true);
                }
                if (scrollY == (v.getMeasuredHeight() - v.getChildAt(0).getMeasuredHeight())) {
                    liveChat.collapse(true);
                }
            }
        });

        bottomNav = findViewById(R.id.bottom_navigation);
        bottomNav.getMenu().findItem(R.id.navigation_home).setChecked(true);
        bottomNav.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @SuppressLint("RestrictedApi")
            public boolean onNavigationItemSelected(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.navigation_home:
                        // Re-selecting Home repeats the launch check: offline shows the notice,
                        // online restarts the version-check chain with the refresh spinner on.
                        networkAvailable = NetworkUtil.isNetworkAvailable(getBaseContext());
                        if(!networkAvailable) {
                            internetNotice.setVisibility(View.VISIBLE);
                            refreshLayout.setRefreshing(false);
                        }else{
                            refreshLayout.setRefreshing(false);
                            internetNotice.setVisibility(View.GONE);
                            // Posting defers the spinner and the chain start to the view's message
                            // queue, after the setRefreshing(false) above.
                            refreshLayout.post(new Runnable() {
                                @Override
                                public void run() {
                                    refreshLayout.setRefreshing(true);
                                    internetNotice.setVisibility(View.GONE);
                                    gameList.setVisibility(View.VISIBLE);
                                    startVersionCheck();
                                }
                            });
                        }
                        break;
                    case R.id.navigation_profile:
                        Intent profile = new Intent(GameBoard.this, Profile.class);
                        startActivity(profile);
                        overridePendingTransition(R.anim.bottom_up, R.anim.bottom_up);
                        break;
                    case R.id.navigation_logout:
                        // Non-cancelable confirmation; only Yes clears the session, and Back or
                        // outside taps cannot dismiss it.
                        androidx.appcompat.app.AlertDialog.Builder logoutDialog = new androidx.appcompat.app.AlertDialog.Builder(GameBoard.this);
                        logoutDialog.setCancelable(false);
                        logoutDialog.setMessage("Are you sure you want to logout?");
                        logoutDialog.setPositiveButton("Yes",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        SharedPreferences prefs = getSharedPreferences(
                                                "teraSession", Context.MODE_PRIVATE);
                                        // Clearing teraSession removes uId and every other cached
                                        // profile key; orgDetails is left intact.
                                        prefs.edit().clear().apply();
                                        // Finishes this screen so Back from Login does not return
                                        // here.
                                        finish();
                                        Intent logOut = new Intent(getBaseContext(), Login.class);
                                        startActivity(logOut);
                                    }
                                });

                        logoutDialog.setNegativeButton("No",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                });
                        androidx.appcompat.app.AlertDialog alertDialog = logoutDialog.create();
                        alertDialog.show();
                        break;
                }
                // Returning true for every item, including Profile and Logout, shows the tapped
                // item as selected.
                return true;
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh: offline also hides every content view, unlike the launch path;
                // online starts the version-check chain directly without posting.
                networkAvailable = NetworkUtil.isNetworkAvailable(getBaseContext());
                if(!networkAvailable) {
                    internetNotice.setVisibility(View.VISIBLE);
                    refreshLayout.setRefreshing(false);
                    hideAllViews();
                }else{
                    refreshLayout.setRefreshing(true);
                    internetNotice.setVisibility(View.GONE);
                    gameList.setVisibility(View.VISIBLE);
                    startVersionCheck();
                }
            }
        });

        //Network Check
        networkAvailable = NetworkUtil.isNetworkAvailable(getBaseContext());
        // Launch check; the online branch posts the chain start so it runs from the message queue
        // once onCreate has returned.
        if(!networkAvailable) {
            internetNotice.setVisibility(View.VISIBLE);
            refreshLayout.setRefreshing(false);
        }else{
            refreshLayout.setRefreshing(false);
            internetNotice.setVisibility(View.GONE);
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(true);
                    internetNotice.setVisibility(View.GONE);
                    gameList.setVisibility(View.VISIBLE);
                    startVersionCheck();
                }
            });
        }

        // Queued after the online branch's runnable, so on launch content is hidden once the check
        // has been enqueued and stays hidden until applyAppAction shows it; it touches menu, which
        // only onCreateOptionsMenu assigns.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                hideAllViews();
            }
        });

    }

    /**
     * Inflates the top menu, binds the wallet badge and stores the menu for later visibility
     * changes.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.top_menu, menu);

        // Taps on a custom action view do not reach onOptionsItemSelected by themselves, so the
        // listener below forwards them.
        final MenuItem menuItem = menu.findItem(R.id.wallet);
        View actionView = menuItem.getActionView();

        walletBadge = actionView.findViewById(R.id.wallet_badge);

        // Syncs the badge with any amount that arrived before the menu existed, since
        // updateWalletBadge does nothing while walletBadge is null.
        updateWalletBadge();
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onOptionsItemSelected(menuItem);
            }
        });

        // Kept for hideAllViews and applyAppAction, which toggle the wallet item.
        this.menu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Wallet taps, direct or forwarded from the action view, open Profile with the bottom-up
        // animation for both enter and exit.
        if(id == R.id.wallet){
            Intent profile = new Intent(this, Profile.class);
            startActivity(profile);
            overridePendingTransition(R.anim.bottom_up, R.anim.bottom_up);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Zero hides the badge; any other value is abbreviated by formatCount, so 1999 shows as 2.0k;
     * nothing happens before the menu is inflated.
     */
    private void updateWalletBadge() {
        if(walletBadge != null) {
            if(walletAmount == 0) {
                if(walletBadge.getVisibility() != View.GONE) {
                    walletBadge.setVisibility(View.GONE);
                }
            } else {
                walletBadge.setText(formatCount(walletAmount));
                if(walletBadge.getVisibility() != View.VISIBLE) {
                    walletBadge.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Reads this package's integer versionCode and hands it to the server comparison; if the
     * lookup fails nothing is requested and the chain stops here.
     */
    private void startVersionCheck() {
        PackageManager manager = this.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            this.requestVersionCheck(info.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts type=view with the app id; every outcome other than an update prompt or the
     * maintenance popup continues to loadUserProfile, including network errors, a missing error
     * key and JSON read failures.
     */
    private void requestVersionCheck(final int currentVersionCode) {
        Request<String> request = new StringRequest(Request.Method.POST, "http://games-portal.example/api/version.php",
                new Response.Listener<String>() {
                    public void onResponse(String response) {
                        // A null body or the literal text null skips parsing and goes straight to
                        // the profile.
                        if (response != null && !response.equals("null")) {
                            JsonParser parser = new JsonParser(response);
                            JSONObject jsonObj = parser.parse();
                            try {
                                if (jsonObj.has("error")) {
                                    String error = jsonObj.getString("error");
                                    // Only an error value of exactly false lets the code store
                                    // app_action and act on type.
                                    if (error.equals("false")){
                                        String appAction = jsonObj.getString("app_action");
                                        // Null, the text null or empty become 0, so applyAppAction
                                        // later takes the reduced branch.
                                        if(appAction == null || appAction.equalsIgnoreCase("null") || appAction.isEmpty()) {
                                            appAction = "0";
                                        }
                                        SharedPreferences prefs = getSharedPreferences("orgDetails", Context.MODE_PRIVATE);
                                        SharedPreferences.Editor ed = prefs.edit();
                                        ed.putString("app_action", appAction);
                                        ed.apply();

                                        String type = jsonObj.getString("type");
                                        // type 1 compares versions, type 2 enters maintenance, any
                                        // other type loads the profile.
                                        if (type.trim().equals("1")) {
                                            String version = jsonObj.getString("version");
                                            int srvCode = Integer.parseInt(version);
                                            if (!String.valueOf(srvCode).equals("")) {
                                                // Strictly greater only: server 15 against installed
                                                // 12 prompts, while 12 against 12 loads the profile.
                                                if (srvCode > currentVersionCode) {
                                                    String content = jsonObj.getString("content");
                                                    String mandatory = jsonObj.getString("mandatory");
                                                    // The profile load now waits for the dialog's Later
                                                    // button; Update Now never loads it.
                                                    showUpdateDialog(content, mandatory);
                                                }else {
                                                    loadUserProfile(userId);
                                                }
                                            }
                                        } else if (type.trim().equals("2")) {
                                            String startTime = jsonObj.getString("m_start");
                                            String endTime = jsonObj.getString("m_end");
                                            String content = jsonObj.getString("m_content");
                                            // Maintenance ends the chain; dismissing the popup
                                            // exits the app, so the profile is never loaded.
                                            showMaintenanceMode(startTime, endTime, content);
                                        }else{
                                            loadUserProfile(userId);
                                        }
                                    }else{
                                        loadUserProfile(userId);
                                    }
                                }else{
                                    loadUserProfile(userId);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                loadUserProfile(userId);
                            }
                        }else{
                            loadUserProfile(userId);
                        }
                    }
                },new Response.ErrorListener(){
            public void onErrorResponse(VolleyError error) {
                loadUserProfile(userId);
            }
        }) {
            // Sent as form fields in the POST body.
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("type", "view");
                params.put("appid", "YOUR_APP_ID");
                return params;
            }
        };
        requestQueue.add(request);
    }

    /**
     * Non-cancelable, so the user must pick a button; mandatory 1 turns Later into an exit, while
     * any other value lets Later continue to the profile.
     */
    public void showUpdateDialog(final String msg, final String mandatory) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this)
                .setTitle("Update Available")
                .setMessage(msg)
                .setPositiveButton("Update Now", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,int which) {
                        // Opens the store listing for this package; the load chain does not
                        // continue from this button.
                        Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName());
                        Intent linkIntent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(linkIntent);
                    }
                }).setNegativeButton("Later",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(mandatory.equals("1")) {
                            ExitActivity.exitApplication(GameBoard.this);
                        }else{
                            loadUserProfile(userId);
                        }
                    }
                }).setCancelable(false);
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Builds the popup fully, then PopupDelayTask shows it 100 ms later on the UI thread unless
     * the activity is finishing.
     */
    public void showMaintenanceMode(String start_time, String end_time, String content) {
        PopupWindow popUp = new PopupWindow(this);
        View layout = View.inflate(this, R.layout.maintenance_mode, null);
        popUp.setContentView(layout);
        popUp.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        popUp.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        popUp.setTouchable(true);
        // Outside touches are not treated as dismiss requests.
        popUp.setFocusable(true);
        popUp.setOutsideTouchable(false);

        TextView tvStTime = layout.findViewById(R.id.m_s_date);
        TextView tvEnTime = layout.findViewById(R.id.m_e_date);
        TextView tvSubject = layout.findViewById(R.id.m_content);

        // Server times are reformatted for display; unparseable text is shown as received.
        tvStTime.setText(formatDate(start_time));
        tvEnTime.setText(formatDate(end_time));
        tvSubject.setText(content);

        // Context.getColor(int) exists only from API 23, so older devices keep the popup's default
        // background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            popUp.setBackgroundDrawable(new ColorDrawable(this.getColor(R.color.transparent)));
        }
        popUp.setAnimationStyle(R.style.Animation);

        final Handler handler = new Handler();
        handler.postDelayed(new PopupDelayTask(this, popUp, layout), 100);
        // Any dismissal exits the application, so the chain never resumes from maintenance.
        popUp.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ExitActivity.exitApplication(GameBoard.this);
            }
        });
    }

    /**
     * Reports device details; loadDeviceInfo passes the combined version and device text as
     * versionNo and the push token as appId, and responses and errors are ignored.
     */
    public void updateProfile(final String id, final String versionNo, final String macAddress, final String appId) {
        String url = "http://games-portal.example/api/update_profile.php";

        Uri.Builder builtUrl = Uri.parse(url).buildUpon()
                .appendQueryParameter("id", id)
                .appendQueryParameter("app_id", appId)
                .appendQueryParameter("mac_id", macAddress)
                .appendQueryParameter("version_no", versionNo);

        Request<String> request = new StringRequest(Request.Method.POST, "http://games-portal.example/api/update_profile.php",
                new Response.Listener<String>() {
                    public void onResponse(String response) {

                    }
                },
                new Response.ErrorListener(){
                    public void onErrorResponse(VolleyError error) {

                    }
                }){
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("id", id);
                params.put("app_id", appId);
                params.put("mac_id", macAddress);
                params.put("version_no", versionNo);
                return params;
            }
        };
        // retry rethrows the error, so Volley makes no second attempt and a failure goes straight
        // to the error listener; 50000 ms is the timeout for the single attempt.
        request.setRetryPolicy(new RetryPolicy(){
            public int getCurrentTimeout() {
                return 50000;
            }
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
            public int getCurrentRetryCount() {
                return 50000;
            }
        });
        requestQueue.add(request);
    }

    /**
     * Fetches the customer record with type=user_details; success ends in applyAppAction or a
     * logout, while a network error or any missing field hands over to verifyCustomer.
     */
    public void loadUserProfile(final String userId) {
        Request<JSONArray> request = new app.util.JsonArrayRequest("http://games-portal.example/api/customer.php",
                new Response.Listener<JSONArray>() {
                    public void onResponse(JSONArray jsonArr) {
                        // The spinner stops as soon as any response arrives, before the account
                        // checks.
                        refreshLayout.setRefreshing(false);
                        try {
                            // Only the first array element is used; an empty array throws here and
                            // falls back to verifyCustomer.
                            JSONObject customer = jsonArr.getJSONObject(0);
                                // Value discarded, but a missing id key still throws and sends the
                                // flow to verifyCustomer.
                                customer.getString("id");
                                String fullname = customer.getString("fullname");
                                String uidai = customer.getString("uidai");
                                String username = customer.getString("username");
                                String mobile = customer.getString("mobile");
                                String email = customer.getString("email");
                                String crefcode = customer.getString("cref_code");
                                String photo = customer.getString("photo");
                                String dob = customer.getString("dob");
                                String facebook = customer.getString("facebook");
                                String address = customer.getString("address");

                                // Read before the has check, so a record without trash throws and
                                // goes to verifyCustomer instead of skipping this block.
                                String trash = customer.getString("trash");
                                if(customer.has("trash")) {
                                    // True for any value except the exact lower-case text null, so
                                    // even NULL in capitals counts as trashed and logs out.
                                    if(!trash.equals("null") || !trash.equalsIgnoreCase("null")) {
                                        //account has been trashed
                                        SharedPreferences prefs = getSharedPreferences("teraSession", Context.MODE_PRIVATE);
                                        prefs.edit().clear().apply();
                                        finish();
                                        Intent logOut = new Intent(getBaseContext(), Login.class);
                                        startActivity(logOut);
                                        overridePendingTransition(R.anim.slide_in_right_1 , R.anim.slide_out_left_1);
                                        return;
                                    }
                                }

                                if(customer.has("suspend")) {
                                    String suspendStatus = customer.getString("suspend");
                                    // Any suspend value other than 0 logs out the same way; a
                                    // record without the key passes as active.
                                    if(!suspendStatus.equals("0")) {
                                        SharedPreferences prefs = getSharedPreferences("teraSession", Context.MODE_PRIVATE);
                                        prefs.edit().clear().apply();
                                        finish();
                                        Intent logOut = new Intent(getBaseContext(), Login.class);
                                        startActivity(logOut);
                                        overridePendingTransition(R.anim.slide_in_right_1 , R.anim.slide_out_left_1);
                                        return;
                                    }
                                }


                                // Caches the fresh profile in teraSession for loadSession and for
                                // the name shown on later launches.
                                SharedPreferences prefs = getSharedPreferences("teraSession", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("uFullName", fullname);
                                editor.putString("uUidai", uidai);
                                editor.putString("uUserName", username);
                                editor.putString("uMobile", mobile);
                                editor.putString("uEmail", email);
                                editor.putString("uRCode", crefcode);
                                editor.putString("uProfile", photo);
                                editor.putString("uDob", dob);
                                editor.putString("uFacebook", facebook);
                                editor.putString("uAddress", address);
                                editor.apply();

                            // betting replaces app_action only while app_action is 1, so a
                            // customer value can switch the full screen off but never on from 0.
                            if(customer.has("betting")) {
                                SharedPreferences app = getSharedPreferences("orgDetails", MODE_PRIVATE);
                                String appAction = app.getString("app_action", "0");
                                if (appAction.equalsIgnoreCase("1")) {
                                    SharedPreferences.Editor ed = app.edit();
                                    ed.putString("app_action", customer.getString("betting"));
                                    ed.apply();
                                }
                            }
                            // Runs even without a betting key, using whatever app_action the
                            // version check stored.
                            applyAppAction();
                        } catch (JSONException e) {
                            verifyCustomer(userId);
                        }
                    }
                },
                new Response.ErrorListener(){
                    public void onErrorResponse(VolleyError error) {
                        verifyCustomer(userId);
                    }
                }) {
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("type", "user_details");
                params.put("id", userId);
                return params;
            }
        };
        // Same rethrowing retry policy; the 500000 ms timeout lets a stalled request wait a long
        // time before verifyCustomer takes over.
        request.setRetryPolicy(new RetryPolicy(){
            public int getCurrentTimeout() {
                return 500000;
            }
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
            public int getCurrentRetryCount() {
                return 500000;
            }
        });
        requestQueue.add(request);
    }

    /**
     * Last step of the chain: app_action 1 reveals the full screen and calls six loaders whose
     * network requests run concurrently on the shared queue; any other value keeps those views
     * hidden and loads only games and device info.
     */
    private void applyAppAction() {
        final String appAction = getSharedPreferences("orgDetails", MODE_PRIVATE).getString("app_action", "0");
        if(appAction.equalsIgnoreCase("1")) {
            bottomNav.setVisibility(View.VISIBLE);
            sliderCard.setVisibility(View.VISIBLE);
            sliderLayout.setVisibility(View.VISIBLE);
            whatsappLayout.setVisibility(View.VISIBLE);
            menu.findItem(R.id.wallet).setVisible(true);

            loadWalletAmount(userId); //get available wallet on top
            // Re-reads uId and the full name that loadUserProfile may just have cached; the wallet
            // request above already captured the previous userId.
            loadSession();
            loadOrganisation();
            loadGames();
            loadDeviceInfo();
            setupSlider();
        }else{
            bottomNav.setVisibility(View.GONE);
            sliderCard.setVisibility(View.GONE);
            sliderLayout.setVisibility(View.GONE);
            whatsappLayout.setVisibility(View.GONE);
            menu.findItem(R.id.wallet).setVisible(false);

            loadGames();
            loadDeviceInfo();
        }
    }

    /**
     * Drops the manufacturer when the model already starts with it, ignoring case: manufacturer
     * acme with model acme x1 gives Acme x1, while model x1 gives Acme x1 followed by the OS
     * release.
     */
    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        String release = Build.VERSION.RELEASE;
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return capitalizeFirst(model);
        } else {
            return capitalizeFirst(manufacturer) + " " + model + " " + release;
        }
    }

    /**
     * Uppercases only the first character and leaves the rest untouched; null or empty input
     * yields the empty string.
     */
    private String capitalizeFirst(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    /**
     * Converts yyyy-MM-dd HH:mm:ss server text to a month-name form with a 12-hour clock and AM/PM
     * marker in the device's default locale; on a parse failure the original text is returned.
     */
    private String formatDate(String date) {
        DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        DateFormat outputFormat = new SimpleDateFormat("MMMM dd, yyyy, hh:mm aa");
        Date dateObj = null;
        try {
            dateObj = inputFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return (dateObj != null ? outputFormat.format(dateObj) : date);
    }

    /**
     * Needs both read and write contact permission; with both, it saves the number under the given
     * name unless a contact already matches it, and without them it only requests both with code 5
     * and saves nothing on this call.
     */
    public void ensureContact(String phone, String name) {
        String[] PERMISSIONS = { Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS };
        int readContactPermission = ContextCompat.checkSelfPermission(this, PERMISSIONS[0]);
        int writeContactPermission = ContextCompat.checkSelfPermission(this, PERMISSIONS[1]);
        if(readContactPermission == PackageManager.PERMISSION_GRANTED && writeContactPermission == PackageManager.PERMISSION_GRANTED) {
            if(!hasContact(this, phone)) {
                //add contact
                saveContact(phone, name);
            }
        }else{
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, PERMISSIONS[0])) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS},
                        5);
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS},
                        5);
            }
        }
    }

    /**
     * The PhoneLookup filter URI takes the encoded number and returns matching contacts; one row
     * is enough to report a match.
     */
    private boolean hasContact(Context context, String phone) {
        Uri lookupUri = Uri.withAppendedPath(
                ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(phone));
        String[] projection = { ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.NUMBER, ContactsContract.PhoneLookup.DISPLAY_NAME };
        Cursor cur = context.getContentResolver().query(lookupUri,projection, null, null, null);
        try {
            if (cur.moveToFirst()) {
                return true;
            }
        } finally {
            // The cursor is closed on both the found and not-found paths.
            if (cur != null)
                cur.close();
        }
        return false;
    }

    /**
     * Inserts one contact as a batch of operations for the raw contact, its name and its mobile
     * number.
     */
    private void saveContact(String phone, String name) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        // The data rows below refer to this raw contact's id by back-reference to operation index
        // 0.
        ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                .build());
        // Name and phone rows are added only when non-null, so a null name still yields a contact
        // with just the number.
        if (name != null) {
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE,ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name)
                    .build());
        }
        if (phone != null) {
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE,ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phone)
                    .withValue(ContactsContract.CommonDataKinds.Phone.TYPE,ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE).build());
        }
        try {
            // Applied as one batch so the back-references resolve; failures are only logged.
            getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Rebuilds the slider from two bundled images, clearing earlier slides first so repeated
     * refreshes do not stack duplicates; HashMap iteration order is not defined, so slide order is
     * not fixed by the keys.
     */
    private void setupSlider() {
        HashMap<String, Integer> file_maps = new HashMap<>();
        file_maps.put("1", R.drawable.howtoplay);
        file_maps.put("2", R.drawable.background);

        sliderLayout.removeAllSliders();
        for(String name : file_maps.keySet()) {
            BaseSliderView textSliderView = new CustomSliderView(this);
            // The key doubles as caption and as the extra bundle value.
            textSliderView.description(name);
            textSliderView.image(file_maps.get(name));
            textSliderView.setScaleType(BaseSliderView.ScaleType.Fit);
            //add your extra information
            textSliderView.bundle(new Bundle());
            textSliderView.getBundle().putString("extra",name);
            sliderLayout.addSlider(textSliderView);
        }
        sliderLayout.setPresetTransformer(SliderLayout.Transformer.ZoomOutSlide);
        sliderLayout.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
        sliderLayout.setCustomAnimation(new DescriptionAnimation());
        // Advances every 5000 ms.
        sliderLayout.setDuration(5000);
    }

    /**
     * Abbreviates by powers of a thousand: ulen is the digit count minus one and udig picks the
     * suffix, so 1500 gives ulen 3 and udig 1 and returns 1.5k, while 999 has ulen 2 and prints as
     * 999 with grouping.
     */
    public static String formatCount(Number count) {
        // Thousands place abbreviations and length threshold value
        final char[] tvalue = {' ', 'k', 'M', 'B', 'T', 'P', 'E'};
        final int threshold = 3; // 10^3

        long lvalue = count.longValue();
        double dvalue = lvalue;
        // For zero, log10 is negative infinity, and for negative numbers it is NaN, which casts to
        // 0; both fail the threshold test and use the plain grouped format.
        int ulen = (int) Math.floor(Math.log10(dvalue));
        int udig = ulen / threshold;
        // The largest long has 19 digits (ulen 18, udig 6), so the suffix index stays within the
        // seven-entry array.
        if (ulen >= threshold && udig < tvalue.length) {
            // DecimalFormat rounds half to even on the single decimal, so 1250 shows as 1.2k while
            // 1999 shows as 2.0k.
            return new DecimalFormat("#0.0").format(dvalue / Math.pow(10, udig * threshold)) + tvalue[udig];
        }
        return new DecimalFormat("#,##0").format(lvalue);
    }

    /**
     * Shows the progress bar over an empty list, then fetches all games and rebuilds the adapter
     * from the parsed entries; an entry missing any field is skipped on its own.
     */
    private void loadGames() {
        progressBar.setVisibility(View.VISIBLE);
        gameList.setVisibility(View.GONE);
        games = new ArrayList<GameItem>();
        // An empty adapter is attached right away so the list does not keep the previous load's
        // items while the request is pending.
        gameAdapter = new GameListAdapter(this, gameList, games);
        gameList.setAdapter(gameAdapter);

        // Volley's JsonArrayRequest with only a URL issues a GET with no parameters.
        Request<JSONArray> request = new JsonArrayRequest("http://games-portal.example/api/game_name.php",
                new Response.Listener<JSONArray>() {
                    @SuppressLint("SetTextI18n")
                    public void onResponse(JSONArray jsonArr) {

                        progressBar.setVisibility(View.GONE);
                        gameList.setVisibility(View.VISIBLE);
                        for (int i = 0; i < jsonArr.length(); i++) {
                            try {
                                JSONObject game = jsonArr.getJSONObject(i);
                                String id = game.getString("id");
                                String name1 = game.getString("name1");
                                String from_time = game.getString("from_time");
                                String to_time = game.getString("to_time");
                                // Literal null times become empty strings before reaching
                                // GameItem.
                                if(from_time == null || from_time.equalsIgnoreCase("null")) {
                                    from_time = "";
                                }
                                if(to_time == null || to_time.equalsIgnoreCase("null")) {
                                    to_time = "";
                                }
                                String open_pana = game.getString("open_pana");
                                String open_digit = game.getString("open_digit");
                                String close_digit = game.getString("close_digit");
                                String close_pana = game.getString("close_pana");

                                // Default mask when no result field is usable: all four empty, or
                                // all four the text null.
                                String subName = "***-**-***";
                                // Entered when at least one field is non-empty and at least one is
                                // not the text null; absent parts are then masked with asterisks.
                                if (((!open_pana.isEmpty()) || (!open_digit.isEmpty()) || (!close_digit.isEmpty()) || (!close_pana.isEmpty()))
                                        && ((!open_pana.equalsIgnoreCase("null")) || (!open_digit.equalsIgnoreCase("null")) || (!close_digit.equalsIgnoreCase("null")) || (!close_pana.equalsIgnoreCase("null"))))
                                {
                                    // With no close result yet only the open side is shown:
                                    // open_pana 123 and open_digit 6 give 123-6*-***.
                                    if ((close_digit.isEmpty()) && (close_pana.isEmpty()))
                                    {
                                        if ((open_pana == null) || (open_pana.equalsIgnoreCase("null")) || (open_pana.isEmpty())) {
                                            open_pana = "***";
                                        }
                                        if ((open_digit == null) || (open_digit.equalsIgnoreCase("null")) || (open_digit.isEmpty())) {
                                            open_digit = "*";
                                        }
                                        subName = open_pana + "-" + open_digit + "*-***";
                                    }
                                    else
                                    {
                                        if ((open_pana == null) || (open_pana.equalsIgnoreCase("null")) || (open_pana.isEmpty())) {
                                            open_pana = "***";
                                        }
                                        if ((open_digit == null) || (open_digit.equalsIgnoreCase("null")) || (open_digit.isEmpty())) {
                                            open_digit = "*";
                                        }
                                        if ((close_digit == null) || (close_digit.equalsIgnoreCase("null")) || (close_digit.isEmpty())) {
                                            close_digit = "*";
                                        }
                                        if ((close_pana == null) || (close_pana.equalsIgnoreCase("null")) || (close_pana.isEmpty())) {
                                            close_pana = "***";
                                        }
                                        // Full result: 123, 6, 2 and 480 give 123-62-480; a
                                        // close_digit and close_pana holding the text null also
                                        // land here and give 123-6*-***.
                                        subName = open_pana + "-" + open_digit + close_digit + "-" + close_pana;
                                    }
                                }

                                String force_close = game.getString("force_close");

                                // Re-read because the masking above overwrote the locals; GameItem
                                // receives the raw server strings alongside the masked subName.
                                String o_pana = game.getString("open_pana");
                                String o_digit = game.getString("open_digit");
                                String c_digit = game.getString("close_digit");
                                String c_pana = game.getString("close_pana");

                                GameItem item = new GameItem(id, name1, from_time, to_time, subName, o_pana,
                                        o_digit, c_digit, c_pana, force_close);
                                games.add(item);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // A second adapter is built over the filled list and attached, replacing
                        // the one from the start of the method.
                        gameAdapter= new GameListAdapter(GameBoard.this, gameList, games);
                        gameList.setAdapter(gameAdapter);
                        refreshLayout.setRefreshing(false);
                    }
                },
                new Response.ErrorListener(){
                    public void onErrorResponse(VolleyError error) {
                        refreshLayout.setRefreshing(false);
                        progressBar.setVisibility(View.GONE);
                        gameList.setVisibility(View.GONE);
                        // The toast is skipped when the activity is already closing.
                        if (!isFinishing() && !isDestroyed()) {
                            StyledToast.makeCustomToast(GameBoard.this, "No Found.", StyledToast.longDuration, 3).show();
                        }
                    }
                });
        // Failures are not retried; the single attempt may wait 50000 ms.
        request.setRetryPolicy(new RetryPolicy(){
            public int getCurrentTimeout() {
                return 50000;
            }
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
            public int getCurrentRetryCount() {
                return 50000;
            }
        });
        requestQueue.add(request);
    }

    /**
     * Looks only at the interface named wlan0: with no hardware address it returns the empty
     * string, otherwise the bytes as upper-case hex pairs joined by colons; no wlan0 or any
     * exception returns the fixed literal at the end.
     */
    public static String getMacAddress() {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                if (!intf.getName().equalsIgnoreCase("wlan0")) continue;
                byte[] mac = intf.getHardwareAddress();
                if(mac == null) return "";
                StringBuilder buf = new StringBuilder();
                // Each byte is printed with a trailing colon and the final colon is removed below,
                // so a byte of 10 becomes 0A.
                for (byte aMac : mac) buf.append(String.format("%02X:", aMac));
                if (buf.length() > 0) buf.deleteCharAt(buf.length() - 1);
                return buf.toString();
            }
        } catch (Exception ignored) { }
        return "02:00:00:00:00:00";
    }

    /**
     * Clears the organisation fields, then fills them from the server and mirrors them into
     * orgDetails; with several entries the last one that parses wins, and a network error leaves
     * the fields empty.
     */
    private void loadOrganisation() {
        email = "";
        phone = "";
        whatsapp = "";
        upi = "";
        pointPrice = "";
        minBidPoint = "";
        minWithdrawal = "";
        minDeposit = "";

        Request<JSONArray> request = new JsonArrayRequest("http://games-portal.example/api/organisation.php",
                new Response.Listener<JSONArray>() {
                    @SuppressLint("SetTextI18n")
                    public void onResponse(JSONArray jsonArr) {

                        for (int i = 0; i < jsonArr.length(); i++) {
                            try {
                                JSONObject organisation = jsonArr.getJSONObject(i);
                                email = organisation.getString("email");
                                phone = organisation.getString("phone");
                                whatsapp = organisation.getString("whatsapp");
                                upi = organisation.getString("upi");
                                pointPrice = organisation.getString("point_per_price");
                                minBidPoint = organisation.getString("min_bid_point");
                                minWithdrawal = organisation.getString("min_withdrawal");
                                // The literal text null falls back to fixed defaults: 1000 here,
                                // 500 for the deposit and 10 for the bid minimum.
                                if(minWithdrawal == null || minWithdrawal.equalsIgnoreCase("null")) {
                                    minWithdrawal = "1000";
                                }
                                minDeposit = organisation.getString("min_deposit");
                                if(minDeposit == null || minDeposit.equalsIgnoreCase("null")) {
                                    minDeposit = "500";
                                }

                                // Value unused, but a missing notice key throws after the fields
                                // above are set and before they are saved.
                                organisation.getString("notice");

                                if(minBidPoint == null || minBidPoint.equalsIgnoreCase("null")) {
                                    minBidPoint = "10";
                                }
                                // Saved under keys that differ from some field names, such as
                                // point_price and point_minimum.
                                SharedPreferences prefs = getSharedPreferences("orgDetails", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("email", email);
                                editor.putString("phone", phone);
                                editor.putString("whatsapp", whatsapp);
                                editor.putString("upi", upi);
                                editor.putString("point_price", pointPrice);
                                editor.putString("point_minimum", minBidPoint);
                                editor.putString("min_withdrawal", minWithdrawal);
                                editor.putString("min_deposit", minDeposit);
                                editor.apply();

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener(){
            public void onErrorResponse(VolleyError error) {
            }
        });
        request.setRetryPolicy(new RetryPolicy(){
            public int getCurrentTimeout() {
                return 50000;
            }
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
            public int getCurrentRetryCount() {
                return 50000;
            }
        });
        requestQueue.add(request);
    }

    /**
     * Follows a failed profile fetch: repeats the user_details POST as plain text and logs out
     * only when error is exactly true; any other answer, a parse failure or a network error shows
     * the screen through applyAppAction.
     */
    private void verifyCustomer(final String userId) {
        Request<String> request = new StringRequest(Request.Method.POST, "http://games-portal.example/api/customer.php", new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    if (jsonObj.has("error")) {
                        String check = jsonObj.getString("error");
                        if (check.equals("true")) {
                            //account not exist
                            SharedPreferences prefs = getSharedPreferences("teraSession", Context.MODE_PRIVATE);
                            prefs.edit().clear().apply();
                            finish();
                            Intent logOut = new Intent(getBaseContext(), Login.class);
                            startActivity(logOut);
                            overridePendingTransition(R.anim.slide_in_right_1 , R.anim.slide_out_left_1);
                        }else{
                            applyAppAction();
                        }
                    }else{
                        applyAppAction();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    applyAppAction();
                }
            }
        },new Response.ErrorListener(){
            public void onErrorResponse(VolleyError error) {
                applyAppAction();
            }
        }) {
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("type", "user_details");
                params.put("id", userId);
                return params;
            }
        };
        // Same non-retrying policy with a 5000000 ms timeout.
        request.setRetryPolicy(new RetryPolicy(){
            public int getCurrentTimeout() {
                return 5000000;
            }
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
            public int getCurrentRetryCount() {
                return 5000000;
            }
        });
        requestQueue.add(request);
    }

    /**
     * Hides the list, navigation, slider, support row and wallet item; applyAppAction's full
     * branch reverses all of them, while the reduced branch leaves them hidden except the list,
     * which loadGames shows on response.
     */
    private void hideAllViews() {
        gameList.setVisibility(View.GONE);
        bottomNav.setVisibility(View.GONE);
        sliderCard.setVisibility(View.GONE);
        sliderLayout.setVisibility(View.GONE);
        whatsappLayout.setVisibility(View.GONE);
        menu.findItem(R.id.wallet).setVisible(false);
    }

    /**
     * Refreshes userId and userFullName from teraSession; the remaining reads discard their
     * values.
     */
    private void loadSession() {
        SharedPreferences session = getSharedPreferences("teraSession", MODE_PRIVATE);
        userId = session.getString("uId", "");
        userFullName = session.getString("uFullName", "");
        session.getString("uUserName", "");
        session.getString("uMobile", "");
        session.getString("uEmail", "");
        session.getString("uRCode", "");
    }

    /**
     * Collects version name and code, device name, wlan0 MAC and the push token, then reports them
     * through updateProfile after 500 ms.
     */
    private void loadDeviceInfo() {
        appVersion = "";
        deviceName = "";
        macId = "";
        firebaseToken = "";

        PackageManager manager = this.getApplicationContext().getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String version = info.versionName;
        if (version != null) {
            appVersion = version;
        }
        // Combined later with the version name, separated by a dot.
        versionCode = "" + info.versionCode;

        String name = getDeviceName();
        if(name != null) {
            deviceName = name;
        }

        String mac = getMacAddress();
        if(mac != null) {
            macId = mac;
        }

        final FirebaseInstanceId firebase = FirebaseInstanceId.getInstance();
        // The token arrives asynchronously; a failed task leaves firebaseToken empty.
        firebase.getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(Task<InstanceIdResult> task) {
                if (!task.isSuccessful()) {
                    return;
                }
                InstanceIdResult result = task.getResult();
                firebaseToken = result.getToken();
            }
        });

        // give the token request a moment before reporting the device details
        Handler handler = new Handler();
        // If the token task has not completed within these 500 ms, the empty string set above is
        // sent as app_id.
        handler.postDelayed(new Runnable() {
            public void run() {
                // userId is read when the runnable fires, after loadSession in the full branch has
                // refreshed it.
                updateProfile(userId, "App Version : " + appVersion + "."+ versionCode +" Device : " + deviceName, macId, firebaseToken);
            }
        }, 500);
    }

    /**
     * Fetches the available balance for the user and refreshes the badge; a response without
     * avail_amount or a network error leaves the badge unchanged.
     */
    private void loadWalletAmount(final String userId) {
        Request<String> request = new StringRequest(Request.Method.POST, "http://games-portal.example/api/check_avail_amount.php", new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    if (jsonObj.has("avail_amount")) {
                        availAmount = jsonObj.getString("avail_amount");
                        // Null or the text null become empty, which then fails to parse, so the
                        // amount becomes zero and the badge is hidden.
                        if(availAmount == null) {
                           availAmount = "";
                        }else if(availAmount.equalsIgnoreCase("null")) {
                            availAmount = "";
                        }
                        try {
                            double amount = Double.parseDouble(availAmount);
                            // The cast truncates toward zero: 1999.9 becomes 1999 and shows as
                            // 2.0k.
                            walletAmount = (int)amount;
                        } catch (NumberFormatException  e) { walletAmount = 0; }
                        updateWalletBadge();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        },new Response.ErrorListener(){
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("type", "wallet");
                params.put("user_id", userId);
                return params;
            }
        };
        // Same non-retrying policy with a 5000000 ms timeout.
        request.setRetryPolicy(new RetryPolicy(){
            public int getCurrentTimeout() {
                return 5000000;
            }
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
            public int getCurrentRetryCount() {
                return 5000000;
            }
        });
        requestQueue.add(request);
    }

}
