/*
 * Adapts an untyped one-argument callback by casting args and forwarding them to the track's
 * video-render-muted handler.
 */
package fm.icelink.webrtc;

import fm.SingleAction;

class MediaStreamTrackClosure8 extends SingleAction {
  final MediaStreamTrack outer;
  final MediaStreamTrack track;
  MediaStreamTrackClosure8(MediaStreamTrack outer, MediaStreamTrack track) {
    this.outer = outer;
    this.track = track;
  }
  @Override
  public void invoke(Object args) {
    invoke((VideoRenderMutedArgs) args);
  }
  public void invoke(VideoRenderMutedArgs args) {
    try {

      // Handler exceptions are caught and dropped; a failed cast still throws.
      track.onVideoRenderMuted(args);

    } catch (Exception ex) {
    }
  }
}
