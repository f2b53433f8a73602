/*
 * Adapts an untyped one-argument callback by casting args and forwarding them to the track's
 * video-capture-muted handler.
 */
package fm.icelink.webrtc;

import fm.SingleAction;

class MediaStreamTrackClosure4 extends SingleAction {
  final MediaStreamTrack outer;
  final MediaStreamTrack track;
  MediaStreamTrackClosure4(MediaStreamTrack outer, MediaStreamTrack track) {
    this.outer = outer;
    this.track = track;
  }
  @Override
  public void invoke(Object args) {
    invoke((VideoCaptureMutedArgs) args);
  }
  public void invoke(VideoCaptureMutedArgs args) {
    try {

      // Handler exceptions are caught and dropped; a failed cast still throws.
      track.onVideoCaptureMuted(args);

    } catch (Exception ex) {
    }
  }
}
