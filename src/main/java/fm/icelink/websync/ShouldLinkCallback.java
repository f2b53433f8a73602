package fm.icelink.websync;

/**
 * Decides whether to link with a remote peer that joined or sent an offer.
 */
public abstract class ShouldLinkCallback
{
    /**
     * Return true to link with the peer, false to leave it unlinked.
     */
    public abstract boolean invoke(ShouldLinkArgs args);
}
