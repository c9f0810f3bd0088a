/*
 * Holds the plug-in's display settings and a list of notifications paused while display is
 * blocked. pause and the copy-and-clear in restorePausedNotifications lock the same class monitor,
 * so each paused notification ends up either in the copy being shown or left for the next restore.
 */
package com.lornevan.notification;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings of the notification plug-in, and the notifications held back while display is blocked.
 */
public final class Notification
{
    public static boolean isBlockShowNow = false;
    public static String channelName = "Notifications";
    private static final List<NotificationInfo> paused = new ArrayList<>();

    static synchronized void pause(NotificationInfo info)
    {
        paused.add(info);
    }

    public static void restorePausedNotifications(Context context, boolean unblock)
    {
        if (unblock)
            isBlockShowNow = false;
        List<NotificationInfo> restore;
        synchronized (Notification.class)
        {
            // Showing runs outside the lock, so a notification paused during the loop waits for
            // the next restore.
            restore = new ArrayList<>(paused);
            paused.clear();
        }
        for (NotificationInfo info : restore)
            NotifyShow.showNotification(context, info);
    }
}
