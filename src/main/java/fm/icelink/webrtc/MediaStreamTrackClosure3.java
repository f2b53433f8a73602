/*
 * Adapts an untyped one-argument callback by casting args and forwarding them to the track's
 * audio-capture-muted handler.
 */
package fm.icelink.webrtc;

import fm.SingleAction;

class MediaStreamTrackClosure3 extends SingleAction {
  final MediaStreamTrack outer;
  final MediaStreamTrack track;
  MediaStreamTrackClosure3(MediaStreamTrack outer, MediaStreamTrack track) {
    this.outer = outer;
    this.track = track;
  }
  @Override
  public void invoke(Object args) {
    invoke((AudioCaptureMutedArgs) args);
  }
  public void invoke(AudioCaptureMutedArgs args) {
    try {

      // Handler exceptions are caught and dropped; a failed cast still throws.
      track.onAudioCaptureMuted(args);

    } catch (Exception ex) {
    }
  }
}
