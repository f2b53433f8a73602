/*
 * Receives an operation's outcome as JSON, one method for success and one for failure.
 */
package com.solberix.interfaces;

import org.json.JSONObject;

public interface Callbacks {
    void successCallback(JSONObject response);

    void failCallback(JSONObject response);
}
