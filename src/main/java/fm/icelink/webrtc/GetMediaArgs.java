/*
 * Holds one request for local media: the audio and video flags, the capture providers, the
 * factories that make a render provider per peer, the default video scales and source, and three
 * callbacks. The provider, factory and scale fields have the same types as those LocalMediaStream
 * keeps, and the callbacks take this package's success, failure and completion argument types.
 * Every field is a plain reference with no checks, so any of them may be null when read.
 */
package fm.icelink.webrtc;

import fm.SingleAction;
import fm.SingleFunction;

/**
 * Arguments for getting local media (UserMedia.getMedia). Providers left unset are filled from DefaultProviders.
 */
public class GetMediaArgs extends BaseMediaArgs
{
    /**
     * Each provider and factory is null until its setter runs, and no default is filled in by this
     * class.
     */
    private AudioCaptureProvider audioCaptureProvider;
    private VideoCaptureProvider videoCaptureProvider;
    private SingleFunction<CreateAudioRenderProviderArgs, AudioRenderProvider> createAudioRenderProvider;
    private SingleFunction<CreateVideoRenderProviderArgs, VideoRenderProvider> createVideoRenderProvider;
    /**
     * Both scales start as Contain, and defaultVideoSource starts as null.
     */
    private LayoutScale defaultVideoScale = LayoutScale.Contain;
    private LayoutScale defaultVideoPreviewScale = LayoutScale.Contain;
    private Object defaultVideoSource;
    /**
     * Each callback is null until its setter runs.
     */
    private SingleAction<GetMediaSuccessArgs> onSuccess;
    private SingleAction<GetMediaFailureArgs> onFailure;
    private SingleAction<GetMediaCompleteArgs> onComplete;

    /**
     * The flags go through the base class setters, so getAudio and getVideo read them back.
     */
    public GetMediaArgs(boolean audio, boolean video)
    {
        setAudio(audio);
        setVideo(video);
    }

    public AudioCaptureProvider getAudioCaptureProvider()
    {
        return audioCaptureProvider;
    }

    public void setAudioCaptureProvider(AudioCaptureProvider value)
    {
        audioCaptureProvider = value;
    }

    public VideoCaptureProvider getVideoCaptureProvider()
    {
        return videoCaptureProvider;
    }

    public void setVideoCaptureProvider(VideoCaptureProvider value)
    {
        videoCaptureProvider = value;
    }

    public SingleFunction<CreateAudioRenderProviderArgs, AudioRenderProvider> getCreateAudioRenderProvider()
    {
        return createAudioRenderProvider;
    }

    public void setCreateAudioRenderProvider(SingleFunction<CreateAudioRenderProviderArgs, AudioRenderProvider> value)
    {
        createAudioRenderProvider = value;
    }

    public SingleFunction<CreateVideoRenderProviderArgs, VideoRenderProvider> getCreateVideoRenderProvider()
    {
        return createVideoRenderProvider;
    }

    public void setCreateVideoRenderProvider(SingleFunction<CreateVideoRenderProviderArgs, VideoRenderProvider> value)
    {
        createVideoRenderProvider = value;
    }

    public LayoutScale getDefaultVideoScale()
    {
        return defaultVideoScale;
    }

    public LayoutScale getDefaultVideoPreviewScale()
    {
        return defaultVideoPreviewScale;
    }

    public Object getDefaultVideoSource()
    {
        return defaultVideoSource;
    }

    public SingleAction<GetMediaSuccessArgs> getOnSuccess()
    {
        return onSuccess;
    }

    public void setOnSuccess(SingleAction<GetMediaSuccessArgs> value)
    {
        onSuccess = value;
    }

    public SingleAction<GetMediaFailureArgs> getOnFailure()
    {
        return onFailure;
    }

    public void setOnFailure(SingleAction<GetMediaFailureArgs> value)
    {
        onFailure = value;
    }

    public SingleAction<GetMediaCompleteArgs> getOnComplete()
    {
        return onComplete;
    }

    public void setOnComplete(SingleAction<GetMediaCompleteArgs> value)
    {
        onComplete = value;
    }
}
