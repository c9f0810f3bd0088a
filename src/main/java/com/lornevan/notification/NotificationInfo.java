package com.lornevan.notification;

import android.content.Context;

import java.io.Serializable;

/**
 * A scheduled notification as the game hands it on: it travels serialized in the intent's
 * "NotificationInfo" bundle.
 */
public class NotificationInfo implements Serializable
{
    /**
     * Text fields start as empty strings and the colour as an empty array, so an unset field is
     * empty rather than null.
     */
    public String title = "";
    public String message = "";
    public String urlContent = "";
    public String intentInfo = "";
    public String backgroundName = "";
    public int styleId;
    public int visibleIcon;
    public int sound;
    public float fontSize;
    public float[] hsvColor = new float[0];

    // A notification held back while the application blocks display is kept until it is restored.
    public void onShown(Context context)
    {
        // Only while display is blocked; otherwise this call has no effect here.
        if (Notification.isBlockShowNow)
            Notification.pause(this);
    }
}
