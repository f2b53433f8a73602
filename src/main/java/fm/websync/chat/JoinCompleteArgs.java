package fm.websync.chat;

import fm.websync.BaseOutputArgs;

/**
 * Arguments for the end of a join, successful or not.
 */
public class JoinCompleteArgs extends BaseOutputArgs
{
	/**
	 * Package-level with no getter here; it is set from within this package.
	 */
	boolean isResubscribe;
}
