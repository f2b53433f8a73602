/*
 * Receives pushed one-to-one messages, online buddy lists and errors, each as JSON.
 */
package com.solberix.interfaces;

import org.json.JSONObject;

public interface SubscribeCallbacks {
    void gotOnetoOneMessage(JSONObject message);

    void gotOnlineList(JSONObject buddyList);

    void onError(JSONObject error);
}
