/*
 * Connects a WebSync chat client to an IceLink conference, so that joining a chat channel sets up
 * the signalling that peer links need. joinConference builds a State holding the caller's
 * callbacks and flags. It stores that State on the client under both the conference channel and
 * the instance channel, and on the conference under a shared key. It then joins both channels with
 * adapters that lead back into the static on* handlers. Those handlers look the State up again,
 * pass offers/answers and candidates between the channels and the conference, link or unlink peers
 * that carry the extension's nickname, and turn chat events into conference callbacks through the
 * raise* helpers. leaveConference reuses the stored State, and a successful leave removes every
 * stored entry and conference handler.
 */
package fm.icelink.websync;

import fm.AsyncException;
import fm.Global;
import fm.Log;
import fm.SingleAction;
import fm.StringExtensions;
import fm.icelink.Candidate;
import fm.icelink.Conference;
import fm.icelink.LinkCandidateArgs;
import fm.icelink.LinkOfferAnswerArgs;
import fm.icelink.OfferAnswer;
import fm.websync.BaseSuccessArgs;
import fm.websync.Client;
import fm.websync.chat.JoinArgs;
import fm.websync.chat.JoinFailureArgs;
import fm.websync.chat.JoinReceiveArgs;
import fm.websync.chat.JoinSuccessArgs;
import fm.websync.chat.LeaveArgs;
import fm.websync.chat.LeaveFailureArgs;
import fm.websync.chat.LeaveSuccessArgs;
import fm.websync.chat.UserJoinArgs;
import fm.websync.chat.UserLeaveArgs;

import java.util.HashMap;

/** 
 * Contains extension methods that enhance the functionality of the [Client] class.
 */
public abstract class ClientExtensions
{

