package com.solberix.factories;

import com.solberix.helpers.PreferenceHelper;

/** The chat server's URLs: the site URL given at login, the CometChat install folder, then the script. */
public class URLFactory {

    private static String getBaseURL() {
        String site = PreferenceHelper.get("BASE_URL");
        if (!site.endsWith("/")) {
            site = site + "/";
        }
        return site + PreferenceHelper.get("COMETCHAT_FOLDER");
    }

    public static String getLoginURL() { return getBaseURL() + "login.php"; }
    public static String getJsonPhpURL() { return getBaseURL() + "json.php"; }
    public static String getHeartbeatURL() { return getBaseURL() + "receive.php"; }
    public static String getSendMessageURL() { return getBaseURL() + "send.php"; }
    public static String getBuddyListURL() { return getBaseURL() + "buddylist.php"; }
    public static String getStatusURL() { return getBaseURL() + "status.php"; }
    public static String getHistoryURL() { return getBaseURL() + "history.php"; }
    public static String getUploadURL() { return getBaseURL() + "upload.php"; }
    public static String getCometServiceURL() { return getBaseURL() + "comet.php"; }
    public static String getChatroomURL() { return getBaseURL() + "chatrooms.php"; }
    public static String getWhiteBoardURL() { return getBaseURL() + "plugins/whiteboard.php"; }
    public static String getWriteBoardURL() { return getBaseURL() + "plugins/writeboard.php"; }
    public static String getAVBroadcastURL() { return getBaseURL() + "plugins/avbroadcast.php"; }
    public static String getAVChatURL() { return getBaseURL() + "plugins/avchat.php"; }
    public static String getBlockUserURL() { return getBaseURL() + "plugins/block.php"; }
    public static String getReportURL() { return getBaseURL() + "plugins/report.php"; }
    public static String getStickerURL(String name) { return getBaseURL() + "plugins/stickers/" + name + ".png"; }
}
