/*
 * Stores each media object as a dynamic value on the Link under a string key. For render providers
 * the key is a fixed name for the kind of object plus the stream index. Every getter looks the key
 * up and casts the result, so a value of another type stored under the same key fails with a
 * ClassCastException, and a missing value comes back as null. Local render providers are public,
 * while the remote ones are package-private. Only the remote stream is read and written under the
 * link's monitor.
 */
package fm.icelink.webrtc;

import fm.IntegerExtensions;
import fm.StringExtensions;
import fm.icelink.Link;

/**
 * Keeps the media objects of a link in its dynamic values: per stream index, the provider that
 * renders the peer's media locally and the provider that sends local media to the peer; and the
 * stream of the peer's tracks.
 */
public abstract class LinkExtensions
{
    private static String localAudioRenderProviderKey = "fm.icelink.webrtc.localAudioRenderProvider";
    private static String remoteAudioRenderProviderKey = "fm.icelink.webrtc.remoteAudioRenderProvider";
    private static String localVideoRenderProviderKey = "fm.icelink.webrtc.localVideoRenderProvider";
    private static String remoteVideoRenderProviderKey = "fm.icelink.webrtc.remoteVideoRenderProvider";
    private static String remoteStreamKey = "fm.icelink.webrtc.remoteStream";

    /**
     * Appends the index as decimal text, so each stream index gets its own slot: the name
     * "fm.icelink.webrtc.localAudioRenderProvider" with index 2 gives
     * "fm.icelink.webrtc.localAudioRenderProvider2".
     */
    private static String key(String name, int streamIndex)
    {
        return StringExtensions.concat(name, IntegerExtensions.toString(streamIndex));
    }

    public static AudioRenderProvider getLocalAudioRenderProvider(Link link, int streamIndex)
    {
        return (AudioRenderProvider)link.getDynamicValue(key(localAudioRenderProviderKey, streamIndex));
    }

    public static void setLocalAudioRenderProvider(Link link, AudioRenderProvider provider, int streamIndex)
    {
        link.setDynamicValue(key(localAudioRenderProviderKey, streamIndex), provider);
    }

    public static void unsetLocalAudioRenderProvider(Link link, int streamIndex)
    {
        link.unsetDynamicValue(key(localAudioRenderProviderKey, streamIndex));
    }

    static RemoteAudioRenderProvider getRemoteAudioRenderProvider(Link link, int streamIndex)
    {
        return (RemoteAudioRenderProvider)link.getDynamicValue(key(remoteAudioRenderProviderKey, streamIndex));
    }

    static void setRemoteAudioRenderProvider(Link link, RemoteAudioRenderProvider provider, int streamIndex)
    {
        link.setDynamicValue(key(remoteAudioRenderProviderKey, streamIndex), provider);
    }

    static void unsetRemoteAudioRenderProvider(Link link, int streamIndex)
    {
        link.unsetDynamicValue(key(remoteAudioRenderProviderKey, streamIndex));
    }

    public static VideoRenderProvider getLocalVideoRenderProvider(Link link, int streamIndex)
    {
        return (VideoRenderProvider)link.getDynamicValue(key(localVideoRenderProviderKey, streamIndex));
    }

    public static void setLocalVideoRenderProvider(Link link, VideoRenderProvider provider, int streamIndex)
    {
        link.setDynamicValue(key(localVideoRenderProviderKey, streamIndex), provider);
    }

    public static void unsetLocalVideoRenderProvider(Link link, int streamIndex)
    {
        link.unsetDynamicValue(key(localVideoRenderProviderKey, streamIndex));
    }

    static RemoteVideoRenderProvider getRemoteVideoRenderProvider(Link link, int streamIndex)
    {
        return (RemoteVideoRenderProvider)link.getDynamicValue(key(remoteVideoRenderProviderKey, streamIndex));
    }

    static void setRemoteVideoRenderProvider(Link link, RemoteVideoRenderProvider provider, int streamIndex)
    {
        link.setDynamicValue(key(remoteVideoRenderProviderKey, streamIndex), provider);
    }

    static void unsetRemoteVideoRenderProvider(Link link, int streamIndex)
    {
        link.unsetDynamicValue(key(remoteVideoRenderProviderKey, streamIndex));
    }

    /**
     * Gets the stream of the peer's tracks, made on first use.
     */
    public static MediaStream getInsertRemoteStream(Link link)
    {
        // Locking on the link makes the check and the insert one step, so two threads calling at
        // once get the same stream rather than each storing its own. This holds only against other
        // code that also locks the link.
        synchronized (link)
        {
            MediaStream stream = (MediaStream)link.getDynamicValue(remoteStreamKey);
            // A null value means there is no stream yet; the assignment inside the call both
            // stores the new stream and keeps it for the return.
            if (stream == null)
                link.setDynamicValue(remoteStreamKey, stream = new MediaStream());
            return stream;
        }
    }

    /**
     * Removes and returns the stream of the peer's tracks, or null if there is none.
     */
    public static MediaStream getDeleteRemoteStream(Link link)
    {
        synchronized (link)
        {
            MediaStream stream = (MediaStream)link.getDynamicValue(remoteStreamKey);
            // The stream is removed under the same lock, so a later getInsertRemoteStream call
            // makes a fresh, empty stream instead of returning this one.
            link.unsetDynamicValue(remoteStreamKey);
            return stream;
        }
    }
}
