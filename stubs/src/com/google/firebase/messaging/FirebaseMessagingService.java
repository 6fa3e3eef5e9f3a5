// Stand-in for Firebase messaging's FirebaseMessagingService (com.google.firebase.messaging),
// written from its subclass SymezoFirebaseMessagingService. Not the published SDK: no push
// connection exists; a message reaches the service only when a caller hands one to
// onMessageReceived.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }
}
