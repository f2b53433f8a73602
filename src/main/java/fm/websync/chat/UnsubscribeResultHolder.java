/*
 * Records the outcome of an unbind and of an unsubscribe so a caller can inspect them afterward.
 * Each of the four handle methods stores the args object it receives and sets the matching success
 * flag, and the public getters read them back. The setters are private, so those handlers are the
 * only writers, and unbind and unsubscribe results are tracked separately.
 */
package fm.websync.chat;

import fm.websync.UnbindFailureArgs;
import fm.websync.UnbindSuccessArgs;
import fm.websync.UnsubscribeFailureArgs;
import fm.websync.UnsubscribeSuccessArgs;

class UnsubscribeResultHolder
{
	public UnsubscribeResultHolder()
	{
	}
	
	/** Failure args if unbind failed. */
	private UnbindFailureArgs unbindFailureArgs;
	
	/**
	 * False until handleUnbindSuccess runs, since a boolean field defaults to false;
	 * handleUnbindFailure sets it back to false.
	 */
	private boolean unbindSucceeded;
	
	/** Success args if unbind succeeded. */
	private UnbindSuccessArgs unbindSuccessArgs;
	
	/** Failure args if unsubscribe failed. */
	private UnsubscribeFailureArgs unsubscribeFailureArgs;
	
	/**
	 * Defaults to false; handleUnsubscribeSuccess sets it and handleUnsubscribeFailure clears it.
	 */
	private boolean unsubscribeSucceeded;
	
	/** Success args if unsubscribe succeeded. */
	private UnsubscribeSuccessArgs unsubscribeSuccessArgs;
	
	public UnbindFailureArgs getUnbindFailureArgs()
	{
		return unbindFailureArgs;
	}
	
	/**
	 * Gets a value indicating whether unbind succeeded.
	 */
	public boolean getUnbindSucceeded()
	{
		return unbindSucceeded;
	}
	
	public UnbindSuccessArgs getUnbindSuccessArgs()
	{
		return unbindSuccessArgs;
	}
	
	public UnsubscribeFailureArgs getUnsubscribeFailureArgs()
	{
		return unsubscribeFailureArgs;
	}
	
	/**
	 * Gets a value indicating whether unsubscribe succeeded.
	 */
	public boolean getUnsubscribeSucceeded()
	{
		return unsubscribeSucceeded;
	}
	
	public UnsubscribeSuccessArgs getUnsubscribeSuccessArgs()
	{
		return unsubscribeSuccessArgs;
	}
	
	private void setUnbindFailureArgs(UnbindFailureArgs value)
	{
		this.unbindFailureArgs = value;
	}
	
	private void setUnbindSucceeded(boolean value)
	{
		this.unbindSucceeded = value;
	}
	
	private void setUnbindSuccessArgs(UnbindSuccessArgs value)
	{
		this.unbindSuccessArgs = value;
	}
	
	private void setUnsubscribeFailureArgs(UnsubscribeFailureArgs value)
	{
		this.unsubscribeFailureArgs = value;
	}
	
	private void setUnsubscribeSucceeded(boolean value)
	{
		this.unsubscribeSucceeded = value;
	}
	
	private void setUnsubscribeSuccessArgs(UnsubscribeSuccessArgs value)
	{
		this.unsubscribeSuccessArgs = value;
	}
	
	/**
	 * Only the failure args are replaced; success args stored by an earlier handleUnbindSuccess
	 * remain, so check getUnbindSucceeded before choosing which args getter to use.
	 */
	public void handleUnbindFailure(UnbindFailureArgs args)
	{
		setUnbindFailureArgs(args);
		setUnbindSucceeded(false);
	}
	
	public void handleUnbindSuccess(UnbindSuccessArgs args)
	{
		setUnbindSuccessArgs(args);
		setUnbindSucceeded(true);
	}
	
	/**
	 * As with unbind, earlier unsubscribe success args are kept, so the flag decides which args
	 * are current.
	 */
	public void handleUnsubscribeFailure(UnsubscribeFailureArgs args)
	{
		setUnsubscribeFailureArgs(args);
		setUnsubscribeSucceeded(false);
	}
	
	public void handleUnsubscribeSuccess(UnsubscribeSuccessArgs args)
	{
		setUnsubscribeSuccessArgs(args);
		setUnsubscribeSucceeded(true);
	}
}
