package fm.icelink.websync;

import fm.websync.ConnectionType;
import fm.websync.SubscribeReceiveArgs;

/**
 * Arguments for a message received on the conference channel.
 */
public class JoinConferenceReceiveArgs extends SubscribeReceiveArgs
{
    /**
     * The constructor does not set this, so it stays null until code in this package assigns it.
     */
    PeerClient __publishingPeer;

    public JoinConferenceReceiveArgs(String channel, String dataJson, byte[] dataBytes, ConnectionType connectionType, int reconnectAfter)
    {
        super(channel, dataJson, dataBytes, connectionType, reconnectAfter);
    }

    /**
     * Gets the peer that published the message.
     */
    public PeerClient getPublishingPeer()
    {
        return __publishingPeer;
    }
}
