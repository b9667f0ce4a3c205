/*
 * Runs the bid screen for game types that take one number. onCreate reads the game and type from
 * the launching intent and builds the list of valid numbers for the type. That list feeds both the
 * dropdown and the submit check, which tests the session, then the number, then the points before
 * posting. SangamBid reuses the static helpers: number lists, open-time test, session, adapter,
 * toast, points check and the POST itself. placeBid reads the game extras from whichever activity
 * calls it.
 */
package com.pelrizo.thirdstep.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.pelrizo.R;

import app.games.GameListAdapter;
import app.util.NetworkUtil;
import app.util.StyledToast;
import app.wallet.LabelItem;
import app.wallet.SearchableArrayAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GameBid extends AppCompatActivity {

    /**
     * Must be present in the intent, since equals() is called on it below and throws if the extra
     * is missing.
     */
    String typeTitle = "";
    RadioGroup sessionGroup;
    AutoCompleteTextView digitsInput;
    EditText pointsInput;
    Button submitButton;
    List<String> numbers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_game_bid);
        typeTitle = getIntent().getStringExtra("typeTitle");
        getSupportActionBar().setTitle(getIntent().getStringExtra("gameTitle") + " - " + typeTitle);

        sessionGroup = findViewById(R.id.rg_session);
        digitsInput = findViewById(R.id.et_digits);
        pointsInput = findViewById(R.id.et_points);
        submitButton = findViewById(R.id.btn_submit);

        // Jodi bids carry no session, so the group is hidden; for other types, once the game has
        // opened only Close can be picked.
        if (typeTitle.equals("Jodi Digits")) {
            sessionGroup.setVisibility(View.GONE);
        } else if (openPassed(getIntent().getStringExtra("gameOpen"))) {
            findViewById(R.id.rb_open).setEnabled(false);
        }
        // Kept in a field so the submit check tests the same list that the dropdown offers.
        numbers = numbers(typeTitle);
        digitsInput.setAdapter(adapter(this, numbers));

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String session = session(sessionGroup);
                String digits = digitsInput.getText().toString().trim();
                String points = pointsInput.getText().toString().trim();
                // The session is required only while the group is shown; a hidden group submits an
                // empty session.
                if (sessionGroup.getVisibility() == View.VISIBLE && session.isEmpty()) {
                    toast(GameBid.this, "Select a session", 3);
                } else if (!numbers.contains(digits)) {
                    toast(GameBid.this, "Enter a valid number", 3);
                } else if (pointsValid(GameBid.this, points)) {
                    // There is no second number here, so digits2 is empty; on success only the
                    // inputs are cleared and the chosen session stays.
                    placeBid(GameBid.this, submitButton, session, digits, "", points, new Runnable() {
                        @Override
                        public void run() {
                            digitsInput.setText("");
                            pointsInput.setText("");
                        }
                    });
                }
            }
        });
    }

    /**
     * The valid numbers of a game type: "Single Digits" 0-9, "Jodi Digits" 00-99, "Single Pana",
     * "Double Pana" or "Triple Pana" its panas; any other title all 220 panas. A pana's digits
     * ascend with 0 counted after 9, and the list ascends the same way.
     */
    public static List<String> numbers(String typeTitle) {
        List<String> list = new ArrayList<>();
        String[] panaTypes = {"Single Pana", "Double Pana", "Triple Pana"};
        if (typeTitle.equals("Single Digits") || typeTitle.equals("Jodi Digits")) {
            // Single Digits gives "0" to "9"; Jodi Digits pads to two places, "00" to "99".
            int count = typeTitle.equals("Single Digits") ? 10 : 100;
            for (int i = 0; i < count; i++) {
                list.add(count == 10 ? "" + i : String.format(Locale.US, "%02d", i));
            }
            return list;
        }
        // 1..10 stands for the digits 1..9 then 0
        for (int a = 1; a <= 10; a++) {
            for (int b = a; b <= 10; b++) {
                for (int c = b; c <= 10; c++) {
                    // With b >= a and c >= b, alike is 0 for three different digits, 1 for one
                    // repeated pair and 2 for three alike, which matches the index into panaTypes.
                    // Example: 1,1,2 gives 1, a Double Pana, and 10,10,10 gives 2, "000". Over all
                    // a <= b <= c there are 220 panas: 120 single, 90 double and 10 triple.
                    int alike = (a == b ? 1 : 0) + (b == c ? 1 : 0);
                    // A title without the " Pana" suffix, such as "Pana", keeps all panas; a
                    // suffixed title that is not one of the three keeps none.
                    if (!typeTitle.endsWith(" Pana") || typeTitle.equals(panaTypes[alike])) {
                        // % 10 turns 10 into 0, so 1,2,10 becomes "120".
                        list.add("" + a % 10 + b % 10 + c % 10);
                    }
                }
            }
        }
        return list;
    }

    // true once today's open time ("HH:mm:ss") has come
    static boolean openPassed(String gameOpen) {
        Date now = new Date();
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now);
        String current = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(now);
        // Today's date is prefixed to the bare open time so both strings share the yyyy-MM-dd
        // HH:mm:ss shape, and the result is the negation of isAfter(current, open).
        return !GameListAdapter.isAfter(current, today + " " + gameOpen);
    }

    static String session(RadioGroup group) {
        int checked = group.getCheckedRadioButtonId();
        // When no button is checked the id is -1, which yields an empty session.
        return checked == R.id.rb_open ? "Open" : checked == R.id.rb_close ? "Close" : "";
    }

    static SearchableArrayAdapter adapter(Activity activity, List<String> numbers) {
        ArrayList<LabelItem> items = new ArrayList<>();
        for (String number : numbers) {
            items.add(new LabelItem(number));
        }
        return new SearchableArrayAdapter(activity, R.layout.view_number_item, items);
    }

    /**
     * As StyledToastTest checks, type 1 draws the success background and type 3 the error one;
     * every toast made here is long.
     */
    static void toast(Context context, String text, int type) {
        StyledToast.makeCustomToast(context, text, StyledToast.longDuration, type).show();
    }

    static boolean pointsValid(Activity activity, String points) {
        // The minimum is kept as a string in orgDetails and defaults to "10".
        String minimum = activity.getSharedPreferences("orgDetails", MODE_PRIVATE).getString("point_minimum", "10");
        if (points.isEmpty()) {
            toast(activity, "Enter points", 3);
            return false;
        }
        // given starts at -1, so unparsable points fail the check. least falls back to 10 when the
        // minimum cannot be parsed, though the message still shows the raw string. With minimum
        // "10", "5" is rejected and "10" is accepted.
        double given = -1, least = 10;
        try {
            least = Double.parseDouble(minimum);
        } catch (NumberFormatException ignored) {
        }
        try {
            given = Double.parseDouble(points);
        } catch (NumberFormatException ignored) {
        }
        if (given < least) {
            toast(activity, "Minimum bid is " + minimum + " points", 3);
            return false;
        }
        return true;
    }

    // posts game.php type=add from the activity's extras; onPlaced runs when the server accepts the bid
    static void placeBid(final Activity activity, final View submit, String session, String digits, String digits2,
                         String points, final Runnable onPlaced) {
        // This check comes before the button is disabled, so an offline tap leaves the button
        // usable.
        if (!NetworkUtil.isNetworkAvailable(activity)) {
            toast(activity, "No internet connection", 3);
            return;
        }
        Intent intent = activity.getIntent();
        final Map<String, String> params = new HashMap<>();
        params.put("type", "add");
        // An empty user id is sent when no session is stored.
        params.put("u_id", activity.getSharedPreferences("teraSession", MODE_PRIVATE).getString("uId", ""));
        params.put("game_id", intent.getStringExtra("gameId"));
        params.put("game_name", intent.getStringExtra("gameTitle"));
        params.put("sub_game", intent.getStringExtra("typeTitle"));
        params.put("session", session);
        params.put("digits", digits);
        params.put("digits2", digits2);
        params.put("points", points);
        // The price per point defaults to "1".
        params.put("point_per_price", activity.getSharedPreferences("orgDetails", MODE_PRIVATE).getString("point_price", "1"));
        // The button stays disabled until the response or the error arrives, so a second tap
        // cannot post the same bid while the first is pending.
        submit.setEnabled(false);
        StringRequest request = new StringRequest(Request.Method.POST, "http://backend.example/api/game.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        submit.setEnabled(true);
                        try {
                            JSONObject output = new JSONObject(response);
                            // The server flag is a string; any value other than "false" is shown
                            // as an error with the server's message.
                            if (output.getString("error").equals("false")) {
                                toast(activity, output.getString("msg"), 1);
                                onPlaced.run();
                            } else {
                                toast(activity, output.getString("msg"), 3);
                            }
                        } catch (JSONException e) {
                            // An unparsable reply is only logged; the button has already been
                            // re-enabled and no toast appears.
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        submit.setEnabled(true);
                        toast(activity, error.toString(), 3);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        // One attempt only, so a bid is never posted twice
        request.setRetryPolicy(new DefaultRetryPolicy(50000, 0, 1f));
        // Each bid builds a new request queue from the activity.
        Volley.newRequestQueue(activity).add(request);
    }
}
