package fm.icelink.websync;

import fm.websync.BaseFailureArgs;

/**
 * Arguments for a failed conference leave.
 */
public class LeaveConferenceFailureArgs extends BaseFailureArgs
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
