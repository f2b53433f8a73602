// Stand-in for the media engine's JPEG video codec (RFC 2435). It sends each frame's first plane
// as it is, after a 5-byte header (format, width, height), so video can be carried and tested
// without an image coder.
package fm.icelink.webrtc;

import fm.Binary;

public class JpegCodec extends VideoCodec
{
    @Override
    protected byte[] encode(VideoBuffer frame, boolean keyFrame)
    {
        VideoPlane plane = frame.getPlane();
        byte[] encoded = new byte[5 + plane.getLength()];
        encoded[0] = (byte)frame.getFormat().ordinal();
        System.arraycopy(Binary.toBytes16(frame.getWidth(), false), 0, encoded, 1, 2);
        System.arraycopy(Binary.toBytes16(frame.getHeight(), false), 0, encoded, 3, 2);
        System.arraycopy(plane.getData(), plane.getIndex(), encoded, 5, plane.getLength());
        return encoded;
    }

    @Override
    protected VideoBuffer decode(byte[] frame)
    {
        if (frame.length < 5 || frame[0] < 0 || frame[0] >= VideoFormat.values().length)
            return null;
        return new VideoBuffer(Binary.fromBytes16(frame, 1, false), Binary.fromBytes16(frame, 3, false),
            new VideoPlane(frame, 5, frame.length - 5), VideoFormat.values()[frame[0]]);
    }
}
