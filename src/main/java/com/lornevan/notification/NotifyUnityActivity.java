/*
 * A Unity activity that calls Notification.restorePausedNotifications with itself and true each
 * time it stops, and logs any exception that call throws.
 */
package com.lornevan.notification;

import android.util.Log;

import com.unity3d.player.UnityPlayerActivity;

public class NotifyUnityActivity extends UnityPlayerActivity
{
    @Override
    protected void onStop()
    {
        super.onStop();
        try
        {
            Notification.restorePausedNotifications(this, true);
        }
        catch(Exception e)
        {
            Log.e("PSV_Notification", "Restore notifications with throw:", e);
        }
    }
}
