package fm.icelink.webrtc;

/**
 * Arguments for the event raised when a video render provider was unmuted.
 */
public class VideoRenderUnmutedArgs
{
}
