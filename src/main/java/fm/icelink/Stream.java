/*
 * Describes a stream by type, protocol and formats, and keeps three handler lists for link init,
 * up and down. Handlers are registered through the add methods, and the package-level raise
 * methods call them in order of registration. Each raise goes through a copy of its list, so a
 * handler that adds another handler does not change the current pass, and an exception from a
 * handler stops the handlers after it.
 */
package fm.icelink;

import fm.SingleAction;

import java.util.ArrayList;

/**
 * A media stream description of a conference, and the events raised for it on each link.
 */
public class Stream
{
	private StreamType type;
	private StreamProtocol protocol;
	private StreamFormat[] formats;
	private int maxQueuedPackets;
	private ArrayList<SingleAction<StreamLinkInitArgs>> onLinkInit = new ArrayList<SingleAction<StreamLinkInitArgs>>();
	private ArrayList<SingleAction<StreamLinkUpArgs>> onLinkUp = new ArrayList<SingleAction<StreamLinkUpArgs>>();
	private ArrayList<SingleAction<StreamLinkDownArgs>> onLinkDown = new ArrayList<SingleAction<StreamLinkDownArgs>>();

	/**
	 * Only type, protocol and formats are stored.
	 */
	public Stream(StreamType type, StreamProtocol protocol, StreamFormat[] formats, boolean preferSimulcast)
	{
		this.type = type;
		this.protocol = protocol;
		this.formats = formats;
	}

	public StreamType getType()
	{
		return type;
	}

	public StreamFormat[] getFormats()
	{
		return formats;
	}

	public void setMaxQueuedPackets(int value)
	{
		maxQueuedPackets = value;
	}

	public void addOnLinkInit(SingleAction<StreamLinkInitArgs> value)
	{
		onLinkInit.add(value);
	}

	public void addOnLinkUp(SingleAction<StreamLinkUpArgs> value)
	{
		onLinkUp.add(value);
	}

	public void addOnLinkDown(SingleAction<StreamLinkDownArgs> value)
	{
		onLinkDown.add(value);
	}

	void raiseLinkInit(StreamLinkInitArgs args)
	{
		// Iterating over a copy keeps handlers added during this call from causing a
		// ConcurrentModificationException.
		for (SingleAction<StreamLinkInitArgs> handler : new ArrayList<SingleAction<StreamLinkInitArgs>>(onLinkInit))
			handler.invoke(args);
	}

	void raiseLinkUp(StreamLinkUpArgs args)
	{
		// Same copy-then-invoke pattern as for link init.
		for (SingleAction<StreamLinkUpArgs> handler : new ArrayList<SingleAction<StreamLinkUpArgs>>(onLinkUp))
			handler.invoke(args);
	}

	void raiseLinkDown(StreamLinkDownArgs args)
	{
		// Same copy-then-invoke pattern as for link init.
		for (SingleAction<StreamLinkDownArgs> handler : new ArrayList<SingleAction<StreamLinkDownArgs>>(onLinkDown))
			handler.invoke(args);
	}
}
