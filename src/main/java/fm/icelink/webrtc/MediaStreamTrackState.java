/*
 * Gives each track state a fixed integer code and maps codes back to constants through a static
 * table filled once at class load.
 */
package fm.icelink.webrtc;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum MediaStreamTrackState {
  /**
   * Assigned codes do not follow declaration order, so ordinal() differs from getAssignedValue(),
   * e.g. Live has ordinal 0 but code 10.
   */
  Live(10),
  Muted(1),
  Ended(2);

  private static final Map lookup = new HashMap();
  private final int value;

  static {
      for (MediaStreamTrackState env : EnumSet.allOf(MediaStreamTrackState.class))
          lookup.put(env.getAssignedValue(), env);
    }

  MediaStreamTrackState (int value) {
      this.value = value;
    }

  public int getAssignedValue() {
    return value;
  }

  public static MediaStreamTrackState getByAssignedValue(int iValue) {
    // Returns null for a code not listed, such as 0 or 3.
    return (MediaStreamTrackState)lookup.get(iValue);
  }
}
