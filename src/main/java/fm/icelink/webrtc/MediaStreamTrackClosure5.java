/*
 * Adapts an untyped one-argument callback by casting args and forwarding them to the track's
 * audio-capture-unmuted handler.
 */
package fm.icelink.webrtc;

import fm.SingleAction;

class MediaStreamTrackClosure5 extends SingleAction {
  final MediaStreamTrack outer;
  final MediaStreamTrack track;
  MediaStreamTrackClosure5(MediaStreamTrack outer, MediaStreamTrack track) {
    this.outer = outer;
    this.track = track;
  }
  @Override
  public void invoke(Object args) {
    invoke((AudioCaptureUnmutedArgs) args);
  }
  public void invoke(AudioCaptureUnmutedArgs args) {
    try {

      // Handler exceptions are caught and dropped; a failed cast still throws.
      track.onAudioCaptureUnmuted(args);

    } catch (Exception ex) {
    }
  }
}
