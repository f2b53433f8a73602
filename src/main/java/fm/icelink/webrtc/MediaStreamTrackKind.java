/*
 * Gives each track kind a fixed integer code and maps codes back to constants through a static
 * table filled once at class load.
 */
package fm.icelink.webrtc;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum MediaStreamTrackKind {
  Audio(1),
  Video(2);

  private static final Map lookup = new HashMap();
  private final int value;

  static {
      for (MediaStreamTrackKind env : EnumSet.allOf(MediaStreamTrackKind.class))
          lookup.put(env.getAssignedValue(), env);
    }

  MediaStreamTrackKind (int value) {
      this.value = value;
    }

  public int getAssignedValue() {
    return value;
  }

  public static MediaStreamTrackKind getByAssignedValue(int iValue) {
    // The int is boxed to an Integer key; an unknown code such as 3 returns null rather than
    // throwing.
    return (MediaStreamTrackKind)lookup.get(iValue);
  }
}
