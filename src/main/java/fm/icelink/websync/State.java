/*
 * Keeps the state of one conference session on a WebSync client: the client, the local conference,
 * the conference channel, the join and leave callbacks and the unlink flags, all set through plain
 * setters. Per-instance channels are derived from the conference channel and an instance id.
 * publishCandidate and publishOfferAnswer send serialized JSON to such a channel, with a tag
 * naming the payload kind. The client and conference channel must be set before channels are
 * derived or anything is published.
 */
package fm.icelink.websync;

import fm.SingleAction;
import fm.StringExtensions;
import fm.icelink.Candidate;
import fm.icelink.Conference;
import fm.icelink.OfferAnswer;
import fm.websync.Client;
import fm.websync.PublishArgs;

class State
{
    public static String getConferenceKey()
    {
        return "fm.icelink.websync.state";
    }

    /**
     * Joins the prefix, the conference channel, a slash and the instance id with no separator
     * after the prefix, so conference channel "/room" and id "abc" give
     * "/fm.icelink.websync.instance/room/abc".
     */
    private static String buildInstanceChannel(String conferenceChannel, String instanceId)
    {
        return StringExtensions.concat("/fm.icelink.websync.instance", conferenceChannel, "/", instanceId);
    }

    /**
     * Tag put on candidate publishes so they can be told apart from offer/answer publishes sent to
     * the same instance channel.
     */
    public static String getCandidateTag()
    {
        return "fm.icelink.websync.candidate";
    }

    public static String getOfferAnswerTag()
    {
        return "fm.icelink.websync.offeranswer";
    }

    private Client _client;
    public Client getClient()
    {
        return _client;
    }

    private Conference _conference;
    public Conference getConference()
    {
        return _conference;
    }

    private String _conferenceChannel;
    public String getConferenceChannel()
    {
        return _conferenceChannel;
    }

    /**
     * This client's own instance channel, rebuilt on every call from the current conference
     * channel and the client's instance id.
     */
    public String getInstanceChannel()
    {
        return buildInstanceChannel(getConferenceChannel(), getInstanceId());
    }

    /**
     * Converts the client's instance id with toString; throws NullPointerException until setClient
     * has been called.
     */
    public String getInstanceId()
    {
        return getClient().getInstanceId().toString();
    }

    private ShouldLinkCallback _joinShouldLink;
    public ShouldLinkCallback getJoinShouldLink()
    {
        return _joinShouldLink;
    }

    private SingleAction _onJoinComplete;
    public SingleAction getOnJoinComplete()
    {
        return _onJoinComplete;
    }

    private SingleAction _onJoinFailure;
    public SingleAction getOnJoinFailure()
    {
        return _onJoinFailure;
    }

    private SingleAction _onJoinReceive;
    public SingleAction getOnJoinReceive()
    {
        return _onJoinReceive;
    }

    private SingleAction _onJoinSuccess;
    public SingleAction getOnJoinSuccess()
    {
        return _onJoinSuccess;
    }

    private SingleAction _onLeaveComplete;
    public SingleAction getOnLeaveComplete()
    {
        return _onLeaveComplete;
    }

    private SingleAction _onLeaveFailure;
    public SingleAction getOnLeaveFailure()
    {
        return _onLeaveFailure;
    }

    private SingleAction _onLeaveSuccess;
    public SingleAction getOnLeaveSuccess()
    {
        return _onLeaveSuccess;
    }

    /**
     * These three flags default to false here, whereas the join and leave argument classes set
     * theirs to true in their constructors.
     */
    private boolean _unlinkAllOnLeaveSuccess;
    public boolean getUnlinkAllOnLeaveSuccess()
    {
        return _unlinkAllOnLeaveSuccess;
    }

    private boolean _unlinkExistingOnUserJoin;
    public boolean getUnlinkExistingOnUserJoin()
    {
        return _unlinkExistingOnUserJoin;
    }

    private boolean _unlinkOnUserLeave;
    public boolean getUnlinkOnUserLeave()
    {
        return _unlinkOnUserLeave;
    }

    /**
     * Addresses the channel of the given instance id rather than this client's own, then publishes
     * the candidate's JSON under the candidate tag.
     */
    public void publishCandidate(String instanceId, Candidate candidate)
    {
        String instanceChannel = buildInstanceChannel(getConferenceChannel(), instanceId);
        getClient().publish(new PublishArgs(instanceChannel, candidate.toJson(), getCandidateTag()));
    }

    /**
     * Same routing as publishCandidate, carrying the offer/answer JSON under the offer/answer tag.
     */
    public void publishOfferAnswer(String instanceId, OfferAnswer offerAnswer)
    {
        String instanceChannel = buildInstanceChannel(getConferenceChannel(), instanceId);
        getClient().publish(new PublishArgs(instanceChannel, offerAnswer.toJson(), getOfferAnswerTag()));
    }

    public void setClient(Client value)
    {
        _client = value;
    }

    public void setConference(Conference value)
    {
        _conference = value;
    }

    public void setConferenceChannel(String value)
    {
        _conferenceChannel = value;
    }

    public void setJoinShouldLink(ShouldLinkCallback value)
    {
        _joinShouldLink = value;
    }

    public void setOnJoinComplete(SingleAction value)
    {
        _onJoinComplete = value;
    }

    public void setOnJoinFailure(SingleAction value)
    {
        _onJoinFailure = value;
    }

    public void setOnJoinReceive(SingleAction value)
    {
        _onJoinReceive = value;
    }

    public void setOnJoinSuccess(SingleAction value)
    {
        _onJoinSuccess = value;
    }

    public void setOnLeaveComplete(SingleAction value)
    {
        _onLeaveComplete = value;
    }

    public void setOnLeaveFailure(SingleAction value)
    {
        _onLeaveFailure = value;
    }

    public void setOnLeaveSuccess(SingleAction value)
    {
        _onLeaveSuccess = value;
    }

    public void setUnlinkAllOnLeaveSuccess(boolean value)
    {
        _unlinkAllOnLeaveSuccess = value;
    }

    public void setUnlinkExistingOnUserJoin(boolean value)
    {
        _unlinkExistingOnUserJoin = value;
    }

    public void setUnlinkOnUserLeave(boolean value)
    {
        _unlinkOnUserLeave = value;
    }

    /**
     * Leaves every field null or false; nothing is validated when values are set later.
     */
    public State()
    {

    }

}
