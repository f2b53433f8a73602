package fm.icelink.webrtc;

/**
 * Arguments for the end of getting local media, successful or not.
 */
public class GetMediaCompleteArgs extends BaseMediaArgs
{
}
