package fm.icelink.websync;

import fm.websync.BaseSuccessArgs;
import fm.websync.chat.ChatUser;

/**
 * Arguments for a successful conference join.
 */
public class JoinConferenceSuccessArgs extends BaseSuccessArgs
{
    String __conferenceChannel;
    /**
     * The array is returned as held, so changes made through it show through.
     */
    ChatUser[] __users;
    boolean __isRejoin;

    public String getConferenceChannel()
    {
        return __conferenceChannel;
    }

    /**
     * Gets the peers already in the conference.
     */
    public ChatUser[] getUsers()
    {
        return __users;
    }

    public boolean getIsRejoin()
    {
        return __isRejoin;
    }
}