    /**
     * Joins a conference via the specified client. In most cases,
     *     a <c>FailureArgs</c> object is provided in which the <c>Retry</c>
     *     method should be called to retry the operation.
     * @param client The client with which to join a conference.
     * @param args The arguments to [JoinConference]. The Conference property
     *             should refer to the local <c>Conference</c> object to be joined.
     *             The ShouldLink property (if set) will be called when a remote
     *             client joins and can be used to override the default behavior, which
     *             is to automatically link with each remote client that joins.
     * @return The client passed in, used to chain method calls.
    */
    public static Client joinConference(final Client client, final JoinConferenceArgs args)
    {
        // Everything runs inside one try so that any throwable, including the checked Exception
        // from the checks below, leaves through rethrowUnchecked. The caller receives the original
        // exception object even though this method declares no throws clause.
        try
        {
            Conference conference = args.getConference();
            String conferenceChannel = args.getConferenceChannel();

            // Both checks run before anything is stored, so a bad argument leaves the client and
            // conference untouched. An empty channel string is rejected the same way as null.
            if (StringExtensions.isNullOrEmpty(conferenceChannel))
            {
                throw new Exception("Conference channel cannot be null.");
            }
            if (conference == null)
            {
                throw new Exception("Conference cannot be null.");
            }

            // This State lives for the whole join. leaveConference later finds this same object
            // and writes its leave callbacks onto it, and the handlers read everything they need
            // from it.
            State state = new State();
            state.setClient(client);
            state.setConference(conference);
            state.setConferenceChannel(conferenceChannel);
            state.setOnJoinSuccess(args.getOnSuccess());
            state.setOnJoinFailure(args.getOnFailure());
            state.setOnJoinComplete(args.getOnComplete());
            state.setOnJoinReceive(args.getOnReceive());
            state.setUnlinkExistingOnUserJoin(args.getUnlinkExistingOnUserJoin());
            state.setUnlinkOnUserLeave(args.getUnlinkOnUserLeave());
            state.setJoinShouldLink(args.getShouldLink());

            // The State is stored under both channel names because each chat handler finds it with
            // args.getChannel(), and events can concern either channel. The entry under the
            // conference key lets onLinkOfferAnswer and onLinkCandidate, whose args carry only a
            // conference, reach the same State.
            client.setDynamicValue(state.getConferenceChannel(), state);
            client.setDynamicValue(state.getInstanceChannel(), state);
            conference.setDynamicValue(State.getConferenceKey(), state);

            // Both channels are joined in one request, so one success or failure callback covers
            // the pair. The tag string is the same one that leaveConference passes when it leaves
            // them.
            JoinArgs joinArgs = new JoinArgs(new String[] { state.getConferenceChannel(), state.getInstanceChannel() }, "fm.icelink.websync");

            // Peers receive this instance id as the joined or publishing user's id, and onUserJoin
            // and onJoinReceive hand that id to their conference as the remote peer's identity.
            joinArgs.setUserId(state.getInstanceId());
            // The fixed nickname marks members of the extension: onUserJoin, onUserLeave and
            // onJoinReceive treat a remote user as a signalling peer only when its nickname equals
            // this string.
            joinArgs.setUserNickname("fm.icelink.websync");
            joinArgs.setRequestUrl(args.getRequestUrl());
            joinArgs.setSynchronous(args.getSynchronous());
            // Each chat callback gets an adapter that only forwards to the matching static
            // handler. No State is captured here, so the handler must find it again from the
            // channel in its args.
            joinArgs.setOnSuccess(new SingleAction<JoinSuccessArgs>()
            {
                public void invoke(JoinSuccessArgs x)
                {
                    try
                    {
                        onJoinSuccess(x);
                    }
                    catch (Exception e)
                    {
                    }
                }
            });
            joinArgs.setOnFailure(new SingleAction<JoinFailureArgs>()
            {
                public void invoke(JoinFailureArgs x)
                {
                    try
                    {
                        onJoinFailure(x);
                    }
                    catch (Exception e)
                    {
                    }
                }
            });
            joinArgs.setOnReceive(new SingleAction<JoinReceiveArgs>()
            {
                public void invoke(JoinReceiveArgs x)
                {
                    try
                    {
                        onJoinReceive(x);
                    }
                    catch (Exception e)
                    {
                    }
                }
            });
            joinArgs.setOnUserJoin(new SingleAction<UserJoinArgs>()
            {
                public void invoke(UserJoinArgs x)
                {
                    try
                    {
                        onUserJoin(x);
                    }
                    catch (Exception e)
                    {
                    }
                }
            });
            joinArgs.setOnUserLeave(new SingleAction<UserLeaveArgs>()
            {
                public void invoke(UserLeaveArgs x)
                {
                    try
                    {
                        onUserLeave(x);
                    }
                    catch (Exception e)
                    {
                    }
                }
            });
            // The caller's dynamic properties and extensions go onto the chat join request, and
            // the raise* helpers later copy the callback args' values onward to the conference
            // callbacks.
            joinArgs.setDynamicProperties(args.getDynamicProperties());
            joinArgs.copyExtensions(args);
            return fm.websync.chat.ClientExtensions.join(client, joinArgs);
        }
        catch (Throwable thrown)
        {
            // The throw keyword only satisfies the compiler, because rethrowUnchecked always
            // throws the throwable itself and never returns.
            throw ClientExtensions.<RuntimeException>rethrowUnchecked(thrown);
        }
    }

