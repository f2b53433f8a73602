/*
 * Adapts a network reply for the stored Callbacks. A body wrapping a "success" object is unwrapped
 * and passed on, and any other body is parsed again as a "failed" object. Each remaining case maps
 * to a fixed error code: 100, 101 or 103.
 */
package com.solberix.cometchat.sdk;

import com.solberix.interfaces.Callbacks;
import com.solberix.interfaces.VolleyAjaxCallbacks;
import com.solberix.utils.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

class CometChatClosure24 implements VolleyAjaxCallbacks {
  final CometChat cometChat;
  final Callbacks callbacks;

  CometChatClosure24(CometChat cometChat, Callbacks callbacks) {
    this.cometChat = cometChat;
    this.callbacks = callbacks;
  }

  
  public void successCallback(String response) {
    try {
      JSONObject _responseJson = new JSONObject(response).getJSONObject("success");

      callbacks.successCallback(_responseJson);
    } catch (JSONException e) {
      // A missing "success" key or bad JSON goes through this class's own failCallback to try the
      // failed-body parse, rather than straight to the caller.
      failCallback(response, false);
    } catch (Exception e) {
      callbacks.failCallback(CommonUtils.createErrorJson("103", "Error at parsing json"));
    }
  }

  
  public void failCallback(String response, boolean connectionError) {
    if (connectionError) {
      callbacks.failCallback(CommonUtils.createErrorJson("100", "Please check your internet connection"));
    } else {
      try {
        JSONObject _responseJson = new JSONObject(response).getJSONObject("failed");
        // Copies status into code and drops status, so {"status":"x","message":"m"} arrives as
        // {"code":"x","message":"m"}. A missing key or a non-JSON body gives 101.
        _responseJson.put("code", _responseJson.getString("status"));
        _responseJson.put("message", _responseJson.getString("message"));
        _responseJson.remove("status");
        callbacks.failCallback(_responseJson);
      } catch (Exception e) {
        callbacks.failCallback(CommonUtils.createErrorJson("101", "Error in connection"));
      } 
    } 
  }
}
