package fm.audio;

/**
 * Receives the log messages of an audio device wrapper.
 */
public interface LogEvent
{
    /**
     * Can be called from the capture thread as well as from the caller's thread.
     */
    void onDebugMessageLogged(String message);

    void onInfoMessageLogged(String message);

    void onWarnMessageLogged(String message);

    void onErrorMessageLogged(String message);

    void onFatalMessageLogged(String message);
}
