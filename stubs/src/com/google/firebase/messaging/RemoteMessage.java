// Stand-in for Firebase messaging's RemoteMessage (com.google.firebase.messaging), written from its
// caller SymezoFirebaseMessagingService (getData). Not the published SDK: a message carries the
// data it was built with.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class RemoteMessage {

    private final String mTo;
    private final Map<String, String> mData;

    private RemoteMessage(String to, Map<String, String> data) {
        mTo = to;
        mData = Collections.unmodifiableMap(new LinkedHashMap<>(data));
    }

    public String getTo() {
        return mTo;
    }

    /**
     * The key/value payload of the push.
     */
    public Map<String, String> getData() {
        return mData;
    }

    public static class Builder {
        private final String mTo;
        private final Map<String, String> mData = new LinkedHashMap<>();

        public Builder(String to) {
            mTo = to;
        }

        public Builder addData(String key, String value) {
            mData.put(key, value);
            return this;
        }

        public Builder setData(Map<String, String> data) {
            mData.clear();
            mData.putAll(data);
            return this;
        }

        public RemoteMessage build() {
            return new RemoteMessage(mTo, mData);
        }
    }
}
