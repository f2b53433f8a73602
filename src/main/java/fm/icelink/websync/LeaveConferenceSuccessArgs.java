package fm.icelink.websync;

import fm.websync.BaseSuccessArgs;

/**
 * Arguments for a successful conference leave.
 */
public class LeaveConferenceSuccessArgs extends BaseSuccessArgs
{
    /**
     * Package-private, so only code in this package can set the channel.
     */
    String __conferenceChannel;

    public String getConferenceChannel()
    {
        return __conferenceChannel;
    }
}
