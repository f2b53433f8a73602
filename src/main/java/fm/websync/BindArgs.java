/*
 * Request to bind records; Client copies the records onto a "/meta/bind" message, then calls
 * onSuccess with the records the server returned or onFailure with the error, skipping either when
 * null.
 */
package fm.websync;

import fm.SingleAction;

/**
 * Arguments for binding records to the client.
 */
public class BindArgs extends BaseInputArgs
{
	private Record[] records;
	private SingleAction<BindSuccessArgs> onSuccess;
	private SingleAction<BindFailureArgs> onFailure;

	public BindArgs(Record[] records)
	{
		this.records = records;
	}

	public Record[] getRecords()
	{
		return records;
	}

	public SingleAction<BindSuccessArgs> getOnSuccess()
	{
		return onSuccess;
	}

	public void setOnSuccess(SingleAction<BindSuccessArgs> value)
	{
		onSuccess = value;
	}

	public SingleAction<BindFailureArgs> getOnFailure()
	{
		return onFailure;
	}

	public void setOnFailure(SingleAction<BindFailureArgs> value)
	{
		onFailure = value;
	}
}
