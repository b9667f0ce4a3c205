/*
 * Exercises the Login screen against BackendServer. A good mobile and password copy the seed user
 * into teraSession under the same keys signIn() writes, then open GameBoard. A wrong password
 * shows the server's message. Blank fields and no network stop the request on the device. The
 * Register link, the Forgot link and the back key each start their own screen.
 */
package com.pelrizo.firststep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelrizo.R;
import com.pelrizo.TestSupport;
import com.pelrizo.dontcheck.ExitActivity;
import com.pelrizo.secondstep.GameBoard;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private Login login;

    @Before
    public void setUp() {
        TestSupport.backend();
        login = Robolectric.buildActivity(Login.class).setup().get();
    }

    private EditText field(int id) {
        return login.findViewById(id);
    }

    private void submit(String mobile, String password) {
        field(R.id.user_id).setText(mobile);
        field(R.id.user_pwd).setText(password);
        login.findViewById(R.id.cirLoginButton).performClick();
        // The clock moves on a second after each click so delayed work posted by the click runs.
        // Replies still arrive on Volley's threads and are waited for separately.
        TestSupport.passTime(1000);
    }

    private String next() {
        return TestSupport.nextStarted(login).getComponent().getClassName();
    }

    @Test
    public void goodCredentialsStoreTheProfileAndOpenGameBoard() throws Exception {
        // Spaces around the mobile number are accepted.
        submit(" 9876543210 ", "secret");
        assertEquals(GameBoard.class.getName(), next());
        // Login finishes itself once GameBoard is started.
        assertTrue(login.isFinishing());
        assertEquals("Login Success", TestSupport.toast());
        SharedPreferences session = login.getSharedPreferences("teraSession", Context.MODE_PRIVATE);
        JSONObject user = BackendServer.user("1");
        // Each pair is a session key and the field of the user record it copies, the same mapping
        // signIn() writes.
        String[][] keys = {{"uId", "id"}, {"uFullName", "fullname"}, {"uUidai", "uidai"}, {"uUserName", "username"},
                {"uMobile", "mobile"}, {"uEmail", "email"}, {"uRCode", "cref_code"}};
        for (String[] k : keys) assertEquals(k[0], user.getString(k[1]), session.getString(k[0], null));
    }

    @Test
    public void wrongPasswordShowsTheServerMessageAndFreesTheButton() {
        submit("9876543210", "wrong");
        View button = login.findViewById(R.id.cirLoginButton);
        // The button is disabled during the request, and its being enabled again marks the reply
        // as handled. A wrong password starts no screen that could be waited for instead.
        TestSupport.waitUntil(button::isEnabled);
        assertEquals("Invalid username or password", TestSupport.toast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    /** Blank password, then blank mobile, each toast and focus their field; offline comes first. */
    @Test
    public void blankFieldsAndOfflineStopTheRequest() {
        // A single space counts as a blank password. The password is checked before the mobile, so
        // this valid mobile still gets the password toast.
        submit("9876543210", " ");
        assertEquals("Login Password Field is Blank.", TestSupport.toast());
        assertTrue(field(R.id.user_pwd).isFocused());
        submit("", "secret");
        assertEquals("Login Mobile Field is Blank.", TestSupport.toast());
        assertTrue(field(R.id.user_id).isFocused());

        ConnectivityManager cm = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // Both fields are blank while offline, yet the no-internet dialog appears instead of a
        // blank-field toast, so connectivity is checked before the fields.
        submit("", "");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(login.getString(R.string.internet_unavailable),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        shadowOf(cm).setActiveNetworkInfo(online);
        // After the offline stop the button is enabled, so the user can try again.
        assertTrue(login.findViewById(R.id.cirLoginButton).isEnabled());
    }

    @Test
    public void linksOpenForgotAndRegisterAndBackExits() {
        ArrayList<View> links = new ArrayList<>();
        // The Register link is found by its visible text rather than by an id.
        login.getWindow().getDecorView().findViewsWithText(links, "Register here", View.FIND_VIEWS_WITH_TEXT);
        links.get(0).performClick();
        assertEquals(Register.class.getName(), next());
        // Register opens over Login, unlike Forgot further down, which finishes Login.
        assertFalse(login.isFinishing());
        // Back from Login starts ExitActivity.
        login.onBackPressed();
        assertEquals(ExitActivity.class.getName(), next());
        login.findViewById(R.id.frgt_pwd).performClick();
        assertEquals(Forgot.class.getName(), next());
        assertTrue(login.isFinishing());
    }
}
