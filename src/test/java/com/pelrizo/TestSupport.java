package com.pelrizo;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import backend.BackendServer;

/** Shared steps of the app's tests: the backend stand-in, waiting for replies, a stored session. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Starts the backend stand-in once and puts its seed state back. */
    public static void backend() {
        // Reset runs on every call, so each test starts from the seed state even when the server
        // is still up from an earlier test.
        BackendServer.start();
        BackendServer.reset();
    }

    /** Runs the main looper until the condition holds; replies come on Volley's threads. */
    public static void waitUntil(BooleanSupplier condition) {
        // The limit is 15 s of real time, not looper time.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // Runs the main-looper tasks queued so far, so replies posted from the network threads
            // reach the UI before the check.
            shadowOf(Looper.getMainLooper()).idle();
            // The check comes after idling, so a condition that already holds still costs one idle
            // pass.
            if (condition.getAsBoolean()) return;
            try {
                // Gives the network threads real time to answer.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
        }
        fail("condition not reached in time");
    }

    /** Stores the seed user's session in "teraSession", as Login does. */
    public static void signIn() throws Exception {
        JSONObject user = BackendServer.user("1");
        // commit writes synchronously, so the session is stored before the next activity reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("teraSession", Context.MODE_PRIVATE).edit()
                .putString("uId", user.getString("id"))
                .putString("uFullName", user.getString("fullname"))
                .putString("uUidai", user.getString("uidai"))
                .putString("uUserName", user.getString("username"))
                .putString("uMobile", user.getString("mobile"))
                .putString("uEmail", user.getString("email"))
                .putString("uRCode", user.getString("cref_code"))
                .commit();
    }

    /** The text of the TextView with that id under the view. */
    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The text of the latest toast, as StyledToast lays it out. */
    public static String toast() {
        return text(ShadowToast.getLatestToast().getView(), R.id.text);
    }

    /** Lets the main looper's clock run on, past the splash's delay and the like. */
    public static void passTime(long millis) {
        // Moves the looper's clock forward and runs the delayed tasks that fall due; no real time
        // passes.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    /** Waits for the activity to start another one and gives that intent. */
    public static Intent nextStarted(Activity activity) {
        // peek waits without taking the intent off the list.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // get removes it, so the next call sees the activity started after this one.
        return shadowOf(activity).getNextStartedActivity();
    }
}
