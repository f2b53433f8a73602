/*
 * Adapts an untyped one-argument callback by casting args and forwarding them to the track's
 * video-frame-captured handler.
 */
package fm.icelink.webrtc;

import fm.SingleAction;

class MediaStreamTrackClosure2 extends SingleAction {
  final MediaStreamTrack outer;
  final MediaStreamTrack track;
  MediaStreamTrackClosure2(MediaStreamTrack outer, MediaStreamTrack track) {
    this.outer = outer;
    this.track = track;
  }
  @Override
  public void invoke(Object args) {
    invoke((VideoFrameCapturedArgs) args);
  }
  public void invoke(VideoFrameCapturedArgs args) {
    try {

      // Handler exceptions are caught and dropped; a failed cast still throws.
      track.onVideoFrameCaptured(args);

    } catch (Exception ex) {
    }
  }
}
