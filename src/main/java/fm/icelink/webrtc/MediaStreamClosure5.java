/*
 * Adapts an untyped two-argument callback: it casts track and args, then forwards them to the
 * stream's audio-frame-encoded handler.
 */
package fm.icelink.webrtc;

import fm.DoubleAction;

class MediaStreamClosure5 extends DoubleAction {
  final MediaStream outer;
  final MediaStream stream;
  MediaStreamClosure5(MediaStream outer, MediaStream stream) {
    this.outer = outer;
    this.stream = stream;
  }
  @Override
  public void invoke(Object track, Object args) {
    invoke((MediaStreamTrack) track, (AudioFrameEncodedArgs) args);
  }
  public void invoke(MediaStreamTrack track, AudioFrameEncodedArgs args) {
    try {

      // Any exception the handler throws is caught and dropped, so it never reaches the caller.
      stream.onAudioFrameEncoded(track, args);

    } catch (Exception ex) {
    }
  }
}
