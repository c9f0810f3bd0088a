/*
 * An IntentService that shows notifications, plus static helpers. On the service's worker thread,
 * onHandleIntent unwraps the NotificationInfo, puts the service in the foreground with the built
 * notification as id 1, calls onShown, waits 60 seconds, and then leaves the foreground while
 * keeping that notification. Every other outcome falls through to a foreground start with a blank
 * notification as id 2, which is removed after the same wait; these outcomes include a blocked or
 * missing notification and an exception. showNotification posts through NotificationManager
 * instead, without foreground state. Both paths build through BuildNotify and getTargetIntent.
 */
package com.lornevan.notification;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

public class NotifyShowService extends IntentService
{
    public NotifyShowService()
    {
        // IntentService uses this name for the worker thread that runs onHandleIntent.
        super("ShowPSVNotifyIntent");
    }
    @Override
    protected void onHandleIntent(@Nullable Intent intent)
    {
        try
        {
            if(intent != null)
            {
                Bundle notifyBundleInfo = intent.getBundleExtra("NotificationInfo");
                if (notifyBundleInfo != null)
                {
                    // The key NotificationInfo names both the bundle extra and the entry inside
                    // it.
                    NotificationInfo notifyInfo = (NotificationInfo) notifyBundleInfo.getSerializable("NotificationInfo");
                    if (notifyInfo != null)
                    {
                        // When blocked, onShown is still called. This branch has no return, so
                        // control falls through to the blank foreground start below.
                        if (Notification.isBlockShowNow)
                        {
                            notifyInfo.onShown(this.getApplicationContext());
                            Log.w("PSV_Notification", "showNotification is Blocked by application!");
                        }
                        else
                        {
                            Log.i("PSV_Notification", "onHandleIntent: builder");
                            // Every call reuses id 1, so a later notification replaces the one an
                            // earlier intent left behind instead of adding another.
                            startForeground(1, BuildNotify(this.getApplicationContext(), notifyInfo).build());
                            Log.i("PSV_Notification", "onHandleIntent: startForeground");
                            notifyInfo.onShown(this.getApplicationContext());
                            // false keeps the notification on screen after the service leaves the
                            // foreground.
                            StopForegroundWithPause(false);
                            Log.i("PSV_Notification", "onHandleIntent: stopForeground");
                            // Returning here skips the blank notification, so only failed, blocked
                            // or missing cases reach it.
                            return;
                        }
                    }
                }
                else
                    Log.e("PSV_Notification", "NotifyShow onReceive notifyBundleInfo = null");
            }
            else
                Log.e("PSV_Notification", "NotifyShow onReceive intent = null");
        }
        catch (Exception e)
        {
            Log.e("PSV_Notification", "NotifyShow ", e);
        }
        // Запускаем foreground с пустым уведомлением в любом случае
        // Its id 2 leaves a notification shown earlier as id 1 in place.
        try {
            // A blank notification on the same channel. If this start fails, the failure is logged
            // and the pause and stop below still run.
            startForeground(2, new NotificationCompat.Builder(this.getApplicationContext(), "PSVKidsGames").build());
            Log.i("PSV_Notification", "onHandleIntent: builder startForeground");
        }
        catch (Exception e)
        {
            Log.e("PSV_Notification", "NotifyShow empty", e);
        }
        // true removes the blank notification when the foreground ends.
        StopForegroundWithPause(true);
        Log.i("PSV_Notification", "onHandleIntent: end stopForeground");
    }
    private void StopForegroundWithPause(boolean remove)
    {
        try
        {
            // This blocks the worker thread for 60 × 1000 = 60000 ms, so intents queued for this
            // service wait behind it. An interrupt skips stopForeground because both calls share
            // this try.
            Thread.sleep(60 * 1000);
            stopForeground(remove);
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Posts directly through NotificationManager rather than through foreground state. It needs a
     * non-null message for the id and the same non-null strings that BuildNotify reads.
     */
    public static void showNotification(Context context, NotificationInfo notifyInfo)
    {
        if(notifyInfo == null)
            return;
        Log.i("PSV_Notification", "showNotification1: ");
        // A blocked notification still counts as shown, so onShown runs without posting.
        if (Notification.isBlockShowNow)
        {
            notifyInfo.onShown(context);
            Log.w("PSV_Notification", "showNotification is Blocked by application!");
            return;
        }
        Log.i("PSV_Notification", "showNotification2: ");
        NotificationManager notifyManager = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // Create the NotificationChannel, but only on Android Oreo or higher.
            // Register the channel with the system.
            notifyManager = context.getSystemService(NotificationManager.class);
            if(notifyManager == null)
                return; // Менеджер загрузки уведомлений не доступен. Ошибка операционной системы.
            Log.i("PSV_Notification", "showNotification3: ");
            NotificationChannel channel = null;
            // A failed channel lookup is logged and treated as absent, so a new channel is created
            // below.
            try
            {
                channel = notifyManager.getNotificationChannel("PSVKidsGames");
            }
            catch (Exception ex)
            {
                Log.e("PSV_Notification", "Find channel", ex);
            }
            Log.i("PSV_Notification", "channel: ");
            if(channel == null)
            {
                // Unlike NotifyShow's channel setup, vibration is not enabled on a channel created
                // here.
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                channel = new NotificationChannel("PSVKidsGames", Notification.channelName, importance);
                channel.setDescription(Notification.channelName);
                notifyManager.createNotificationChannel(channel);
                Log.i("PSV_Notification", "createNotificationChannel: ");
            }
            else
            {
                // A renamed channel takes effect only once it is registered again.
                channel.setName(Notification.channelName);
                notifyManager.createNotificationChannel(channel);
            }
        }
        else
            notifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if(notifyManager == null)
            return;

        // Create the notification
        NotificationCompat.Builder builder = BuildNotify(context, notifyInfo);
        // id уведомления - хэш текста сообщения
        notifyManager.notify(notifyInfo.message.hashCode(), builder.build());
        Log.i("PSV_Notification", "notify: ");
        // The early returns when no manager is available skip this call, while the blocked path
        // above still makes it.
        notifyInfo.onShown(context);
    }

    /**
     * Builds the notification that showNotification and onHandleIntent use, but does not post it.
     * It follows the same steps as NotifyShow.showNotification, except that hsvColor and fontSize
     * are not applied to the custom layout.
     */
    private static NotificationCompat.Builder BuildNotify(Context context, NotificationInfo notifyInfo)
    {
        String packageName = context.getPackageName();
        Intent targetIntent = getTargetIntent(context, notifyInfo.urlContent, packageName, notifyInfo.intentInfo);
        // The message hash is the request code here and the notification id in showNotification.
        // For example, "Hello" gives 69609650 for both, so a repeated text updates the same
        // PendingIntent and replaces the same notification.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notifyInfo.message.hashCode(), targetIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "PSVKidsGames")
                .setDefaults(NotificationCompat.DEFAULT_LIGHTS)
                .setAutoCancel(true)
                .setContentTitle(notifyInfo.title)
                .setContentIntent(pendingIntent);
        // Only styleId 2 switches the small icon to the hippo drawable.
        if(notifyInfo.styleId == 2)
            builder.setSmallIcon(R.drawable.ic_hippo_style);
        else
            builder.setSmallIcon(R.drawable.ic_notify_small_gamepad);
        int appIconId = 0;
        Resources res = context.getResources();
        // app_icon is looked up only when visibleIcon is 1, in mipmap first and then in drawable;
        // a result of 0 means no image is set.
        if(notifyInfo.visibleIcon == 1)
        {
            appIconId = res.getIdentifier("app_icon", "mipmap", packageName);
            if(appIconId == 0)
                appIconId = res.getIdentifier("app_icon", "drawable", packageName);
        }
        // styleId 0 keeps the system text layout, with the app icon as the large icon if one was
        // found.
        if(notifyInfo.styleId == 0)
        {
            builder.setContentText(notifyInfo.message);
            if(appIconId != 0)
                builder.setLargeIcon(BitmapFactory.decodeResource(res, appIconId));
        }
        else
        {
            RemoteViews notifyLayout;
            // Any styleId other than 4, 2 or 1 (for example 3 or -1) gets the black layout.
            switch (notifyInfo.styleId)
            {
                case 4:
                    notifyLayout = new RemoteViews(context.getPackageName(), R.layout.psv_notification_ladybug_style);
                    break;
                case 2:
                    notifyLayout = new RemoteViews(context.getPackageName(), R.layout.psv_notification_hippo_style);
                    break;
                case 1:
                    notifyLayout = new RemoteViews(context.getPackageName(), R.layout.psv_notification_white_style);
                    break;
                default:
                    notifyLayout = new RemoteViews(context.getPackageName(), R.layout.psv_notification_black_style);
                    break;
            }
            if(appIconId != 0)
                notifyLayout.setImageViewBitmap(R.id.psv_notify_big_image_app, BitmapFactory.decodeResource(res, appIconId));
            notifyLayout.setTextViewText(R.id.psv_notify_big_text, notifyInfo.message);
            // An empty name or an unknown drawable leaves the layout's background unchanged; the
            // unknown-name case is also logged.
            if(notifyInfo.backgroundName.length() > 0)
            {
                int backId = res.getIdentifier(notifyInfo.backgroundName, "drawable", packageName);
                if(backId != 0)
                    notifyLayout.setImageViewBitmap(R.id.psv_notify_big_background, BitmapFactory.decodeResource(res, backId));
                else
                    Log.e("PSV_Notification", "Background " + notifyInfo.backgroundName + " not found!");
            }
            builder.setCustomContentView(notifyLayout);
        }
        // This setDefaults overwrites DEFAULT_LIGHTS, leaving vibration as the only default flag
        // when sound is on.
        if(notifyInfo.sound > 0)
        {
            builder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
            builder.setDefaults(NotificationCompat.DEFAULT_VIBRATE);
        }
        return builder;
    }
    private static Intent getTargetIntent(Context context, String urlContent, String packageName, String intentInfo)
    {
        Intent intent;
        // A non-empty address opens in a VIEW intent. Otherwise the app's launch intent is used,
        // and it can be null.
        if(urlContent.length() > 0)
        {
            //переход по ссылке
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlContent));
        }
        else
        {
            //переход в приложение
            intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        }
        // The IntentNotifyContent extra is added only to a non-null intent and only when
        // intentInfo has text.
        if(!intentInfo.isEmpty() && intent != null)
        {
            //передача дополнительных данных в Activity по ключу "IntentNotifyContent"
            intent.putExtra("IntentNotifyContent", intentInfo);
        }
        return intent;
    }
}
