/*
 * Starts GameBoard after sign-in and waits until user 1 on the test backend gains a mac_id, then
 * checks that the app_id sent with it is an empty string.
 */
package com.pelrizo.secondstep;

import static org.junit.Assert.assertEquals;

import com.pelrizo.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class GameBoardTokenTest {

    @Test
    public void offlineTokenStillReportsTheDeviceWithEmptyAppId() throws Exception {
        TestSupport.backend();
        TestSupport.signIn();
        Robolectric.buildActivity(GameBoard.class).setup();
        // The report waits 500 ms after the profile reply, so the clock moves on while waiting.
        TestSupport.waitUntil(() -> {
            // Each poll moves the clock 100 ms. Without this step the delayed report could never
            // fire, and the wait would not end.
            TestSupport.passTime(100);
            return BackendServer.user("1").has("mac_id");
        });
        assertEquals("", BackendServer.user("1").getString("app_id"));
    }
}
