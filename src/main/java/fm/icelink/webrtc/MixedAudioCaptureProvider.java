/*
 * Turns an audio mixer into a capture source: initialize builds the mixer, start subscribes to its
 * mixed frames and raises each one as captured audio, and stop unsubscribes.
 */
package fm.icelink.webrtc;

public class MixedAudioCaptureProvider extends AudioCaptureProvider {

  private AudioMixer __mixer;
  /**
   * Kept as one instance so the same handler object is passed to both add and remove.
   */
  private final MixedAudioCaptureProviderClosure2 onMixerFrame = new MixedAudioCaptureProviderClosure2(this, this);
  public AudioMixer getMixer() {
    return __mixer;
  }

  /**
   * Destroy.
   */
  @Override
  public void destroy() {
    // After this, start or stop would hit a null mixer until initialize runs again.
    __mixer = null;
  }

  /**
   * Get device names.
   *
   * @return The device names.
   */
  @Override
  public String[] getDeviceNames() {
    return new String[] { getLabel() };
  }

  /**
   * Initialize.
   *
   * @param args The initialization arguments.
   */
  @Override
  public void initialize(AudioCaptureInitializeArgs args) {
    // Must run before start or stop, which dereference the mixer; it uses the provider's desired
    // clock rate and channel count.
    __mixer = new AudioMixer(super.getDesiredClockRate(), super.getDesiredChannels(), 20);
  }

  final void onMixerFrame(AudioBuffer frame) {
    super.raiseFrame(frame);
  }

  /**
   * Start.
   *
   * @return Whether start was successful.
   */
  @Override
  public boolean start() {
    // Removing first means calling start twice does not leave two subscriptions, assuming removal
    // matches this same handler instance.
    __mixer.removeOnFrame(onMixerFrame);
    __mixer.addOnFrame(onMixerFrame);
    __mixer.start();
    return true;
  }

  /**
   * Stop.
   */
  @Override
  public void stop() {
    __mixer.stop();
    __mixer.removeOnFrame(onMixerFrame);
  }

  @Override
  public String getLabel() {
    return "Mixed Audio Capture";
  }
}
