/*
 * Static helpers that turn an FREObject into a Java string, Java string and byte arrays into
 * FREArray values, and a slice of an FREByteArray into a new Java array. Byte contents are reached
 * only between acquire and release.
 */
package fm.icelink;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREByteArray;
import com.adobe.fre.FREObject;

/**
 * Converts between Java values and the ActionScript values of an Adobe AIR native extension.
 */
public abstract class AdobeUtil
{
    public static String toString(FREObject obj) throws Exception
    {
        // A null object gives null instead of a conversion call.
        return (obj == null) ? null : obj.getAsString();
    }

    public static <T> FREArray fromStrings(String[] values) throws Exception
    {
        FREArray array = FREArray.newArray(values.length);
        for (int i = 0; i < values.length; i++)
            array.setObjectAt(i, FREObject.newObject(values[i]));
        return array;
    }

    public static FREArray fromDatas(byte[][] datas) throws Exception
    {
        FREArray array = FREArray.newArray(datas.length);
        for (int i = 0; i < datas.length; i++)
        {
            FREByteArray byteArray = FREByteArray.newByteArray();
            // The length is set before acquire so the acquired buffer is large enough for the put
            // that follows.
            byteArray.setProperty("length", FREObject.newObject(datas[i].length));
            byteArray.acquire();
            byteArray.getBytes().put(datas[i]);
            byteArray.release();
            array.setObjectAt(i, byteArray);
        }
        return array;
    }

    public static byte[] toData(FREByteArray byteArray, int index, int length) throws Exception
    {
        byte[] data = new byte[length];
        byteArray.acquire();
        try
        {
            java.nio.ByteBuffer bytes = byteArray.getBytes();
            // Copies bytes index through index + length − 1; with index 4 and length 10 that is
            // bytes 4 to 13, and a short source throws instead of copying part of it.
            bytes.position(index);
            bytes.get(data, 0, length);
        }
        finally
        {
            // Released even when the copy throws.
            byteArray.release();
        }
        return data;
    }
}
