/*
 * Feeds NService push messages built the way FCM encodes them in a Bundle, then inspects what
 * reaches NotificationManager. receive() checks what every notification here must have: the PUSH
 * channel, title, body and a content intent for GameBoard. One test serves a small PNG from a
 * local HTTP server so the image URL can be downloaded. Another test sends no image, and a third
 * sends a data-only message.
 */
package com.pelrizo.pnotif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.pelrizo.secondstep.GameBoard;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class NServiceTest {

    /** Hands the service a message as FCM would and gives the one notification posted. */
    private static Notification receive(String imageUrl) {
        Bundle data = new Bundle();
        // The gcm.n.* keys make up the message's notification part. The data-only test leaves them
        // out.
        data.putString("gcm.n.e", "1");
        data.putString("gcm.n.title", "Results");
        data.putString("gcm.n.body", "Kalyan open 123");
        if (imageUrl != null) data.putString("gcm.n.image", imageUrl);
        NService service = Robolectric.buildService(NService.class).create().get();
        // onMessageReceived is called directly on the service instance, without FCM's delivery
        // path.
        service.onMessageReceived(new RemoteMessage(data));
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel exists after a single message, so the service creates it when posting.
        assertNotNull(manager.getNotificationChannel("PUSH"));
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification n = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("PUSH", n.getChannelId());
        assertEquals("Results", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Kalyan open 123", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The PendingIntent's saved intent shows which screen a tap opens.
        assertEquals(GameBoard.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        return n;
    }

    @Test
    public void pushWithImageShowsBigPictureThatOpensGameBoard() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8x4 RGB image is enough to produce a valid PNG for the service to decode.
        ImageIO.write(new BufferedImage(8, 4, BufferedImage.TYPE_INT_RGB), "png", png);
        byte[] bytes = png.toByteArray();
        // Port 0 lets the system pick a free port, which is read back later through
        // getAddress().getPort().
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/push.png", ex -> {
            // The exact length is sent before the body, and closing the exchange ends the response
            // for the client.
            ex.sendResponseHeaders(200, bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
        server.start();
        try {
            Notification n = receive("http://127.0.0.1:" + server.getAddress().getPort() + "/push.png");
            // A loaded image switches the notification to BigPictureStyle, with the bitmap in
            // EXTRA_PICTURE.
            assertEquals(Notification.BigPictureStyle.class.getName(), n.extras.getString(Notification.EXTRA_TEMPLATE));
            assertNotNull(n.extras.getParcelable(Notification.EXTRA_PICTURE));
        } finally {
            // stop(0) closes the server at once, even if an assertion failed.
            server.stop(0);
        }
    }

    @Test
    public void pushWithoutImageIsPlain() {
        // The lack of a template extra means the notification uses the default style.
        assertNull(receive(null).extras.getString(Notification.EXTRA_TEMPLATE));
    }

    /** A data-only push has no notification part: nothing is posted and nothing crashes. */
    @Test
    public void dataOnlyPushPostsNothing() {
        Bundle data = new Bundle();
        data.putString("market", "Kalyan");
        NService service = Robolectric.buildService(NService.class).create().get();
        service.onMessageReceived(new RemoteMessage(data));
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
    }
}
