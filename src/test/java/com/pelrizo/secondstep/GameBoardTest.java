/*
 * Covers GameBoard, the signed-in dashboard, against BackendServer's seed user, organisation,
 * version and games. Each test signs in first. Opening the board means waiting until the games
 * adapter holds the expected count and the progress bar is gone, because profile, organisation,
 * version and games replies arrive on Volley's threads. Static helpers build today's clock times,
 * lay out list rows, read preferences and trigger the swipe-refresh listener. The cases cover the
 * full dashboard, games-only mode, forced logout, error and default handling, the update dialog,
 * offline, reloads, navigation, back and live chat.
 */
package com.pelrizo.secondstep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.NetworkDispatcher;

import com.pelrizo.R;
import com.pelrizo.TestSupport;
import com.pelrizo.dontcheck.CustomSliderView;
import com.pelrizo.dontcheck.ExitActivity;
import com.pelrizo.firststep.Login;
import com.pelrizo.thirdstep.activity.Profile;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class GameBoardTest {

    /** Signs in; MORNING STAR (open result only) closed an hour ago, DAY BAZAR and NIGHT KING run an hour on. */
    @Before
    public void setUp() throws Exception {
        TestSupport.backend();
        TestSupport.signIn();
        // The times are set relative to the real clock, so the Closed and Running statuses hold
        // whatever time the test runs.
        BackendServer.games().getJSONObject(0).put("to_time", at(-3600));
        BackendServer.games().getJSONObject(1).put("to_time", at(3600));
        BackendServer.games().getJSONObject(2).put("to_time", at(3600));
    }

    /** Today's time some seconds from now, "HH:mm:ss", kept within today. */
    public static String at(int seconds) {
        Calendar c = Calendar.getInstance();
        // This gives seconds since midnight plus the offset. At 23:30:00 with +3600 the sum is
        // 88200, which is clamped to 86399, so 23:59:59.
        int s = c.get(Calendar.HOUR_OF_DAY) * 3600 + c.get(Calendar.MINUTE) * 60 + c.get(Calendar.SECOND) + seconds;
        s = Math.max(0, Math.min(s, 86399));
        // The seconds are split back into fields: 45000 gives 45000/3600 = 12 and 45000/60 % 60 =
        // 30, so 12:30:00.
        return String.format("%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }

    /** Starts GameBoard and waits until its games list holds that many games. */
    public static GameBoard open(int games) {
        GameBoard board = Robolectric.buildActivity(GameBoard.class).setup().get();
        // All three conditions are needed. The adapter stays null until games load, the count
        // confirms the full list arrived, and GONE on the progress bar shows loading ended.
        TestSupport.waitUntil(() -> board.gameAdapter != null && board.gameAdapter.getItemCount() == games
                && board.progressBar.getVisibility() == View.GONE);
        return board;
    }

    /** Lays a list out and gives its child at that position. */
    public static View row(RecyclerView list, int i) {
        // A height spec of 0 is UNSPECIFIED with size 0, so the list measures to its content
        // height. Without this measure and layout, the RecyclerView has no children to read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), 0);
        list.layout(0, 0, 1000, list.getMeasuredHeight());
        return list.getChildAt(i);
    }

    static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    static String started(GameBoard board) {
        return TestSupport.nextStarted(board).getComponent().getClassName();
    }

    @Test
    public void dashboardShowsUserWalletOrganisationAndGames() throws Exception {
        // A balance of 1500 should reach the wallet badge as 1.5k through formatCount.
        BackendServer.user("1").put("balance", "1500");
        GameBoard board = open(4);
        assertEquals("Welcome to Pelrizo, Test User", TestSupport.text(board.getWindow().getDecorView(), R.id.tv_title_2));
        assertEquals(View.VISIBLE, board.bottomNav.getVisibility());
        assertEquals(View.VISIBLE, board.sliderCard.getVisibility());
        assertEquals(View.VISIBLE, board.whatsappLayout.getVisibility());
        assertTrue(board.menu.findItem(R.id.wallet).isVisible());
        assertTrue(board.sliderLayout.getCurrentSlider() instanceof CustomSliderView);
        // The slider is measured and laid out at a fixed 1000x400 so its current slide's views
        // exist and can be read.
        board.sliderLayout.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        board.sliderLayout.layout(0, 0, 1000, 400);
        assertEquals("1", TestSupport.text(board.sliderLayout, R.id.description));
        TestSupport.waitUntil(() -> "1.5k".contentEquals(board.walletBadge.getText()));
        // The organisation reply arrives separately from the games, so the whatsapp number is
        // awaited on its own.
        TestSupport.waitUntil(() -> prefs("orgDetails").contains("whatsapp"));
        assertEquals("+91 90000 00002", prefs("orgDetails").getString("whatsapp", ""));
        // The board reports the app version and device to the user's record. The test moves the
        // clock half a second, then waits for version_no to appear.
        TestSupport.passTime(500);
        TestSupport.waitUntil(() -> BackendServer.user("1").has("version_no"));
        assertTrue(BackendServer.user("1").getString("version_no").startsWith("App Version : 1.0.1 Device : "));

        // Each expected row is name, open time in 12-hour form, result and status. Any missing
        // result part is shown as stars in the same three-two-three layout.
        String[][] rows = {{"MORNING STAR", "09:30 AM", "123-6*-***", "Closed"},
                {"DAY BAZAR", "01:00 PM", "***-**-***", "Running"},
                {"NIGHT KING", "09:00 PM", "250-73-139", "Running"},
                {"SUNDAY SPECIAL", "11:00 AM", "***-**-***", "Holiday"}};
        for (int i = 0; i < rows.length; i++) {
            View row = row(board.gameList, i);
            assertEquals(rows[i][0], TestSupport.text(row, R.id.tv_game));
            assertEquals(rows[i][1], TestSupport.text(row, R.id.tv_open));
            assertEquals(rows[i][2], TestSupport.text(row, R.id.tv_result));
            assertEquals(rows[i][3], TestSupport.text(row, R.id.tv_status));
        }
        // The close column is checked on the holiday row, where noon shows as 12:00 PM.
        assertEquals("12:00 PM", TestSupport.text(row(board.gameList, 3), R.id.tv_close));
    }

    @Test
    public void appActionZeroOrBettingZeroShowsOnlyTheGames() throws Exception {
        // There are two ways into games-only mode: app_action 0 in the version reply, or
        // app_action 1 with the user's betting flag at 0. Both end with app_action stored as "0".
        for (String[] arrange : new String[][]{{"0", null}, {"1", "0"}}) {
            BackendServer.version().put("app_action", arrange[0]);
            if (arrange[1] != null) BackendServer.user("1").put("betting", arrange[1]);
            // orgDetails is cleared each round so the stored app_action and whatsapp come only
            // from that round.
            prefs("orgDetails").edit().clear().commit();
            GameBoard board = open(4);
            assertEquals("0", prefs("orgDetails").getString("app_action", ""));
            assertEquals(View.GONE, board.bottomNav.getVisibility());
            assertEquals(View.GONE, board.sliderCard.getVisibility());
            assertEquals(View.GONE, board.whatsappLayout.getVisibility());
            assertFalse(board.menu.findItem(R.id.wallet).isVisible());
            View row = row(board.gameList, 2);
            assertEquals("NIGHT KING", TestSupport.text(row, R.id.tv_game));
            assertEquals(View.GONE, row.findViewById(R.id.tv_status).getVisibility());
            assertEquals(View.GONE, row.findViewById(R.id.ib_play).getVisibility());
            // In this mode, clicking a row or live chat starts nothing, and the whatsapp number is
            // not stored.
            row.performClick();
            board.findViewById(R.id.fb_livechat).performClick();
            TestSupport.passTime(600);
            assertNull(shadowOf(board).getNextStartedActivity());
            assertFalse(prefs("orgDetails").contains("whatsapp"));
        }
    }

    @Test
    public void trashedSuspendedOrUnknownAccountIsLoggedOut() throws Exception {
        // Each row is {stored uId, user field, value}: user 1 trashed, user 1 suspended, and an id
        // BackendServer does not have.
        for (String[] arrange : new String[][]{{"1", "trash", "1"}, {"1", "suspend", "1"}, {"99", "suspend", "0"}}) {
            BackendServer.reset();
            BackendServer.user("1").put(arrange[1], arrange[2]);
            prefs("teraSession").edit().putString("uId", arrange[0]).commit();
            GameBoard board = Robolectric.buildActivity(GameBoard.class).setup().get();
            assertEquals(Login.class.getName(), started(board));
            assertTrue(board.isFinishing());
            // uId is removed from teraSession, so the next start is signed out.
            assertFalse(prefs("teraSession").contains("uId"));
        }
    }

    @Test
    public void profileAuthErrorStillLoadsTheGamesAndStopsTheSpinner() {
        // The profile call fails with 401, yet the board still fills its four games and the swipe
        // spinner stops.
        BackendServer.answer("customer.php", 401, "");
        GameBoard board = open(4);
        assertFalse(board.refreshLayout.isRefreshing());
    }

    @Test
    public void organisationNullsTakeTheirDefaults() throws Exception {
        for (String k : new String[]{"min_bid_point", "min_withdrawal", "min_deposit"}) {
            // The string "null" replaces each minimum so that the board's defaults apply.
            BackendServer.organisation().put(k, "null");
        }
        open(4);
        TestSupport.waitUntil(() -> prefs("orgDetails").contains("min_deposit"));
        // min_bid_point is stored under point_minimum. The defaults are 10, 1000 and 500.
        assertEquals("10", prefs("orgDetails").getString("point_minimum", ""));
        assertEquals("1000", prefs("orgDetails").getString("min_withdrawal", ""));
        assertEquals("500", prefs("orgDetails").getString("min_deposit", ""));
    }

    @Test
    public void newerVersionAsksFirstAndMandatoryLaterExits() throws Exception {
        // Version 99 is above the installed one in both rounds, and only the mandatory flag
        // changes.
        BackendServer.version().put("type", "1").put("version", "99");
        for (String mandatory : new String[]{"0", "1"}) {
            BackendServer.version().put("mandatory", mandatory);
            // Resetting clears the latest dialog so the wait sees this round's dialog instead of
            // the previous board's.
            ShadowAlertDialog.reset();
            GameBoard board = Robolectric.buildActivity(GameBoard.class).setup().get();
            TestSupport.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            // Pressing Later with mandatory 1 starts ExitActivity. With 0 the board goes on to
            // load its games.
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            if (mandatory.equals("1")) {
                assertEquals(ExitActivity.class.getName(), started(board));
            } else {
                TestSupport.waitUntil(() -> board.gameAdapter != null && board.gameAdapter.getItemCount() == 4);
            }
        }
    }

    @Test
    public void offlineShowsTheNoticeAndLoadsNothing() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network is set before the board starts.
        shadowOf(cm).setActiveNetworkInfo(null);
        GameBoard board = Robolectric.buildActivity(GameBoard.class).setup().get();
        // A refresh made while offline is checked as well as the first load.
        refresh(board);
        TestSupport.passTime(1000);
        assertEquals(View.VISIBLE, board.internetNotice.getVisibility());
        // The adapter is never created, so nothing was loaded.
        assertNull(board.gameAdapter);
        assertEquals(View.GONE, board.gameList.getVisibility());
    }

    /** The pull-down gesture's end: SwipeRefreshLayout calls its listener. */
    static void refresh(GameBoard board) throws Exception {
        // SwipeRefreshLayout has no public getter for its listener, so the private mListener field
        // is read by reflection. If the field is missing, this throws NoSuchFieldException.
        java.lang.reflect.Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(board.refreshLayout)).onRefresh();
    }

    /** Volley's network threads now running in this JVM. */
    static long dispatchers() {
        // Each Volley RequestQueue starts its own NetworkDispatcher threads, so a count that stays
        // level shows no new queue was made.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    @Test
    public void swipeRefreshAndHomeReloadTheGamesOnTheBoardsOwnQueue() throws Exception {
        GameBoard board = open(4);
        // This is counted after the first load, when the board's queue already exists.
        long threads = dispatchers();
        // The copy is built from NIGHT KING's JSON text, so changing name1 leaves the original row
        // untouched. The copy is then appended to the games being served.
        JSONObject game = new JSONObject(BackendServer.games().getJSONObject(2).toString()).put("name1", "LATE NIGHT");
        BackendServer.games().put(game);
        refresh(board);
        TestSupport.waitUntil(() -> board.gameAdapter.getItemCount() == 5);
        assertEquals("LATE NIGHT", TestSupport.text(row(board.gameList, 4), R.id.tv_game));
        // Appending the same object again gives six games for the home reload.
        BackendServer.games().put(game);
        board.findViewById(R.id.navigation_home).performClick();
        TestSupport.waitUntil(() -> board.gameAdapter.getItemCount() == 6);
        // Equal counts mean both reloads used the board's existing queue.
        assertEquals(threads, dispatchers());
    }

    @Test
    public void navigationAndWalletOpenProfileAndLogoutAsksFirst() throws Exception {
        GameBoard board = open(4);
        board.findViewById(R.id.navigation_profile).performClick();
        assertEquals(Profile.class.getName(), started(board));
        ((View) board.walletBadge.getParent()).performClick();
        assertEquals(Profile.class.getName(), started(board));

        // The negative button comes first, so the session survives the first dialog. The positive
        // button then clears it and starts Login.
        for (int button : new int[]{DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            board.findViewById(R.id.navigation_logout).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
            // passTime(0) runs whatever the click posted to the main looper before the check.
            TestSupport.passTime(0);
            // uId remains only after the negative button.
            assertEquals(button == DialogInterface.BUTTON_NEGATIVE, prefs("teraSession").contains("uId"));
        }
        assertEquals(Login.class.getName(), started(board));
    }

    @Test
    public void backExitsOnlyWhenPressedTwiceWithinTwoSeconds() {
        GameBoard board = open(4);
        board.onBackPressed();
        assertEquals("Press Back Again to Exit from Pelrizo", ShadowToast.getTextOfLatestToast());
        // After two full seconds the next press no longer counts as the second one and only shows
        // the toast again. The press right after it finishes the board.
        TestSupport.passTime(2000);
        board.onBackPressed();
        assertFalse(board.isFinishing());
        board.onBackPressed();
        assertTrue(board.isFinishing());
    }

    @Test
    public void liveChatAsksForContactsThenOpensWhatsapp() {
        GameBoard board = open(4);
        TestSupport.waitUntil(() -> prefs("orgDetails").contains("whatsapp"));
        board.findViewById(R.id.fb_livechat).performClick();
        // The contacts permission is requested with request code 5 before chat opens.
        assertEquals(5, shadowOf(board).getLastRequestedPermission().requestCode);
        // The clock moves half a second before the send intent is expected.
        TestSupport.passTime(500);
        Intent send = TestSupport.nextStarted(board);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.whatsapp", send.getPackage());
        // The jid is the organisation's whatsapp number with the + and spaces removed: +91 90000
        // 00002 becomes 919000000002, followed by the chat domain.
        assertEquals("919000000002@s.whatsapp.net", send.getStringExtra("jid"));
    }

    @Test
    public void walletCountsAreAbbreviatedFromAThousand() {
        // Below 1000 the number is shown unchanged. 1500/1000 = 1.5 gives 1.5k, and
        // 2500000/1000000 = 2.5 gives 2.5M.
        assertEquals("999", GameBoard.formatCount(999));
        assertEquals("1.5k", GameBoard.formatCount(1500));
        assertEquals("2.5M", GameBoard.formatCount(2500000));
    }
}
