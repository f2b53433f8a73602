// Stand-in for Adobe AIR's FREContext (see FREObject): the native side of an extension context.
// The host runtime gives it the app's activity (setActivity) and takes the status events it
// dispatches (getStatusEvents) and the data it hands back (getActionScriptData).
package com.adobe.fre;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Map;

public abstract class FREContext
{
    private static Activity activity;
    private ArrayList<String[]> statusEvents = new ArrayList<String[]>();
    private FREObject actionScriptData;

    public abstract Map<String, FREFunction> getFunctions();

    public abstract void dispose();

    public static void setActivity(Activity value)
    {
        activity = value;
    }

    public Activity getActivity()
    {
        return activity;
    }

    public synchronized void dispatchStatusEventAsync(String code, String level)
    {
        // Only queues the pair here, unlike AIR, which delivers it to ActionScript as a
        // StatusEvent on the extension context.
        statusEvents.add(new String[] { code, level });
    }

    /**
     * Takes the status events dispatched so far, as {code, level} pairs.
     */
    public synchronized String[][] getStatusEvents()
    {
        String[][] events = statusEvents.toArray(new String[0][]);
        statusEvents.clear();
        return events;
    }

    public FREObject getActionScriptData() throws Exception
    {
        return actionScriptData;
    }

    public void setActionScriptData(FREObject value) throws Exception
    {
        actionScriptData = value;
    }
}
