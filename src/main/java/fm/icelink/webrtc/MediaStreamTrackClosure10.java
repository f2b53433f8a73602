/*
 * Adapts an untyped one-argument callback by casting args and forwarding them to the track's
 * video-render-unmuted handler.
 */
package fm.icelink.webrtc;

import fm.SingleAction;

class MediaStreamTrackClosure10 extends SingleAction {
  final MediaStreamTrack outer;
  final MediaStreamTrack track;
  MediaStreamTrackClosure10(MediaStreamTrack outer, MediaStreamTrack track) {
    this.outer = outer;
    this.track = track;
  }
  @Override
  public void invoke(Object args) {
    invoke((VideoRenderUnmutedArgs) args);
  }
  public void invoke(VideoRenderUnmutedArgs args) {
    try {

      // Handler exceptions are caught and dropped; a failed cast still throws.
      track.onVideoRenderUnmuted(args);

    } catch (Exception ex) {
    }
  }
}
