/*
 * Requests local media by driving a LocalMediaStream through initialize and start. getMedia
 * validates the arguments, fills in default providers, creates a stream and stores the
 * GetMediaArgs on it under a fixed dynamic key. The initialize callback runs
 * onLocalStreamInitialize, which copies the request into LocalStartArgs and starts the stream. The
 * start callbacks fetch the GetMediaArgs back by that key, raise onSuccess or onFailure followed
 * by onComplete, then remove the key. Exceptions thrown inside these callbacks are caught and
 * discarded.
 */
package fm.icelink.webrtc;

import fm.Global;
import fm.SingleAction;

/**
 * Core user media handling.
 */
public class UserMedia {

    // keys on the stream that we can fetch our stuff from again later
    private static String _getMediaArgsKey = "fm.icelink.webrtc.usermedia.getmediaargs";

    /**
     * Gets a list of available audio devices.
     *
     * @param audioCaptureProvider The audio capture provider.
     * @return List of available audio devices.
     */
    public static String[] getAudioDeviceNames(AudioCaptureProvider audioCaptureProvider) {
        // A null provider gives an empty array here instead of an exception.
        if (audioCaptureProvider == null) {
            return new String[0];
        }
        return audioCaptureProvider.getDeviceNames();
    }

    /**
     * Gets a list of available audio devices.
     *
     * @return List of available audio devices.
     */
    public static String[] getAudioDeviceNames() {
        // The platform default may be null, in which case the overload returns an empty array.
        return UserMedia.getAudioDeviceNames(
                DefaultProviders.getAudioCaptureProvider());
    }

    /**
     * Requests access to the user's local media.
     *
     * @param getMediaArgs A structure containing information on how to perform and handle the results.
     */
    public static void getMedia(GetMediaArgs getMediaArgs) throws Exception {
        // Argument problems are thrown here synchronously; failures of the stream start are
        // reported through onFailure instead.
        if (getMediaArgs == null) {
            throw new Exception("getMediaArgs cannot be null.");
        }

        // A capture provider is required only when audio is requested; if neither the caller nor
        // the platform default supplies one, getMedia throws before any stream is created.
        if (getMediaArgs.getAudio()) {
            if (getMediaArgs.getAudioCaptureProvider() == null) {
                getMediaArgs.setAudioCaptureProvider(
                        DefaultProviders.getAudioCaptureProvider());
            }
            if (getMediaArgs.getAudioCaptureProvider() == null) {
                throw new Exception("AudioCaptureProvider must be set to capture audio media (no default exists for this platform).");
            }
        }

        // Render provider factories are defaulted whether or not audio or video capture is
        // requested.
        if (getMediaArgs.getCreateAudioRenderProvider() == null) {
            getMediaArgs.setCreateAudioRenderProvider(
                    DefaultProviders.getCreateAudioRenderProvider());
        }

        // Same rule as audio, with the default video provider built for the requested preview
        // scale.
        if (getMediaArgs.getVideo()) {
            if (getMediaArgs.getVideoCaptureProvider() == null) {
                getMediaArgs.setVideoCaptureProvider(
                        DefaultProviders.getVideoCaptureProvider(getMediaArgs.getDefaultVideoPreviewScale())
                );
            }
            if (getMediaArgs.getVideoCaptureProvider() == null) {
                throw new Exception("VideoCaptureProvider must be set to capture video media (no default exists for this platform).");
            }
        }

        if (getMediaArgs.getCreateVideoRenderProvider() == null) {
            getMediaArgs.setCreateVideoRenderProvider(
                    DefaultProviders.getCreateVideoRenderProvider(getMediaArgs.getDefaultVideoScale()));
        }

        // initialize a new local stream
        LocalMediaStream localStream = new LocalMediaStream();
        localStream.setAudioCaptureProvider(getMediaArgs.getAudioCaptureProvider());
        localStream.setVideoCaptureProvider(getMediaArgs.getVideoCaptureProvider());
        localStream.setCreateAudioRenderProvider(getMediaArgs.getCreateAudioRenderProvider());
        localStream.setCreateVideoRenderProvider(getMediaArgs.getCreateVideoRenderProvider());
        localStream.setDefaultVideoScale(getMediaArgs.getDefaultVideoScale());
        localStream.setDefaultVideoPreviewScale(getMediaArgs.getDefaultVideoPreviewScale());
        localStream.setDefaultVideoSource(getMediaArgs.getDefaultVideoSource());
        // The callbacks below receive only the stream or event args, so they recover the request
        // from the stream through this key.
        localStream.setDynamicValue(_getMediaArgsKey, getMediaArgs);

        // initialize the stream and ask for access to the user's local media
        localStream.initialize(new SingleAction<LocalMediaStream>() {
            public void invoke(LocalMediaStream localStream) {
                try {
                    onLocalStreamInitialize(localStream);
                }
                catch (Exception ex) {
                    // ignored
                }
            }
        });
    }

