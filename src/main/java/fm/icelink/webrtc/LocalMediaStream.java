/*
 * Extends MediaStream with the capture providers and render factories for local media. initialize
 * runs its callback at once and sets no state. start handles each kind that was asked for: it
 * initializes the provider with the device and format from the arguments, wraps it in a local
 * track, adds the track and starts capture. It then reports through the success or failure
 * callback in the arguments. end drops the render factories and stops every track through the base
 * class, and start also calls it on any failure.
 */
package fm.icelink.webrtc;

import fm.NullableInteger;
import fm.SingleAction;
import fm.SingleFunction;

/**
 * The local media: the capture providers whose tracks are sent to peers, and the factories that
 * make a render provider for each peer's media.
 */
public class LocalMediaStream extends MediaStream
{
    private AudioCaptureProvider audioCaptureProvider;
    private VideoCaptureProvider videoCaptureProvider;
    private SingleFunction<CreateAudioRenderProviderArgs, AudioRenderProvider> createAudioRenderProvider;
    private SingleFunction<CreateVideoRenderProviderArgs, VideoRenderProvider> createVideoRenderProvider;
    private LayoutScale defaultVideoScale;
    private LayoutScale defaultVideoPreviewScale;
    private Object defaultVideoSource;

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

    /**
     * Gets the factory for the render providers of peers' audio, or null once the stream has ended.
     */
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

    public void setDefaultVideoScale(LayoutScale value)
    {
        defaultVideoScale = value;
    }

    public void setDefaultVideoPreviewScale(LayoutScale value)
    {
        defaultVideoPreviewScale = value;
    }

    public void setDefaultVideoSource(Object value)
    {
        defaultVideoSource = value;
    }

    /**
     * Prepares the stream; nothing needs preparing on this platform, so the callback runs at once.
     */
    public void initialize(SingleAction<LocalMediaStream> onComplete)
    {
        onComplete.invoke(this);
    }

    /**
     * Starts the capture providers asked for, each as a track of this stream.
     */
    public void start(LocalStartArgs args)
    {
        try
        {
            if (args.getAudio())
            {
                if (audioCaptureProvider == null)
                    throw new Exception("No audio capture provider is set.");
                // The device number goes through deviceNumber, so a negative number asks for no
                // particular device.
                audioCaptureProvider.initializeInternal(new AudioCaptureInitializeArgs(deviceNumber(args.getAudioDeviceNumber())));
                // The track is made, and so subscribed to the provider's frames, before capture
                // starts, so the first captured frame already reaches the stream.
                addAudioTrack(MediaStreamTrack.fromAudioCapture(audioCaptureProvider, true));
                // A false return becomes an exception, so it takes the same cleanup path as a
                // missing provider.
                if (!audioCaptureProvider.startInternal())
                    throw new Exception("Could not start audio capture.");
            }
            if (args.getVideo())
            {
                if (videoCaptureProvider == null)
                    throw new Exception("No video capture provider is set.");
                // Width, height and frame rate are passed on as given; only the device number is
                // converted.
                videoCaptureProvider.initializeInternal(new VideoCaptureInitializeArgs(deviceNumber(args.getVideoDeviceNumber()), args.getVideoWidth(), args.getVideoHeight(), args.getVideoFrameRate()));
                addVideoTrack(MediaStreamTrack.fromVideoCapture(videoCaptureProvider, true));
                if (!videoCaptureProvider.startInternal())
                    throw new Exception("Could not start video capture.");
            }
        }
        catch (Exception ex)
        {
            // end stops any track added before the failure, such as audio that started before
            // video capture failed, and clears the render factories.
            end();
            if (args.getOnFailure() != null)
            {
                LocalStartFailureArgs failureArgs = new LocalStartFailureArgs();
                copy(args, failureArgs);
                failureArgs.setLocalStream(this);
                failureArgs.setException(ex);
                args.getOnFailure().invoke(failureArgs);
            }
            // Returning here keeps onSuccess from running after a failure; with no onFailure set,
            // the failure is reported to no one.
            return;
        }

        if (args.getOnSuccess() != null)
        {
            LocalStartSuccessArgs successArgs = new LocalStartSuccessArgs();
            copy(args, successArgs);
            successArgs.setLocalStream(this);
            args.getOnSuccess().invoke(successArgs);
        }
    }

    /**
     * Maps a negative number to an empty NullableInteger and keeps zero and above: -1 gives none,
     * and 0 gives device 0.
     */
    private static NullableInteger deviceNumber(int deviceNumber)
    {
        return (deviceNumber < 0) ? new NullableInteger() : new NullableInteger(deviceNumber);
    }

    /**
     * Copies the seven fields of BaseMediaArgs, so the callback sees the same flags, devices and
     * video format that were asked for.
     */
    private static void copy(BaseMediaArgs from, BaseMediaArgs to)
    {
        to.setAudio(from.getAudio());
        to.setAudioDeviceNumber(from.getAudioDeviceNumber());
        to.setVideo(from.getVideo());
        to.setVideoDeviceNumber(from.getVideoDeviceNumber());
        to.setVideoWidth(from.getVideoWidth());
        to.setVideoHeight(from.getVideoHeight());
        to.setVideoFrameRate(from.getVideoFrameRate());
    }

    /**
     * Ends the stream: stops the providers; new peer links get no render providers after this.
     */
    @Override
    public void end()
    {
        // The factories are cleared before the tracks stop, so a caller that reads them while end
        // runs already gets null.
        createAudioRenderProvider = null;
        createVideoRenderProvider = null;
        super.end();
    }
}
