/*
 * Splash screen that decides where the app goes next. onCreate clears the "teraDashboard"
 * preferences, animates a progress button and, after splashDelay ms, reads this package's
 * versionCode and asks the version endpoint for the current app status. The reply's "type" picks a
 * path: 1 compares the server version with the installed one and may show an update dialog, 2
 * shows a maintenance popup that exits the app when dismissed, and anything else opens the next
 * screen. openNextScreen sends a user with a stored session id to GameBoard and everyone else to
 * Login, finishing the splash.
 */
package com.pelrizo.firststep;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import br.com.simplepass.loading_button_lib.customViews.CircularProgressButton;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.pelrizo.R;
import com.pelrizo.dontcheck.ExitActivity;
import com.pelrizo.secondstep.GameBoard;

import app.util.JsonParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Launcher extends AppCompatActivity {

    /**
     * Milliseconds between onCreate and the version check; the delayed task skips the check if the
     * activity is already finishing.
     */
    int splashDelay = 3000;

    /**
     * A null body, the literal "null", a missing or non-"false" error field, a JSON error, a
     * version that is not a number or a network error all lead to openNextScreen.
     */
    private void checkAppVersion(int version) {

        // The body carries only type=view and the app id; the installed version is not sent but
        // compared locally with the server's value. No retry policy is set, so Volley's default
        // timeout and retries apply.
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://backend.example/api/version.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (response != null && !response.equals("null")) {
                            JSONObject reply = new JsonParser(response).parse();
                            try {
                                if (reply.has("error") && reply.getString("error").equals("false")) {
                                    String app_action = reply.getString("app_action");
                                    // An absent-as-"null", blank or null app_action is stored as
                                    // "0", so readers of "orgDetails" find a non-empty value after
                                    // any successful reply.
                                    if (app_action == null || app_action.equalsIgnoreCase("null") || app_action.isEmpty()) {
                                        app_action = "0";
                                    }
                                    SharedPreferences.Editor editor = getSharedPreferences("orgDetails", MODE_PRIVATE).edit();
                                    editor.putString("app_action", app_action);
                                    // apply() writes to disk asynchronously, but the new value is
                                    // visible at once to other readers of the same preferences.
                                    editor.apply();

                                    // "type" is trimmed before comparing, so " 1" counts as 1; a
                                    // missing "type" throws JSONException and the catch opens the
                                    // next screen.
                                    if (reply.getString("type").trim().equals("1")) {

                                        // parseInt throws NumberFormatException on a non-numeric
                                        // version, caught below. Example: with installed
                                        // versionCode 12, a server version of "12" opens the next
                                        // screen, while "13" shows the update dialog with
                                        // "content" and "mandatory".
                                        int app_version = Integer.parseInt(reply.getString("version"));
                                        if (String.valueOf(app_version).equals("") || app_version <= version) {
                                            // Next Screen
                                            openNextScreen();
                                        } else {
                                            showUpdateDialog(reply.getString("content"), reply.getString("mandatory"));
                                        }
                                    } else if (reply.getString("type").trim().equals("2")) {
                                        // This path never calls openNextScreen; the popup's
                                        // dismiss listener exits the app instead.
                                        showMaintenanceWindow(
                                                reply.getString("m_start"),
                                                reply.getString("m_end"),
                                                reply.getString("m_content")
                                        );
                                    } else {
                                        // Next Screen
                                        openNextScreen();
                                    }

                                } else {
                                    // Next Screen
                                    openNextScreen();
                                }

                            } catch (JSONException | NumberFormatException e) {
                                e.printStackTrace();
                                // Next Screen
                                openNextScreen();
                            }
                        } else {
                            // Next Screen
                            openNextScreen();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Next Screen
                openNextScreen();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("type", "view");
                params.put("appid", "YOUR_APP_ID");
                return params;
            }
        };
        Volley.newRequestQueue(Launcher.this).add(postRequest);
    }

    /**
     * Reformats a server timestamp from yyyy-MM-dd hh:mm:ss into a month-name form with an AM/PM
     * marker, using the default locale; if parsing fails the input string is returned unchanged.
     */
    private String formatDate(String date) {
        SimpleDateFormat input = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        SimpleDateFormat output = new SimpleDateFormat("MMMM dd, yyyy, hh:mm aa");

        Date d = null;
        try {
            d = input.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (d != null) {
            return output.format(d);
        }
        return date;
    }

    /**
     * The session lives in "teraSession": an empty or missing "uId" means no login, so Login
     * opens, otherwise GameBoard. finish() removes the splash so back from the next screen does
     * not return here.
     */
    private void openNextScreen() {
        SharedPreferences prefs = getSharedPreferences("teraSession", MODE_PRIVATE);
        String uIdSession = prefs.getString("uId", "");
        Intent i;
        if (uIdSession.equals("")) {
            i = new Intent(getBaseContext(), Login.class);
        } else {
            i = new Intent(getBaseContext(), GameBoard.class);
        }
        startActivity(i);
        finish();
        overridePendingTransition(R.anim.slide_in_right_1, R.anim.slide_out_left_1);
    }

    /**
     * If the package manager cannot find this app's own package, the exception is only logged and
     * checkAppVersion is not called, so no screen is opened from here.
     */
    private void checkCurrentVersion() {
        try {
            PackageInfo pInfo = Launcher.this.getPackageManager().getPackageInfo(getPackageName(), 0);
            checkAppVersion(pInfo.versionCode);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Non-cancelable, so one of the two buttons must be pressed. "Update Now" opens the store page
     * for this package name through ACTION_VIEW; "Later" exits the app when mandatory is exactly
     * "1" and otherwise continues to the next screen.
     */
    public void showUpdateDialog(String content, final String mandatory) {
        new AlertDialog.Builder(this)
                .setTitle("Update Available")
                .setMessage(content)
                .setPositiveButton("Update Now", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName());
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    }
                })
                .setNegativeButton("Later", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (mandatory.equals("1")) {
                            // Exit Application
                            ExitActivity.exitApplication(Launcher.this);
                        } else {
                            // Next Screen
                            openNextScreen();
                        }
                    }
                })
                .setCancelable(false)
                .show();
    }

    public void showMaintenanceWindow(String start, String end, String content) {
        final PopupWindow mPopupWindow = new PopupWindow(this);
        final View customView = View.inflate(this, R.layout.maintenance_mode, null);
        mPopupWindow.setContentView(customView);
        mPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(false);
        // Context.getColor(int) exists only from API 23, so older versions keep the popup's
        // default background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mPopupWindow.setBackgroundDrawable(new ColorDrawable(getColor(R.color.transparent)));
        }
        mPopupWindow.setAnimationStyle(R.style.Animation);
        TextView mStart = customView.findViewById(R.id.m_s_date);
        TextView mEnd = customView.findViewById(R.id.m_e_date);
        TextView mContent = customView.findViewById(R.id.m_content);
        mStart.setText(formatDate(start));
        mEnd.setText(formatDate(end));
        mContent.setText(content);
        // Showing is deferred 100 ms through PopupShower, which hops to the UI thread and skips
        // showing if this activity is finishing by then.
        new Handler().postDelayed(new PopupShower(Launcher.this, mPopupWindow, customView), 100);
        // Any dismissal of the popup ends the app, so maintenance mode never leads on to Login or
        // GameBoard.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Exit Application
                ExitActivity.exitApplication(Launcher.this);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.view_launcher);

        getSupportActionBar().hide();

        // Each launch clears every key in "teraDashboard"; the login session in "teraSession" is
        // left untouched.
        SharedPreferences.Editor prefs = getSharedPreferences("teraDashboard", MODE_PRIVATE).edit();
        prefs.clear();
        prefs.apply();

        CircularProgressButton circularProgressButton = findViewById(R.id.cirButton);
        circularProgressButton.startAnimation();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    checkCurrentVersion();
                }
            }
        }, splashDelay);

    }
}