    /**
     * Gets a list of available video devices.
     *
     * @param videoCaptureProvider The video capture provider.
     * @return List of available video devices.
     */
    public static String[] getVideoDeviceNames(VideoCaptureProvider videoCaptureProvider) {
        if (videoCaptureProvider == null) {
            return new String[0];
        }
        return videoCaptureProvider.getDeviceNames();
    }

    /**
     * Gets a list of available video devices.
     *
     * @return List of available video devices.
     */
    public static String[] getVideoDeviceNames() {
        // Builds a default provider with LayoutScale.Contain just to list its device names.
        return UserMedia.getVideoDeviceNames(
                DefaultProviders.getVideoCaptureProvider(LayoutScale.Contain));
    }

    /**
     * Raises failure before complete; the key is removed only after both callbacks have run.
     */
    static void localStreamStartFailure(LocalStartFailureArgs localStartFailureArgs) {
        GetMediaArgs getMediaArgs = Global.tryCast(
                localStartFailureArgs.getLocalStream().getDynamicValue(_getMediaArgsKey),
                GetMediaArgs.class
        );
        raiseGetMediaFailure(
                getMediaArgs,
                localStartFailureArgs.getException()
        );
        // getUserMedia does NOT succeed if the local stream start fails!
        raiseGetMediaComplete(getMediaArgs);
        localStartFailureArgs.getLocalStream().unsetDynamicValue(_getMediaArgsKey);
    }

    /**
     * Same order as the failure path: success, then complete, then the key is removed.
     */
    static void localStreamStartSuccess(LocalStartSuccessArgs localStartSuccessArgs) {
        GetMediaArgs getMediaArgs = Global.tryCast(
                localStartSuccessArgs.getLocalStream().getDynamicValue(_getMediaArgsKey),
                GetMediaArgs.class
        );
        raiseGetMediaSuccess(
                getMediaArgs,
                localStartSuccessArgs.getLocalStream()
        );
        raiseGetMediaComplete(getMediaArgs);
        localStartSuccessArgs.getLocalStream().unsetDynamicValue(_getMediaArgsKey);
    }

    /**
     * Precondition: the stream carries the GetMediaArgs stored by getMedia. The request's flags,
     * device numbers, frame size and rate, scales and source are copied into LocalStartArgs, with
     * handlers for both outcomes.
     */
    static void onLocalStreamInitialize(LocalMediaStream localStream) throws Exception {
        GetMediaArgs getMediaArgs = Global.tryCast(
                localStream.getDynamicValue(_getMediaArgsKey),
                GetMediaArgs.class
        );

        LocalStartArgs localStartArgs = new LocalStartArgs();

        localStartArgs.setAudio(getMediaArgs.getAudio());
        localStartArgs.setAudioDeviceNumber(getMediaArgs.getAudioDeviceNumber());
        localStartArgs.setVideo(getMediaArgs.getVideo());
        localStartArgs.setVideoDeviceNumber(getMediaArgs.getVideoDeviceNumber());
        localStartArgs.setVideoFrameRate(getMediaArgs.getVideoFrameRate());
        localStartArgs.setVideoHeight(getMediaArgs.getVideoHeight());
        localStartArgs.setVideoWidth(getMediaArgs.getVideoWidth());
        localStartArgs.setDefaultVideoScale(getMediaArgs.getDefaultVideoScale());
        localStartArgs.setDefaultVideoPreviewScale(getMediaArgs.getDefaultVideoPreviewScale());
        localStartArgs.setDefaultVideoSource(getMediaArgs.getDefaultVideoSource());

        // Each handler is wrapped so that exceptions from the user callbacks do not leave the
        // action.
        localStartArgs.setOnSuccess(new SingleAction<LocalStartSuccessArgs>() {
            public void invoke(LocalStartSuccessArgs localStartSuccessArgs) {
                try {
                    localStreamStartSuccess(localStartSuccessArgs);
                }
                catch (Exception ex) {
                    // ignored
                }
            }
        });

        localStartArgs.setOnFailure(new SingleAction<LocalStartFailureArgs>() {
            public void invoke(LocalStartFailureArgs localStartFailureArgs) {
                try {
                    localStreamStartFailure(localStartFailureArgs);
                }
                catch (Exception ex) {
                    // ignored
                }
            }
        });

        // The outcome is reported through the two actions set above.
        localStream.start(localStartArgs);
    }

