package fm.icelink.webrtc;

import fm.SingleFunction;

/**
 * The providers used where the caller sets none. On Android, capture needs a Context, so there is
 * no default audio or video capture provider (pass an AndroidAudioCaptureProvider); audio is
 * rendered with AndroidAudioRenderProvider, and there is no default video renderer.
 */
public abstract class DefaultProviders
{
    public static boolean isMobile()
    {
        return true;
    }

    public static AudioCaptureProvider getAudioCaptureProvider()
    {
        return null;
    }

    public static SingleFunction<CreateAudioRenderProviderArgs, AudioRenderProvider> getCreateAudioRenderProvider()
    {
        return new SingleFunction<CreateAudioRenderProviderArgs, AudioRenderProvider>()
        {
            public AudioRenderProvider invoke(CreateAudioRenderProviderArgs args)
            {
                // A new provider on every call, so each peer link gets its own instance; the args
                // are not used.
                return new AndroidAudioRenderProvider();
            }
        };
    }

    public static VideoCaptureProvider getVideoCaptureProvider(LayoutScale previewScale)
    {
        return null;
    }

    public static SingleFunction<CreateVideoRenderProviderArgs, VideoRenderProvider> getCreateVideoRenderProvider(LayoutScale scale)
    {
        // Returns null instead of a function, so callers must check before invoking it.
        return null;
    }
}
