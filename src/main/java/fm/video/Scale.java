package fm.video;

import android.graphics.Rect;

/**
 * How a frame is fitted into a container: whole frame visible (Contain), container filled with
 * the frame cropped (Cover), or frame stretched to the container (Stretch).
 */
public enum Scale
{
    Contain,
    Cover,
    Stretch;

    /**
     * Gets where a frame of the given size goes in a container of the given size.
     */
    public static Rect getScaledFrame(Scale scale, int containerWidth, int containerHeight, int bufferWidth, int bufferHeight)
    {
        // Stretch, or a frame size of zero or less, fills the container, which also avoids
        // dividing by zero.
        if (scale == Stretch || bufferWidth <= 0 || bufferHeight <= 0)
            return new Rect(0, 0, containerWidth, containerHeight);
        float widthRatio = (float)containerWidth / bufferWidth;
        float heightRatio = (float)containerHeight / bufferHeight;
        // Contain takes the smaller ratio so the whole frame fits. Cover takes the larger so the
        // frame fills the container. For a 640x480 frame in 1000x1000: Contain gives 1000x750 at
        // top 125, and Cover gives 1333x1000 at left -166.
        float ratio = (scale == Contain) ? Math.min(widthRatio, heightRatio) : Math.max(widthRatio, heightRatio);
        int width = Math.round(bufferWidth * ratio);
        int height = Math.round(bufferHeight * ratio);
        int left = (containerWidth - width) / 2;
        int top = (containerHeight - height) / 2;
        return new Rect(left, top, left + width, top + height);
    }
}