    /**
     * Leaves a conference via the specified client. In most cases, a
     *     <c>FailureArgs</c> object is provided in which the <c>Retry</c> method
     *     should be called to retry the operation.
     * @param client The client with which to leave a conference.
     * @param args A [LeaveConferenceArgs] object.
     * @return The client passed in, used to chain method calls.
    */
    public static Client leaveConference(final Client client, final LeaveConferenceArgs args) throws Exception
    {
        // Unlike joinConference, this method declares throws Exception, so the validation
        // exception reaches the caller directly without the rethrow helper.
        String conferenceChannel = args.getConferenceChannel();

        if (StringExtensions.isNullOrEmpty(conferenceChannel))
        {
            throw new Exception("Conference channel cannot be null.");
        }

        // A null State means no join is recorded for this channel. That is the case after a join
        // failed without retry, after an earlier leave succeeded, or when no join happened.
        State state = Global.<State>tryCast(client.getDynamicValue(conferenceChannel), State.class);
        if (state == null)
        {
            // With nothing joined, no chat request is sent and the leave is reported as an
            // immediate success. A throwaway State holds only the client, the channel and the
            // leave callbacks, which is enough for raiseLeaveSuccess to fire onSuccess and then
            // onComplete.
            LeaveSuccessArgs successArgs = new LeaveSuccessArgs();
            successArgs.setClient(client);
            successArgs.setDynamicProperties(args.getDynamicProperties());
            successArgs.copyExtensions(args);
            State s = new State();
            s.setClient(client);
            s.setConferenceChannel(conferenceChannel);
            s.setOnLeaveSuccess(args.getOnSuccess());
            s.setOnLeaveFailure(args.getOnFailure());
            s.setOnLeaveComplete(args.getOnComplete());
            raiseLeaveSuccess(s, successArgs);
            return client;
        }

        // The leave callbacks and the unlink flag are written onto the stored State, replacing
        // those of any earlier leave call, because onLeaveSuccess and onLeaveFailure read them
        // from there.
        state.setUnlinkAllOnLeaveSuccess(args.getUnlinkAllOnSuccess());
        state.setOnLeaveSuccess(args.getOnSuccess());
        state.setOnLeaveFailure(args.getOnFailure());
        state.setOnLeaveComplete(args.getOnComplete());

        // Leaves the same two channels, with the same tag, that joinConference joined.
        LeaveArgs leaveArgs = new LeaveArgs(new String[] { state.getConferenceChannel(), state.getInstanceChannel() }, "fm.icelink.websync");
        leaveArgs.setRequestUrl(args.getRequestUrl());
        leaveArgs.setSynchronous(args.getSynchronous());
        leaveArgs.setOnSuccess(new SingleAction<LeaveSuccessArgs>()
        {
            public void invoke(LeaveSuccessArgs x)
            {
                try
                {
                    onLeaveSuccess(x);
                }
                catch (Exception e)
                {
                }
            }
        });
        leaveArgs.setOnFailure(new SingleAction<LeaveFailureArgs>()
        {
            public void invoke(LeaveFailureArgs x)
            {
                try
                {
                    onLeaveFailure(x);
                }
                catch (Exception e)
                {
                }
            }
        });
        leaveArgs.setDynamicProperties(args.getDynamicProperties());
        leaveArgs.copyExtensions(args);
        return fm.websync.chat.ClientExtensions.leave(client, leaveArgs);
    }

    /**
     * One shared handler instance serves every conference. onJoinSuccess can therefore remove it
     * and add it again by identity, and it finds the right State through the conference's stored
     * key instead of a captured variable.
     */
    private static SingleAction<LinkOfferAnswerArgs> _onLinkOfferAnswerEvent = new SingleAction<LinkOfferAnswerArgs>()
    {
        public void invoke(LinkOfferAnswerArgs x)
        {
            try
            {
                onLinkOfferAnswer(x);
            }
            catch (Exception e)
            {
            }
        }
    };

    /**
     * Shared in the same way as the offer/answer handler. onJoinSuccess and onLeaveSuccess add and
     * remove both handlers together.
     */
    private static SingleAction<LinkCandidateArgs> _onLinkCandidateEvent = new SingleAction<LinkCandidateArgs>()
    {
        public void invoke(LinkCandidateArgs x)
        {
            try
            {
                onLinkCandidate(x);
            }
            catch (Exception e)
            {
            }
        }
    };

