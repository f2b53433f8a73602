/*
 * Converts between Android Bitmaps and single-plane ARGB VideoBuffers by copying raw pixel bytes
 * through a ByteBuffer.
 */
package fm.icelink.webrtc;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

public class AndroidImageUtility
{
    public static VideoBuffer bitmapToBuffer(Bitmap bitmap)
    {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // rowBytes includes any row padding. For example, a 100x50 ARGB_8888 bitmap with 400-byte
        // rows gives 20000 bytes. The result is labelled ARGB without checking the bitmap's
        // config.
        ByteBuffer byteBuffer = ByteBuffer.allocate(bitmap.getRowBytes() * height);
        bitmap.copyPixelsToBuffer(byteBuffer);
        byteBuffer.rewind();
        byte[] data = new byte[byteBuffer.remaining()];
        byteBuffer.get(data);

        VideoFormat format = VideoFormat.ARGB;
        VideoBuffer videoBuffer = new VideoBuffer(width, height, new VideoPlane(data, 0, data.length), format);

        return videoBuffer;
    }

    public static Bitmap bufferToBitmap(VideoBuffer buffer)
    {
        int width = buffer.getWidth();
        int height = buffer.getHeight();
        VideoPlane plane = buffer.getPlane();
        byte[] data = plane.getData();
        int index = plane.getIndex();
        int length = plane.getLength();
        plane.getStride();

        if (buffer.getFormat() == VideoFormat.ARGB)
        {
            // Only ARGB buffers are converted, and any other format returns null. A plane longer
            // than 4*width*height makes put throw BufferOverflowException.
            ByteBuffer byteBuffer = ByteBuffer.allocate(4 * width * height);
            byteBuffer.put(data, index, length);
            byteBuffer.rewind();
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.copyPixelsFromBuffer(byteBuffer);
            return bitmap;
        }
        else
        {
            return null;
        }
    }
}
