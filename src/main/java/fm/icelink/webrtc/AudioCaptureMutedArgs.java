package fm.icelink.webrtc;

/**
 * Arguments for the event raised when a audio capture provider was muted.
 */
public class AudioCaptureMutedArgs
{
}
