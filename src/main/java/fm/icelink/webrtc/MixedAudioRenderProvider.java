package fm.icelink.webrtc;

import fm.Guid;
import fm.Log;

public class MixedAudioRenderProvider extends AudioRenderProvider {
  private AudioMixer __mixer;
  public AudioMixer getMixer() {
    return __mixer;
  }
  private String __mixerSourceId;
  public String getMixerSourceId() {
    return __mixerSourceId;
  }

  /**
   * Initializes a new instance of the <see cref="MixedAudioRenderProvider"/> class.
   * @param mixer The mixer.
   */
  public MixedAudioRenderProvider(AudioMixer mixer) {
    // A fresh GUID per instance gives each provider its own source id, even when the mixer is
    // shared.
    this(mixer, Guid.newGuid().toString());
  }
  /**
   * Initializes a new instance of the <see cref="MixedAudioRenderProvider"/> class.
   * @param mixer The mixer.
   * @param mixerSourceId The mixer source identifier.
   */
  public MixedAudioRenderProvider(AudioMixer mixer, String mixerSourceId) {
    __mixer = mixer;
    __mixerSourceId = mixerSourceId;
  }

  /**
   * Destroy.
   */
  @Override
  public void destroy() {
    __mixer.removeSource(__mixerSourceId);
  }

  /**
   * Initialize.
   * @param args The initialization arguments.
   */
  @Override
  public void initialize(AudioRenderInitializeArgs args) {
    // The source takes this renderer's clock rate and channels; destroy removes it again by the
    // same id.
    __mixer.addSource(__mixerSourceId, super.getClockRate(), super.getChannels());
  }

  /**
   * Render.
   * @param frame The frame.
   */
  @Override
  public void render(AudioBuffer frame) {
    // Mixer errors are logged rather than passed to the caller of render.
    try {
      __mixer.addSourceFrame(__mixerSourceId, frame);
    } catch (Exception ex) {
      Log.error("Could not render frame to mixer.", ex);
    }
  }
}
