/*
 * Adapts an untyped one-argument callback by casting args and forwarding them to the track's
 * video-disconnected handler.
 */
package fm.icelink.webrtc;

import fm.SingleAction;

class MediaStreamTrackClosure12 extends SingleAction {
  final MediaStreamTrack outer;
  final MediaStreamTrack track;
  MediaStreamTrackClosure12(MediaStreamTrack outer, MediaStreamTrack track) {
    this.outer = outer;
    this.track = track;
  }
  @Override
  public void invoke(Object args) {
    invoke((VideoCaptureDisconnectedArgs) args);
  }
  public void invoke(VideoCaptureDisconnectedArgs args) {
    try {

      // Handler exceptions are caught and dropped here; a failed cast still throws.
      track.onVideoDisconnected(args);

    } catch (Exception ex) {
    }
  }
}
