/*
 * Records the outcome of a bind and of a subscribe so a caller can inspect them afterward. Each of
 * the four handle methods stores the args object it receives and sets the matching success flag,
 * and the public getters read them back. The setters are private, so those handlers are the only
 * writers. Bind and subscribe results are tracked separately.
 */
package fm.websync.chat;

import fm.websync.BindFailureArgs;
import fm.websync.BindSuccessArgs;
import fm.websync.SubscribeFailureArgs;
import fm.websync.SubscribeSuccessArgs;

class SubscribeResultHolder
{
	public SubscribeResultHolder()
	{
	}
	
	/** Failure args if bind failed. */
	private BindFailureArgs bindFailureArgs;
	
	/**
	 * False until handleBindSuccess runs, since a boolean field defaults to false;
	 * handleBindFailure sets it back to false.
	 */
	private boolean bindSucceeded;
	
	/** Success args if bind succeeded. */
	private BindSuccessArgs bindSuccessArgs;
	
	/** Failure args if subscribe failed. */
	private SubscribeFailureArgs subscribeFailureArgs;
	
	/**
	 * Defaults to false; handleSubscribeSuccess sets it and handleSubscribeFailure clears it.
	 */
	private boolean subscribeSucceeded;
	
	/** Success args if subscribe succeeded. */
	private SubscribeSuccessArgs subscribeSuccessArgs;
	
	public BindFailureArgs getBindFailureArgs()
	{
		return bindFailureArgs;
	}
	
	/**
	 * Gets a value indicating whether bind succeeded.
	 */
	public boolean getBindSucceeded()
	{
		return bindSucceeded;
	}
	
	public BindSuccessArgs getBindSuccessArgs()
	{
		return bindSuccessArgs;
	}
	
	public SubscribeFailureArgs getSubscribeFailureArgs()
	{
		return subscribeFailureArgs;
	}
	
	/**
	 * Gets a value indicating whether subscribe succeeded.
	 */
	public boolean getSubscribeSucceeded()
	{
		return subscribeSucceeded;
	}
	
	public SubscribeSuccessArgs getSubscribeSuccessArgs()
	{
		return subscribeSuccessArgs;
	}
	
	private void setBindFailureArgs(BindFailureArgs value)
	{
		this.bindFailureArgs = value;
	}
	
	private void setBindSucceeded(boolean value)
	{
		this.bindSucceeded = value;
	}
	
	private void setBindSuccessArgs(BindSuccessArgs value)
	{
		this.bindSuccessArgs = value;
	}
	
	private void setSubscribeFailureArgs(SubscribeFailureArgs value)
	{
		this.subscribeFailureArgs = value;
	}
	
	private void setSubscribeSucceeded(boolean value)
	{
		this.subscribeSucceeded = value;
	}
	
	private void setSubscribeSuccessArgs(SubscribeSuccessArgs value)
	{
		this.subscribeSuccessArgs = value;
	}
	
	/**
	 * Only the failure args are replaced; success args stored by an earlier handleBindSuccess
	 * remain, so check getBindSucceeded before choosing which args getter to use.
	 */
	public void handleBindFailure(BindFailureArgs args)
	{
		setBindFailureArgs(args);
		setBindSucceeded(false);
	}
	
	public void handleBindSuccess(BindSuccessArgs args)
	{
		setBindSuccessArgs(args);
		setBindSucceeded(true);
	}
	
	/**
	 * As with bind, earlier subscribe success args are kept, so the flag decides which args are
	 * current.
	 */
	public void handleSubscribeFailure(SubscribeFailureArgs args)
	{
		setSubscribeFailureArgs(args);
		setSubscribeSucceeded(false);
	}
	
	public void handleSubscribeSuccess(SubscribeSuccessArgs args)
	{
		setSubscribeSuccessArgs(args);
		setSubscribeSucceeded(true);
	}
}
