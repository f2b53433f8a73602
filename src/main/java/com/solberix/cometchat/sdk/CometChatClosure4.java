/*
 * Acknowledges a status-message change. A successful reply, whatever its body, yields a fixed
 * "Status message changed." message to the Callbacks and sets the session's user-info heartbeat
 * flag to "1". A failure becomes 100 on a connection error and 101 otherwise.
 */
package com.solberix.cometchat.sdk;

import com.solberix.interfaces.Callbacks;
import com.solberix.interfaces.VolleyAjaxCallbacks;
import com.solberix.utils.CommonUtils;
import com.solberix.utils.SessionData;

import org.json.JSONException;
import org.json.JSONObject;

class CometChatClosure4 implements VolleyAjaxCallbacks {
  final CometChat cometChat;
  final Callbacks callbacks;

  CometChatClosure4(CometChat cometChat, Callbacks callbacks) {
    this.cometChat = cometChat;
    this.callbacks = callbacks;
  }

  
  public void successCallback(String response) {
    try {
      JSONObject json = new JSONObject();
      json.put("message", "Status message changed.");
      callbacks.successCallback(json);
      // The flag is set after successCallback returns, so the caller sees success before the
      // session is updated.
      SessionData.getInstance().setUserInfoHeartBeatFlag("1");
    } catch (JSONException e) {
      e.printStackTrace();
    } 
  }

  
  public void failCallback(String response, boolean connectionError) {
    if (connectionError) {
      callbacks.failCallback(CommonUtils.createErrorJson("100", "Please check your internet connection"));
    } else {
      callbacks.failCallback(CommonUtils.createErrorJson("101", "Error in connection"));
    } 
  }
}
