package com.onesignal;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for OneSignal's push-notification SDK: the user's tags are kept in memory and each
 * change is logged (tag "OneSignal") instead of being sent.
 */
public class OneSignal {
    private static final Map<String, String> tags = new HashMap<>();

    public static void sendTag(String key, String value) {
        tags.put(key, value);
        Log.i("OneSignal", "sendTag " + key + "=" + value + ", tags " + tags);
    }

    public static void deleteTag(String key) {
        tags.remove(key);
        Log.i("OneSignal", "deleteTag " + key + ", tags " + tags);
    }
}
