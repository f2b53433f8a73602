/*
 * Tracks are made only through fromAudioCapture or fromVideoCapture, which register a frame
 * handler with the capture provider. Captured audio goes through onAudioFrameCaptured to every
 * render provider, and local tracks also encode it for peers. Captured video goes to every render
 * provider and then to the handlers added with addOnVideoFrameCaptured. The render and handler
 * lists are guarded by the track's monitor and copied before each pass, while the encoder map has
 * its own lock. stop tears down everything the track holds.
 */
package fm.icelink.webrtc;

import fm.DoubleAction;
import fm.Log;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * An audio or video track: takes the frames of its capture provider and hands them to its render
 * providers. A local track first encodes each audio frame for the codecs of the peers it is sent
 * to (the render providers of its links), once per codec.
 */
public class MediaStreamTrack
{
    /**
     * Only a local track encodes audio; a track from a peer just forwards frames.
     */
    private boolean local;
    private AudioCaptureProvider audioCaptureProvider;
    private VideoCaptureProvider videoCaptureProvider;
    private ArrayList<AudioRenderProvider> audioRenders = new ArrayList<AudioRenderProvider>();
    private ArrayList<VideoRenderProvider> videoRenders = new ArrayList<VideoRenderProvider>();
    /**
     * One encoder per registration key, made on first use and shared by every peer link whose
     * registration has that key.
     */
    private HashMap<String, AudioCodec> encoders = new HashMap<String, AudioCodec>();
    private ArrayList<DoubleAction<MediaStreamTrack, AudioFrameEncodedArgs>> onAudioFrameEncoded = new ArrayList<DoubleAction<MediaStreamTrack, AudioFrameEncodedArgs>>();
    private ArrayList<DoubleAction<MediaStreamTrack, VideoFrameCapturedArgs>> onVideoFrameCaptured = new ArrayList<DoubleAction<MediaStreamTrack, VideoFrameCapturedArgs>>();

    private MediaStreamTrack(boolean local)
    {
        this.local = local;
    }

    public static MediaStreamTrack fromAudioCapture(AudioCaptureProvider provider, boolean local)
    {
        MediaStreamTrack track = new MediaStreamTrack(local);
        track.audioCaptureProvider = provider;
        provider.addOnFrameCaptured(new MediaStreamTrackClosure(track, track));
        return track;
    }

    public static MediaStreamTrack fromVideoCapture(VideoCaptureProvider provider, boolean local)
    {
        MediaStreamTrack track = new MediaStreamTrack(local);
        track.videoCaptureProvider = provider;
        provider.addOnFrameCaptured(new MediaStreamTrackClosure2(track, track));
        return track;
    }

    public synchronized void addAudioRender(AudioRenderProvider provider)
    {
        audioRenders.add(provider);
    }

    public synchronized void removeAudioRender(AudioRenderProvider provider)
    {
        audioRenders.remove(provider);
    }

    public synchronized void addVideoRender(VideoRenderProvider provider)
    {
        videoRenders.add(provider);
    }

    public synchronized void removeVideoRender(VideoRenderProvider provider)
    {
        videoRenders.remove(provider);
    }

    synchronized void addOnAudioFrameEncoded(DoubleAction<MediaStreamTrack, AudioFrameEncodedArgs> value)
    {
        onAudioFrameEncoded.add(value);
    }

    synchronized void addOnVideoFrameCaptured(DoubleAction<MediaStreamTrack, VideoFrameCapturedArgs> value)
    {
        onVideoFrameCaptured.add(value);
    }

    void onAudioFrameCaptured(AudioFrameCapturedArgs args)
    {
        AudioBuffer buffer = args.getBuffer();
        for (AudioRenderProvider render : snapshot(audioRenders))
        {
            // Peer links get the original buffer, which carries the encoded frames keyed by codec;
            // other renderers get copies below.
            if (render instanceof RemoteAudioRenderProvider)
            {
                if (local)
                    encode(buffer, ((RemoteAudioRenderProvider)render).getRegistration());
                // The buffer is rendered even when encoding failed or was skipped.
                render.renderInternal(buffer);
            }
            else
            {
                // other renderers may convert the frame in place, so each gets its own copy
                byte[] data = new byte[buffer.getLength()];
                // Copies only the live range, from getIndex for getLength bytes: index 4 and
                // length 640 copies bytes 4 to 643.
                System.arraycopy(buffer.getData(), buffer.getIndex(), data, 0, data.length);
                render.renderInternal(new AudioBuffer(data));
            }
        }
    }

