/*
 * Runs the Launcher splash against BackendServer's version reply and checks which screen it starts
 * next. The splash(), next() and updateDialog() helpers share the launcher field. splash() builds
 * the activity and moves the clock three seconds, and next() waits for the intent it starts. A
 * stored session leads to GameBoard and no session leads to Login. A newer version opens an update
 * dialog, type 2 opens a maintenance popup, and replies that match neither go on to Login.
 */
package com.pelrizo.firststep;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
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
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    private Launcher launcher;

    @Before
    public void setUp() {
        TestSupport.backend();
    }

    private void splash() {
        launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        // Three seconds of looper time let the splash's delayed step run. Without it, no request
        // is sent and no screen is started.
        TestSupport.passTime(3000);
    }

    private String next() {
        return TestSupport.nextStarted(launcher).getComponent().getClassName();
    }

    /** Type "1" with a newer version (installed versionCode is 1) opens the update dialog. */
    private AlertDialog updateDialog(String mandatory) throws Exception {
        // The seed version reply is edited in place. Version 2 is above the installed 1, so the
        // update path is taken.
        BackendServer.version().put("type", "1").put("version", "2").put("mandatory", mandatory);
        splash();
        TestSupport.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The title is read through the shadow, because AlertDialog offers no public getter for
        // it.
        assertEquals("Update Available", Shadow.<ShadowAlertDialog>extract(dialog).getTitle().toString());
        return dialog;
    }

    @Test
    public void withoutSessionTheSplashGoesOnToLogin() {
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        TestSupport.passTime(3000);
        Intent next = TestSupport.nextStarted(launcher);
        assertEquals(Login.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void withStoredSessionTheSplashGoesOnToGameBoard() throws Exception {
        TestSupport.signIn();
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        TestSupport.passTime(3000);
        Intent next = TestSupport.nextStarted(launcher);
        assertEquals(GameBoard.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void mandatoryUpdateOffersTheStoreAndLaterExits() throws Exception {
        AlertDialog dialog = updateDialog("1");
        // Both buttons are clicked on the same dialog. The positive one opens the store page as a
        // VIEW intent, and the negative one then starts ExitActivity because the update is
        // mandatory.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent store = TestSupport.nextStarted(launcher);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.pelrizo", store.getDataString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(ExitActivity.class.getName(), next());
        // The reply's app_action is kept in orgDetails. The seed value comes through here as "1".
        assertEquals("1", launcher.getSharedPreferences("orgDetails", Context.MODE_PRIVATE).getString("app_action", null));
    }

    @Test
    public void optionalUpdateLaterGoesOnAndANullActionIsStoredAsZero() throws Exception {
        // The literal string "null" in app_action is stored as "0" rather than as text.
        BackendServer.version().put("app_action", "null");
        AlertDialog dialog = updateDialog("0");
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(Login.class.getName(), next());
        assertEquals("0", launcher.getSharedPreferences("orgDetails", Context.MODE_PRIVATE).getString("app_action", null));
    }

    @Test
    public void maintenanceShowsFormattedDatesAndExitsWhenDismissed() throws Exception {
        // Only m_end is set here, so the start time shown on the popup comes from the seed reply.
        BackendServer.version().put("type", "2").put("m_end", "2024-01-01 14:30:00");
        splash();
        ShadowWindowManagerImpl windows = Shadow.extract(launcher.getWindowManager());
        // The popup is added to the window manager after the reply arrives. The clock moves on
        // each round in case it is posted with a delay. More than one view means something besides
        // the activity's own window is showing.
        TestSupport.waitUntil(() -> {
            TestSupport.passTime(100);
            return windows.getViews().size() > 1;
        });
        View popup = windows.getViews().get(windows.getViews().size() - 1);
        // Server times in 24-hour form are shown as month name, day, year and a 12-hour time with
        // AM/PM, so 14:30:00 becomes 02:30 PM.
        assertEquals("January 01, 2024, 10:00 AM", ((TextView) popup.findViewById(R.id.m_s_date)).getText().toString());
        assertEquals("January 01, 2024, 02:30 PM", ((TextView) popup.findViewById(R.id.m_e_date)).getText().toString());
        assertEquals("Server maintenance", ((TextView) popup.findViewById(R.id.m_content)).getText().toString());
        // A full down/up pair of back key events goes to the popup's own view, since it is a
        // window view and not a dialog tracked by ShadowDialog.
        popup.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        popup.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(ExitActivity.class.getName(), next());
    }

    /** Same version, an error reply, a reply missing a field and a "null" body all go on. */
    @Test
    public void repliesThatDoNotStopTheStartGoOn() throws Exception {
        // Each row is {key, value} written into the seed version reply. The rows are: type 1 with
        // the unchanged version, an error flag, type removed (org.json's put with a null value
        // drops the key), and an empty key meaning clear every field.
        String[][] cases = {{"type", "1"}, {"error", "true"}, {"type", null}, {"", null}};
        for (String[] c : cases) {
            // Reset each round so the previous case's edit is gone. splash() also replaces the
            // launcher field.
            BackendServer.reset();
            JSONObject version = BackendServer.version();
            if (c[0].isEmpty()) {
                while (version.length() > 0) version.remove(version.keys().next());
            } else {
                version.put(c[0], c[1]);
            }
            splash();
            // The case text serves as the failure message, so a failure names which reply broke.
            assertEquals(c[0] + "=" + c[1], Login.class.getName(), next());
        }
    }

    /** Type "1" with an empty or non-numeric version goes on to the next screen. */
    @Test
    public void unreadableVersionGoesOn() throws Exception {
        // Neither an empty string nor "abc" parses as a number, and in both cases the screen
        // carries on to Login.
        for (String v : new String[]{"", "abc"}) {
            BackendServer.reset();
            BackendServer.version().put("type", "1").put("version", v);
            splash();
            assertEquals(v, Login.class.getName(), next());
        }
    }
}
