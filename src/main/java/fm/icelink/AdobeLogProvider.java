package fm.icelink;

import com.adobe.fre.FREContext;

import java.util.ArrayList;

/**
 * Keeps the Adobe AIR extension contexts that are alive (registered while each exists).
 */
public abstract class AdobeLogProvider
{
    /**
     * Guarded by its own monitor, so contexts can be added and removed from any thread.
     */
    private static ArrayList<FREContext> contexts = new ArrayList<FREContext>();

    public static void addContext(FREContext context)
    {
        synchronized (contexts)
        {
            contexts.add(context);
        }
    }

    public static void removeContext(FREContext context)
    {
        synchronized (contexts)
        {
            // Removes one entry; a context added twice stays until it has been removed twice.
            contexts.remove(context);
        }
    }
}
