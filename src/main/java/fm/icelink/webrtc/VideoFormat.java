package fm.icelink.webrtc;

/**
 * The pixel layout of a video buffer.
 */
public enum VideoFormat
{
    /**
     * Planar layout: a full-size Y plane followed by quarter-size U and V planes.
     */
    I420,
    ARGB
}
