/*
 * Acknowledges a status change. Any successful reply yields a fixed "Status changed." message, and
 * then the session's user-info heartbeat flag is set to "1". Failures map to 100 for connection
 * errors and 101 otherwise.
 */
package com.solberix.cometchat.sdk;

import com.solberix.interfaces.Callbacks;
import com.solberix.interfaces.VolleyAjaxCallbacks;
import com.solberix.utils.CommonUtils;
import com.solberix.utils.SessionData;

import org.json.JSONException;
import org.json.JSONObject;

class CometChatClosure3 implements VolleyAjaxCallbacks {
  final CometChat cometChat;
  final Callbacks callbacks;

  CometChatClosure3(CometChat cometChat, Callbacks callbacks) {
    this.cometChat = cometChat;
    this.callbacks = callbacks;
  }

  
  /**
   * The body is never read, so any reply that the network layer reports as a success counts as
   * one.
   */
  public void successCallback(String response) { 
    try {
      JSONObject _responseJSON = new JSONObject();
      _responseJSON.put("message", "Status changed.");
      callbacks.successCallback(_responseJSON);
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
