package fm.icelink.websync;

import fm.websync.BaseSuccessArgs;

/**
 * Arguments for deciding whether to link with a remote peer.
 */
public class ShouldLinkArgs extends BaseSuccessArgs
{
    /**
     * Package-private fields, so only code in this package can set them.
     */
    PeerClient __joinedPeer;
    boolean __initiator;

    /**
     * Gets the remote peer.
     */
    public PeerClient getJoinedPeer()
    {
        return __joinedPeer;
    }

    /**
     * Gets whether the local peer would make the offer (true) or answer one (false).
     */
    public boolean getInitiator()
    {
        return __initiator;
    }
}
