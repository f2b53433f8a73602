/*
 * Keeps one WebSync client. On the first getInstance it connects to the configured server,
 * subscribes to the user's own channel and passes each received JSON payload to
 * MessageHelper.handleOneOnOneMessage. publish wraps outgoing text with the sender's id and send
 * time, then posts it to another user's channel.
 */
package com.solberix.transports;

import com.solberix.helpers.MessageHelper;
import com.solberix.jsonphp.JsonPhp;
import com.solberix.utils.Logger;
import com.solberix.utils.SessionData;

import org.json.JSONObject;

import fm.SingleAction;
import fm.websync.Client;
import fm.websync.PublishArgs;
import fm.websync.SubscribeArgs;
import fm.websync.SubscribeReceiveArgs;

/** The self-hosted WebSync transport: the user listens on "/" + own cometid and publishes to a buddy's. */
public class WebsyncOneOnOne {
    private static WebsyncOneOnOne instance;
    private final Client client;

    private WebsyncOneOnOne() {
        // The server and cometid are read once here, so JsonPhp must already be loaded; a later
        // setJsonPhp does not move this client.
        client = new Client("http://" + JsonPhp.getInstance().getConfig().getWebsyncServer() + "/textchat.ashx");
        SubscribeArgs args = new SubscribeArgs(new String[]{"/" + JsonPhp.getInstance().getCometId()}, null);
        args.setOnReceive(new SingleAction<SubscribeReceiveArgs>() {
            @Override
            public void invoke(SubscribeReceiveArgs e) {
                try {
                    // A payload that is not valid JSON, or one the handler throws on, is logged
                    // and dropped.
                    MessageHelper.getInstance().handleOneOnOneMessage(new JSONObject(e.getDataJson()), null, true);
                } catch (Exception ex) {
                    Logger.error("websync receive failed " + ex);
                }
            }
        });
        client.subscribe(args);
    }

    public static synchronized WebsyncOneOnOne getInstance() {
        if (instance == null) {
            instance = new WebsyncOneOnOne();
        }
        return instance;
    }

    public void publish(String channel, String message) {
        try {
            JSONObject data = new JSONObject();
            data.put("from", SessionData.getInstance().getId());
            data.put("message", message);
            // The sender's clock in milliseconds, not the server's.
            data.put("sent", System.currentTimeMillis());
            // channel is the buddy's cometid; the leading slash is added here, matching the
            // own-channel subscription.
            client.publish(new PublishArgs("/" + channel, data.toString(), null));
        } catch (Exception e) {
            Logger.error("websync publish failed " + e);
        }
    }
}
