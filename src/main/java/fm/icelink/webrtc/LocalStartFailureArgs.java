/*
 * Bundles an exception with a LocalMediaStream as media arguments, and converts to and from JSON.
 * Reading and writing JSON are each handed to a static Serializer method, so this class only
 * stores the two values.
 */
package fm.icelink.webrtc;

public class LocalStartFailureArgs extends BaseMediaArgs {

    public static LocalStartFailureArgs fromJson(String json) {
        return Serializer.deserializeLocalStartFailureArgs(json);
    }

    private Exception _exception;
    public Exception getException() {
        return _exception;
    }
    public void setException(Exception exception) {
        _exception = exception;
    }

    private LocalMediaStream _localStream;
    public LocalMediaStream getLocalStream() {
        return _localStream;
    }
    public void setLocalStream(LocalMediaStream localStream) {
        _localStream = localStream;
    }

    /**
     * Forwards to the static overload, so both routes write JSON through the same Serializer call.
     */
    public String toJson() {
		return toJson(this);
    }

    public static String toJson(LocalStartFailureArgs localStartFailureArgs) {
        return Serializer.serializeLocalStartFailureArgs(localStartFailureArgs);
    }

}
