/*
 * Checks what happens when the application starts under Robolectric. The run's Application must be
 * BApplication, and Firebase must have been set up with it. FCM auto-init must be on. A
 * subscription to the pelrizo topic must be waiting in Firebase's own preferences.
 */
package com.pelrizo.dontcheck;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BApplicationTest {

    @Test
    public void startSetsUpFirebaseAutoInitAndTheTopic() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof BApplication);
        // FirebaseApp keeps the first start's context for the whole run; the topic waits in its queue.
        Context firebaseContext = FirebaseApp.getInstance().getApplicationContext();
        assertTrue(firebaseContext instanceof BApplication);
        assertTrue(FirebaseMessaging.getInstance().isAutoInitEnabled());
        // The queue is read straight from Firebase's preferences file. The empty default makes a
        // missing queue fail the contains check, and the queue's text then becomes the failure
        // message.
        String queue = firebaseContext.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE)
                .getString("topic_operation_queue", "");
        assertTrue(queue, queue.contains("S!pelrizo"));
    }
}
