/*
 * Bridges Android microphone capture to an Adobe AIR native-extension context. An anonymous
 * AndroidAudioCaptureProvider subclass receives captured frames, encodes each with a PCMU encoder
 * and appends the encoded packets to a lock-guarded queue. After each push it sends a
 * "raiseFrames" status event whose code is the number of packets just queued. The "getFrames"
 * function pops packets from that queue and hands them back as the context's ActionScript data.
 * The other registered functions forward lifecycle and query calls to the wrapped provider; each
 * logs any exception and returns null in its place.
 */
package fm.icelink.webrtc;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import fm.Log;
import fm.icelink.AdobeLogProvider;
import fm.icelink.AdobeUtil;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

public class AdobeAudioCaptureProvider extends FREContext
{
    /**
     * Encoded packets waiting for getFrames. The capture callback fills the queue and the
     * extension call drains it, so every access goes through framesQueueLock.
     */
    private Queue framesQueue = new LinkedList();
    private Object framesQueueLock = new Object();

    AndroidAudioCaptureProvider provider;
    PcmuCodec codec;

    public AdobeAudioCaptureProvider()
    {
        AdobeLogProvider.addContext(this);

        codec = new PcmuCodec();

        try
        {
            // If initialization throws, the error is logged and construction continues. Later
            // encodeInternal calls may then fail, and raiseFrame catches that and drops the frame.
            codec.initialize(CodecUsage.Encoder, null, null, null, null, "PCMU", 8000, 1);
        }
        catch (Exception ex)
        {
            Log.error("Could not initialize PCMU codec for Adobe native audio capture.", ex);
        }

        // The provider is built with the application context of the AIR activity that hosts this
        // extension context.
        provider = new AndroidAudioCaptureProvider(this.getActivity().getApplicationContext())
        {
            @Override
            public void raiseFrame(fm.icelink.webrtc.AudioBuffer frame, String[] deviceNames)
            {
                // Muted frames are silenced here but are still encoded and queued rather than
                // dropped.
                if (provider.getIsMuted()) frame.mute();

                byte[][] frames = null;
                try
                {
                    frames = codec.encodeInternal(frame);
                }
                catch (Exception ex)
                {
                    Log.error("Could not encode audio frame from Adobe native audio capture.", ex);
                }
                // Nothing is queued or announced when encoding threw or produced no packets, so
                // every event reports at least one packet.
                if (frames == null || frames.length == 0) return;

                pushFrames(frames);
                // The event code is the packet count as text, e.g. "2" after two packets. The
                // queue is FIFO, so getFrames pops the oldest packets first, including any left
                // from earlier pushes.
                dispatchStatusEventAsync("raiseFrames", Integer.toString(frames.length));
            }
        };
    }

	public void dispose()
	{
        // The wrapped provider is released separately, through the destroyInternal function.
        codec.destroyInternal();
        
		AdobeLogProvider.removeContext(this);
	}

	public Map getFunctions()
	{
		// Keys are the names ActionScript uses to call into the extension. Each maps to an inner
		// class that uses this context's provider and queue.
		Map functions = new HashMap();
        functions.put("initializeInternal", new InitializeInternal());
        functions.put("destroyInternal", new DestroyInternal());
        functions.put("startInternal", new StartInternal());
        functions.put("stopInternal", new StopInternal());
        functions.put("getDeviceNames", new GetDeviceNames());
        functions.put("getLabel", new GetLabel());
        functions.put("getFrames", new GetFrames());
        return functions;
	}

    final void pushFrames(byte[][] frames)
    {
        synchronized(framesQueueLock)
        {
            for (byte[] frame : frames)
            {
                framesQueue.add(frame);
            }
        }
    }

    /**
     * count must not exceed the number of queued packets, because LinkedList.remove throws
     * NoSuchElementException on an empty queue. Packets already removed in that call are not put
     * back. A count of 0 returns an empty array, and a negative count throws
     * NegativeArraySizeException.
     */
    final byte[][] popFrames(int count)
    {
        byte[][] frames = new byte[count][];
        synchronized(framesQueueLock)
        {
            for (int n = 0; n < count; n++)
            {
                frames[n] = (byte[])framesQueue.remove();
            }
        }
        return frames;
    }

    class InitializeInternal implements FREFunction
    {
        public FREObject call(FREContext context, FREObject[] args)
        {
            FREObject result = null;
            try
            {
                // args[0] carries the initialize arguments as a JSON string.
                AudioCaptureInitializeArgs initializeArgs = AudioCaptureInitializeArgs.fromJson(AdobeUtil.toString(args[0]));
                provider.initializeInternal(initializeArgs);
            }
            catch (Exception ex)
            {
                Log.error("Could not call AndroidAudioCaptureProvider.initializeInternal.", ex);
            }
            return result;
        }
    }

    class DestroyInternal implements FREFunction
    {
        public FREObject call(FREContext context, FREObject[] args)
        {
            FREObject result = null;
            try
            {
                provider.destroyInternal();
            }
            catch (Exception ex)
            {
                Log.error("Could not call AndroidAudioCaptureProvider.destroyInternal.", ex);
            }
            return result;
        }
    }

    class StartInternal implements FREFunction
    {
        public FREObject call(FREContext context, FREObject[] args)
        {
            FREObject result = null;
            try
            {
                // The boolean start result is wrapped for ActionScript; if the call throws, null
                // is returned instead.
                result = FREObject.newObject(provider.startInternal());
            }
            catch (Exception ex)
            {
                Log.error("Could not call AndroidAudioCaptureProvider.startInternal.", ex);
            }
            return result;
        }
    }

    class StopInternal implements FREFunction
    {
        public FREObject call(FREContext context, FREObject[] args)
        {
            FREObject result = null;
            try
            {
                provider.stopInternal();
            }
            catch (Exception ex)
            {
                Log.error("Could not call AndroidAudioCaptureProvider.stopInternal.", ex);
            }
            return result;
        }
    }

    class GetDeviceNames implements FREFunction
    {
        public FREObject call(FREContext context, FREObject[] args)
        {
            FREObject result = null;
            try
            {
                result = AdobeUtil.<String>fromStrings(provider.getDeviceNames());
            }
            catch (Exception ex)
            {
                Log.error("Could not call AndroidAudioCaptureProvider.getDeviceNames.", ex);
            }
            return result;
        }
    }

    class GetLabel implements FREFunction
    {
        public FREObject call(FREContext context, FREObject[] args)
        {
            FREObject result = null;
            try
            {
                result = FREObject.newObject(provider.getLabel());
            }
            catch (Exception ex)
            {
                Log.error("Could not call AndroidAudioCaptureProvider.getLabel.", ex);
            }
            return result;
        }
    }

    class GetFrames implements FREFunction
    {
        public FREObject call(FREContext context, FREObject[] args)
        {
            FREObject result = null;
            try
            {
                // Popped packets are delivered through setActionScriptData, not through the return
                // value, which stays null. If count exceeds the queued packets, the exception is
                // logged and no data is set.
                int count = args[0].getAsInt();
                byte[][] frames = popFrames(count);
                context.setActionScriptData(AdobeUtil.fromDatas(frames));
            }
            catch (Exception ex)
            {
                Log.error("Could not call AndroidAudioCaptureProvider.getFrames.", ex);
            }
            return result;
        }
    }
}
