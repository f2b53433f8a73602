package fm.video;

import android.view.View;

/**
 * Takes the camera off the preview while the preview view is detached, and puts it back after.
 */
public class AttachStateListener implements View.OnAttachStateChangeListener
{
    private AndroidCapturer capturer;

    public AttachStateListener(AndroidCapturer capturer)
    {
        this.capturer = capturer;
    }

    @Override
    public void onViewAttachedToWindow(View view)
    {
        // With no camera there is nothing to put back.
        if (capturer.camera != null)
            capturer.preview.setCamera(capturer.camera);
    }

    @Override
    public void onViewDetachedFromWindow(View view)
    {
        // Only the preview lets go of the camera; the capturer keeps it, so a reattach can restore
        // it.
        capturer.preview.setCamera(null);
    }
}
