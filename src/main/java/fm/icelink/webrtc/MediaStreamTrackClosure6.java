/*
 * Adapts an untyped one-argument callback by casting args and forwarding them to the track's
 * video-capture-unmuted handler.
 */
package fm.icelink.webrtc;

import fm.SingleAction;

class MediaStreamTrackClosure6 extends SingleAction {
  final MediaStreamTrack outer;
  final MediaStreamTrack track;
  MediaStreamTrackClosure6(MediaStreamTrack outer, MediaStreamTrack track) {
    this.outer = outer;
    this.track = track;
  }
  @Override
  public void invoke(Object args) {
    invoke((VideoCaptureUnmutedArgs) args);
  }
  public void invoke(VideoCaptureUnmutedArgs args) {
    try {

      // Handler exceptions are caught and dropped; a failed cast still throws.
      track.onVideoCaptureUnmuted(args);

    } catch (Exception ex) {
    }
  }
}
