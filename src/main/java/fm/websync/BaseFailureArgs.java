/*
 * Outcome handed to a failure callback: Client.callback stores here the exception built from the
 * response's error text, while retry is a plain flag.
 */
package fm.websync;

/**
 * Base arguments for a failed client request.
 */
public abstract class BaseFailureArgs extends BaseOutputArgs
{
	private Exception exception;
	private boolean retry;

	public Exception getException()
	{
		return exception;
	}

	public void setException(Exception value)
	{
		exception = value;
	}

	public boolean getRetry()
	{
		return retry;
	}

	public void setRetry(boolean value)
	{
		retry = value;
	}
}
