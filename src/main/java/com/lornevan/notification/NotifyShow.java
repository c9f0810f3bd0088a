/*
 * Shows a local notification described by a NotificationInfo that arrives in a broadcast.
 * onReceive unwraps the serialized object and passes it to showNotification. showNotification
 * makes sure the PSVKidsGames channel exists on Android 8 and later, and builds either a plain
 * text notification or a custom RemoteViews layout chosen by styleId. It posts the result under
 * the hash of the message text and then calls onShown. When Notification.isBlockShowNow is set,
 * nothing is posted but onShown is still called. getTargetIntent decides whether a tap opens a web
 * address or the app itself.
 */
package com.lornevan.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

public class NotifyShow extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // A null context is logged as an empty package name, but showNotification then calls
        // methods on it, so the catch below would log that failure.
        Log.i("PSV_Notification", "NotifyShow call onReceive Bundle: " + (context == null ? "" : context.getPackageName()));
        try
        {
            if(intent != null)
            {
                Bundle notifyBundleInfo = intent.getBundleExtra("NotificationInfo");
                if(notifyBundleInfo != null)
                {
                    // The same key names both the bundle extra and the entry inside it; a missing
                    // entry yields null, which showNotification ignores.
                    NotificationInfo notifyInfo = (NotificationInfo) notifyBundleInfo.getSerializable("NotificationInfo");
                    showNotification(context, notifyInfo);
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
    }

    /**
     * Public and static, so it can be called with any context as well as from onReceive. It
     * expects message, urlContent, intentInfo and backgroundName to be non-null, because their
     * hashCode, length or isEmpty is called; a null there throws out of this method.
     */
    public static void showNotification(Context context, NotificationInfo notifyInfo)
    {
        if(notifyInfo == null)
            return;
        // A blocked notification still counts as shown: onShown runs even though nothing appears
        // on screen.
        if (Notification.isBlockShowNow)
        {
            notifyInfo.onShown(context);
            Log.w("PSV_Notification", "showNotification is Blocked by application!");
            return;
        }
        String packageName = context.getPackageName();
        NotificationManager notifyManager = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // Create the NotificationChannel, but only on Android Oreo or higher.
            // Register the channel with the system.
            notifyManager = context.getSystemService(NotificationManager.class);
            if(notifyManager == null)
                return; // Менеджер загрузки уведомлений не доступен. Ошибка операционной системы.
            // On first use the channel is created with default importance and vibration enabled;
            // later calls reuse the registered channel and only refresh its name.
            NotificationChannel channel = notifyManager.getNotificationChannel("PSVKidsGames");
            if(channel == null)
            {
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                channel = new NotificationChannel("PSVKidsGames", Notification.channelName, importance);
                channel.setDescription(Notification.channelName);
                channel.enableVibration(true);
                notifyManager.createNotificationChannel(channel);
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
        // This is computed before the builder because the PendingIntent wraps it.
        Intent targetIntent = getTargetIntent(context, notifyInfo.urlContent, packageName, notifyInfo.intentInfo);
        // The request code is the notification id, so each notification keeps its own target and
        // extras; Android 12 and later require the mutability flag.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notifyInfo.message.hashCode(), targetIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The channel id must match the one registered above, or Android 8 and later will not
        // display the notification.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "PSVKidsGames")
                .setDefaults(NotificationCompat.DEFAULT_LIGHTS)
                .setAutoCancel(true)
                .setContentTitle(notifyInfo.title)
                .setContentIntent(pendingIntent);
        // styleId 2 gets the hippo small icon; every other value, including 0, gets the gamepad
        // icon.
        if(notifyInfo.styleId == 2)
            builder.setSmallIcon(R.drawable.ic_hippo_style);
        else
            builder.setSmallIcon(R.drawable.ic_notify_small_gamepad);
        int appIconId = 0;
        Resources res = context.getResources();
        // Only a visibleIcon of 1 looks up app_icon, first among mipmaps and then among drawables.
        // getIdentifier returns 0 when neither exists, and 0 then means no large icon or image is
        // set.
        if(notifyInfo.visibleIcon == 1)
        {
            appIconId = res.getIdentifier("app_icon", "mipmap", packageName);
            if(appIconId == 0)
                appIconId = res.getIdentifier("app_icon", "drawable", packageName);
        }
        // styleId 0 uses the standard text layout; any other value uses one of the custom layouts.
        if(notifyInfo.styleId == 0)
        {
            builder.setContentText(notifyInfo.message);
            if(appIconId != 0)
                builder.setLargeIcon(BitmapFactory.decodeResource(res, appIconId));
        }
        else
        {
            RemoteViews notifyLayout;
            // Example: styleId 4 picks ladybug, 2 picks hippo and 1 picks white, while 3, 5 or a
            // negative value fall through to black.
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
            // An empty backgroundName keeps the layout's own background. A name not found as a
            // drawable is logged and also keeps it.
            if(notifyInfo.backgroundName.length() > 0)
            {
                int backId = res.getIdentifier(notifyInfo.backgroundName, "drawable", packageName);
                if(backId != 0)
                    notifyLayout.setImageViewBitmap(R.id.psv_notify_big_background, BitmapFactory.decodeResource(res, backId));
                else
                    Log.e("PSV_Notification", "Background " + notifyInfo.backgroundName + " not found!");
            }
            // The array is read as hue, saturation and value and converted to one ARGB colour for
            // the message text; an empty array keeps the layout's colour.
            if(notifyInfo.hsvColor.length > 0)
                notifyLayout.setTextColor(R.id.psv_notify_big_text, Color.HSVToColor(notifyInfo.hsvColor));
            // The size is in scaled pixels; zero or a negative value keeps the layout's size.
            if(notifyInfo.fontSize > 0)
                notifyLayout.setTextViewTextSize(R.id.psv_notify_big_text, TypedValue.COMPLEX_UNIT_SP, notifyInfo.fontSize);
            builder.setCustomContentView(notifyLayout);
        }
        // setDefaults replaces the earlier flag value, so with sound on, vibration becomes the
        // only default and lights are no longer among them.
        if(notifyInfo.sound > 0)
        {
            builder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
            builder.setDefaults(NotificationCompat.DEFAULT_VIBRATE);
        }
        // id уведомления - хэш текста сообщения
        notifyManager.notify(notifyInfo.message.hashCode(), builder.build());
        // The early returns when no manager is available skip this call, unlike the blocked path.
        // A second message with the same text reuses its id and replaces the shown notification.
        notifyInfo.onShown(context);
    }

    // Переход по ссылке из сообщения
    private static Intent getTargetIntent(Context context, String urlContent, String packageName, String intentInfo)
    {
        Intent intent;
        // A non-empty urlContent gives a VIEW intent for that address. An empty one falls back to
        // the app's launch intent, which is null when the package has no launcher activity.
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
        // The extra is attached to either kind of intent and is skipped when the intent is null or
        // intentInfo is empty.
        if(!intentInfo.isEmpty() && intent != null)
        {
            //передача дополнительных данных в Activity по ключу "IntentNotifyContent"
            intent.putExtra("IntentNotifyContent", intentInfo);
        }
        return intent;
    }
}
