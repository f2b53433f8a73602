/*
 * Adapts an untyped one-argument callback by casting args and forwarding them to the track's
 * audio-render-unmuted handler.
 */
package fm.icelink.webrtc;

import fm.SingleAction;

class MediaStreamTrackClosure9 extends SingleAction {
  final MediaStreamTrack outer;
  final MediaStreamTrack track;
  MediaStreamTrackClosure9(MediaStreamTrack outer, MediaStreamTrack track) {
    this.outer = outer;
    this.track = track;
  }
  @Override
  public void invoke(Object args) {
    invoke((AudioRenderUnmutedArgs) args);
  }
  public void invoke(AudioRenderUnmutedArgs args) {
    try {

      // Handler exceptions are caught and dropped; a failed cast still throws.
      track.onAudioRenderUnmuted(args);

    } catch (Exception ex) {
    }
  }
}
