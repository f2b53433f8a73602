/*
 * Publishes a message to one user's channel by posting the channel and message, plus the session
 * basedata, to the comet service URL. A successful reply is ignored. A failure is only logged with
 * its text, so the caller never learns of it.
 */
package com.solberix.transports;

import com.solberix.factories.URLFactory;
import com.solberix.helpers.MessageHelper;
import com.solberix.helpers.VolleyHelper;
import com.solberix.interfaces.VolleyAjaxCallbacks;
import com.solberix.utils.Logger;

/** The comet service transport: publishes to a user's channel (cometid) through the server's comet.php. */
public class CometserviceOneOnOne {

    public static void sendMessage(String cometid, String message) {
        // The context comes from MessageHelper, which must hold one before the first send.
        VolleyHelper helper = new VolleyHelper(MessageHelper.getInstance().getContext(), URLFactory.getCometServiceURL(), new VolleyAjaxCallbacks() {
            @Override
            public void successCallback(String response) {
            }

            @Override
            public void failCallback(String response, boolean connectionError) {
                Logger.error("comet publish failed " + response);
            }
        });
        helper.addNameValuePair("channel", cometid);
        helper.addNameValuePair("message", message);
        helper.sendAjax();
    }
}
