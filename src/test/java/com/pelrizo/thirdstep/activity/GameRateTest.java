/*
 * Checks the seven-row rate chart GameRate builds from the organisation data. assertRows opens the
 * chart through Steps, waits for seven rows and compares each row's name and rate. A changed point
 * price and a null minimum bid change the figures, and a failed load must stop the refresh
 * spinner.
 */
package com.pelrizo.thirdstep.activity;

import static org.junit.Assert.assertEquals;

import com.pelrizo.R;
import com.pelrizo.TestSupport;

import backend.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameRateTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.backend();
        TestSupport.signIn();
    }

    private static void assertRows(String... rows) {
        GameRate rate = Steps.open(R.id.tv_rate_chart, GameRate.class);
        // Rows arrive after the organisation reply, so the count is awaited before any row is
        // read.
        TestSupport.waitUntil(() -> Steps.count(rate, R.id.rv_list) == 7);
        for (int i = 0; i < 7; i++) {
            assertEquals(rows[i], TestSupport.text(Steps.row(rate, R.id.rv_list, i), R.id.tv_name)
                    + ": " + TestSupport.text(Steps.row(rate, R.id.rv_list, i), R.id.tv_rate));
        }
    }

    @Test
    public void sevenRowsOfWinOnStake() {
        assertRows("Single Digits: 95 ON 10", "Jodi Digits: 950 ON 10", "Single Pana: 1500 ON 10",
                "Double Pana: 3000 ON 10", "Triple Pana: 10000 ON 10", "Half Sangam: 10000 ON 10",
                "Full Sangam: 100000 ON 10");
    }

    @Test
    public void missingMinBidCountsAsTenAndTheStakeIsTruncatedForDisplay() throws Exception {
        BackendServer.organisation().put("point_per_price", "0.75").put("min_bid_point", "null");
        // At 0.75 a point, the missing minimum counts as 10, and the stake 7.5 shows as 7. Each
        // win is the default figure times 0.75, truncated: 95 gives 71.25, shown as 71, and 950
        // gives 712.5, shown as 712.
        assertRows("Single Digits: 71 ON 7", "Jodi Digits: 712 ON 7", "Single Pana: 1125 ON 7",
                "Double Pana: 2250 ON 7", "Triple Pana: 7500 ON 7", "Half Sangam: 7500 ON 7",
                "Full Sangam: 75000 ON 7");
    }

    @Test
    public void aFailedLoadStopsTheSpinner() {
        BackendServer.answer("organisation.php", 401, "");
        GameRate rate = Robolectric.buildActivity(GameRate.class).setup().get();
        // The wait itself is the check. It ends only once organisation.php has been requested and
        // the spinner is off.
        TestSupport.waitUntil(() -> BackendServer.secure("organisation.php") != null && !rate.swipeRefresh.isRefreshing());
    }
}
