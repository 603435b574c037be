/*
 * Builds and posts a system notification that opens MainActivity when tapped. Each post first asks
 * LocalNotificationManager whether the sequence may be sent, charges the daily limit and makes
 * sure the channel exists. It then posts under the sequence number and saves a delivery record
 * through PushNotificationUtils.saveDC for later upload. AlarmReceiver and
 * RemoteNotificationService each create a Notifier with their own context and call notify.
 */
package com.misarel.happyfish.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.misarel.happyfish.MainActivity;
import com.misarel.happyfish.R;
import com.misarel.happyfish.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class Notifier {

    // === Properties ===
    private Context context;
    private NotificationManager notificationManager;

    // === Methods ===
    public Notifier(Context context) {
        this.context = context;
    }

    /**
     * LocalNotificationManager.init calls this so the channel exists before the first post.
     */
    public static void checkCreateChannel(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        createNotificationChannel(context, manager, getDefaultNotificationChannel());
    }

    public static String getDefaultNotificationChannel() {
        return "fishbowl";
    }

    /**
     * Channels exist only from Android 8.0 (API 26); on older versions nothing happens and the
     * builder's priority applies instead. Creating a channel with an id that already exists does
     * not duplicate it, so notify calls this on every post.
     */
    public static void createNotificationChannel(Context context, NotificationManager notificationManager, String channelId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel;
            notificationChannel = new NotificationChannel(channelId, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);

            // Configure the notification channel.
            notificationChannel.setDescription("This is game notification");

            notificationChannel.enableLights(true);
            // Sets the notification light color for notifications posted to this
            // channel, if the device supports this feature.
            notificationChannel.setLightColor(0xFFFF0000);

            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(new long[]{100, 200});

            // Sets whether notifications posted to this channel show a badge on the launcher icon
            notificationChannel.setShowBadge(false);

            notificationManager.createNotificationChannel(notificationChannel);
        }
    }


    /**
     * notificationId, notificationApiKey and notificationUri are only logged and copied into the
     * tap intent; the callers here pass empty strings for them.
     */
    public void notify(String notificationId,
                       String notificationApiKey,
                       String uid,
                       int seqNum,
                       String notificationTitle,
                       String notificationMessage,
                       String notificationUri) {
        LogUtils.log("notify()...");
        LogUtils.log("notificationId=" + notificationId);
        LogUtils.log("notificationApiKey=" + notificationApiKey);
        LogUtils.log("notificationSeqNum=" + seqNum);
        LogUtils.log("notificationTitle=" + notificationTitle);
        LogUtils.log("notificationMessage=" + notificationMessage);
        LogUtils.log("notificationUri=" + notificationUri);
        // A refused check returns before the limit is charged, so blocked posts do not count
        // against the daily limit.
        boolean canSend = LocalNotificationManager.getInstance().canSendNotification(seqNum);
        if (!canSend) {
            LogUtils.log("notify can send false");
            return;
        }
        LocalNotificationManager.getInstance().recordNotificationSent();

        int notificationRequestId = seqNum;
        int activityFlags = Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS |
                Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TOP;
        // FLAG_UPDATE_CURRENT with request code seqNum means a later post for the same sequence
        // replaces the extras of the earlier tap intent instead of keeping the old ones.
        int pendingIntentFlags = PendingIntent.FLAG_UPDATE_CURRENT |
                PendingIntent.FLAG_MUTABLE;

        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("NOTIFICATION_ID", notificationId);
        intent.putExtra("NOTIFICATION_API_KEY", notificationApiKey);
        intent.putExtra("NOTIFICATION_TITLE", notificationTitle);
        intent.putExtra("NOTIFICATION_MESSAGE", notificationMessage);
        intent.putExtra("NOTIFICATION_URI", notificationUri);
        intent.addFlags(activityFlags);

        PendingIntent pendingIntent = PendingIntent.getActivity(
                context,
                notificationRequestId,
                intent,
                pendingIntentFlags
        );

        Bitmap artworkBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon);

        Notification notification;
        random.nextInt();

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String channelId = getDefaultNotificationChannel();
        createNotificationChannel(context, notificationManager, channelId);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setLargeIcon(artworkBitmap)
                .setSmallIcon(R.drawable.notification_icon)
                .setAutoCancel(true)
                .setContentTitle(notificationTitle)
                .setContentText(notificationMessage)
                .setWhen(System.currentTimeMillis()).setPriority(NotificationCompat.PRIORITY_HIGH);

        builder.setContentIntent(pendingIntent);
        notification = builder.build();
        // Using seqNum as the notification id makes a newer post for the same sequence replace the
        // one still shown.
        notificationManager.notify(seqNum, notification);
        Map<String, String> params = new HashMap<>();
        params.put("t0", "" + seqNum);
        params.put("_user_id", uid);
        // The record stays in shared preferences until PushNotificationUtils.sendDC uploads and
        // clears it.
        PushNotificationUtils.saveDC(context, params);
    }


    private static final Random random = new Random(System.currentTimeMillis());

}
