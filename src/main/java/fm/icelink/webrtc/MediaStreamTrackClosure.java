/*
 * Adapts an untyped one-argument callback by casting args and forwarding them to the track's
 * audio-frame-captured handler.
 */
package fm.icelink.webrtc;

import fm.SingleAction;

class MediaStreamTrackClosure extends SingleAction {
  final MediaStreamTrack outer;
  final MediaStreamTrack track;
  MediaStreamTrackClosure(MediaStreamTrack outer, MediaStreamTrack track) {
    this.outer = outer;
    this.track = track;
  }
  @Override
  public void invoke(Object args) {
    invoke((AudioFrameCapturedArgs) args);
  }
  public void invoke(AudioFrameCapturedArgs args) {
    try {

      // Handler exceptions are caught and dropped; a failed cast still throws.
      track.onAudioFrameCaptured(args);

    } catch (Exception ex) {
    }
  }
}
