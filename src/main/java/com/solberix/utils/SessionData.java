/*
 * Holds the logged-in session's changing state in one shared instance, created on the first
 * getInstance. Other classes read and write it directly. VolleyHelper sends baseData with every
 * request, and ChatroomManager sets and clears the current chatroom. WebsyncOneOnOne stamps
 * outgoing messages with the user id.
 */
package com.solberix.utils;

public class SessionData {
    private static SessionData instance;

    /**
     * Empty until set, so requests sent before it is set carry an empty basedata.
     */
    private String baseData = "";
    private String userInfoHeartBeatFlag = "1";
    private boolean initialHeartbeat = true;
    private String activeAVchatUserID = "0";
    private boolean avchatCallRunning;
    private String avChatRoomName = "";
    /**
     * Milliseconds; 3000 until changed.
     */
    private long oneOnOneHeartbeatInterval = 3000;
    private boolean buddyListBroadcastMissed;
    /**
     * 0 means no chatroom: leaveChatroom resets to it, and a successful join sets the room's id.
     */
    private long currentChatroom;
    /**
     * 0 until setId runs; it is sent as the "from" of WebSync messages.
     */
    private long id;

    public static synchronized SessionData getInstance() {
        if (instance == null) {
            instance = new SessionData();
        }
        return instance;
    }

    public String getBaseData() { return baseData; }
    public void setBaseData(String baseData) { this.baseData = baseData; }
    public String getUserInfoHeartBeatFlag() { return userInfoHeartBeatFlag; }
    public void setUserInfoHeartBeatFlag(String flag) { this.userInfoHeartBeatFlag = flag; }
    public boolean isInitialHeartbeat() { return initialHeartbeat; }
    public void setInitialHeartbeat(boolean initialHeartbeat) { this.initialHeartbeat = initialHeartbeat; }
    public void setActiveAVchatUserID(String id) { this.activeAVchatUserID = id; }
    public void setAvchatCallRunning(boolean running) { this.avchatCallRunning = running; }
    public void setAvChatRoomName(String name) { this.avChatRoomName = name; }
    public long getOneOnOneHeartbeatInterval() { return oneOnOneHeartbeatInterval; }
    public void setOneOnOneHeartbeatInterval(long interval) { this.oneOnOneHeartbeatInterval = interval; }
    public void setBuddyListBroadcastMissed(boolean missed) { this.buddyListBroadcastMissed = missed; }
    public long getCurrentChatroom() { return currentChatroom; }
    public void setCurrentChatroom(long chatroomId) { this.currentChatroom = chatroomId; }
    /** The logged-in user's id. */
    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
}
