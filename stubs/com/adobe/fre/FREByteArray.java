// Stand-in for Adobe AIR's FREByteArray (see FREObject): an ActionScript ByteArray, whose bytes
// are reachable between acquire() and release(); setting its "length" property resizes it.
package com.adobe.fre;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class FREByteArray extends FREObject
{
    private boolean acquired;

    private FREByteArray()
    {
        super(new byte[0]);
    }

    public static FREByteArray newByteArray() throws Exception
    {
        return new FREByteArray();
    }

    @Override
    public void setProperty(String name, FREObject property) throws Exception
    {
        if (name.equals("length"))
            value = Arrays.copyOf((byte[])value, property.getAsInt());
        else
            super.setProperty(name, property);
    }

    public void acquire() throws Exception
    {
        acquired = true;
    }

    public long getLength() throws Exception
    {
        return ((byte[])value).length;
    }

    public ByteBuffer getBytes() throws Exception
    {
        if (!acquired)
            throw new IllegalStateException("The byte array is not acquired.");
        return ByteBuffer.wrap((byte[])value);
    }

    public void release() throws Exception
    {
        acquired = false;
    }
}