    /**
     * The user callbacks run first, so a failure handler can change retry. raiseJoinFailure copies
     * its choice back into args before the check below.
     */
    static void onJoinFailure(JoinFailureArgs args)
    {
        State state = Global.<State>tryCast(args.getClient().getDynamicValue(args.getChannel()), State.class);
        if (state != null)
        {
            raiseJoinFailure(state, args);
            // Only when no retry follows are the stored entries removed and the conference
            // reference cleared. With a retry they stay, so the retried join still finds its
            // State.
            if (!args.getRetry())
            {
                state.getClient().unsetDynamicValue(state.getConferenceChannel());
                state.getClient().unsetDynamicValue(state.getInstanceChannel());
                state.getConference().unsetDynamicValue(State.getConferenceKey());
                state.setConference(null);
            }
        }
        else
        {
            Log.error("The IceLink/WebSync extension state was removed unexpectedly. WebSync could not join the conference channel, but without an extension state, a callback cannot be invoked.");
        }
    }

    /**
     * Routing order: a message on the conference channel always goes to the user's receive
     * callback. Any other message is treated as signalling only when its publisher has the
     * extension nickname and its tag is the offer/answer or candidate tag. Everything else also
     * goes to the user's callback.
     */
    static void onJoinReceive(JoinReceiveArgs args)
    {
        State state = Global.<State>tryCast(args.getClient().getDynamicValue(args.getChannel()), State.class);

        if (state != null)
        {
            if (Global.equals(args.getChannel(), state.getConferenceChannel()))
            {
                raiseJoinReceive(state, args);
                return;
            }
            if (Global.equals(args.getPublishingUser().getUserNickname(), "fm.icelink.websync"))
            {
                if (Global.equals(args.getTag(), State.getOfferAnswerTag()))
                {
                    String userId = args.getPublishingUser().getUserId();
                    HashMap boundRecords = args.getPublishingUser().getBoundRecords();
                    OfferAnswer offerAnswer = OfferAnswer.fromJson(args.getDataJson());
                    // An incoming offer must pass shouldLink with isInitiator false, because the
                    // remote side started the link. An answer replies to an offer this side sent,
                    // so it is applied without asking.
                    if (offerAnswer.getIsOffer())
                    {
                        // If user code refuses, the offer is dropped and no answer is created, so
                        // no link forms with that peer.
                        if (raiseShouldLink(state, args, userId, boundRecords, false))
                        {
                            state.getConference().receiveOfferAnswer(offerAnswer, userId, boundRecords);
                        }
                        else
                        {
                            Log.debug("A remote WebSync client sent an offer, but an answer will not be created (denied by user code).");
                        }
                    }
                    else
                    {
                        state.getConference().receiveOfferAnswer(offerAnswer, userId, boundRecords);
                    }
                }
                else if (Global.equals(args.getTag(), State.getCandidateTag()))
                {
                    // Candidates are applied with no shouldLink check, keyed by the publishing
                    // user's id.
                    Candidate candidate = Candidate.fromJson(args.getDataJson());
                    state.getConference().receiveCandidate(candidate, args.getPublishingUser().getUserId());
                }
                else
                {
                    raiseJoinReceive(state, args);
                }
            }
            else
            {
                raiseJoinReceive(state, args);
            }
        }
        else
        {
            Log.error("The IceLink/WebSync extension state was removed unexpectedly. WebSync received a message, but without an extension state, the message must be discarded.");
        }
    }

    /**
     * Removing each handler before adding it means a repeated success for the same conference,
     * such as a rejoin, still leaves one registration per handler. Because the handlers are added
     * only here, link events produced before the join succeeds are not published.
     */
    static void onJoinSuccess(JoinSuccessArgs args)
    {
        State state = Global.<State>tryCast(args.getClient().getDynamicValue(args.getChannel()), State.class);
        if (state != null)
        {
            state.getConference().removeOnLinkOfferAnswer(_onLinkOfferAnswerEvent);
            state.getConference().removeOnLinkCandidate(_onLinkCandidateEvent);
            state.getConference().addOnLinkOfferAnswer(_onLinkOfferAnswerEvent);
            state.getConference().addOnLinkCandidate(_onLinkCandidateEvent);
            raiseJoinSuccess(state, args);
        }
        else
        {
            Log.error("The IceLink/WebSync extension state was removed unexpectedly. WebSync joined the conference channel, but without an extension state, a callback cannot be invoked.");
        }
    }

