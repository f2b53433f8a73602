/*
 * Runs once the subscribe request succeeds. It marks subscription on the CometChat statics, copies
 * the server config into cometChat's comet flag, minimum heartbeat and session fields, and sets
 * the one-on-one heartbeat interval. It then starts one of two heartbeat implementations, chosen
 * by the server version. Failures go straight to the SubscribeCallbacks onError.
 */
package com.solberix.cometchat.sdk;

import com.solberix.heartbeats.HeartbeatOneOnOne;
import com.solberix.heartbeats.HybridHeartbeat;
import com.solberix.interfaces.Callbacks;
import com.solberix.interfaces.SubscribeCallbacks;
import com.solberix.jsonphp.Config;
import com.solberix.jsonphp.JsonPhp;
import com.solberix.utils.CommonUtils;

import org.json.JSONObject;

class CometChatClosure8 implements Callbacks {
  final CometChat cometChat;
  final boolean htmlFlag;
  final SubscribeCallbacks callbacks;

  CometChatClosure8(CometChat cometChat, boolean htmlFlag, SubscribeCallbacks callbacks) {
    this.cometChat = cometChat;
    this.htmlFlag = htmlFlag;
    this.callbacks = callbacks;
  }

  
  public void successCallback(JSONObject response) {
    CometChat.isSubscribedCalled = true;
    CometChat.useHTML = htmlFlag;
    HeartbeatOneOnOne.getInstance(callbacks);
    Config config = JsonPhp.getInstance().getConfig();
    // Only the exact string "1" turns comet on.
    cometChat.useComet = config.getUSECOMET().equals("1");
    cometChat.minHeartbeat = (Long.parseLong(config.getMinHeartbeat()) * 1L);
    cometChat.sessionData.setInitialHeartbeat(true);
    cometChat.sessionData.setActiveAVchatUserID("0");
    cometChat.sessionData.setAvchatCallRunning(false);
    cometChat.sessionData.setAvChatRoomName("");
    if (cometChat.useComet) {
      // With comet on, REFRESHBUDDYLIST is scaled by 1000, so "5" becomes 5000; without comet, the
      // minimum heartbeat is used unscaled. Non-numeric config text throws NumberFormatException,
      // which is not caught in this method.
      Long refreshbuddy = Long.valueOf(Long.parseLong(config.getREFRESHBUDDYLIST())) * 1000L;
      cometChat.sessionData.setOneOnOneHeartbeatInterval(refreshbuddy.longValue());
    } else {
      Long heartbeat = Long.valueOf(Long.parseLong(config.getMinHeartbeat()));
      cometChat.sessionData.setOneOnOneHeartbeatInterval(heartbeat.longValue());
    } 
    // A version code of 630 or higher starts the hybrid heartbeat; any lower code starts the
    // one-on-one heartbeat.
    if (CommonUtils.getVersionCode(JsonPhp.getInstance().getCometchatVersion()) >= 630) {
      HybridHeartbeat.getInstance(callbacks).startHeartbeat(cometChat.context);
    } else {
      HeartbeatOneOnOne.getInstance(callbacks).startHeartbeat(cometChat.context);
    } 
  }

  
  public void failCallback(JSONObject failedResponse) {
    callbacks.onError(failedResponse);
  }
}
