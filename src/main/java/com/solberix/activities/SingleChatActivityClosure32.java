/*
 * Network callback for a writeboard request that ignores the response body and, on any success,
 * opens WriteBoardActivity with the randomId captured at construction; failures do nothing.
 */
package com.solberix.activities;

import android.content.Intent;

import com.solberix.interfaces.VolleyAjaxCallbacks;

class SingleChatActivityClosure32 implements VolleyAjaxCallbacks {
    final SingleChatActivity chatActivity;
    final String randomId;

    SingleChatActivityClosure32(SingleChatActivity singleChatActivity, String randomId) {
        this.chatActivity = singleChatActivity;
        this.randomId = randomId;
    }

    @Override
    public void successCallback(String jsonObjectString) {

        Intent writeboard = new Intent(chatActivity.getApplicationContext(), WriteBoardActivity.class);
        // Passed under the randomId extra, so the writeboard screen gets the caller's id rather
        // than anything from the response.
        writeboard.putExtra("randomId", randomId);
        chatActivity.startActivity(writeboard);
    }

    @Override
    public void failCallback(String jsonObjectString, boolean apiResponse) {

    }
}
