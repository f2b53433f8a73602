package fm.icelink.webrtc;

/**
 * Arguments for the event raised when a audio render provider was muted.
 */
public class AudioRenderMutedArgs
{
}
