package fm.icelink.websync;

import fm.SingleAction;
import fm.icelink.Conference;
import fm.websync.BaseInputArgs;

/**
 * Provides the arguments used for joining a conference.
 */
public class JoinConferenceArgs extends BaseInputArgs
{
    private Conference _conference;
    /**
     * Gets the local conference associated to these arguments.
     */
    public Conference getConference()
    {
        return _conference;
    }

    private String _conferenceChannel;
    /**
     * Gets the channel to which this user is being registered.
     */
    public String getConferenceChannel()
    {
        return _conferenceChannel;
    }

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

    private SingleAction _onReceive;
    /**
     * Gets or sets the method that will execute when a receive command is
     * processed.
     */
    public SingleAction getOnReceive()
    {
        return _onReceive;
    }

    private SingleAction _onSuccess;
    /**
     * Gets or sets the method that will execute on success.
     */
    public SingleAction getOnSuccess()
    {
        return _onSuccess;
    }

    /**
     * The rejoin flag has package-private accessors, so only code in fm.icelink.websync can read
     * or set it. It defaults to false.
     */
    private boolean _rejoin;
    boolean getRejoin()
    {
        return _rejoin;
    }

    private ShouldLinkCallback _shouldLink;
    /**
     * Gets or sets method that executes to determine if a link should be made.
     */
    public ShouldLinkCallback getShouldLink()
    {
        return _shouldLink;
    }

    /**
     * This flag and the one below default to true through the private constructor, not through the
     * field declaration.
     */
    private boolean _unlinkExistingOnUserJoin;
    /**
     * Gets or sets a value indicating whether to unlink existing peers on user join.
     */
    public boolean getUnlinkExistingOnUserJoin()
    {
        return _unlinkExistingOnUserJoin;
    }

    private boolean _unlinkOnUserLeave;
    /**
     * Gets or sets a value indicating whether to unlink peers on user leave.
     */
    public boolean getUnlinkOnUserLeave()
    {
        return _unlinkOnUserLeave;
    }

    /**
     * Every public construction chains here, so both unlink flags start as true. The setters can
     * still change them afterwards.
     */
    private JoinConferenceArgs()
    {
        setUnlinkExistingOnUserJoin(true);
        setUnlinkOnUserLeave(true);
    }

    /**
     * Initializes an instance of the JoinConferenceArgs class.
     * @param conferenceChannel The conference channel to join.
     * @param conference The local conference to manage.
     */
    public JoinConferenceArgs(String conferenceChannel, Conference conference)
    {
        // This must run first so the defaults are set before the caller's values. Moving it later
        // would make no difference to these two fields, but any new default added here must stay
        // ahead of the setters.
        this();

        // The channel and conference are stored exactly as given. Null or empty values are not
        // rejected here.
        setConferenceChannel(conferenceChannel);
        setConference(conference);
    }

    /**
     * Sets the local conference associated to these arguments.
     */
    public void setConference(Conference value)
    {
        _conference = value;
    }

    /**
     * Sets the channel to which this user is being registered.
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
     * Sets the method that will execute when a receive command is
     * processed.
     */
    public void setOnReceive(SingleAction value)
    {
        _onReceive = value;
    }

    /**
     * Sets the method that will execute on success.
     */
    public void setOnSuccess(SingleAction value)
    {
        _onSuccess = value;
    }

    void setRejoin(boolean value)
    {
        _rejoin = value;
    }

    /**
     * Sets method that executes to determine if a link should be made.
     */
    public void setShouldLink(ShouldLinkCallback value)
    {
        _shouldLink = value;
    }

    /**
     * Sets a value indicating whether to unlink existing peers on user join.
     */
    public void setUnlinkExistingOnUserJoin(boolean value)
    {
        _unlinkExistingOnUserJoin = value;
    }

    /**
     * Sets a value indicating whether to unlink peers on user leave.
     */
    public void setUnlinkOnUserLeave(boolean value)
    {
        _unlinkOnUserLeave = value;
    }
}