    /**
     * Each raise method does nothing when its callback is unset; otherwise it copies the request
     * fields, including the caller's dynamic properties, into a new event object.
     */
    private static void raiseGetMediaComplete(GetMediaArgs getMediaArgs) {
        if (getMediaArgs.getOnComplete() != null) {
            GetMediaCompleteArgs e = new GetMediaCompleteArgs();
            e.setDynamicProperties(getMediaArgs.getDynamicProperties());
            e.setAudio(getMediaArgs.getAudio());
            e.setAudioDeviceNumber(getMediaArgs.getAudioDeviceNumber());
            e.setVideo(getMediaArgs.getVideo());
            e.setVideoDeviceNumber(getMediaArgs.getVideoDeviceNumber());
            e.setVideoFrameRate(getMediaArgs.getVideoFrameRate());
            e.setVideoHeight(getMediaArgs.getVideoHeight());
            e.setVideoWidth(getMediaArgs.getVideoWidth());
            getMediaArgs.getOnComplete().invoke(e);
        }
    }

    private static void raiseGetMediaFailure(GetMediaArgs getMediaArgs, Exception ex) {
        if (getMediaArgs.getOnFailure() != null) {
            GetMediaFailureArgs e = new GetMediaFailureArgs();
            e.setDynamicProperties(getMediaArgs.getDynamicProperties());
            e.setAudio(getMediaArgs.getAudio());
            e.setAudioDeviceNumber(getMediaArgs.getAudioDeviceNumber());
            e.setVideo(getMediaArgs.getVideo());
            e.setVideoDeviceNumber(getMediaArgs.getVideoDeviceNumber());
            e.setVideoFrameRate(getMediaArgs.getVideoFrameRate());
            e.setVideoHeight(getMediaArgs.getVideoHeight());
            e.setVideoWidth(getMediaArgs.getVideoWidth());
            e.setException(ex);
            getMediaArgs.getOnFailure().invoke(e);
        }
    }

    /**
     * Besides the request fields, passes the started stream, the video preview control and both
     * device labels, each null when the matching capture provider is absent; for
     * SoundAudioCaptureProvider the audio label is the name of the mixer picked in getMixer.
     */
    private static void raiseGetMediaSuccess(GetMediaArgs getMediaArgs, LocalMediaStream localStream) {
        if (getMediaArgs.getOnSuccess() != null) {

            AudioCaptureProvider audioCaptureProvider = localStream.getAudioCaptureProvider();
            VideoCaptureProvider videoCaptureProvider = localStream.getVideoCaptureProvider();

            GetMediaSuccessArgs e = new GetMediaSuccessArgs();
            e.setDynamicProperties(getMediaArgs.getDynamicProperties());
            e.setAudio(getMediaArgs.getAudio());
            e.setAudioDeviceNumber(getMediaArgs.getAudioDeviceNumber());
            e.setVideo(getMediaArgs.getVideo());
            e.setVideoDeviceNumber(getMediaArgs.getVideoDeviceNumber());
            e.setVideoFrameRate(getMediaArgs.getVideoFrameRate());
            e.setVideoHeight(getMediaArgs.getVideoHeight());
            e.setVideoWidth(getMediaArgs.getVideoWidth());
            e.setLocalStream(localStream);
            e.setLocalVideoControl(videoCaptureProvider == null ? null : videoCaptureProvider.getPreviewControl());
            e.setAudioDeviceLabel(audioCaptureProvider == null ? null : audioCaptureProvider.getLabel());
            e.setVideoDeviceLabel(videoCaptureProvider == null ? null : videoCaptureProvider.getLabel());
            getMediaArgs.getOnSuccess().invoke(e);
        }
    }
}
