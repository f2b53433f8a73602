/*
 * Signals success or failure without data, as ChatroomManager.joinChatroom uses it.
 */
package com.solberix.interfaces;

public interface CometchatCallbacks {
    void successCallback();

    void failCallback();
}
