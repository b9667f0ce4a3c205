package com.pelrizo.dontcheck;

import android.app.Application;
import android.content.Context;

import com.google.firebase.messaging.FirebaseMessaging;

public class BApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs after super.attachBaseContext, so the base context is set before this object is
        // passed on.
        b.l.a_2.l(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseMessaging.d().j(true);
        FirebaseMessaging.d().k("pelrizo");
    }
}
