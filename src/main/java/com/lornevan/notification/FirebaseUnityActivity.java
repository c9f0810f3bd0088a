/*
 * A Unity activity that routes the intents it receives. An intent with the SHOW_NEW action is only
 * stored as the current intent. An intent whose extras carry a Firebase message id is also re-sent
 * as a RECEIVE intent to Firebase's MessageForwardingService and then stored. On creation it quits
 * and drops any Unity player it still holds before the base activity's onCreate runs. Exceptions
 * are logged under the PSV_Notification tag rather than thrown.
 */
package com.lornevan.notification;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayerActivity;

public class FirebaseUnityActivity extends UnityPlayerActivity
{
    //Отправляем выброс от получения сообщения Firebase в сервис приема сообщений.
    @Override
    protected void onNewIntent(Intent intent) {
        try
        {
            // The constant comes first, so a null action compares false instead of throwing.
            if("com.lornevan.notification.SHOW_NEW".equals(intent.getAction()))
            {
                this.setIntent(intent);
                return;
            }
            Bundle bundle = intent.getExtras();
            // An intent with no extras and no SHOW_NEW action is neither forwarded nor stored, so
            // getIntent keeps returning the earlier intent.
            if(bundle != null)
            {
                //Сообщение от Firebase, отправим его на обработку в сервисе
                String messageId = bundle.getString("google.message_id");
                // The google-prefixed key is read first, and the plain key only when it is absent;
                // with neither key the intent is stored but not forwarded.
                if (messageId == null)
                    messageId = bundle.getString("message_id");
                if (messageId != null)
                {
                    try
                    {
                        // The service class is looked up by name, so if it is absent the
                        // ClassNotFoundException is logged and the intent is still stored below.
                        Intent intentReceive = new Intent(this, Class.forName("com.google.firebase.messaging.MessageForwardingService"));
                        intentReceive.setAction("com.google.android.c2dm.intent.RECEIVE");
                        // All extras and the data URI of the incoming intent are carried over to
                        // the forwarded one.
                        intentReceive.putExtras(intent);
                        intentReceive.setData(intent.getData());
                        startService(intentReceive);
                    }
                    catch (ClassNotFoundException ex)
                    {
                        Log.e("PSV_Notification", "MessageForwardingService", ex);
                    }
                }
                this.setIntent(intent);
            }
        }
        catch(Exception e)
        {
            Log.e("PSV_Notification", "onNewIntent", e);
        }
    }
    @Override
    protected void onCreate(Bundle icicle)
    {
        try {
            // mUnityPlayer is the base activity's player field; it is quit and cleared here so the
            // base onCreate does not begin with a leftover instance.
            if(mUnityPlayer != null)
            {
                mUnityPlayer.quit();
                mUnityPlayer = null;
            }
        }
        catch (Exception e)
        {
            Log.e("PSV_Notification", "onCreate", e);
        }
        super.onCreate(icicle);
    }
}
