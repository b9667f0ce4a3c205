/*
 * Drives the bid screens reached from NIGHT KING's GameType. openType builds GameType with a
 * chosen open time and then clicks the named type's card. It launches whatever activity that click
 * started. submit fills the fields, taps submit and returns the resulting toast. history opens
 * GameHistory and reads its rows. orgDetails writes to the orgDetails preferences to set the point
 * price or the minimum. The tests cover a placed bid with its wallet and history effects, a jodi
 * sent without a session, local checks that stop a bid, a server refusal, and the size and order
 * of each type's suggestion list.
 */
package com.pelrizo.thirdstep.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrizo.R;
import com.pelrizo.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class GameBidTest {

    /**
     * Open times passed to openType. PASSED puts the open session behind the clock, and then the
     * Open choice is disabled. LATER keeps it ahead.
     */
    static final String LATER = "23:59:59", PASSED = "00:00:00";

    @Before
    public void setUp() throws Exception {
        TestSupport.backend();
        TestSupport.signIn();
    }

    /** Opens NIGHT KING's GameType, taps the type's card and starts the screen it asks for. */
    static Activity openType(String title, String open) throws Exception {
        // The close time is always LATER, so the game stays running and only the open time varies
        // between tests.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameType.class).putExtra("gameId", "3")
                .putExtra("gameTitle", "NIGHT KING").putExtra("gameOpen", open).putExtra("gameClose", LATER);
        Activity types = Robolectric.buildActivity(GameType.class, intent).setup().get();
        List<View> found = new ArrayList<>();
        // The type list fills in later, so find is retried until a tv_type with the title exists.
        // The list keeps matches across retries, and the first match is used.
        TestSupport.waitUntil(() -> find(types.getWindow().getDecorView(), R.id.tv_type, title, found));
        View card = found.get(0);
        while (card.getId() != R.id.cv_item) card = (View) card.getParent();
        card.performClick();
        Intent next = TestSupport.nextStarted(types);
        // The class comes from the started intent, so the same helper serves GameBid and any other
        // screen a type leads to.
        Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /**
     * Depth-first walk that collects every view with the id, and, when text is non-null, whose
     * text equals it. Such views must be TextViews or the cast fails. It returns whether the list
     * holds anything, counting matches from earlier calls.
     */
    static boolean find(View v, int id, String text, List<View> out) {
        if (v.getId() == id && (text == null || ((TextView) v).getText().toString().equals(text))) out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) find(((ViewGroup) v).getChildAt(i), id, text, out);
        }
        return !out.isEmpty();
    }

    /** Picks the session (0 for none), fills the fields in layout order, submits; gives the toast shown. */
    static String submit(Activity a, int session, String... fields) {
        if (session != 0) a.findViewById(session).performClick();
        // Three values mean two digit boxes plus points, and otherwise digits then points. A
        // single value fills only et_digits.
        int[] ids = fields.length == 3 ? new int[]{R.id.et_digits, R.id.et_digits2, R.id.et_points}
                : new int[]{R.id.et_digits, R.id.et_points};
        for (int i = 0; i < fields.length; i++) ((TextView) a.findViewById(ids[i])).setText(fields[i]);
        ShadowToast.reset();
        a.findViewById(R.id.btn_submit).performClick();
        // Waiting for submit to be enabled as well as for a toast makes sure the request has
        // finished before the toast is read.
        TestSupport.waitUntil(() -> ShadowToast.getLatestToast() != null && a.findViewById(R.id.btn_submit).isEnabled());
        return TestSupport.toast();
    }

    /** Today's rows in GameHistory as "game : type : session | digits | amount". */
    static List<String> history(int count) {
        Activity h = Robolectric.buildActivity(GameHistory.class).setup().get();
        // The header count must match first, so the rows are loaded before the list is read.
        TestSupport.waitUntil(() -> ((TextView) h.findViewById(R.id.tv_count)).getText().equals("Result (" + count + ")"));
        RecyclerView list = h.findViewById(R.id.rv_list);
        // The RecyclerView adds no child rows until it is measured and laid out. A 1000 by 5000
        // layout leaves room for the expected rows.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View r = list.getChildAt(i);
            rows.add(TestSupport.text(r, R.id.tv_game) + " | " + TestSupport.text(r, R.id.tv_digits) + " | " + TestSupport.text(r, R.id.tv_amount));
        }
        return rows;
    }

    static void orgDetails(String key, String value) {
        RuntimeEnvironment.getApplication().getSharedPreferences("orgDetails", Context.MODE_PRIVATE).edit()
                .putString(key, value).commit();
    }

    @Test
    public void singleDigitOpenBidIsPlacedAndShowsInHistory() throws Exception {
        // With point_price 2, 25 points cost 50. The balance drops from 5000 to 4950 and the
        // history amount reads 50.
        orgDetails("point_price", "2");
        Activity bid = openType("Single Digits", LATER);
        assertEquals(GameBid.class, bid.getClass());
        assertEquals("NIGHT KING - Single Digits", ((GameBid) bid).getSupportActionBar().getTitle());
        assertEquals("Bid placed successfully", submit(bid, R.id.rb_open, "7", "25"));
        // A successful bid clears both input fields.
        assertEquals("", TestSupport.text(bid.getWindow().getDecorView(), R.id.et_digits));
        assertEquals("", TestSupport.text(bid.getWindow().getDecorView(), R.id.et_points));
        assertEquals("4950", BackendServer.user("1").getString("balance"));
        assertEquals(List.of("NIGHT KING : Single Digits : Open | 7 | 50"), history(1));
    }

    @Test
    public void jodiHasNoSessionAndIsSentWithAnEmptyOne() throws Exception {
        // The open time has passed, yet jodi hides the session group, so it needs no session at
        // all.
        Activity bid = openType("Jodi Digits", PASSED);
        assertEquals(View.GONE, bid.findViewById(R.id.rg_session).getVisibility());
        // A one-digit jodi is refused, and the same number written with a leading zero is
        // accepted.
        assertEquals("Enter a valid number", submit(bid, 0, "7", "10"));
        assertEquals("Bid placed successfully", submit(bid, 0, "07", "10"));
        // Index 2 is the new bid, after the two bids the backend already holds. Its session goes
        // out as an empty string.
        assertEquals("", BackendServer.bids().getJSONObject(2).getString("session"));
        assertEquals(List.of("NIGHT KING : Jodi Digits | 07 | 10"), history(1));
    }

    @Test
    public void checksStopTheBidBeforeTheServer() throws Exception {
        orgDetails("point_minimum", "20");
        Activity bid = openType("Double Pana", PASSED);
        // The open time has passed, so only the close session can be picked.
        assertFalse(bid.findViewById(R.id.rb_open).isEnabled());
        assertTrue(bid.findViewById(R.id.rb_close).isEnabled());
        assertEquals("Select a session", submit(bid, 0, "100", "20"));
        // Neither 001 nor 111 is accepted as a double pana, while 100 is accepted.
        assertEquals("Enter a valid number", submit(bid, R.id.rb_close, "001", "20"));
        assertEquals("Enter a valid number", submit(bid, R.id.rb_close, "111", "20"));
        assertEquals("Enter points", submit(bid, R.id.rb_close, "100", ""));
        // 19 is below the minimum of 20 and is refused. The later submit shows that 20 itself
        // passes.
        assertEquals("Minimum bid is 20 points", submit(bid, R.id.rb_close, "100", "19"));
        // Removing the active network makes the screen refuse even a bid that passes every other
        // check.
        shadowOf((ConnectivityManager) bid.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals("No internet connection", submit(bid, R.id.rb_close, "100", "20"));
        // Still only the two bids the backend started with, so no refused submit reached it.
        assertEquals(2, BackendServer.bids().length());
    }

    @Test
    public void serverRefusalIsShownAndKeepsTheFields() throws Exception {
        Activity bid = openType("Triple Pana", LATER);
        // The server refuses this 5001-point bid. The digits stay in place and the balance is
        // untouched.
        assertEquals("Insufficient balance in wallet", submit(bid, R.id.rb_open, "000", "5001"));
        assertEquals("000", TestSupport.text(bid.getWindow().getDecorView(), R.id.et_digits));
        assertEquals("5000", BackendServer.user("1").getString("balance"));
    }

    @Test
    public void numberListsHoldEachTypesNumbersInPanaOrder() throws Exception {
        String[] types = {"Single Digits", "Jodi Digits", "Single Pana", "Double Pana", "Triple Pana"};
        // Expected suggestion counts, in the same order as the types.
        int[] counts = {10, 100, 120, 90, 10};
        for (int i = 0; i < types.length; i++) {
            AutoCompleteTextView digits = openType(types[i], LATER).findViewById(R.id.et_digits);
            assertEquals(types[i], counts[i], digits.getAdapter().getCount());
            // For Single Pana, typing 12 leaves 8 suggestions, with 123 first and 120 last, so 0
            // sorts after 9.
            if (i == 2) {
                digits.setText("12");
                TestSupport.waitUntil(() -> digits.getAdapter().getCount() == 8);
                assertEquals("123", label(digits, 0));
                assertEquals("120", label(digits, 7));
            }
        }
    }

    /** The text of the suggestion row the drop-down shows at the position. */
    static String label(AutoCompleteTextView v, int position) {
        // Builds the drop-down row for the position, with the field's parent as container, and
        // reads its textView.
        return TestSupport.text(v.getAdapter().getView(position, null, (ViewGroup) v.getParent()), R.id.textView);
    }
}
