/*
 * Builds chat history from a network reply on a background AsyncTask. It parses the "messages"
 * object, walks its keys in sorted order, converts each entry through MessageHelper, and hands
 * {"history":[...]} to the Callbacks. Parse failures give 103, and network failures map to 100 for
 * connection errors and 101 otherwise.
 */
package com.solberix.cometchat.sdk;

import android.os.AsyncTask;

import com.solberix.helpers.MessageHelper;
import com.solberix.interfaces.Callbacks;
import com.solberix.interfaces.VolleyAjaxCallbacks;
import com.solberix.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class CometChatClosure9 implements VolleyAjaxCallbacks {
  final CometChat cometChat;
  final Callbacks callbacks;

  CometChatClosure9(CometChat cometChat, Callbacks callbacks) {
    this.cometChat = cometChat;
    this.callbacks = callbacks;
  }

  
  public void successCallback(final String response) {
    (new AsyncTask<Void, Void, Void>() {
        // Both the success and the 103 callbacks run on the AsyncTask's worker thread, not on the
        // thread that delivered the reply.
        protected Void doInBackground(Void... params) {
          try {
            JSONArray messages = new JSONArray();
            // A literal "[]" body skips parsing and yields an empty history array.
            if (!"[]".equals(response)) {
              JSONObject rootJSON = new JSONObject(response);
              JSONObject messageJSONObject = rootJSON.getJSONObject("messages");
              if (messageJSONObject.length() > 0) {
                Iterator<?> keys = messageJSONObject.keys();
                List<String> sortedList = new ArrayList<String>();
                
                while (keys.hasNext()) {
                  sortedList.add((String)keys.next());
                }
                // Keys sort as strings, so "10" comes before "9": the order follows the text of
                // the keys, not their numeric value.
                Collections.sort(sortedList);
                
                for (String key : sortedList) {
                  JSONObject messageListJSONObject = messageJSONObject.getJSONObject(key);
                  JSONObject message = MessageHelper.getInstance().handleOneOnOneMessage(messageListJSONObject, null, false);
                  // Entries for which the helper returns null are left out of the history.
                  if (message != null)
                    messages.put(message); 
                } 
              } 
            } 
            JSONObject history = new JSONObject();
            history.put("history", messages);
            callbacks.successCallback(history);
          } catch (Exception e) {
            e.printStackTrace();
            callbacks.failCallback(CommonUtils.createErrorJson("103", "Error at parsing json"));
          } 
          return null;
        }
      }).execute(new Void[0]);
  }

  
  public void failCallback(String response, boolean connectionError) {
    if (connectionError) {
      callbacks.failCallback(CommonUtils.createErrorJson("100", "Please check your internet connection"));
    } else {
      callbacks.failCallback(CommonUtils.createErrorJson("101", "Error in connection"));
    } 
  }
}
