package fm.icelink.websync;

import fm.SingleAction;
import fm.websync.BaseInputArgs;

/**
 * Provides the arguments used for leaving a conference.
 */
public class LeaveConferenceArgs extends BaseInputArgs
{

    private String _conferenceChannel;
    /**
     * Gets or sets the conference channel to leave.
     */
    public String getConferenceChannel()
    {
        return _conferenceChannel;
    }

    /**
     * The callbacks start as null and are only present if a caller sets them.
     */
    private SingleAction _onComplete;
    /**
     * Gets or sets the method that will execute on complete.
     */
    public SingleAction getOnComplete()
    {
        return _onComplete;
    }

    private SingleAction _onFailure;
    /**
     * Gets or sets the method that will execute on failure.
     */
    public SingleAction getOnFailure()
    {
        return _onFailure;
    }

    private SingleAction _onSuccess;
    /**
     * Gets or sets the method that will execute on success.
     */
    public SingleAction getOnSuccess()
    {
        return _onSuccess;
    }

    private boolean _unlinkAllOnSuccess;
    /**
     * Gets or sets a value indicating whether to unlink all on success.
     */
    public boolean getUnlinkAllOnSuccess()
    {
        return _unlinkAllOnSuccess;
    }

    /**
     * The public constructor chains here, so unlink-all-on-success starts as true unless a caller
     * turns it off.
     */
    private LeaveConferenceArgs()
    {
        setUnlinkAllOnSuccess(true);
    }

    /**
     * Initializes an instance of the LeaveConferenceArgs class.
     * @param conferenceChannel The conference channel to leave.
     */
    public LeaveConferenceArgs(String conferenceChannel)
    {
        // Defaults are applied before the channel is stored. The channel is kept as given, with no
        // null or empty check.
        this();

        setConferenceChannel(conferenceChannel);
    }

    /**
     * Sets the conference channel to leave.
     */
    public void setConferenceChannel(String value)
    {
        _conferenceChannel = value;
    }

    /**
     * Sets the method that will execute on complete.
     */
    public void setOnComplete(SingleAction value)
    {
        _onComplete = value;
    }

    /**
     * Sets the method that will execute on failure.
     */
    public void setOnFailure(SingleAction value)
    {
        _onFailure = value;
    }

    /**
     * Sets the method that will execute on success.
     */
    public void setOnSuccess(SingleAction value)
    {
        _onSuccess = value;
    }

    /**
     * Sets a value indicating whether to unlink all on success.
     */
    public void setUnlinkAllOnSuccess(boolean value)
    {
        _unlinkAllOnSuccess = value;
    }
}
