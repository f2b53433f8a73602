/*
 * Adapts an untyped one-argument callback by casting args and forwarding them to the track's
 * audio-render-muted handler.
 */
package fm.icelink.webrtc;

import fm.SingleAction;

class MediaStreamTrackClosure7 extends SingleAction {
  final MediaStreamTrack outer;
  final MediaStreamTrack track;
  MediaStreamTrackClosure7(MediaStreamTrack outer, MediaStreamTrack track) {
    this.outer = outer;
    this.track = track;
  }
  @Override
  public void invoke(Object args) {
    invoke((AudioRenderMutedArgs) args);
  }
  public void invoke(AudioRenderMutedArgs args) {
    try {

      // Handler exceptions are caught and dropped; a failed cast still throws.
      track.onAudioRenderMuted(args);

    } catch (Exception ex) {
    }
  }
}
