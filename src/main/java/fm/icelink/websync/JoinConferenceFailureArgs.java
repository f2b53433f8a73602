/*
 * Carries the conference channel and whether the failed join was a rejoin, on top of the base
 * failure details.
 */
package fm.icelink.websync;

import fm.websync.BaseFailureArgs;

/**
 * Arguments for a failed conference join.
 */
public class JoinConferenceFailureArgs extends BaseFailureArgs
{
    String __conferenceChannel;
    boolean __isRejoin;

    public String getConferenceChannel()
    {
        return __conferenceChannel;
    }

    public boolean getIsRejoin()
    {
        return __isRejoin;
    }
}
