/*
 * Turns a handler Message whose obj holds a JSON string into a call on the stored Callbacks. A
 * "success" object is passed on as is, a "failed" object is reshaped and reported as a failure,
 * and any exception becomes error 107.
 */
package com.solberix.cometchat.sdk;

import android.os.Handler;
import android.os.Message;

import com.solberix.interfaces.Callbacks;
import com.solberix.utils.CommonUtils;

import org.json.JSONObject;

class CometChatClosure23 extends Handler {
  final CometChat cometChat;
  final Callbacks callbacks;

  CometChatClosure23(CometChat cometChat, Callbacks callbacks) {
    this.cometChat = cometChat;
    this.callbacks = callbacks;
  }

  
  public void handleMessage(Message message) {
    super.handleMessage(message);
    try {
      // A null obj, or text that is not a JSON object, throws here and ends in the 107 failure
      // below.
      String _response = message.obj.toString();
      JSONObject _responseJson = new JSONObject(_response);
      // If the reply has neither a "success" nor a "failed" key, no callback is made.
      if (_responseJson.has("success")) {
        _responseJson = _responseJson.getJSONObject("success");
        callbacks.successCallback(_responseJson);
      } else if (_responseJson.has("failed")) {
        _responseJson = _responseJson.getJSONObject("failed");
        // Renames status to code, so {"status":"x","message":"m"} reaches the caller as
        // {"code":"x","message":"m"}.
        _responseJson.put("code", _responseJson.getString("status"));
        _responseJson.put("message", _responseJson.getString("message"));
        _responseJson.remove("status");
        callbacks.failCallback(_responseJson);
      }
    } catch (Exception e) {
      e.printStackTrace();
      callbacks.failCallback(CommonUtils.createErrorJson("107", "An exception has occured. Please check the stacktrace."));
    }
  }
}
