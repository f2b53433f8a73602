/*
 * Request to publish JSON data with a tag to one channel; Client sends it on that channel and only
 * logs a failure.
 */
package fm.websync;

/**
 * Arguments for publishing data to a channel.
 */
public class PublishArgs extends BaseInputArgs
{
	private String channel;
	private String dataJson;
	private String tag;

	public PublishArgs(String channel, String dataJson, String tag)
	{
		this.channel = channel;
		this.dataJson = dataJson;
		this.tag = tag;
	}

	public String getChannel()
	{
		return channel;
	}

	public String getDataJson()
	{
		return dataJson;
	}

	public String getTag()
	{
		return tag;
	}
}
