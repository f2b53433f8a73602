package fm.icelink.websync;

import fm.websync.BaseOutputArgs;

/**
 * Arguments for the end of a conference leave, successful or not.
 */
public class LeaveConferenceCompleteArgs extends BaseOutputArgs
{
}
