package fm.websync.chat;

import fm.websync.BaseOutputArgs;

/**
 * Arguments for the end of a leave, successful or not.
 */
public class LeaveCompleteArgs extends BaseOutputArgs
{
}
