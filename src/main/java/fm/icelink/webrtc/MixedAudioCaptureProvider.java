package fm.icelink.webrtc;

public class MixedAudioCaptureProvider extends AudioCaptureProvider {

  private AudioMixer __mixer;
  public AudioMixer getMixer() {
    return __mixer;
  }

  /**
   * Destroy.
   */
  @Override
  public void destroy() {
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
    __mixer.removeOnFrame(new MixedAudioCaptureProviderClosure(this, this));
    __mixer.addOnFrame(new MixedAudioCaptureProviderClosure2(this, this));
    __mixer.start();
    return true;
  }

  /**
   * Stop.
   */
  @Override
  public void stop() {
    __mixer.stop();
    __mixer.removeOnFrame(new MixedAudioCaptureProviderClosure3(this, this));
  }

  @Override
  public String getLabel() {
    return "Mixed Audio Capture";
  }
}
