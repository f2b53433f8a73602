package fm.video;

import android.content.Context;
import android.view.OrientationEventListener;

/**
 * Has the capturer check the display rotation when the device turns.
 */
public class OrientationChangeListener extends OrientationEventListener
{
    private AndroidCapturer capturer;

    public OrientationChangeListener(AndroidCapturer capturer, Context context, int rate)
    {
        super(context, rate);
        this.capturer = capturer;
    }

    @Override
    public void onOrientationChanged(int orientation)
    {
        // The sensor angle is not used; the capturer reads the rotation from its display.
        capturer.setRotation(capturer.display);
    }
}
