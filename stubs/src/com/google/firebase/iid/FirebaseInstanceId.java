// Stand-in for Firebase's FirebaseInstanceId (com.google.firebase.iid), written from its caller
// SymezoFirebaseInstanceIDService (getInstance().getToken(senderId, scope)). Not the published
// SDK: tokens are made in this process, one per sender and scope, and kept for its lifetime.
package com.google.firebase.iid;

import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId sInstance = new FirebaseInstanceId();

    private final String mId = UUID.randomUUID().toString();
    private final ConcurrentHashMap<String, String> mTokens = new ConcurrentHashMap<>();

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return sInstance;
    }

    public String getToken(String authorizedEntity, String scope) throws IOException {
        String key = authorizedEntity + "|" + scope;
        String token = mId + ":" + UUID.randomUUID().toString().replace("-", "");
        String previous = mTokens.putIfAbsent(key, token);
        return previous != null ? previous : token;
    }
}
