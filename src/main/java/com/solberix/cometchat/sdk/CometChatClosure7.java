/*
 * Handles the reply to a login request. A JSON reply with a usable basedata value is saved to the
 * session and preferences and reported as success; other basedata values and non-JSON replies map
 * to specific failures. Without a stored COD_API_KEY, failed replies step the shared
 * cometChat.attempt counter through a list of folders, calling chatLogin again each time, until
 * 202 is reported.
 */
package com.solberix.cometchat.sdk;

import android.text.TextUtils;

import com.solberix.factories.URLFactory;
import com.solberix.helpers.PreferenceHelper;
import com.solberix.interfaces.Callbacks;
import com.solberix.interfaces.VolleyAjaxCallbacks;
import com.solberix.utils.CommonUtils;
import com.solberix.utils.SessionData;

import java.util.regex.Pattern;

import org.json.JSONObject;

class CometChatClosure7 implements VolleyAjaxCallbacks {
  final CometChat cometChat;
  final Callbacks callbacks;
  /**
   * These fields keep the original login arguments, so each retry in failCallback repeats the same
   * request.
   */
  final boolean isUserIdLogin;
  final String baseURL;
  final String userId;
  final String password;
  final boolean isGuestLogin;

  CometChatClosure7(CometChat cometChat, Callbacks callbacks, boolean isUserIdLogin, String baseURL, String userId, String password, boolean isGuestLogin) {
    this.cometChat = cometChat;
    this.callbacks = callbacks;
    this.isUserIdLogin = isUserIdLogin;
    this.baseURL = baseURL;
    this.userId = userId;
    this.password = password;
    this.isGuestLogin = isGuestLogin;
  }

  
  public void successCallback(String response) {
    // Response contains HTML markup instead of JSON
    if (Pattern.compile(".*\\<[^>]+>.*", 32).matcher(response).matches()) {
      failCallback(response, false); 
      return;
    }
    try {
      if (cometChat.isJSONValid(response)) {
        JSONObject _responseJSON = new JSONObject(response);
        // getString throws if basedata is missing, which ends in 107.
        String _baseData = _responseJSON.getString("basedata");
        // Accepted unless empty, "0" or "-1". "-1" gets its own failure, while "0" or empty falls
        // to the userId or username/password errors below.
        if (!TextUtils.isEmpty(_baseData) && !"0".equalsIgnoreCase(_baseData) && !"-1".equals(_baseData)) {
          SessionData.getInstance().setBaseData(_baseData);
          if (!PreferenceHelper.get("OLD_LOGIN_URL").equalsIgnoreCase(URLFactory.getLoginURL()))
            PreferenceHelper.save("OLD_LOGIN_URL", URLFactory.getLoginURL()); 
          PreferenceHelper.save("BASE_DATA", _baseData);
          PreferenceHelper.save("LOGGED_IN", "1");
          JSONObject json = new JSONObject();
          json.put("message", "Login successful");
          callbacks.successCallback(json);
        } else if ("-1".equals(_baseData)) {
          // This failure carries only a message, with no code.
          JSONObject json = new JSONObject();
          json.put("message", "Incorrect username");
          callbacks.failCallback(json);
        } else if (isUserIdLogin) {
          callbacks.failCallback(CommonUtils.createErrorJson("200", "Incorrect userId"));
        } else {
          callbacks.failCallback(CommonUtils.createErrorJson("204", "Incorrect username or password"));
        } 
      } else {
        callbacks.failCallback(CommonUtils.createErrorJson("203", "Sorry, CometChat needs to be upgraded on the site to use this app."));
      } 
    } catch (Exception e) {
      e.printStackTrace();
      callbacks.failCallback(CommonUtils.createErrorJson("107", "An exception has occured. Please check the stacktrace."));
    } 
  }

  
  public void failCallback(String response, boolean connectionError) {
    if (connectionError) {
      callbacks.failCallback(CommonUtils.createErrorJson("100", "Please check your internet connection"));
    } else if (PreferenceHelper.contains("COD_API_KEY")) {
      if (response.equals("Unable to connect to domain. Please contact us at support@vendor.example for more information.")) {
        callbacks.failCallback(CommonUtils.createErrorJson("205", response));
      } else {
        callbacks.failCallback(CommonUtils.createErrorJson("206", response));
      } 
    } else if (cometChat.attempt == 1) {
      // Retry the login with the next known install folder
      PreferenceHelper.save("COMETCHAT_FOLDER", "cometchat/");
      // Bumping attempt before the call makes the next failure move on to chat/, then
      // plugins/cometchat/, then the final 202 branch. Each retry's outcome goes to the same
      // callbacks.
      cometChat.attempt = 2;
      cometChat.chatLogin(baseURL, userId, password, isUserIdLogin, isGuestLogin, callbacks);
    } else if (cometChat.attempt == 2) {
      PreferenceHelper.save("COMETCHAT_FOLDER", "chat/");
      cometChat.attempt = 3;
      cometChat.chatLogin(baseURL, userId, password, isUserIdLogin, isGuestLogin, callbacks);
    } else if (cometChat.attempt == 3) {
      PreferenceHelper.save("COMETCHAT_FOLDER", "plugins/cometchat/");
      cometChat.attempt = 4;
      cometChat.chatLogin(baseURL, userId, password, isUserIdLogin, isGuestLogin, callbacks);
    } else {
      // Any attempt value other than 1, 2 or 3, including 4 after the last retry, clears the
      // stored folder and ends with 202.
      PreferenceHelper.save("COMETCHAT_FOLDER", "");
      callbacks.failCallback(CommonUtils.createErrorJson("202", "Invalid url or response for login is incorrect"));
    } 
  }
}
