package fm.websync;

/**
 * Arguments for a successful bind: the records now bound.
 */
public class BindSuccessArgs extends BaseSuccessArgs
{
	/**
	 * Taken from the server's response, not from the requested records.
	 */
	private Record[] records;

	BindSuccessArgs(Record[] records)
	{
		this.records = records;
	}

	public Record[] getRecords()
	{
		return records;
	}
}
