package fm.video;

/**
 * Work to run on the UI thread; keeps what it failed with.
 */
public abstract class UiTask implements Runnable
{
    /**
     * Read it after run returns; until then no failure is known.
     */
    public abstract Exception getFailure();
}
