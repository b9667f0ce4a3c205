/*
 * App-wide setup: installs MultiDex as soon as the base context is attached, then on creation
 * initializes Firebase, turns on messaging auto-init and subscribes this install to the "pelrizo"
 * topic.
 */
package com.pelrizo.dontcheck;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

public class BApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseApp.initializeApp(this);
        FirebaseMessaging.getInstance().setAutoInitEnabled(true);
        FirebaseMessaging.getInstance().subscribeToTopic("pelrizo");
    }
}
