/*
 * Covers the path from the GameBoard game list through GameType to a bid screen. Tapping a running
 * game must start GameType with the game's id, title, open and close extras. GameType lists three
 * categories of types, and a tapped type forwards those extras plus its own id and title to
 * GameBid, or to SangamBid for sangam types. A closed or holiday game shows a custom toast and
 * starts nothing. When GameListAdapter's midnight flag is 1, every tap expects the midnight toast
 * instead.
 */
package com.pelrizo.thirdstep.activity;

import static com.pelrizo.secondstep.GameBoardTest.at;
import static com.pelrizo.secondstep.GameBoardTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrizo.R;
import com.pelrizo.TestSupport;
import com.pelrizo.secondstep.GameBoard;
import com.pelrizo.secondstep.GameBoardTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.games.GameListAdapter;
import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class GameTypeTest {

    /**
     * Read once when the class loads. When it is set, game taps are expected to be blocked
     * whatever the times are.
     */
    static final boolean MIDNIGHT = GameListAdapter.midnightFlag() == 1;
    String close;

    /** NIGHT KING (row 2) runs an hour on, MORNING STAR (row 0) closed an hour ago, row 3 is a holiday. */
    @Before
    public void setUp() throws Exception {
        TestSupport.backend();
        TestSupport.signIn();
        close = at(3600);
        BackendServer.games().getJSONObject(2).put("to_time", close);
        BackendServer.games().getJSONObject(0).put("to_time", at(-3600));
    }

    static void tapExpectingToast(GameBoard board, int i, String toast) {
        // Reset so showedCustomToast sees only this tap's toast. The toast must use the R.id.text
        // view, and no activity may start.
        ShadowToast.reset();
        row(board.findViewById(R.id.game_list), i).performClick();
        // Under the midnight flag the passed toast is ignored, which lets the running-game test
        // pass null.
        assertTrue(ShadowToast.showedCustomToast(MIDNIGHT ? "Games will be back on 01:00 Am" : toast, R.id.text));
        assertNull(shadowOf(board).getNextStartedActivity());
    }

    @Test
    public void runningGameOpensItsTypesAndATypeItsBidScreen() {
        GameBoard board = GameBoardTest.open(4);
        // The extras GameType should receive: the game's id, title, open time 21:00:00 and the
        // close time moved in setUp.
        Intent intent = new Intent(board, GameType.class).putExtra("gameId", "3").putExtra("gameTitle", "NIGHT KING")
                .putExtra("gameOpen", "21:00:00").putExtra("gameClose", close);
        String[] game = {"gameId", "gameTitle", "gameOpen", "gameClose"};
        // At midnight the tap is blocked, but GameType is still built from the expected intent so
        // the rest of the path is checked.
        if (MIDNIGHT) {
            tapExpectingToast(board, 2, null);
        } else {
            row(board.findViewById(R.id.game_list), 2).performClick();
            Intent started = TestSupport.nextStarted(board);
            assertEquals(GameType.class.getName(), started.getComponent().getClassName());
            for (String k : game) assertEquals(intent.getStringExtra(k), started.getStringExtra(k));
        }

        GameType type = Robolectric.buildActivity(GameType.class, intent).setup().get();
        assertEquals("NIGHT KING", type.getSupportActionBar().getTitle());
        RecyclerView categories = type.findViewById(R.id.rv_list);
        // Each inner array starts with the category title, followed by its types in order.
        String[][] expected = {{"Bid on Digit", "Single Digits", "Jodi Digits"},
                {"Bid on Pana", "Single Pana", "Double Pana", "Triple Pana"},
                {"Bid on Sangam", "Half Sangam", "Full Sangam"}};
        assertEquals(3, categories.getAdapter().getItemCount());
        for (int c = 0; c < 3; c++) {
            assertEquals(expected[c][0], TestSupport.text(row(categories, c), R.id.tv_title));
            RecyclerView types = row(categories, c).findViewById(R.id.rv_list);
            // Each category holds its own nested RecyclerView, with one row per type.
            assertEquals(expected[c].length - 1, types.getAdapter().getItemCount());
            for (int t = 1; t < expected[c].length; t++) {
                assertEquals(expected[c][t], TestSupport.text(row(types, t - 1), R.id.tv_type));
            }
        }

        // Tapping Single Digits, the first type of the first category, starts GameBid with the
        // game extras plus typeId 1.
        row(row(categories, 0).findViewById(R.id.rv_list), 0).performClick();
        Intent bid = TestSupport.nextStarted(type);
        assertEquals(GameBid.class.getName(), bid.getComponent().getClassName());
        for (String k : game) assertEquals(intent.getStringExtra(k), bid.getStringExtra(k));
        assertEquals("1", bid.getStringExtra("typeId"));
        assertEquals("Single Digits", bid.getStringExtra("typeTitle"));
    }

    @Test
    public void sangamTypesOpenSangamBid() {
        // GameType is built with only an id and a title, and no times.
        Intent intent = new Intent().putExtra("gameId", "3").putExtra("gameTitle", "NIGHT KING");
        GameType type = Robolectric.buildActivity(GameType.class, intent).setup().get();
        for (int t = 0; t < 2; t++) {
            // Row 2 is Bid on Sangam, and its two types are tapped in turn.
            row(row(type.findViewById(R.id.rv_list), 2).findViewById(R.id.rv_list), t).performClick();
            Intent bid = TestSupport.nextStarted(type);
            assertEquals(SangamBid.class.getName(), bid.getComponent().getClassName());
            assertEquals(t == 0 ? "Half Sangam" : "Full Sangam", bid.getStringExtra("typeTitle"));
        }
    }

    @Test
    public void closedGameAndHolidayShowTheirToastInstead() {
        GameBoard board = GameBoardTest.open(4);
        tapExpectingToast(board, 0, "Closed");
        tapExpectingToast(board, 3, "Holiday");
    }
}
