package fm.icelink.websync;

import fm.icelink.BaseLinkArgs;

import java.util.HashMap;

/**
 * Gets the WebSync peer behind a link event: the peer ID is its instance ID and the peer state its bound records.
 */
public abstract class BaseLinkArgsExtensions
{
    public static PeerClient getPeerClient(BaseLinkArgs args)
    {
        // Unchecked cast: a peer state that is not a HashMap throws ClassCastException.
        return new PeerClient(args.getPeerId(), (HashMap)args.getPeerState());
    }
}