    /**
     * On failure no stored entry is removed, so the State stays in place for a retry or a later
     * leaveConference.
     */
    static void onLeaveFailure(LeaveFailureArgs args)
    {
        State state = Global.<State>tryCast(args.getClient().getDynamicValue(args.getChannel()), State.class);
        if (state != null)
        {
            raiseLeaveFailure(state, args);
        }
        else
        {
            Log.error("The IceLink/WebSync extension state was removed unexpectedly. WebSync could not leave the conference channel, but without an extension state, a callback cannot be invoked.");
        }
    }

    /**
     * The handlers are detached and the stored entries removed before unlinkAll and the callbacks
     * run. After this, lookups by channel find nothing, and a later leaveConference reports
     * immediate success. The conference reference is cleared last.
     */
    static void onLeaveSuccess(LeaveSuccessArgs args)
    {
        State state = Global.<State>tryCast(args.getClient().getDynamicValue(args.getChannel()), State.class);
        if (state != null)
        {
            state.getConference().removeOnLinkCandidate(_onLinkCandidateEvent);
            state.getConference().removeOnLinkOfferAnswer(_onLinkOfferAnswerEvent);
            state.getClient().unsetDynamicValue(state.getConferenceChannel());
            state.getClient().unsetDynamicValue(state.getInstanceChannel());
            state.getConference().unsetDynamicValue(State.getConferenceKey());
            if (state.getUnlinkAllOnLeaveSuccess())
            {
                state.getConference().unlinkAll("Local WebSync client left the conference.");
            }
            raiseLeaveSuccess(state, args);
            state.setConference(null);
        }
        else
        {
            Log.error("The IceLink/WebSync extension state was removed unexpectedly. WebSync left the conference channel, but without an extension state, a callback cannot be invoked.");
        }
    }

    static void onLinkCandidate(LinkCandidateArgs args)
    {
        // The State is found through the conference key, not a channel, because link args carry
        // only the conference.
        State state = Global.<State>tryCast(args.getConference().getDynamicValue(State.getConferenceKey()), State.class);
        if (state != null)
        {
            PeerClient peerClient = BaseLinkArgsExtensions.getPeerClient(args);
            // The peer's instance id, taken from the link args, is passed as the target to
            // publishCandidate.
            state.publishCandidate(peerClient.getInstanceId(), args.getCandidate());
        }
        else
        {
            Log.error("The IceLink/WebSync extension state was removed unexpectedly. IceLink generated a candidate, but without an extension state, the candidate must be discarded.");
        }
    }

    static void onLinkOfferAnswer(LinkOfferAnswerArgs args)
    {
        State state = Global.<State>tryCast(args.getConference().getDynamicValue(State.getConferenceKey()), State.class);
        if (state != null)
        {
            PeerClient peerClient = BaseLinkArgsExtensions.getPeerClient(args);
            // Uses the same lookup as onLinkCandidate, but sends the offer or answer through
            // publishOfferAnswer, which the remote side reads in onJoinReceive under the
            // offer/answer tag.
            state.publishOfferAnswer(peerClient.getInstanceId(), args.getOfferAnswer());
        }
        else
        {
            Log.error("The IceLink/WebSync extension state was removed unexpectedly. IceLink generated an offer/answer, but without an extension state, the offer/answer must be discarded.");
        }
    }

