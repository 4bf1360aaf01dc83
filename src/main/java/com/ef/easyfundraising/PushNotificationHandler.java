package com.ef.easyfundraising;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.iterable.iterableapi.IterableFirebaseMessagingService;

import java.util.Map;

/**
 * Renders data-message pushes itself instead of relying on a notification payload.
 */
public class PushNotificationHandler extends FirebaseMessagingService {

    static final String NOTIFICATION = "com.ef.easyfundraising.notification";
    static final String TAG = "EFR";

    private Notification decodeMessagePayload(RemoteMessage message) {
        Map<String, String> data = message.getData();
        String mId = data.get("_mId");
        String dId = data.get("_dId");
        String msg = data.get("_msg");
        String body = data.get("body");
        String title = data.get("title");
        String action = data.get("action");
        String channel = data.get("channel");
        String url = data.get("url");

        // Iterable payload
        String iterableData = data.get("itbl");

        // An empty or missing title falls back to a fixed app title.
        if (title == null || title.equals("")) {
            title = "charityapp";
        }
        if (msg == null || msg.isEmpty()) {
            // "_msg" takes precedence over "body". If both are missing the text is null.
            msg = body;
        }
        if (action == null) {
            action = "";
        }
        if (channel == null) {
            channel = "";
        }

        // Maps the payload channel to a notification channel id. Unknown, empty or "news" values
        // all go to CHANNEL_NEWS, so the builder always gets one of three ids.
        switch (channel.toLowerCase()) {
            case "offers":
                channel = "CHANNEL_OFFERS";
                break;
            case "cause":
                channel = "CHANNEL_CAUSES";
                break;
            case "news":
            default:
                channel =  "CHANNEL_NEWS";
                break;
        }

        return new Notification(mId, dId, title, msg, channel, action, url, iterableData);
    }

    private void sendNotification(Notification notification) {
        Context context = getApplicationContext();
        try {
            Intent intent = new Intent(context, MainActivity.class)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    .putExtra(NOTIFICATION, notification.toBundle());


            // The low 28 bits of the clock serve as both the PendingIntent request code and the
            // notification id. Distinct codes keep earlier PendingIntents' extras from being
            // reused, and distinct ids keep one notification from replacing another, except for
            // two pushes within the same millisecond or 2^28 ms apart.
            int requestId = (int) (System.currentTimeMillis() & 0xfffffff);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, requestId, intent,
                    PendingIntent.FLAG_IMMUTABLE);

            NotificationManagerCompat manager = NotificationManagerCompat.from(context);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, notification.getChannel())
                    .setSmallIcon(R.drawable.ic_small_notification)
                    .setContentTitle(notification.getTitle())
                    .setContentText(notification.getMessage())
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(notification.getMessage()))
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true);
            android.app.Notification inboxNotification = notificationBuilder.build();
            manager.notify(requestId, inboxNotification);
        } catch (Exception e) {
            Log.e(TAG, "**** -- sendNotification... ERROR " + e.getMessage());
        }

    }

    private void processRemoteMessage(RemoteMessage message) {
        Notification notification = decodeMessagePayload(message);
        sendNotification(notification);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);

        Map<String, String> data = message.getData();

        // Pushes with no data map are ignored entirely.
        if (data != null && data.size() > 0) {
            Bundle bundle = new Bundle();
            for (String key : data.keySet()) {
                String value = data.get(key);
                bundle.putString(key, value);
            }
            if (!bundle.isEmpty()) {
                // Iterable pushes are shown only when isGhostPush is exactly FALSE. A null flag or
                // unparseable JSON suppresses the notification.
                if (bundle.containsKey("itbl")) {
                    String iterableData = bundle.getString("itbl");
                    //Not show ghost push
                    try {
                        Gson gson = new Gson();
                        IterableData parsed = gson.fromJson(iterableData, IterableData.class);
                        if (parsed != null &&
                                Boolean.FALSE.equals(parsed.isGhostPush())
                        ) {
                            processRemoteMessage(message);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "**** -- onMessageReceived parse error " + e.getMessage());
                    }

                } else {
                    //New Push Notification
                    processRemoteMessage(message);
                }
            }
        }
    }

    @Override
    public void onNewToken(String token) {
        // Resource strings are used here, while the bridge module uses constants; both must name
        // the same file and key.
        saveDeviceTokenToSharedPreferences(token, getApplicationContext(), getString(R.string.preferences), getString(R.string.pushToken));
        IterableFirebaseMessagingService.handleTokenRefresh();
    }

    /**
     * commit() writes synchronously, so the token is persisted before the method returns.
     */
    public static void saveDeviceTokenToSharedPreferences(String deviceToken, Context context, String preferences, String pushToken) {
        SharedPreferences settings = context.getSharedPreferences(preferences, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(pushToken, deviceToken).commit();
    }

    public static void registerDeviceToken() {
        IterableFirebaseMessagingService.handleTokenRefresh();
    }
}
