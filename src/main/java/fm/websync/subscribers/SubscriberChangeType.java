/*
 * Enumerates the two kinds of subscriber change, Subscribe as 1 and Unsubscribe as 2, and maps an
 * integer back to its constant.
 */
package fm.websync.subscribers;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * An enumeration representing the type of a subscriber change.
 */
public enum SubscriberChangeType
{
	/** Indicates a subscribe change. */
	Subscribe (1),
	
	/** Indiciates an unsubscribe change. */
	Unsubscribe (2);
	
	private SubscriberChangeType(int assignedValue)
	{
	    this.assignedValue = assignedValue;
	}
	
	private final int assignedValue;
	
	public int getAssignedValue()
	{
		return assignedValue;
	}
	
	private static final Map lookupByValue = new HashMap<Integer, SubscriberChangeType>();
	 
	/**
	 * Runs after both constants exist and fills lookupByValue from each of them.
	 */
	static 
	{
	    for(SubscriberChangeType subscriberChangeType : EnumSet.allOf(SubscriberChangeType.class))
	    {
	         lookupByValue.put(subscriberChangeType.getAssignedValue(), subscriberChangeType);
	    }
	}
	
	/**
	 * getByAssignedValue(2) returns Unsubscribe; an unlisted value such as 3 returns null.
	 */
	public static SubscriberChangeType getByAssignedValue(int assignedValue)
	{
		return (SubscriberChangeType)lookupByValue.get(assignedValue);
	}
}
