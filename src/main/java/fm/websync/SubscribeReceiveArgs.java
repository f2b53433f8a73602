/*
 * Data delivered on a channel, built by Client.receive. Channel, data and connection details are
 * fixed at construction, while the tag and the publishing client are decoded on each call from
 * extensions copied off the delivered message.
 */
package fm.websync;

import fm.Serializer;

import java.util.HashMap;

/**
 * Arguments for data received on a subscribed channel. The publication's tag and publishing
 * client travel as the extensions "fm.tag" and "fm.publishingClient", so they survive copyExtensions.
 */
public class SubscribeReceiveArgs extends BaseSuccessArgs
{
	static final String tagExtensionName = "fm.tag";
	static final String publishingClientExtensionName = "fm.publishingClient";

	private String channel;
	private String dataJson;
	private byte[] dataBytes;
	private ConnectionType connectionType;
	private int reconnectAfter;

	public SubscribeReceiveArgs(String channel, String dataJson, byte[] dataBytes, ConnectionType connectionType, int reconnectAfter)
	{
		this.channel = channel;
		this.dataJson = dataJson;
		this.dataBytes = dataBytes;
		this.connectionType = connectionType;
		this.reconnectAfter = reconnectAfter;
	}

	public String getChannel()
	{
		return channel;
	}

	public String getDataJson()
	{
		return dataJson;
	}

	public byte[] getDataBytes()
	{
		return dataBytes;
	}

	public ConnectionType getConnectionType()
	{
		return connectionType;
	}

	public int getReconnectAfter()
	{
		return reconnectAfter;
	}

	/**
	 * Decodes the fm.tag extension as a JSON string on every call.
	 */
	public String getTag()
	{
		return Serializer.deserializeString(getExtensionValueJson(tagExtensionName));
	}

	/**
	 * Parses the extension anew on each call; when parsing gives null it returns a publisher with
	 * no ID and no records instead.
	 */
	public PublishingClient getPublishingClient()
	{
		PublishingClient publishingClient = PublishingClient.fromJson(getExtensionValueJson(publishingClientExtensionName));
		return (publishingClient == null) ? new PublishingClient(null, new HashMap<String, Record>()) : publishingClient;
	}
}
