/*
 * Bridges an Adobe AIR native-extension context to Android audio playback. ActionScript passes
 * PCMU-encoded packets to "renderInternal", which slices each one out of a byte array and decodes
 * it with a PCMU decoder. The decoded audio then goes to an AndroidAudioRenderProvider. The other
 * two registered functions forward initialization and destruction to that provider, and every
 * function logs exceptions and returns null.
 */
package fm.icelink.webrtc;

import com.adobe.fre.FREByteArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import fm.Log;
import fm.icelink.AdobeLogProvider;
import fm.icelink.AdobeUtil;

import java.util.HashMap;
import java.util.Map;

public class AdobeAudioRenderProvider extends FREContext
{
    AndroidAudioRenderProvider provider;
    PcmuCodec codec;

    public AdobeAudioRenderProvider()
    {
        AdobeLogProvider.addContext(this);

        codec = new PcmuCodec();

        try
        {
            // On failure the error is logged and the context is still built; RenderInternal then
            // catches decode errors one packet at a time.
            codec.initialize(CodecUsage.Decoder, null, null, null, null, "PCMU", 8000, 1);
        }
        catch (Exception ex)
        {
            Log.error("Could not initialize PCMU codec for Adobe native audio render.", ex);
        }

        provider = new AndroidAudioRenderProvider();
    }

	public void dispose()
	{
        // The render provider is released through the destroyInternal function rather than here.
        codec.destroyInternal();
        
		AdobeLogProvider.removeContext(this);
	}

	public Map getFunctions()
	{
		Map functions = new HashMap();
        functions.put("initializeInternal", new InitializeInternal());
        functions.put("destroyInternal", new DestroyInternal());
        functions.put("renderInternal", new RenderInternal());
        return functions;
	}

    class InitializeInternal implements FREFunction
    {
        public FREObject call(FREContext context, FREObject[] args)
        {
            FREObject result = null;
            try
            {
                AudioRenderInitializeArgs initializeArgs = AudioRenderInitializeArgs.fromJson(AdobeUtil.toString(args[0]));
                provider.initializeInternal(initializeArgs);
            }
            catch (Exception ex)
            {
                Log.error("Could not call AndroidAudioRenderProvider.initializeInternal.", ex);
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
                Log.error("Could not call AndroidAudioRenderProvider.destroyInternal.", ex);
            }
            return result;
        }
    }

    class RenderInternal implements FREFunction
    {
        public FREObject call(FREContext context, FREObject[] args)
        {
            try
            {
                // args[0] is the ActionScript ByteArray, and args[1] and args[2] are passed to
                // AdobeUtil.toData as the packet's index and length within it. Any cast, read,
                // decode or render failure is logged and that packet is dropped.
                FREByteArray frameObj = (FREByteArray)args[0];
                int frameIndex = args[1].getAsInt();
                int frameLength = args[2].getAsInt();
                byte[] frameData = AdobeUtil.toData(frameObj, frameIndex, frameLength);
                fm.icelink.webrtc.AudioBuffer frame = codec.decodeInternal(frameData);
                provider.renderInternal(frame);
            }
            catch (Exception ex)
            {
                Log.error("Could not call AndroidAudioRenderProvider.renderInternal.", ex);
            }
            return null;
        }
    }
}
