package fm.websync;

/**
 * Arguments for a successful unbind: the records no longer bound, with the values they had.
 */
public class UnbindSuccessArgs extends BaseSuccessArgs
{
	/**
	 * Taken from the server's response, not from the requested records.
	 */
	private Record[] records;

	UnbindSuccessArgs(Record[] records)
	{
		this.records = records;
	}

	public Record[] getRecords()
	{
		return records;
	}
}
