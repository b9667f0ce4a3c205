/*
 * Checks the Register screen. submit() fills the six fields in FIELDS order, clicks the button and
 * moves the clock a second. A valid form creates user 2 in BackendServer, stores its id and mobile
 * in teraSession and opens GameBoard. A mobile already in use shows the server's refusal. A chain
 * of local checks stops bad input before any request is sent. Further cases confirm the request
 * goes over HTTPS and that a 401 reply frees the button with the error.
 */
package com.pelrizo.firststep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;

import com.pelrizo.R;
import com.pelrizo.TestSupport;
import com.pelrizo.secondstep.GameBoard;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    /**
     * The order matters, because submit() takes its values by position: name, username, mobile,
     * email, password, confirm password.
     */
    private static final int[] FIELDS = {R.id.ed_name, R.id.ed_uname, R.id.ed_mobile, R.id.ed_email, R.id.ed_pwd, R.id.ed_cpwd};

    private Register register;

    @Before
    public void setUp() {
        TestSupport.backend();
        register = Robolectric.buildActivity(Register.class).setup().get();
    }

    private void submit(String... values) {
        // A call with fewer than six values would throw ArrayIndexOutOfBoundsException, so every
        // caller passes all six.
        for (int i = 0; i < FIELDS.length; i++) ((EditText) register.findViewById(FIELDS[i])).setText(values[i]);
        register.findViewById(R.id.cirRegisterButton).performClick();
        TestSupport.passTime(1000);
    }

    @Test
    public void newAccountIsCreatedStoredAndOpensGameBoard() {
        submit("New Player", "newplayer", "9123456789", "new@example.com", "pw1", "pw1");
        assertEquals(GameBoard.class.getName(), TestSupport.nextStarted(register).getComponent().getClassName());
        assertTrue(register.isFinishing());
        assertEquals("Registration successful", TestSupport.toast());
        // The seed holds only user 1, so the new account receives id 2.
        assertEquals("New Player", BackendServer.user("2").optString("fullname"));
        assertEquals("pw1", BackendServer.user("2").optString("password"));
        assertEquals("2", register.getSharedPreferences("teraSession", Context.MODE_PRIVATE).getString("uId", null));
        assertEquals("9123456789", register.getSharedPreferences("teraSession", Context.MODE_PRIVATE).getString("uMobile", null));
    }

    @Test
    public void serverRefusalShowsItsMessage() {
        // 9876543210 is the seed user's mobile, so the server refuses it.
        submit("Other", "other", "9876543210", "", "pw1", "pw1");
        View button = register.findViewById(R.id.cirRegisterButton);
        TestSupport.waitUntil(button::isEnabled);
        assertEquals("Mobile number already registered", TestSupport.toast());
        assertNull(shadowOf(register).getNextStartedActivity());
    }

    /** Each step of the chain toasts (and focuses its field); none of them posts. */
    @Test
    public void validationChainStopsEachMistake() {
        // Each row is {expected toast, id of the field that gets focus or 0 for none, six field
        // values}. The rows are built so each one passes the checks before it and fails only its
        // own: all blank, name, mobile (spaces count as blank), password, a nine-digit mobile,
        // confirm password, then a mismatch.
        Object[][] steps = {
                {"All field is blank.", 0, new String[]{"", "u", "", "e", "", ""}},
                {"Name field is blank.", R.id.ed_name, new String[]{"", "u", "9123456789", "", "p", "p"}},
                {"Mobile field is blank.", R.id.ed_mobile, new String[]{"N", "", " ", "", "p", "p"}},
                {"Password field is blank.", R.id.ed_pwd, new String[]{"N", "", "9123456789", "", "", "p"}},
                {"Invalid mobile.", R.id.ed_mobile, new String[]{"N", "", "912345678", "", "p", "p"}},
                {"Confirm Password field is blank.", R.id.ed_cpwd, new String[]{"N", "", "9123456789", "", "p", ""}},
                {"Password do not match to Confirm Password.", R.id.ed_cpwd, new String[]{"N", "", "9123456789", "", "p", "q"}},
        };
        for (Object[] step : steps) {
            submit((String[]) step[2]);
            assertEquals(step[0], TestSupport.toast());
            // The cast unboxes the Integer stored in the Object row. The toast text labels a
            // failed focus check.
            if ((int) step[1] != 0) assertTrue((String) step[0], register.findViewById((int) step[1]).isFocused());
        }
        ConnectivityManager cm = (ConnectivityManager) register.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // Everything is blank while offline, yet the dialog appears instead of the all-blank
        // toast, so connectivity is checked first.
        submit("", "", "", "", "", "");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        shadowOf(cm).setActiveNetworkInfo(online);
        assertTrue(register.findViewById(R.id.cirRegisterButton).isEnabled());
        // No step reached the server, so user 2 still does not exist.
        assertNull(BackendServer.user("2"));
    }

    @Test
    public void registrationIsSentOverHttps() {
        submit("New Player", "newplayer", "9123456789", "", "pw1", "pw1");
        // Waiting for GameBoard to start ensures the request has finished before its transport is
        // checked.
        TestSupport.nextStarted(register);
        // Comparing with Boolean.TRUE rather than true makes a null result, meaning no recorded
        // call, fail as well.
        assertEquals(Boolean.TRUE, BackendServer.secure("customer.php"));
    }

    /** A refused request is not retried for ever: the button frees and the error shows. */
    @Test
    public void refusedRequestFreesTheButtonWithTheError() {
        // The 401 reply reaches Volley as an AuthFailureError, which appears in the toast's text.
        BackendServer.answer("customer.php", 401, "");
        submit("New Player", "newplayer", "9123456789", "", "pw1", "pw1");
        TestSupport.waitUntil(register.findViewById(R.id.cirRegisterButton)::isEnabled);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("AuthFailureError"));
    }
}
