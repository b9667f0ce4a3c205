/*
 * Exercises the change-password screen CPassword against the test backend. A matching pair is
 * accepted and then works at Login. Blank or mismatched entries are refused locally with a toast,
 * and a server refusal's message is shown. A failed request brings back the submit button. Each
 * test signs in on a fresh backend first. After change fills both fields and taps the button, the
 * tests wait for a toast, because the server's reply arrives later.
 */
package com.pelrizo.thirdstep.activity;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.pelrizo.R;
import com.pelrizo.TestSupport;
import com.pelrizo.firststep.Login;
import com.pelrizo.secondstep.GameBoard;

import backend.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CPasswordTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.backend();
        TestSupport.signIn();
    }

    private static void change(CPassword screen, String password, String confirm) {
        ((EditText) screen.findViewById(R.id.et_newpwd)).setText(password);
        ((EditText) screen.findViewById(R.id.et_cnfpwd)).setText(confirm);
        screen.findViewById(R.id.btn_changepwd).performClick();
    }

    @Test
    public void matchingPasswordsChangeItAndTheNewOneLogsIn() {
        CPassword screen = Steps.open(R.id.tv_change_password, CPassword.class);
        change(screen, "fresh1", "fresh1");
        TestSupport.waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Password changed successfully", TestSupport.toast());

        // Empties the teraSession preferences first, so that reaching GameBoard depends on the
        // typed id and the new password.
        RuntimeEnvironment.getApplication().getSharedPreferences("teraSession", Context.MODE_PRIVATE).edit().clear().commit();
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.user_id)).setText("9876543210");
        ((EditText) login.findViewById(R.id.user_pwd)).setText("fresh1");
        login.findViewById(R.id.cirLoginButton).performClick();
        // A second of simulated time lets the login request and its reply finish before the next
        // started activity is read.
        TestSupport.passTime(1000);
        assertEquals(GameBoard.class.getName(), TestSupport.nextStarted(login).getComponent().getClassName());
    }

    @Test
    public void blankOrMismatchedEntriesAreRefusedAndServerRefusalIsShown() throws Exception {
        CPassword screen = Steps.open(R.id.tv_change_password, CPassword.class);
        // Each case holds the new password, the confirmation and the expected toast. The first two
        // cases leave one field blank and the third gives a mismatch.
        String[][] cases = {{"", "x", "Enter password"}, {"x", "", "Enter confirm password"},
                {"abc", "abd", "Password and confirm password do not match."}};
        for (String[] c : cases) {
            change(screen, c[0], c[1]);
            assertEquals(c[2], TestSupport.toast());
        }
        // The stored password is still the original, so none of the three refused entries reached
        // the backend.
        assertEquals("secret", BackendServer.user("1").getString("password"));

        // Changing user 1's id means the backend no longer finds the signed-in user, so a valid
        // pair gets a server refusal.
        BackendServer.user("1").put("id", "gone");
        // Reset so the wait below ends only on the server's toast and not on the last validation
        // toast.
        ShadowToast.reset();
        change(screen, "abc", "abc");
        TestSupport.waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("User not found", TestSupport.toast());
    }

    @Test
    public void changeGoesOverHttpsAndAFailureBringsTheButtonBack() {
        // Built directly rather than through Steps.open, since only the request and the button
        // state matter here.
        CPassword screen = Robolectric.buildActivity(CPassword.class).setup().get();
        // Makes customer.php answer 401 with an empty body, so the change request fails.
        BackendServer.answer("customer.php", 401, "");
        change(screen, "abc", "abc");
        TestSupport.waitUntil(() -> ShadowToast.getLatestToast() != null);
        // The button is visible again once the failed request ends.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_changepwd).getVisibility());
        assertEquals(Boolean.TRUE, BackendServer.secure("customer.php"));
    }
}