    /**
     * Only users with the extension nickname are linked; other chat users joining are ignored
     * here. The member already present initiates, so isInitiator is true. Example: A is in the
     * conference and B joins. A's onUserJoin asks shouldLink with true and calls link. B then sees
     * A's offer in onJoinReceive and asks with false.
     */
    static void onUserJoin(UserJoinArgs args)
    {
        if (Global.equals(args.getJoinedUser().getUserNickname(), "fm.icelink.websync"))
        {
            State state = Global.<State>tryCast(args.getClient().getDynamicValue(args.getChannel()), State.class);
            if (state != null)
            {
                String userId = args.getJoinedUser().getUserId();
                // The bound records here come from the subscribed client, while onJoinReceive
                // takes them from the publishing user.
                HashMap boundRecords = args.getSubscribedClient().getBoundRecords();
                if (raiseShouldLink(state, args, userId, boundRecords, true))
                {
                    // The State's unlinkExistingOnUserJoin flag is passed to link as its third
                    // argument.
                    state.getConference().link(userId, boundRecords, state.getUnlinkExistingOnUserJoin());
                }
                else
                {
                    Log.debug("A remote WebSync client joined the conference, but an offer will not be created (denied by user code).");
                }
            }
            else
            {
                Log.error("The IceLink/WebSync extension state was removed unexpectedly. A remote WebSync client joined the conference, but without an extension state, a link cannot be created.");
            }
        }
    }

    /**
     * Handles only users with the extension nickname. When unlinkOnUserLeave is false, the link to
     * a departing peer is left in place and nothing is logged.
     */
    static void onUserLeave(UserLeaveArgs args)
    {
        if (Global.equals(args.getLeftUser().getUserNickname(), "fm.icelink.websync"))
        {
            State state = Global.<State>tryCast(args.getClient().getDynamicValue(args.getChannel()), State.class);
            if (state == null)
            {
                Log.error("The IceLink/WebSync extension state was removed unexpectedly. A remote WebSync client left the conference, but without an extension state, the link cannot be dropped.");
            }
            else if (state.getUnlinkOnUserLeave())
            {
                state.getConference().unlink(args.getLeftUser().getUserId(), "Remote WebSync client left the conference.");
            }
        }
    }

    /**
     * Wraps the chat failure in conference-level args and fires onFailure and then onComplete;
     * onComplete fires even when no failure callback is set. An exception thrown by either
     * callback goes to the client's unhandled-exception hook, and if that hook returns false it is
     * thrown asynchronously under a label naming the callback.
     */
    private static void raiseJoinFailure(State state, JoinFailureArgs args)
    {
        SingleAction<JoinConferenceFailureArgs> onJoinFailure = state.getOnJoinFailure();
        if (onJoinFailure != null)
        {
            JoinConferenceFailureArgs newArgs = new JoinConferenceFailureArgs();
            newArgs.__conferenceChannel = state.getConferenceChannel();
            newArgs.__isRejoin = args.getIsRejoin();
            newArgs.setRetry(args.getRetry());
            newArgs.setClient(args.getClient());
            newArgs.setException(args.getException());
            newArgs.setTimestamp(args.getTimestamp());
            newArgs.setDynamicProperties(args.getDynamicProperties());
            newArgs.copyExtensions(args);

            try
            {
                onJoinFailure.invoke(newArgs);
            }
            catch (Exception e)
            {
                if (!args.getClient().raiseUnhandledException(e))
                {
                    AsyncException.asyncThrow(e, "Client -> Join -> OnFailure");
                }
            }

            // Copying retry back after the callback lets user code decide whether the join
            // retries, and onJoinFailure reads the final value.
            args.setRetry(newArgs.getRetry());
        }

        SingleAction<JoinConferenceCompleteArgs> onJoinComplete = state.getOnJoinComplete();
        if (onJoinComplete != null)
        {
            JoinConferenceCompleteArgs newArgs = new JoinConferenceCompleteArgs();
            newArgs.__isRejoin = args.getIsRejoin();
            newArgs.setClient(args.getClient());
            newArgs.setTimestamp(args.getTimestamp());
            newArgs.setDynamicProperties(args.getDynamicProperties());
            newArgs.copyExtensions(args);

            try
            {
                onJoinComplete.invoke(newArgs);
            }
            catch (Exception e)
            {
                if (!args.getClient().raiseUnhandledException(e))
                {
                    AsyncException.asyncThrow(e, "Client -> Join -> OnComplete");
                }
            }
        }
    }

