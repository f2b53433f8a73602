/*
 * Runs the wrapped Runnable and records any Exception it throws for getFailure; when wait is set,
 * it afterward notifies sync so that a caller waiting on sync can continue.
 */
package fm.video;

/**
 * Runs a Runnable, keeps its failure, and when the caller waits, notifies the sync object after.
 */
public class UiThreadTask extends UiTask
{
    private Runnable runnable;
    private boolean wait;
    private Object sync;
    private Exception failure;

    public UiThreadTask(Runnable runnable, boolean wait, Object sync)
    {
        this.runnable = runnable;
        this.wait = wait;
        this.sync = sync;
    }

    @Override
    public void run()
    {
        try
        {
            runnable.run();
        }
        catch (Exception ex)
        {
            failure = ex;
        }
        finally
        {
            // The notify sits in finally so a waiting caller wakes even when the runnable throws.
            if (wait)
            {
                synchronized (sync)
                {
                    sync.notify();
                }
            }
        }
    }

    @Override
    public Exception getFailure()
    {
        return failure;
    }
}
