/*
 * Adapts an untyped one-argument callback by casting args and forwarding them to the track's
 * audio-disconnected handler.
 */
package fm.icelink.webrtc;

import fm.SingleAction;

class MediaStreamTrackClosure11 extends SingleAction {
  final MediaStreamTrack outer;
  final MediaStreamTrack track;
  MediaStreamTrackClosure11(MediaStreamTrack outer, MediaStreamTrack track) {
    this.outer = outer;
    this.track = track;
  }
  @Override
  public void invoke(Object args) {
    invoke((AudioCaptureDisconnectedArgs) args);
  }
  public void invoke(AudioCaptureDisconnectedArgs args) {
    try {

      // Handler exceptions are caught and dropped here; a failed cast still throws.
      track.onAudioDisconnected(args);

    } catch (Exception ex) {
    }
  }
}
