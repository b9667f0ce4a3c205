/*
 * Tests the transaction history screen WHistory, the WMoney withdrawal screen and the WalletPopup
 * shown over Profile, against the local backend. setUp signs in and copies the organisation's
 * whatsapp and min_withdrawal values from the backend into the orgDetails preferences. Tests
 * arrange data by editing the backend's records in place or by forcing a reply with answer(). They
 * then poll with TestSupport.waitUntil, since replies come back after the action. The history
 * helper opens the screen through Profile and waits for a row count; row reduces one row to its
 * amount, colour name, status and date.
 */
package com.pelrizo.thirdstep.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrizo.R;
import com.pelrizo.TestSupport;

import app.wallet.WalletActionListener;
import app.wallet.WalletPopup;
import backend.BackendServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.backend();
        TestSupport.signIn();
        JSONObject org = BackendServer.organisation();
        // Filled before any wallet screen is built, from the organisation record the backend
        // holds.
        RuntimeEnvironment.getApplication().getSharedPreferences("orgDetails", Context.MODE_PRIVATE).edit()
                .putString("whatsapp", org.getString("whatsapp"))
                .putString("min_withdrawal", org.getString("min_withdrawal")).commit();
    }

    /**
     * Opens history through Profile, waits until the list holds exactly rows items, then checks
     * the balance header.
     */
    private static WHistory history(String balance, int rows) {
        WHistory h = Steps.open(R.id.tv_transactions, WHistory.class);
        TestSupport.waitUntil(() -> Steps.count(h, R.id.t_rec_view) == rows);
        assertEquals(balance, Steps.text(h, R.id.wal_avl_price));
        return h;
    }

    /** The row's amount, its colour name, status and date. */
    private static String row(WHistory h, int position) {
        View r = Steps.row(h, R.id.t_rec_view, position);
        int colour = ((TextView) r.findViewById(R.id.w_t_amt)).getCurrentTextColor();
        // Any colour other than the three named gives "?", so a failed assertion still shows the
        // difference in words.
        String name = colour == h.getColor(R.color.DarkGreen) ? "green" : colour == h.getColor(R.color.DarkRed) ? "red"
                : colour == h.getColor(R.color.Black) ? "black" : "?";
        return TestSupport.text(r, R.id.w_t_amt) + " " + name + " " + TestSupport.text(r, R.id.w_t_status) + " " + TestSupport.text(r, R.id.w_t_date);
    }

    @Test
    public void historyShowsTheBalanceAndFirstPageBySignColourAndStatus() throws Exception {
        // Record 0 is the 01 May credit, the oldest, so it is the last row. A FAILED status shows
        // it black and Failed even though it is a credit.
        BackendServer.transactions().getJSONObject(0).put("status", "FAILED");
        WHistory h = history("₹5000", 3);
        assertEquals("(+) ₹500 green Success 04 May, 2024", row(h, 0));
        assertEquals("(-) ₹1500 red Success 03 May, 2024", row(h, 1));
        assertEquals("(+) ₹6000 black Failed 01 May, 2024", row(h, 2));
    }

    @Test
    public void aFailedOrUnreadableBalanceClosesTheDialog() {
        // Each reply is forced on check_avail_amount.php: a 401, a body that is not JSON, an
        // object without avail_amount and an empty avail_amount. The loading dialog must close for
        // every one.
        String[][] replies = {{"401", ""}, {"200", "oops"}, {"200", "{}"}, {"200", "{\"avail_amount\":\"\"}"}};
        for (String[] r : replies) {
            BackendServer.answer("check_avail_amount.php", Integer.parseInt(r[0]), r[1]);
            WHistory h = Robolectric.buildActivity(WHistory.class).setup().get();
            TestSupport.waitUntil(() -> !h.progressDialog.isShowing());
        }
    }

    private static void scrollToEnd(WHistory h) {
        RecyclerView list = h.findViewById(R.id.t_rec_view);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        // The test takes view type 1 at the last position as the sign that the end was reached and
        // the next page asked for, then passes 3000 ms.
        TestSupport.waitUntil(() -> list.getAdapter().getItemViewType(list.getAdapter().getItemCount() - 1) == 1);
        TestSupport.passTime(3000);
    }

    @Test
    public void scrollingToTheEndOfAFullPageLoadsTheNextUntilAllLoaded() throws Exception {
        // 3 seeded plus 24 added gives 27 records, so the first page holds 25 and the second the
        // remaining 2. Dated 01 Apr, the added ones sort after the seeded May records.
        for (int i = 0; i < 24; i++) {
            BackendServer.transactions().put(new JSONObject().put("user_id", "1")
                    .put("t_type", "cr").put("amount", "1").put("date", "2024-04-01 10:00:00").put("status", "success"));
        }
        WHistory h = history("₹5000", 25);
        scrollToEnd(h);
        TestSupport.waitUntil(() -> Steps.count(h, R.id.t_rec_view) == 27);
        assertEquals("(+) ₹1 green Success 01 Apr, 2024", row(h, 26));
        // A third page would start at record 50 of 27, so the backend refuses it and the screen
        // shows its all-loaded toast.
        scrollToEnd(h);
        TestSupport.waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("All data loaded.", TestSupport.toast());
    }

    private static void withdraw(WMoney w, String amount, String phone) {
        ((EditText) w.findViewById(R.id.ed_amt)).setText(amount);
        ((EditText) w.findViewById(R.id.ed_mobile)).setText(phone);
        w.findViewById(R.id.btn_send_money).performClick();
    }

    @Test
    public void withdrawalIsStoredPendingAndSentOnWhatsApp() throws Exception {
        WMoney w = Steps.open(R.id.tv_withdraw, WMoney.class);
        assertEquals("Available Balance : ₹5000", Steps.text(w, R.id.wal_avl_price));
        withdraw(w, "1500", "9123456789");
        // The share intent starts only after the backend answers, so each poll moves the clock 100
        // ms; the amount arrives in the text as 1500.0.
        TestSupport.waitUntil(() -> {
            TestSupport.passTime(100);
            Intent i = shadowOf(w).getNextStartedActivity();
            return i != null && Intent.ACTION_SEND.equals(i.getAction())
                    && i.getStringExtra("jid").equals("919000000002@s.whatsapp.net") && i.getPackage().equals("com.whatsapp")
                    && i.getStringExtra(Intent.EXTRA_TEXT).equals("Hello sir,\nI want to withdraw 1500.0\nMy Name : Test User\nMy Mobile : 9876543210");
        });
        // The pending debit is taken at once: 5000 minus 1500 leaves 3500, and the new record
        // makes 4 rows.
        WHistory h = history("₹3500", 4);
        // The first 23 characters leave out the date, which is the day the test runs.
        assertEquals("(-) ₹1500 black Pending", row(h, 0).substring(0, 23));
        assertEquals(true, TestSupport.text(Steps.row(h, R.id.t_rec_view, 0), R.id.w_t_content).endsWith("Number  : 9123456789"));
    }

    @Test
    public void aFailedWithdrawalGoesOverHttpsAndClosesItsDialog() {
        BackendServer.answer("add_wallet.php", 401, "");
        withdraw(Steps.open(R.id.tv_withdraw, WMoney.class), "1500", "9123456789");
        TestSupport.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        // TRUE means the latest add_wallet.php request came over https.
        assertEquals(Boolean.TRUE, BackendServer.secure("add_wallet.php"));
    }

    @Test
    public void withdrawalsOutsideTheRulesAreRefused() {
        WMoney w = Steps.open(R.id.tv_withdraw, WMoney.class);
        // Blank amount, more than the 5000 balance, below the minimum and no phone; each must show
        // its own toast.
        String[][] cases = {{"", "9123456789", "Amount field is blank."}, {"5001", "9123456789", "Low balance in wallet!"},
                {"999", "9123456789", "Withdrawal amound should be greater than 1000.0"},
                {"1000", "", "Enter your 10 digit phone number."}};
        for (String[] c : cases) {
            withdraw(w, c[0], c[1]);
            assertEquals(c[2], TestSupport.toast());
        }
        TestSupport.passTime(1000);
        // After a second of scheduled time the 3 seeded transactions are still the only ones, so
        // no refused case was sent.
        assertEquals(3, BackendServer.transactions().length());
    }

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void aRecycledRowOfAnotherTypeKeepsNoEarlierAmountOrColour() throws Exception {
        // A bonus record dated 01 Apr sorts last, position 3 of 4.
        BackendServer.transactions().put(new JSONObject().put("user_id", "1")
                .put("t_type", "bonus").put("amount", "25").put("date", "2024-04-01 10:00:00").put("status", "success"));
        WHistory h = history("₹5000", 4);
        RecyclerView list = h.findViewById(R.id.t_rec_view);
        RecyclerView.Adapter ad = list.getAdapter();
        // One holder of type 0 is bound first to row 0, a green ₹500 credit, and then to the bonus
        // row. The bonus row must leave the amount empty and black rather than keep row 0's
        // values.
        RecyclerView.ViewHolder holder = ad.createViewHolder(list, 0);
        ad.bindViewHolder(holder, 0);
        ad.bindViewHolder(holder, 3);
        TextView amount = holder.itemView.findViewById(R.id.w_t_amt);
        assertEquals("", amount.getText().toString());
        assertEquals(h.getColor(R.color.Black), amount.getCurrentTextColor());
    }

    /** The withdraw popup over Profile, built as its callers would, with the amount and a phone. */
    private static View popup(String amount, List<String> calls) {
        Profile p = Steps.profile();
        // The listener records callbacks in order; createPopup gets 5000 as the balance and a
        // fresh CardView.
        View v = new WalletPopup(p, new WalletActionListener() {
            public void onBalanceChanged() {
                calls.add("balance");
            }

            public void onWithdrawRequested(String sum, String action) {
                calls.add(action + " " + sum);
            }
        }).createPopup(p, new CardView(p), "5000").getContentView();
        ((EditText) v.findViewById(R.id.ed_amt)).setText(amount);
        ((EditText) v.findViewById(R.id.ed_mobile)).setText("9123456789");
        return v;
    }

    @Test
    public void popupWithdrawalGoesOverHttps() {
        List<String> calls = new ArrayList<>();
        popup("1500", calls).findViewById(R.id.btn_send_money).performClick();
        // Both callbacks must come: the balance change first, then withdraw with the amount parsed
        // to 1500.0.
        TestSupport.waitUntil(() -> calls.size() == 2);
        assertEquals(List.of("balance", "withdraw 1500.0"), calls);
        assertEquals(Boolean.TRUE, BackendServer.secure("add_wallet.php"));
    }

    @Test
    public void popupWithdrawalRefusedByTheServerEndsTheWait() {
        BackendServer.answer("add_wallet.php", 401, "");
        popup("1500", new ArrayList<>()).findViewById(R.id.btn_send_money).performClick();
        // A forced 401 must still close the waiting dialog.
        TestSupport.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void presetsOnADecimalPointAloneStartFromZero() {
        View screen = Steps.open(R.id.tv_withdraw, WMoney.class).getWindow().getDecorView();
        // The same checks run on the popup, whose amount starts as ".", and on the WMoney screen.
        for (View v : new View[]{popup(".", new ArrayList<>()), screen}) {
            EditText amount = v.findViewById(R.id.ed_amt);
            int[] presets = {R.id.p_rb_button_1, R.id.p_rb_button_2, R.id.p_rb_button_3};
            String[] expected = {"50", "100", "200"};
            for (int i = 0; i < presets.length; i++) {
                // A lone "." counts as zero, so each preset leaves exactly its own value: 50, 100
                // and 200.
                amount.setText(".");
                v.findViewById(presets[i]).performClick();
                assertEquals(expected[i], amount.getText().toString());
            }
        }
    }
}
