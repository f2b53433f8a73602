package fm.video;

/**
 * Receives the messages of an AndroidOpenGLRenderer.
 */
public interface RenderEvent
{
    /**
     * Unlike CaptureEvent, this carries only error messages.
     */
    void onErrorMessageLogged(String message);
}
