// Stand-in for Adobe AIR's FREArray (see FREObject): an ActionScript Array.
package com.adobe.fre;

public class FREArray extends FREObject
{
    private FREArray(int length)
    {
        super(new FREObject[length]);
    }

    public static FREArray newArray(int numElements) throws Exception
    {
        return new FREArray(numElements);
    }

    public long getLength() throws Exception
    {
        return ((FREObject[])value).length;
    }

    public FREObject getObjectAt(long index) throws Exception
    {
        return ((FREObject[])value)[(int)index];
    }

    public void setObjectAt(long index, FREObject element) throws Exception
    {
        ((FREObject[])value)[(int)index] = element;
    }
}
