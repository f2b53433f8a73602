/*
 * Adapts an untyped two-argument callback: it casts track and args, then forwards them to the
 * stream's video-frame-captured handler.
 */
package fm.icelink.webrtc;

import fm.DoubleAction;

class MediaStreamClosure4 extends DoubleAction {
  final MediaStream outer;
  final MediaStream stream;
  MediaStreamClosure4(MediaStream outer, MediaStream stream) {
    this.outer = outer;
    this.stream = stream;
  }
  @Override
  public void invoke(Object track, Object args) {
    invoke((MediaStreamTrack) track, (VideoFrameCapturedArgs) args);
  }
  public void invoke(MediaStreamTrack track, VideoFrameCapturedArgs args) {
    try {

      // Any exception the handler throws is caught and dropped, so it never reaches the caller.
      stream.onVideoFrameCaptured(track, args);

    } catch (Exception ex) {
    }
  }
}
