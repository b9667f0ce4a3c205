package com.pelrizo.pnotif;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.h_2;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.v;
import com.pelrizo.R;
import com.pelrizo.secondstep.GameBoard;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

public class NService extends FirebaseMessagingService {

    String channelId = "PUSH";
    String channelName = "Go Notification";
    String channelDescription = "Notify Me";
    NotificationManager notificationManager;

    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription(channelDescription);
            notificationManager.createNotificationChannel(channel);
        }
    }

    public static Bitmap downloadBitmap(String url) {
        try {
            URL urlConnection = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) urlConnection.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            return BitmapFactory.decodeStream(input);
        } catch (IOException e) {
            return null;
        }
    }

    private void showNotification(v remoteMessage) {

        Uri pushSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Intent intent = new Intent(getApplicationContext(), GameBoard.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, 0);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        h_2.e_2 mBuilder;
        createNotificationChannel();
        String pTitle = remoteMessage.o().d();
        String pBody = remoteMessage.o().a();

        long[] vibrate = {1000, 1000, 1000, 1000, 1000};

        if (remoteMessage.o().b() != null) {
            mBuilder = new h_2.e_2(this, channelId);
            mBuilder.u(R.drawable.launcher);
            mBuilder.y(vibrate);
            mBuilder.k(pTitle);
            mBuilder.v(pushSound);
            mBuilder.j(pBody);
            mBuilder.i(pendingIntent);
            mBuilder.A(System.currentTimeMillis());
            mBuilder.s(1);

            h_2.b_2 bigPictureStyle = new h_2.b_2();
            bigPictureStyle.h(downloadBitmap(remoteMessage.o().b().toString()));
            bigPictureStyle.g(null);
            mBuilder.w(bigPictureStyle);

        } else {
            mBuilder = new h_2.e_2(this, channelId);
            mBuilder.u(R.drawable.launcher);
            mBuilder.k(pTitle);
            mBuilder.y(vibrate);
            mBuilder.v(pushSound);
            mBuilder.j(pBody);
            mBuilder.i(pendingIntent);
            mBuilder.A(System.currentTimeMillis());
            mBuilder.s(1);
            mBuilder.o(null);
        }
        mBuilder.f(false);
        // A random id keeps each push as its own notification.
        Random random = new Random();
        int m = random.nextInt(((1000) - 0) + 1) + 0;
        notificationManager.notify(m, mBuilder.b());
    }

    @Override
    public void r(String s) {
        super.r(s);
    }

    @Override
    public void p(v remoteMessage) {
        super.p(remoteMessage);
        showNotification(remoteMessage);
    }

}