    private void encode(AudioBuffer buffer, AudioRegistration registration)
    {
        String key = registration.getKey();
        // Another peer with the same codec already encoded this frame, so its frames are reused
        // and no handler runs again.
        if (buffer.getEncodedData(key) != null)
            return;
        byte[][] frames;
        // The lock covers lookup, creation and encoding, so one encoder never encodes two frames
        // at once and is made once per key.
        synchronized (encoders)
        {
            AudioCodec encoder = encoders.get(key);
            if (encoder == null)
            {
                try
                {
                    encoder = registration.createCodec(CodecUsage.Encoder, null, null, null, null);
                }
                catch (Exception ex)
                {
                    Log.error("Could not create audio encoder: " + key, ex);
                    // A failed encoder is not cached, so the next frame tries again; this frame
                    // goes unencoded.
                    return;
                }
                encoders.put(key, encoder);
            }
            frames = encoder.encodeInternal(buffer);
        }
        // The frames are stored on the buffer before the handlers run, so later peers in the same
        // pass find them at the check above.
        buffer.setEncodedData(key, frames);
        AudioFrameEncodedArgs args = new AudioFrameEncodedArgs(key, frames);
        for (DoubleAction<MediaStreamTrack, AudioFrameEncodedArgs> handler : snapshot(onAudioFrameEncoded))
            handler.invoke(this, args);
    }

    void onVideoFrameCaptured(VideoFrameCapturedArgs args)
    {
        // Unlike audio, every video render gets the same buffer, with no copy.
        for (VideoRenderProvider render : snapshot(videoRenders))
            render.renderInternal(args.getBuffer());
        for (DoubleAction<MediaStreamTrack, VideoFrameCapturedArgs> handler : snapshot(onVideoFrameCaptured))
            handler.invoke(this, args);
    }

    /**
     * The muted, unmuted and disconnected events only log; they change no state.
     */
    void onAudioCaptureMuted(AudioCaptureMutedArgs args)
    {
        Log.debug("Audio capture muted.");
    }

    void onAudioCaptureUnmuted(AudioCaptureUnmutedArgs args)
    {
        Log.debug("Audio capture unmuted.");
    }

    void onAudioDisconnected(AudioCaptureDisconnectedArgs args)
    {
        Log.warn("Audio capture device disconnected.");
    }

    void onAudioRenderMuted(AudioRenderMutedArgs args)
    {
        Log.debug("Audio render muted.");
    }

    void onAudioRenderUnmuted(AudioRenderUnmutedArgs args)
    {
        Log.debug("Audio render unmuted.");
    }

    void onVideoCaptureMuted(VideoCaptureMutedArgs args)
    {
        Log.debug("Video capture muted.");
    }

    void onVideoCaptureUnmuted(VideoCaptureUnmutedArgs args)
    {
        Log.debug("Video capture unmuted.");
    }

    void onVideoDisconnected(VideoCaptureDisconnectedArgs args)
    {
        Log.warn("Video capture device disconnected.");
    }

    void onVideoRenderMuted(VideoRenderMutedArgs args)
    {
        Log.debug("Video render muted.");
    }

    void onVideoRenderUnmuted(VideoRenderUnmutedArgs args)
    {
        Log.debug("Video render unmuted.");
    }

    /**
     * Stops and destroys the capture provider, the render providers and the encoders.
     */
    void stop()
    {
        // Capture providers are stopped and destroyed first, then the renders, then the encoders.
        if (audioCaptureProvider != null)
        {
            audioCaptureProvider.stopInternal();
            audioCaptureProvider.destroyInternal();
        }
        if (videoCaptureProvider != null)
        {
            videoCaptureProvider.stopInternal();
            videoCaptureProvider.destroyInternal();
        }
        for (AudioRenderProvider render : snapshot(audioRenders))
            render.destroyInternal();
        for (VideoRenderProvider render : snapshot(videoRenders))
            render.destroyInternal();
        synchronized (encoders)
        {
            // The encoders are destroyed and cleared under the encoder lock, so none is destroyed
            // while a frame is encoding. A later frame would make a new encoder.
            for (AudioCodec encoder : encoders.values())
                encoder.destroyInternal();
            encoders.clear();
        }
    }

    /**
     * The copy is taken under the track's monitor and then iterated without it, so a handler that
     * adds or removes providers does not change the pass in progress.
     */
    private synchronized <T> ArrayList<T> snapshot(ArrayList<T> list)
    {
        return new ArrayList<T>(list);
    }
}
