/*
 * Extracts the "buddylist" object from a successful reply and hands only that to the Callbacks.
 * Failures map to 100 for connection errors and 101 otherwise.
 */
package com.solberix.cometchat.sdk;

import com.solberix.interfaces.Callbacks;
import com.solberix.interfaces.VolleyAjaxCallbacks;
import com.solberix.utils.CommonUtils;

import org.json.JSONObject;

class CometChatClosure6 implements VolleyAjaxCallbacks {
  final CometChat cometChat;
  final Callbacks callbacks;

  CometChatClosure6(CometChat cometChat, Callbacks callbacks) {
    this.cometChat = cometChat;
    this.callbacks = callbacks;
  }

  
  public void successCallback(String response) {
    try {
      JSONObject rootSuccessJSON = new JSONObject(response);
      // A missing buddylist key, a value that is not an object, or unparseable text all throw and
      // are reported as 103.
      callbacks.successCallback(rootSuccessJSON.getJSONObject("buddylist"));
    } catch (Exception e) {
      callbacks.failCallback(CommonUtils.createErrorJson("103", "Error at parsing json"));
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
