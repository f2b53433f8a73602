package fm.websync;

/**
 * One request to, response from, or delivery by the WebSync server. The bayeux channel names the
 * operation ("/meta/bind", "/meta/unbind", "/meta/subscribe", "/meta/unsubscribe"); a publication or
 * a delivery carries the data channel instead.
 */
public class Message extends Extensible
{
	String bayeuxChannel;
	/**
	 * For deliveries, the first entry picks the receive callback.
	 */
	String[] channels;
	String dataJson;
	String tag;
	Record[] records;
	/**
	 * False unless set; when false, error becomes the exception message.
	 */
	boolean successful;
	String error;

	Message(String bayeuxChannel)
	{
		this.bayeuxChannel = bayeuxChannel;
	}

	public String[] getChannels()
	{
		return channels;
	}

	public void setChannels(String[] value)
	{
		channels = value;
	}
}
