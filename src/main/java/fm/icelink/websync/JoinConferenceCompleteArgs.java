package fm.icelink.websync;

import fm.websync.BaseOutputArgs;

/**
 * Arguments for the end of a conference join, successful or not.
 */
public class JoinConferenceCompleteArgs extends BaseOutputArgs
{
    /**
     * Package-private, so only code in this package can set it.
     */
    boolean __isRejoin;

    public boolean getIsRejoin()
    {
        return __isRejoin;
    }
}
