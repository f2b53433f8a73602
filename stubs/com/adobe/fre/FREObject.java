// Stand-in for Adobe AIR's native extension API (com.adobe.fre, part of the AIR runtime, not
// published as a library): an ActionScript value held as a Java value, with named properties.
package com.adobe.fre;

import java.util.HashMap;

public class FREObject
{
    Object value;
    private HashMap<String, FREObject> properties = new HashMap<String, FREObject>();

    FREObject(Object value)
    {
        this.value = value;
    }

    public static FREObject newObject(boolean value) throws Exception
    {
        return new FREObject(value);
    }

    public static FREObject newObject(int value) throws Exception
    {
        return new FREObject(value);
    }

    public static FREObject newObject(String value) throws Exception
    {
        return new FREObject(value);
    }

    public int getAsInt() throws Exception
    {
        // A wrong type throws IllegalStateException in this stub, unlike AIR, which throws
        // FRETypeMismatchException.
        if (!(value instanceof Integer))
            throw new IllegalStateException("Not an int.");
        return (Integer)value;
    }

    public boolean getAsBool() throws Exception
    {
        if (!(value instanceof Boolean))
            throw new IllegalStateException("Not a Boolean.");
        return (Boolean)value;
    }

    public String getAsString() throws Exception
    {
        if (!(value instanceof String))
            throw new IllegalStateException("Not a String.");
        return (String)value;
    }

    public FREObject getProperty(String name) throws Exception
    {
        return properties.get(name);
    }

    public void setProperty(String name, FREObject value) throws Exception
    {
        properties.put(name, value);
    }
}
