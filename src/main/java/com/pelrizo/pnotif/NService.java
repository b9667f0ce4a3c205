/*
 * Turns incoming Firebase push messages into system notifications. onMessageReceived passes only
 * messages that carry a notification payload to showNotification. That method gets the
 * notification manager, makes sure the channel exists and builds the notification. If the message
 * has an image URL, it downloads the image on the spot and shows it with big-picture style. Each
 * notification opens GameBoard when tapped.
 */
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

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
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

    /**
     * On Android O and later a notification cannot be shown without its channel. Creating a
     * channel that already exists with the same id does not add a second one. notificationManager
     * must be set before this runs.
     */
    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription(channelDescription);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Blocking download on the calling thread. Firebase calls onMessageReceived off the main
     * thread, which lets this run there. An IOException yields null instead of an exception.
     */
    public static Bitmap downloadBitmap(String url) {
        try {
            URL imageUrl = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) imageUrl.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            return BitmapFactory.decodeStream(input);
        } catch (IOException e) {
            return null;
        }
    }

    private void showNotification(RemoteMessage remoteMessage) {

        Uri pushSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Intent intent = new Intent(getApplicationContext(), GameBoard.class);
        // If GameBoard is already at the top of the task, it is reused and any activities above it
        // are cleared.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, 0);
        // Assigned here before createNotificationChannel, which depends on this field.
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder mBuilder;
        createNotificationChannel();
        String pTitle = remoteMessage.getNotification().getTitle();
        String pBody = remoteMessage.getNotification().getBody();

        // Alternating durations in milliseconds: wait 1000, vibrate 1000, pause 1000, and so on.
        // From Android O on, the channel's settings take the place of the sound, vibration and
        // priority set on the builder.
        long[] vibrate = {1000, 1000, 1000, 1000, 1000};

        // The two branches set the same basic fields. Only this branch adds the expanded picture,
        // and bigLargeIcon(null) hides the large icon when the notification is expanded.
        if (remoteMessage.getNotification().getImageUrl() != null) {
            mBuilder = new NotificationCompat.Builder(this, channelId);
            mBuilder.setSmallIcon(R.drawable.launcher);
            mBuilder.setVibrate(vibrate);
            mBuilder.setContentTitle(pTitle);
            mBuilder.setSound(pushSound);
            mBuilder.setContentText(pBody);
            mBuilder.setContentIntent(pendingIntent);
            mBuilder.setWhen(System.currentTimeMillis());
            mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);

            NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
            bigPictureStyle.bigPicture(downloadBitmap(remoteMessage.getNotification().getImageUrl().toString()));
            bigPictureStyle.bigLargeIcon(null);
            mBuilder.setStyle(bigPictureStyle);

        } else {
            mBuilder = new NotificationCompat.Builder(this, channelId);
            mBuilder.setSmallIcon(R.drawable.launcher);
            mBuilder.setContentTitle(pTitle);
            mBuilder.setVibrate(vibrate);
            mBuilder.setSound(pushSound);
            mBuilder.setContentText(pBody);
            mBuilder.setContentIntent(pendingIntent);
            mBuilder.setWhen(System.currentTimeMillis());
            mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
            mBuilder.setLargeIcon(null);
        }
        // Tapping opens GameBoard but leaves the notification in the shade.
        mBuilder.setAutoCancel(false);
        // A random id keeps each push as its own notification.
        int notificationId = new Random().nextInt(1000 + 1);
        notificationManager.notify(notificationId, mBuilder.build());
    }

    @Override
    public void onNewToken(String token) {
        // The new token is not stored or sent anywhere here.
        super.onNewToken(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // Data-only messages have no notification payload and are dropped here. This check also
        // keeps getNotification() from being null in showNotification.
        if (remoteMessage.getNotification() != null) {
            showNotification(remoteMessage);
        }
    }

}
