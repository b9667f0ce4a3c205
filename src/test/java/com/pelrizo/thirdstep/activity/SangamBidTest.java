/*
 * Checks the Sangam bid screen, opened through GameBidTest's helpers, for a market whose open time
 * is still LATER or already PASSED. The tests cover which form each Sangam type shows, the order
 * of its validation messages, the balance taken for a placed bid and the history line each bid
 * produces.
 */
package com.pelrizo.thirdstep.activity;

import static com.pelrizo.thirdstep.activity.GameBidTest.LATER;
import static com.pelrizo.thirdstep.activity.GameBidTest.PASSED;
import static com.pelrizo.thirdstep.activity.GameBidTest.history;
import static com.pelrizo.thirdstep.activity.GameBidTest.openType;
import static com.pelrizo.thirdstep.activity.GameBidTest.submit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;
import android.widget.AutoCompleteTextView;

import com.pelrizo.R;
import com.pelrizo.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class SangamBidTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.backend();
        TestSupport.signIn();
    }

    @Test
    public void halfSangamOpenBidIsPlacedAndShowsInHistory() throws Exception {
        Activity bid = openType("Half Sangam", LATER);
        assertEquals(SangamBid.class, bid.getClass());
        assertEquals("NIGHT KING - Half Sangam", ((SangamBid) bid).getSupportActionBar().getTitle());
        // submit takes the session button (0 for none), the two digit fields and the points; for
        // Open, 5 is the open digit and 120 the close pana, which the history writes as
        // ***-5*-120.
        assertEquals("Bid placed successfully", submit(bid, R.id.rb_open, "5", "120", "10"));
        assertEquals("", ((AutoCompleteTextView) bid.findViewById(R.id.et_digits2)).getText().toString());
        // The 10-point bid takes 10 from the 5000 balance the user starts with.
        assertEquals("4990", BackendServer.user("1").getString("balance"));
        assertEquals(List.of("NIGHT KING : Half Sangam : Open | ***-5*-120 | 10"), history(1));
    }

    @Test
    public void sessionDecidesWhichPartIsADigit() throws Exception {
        Activity bid = openType("Half Sangam", PASSED);
        assertFalse(bid.findViewById(R.id.rb_open).isEnabled());
        // With no session picked, validation stops there, before either field is read.
        assertEquals("Select a session", submit(bid, 0, "120", "5", "10"));
        // For Close the first field must be a three-digit pana and the second a single digit, so 5
        // fails first here and 120 fails second on the next line.
        assertEquals("Enter a valid Open Pana", submit(bid, R.id.rb_close, "5", "120", "10"));
        assertEquals("Enter a valid Close Digit", submit(bid, R.id.rb_close, "120", "120", "10"));
        assertEquals("Minimum bid is 10 points", submit(bid, R.id.rb_close, "120", "5", "9"));
        // Still 2 stored bids, so none of the refused submits reached the backend.
        assertEquals(2, BackendServer.bids().length());
    }

    @Test
    public void closeHalfAndFullSangamShowTheirOwnForms() throws Exception {
        assertEquals("Bid placed successfully", submit(openType("Half Sangam", PASSED), R.id.rb_close, "120", "5", "10"));
        Activity full = openType("Full Sangam", LATER);
        // Full Sangam has no session choice, so submit passes 0 and both fields are panas: 120
        // open, 990 close.
        assertEquals(View.GONE, full.findViewById(R.id.rg_session).getVisibility());
        assertEquals("Enter a valid Close Pana", submit(full, 0, "120", "5", "10"));
        assertEquals("Bid placed successfully", submit(full, 0, "120", "990", "10"));
        // The later Full Sangam bid is listed first.
        assertEquals(List.of("NIGHT KING : Full Sangam | 120-**-990 | 10",
                "NIGHT KING : Half Sangam : Close | 120-*5-*** | 10"), history(2));
    }
}
