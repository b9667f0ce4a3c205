/*
 * Drives the Forgot screen against BackendServer's seed data. Each submission types a username and
 * clicks the button. It moves the main looper's clock on, then waits until the button is enabled
 * again and reads the latest toast. The cases cover a known mobile, an unknown user, a blank
 * field, no network and a 401 reply.
 */
package com.pelrizo.firststep;

import static org.junit.Assert.assertEquals;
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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ForgotTest {

    private Forgot forgot;

    @Before
    public void setUp() {
        TestSupport.backend();
        // setup() runs create, start and resume, so the views exist before each test touches them.
        forgot = Robolectric.buildActivity(Forgot.class).setup().get();
    }

    /** Submits and waits for the reply that frees the button again. */
    private String submit(String username) {
        ((EditText) forgot.findViewById(R.id.user_id)).setText(username);
        View button = forgot.findViewById(R.id.cirForgotButton);
        button.performClick();
        // The clock moves on a second first, so work the click posts with a delay runs before the
        // wait for the button begins.
        TestSupport.passTime(1000);
        TestSupport.waitUntil(button::isEnabled);
        return TestSupport.toast();
    }

    @Test
    public void knownMobileGetsTheServerMessage() {
        // The spaces around the mobile number do not stop it from matching the seed user.
        assertEquals("Your password has been sent to your registered mobile number", submit(" 9876543210 "));
    }

    @Test
    public void unknownUserBlankFieldAndOfflineAreRefused() {
        assertEquals("No account found", submit("nobody"));
        // A field holding only spaces counts as blank and gets the local blank-field toast.
        assertEquals("Login Mobile Field is Blank.", submit("  "));
        // Offline is checked by counting toasts before and after. The screen shows a dialog
        // instead and adds no toast, so submit() here only returns the earlier toast.
        int toasts = ShadowToast.shownToastCount();
        ConnectivityManager cm = (ConnectivityManager) forgot.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        submit("");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(toasts, ShadowToast.shownToastCount());
        // The saved network info is put back so the connection is restored.
        shadowOf(cm).setActiveNetworkInfo(online);
    }

    /** A refused request is not retried for ever: the button frees and the error shows. */
    @Test
    public void refusedRequestFreesTheButtonWithTheError() {
        // BackendServer answers customer.php with 401 and an empty body. Volley reports this as an
        // AuthFailureError, whose name appears in the toast.
        BackendServer.answer("customer.php", 401, "");
        assertTrue(submit("9876543210").contains("AuthFailureError"));
    }
}
