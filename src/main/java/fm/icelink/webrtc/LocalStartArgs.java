/*
 * Carries a start request for LocalMediaStream.start. It holds the inherited flags, devices and
 * video format, the default video scales and source, and a success and a failure callback, each
 * null until set.
 */
package fm.icelink.webrtc;

import fm.SingleAction;

/**
 * Arguments for starting a local media stream.
 */
public class LocalStartArgs extends BaseMediaArgs
{
    private LayoutScale defaultVideoScale;
    private LayoutScale defaultVideoPreviewScale;
    private Object defaultVideoSource;
    /**
     * start checks each callback for null before invoking it, so either one may be left unset.
     */
    private SingleAction<LocalStartSuccessArgs> onSuccess;
    private SingleAction<LocalStartFailureArgs> onFailure;

    public void setDefaultVideoScale(LayoutScale value)
    {
        defaultVideoScale = value;
    }

    public void setDefaultVideoPreviewScale(LayoutScale value)
    {
        defaultVideoPreviewScale = value;
    }

    public void setDefaultVideoSource(Object value)
    {
        defaultVideoSource = value;
    }

    public SingleAction<LocalStartSuccessArgs> getOnSuccess()
    {
        return onSuccess;
    }

    public void setOnSuccess(SingleAction<LocalStartSuccessArgs> value)
    {
        onSuccess = value;
    }

    public SingleAction<LocalStartFailureArgs> getOnFailure()
    {
        return onFailure;
    }

    public void setOnFailure(SingleAction<LocalStartFailureArgs> value)
    {
        onFailure = value;
    }
}
