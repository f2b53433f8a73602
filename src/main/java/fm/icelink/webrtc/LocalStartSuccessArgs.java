/*
 * Carries a single LocalMediaStream as media arguments, and converts to and from JSON through
 * static Serializer methods, with no logic of its own.
 */
package fm.icelink.webrtc;

public class LocalStartSuccessArgs extends BaseMediaArgs {

    public static LocalStartSuccessArgs fromJson(String json) {
        return Serializer.deserializeLocalStartSuccessArgs(json);
    }

    private LocalMediaStream _localStream;
    public LocalMediaStream getLocalStream() {
        return _localStream;
    }
    public void setLocalStream(LocalMediaStream localStream) {
        _localStream = localStream;
    }

    /**
     * Forwards to the static overload, keeping a single serialization path for instances.
     */
    public String toJson() {
        return toJson(this);
    }

    public static String toJson(LocalStartSuccessArgs localStartSuccessArgs) {
        return Serializer.serializeLocalStartSuccessArgs(localStartSuccessArgs);
    }

}
