/*
 * Drives the Profile screen under Robolectric against the local backend, with a sign-in before
 * each test. One test reaches Profile through GameBoard's bottom navigation and checks the user's
 * details and wallet balance. The other taps each Profile entry and checks which screen it starts
 * and whether Profile finishes.
 */
package com.pelrizo.thirdstep.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.pelrizo.R;
import com.pelrizo.TestSupport;
import com.pelrizo.secondstep.GameBoard;

import backend.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.backend();
        TestSupport.signIn();
    }

    @Test
    public void profileTabOpensTheUserAndWallet() throws Exception {
        // Set before any screen loads, so the balance Profile reads later is 4321 rather than the
        // seeded one.
        BackendServer.user("1").put("balance", "4321");
        GameBoard board = Robolectric.buildActivity(GameBoard.class).setup().get();
        ((BottomNavigationView) board.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.navigation_profile);
        // Robolectric records started activities without launching them, so Profile is built from
        // the captured intent.
        Intent next = TestSupport.nextStarted(board);
        Profile profile = Robolectric.buildActivity(Profile.class, next).setup().get();
        assertEquals("Profile", profile.getSupportActionBar().getTitle());
        assertEquals("Test User", Steps.text(profile, R.id.tv_name));
        assertEquals("9876543210", Steps.text(profile, R.id.tv_mobile));
        assertEquals("test.user@example.com", Steps.text(profile, R.id.tv_email));
        // The balance arrives from a request after setup, so the test polls until the view shows
        // 4321 with the rupee sign.
        TestSupport.waitUntil(() -> Steps.text(profile, R.id.tv_balance).equals("₹4321"));
    }

    @Test
    public void entriesOpenTheirScreensAndReturnersFinishProfile() {
        int[] entries = {R.id.tv_withdraw, R.id.tv_transactions, R.id.tv_game_history, R.id.tv_rate_chart, R.id.tv_change_password};
        Class<?>[] screens = {WMoney.class, WHistory.class, GameHistory.class, GameRate.class, CPassword.class};
        for (int i = 0; i < entries.length; i++) {
            Profile profile = Steps.profile();
            profile.findViewById(entries[i]).performClick();
            Intent next = shadowOf(profile).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            // Every entry except the rate chart finishes Profile as it opens its screen.
            assertEquals(screens[i] != GameRate.class, profile.isFinishing());
            // The withdraw entry passes the balance on as avlamt; 5000 is the seeded value, since
            // this test leaves the user unchanged.
            if (i == 0) assertEquals("5000", next.getStringExtra("avlamt"));
        }
    }
}
