package fm.icelink.webrtc;

/**
 * How video is fitted into its view: whole frame visible, view filled, or stretched.
 */
public enum LayoutScale
{
    /**
     * Shows the whole frame, possibly leaving bars.
     */
    Contain,
    /**
     * Fills the view, possibly cropping.
     */
    Cover,
    /**
     * Ignores the aspect ratio.
     */
    Stretch
}
