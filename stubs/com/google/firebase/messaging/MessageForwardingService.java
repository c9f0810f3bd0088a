// Stand-in for the host's Firebase messaging service, which the game's Firebase plug-in ships:
// it logs each message it receives.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class MessageForwardingService extends Service
{
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        Log.i("MessageForwardingService", "Received " + intent + " " + intent.getExtras());
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }
}
