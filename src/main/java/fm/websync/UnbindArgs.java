/*
 * Request to unbind records; Client sends them on a "/meta/unbind" message, then calls onSuccess
 * with the records the server returned or onFailure with the error, skipping either when null.
 */
package fm.websync;

import fm.SingleAction;

/**
 * Arguments for unbinding records from the client.
 */
public class UnbindArgs extends BaseInputArgs
{
	private Record[] records;
	private SingleAction<UnbindSuccessArgs> onSuccess;
	private SingleAction<UnbindFailureArgs> onFailure;

	public UnbindArgs(Record[] records)
	{
		this.records = records;
	}

	public Record[] getRecords()
	{
		return records;
	}

	public SingleAction<UnbindSuccessArgs> getOnSuccess()
	{
		return onSuccess;
	}

	public void setOnSuccess(SingleAction<UnbindSuccessArgs> value)
	{
		onSuccess = value;
	}

	public SingleAction<UnbindFailureArgs> getOnFailure()
	{
		return onFailure;
	}

	public void setOnFailure(SingleAction<UnbindFailureArgs> value)
	{
		onFailure = value;
	}
}
