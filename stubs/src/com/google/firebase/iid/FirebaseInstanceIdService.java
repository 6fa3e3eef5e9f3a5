// Stand-in for Firebase's FirebaseInstanceIdService (com.google.firebase.iid), written from its
// subclass SymezoFirebaseInstanceIDService. Not the published SDK: no token server exists, so no
// refresh is ever announced.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class FirebaseInstanceIdService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onTokenRefresh() {
    }
}