    /**
     * Unlike the other raise* helpers, this one does not catch exceptions from the receive
     * callback, so they propagate to onJoinReceive and then to its adapter.
     */
    private static void raiseJoinReceive(State state, JoinReceiveArgs args)
    {
        SingleAction<JoinConferenceReceiveArgs> onJoinReceive = state.getOnJoinReceive();
        if (onJoinReceive != null)
        {
            JoinConferenceReceiveArgs newArgs = new JoinConferenceReceiveArgs(args.getChannel(), args.getDataJson(), args.getDataBytes(), args.getConnectionType(), args.getReconnectAfter());
            // The publishing peer combines the publishing user's id with the publishing client's
            // bound records.
            newArgs.__publishingPeer = new PeerClient(args.getPublishingUser().getUserId(), args.getPublishingClient().getBoundRecords());
            newArgs.setClient(args.getClient());
            newArgs.setTimestamp(args.getTimestamp());
            newArgs.setDynamicProperties(args.getDynamicProperties());
            newArgs.copyExtensions(args);

            onJoinReceive.invoke(newArgs);
        }
    }

    /**
     * Fires onSuccess and then onComplete. Each runs in its own guard, so an exception in the
     * first does not stop the second.
     */
    private static void raiseJoinSuccess(State state, JoinSuccessArgs args)
    {
        SingleAction<JoinConferenceSuccessArgs> onJoinSuccess = state.getOnJoinSuccess();
        if (onJoinSuccess != null)
        {
            JoinConferenceSuccessArgs newArgs = new JoinConferenceSuccessArgs();
            newArgs.__conferenceChannel = state.getConferenceChannel();
            newArgs.__users = args.getUsers();
            newArgs.__isRejoin = args.getIsRejoin();
            newArgs.setClient(args.getClient());
            newArgs.setTimestamp(args.getTimestamp());
            newArgs.setDynamicProperties(args.getDynamicProperties());
            newArgs.copyExtensions(args);

            try
            {
                onJoinSuccess.invoke(newArgs);
            }
            catch (Exception e)
            {
                if (!args.getClient().raiseUnhandledException(e))
                {
                    AsyncException.asyncThrow(e, "Client -> Join -> OnSuccess");
                }
            }
        }

        SingleAction<JoinConferenceCompleteArgs> onJoinComplete = state.getOnJoinComplete();
        if (onJoinComplete != null)
        {
            JoinConferenceCompleteArgs newArgs = new JoinConferenceCompleteArgs();
            newArgs.__isRejoin = args.getIsRejoin();
            newArgs.setClient(args.getClient());
            newArgs.setTimestamp(args.getTimestamp());
            newArgs.setDynamicProperties(args.getDynamicProperties());
            newArgs.copyExtensions(args);

            try
            {
                onJoinComplete.invoke(newArgs);
            }
            catch (Exception e)
            {
                if (!args.getClient().raiseUnhandledException(e))
                {
                    AsyncException.asyncThrow(e, "Client -> Join -> OnComplete");
                }
            }
        }
    }

    /**
     * Mirrors raiseJoinFailure: onFailure, then onComplete, each guarded. The retry value set by
     * user code is copied back into the chat failure args.
     */
    private static void raiseLeaveFailure(State state, LeaveFailureArgs args)
    {
        SingleAction<LeaveConferenceFailureArgs> onLeaveFailure = state.getOnLeaveFailure();
        if (onLeaveFailure != null)
        {
            LeaveConferenceFailureArgs newArgs = new LeaveConferenceFailureArgs();
            newArgs.__conferenceChannel = state.getConferenceChannel();
            newArgs.setRetry(args.getRetry());
            newArgs.setClient(args.getClient());
            newArgs.setException(args.getException());
            newArgs.setTimestamp(args.getTimestamp());
            newArgs.setDynamicProperties(args.getDynamicProperties());
            newArgs.copyExtensions(args);

            try
            {
                onLeaveFailure.invoke(newArgs);
            }
            catch (Exception e)
            {
                if (!args.getClient().raiseUnhandledException(e))
                {
                    AsyncException.asyncThrow(e, "Client -> Leave -> OnFailure");
                }
            }

            args.setRetry(newArgs.getRetry());
        }

        SingleAction<LeaveConferenceCompleteArgs> onLeaveComplete = state.getOnLeaveComplete();
        if (onLeaveComplete != null)
        {
            LeaveConferenceCompleteArgs newArgs = new LeaveConferenceCompleteArgs();
            newArgs.setClient(args.getClient());
            newArgs.setTimestamp(args.getTimestamp());
            newArgs.setDynamicProperties(args.getDynamicProperties());
            newArgs.copyExtensions(args);

            try
            {
                onLeaveComplete.invoke(newArgs);
            }
            catch (Exception e)
            {
                if (!args.getClient().raiseUnhandledException(e))
                {
                    AsyncException.asyncThrow(e, "Client -> Leave -> OnComplete");
                }
            }
        }
    }

