package com.solberix.interfaces;

public interface VolleyAjaxCallbacks {
    /**
     * response is the raw body text, not parsed.
     */
    void successCallback(String response);

    /** connectionError: the server could not be reached (no internet, timeout). */
    void failCallback(String response, boolean connectionError);
}
