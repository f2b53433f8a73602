package fm.icelink.webrtc;

import fm.DoubleAction;
import fm.Dynamic;

import java.util.ArrayList;

/**
 * A set of audio and video tracks, local or from one peer.
 */
public class MediaStream extends Dynamic
{
    private ArrayList<MediaStreamTrack> audioTracks = new ArrayList<MediaStreamTrack>();
    private ArrayList<MediaStreamTrack> videoTracks = new ArrayList<MediaStreamTrack>();
    private ArrayList<DoubleAction<MediaStreamTrack, AudioFrameEncodedArgs>> onAudioFrameEncoded = new ArrayList<DoubleAction<MediaStreamTrack, AudioFrameEncodedArgs>>();
    private ArrayList<DoubleAction<MediaStreamTrack, VideoFrameCapturedArgs>> onVideoFrameCaptured = new ArrayList<DoubleAction<MediaStreamTrack, VideoFrameCapturedArgs>>();

    public synchronized MediaStreamTrack[] getAudioTracks()
    {
        return audioTracks.toArray(new MediaStreamTrack[0]);
    }

    public synchronized MediaStreamTrack[] getVideoTracks()
    {
        return videoTracks.toArray(new MediaStreamTrack[0]);
    }

    public synchronized void addAudioTrack(MediaStreamTrack track)
    {
        audioTracks.add(track);
        // The handler is registered on the track, which can reach every handler of this stream.
        track.addOnAudioFrameEncoded(new MediaStreamClosure5(this, this));
    }

    public synchronized void addVideoTrack(MediaStreamTrack track)
    {
        videoTracks.add(track);
        track.addOnVideoFrameCaptured(new MediaStreamClosure4(this, this));
    }

    /**
     * Adds a handler for each audio frame a track of this stream encodes.
     */
    public synchronized void addOnAudioFrameEncoded(DoubleAction<MediaStreamTrack, AudioFrameEncodedArgs> value)
    {
        onAudioFrameEncoded.add(value);
    }

    /**
     * Adds a handler for each video frame a track of this stream captures.
     */
    public synchronized void addOnVideoFrameCaptured(DoubleAction<MediaStreamTrack, VideoFrameCapturedArgs> value)
    {
        onVideoFrameCaptured.add(value);
    }

    void onAudioFrameEncoded(MediaStreamTrack track, AudioFrameEncodedArgs args)
    {
        // Iterates over a copy, so handlers can be added during dispatch without a
        // ConcurrentModificationException. The copy also means handlers run without holding the
        // stream lock.
        for (DoubleAction<MediaStreamTrack, AudioFrameEncodedArgs> handler : snapshot(onAudioFrameEncoded))
            handler.invoke(track, args);
    }

    void onVideoFrameCaptured(MediaStreamTrack track, VideoFrameCapturedArgs args)
    {
        for (DoubleAction<MediaStreamTrack, VideoFrameCapturedArgs> handler : snapshot(onVideoFrameCaptured))
            handler.invoke(track, args);
    }

    void onVideoFrameEncoded(MediaStreamTrack track, VideoFrameEncodedArgs args)
    {
        // tracks encode audio only; video is encoded per link by the video stream
    }

    /**
     * Ends the stream: stops its tracks and their providers.
     */
    public void end()
    {
        MediaStreamTrack[] tracks;
        synchronized (this)
        {
            // Merges both lists under the lock and then clears them. Each track is stopped exactly
            // once, even if end is called again.
            audioTracks.addAll(videoTracks);
            tracks = audioTracks.toArray(new MediaStreamTrack[0]);
            audioTracks.clear();
            videoTracks.clear();
        }
        // Tracks are stopped outside the lock, so frame callbacks that take this lock in snapshot
        // can still finish while providers stop.
        for (MediaStreamTrack track : tracks)
            track.stop();
    }

    private synchronized <T> ArrayList<T> snapshot(ArrayList<T> list)
    {
        return new ArrayList<T>(list);
    }
}
