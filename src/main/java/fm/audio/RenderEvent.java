package fm.audio;

/**
 * Receives the log messages of an AndroidRenderer.
 */
public interface RenderEvent extends LogEvent
{
}
