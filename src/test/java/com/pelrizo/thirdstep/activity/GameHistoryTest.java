/*
 * Checks GameHistory's list of bids. bid stores rows dated today on the test backend, open reaches
 * the screen through Steps and waits for the count header, and row joins a row's game, digits,
 * points and amount. The tests cover newest-first order and switching to a picked date, amounts
 * derived when total_amt is missing or zero, the digit format for sangam types, and the toast and
 * spinner state after a failed load.
 */
package com.pelrizo.thirdstep.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;

import com.pelrizo.R;
import com.pelrizo.TestSupport;

import backend.BackendServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class GameHistoryTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.backend();
        TestSupport.signIn();
    }

    /** Stores a bid of today: game, sub game, session, digits, digits2, points, price, total, to_time. */
    private static void bid(String... v) throws Exception {
        // The id follows the current bid count, so each stored bid gets a new one. from_time is
        // fixed at 09:30:00.
        JSONObject b = new JSONObject().put("id", "" + (BackendServer.bids().length() + 1)).put("u_id", "1")
                .put("date", new SimpleDateFormat("yyyy-MM-dd").format(new Date())).put("from_time", "09:30:00");
        // Values are read by position, so every call must pass all nine, using empty or "null"
        // strings for blanks. Fewer values throw ArrayIndexOutOfBoundsException.
        String[] keys = {"game_name", "sub_game", "session", "digits", "digits2", "points", "point_per_price", "total_amt", "to_time"};
        for (int i = 0; i < keys.length; i++) b.put(keys[i], v[i]);
        BackendServer.bids().put(b);
    }

    private static String row(GameHistory h, int position) {
        View r = Steps.row(h, R.id.rv_list, position);
        return TestSupport.text(r, R.id.tv_game) + " | " + TestSupport.text(r, R.id.tv_digits) + " | "
                + TestSupport.text(r, R.id.tv_points) + " | " + TestSupport.text(r, R.id.tv_amount);
    }

    private static GameHistory open(String count) {
        GameHistory h = Steps.open(R.id.tv_game_history, GameHistory.class);
        TestSupport.waitUntil(() -> Steps.text(h, R.id.tv_count).equals(count));
        return h;
    }

    @Test
    public void todaysBidsNewestFirstThenThePickedDate() throws Exception {
        bid("MORNING STAR", "Single Digit", "open", "6", "", "10", "1", "10", "10:30:00");
        bid("DAY BAZAR", "Jodi Digit", "", "45", "", "30", "1", "30", "15:00:00");
        // Result (2) counts only today's two stored bids.
        GameHistory h = open("Result (2)");
        // DAY BAZAR, stored second with the later to_time, comes first. A jodi shows no session,
        // while an open bid adds Open.
        assertEquals("DAY BAZAR : Jodi Digit | 45 | 30 | 30", row(h, 0));
        assertEquals("MORNING STAR : Single Digit : Open | 6 | 10 | 10", row(h, 1));

        h.findViewById(R.id.tv_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month 4 is May and the label reads 2024-05-04.
        picker.updateDate(2024, 4, 4);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The old list also had two rows, so the wait also needs a NIGHT row before it ends.
        TestSupport.waitUntil(() -> Steps.text(h, R.id.tv_count).equals("Result (2)") && row(h, 0).startsWith("NIGHT"));
        assertEquals("2024-05-04", Steps.text(h, R.id.tv_date));
        assertEquals("NIGHT KING : Jodi Digit | 73 | 20 | 20", row(h, 0));
    }

    @Test
    public void missingTotalsComeFromPointsAndPriceAndDigitsTakeTheSessionForm() throws Exception {
        // An empty total is recomputed as points times price: 10 times 1 gives 10.0.
        bid("NIGHT KING", "Half Sangam", "open", "6", "139", "10", "1", "", "23:30:00");
        // A "null" total is recomputed too: 20 times 0.5 gives 10.0.
        bid("NIGHT KING", "Half Sangam", "close", "250", "3", "20", "0.5", "null", "23:30:00");
        // A total of 0 is also recomputed: 5 times 2 gives 10.0.
        bid("NIGHT KING", "Full Sangam", "", "250", "139", "5", "2", "0", "");
        // A given total of 40 is shown as given, without the decimal point.
        bid("NIGHT KING", "Single Digit", "open", "7", "null", "40", "1", "40", "23:30:00");
        GameHistory h = open("Result (4)");
        // Rows appear in the reverse of storage order.
        assertEquals("NIGHT KING : Single Digit : Open | 7 | 40 | 40", row(h, 0));
        // Full Sangam puts ** between its two panas. Half Sangam masks the other session: open 6
        // with 139 shows ***-6*-139, and close 250 with 3 shows 250-*3-***.
        assertEquals("NIGHT KING : Full Sangam | 250-**-139 | 5 | 10.0", row(h, 1));
        assertEquals("NIGHT KING : Half Sangam : Close | 250-*3-*** | 20 | 10.0", row(h, 2));
        assertEquals("NIGHT KING : Half Sangam : Open | ***-6*-139 | 10 | 10.0", row(h, 3));
    }

    @Test
    public void aFailedLoadStopsTheSpinnerAndSaysSo() {
        // game.php answers 401, so the load fails.
        BackendServer.answer("game.php", 401, "");
        GameHistory h = Robolectric.buildActivity(GameHistory.class).setup().get();
        TestSupport.waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("No Data Found.", TestSupport.toast());
        // The spinner is read straight from swipeRefresh to prove it was stopped after the
        // failure.
        assertFalse(h.swipeRefresh.isRefreshing());
    }
}