    /**
     * Also used for the shortcut in leaveConference, where the args come from a fresh
     * LeaveSuccessArgs and the State holds only the leave callbacks.
     */
    private static void raiseLeaveSuccess(State state, LeaveSuccessArgs args)
    {
        SingleAction<LeaveConferenceSuccessArgs> onLeaveSuccess = state.getOnLeaveSuccess();
        if (onLeaveSuccess != null)
        {
            LeaveConferenceSuccessArgs newArgs = new LeaveConferenceSuccessArgs();
            newArgs.__conferenceChannel = state.getConferenceChannel();
            newArgs.setClient(args.getClient());
            newArgs.setTimestamp(args.getTimestamp());
            newArgs.setDynamicProperties(args.getDynamicProperties());
            newArgs.copyExtensions(args);

            try
            {
                onLeaveSuccess.invoke(newArgs);
            }
            catch (Exception e)
            {
                if (!args.getClient().raiseUnhandledException(e))
                {
                    AsyncException.asyncThrow(e, "Client -> Leave -> OnSuccess");
                }
            }
        }

        SingleAction<LeaveConferenceCompleteArgs> onLeaveComplete = state.getOnLeaveComplete();
        if (onLeaveComplete != null)
        {
            LeaveConferenceCompleteArgs newArgs = new LeaveConferenceCompleteArgs();
            newArgs.setClient(args.getClient());
            newArgs.setTimestamp(args.getTimestamp());
            newArgs.setDynamicProperties(args.getDynamicProperties());
            newArgs.copyExtensions(args);

            try
            {
                onLeaveComplete.invoke(newArgs);
            }
            catch (Exception e)
            {
                if (!args.getClient().raiseUnhandledException(e))
                {
                    AsyncException.asyncThrow(e, "Client -> Leave -> OnComplete");
                }
            }
        }
    }

    /**
     * Returns true when no ShouldLink callback is set, so by default every extension peer that
     * joins is linked and every offer is answered. It takes BaseSuccessArgs so that both user-join
     * and receive events can be passed in. An exception from the callback is not caught here.
     */
    private static boolean raiseShouldLink(State state, BaseSuccessArgs args, String userId, HashMap boundRecords, boolean isInitiator)
    {
        ShouldLinkCallback shouldLink = state.getJoinShouldLink();
        if (shouldLink != null)
        {
            ShouldLinkArgs newArgs = new ShouldLinkArgs();
            newArgs.__joinedPeer = new PeerClient(userId, boundRecords);
            newArgs.__initiator = isInitiator;
            newArgs.setClient(args.getClient());
            newArgs.setTimestamp(args.getTimestamp());
            newArgs.setDynamicProperties(args.getDynamicProperties());
            newArgs.copyExtensions(args);

            return shouldLink.invoke(newArgs);
        }
        else
        {
            return true;
        }
    }

    // Rethrows any throwable without declaring it, so checked exceptions pass through unchanged.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T
    {
        // The cast to T is unchecked and erased at run time, so the throwable is thrown unchanged.
        throw (T) thrown;
    }
}
