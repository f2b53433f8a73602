/*
 * Adapts an untyped one-argument callback by casting it to an AudioBuffer and passing it to the
 * provider's mixer-frame handler, which raises it as captured audio.
 */
package fm.icelink.webrtc;

import fm.SingleAction;

class MixedAudioCaptureProviderClosure3 extends SingleAction {
  final MixedAudioCaptureProvider outer;
  final MixedAudioCaptureProvider provider;
  MixedAudioCaptureProviderClosure3(MixedAudioCaptureProvider outer, MixedAudioCaptureProvider provider) {
    this.outer = outer;
    this.provider = provider;
  }
  @Override
  public void invoke(Object frame) {
    invoke((AudioBuffer) frame);
  }
  public void invoke(AudioBuffer frame) {
    try {

      // Handler exceptions are caught and dropped; a failed cast still throws.
      provider.onMixerFrame(frame);

    } catch (Exception ex) {
    }
  }
}
