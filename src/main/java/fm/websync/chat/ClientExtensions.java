/*
 * Adds chat join and leave operations on top of a WebSync client by pairing record binding with
 * channel subscription. join binds the user ID and nickname as per-channel records and subscribes,
 * both in one batch; leave unsubscribes and unbinds, also in one batch. The result handlers meet
 * through dynamic values on the caller's JoinArgs or LeaveArgs: the bind or unsubscribe handler
 * stores a result holder there, and the subscribe or unbind handler reads and clears it, then
 * reports one combined success or failure. After a subscribe succeeds, a per-join cache maps each
 * remote user ID to its client IDs and their bound records, guarded by a lock object, so that
 * join, leave and message events can name the user behind each client.
 */
package fm.websync.chat;

import fm.AsyncException;
import fm.Global;
import fm.HashMapExtensions;
import fm.Holder;
import fm.Log;
import fm.NullableGuid;
import fm.Serializer;
import fm.SingleAction;
import fm.StringExtensions;
import fm.websync.BaseFailureArgs;
import fm.websync.BaseOutputArgs;
import fm.websync.BindArgs;
import fm.websync.BindFailureArgs;
import fm.websync.BindSuccessArgs;
import fm.websync.Client;
import fm.websync.Record;
import fm.websync.SubscribeArgs;
import fm.websync.SubscribeFailureArgs;
import fm.websync.SubscribeReceiveArgs;
import fm.websync.SubscribeSuccessArgs;
import fm.websync.SubscribedClient;
import fm.websync.UnbindArgs;
import fm.websync.UnbindFailureArgs;
import fm.websync.UnbindSuccessArgs;
import fm.websync.UnsubscribeArgs;
import fm.websync.UnsubscribeFailureArgs;
import fm.websync.UnsubscribeSuccessArgs;
import fm.websync.subscribers.ClientSubscribeArgs;
import fm.websync.subscribers.ClientUnsubscribeArgs;
import fm.websync.subscribers.SubscribeArgsExtensions;
import fm.websync.subscribers.SubscribeSuccessArgsExtensions;
import fm.websync.subscribers.SubscriberChangeType;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class ClientExtensions
{
	/**
	 * Keys for dynamic values kept on the caller's args objects; userIdKey and userNicknameKey
	 * also serve as prefixes for the per-channel record keys built below.
	 */
	private static String argsKey = "fm.chat.args";
	private static String joinStateKey = "fm.chat.joinState";
	private static String leaveStateKey = "fm.chat.leaveState";
	private static String userIdKey = "fm.chat.userId";
	private static String userNicknameKey = "fm.chat.userNickname";
	private static String userCacheKey = "fm.chat.userCache";
	private static String userCacheLockKey = "fm.chat.userCacheLock";

	/**
	 * Returns the JSON value of the record under key, or null when the map has no such key.
	 */
	private static String getValueJsonFromMap(HashMap<String, Record> boundRecords, String key) {
		if (boundRecords.containsKey(key))
			return HashMapExtensions.getItem(boundRecords).get(key).getValueJson();

		return null;
	}

	/**
	 * Scans the records in order and returns the JSON of the first one whose key matches; no
	 * match, including an empty array, gives null.
	 */
	private static String getValueJsonFromRecords(Record[] bindArgsRecords, String key) {
		for (Record r : bindArgsRecords)
			if (Global.equals(r.getKey(), key))
				return r.getValueJson();

		return null;
	}

	/**
	 * Either the user ID or the nickname may come out null when the remote client never bound
	 * records for this channel.
	 */
	private static ChatUser createChatUser(NullableGuid clientId, HashMap<String, Record> boundRecords, String channel) {
		return new ChatUser(
			getUserIdFromMap(boundRecords, channel),
			getUserNicknameFromMap(boundRecords, channel),
			clientId,
			boundRecords);
	}

	/**
	 * Null means the record is absent; a present value is JSON-decoded into a plain string.
	 */
	private static String getUserIdFromMap(HashMap<String, Record> boundRecords, String channel) {
		String valueJson = getValueJsonFromMap(boundRecords, getUserIdKey(channel));

		if (valueJson == null)
			return null;
		else
			return Serializer.deserializeString(valueJson);
	}

	/**
	 * Array counterpart of getUserIdFromMap, used on the records carried by bind and unbind
	 * results.
	 */
	private static String getUserIdFromRecords(Record[] bindArgsRecords, String channel) {
		String valueJson = getValueJsonFromRecords(bindArgsRecords, getUserIdKey(channel));

		if (valueJson == null)
			return null;
		else
			return Serializer.deserializeString(valueJson);
	}

	/**
	 * Record key for the user ID on one channel; for example, channel "/room" gives
	 * "fm.chat.userId/room", so a client can bind a different identity on each channel.
	 */
	public static String getUserIdKey(String channel) {
		return StringExtensions.concat(userIdKey, channel);
	}

	private static String getUserNicknameFromMap(HashMap<String, Record> boundRecords, String channel) {
		String valueJson = getValueJsonFromMap(boundRecords, getUserNicknameKey(channel));

		if (valueJson == null)
			return null;
		else
			return Serializer.deserializeString(valueJson);
	}

	private static String getUserNicknameFromRecords(Record[] bindArgsRecords, String channel) {
		String valueJson = getValueJsonFromRecords(bindArgsRecords, getUserNicknameKey(channel));

		if (valueJson == null)
			return null;
		else
			return Serializer.deserializeString(valueJson);
	}

	/**
	 * Nickname counterpart of getUserIdKey, built the same way per channel.
	 */
	public static String getUserNicknameKey(String channel) {
		return StringExtensions.concat(userNicknameKey, channel);
	}

	//#region Public Methods

	public static Client join(Client client, JoinArgs args) throws Exception {
		// Each of channel, user ID and nickname must be non-null and non-empty, or an exception is
		// thrown before anything is sent. The bind and subscribe args both carry the JoinArgs
		// under argsKey, which is how every result handler finds the caller's callbacks and shared
		// state. Returns the same client.
		if (StringExtensions.isNullOrEmpty(args.getChannel()))
			throw new Exception("channel cannot be null.");

		if (StringExtensions.isNullOrEmpty(args.getUserId()))
			throw new Exception("userId cannot be null.");

		if (StringExtensions.isNullOrEmpty(args.getUserNickname()))
			throw new Exception("userNickname cannot be null.");

		// The batch groups the bind and the subscribe; the bind is queued first because the
		// subscribe result handlers read the join state that a bind handler stores.
		client.startBatch();

		// Values are stored as JSON strings, matching the deserializeString calls that read them
		// back from any client's bound records.
		BindArgs bindArgs = new BindArgs(
			new Record[] {
				new Record(getUserIdKey(args.getChannel()), Serializer.serializeString(args.getUserId())),
				new Record(getUserNicknameKey(args.getChannel()), Serializer.serializeString(args.getUserNickname()))
			});

		// URL, timeout, synchronous mode and dynamic properties come from the join args, so the
		// bind and the subscribe travel under the same settings.
		bindArgs.setRequestUrl(args.getRequestUrl());
		bindArgs.setRequestTimeout(args.getRequestTimeout());
		bindArgs.setSynchronous(args.getSynchronous());
		bindArgs.setOnSuccess(new BindSuccessHandler());
		bindArgs.setOnFailure(new BindFailureHandler());
		bindArgs.setDynamicProperties(args.getDynamicProperties());
		bindArgs.setDynamicValue(argsKey, args);
		bindArgs.copyExtensions(args);

		client.bind(bindArgs);

		// The subscribe targets the args' channels list, while the records above are keyed by its
		// single channel.
		SubscribeArgs subscribeArgs = new SubscribeArgs(args.getChannels(), args.getTag());

		subscribeArgs.setRequestUrl(args.getRequestUrl());
		subscribeArgs.setRequestTimeout(args.getRequestTimeout());
		subscribeArgs.setSynchronous(args.getSynchronous());
		subscribeArgs.setOnSuccess(new SubscribeSuccessHandler());
		subscribeArgs.setOnFailure(new SubscribeFailureHandler());
		subscribeArgs.setOnReceive(new SubscribeReceiveHandler());
		subscribeArgs.setDynamicProperties(args.getDynamicProperties());

		// Registers the per-client subscribe and unsubscribe notifications used to track remote
		// users after the join.
		SubscribeArgsExtensions.setOnClientSubscribe(subscribeArgs, new ClientSubscribeAction());
		SubscribeArgsExtensions.setOnClientUnsubscribe(subscribeArgs, new ClientUnsubscribeAction());

		subscribeArgs.setDynamicValue(argsKey, args);
		subscribeArgs.copyExtensions(args);

		client.subscribe(subscribeArgs);

		// Storing the requested identity right away gives the failure path a user ID and nickname
		// even when the bind never succeeds; a successful bind later overwrites them with the
		// bound values.
		args.setDynamicValue(userIdKey, args.getUserId());
		args.setDynamicValue(userNicknameKey, args.getUserNickname());

		client.endBatch();

		return client;
	}

	public static Client leave(Client client, LeaveArgs args) throws Exception {
		// Only the channel is checked. An unsubscribe is sent first, then an unbind of the two
		// per-channel records, in one batch; the unsubscribe handler creates the leave state and
		// the unbind handler consumes it, so this order matters. Returns the same client.
		if (StringExtensions.isNullOrEmpty(args.getChannel()))
			throw new Exception("channel cannot be null.");

		client.startBatch();

		UnsubscribeArgs unsubscribeArgs = new UnsubscribeArgs(args.getChannels(), args.getTag());

		unsubscribeArgs.setRequestUrl(args.getRequestUrl());
		unsubscribeArgs.setRequestTimeout(args.getRequestTimeout());
		unsubscribeArgs.setSynchronous(args.getSynchronous());
		// These handlers only record the unsubscribe outcome; reporting waits for the unbind
		// result.
		unsubscribeArgs.setOnSuccess(new UnsubscribeSuccessAction());
		unsubscribeArgs.setOnFailure(new UnsubscribeFailureAction());
		unsubscribeArgs.setDynamicProperties(args.getDynamicProperties());
		unsubscribeArgs.setDynamicValue(argsKey, args);
		unsubscribeArgs.copyExtensions(args);

		client.unsubscribe(unsubscribeArgs);

		// Records are created with keys only, naming what to remove rather than carrying a value.
		UnbindArgs unbindArgs = new UnbindArgs(
			new Record[] {
				new Record(getUserIdKey(args.getChannel())),
				new Record(getUserNicknameKey(args.getChannel()))
			});

		unbindArgs.setRequestUrl(args.getRequestUrl());
		unbindArgs.setRequestTimeout(args.getRequestTimeout());
		unbindArgs.setSynchronous(args.getSynchronous());
		unbindArgs.setOnSuccess(new UnbindSuccessHandler());
		unbindArgs.setOnFailure(new UnbindFailureHandler());
		unbindArgs.setDynamicProperties(args.getDynamicProperties());
		unbindArgs.setDynamicValue(argsKey, args);
		unbindArgs.copyExtensions(args);

		client.unbind(unbindArgs);

		client.endBatch();

		return client;
	}

	//#endregion

	//#region Event Handlers

	static void handleBindFailure(BindFailureArgs args) {
		// Starts a fresh join state for this attempt and records the bind failure in it; the
		// subscribe handlers later pick this state up and decide the combined outcome.
		JoinArgs joinArgs = (JoinArgs)args.getDynamicValue(argsKey);
		SubscribeResultHolder joinState = new SubscribeResultHolder();

		joinArgs.setDynamicValue(joinStateKey, joinState);
		joinState.handleBindFailure(args);
	}

	static void handleBindSuccess(BindSuccessArgs args) {
		// Besides recording the bind success, replaces the stored user ID and nickname with the
		// values decoded from the records the bind returned, which become null if those records
		// are missing.
		JoinArgs joinArgs = (JoinArgs)args.getDynamicValue(argsKey);
		SubscribeResultHolder joinState = new SubscribeResultHolder();

		joinArgs.setDynamicValue(joinStateKey, joinState);
		joinState.handleBindSuccess(args);

		joinArgs.setDynamicValue(userIdKey, getUserIdFromRecords(args.getRecords(), joinArgs.getChannel()));
		joinArgs.setDynamicValue(userNicknameKey, getUserNicknameFromRecords(args.getRecords(), joinArgs.getChannel()));
	}

	static void handleClientSubscribe(ClientSubscribeArgs args) {
		// A remote client subscribed after the join: notify is true, so the cache is updated and
		// user events are raised.
		JoinArgs joinArgs = (JoinArgs)args.getDynamicValue(argsKey);

		processSubscriberChange(SubscriberChangeType.Subscribe, args.getSubscribedClient(), args.getChannel(), joinArgs, args, true);
	}

	static void handleClientUnsubscribe(ClientUnsubscribeArgs args) {
		// A remote client unsubscribed after the join: notify is true, so the cache is updated and
		// leave events are raised.
		JoinArgs joinArgs = (JoinArgs)args.getDynamicValue(argsKey);

		processSubscriberChange(SubscriberChangeType.Unsubscribe, args.getUnsubscribedClient(), args.getChannel(), joinArgs, args, true);
	}

	static void handleSubscribeReceive(SubscribeReceiveArgs args) {
		// Wraps a published message for the join's OnReceive callback, identifying the sender as a
		// ChatUser built from the publisher's bound records.
		JoinArgs joinArgs = (JoinArgs)args.getDynamicValue(argsKey);
		ChatUser user = createChatUser(args.getPublishingClient().getClientId(), args.getPublishingClient().getBoundRecords(), joinArgs.getChannel());

		// The cache is consulted only when the publisher has a client ID and bound a user ID; then
		// the user is given every cached client of that ID, not just the publisher.
		if (args.getPublishingClient().getClientId().getHasValue() && user.getUserId() != null)
		{
			HashMap<String, HashMap<String, HashMap<String, Record>>> userCache = (HashMap<String, HashMap<String, HashMap<String, Record>>>)joinArgs.getDynamicValue(userCacheKey);
			Object userCacheLock = joinArgs.getDynamicValue(userCacheLockKey);

			// Both are null until a subscribe succeeds, so messages handled before then carry the
			// user without a client list.
			if (userCache != null && userCacheLock != null)
			{
				synchronized (userCacheLock)
				{
					Holder<HashMap<String, HashMap<String, Record>>> tmp = new Holder<HashMap<String, HashMap<String, Record>>>(null);
					boolean cacheHasUser = HashMapExtensions.tryGetValue(userCache, user.getUserId(), tmp);
					HashMap<String, HashMap<String, Record>> cachedClients = tmp.getValue();

					if (!cacheHasUser)
						cachedClients = null;

					if (cachedClients != null)
						user.setClients(cachedClients);
				}
			}
		}

		JoinReceiveArgs clientArgs = new JoinReceiveArgs(args.getChannel(), args.getDataJson(), args.getDataBytes(), args.getConnectionType(), args.getReconnectAfter());

		clientArgs.user = user;
		// These two fields describe the local user, not the sender.
		clientArgs.userId = (String)joinArgs.getDynamicValue(userIdKey);
		clientArgs.userNickname = (String)joinArgs.getDynamicValue(userNicknameKey);

		clientArgs.setClient(args.getClient());
		clientArgs.setTimestamp(args.getTimestamp());
		clientArgs.setDynamicProperties(joinArgs.getDynamicProperties());
		clientArgs.copyExtensions(args);

		// JoinArgs must supply OnReceive, because it is called here without a null check.
		joinArgs.getOnReceive().invoke(clientArgs);
	}

	static void handleSubscribeFailure(SubscribeFailureArgs args) throws Exception
	{
		// Consumes the join state left by the bind handler and clears it, so a later attempt
		// starts fresh. The resubscribe flag and channels come from the subscribe failure; the
		// error text names the bind failure too when both failed.
		JoinArgs clientArgs = (JoinArgs)args.getDynamicValue(argsKey);
		SubscribeResultHolder joinState = (SubscribeResultHolder)clientArgs.getDynamicValue(joinStateKey);

		clientArgs.unsetDynamicValue(joinStateKey);
		joinState.handleSubscribeFailure(args);

		if (joinState.getBindSucceeded())
			notifyJoinFailed(clientArgs, args, args.getIsResubscribe(), args.getChannels(), new Exception(StringExtensions.format("Join failed (bind succeeded, but subscribe failed [{0}]).", args.getException().getMessage())));
		else
			notifyJoinFailed(clientArgs, args, args.getIsResubscribe(), args.getChannels(), new Exception(StringExtensions.format("Join failed (bind failed [{0}] and subscribe failed [{1}]).", joinState.getBindFailureArgs().getException().getMessage(), args.getException().getMessage())));
	}

	static void handleSubscribeSuccess(SubscribeSuccessArgs args) throws Exception
	{
		// Consumes and clears the join state from the bind handler, then either reports the bind
		// failure or builds the initial roster and reports success.
		JoinArgs clientArgs = (JoinArgs)args.getDynamicValue(argsKey);
		SubscribeResultHolder joinState = (SubscribeResultHolder)clientArgs.getDynamicValue(joinStateKey);

		clientArgs.unsetDynamicValue(joinStateKey);
		joinState.handleSubscribeSuccess(args);

		// A new cache and lock replace any from an earlier attempt, so each successful subscribe
		// or resubscribe rebuilds the roster from scratch.
		clientArgs.setDynamicValue(userCacheKey, new HashMap<String, HashMap<String, HashMap<String, Record>>>());
		clientArgs.setDynamicValue(userCacheLockKey, new Object());

		// Subscribe worked but bind did not: the bind failure args supply the retry flag, client
		// and timestamp for the failure report.
		if (!joinState.getBindSucceeded())
			notifyJoinFailed(clientArgs, joinState.getBindFailureArgs(), args.getIsResubscribe(), args.getChannels(), new Exception(StringExtensions.format("Join failed (subscribe succeeded, but bind failed [{0}]).", joinState.getBindFailureArgs().getException().getMessage())));
		else
		{
			// Takes the clients already subscribed to the channel that succeeded.
			SubscribedClient[] subscribedClients = (SubscribedClient[])HashMapExtensions.getItem(SubscribeSuccessArgsExtensions.getSubscribedClients(args)).get(args.getChannel());
			// Keyed by user ID, so several clients of one user yield one entry; clients c1 and c2
			// bound as u1 plus c3 bound as u2 give two users.
			HashMap<String, ChatUser> users = new HashMap<String, ChatUser>();

			for (SubscribedClient client : subscribedClients)
			{
				// notify is false, so existing users fill the cache without OnUserJoin or
				// OnUserClientJoin; null comes back for the local user and for clients with no
				// bound user ID, and those are left out.
				ChatUser user = processSubscriberChange(SubscriberChangeType.Subscribe, client, args.getChannel(), clientArgs, args, false);

				if (user != null)
					HashMapExtensions.getItem(users).put(user.getUserId(), user);
			}

			ArrayList<ChatUser> usersList = new ArrayList<ChatUser>();

			for (ChatUser user : HashMapExtensions.getValues(users))
				usersList.add(user);

			notifyJoinSucceeded(clientArgs, args, usersList);
		}
	}

	static void handleUnbindFailure(UnbindFailureArgs args) throws Exception
	{
		// Consumes and clears the leave state stored by an unsubscribe handler and reports a
		// combined failure; the channels come from whichever unsubscribe result was recorded.
		LeaveArgs clientArgs = (LeaveArgs)args.getDynamicValue(argsKey);
		UnsubscribeResultHolder leaveState = (UnsubscribeResultHolder)clientArgs.getDynamicValue(leaveStateKey);

		clientArgs.unsetDynamicValue(leaveStateKey);
		leaveState.handleUnbindFailure(args);

		if (leaveState.getUnsubscribeSucceeded())
			notifyLeaveFailed(clientArgs, args, leaveState.getUnsubscribeSuccessArgs().getChannels(), new Exception(StringExtensions.format("Leave failed (unsubscribe succeeded, but unbind failed [{0}]).", args.getException().getMessage())));
		else
			notifyLeaveFailed(clientArgs, args, leaveState.getUnsubscribeFailureArgs().getChannels(), new Exception(StringExtensions.format("Leave failed (unsubscribe failed [{0}] and unbind failed [{1}]).", leaveState.getUnsubscribeFailureArgs().getException().getMessage(), args.getException().getMessage())));
	}

	static void handleUnbindSuccess(UnbindSuccessArgs args) throws Exception
	{
		// Overwrites the stored user ID and nickname from the unbind result's records before
		// reporting, and fails the leave only if the unsubscribe had failed.
		LeaveArgs clientArgs = (LeaveArgs)args.getDynamicValue(argsKey);
		UnsubscribeResultHolder leaveState = (UnsubscribeResultHolder)clientArgs.getDynamicValue(leaveStateKey);

		clientArgs.unsetDynamicValue(leaveStateKey);
		leaveState.handleUnbindSuccess(args);

		clientArgs.setDynamicValue(userIdKey, getUserIdFromRecords(args.getRecords(), clientArgs.getChannel()));
		clientArgs.setDynamicValue(userNicknameKey, getUserNicknameFromRecords(args.getRecords(), clientArgs.getChannel()));

		if (!leaveState.getUnsubscribeSucceeded())
			notifyLeaveFailed(clientArgs, leaveState.getUnsubscribeFailureArgs(), leaveState.getUnsubscribeFailureArgs().getChannels(), new Exception(StringExtensions.format("Leave failed (unbind succeeded, but unsubscribe failed [{0}]).", leaveState.getUnsubscribeFailureArgs().getException().getMessage())));
		else
			notifyLeaveSucceeded(clientArgs, leaveState.getUnsubscribeSuccessArgs());
	}

	static void handleUnsubscribeFailure(UnsubscribeFailureArgs args)
	{
		// First half of a leave: a new leave state records the unsubscribe outcome for the unbind
		// handler to read.
		LeaveArgs clientArgs = (LeaveArgs)args.getDynamicValue(argsKey);
		UnsubscribeResultHolder leaveState = new UnsubscribeResultHolder();

		clientArgs.setDynamicValue(leaveStateKey, leaveState);
		leaveState.handleUnsubscribeFailure(args);
	}

	static void handleUnsubscribeSuccess(UnsubscribeSuccessArgs args)
	{
		LeaveArgs clientArgs = (LeaveArgs)args.getDynamicValue(argsKey);
		UnsubscribeResultHolder leaveState = new UnsubscribeResultHolder();

		clientArgs.setDynamicValue(leaveStateKey, leaveState);
		leaveState.handleUnsubscribeSuccess(args);
	}

	//#endregion

	//#region Private Methods

	private static ChatUser processSubscriberChange(
		SubscriberChangeType changeType,
		SubscribedClient client,
		String channel,
		JoinArgs joinArgs,
		BaseOutputArgs args,
		boolean notify)
	{
		// Applies one remote client's subscribe or unsubscribe to the user cache and returns the
		// matching ChatUser, or null when there is no cache yet, no bound user ID, the user is the
		// local one, or an unsubscribe names an uncached user. The cache maps user ID to client ID
		// to that client's bound records. With notify false only the cache changes, which is how
		// the initial roster is loaded.
		HashMap<String, HashMap<String, HashMap<String, Record>>> userCache = (HashMap<String, HashMap<String, HashMap<String, Record>>>)joinArgs.getDynamicValue(userCacheKey);
		Object userCacheLock = joinArgs.getDynamicValue(userCacheLockKey);

		// The cache exists only after a successful subscribe; before that, changes are ignored and
		// null is returned.
		if (userCache != null && userCacheLock != null)
		{
			ChatUser user = createChatUser(new NullableGuid(client.getClientId()), client.getBoundRecords(), joinArgs.getChannel());

			if (user.getUserId() == null)
			{
				if (Global.equals(changeType, SubscriberChangeType.Subscribe))
					Log.warn("A remote client subscribed but a user ID was not bound. Is the remote client using the Chat extension, or did they leave multiple times?");
				else
					Log.warn("A remote client unsubscribed but a user ID was not bound. Is the remote client using the Chat extension, or did they leave multiple times?");

				return null;
			}

			// Skips the local user, so it never appears in the roster or in user events.
			if (Global.equals(user.getUserId(), (String)joinArgs.getDynamicValue(userIdKey)))
				return null;

			if (Global.equals(changeType, SubscriberChangeType.Subscribe))
			{
				boolean newUser = false;

				// Lookup, insert and count happen under one lock, so two notifications for the
				// same user see each other's changes in order.
				synchronized (userCacheLock)
				{
					Holder<HashMap<String, HashMap<String, Record>>> tmp = new Holder<HashMap<String, HashMap<String, Record>>>(null);
					boolean cacheHasUser = HashMapExtensions.tryGetValue(userCache, user.getUserId(), tmp);
					HashMap<String, HashMap<String, Record>> cachedClients = tmp.getValue();

					if (!cacheHasUser)
						cachedClients = new HashMap<String, HashMap<String, Record>>();

					HashMapExtensions.getItem(cachedClients).put(client.getClientId().toString(), client.getBoundRecords());

					// A count of 1 after adding marks the user's first client: u1 with no entry
					// gets {c1} and is new; adding c2 gives 2 and raises only a client join.
					// Re-adding the sole client overwrites its entry, so the count stays 1 and the
					// user is treated as new again.
					if (HashMapExtensions.getCount(cachedClients) == 1)
						newUser = true;

					user.setClients(cachedClients);

					// Only a new user's map is inserted; an existing user's map was updated in
					// place.
					if (newUser)
						HashMapExtensions.getItem(userCache).put(user.getUserId(), cachedClients);
				}

				// OnUserJoin is raised before OnUserClientJoin, and both are raised outside the
				// lock.
				if (newUser)
				{
					SingleAction onUserJoin = ((SingleAction)joinArgs.getOnUserJoin());

					if (notify && onUserJoin != null)
					{
						UserJoinArgs userJoinArgs = new UserJoinArgs(channel, client);

						userJoinArgs.user = user;
						userJoinArgs.userId = (String)joinArgs.getDynamicValue(userIdKey);
						userJoinArgs.userNickname = (String)joinArgs.getDynamicValue(userNicknameKey);

						userJoinArgs.setClient(args.getClient());
						userJoinArgs.setTimestamp(args.getTimestamp());
						userJoinArgs.setDynamicProperties(args.getDynamicProperties());
						userJoinArgs.copyExtensions(args);

						((SingleAction)onUserJoin).invoke(userJoinArgs);
					}
				}

				if (notify)
				{
					SingleAction onUserClientJoin = ((SingleAction)joinArgs.getOnUserClientJoin());

					if (onUserClientJoin != null)
					{
						UserClientJoinArgs userClientJoinArgs = new UserClientJoinArgs(channel, client);

						userClientJoinArgs.user = user;
						userClientJoinArgs.userId = (String)joinArgs.getDynamicValue(userIdKey);
						userClientJoinArgs.userNickname = (String)joinArgs.getDynamicValue(userNicknameKey);

						userClientJoinArgs.setClient(args.getClient());
						userClientJoinArgs.setTimestamp(args.getTimestamp());
						userClientJoinArgs.setDynamicProperties(args.getDynamicProperties());
						userClientJoinArgs.copyExtensions(args);

						((SingleAction)onUserClientJoin).invoke(userClientJoinArgs);
					}
				}
			}
			else
			{
				boolean userLeft = false;

				// Unsubscribe path: removes the client from its user's map and drops the user when
				// no clients remain.
				synchronized (userCacheLock)
				{
					Holder<HashMap<String, HashMap<String, Record>>> tmp = new Holder<HashMap<String, HashMap<String, Record>>>(null);
					boolean cacheHasUser = HashMapExtensions.tryGetValue(userCache, user.getUserId(), tmp);
					HashMap<String, HashMap<String, Record>> cachedClients = tmp.getValue();

					// An unknown user returns null without raising any event.
					if (!cacheHasUser)
					{
						Log.debug("Unsubscribe notification received, but no user associated with the client ID was found.");
						return null;
					}

					// The user is given the cached map before the client is removed from it.
					user.setClients(cachedClients);
					HashMapExtensions.remove(cachedClients, client.getClientId().toString());

					// The last client gone means the user left: u1 with {c1, c2} losing c1 keeps
					// c2 and raises only a client leave; losing c2 next empties the map and
					// removes u1.
					if (HashMapExtensions.getCount(cachedClients) == 0)
						userLeft = true;

					if (userLeft)
						HashMapExtensions.remove(userCache, user.getUserId());
				}

				// On leave the order is reversed from join: OnUserClientLeave is raised before
				// OnUserLeave.
				if (notify)
				{
					SingleAction onUserClientLeave = ((SingleAction)joinArgs.getOnUserClientLeave());

					if (onUserClientLeave != null)
					{
						UserClientLeaveArgs userClientLeaveArgs = new UserClientLeaveArgs(channel, client);

						userClientLeaveArgs.user = user;
						userClientLeaveArgs.userId = (String)joinArgs.getDynamicValue(userIdKey);
						userClientLeaveArgs.userNickname = (String)joinArgs.getDynamicValue(userNicknameKey);

						userClientLeaveArgs.setClient(args.getClient());
						userClientLeaveArgs.setTimestamp(args.getTimestamp());
						userClientLeaveArgs.setDynamicProperties(args.getDynamicProperties());
						userClientLeaveArgs.copyExtensions(args);

						((SingleAction)onUserClientLeave).invoke(userClientLeaveArgs);
					}
				}

				if (userLeft)
				{
					SingleAction onUserLeave = ((SingleAction)joinArgs.getOnUserLeave());

					if (notify && onUserLeave != null)
					{
						UserLeaveArgs userLeaveArgs = new UserLeaveArgs(channel, client);

						userLeaveArgs.user = user;
						userLeaveArgs.userId = (String)joinArgs.getDynamicValue(userIdKey);
						userLeaveArgs.userNickname = (String)joinArgs.getDynamicValue(userNicknameKey);

						userLeaveArgs.setClient(args.getClient());
						userLeaveArgs.setTimestamp(args.getTimestamp());
						userLeaveArgs.setDynamicProperties(args.getDynamicProperties());
						userLeaveArgs.copyExtensions(args);

						((SingleAction)onUserLeave).invoke(userLeaveArgs);
					}
				}
			}

			return user;
		}

		return null;
	}

	/**
	 * Raises OnFailure then OnComplete for a failed join, then joins again with the same args if
	 * retry is still set. The retry flag starts from the underlying failure args and OnFailure may
	 * change it; without OnFailure no retry happens.
	 */
	private static void notifyJoinFailed(JoinArgs joinArgs, BaseFailureArgs failureArgs, boolean resubscribing, String[] channels, Exception exception) throws Exception
	{
		boolean success = false;
		SingleAction onFailure = joinArgs.getOnFailure();

		if (onFailure != null)
		{
			JoinFailureArgs clientFailureArgs = new JoinFailureArgs();

			clientFailureArgs.channels = channels;
			clientFailureArgs.userId = (String)joinArgs.getDynamicValue(userIdKey);
			clientFailureArgs.userNickname = (String)joinArgs.getDynamicValue(userNicknameKey);
			clientFailureArgs.isResubscribe = resubscribing;
			clientFailureArgs.setRetry(failureArgs.getRetry());
			clientFailureArgs.setClient(failureArgs.getClient());
			clientFailureArgs.setException(exception);
			clientFailureArgs.setTimestamp(failureArgs.getTimestamp());
			clientFailureArgs.setDynamicProperties(joinArgs.getDynamicProperties());
			clientFailureArgs.copyExtensions(failureArgs);

			try
			{
				((SingleAction)onFailure).invoke(clientFailureArgs);
			}
			catch (Exception e)
			{
				// A throwing callback is first offered to the client; if the client does not
				// handle it, it is rethrown asynchronously, so OnComplete and the retry still run.
				if (!failureArgs.getClient().raiseUnhandledException(e))
					AsyncException.asyncThrow(e, "Client -> Join -> OnFailure");
			}

			// Holds the retry decision as read back after OnFailure ran.
			success = clientFailureArgs.getRetry();
		}

		SingleAction onComplete = joinArgs.getOnComplete();

		if (onComplete != null)
		{
			JoinCompleteArgs clientCompleteArgs = new JoinCompleteArgs();

			clientCompleteArgs.isResubscribe = resubscribing;
			clientCompleteArgs.setClient(failureArgs.getClient());
			clientCompleteArgs.setTimestamp(failureArgs.getTimestamp());
			clientCompleteArgs.setDynamicProperties(joinArgs.getDynamicProperties());
			clientCompleteArgs.copyExtensions(failureArgs);

			try
			{
				((SingleAction)onComplete).invoke(clientCompleteArgs);
			}
			catch (Exception e)
			{
				if (!failureArgs.getClient().raiseUnhandledException(e))
					AsyncException.asyncThrow(e, "Client -> Join -> OnComplete");
			}
		}

		// The retry runs after OnComplete, marks the args as a retry and sends the whole join
		// again, bind included.
		if (success)
		{
			joinArgs.setIsRetry(true);
			ClientExtensions.join(failureArgs.getClient(), joinArgs);
		}
	}

	/**
	 * Passes the remote-user roster as an array to OnSuccess, then raises OnComplete; either
	 * callback may be absent, and exceptions from them go through the same client-then-async
	 * handling.
	 */
	private static void notifyJoinSucceeded(JoinArgs joinArgs, SubscribeSuccessArgs successArgs, ArrayList<ChatUser> users) {
		SingleAction onSuccess = joinArgs.getOnSuccess();

		if (onSuccess != null)
		{
			JoinSuccessArgs clientSuccessArgs = new JoinSuccessArgs();

			clientSuccessArgs.channels = successArgs.getChannels();
			clientSuccessArgs.userId = (String)joinArgs.getDynamicValue(userIdKey);
			clientSuccessArgs.userNickname = (String)joinArgs.getDynamicValue(userNicknameKey);
			clientSuccessArgs.users = users.toArray(new ChatUser[0]);
			clientSuccessArgs.isResubscribe = successArgs.getIsResubscribe();
			clientSuccessArgs.setClient(successArgs.getClient());
			clientSuccessArgs.setTimestamp(successArgs.getTimestamp());
			clientSuccessArgs.setDynamicProperties(joinArgs.getDynamicProperties());
			clientSuccessArgs.copyExtensions(successArgs);

			try
			{
				((SingleAction)onSuccess).invoke(clientSuccessArgs);
			}
			catch (Exception e)
			{
				if (!successArgs.getClient().raiseUnhandledException(e))
					AsyncException.asyncThrow(e, "Client -> Join -> OnSuccess");
			}
		}

		SingleAction onComplete = joinArgs.getOnComplete();

		if (onComplete != null)
		{
			JoinCompleteArgs clientCompleteArgs = new JoinCompleteArgs();

			clientCompleteArgs.isResubscribe = successArgs.getIsResubscribe();
			clientCompleteArgs.setClient(successArgs.getClient());
			clientCompleteArgs.setTimestamp(successArgs.getTimestamp());
			clientCompleteArgs.setDynamicProperties(joinArgs.getDynamicProperties());
			clientCompleteArgs.copyExtensions(successArgs);

			try
			{
				((SingleAction)onComplete).invoke(clientCompleteArgs);
			}
			catch (Exception e)
			{
				if (!successArgs.getClient().raiseUnhandledException(e))
					AsyncException.asyncThrow(e, "Client -> Join -> OnComplete");
			}
		}
	}

	/**
	 * Leave counterpart of notifyJoinFailed: OnFailure, then OnComplete, then a retry if the
	 * failure handler left retry set.
	 */
	private static void notifyLeaveFailed(LeaveArgs leaveArgs, BaseFailureArgs failureArgs, String[] channels, Exception exception) throws Exception {
		boolean success = false;
		SingleAction onFailure = leaveArgs.getOnFailure();

		if (onFailure != null)
		{
			LeaveFailureArgs clientFailureArgs = new LeaveFailureArgs();

			clientFailureArgs.channels = channels;
			clientFailureArgs.userId = (String)Global.tryCast(leaveArgs.getDynamicValue(userIdKey), String.class);
			clientFailureArgs.userNickname = (String)Global.tryCast(leaveArgs.getDynamicValue(userNicknameKey), String.class);
			clientFailureArgs.setRetry(failureArgs.getRetry());
			clientFailureArgs.setClient(failureArgs.getClient());
			clientFailureArgs.setException(exception);
			clientFailureArgs.setTimestamp(failureArgs.getTimestamp());
			clientFailureArgs.setDynamicProperties(leaveArgs.getDynamicProperties());
			clientFailureArgs.copyExtensions(failureArgs);

			try
			{
				((SingleAction)onFailure).invoke(clientFailureArgs);
			}
			catch (Exception e)
			{
				if (!failureArgs.getClient().raiseUnhandledException(e))
					AsyncException.asyncThrow(e, "Client -> Leave -> OnFailure");
			}

			success = clientFailureArgs.getRetry();
		}

		SingleAction onComplete = leaveArgs.getOnComplete();

		if (onComplete != null)
		{
			LeaveCompleteArgs clientCompleteArgs = new LeaveCompleteArgs();

			clientCompleteArgs.setClient(failureArgs.getClient());
			clientCompleteArgs.setTimestamp(failureArgs.getTimestamp());
			clientCompleteArgs.setDynamicProperties(leaveArgs.getDynamicProperties());
			clientCompleteArgs.copyExtensions(failureArgs);

			try
			{
				((SingleAction)onComplete).invoke(clientCompleteArgs);
			}
			catch (Exception e)
			{
				if (!failureArgs.getClient().raiseUnhandledException(e))
					AsyncException.asyncThrow(e, "Client -> Leave -> OnComplete");
			}
		}

		if (success)
		{
			leaveArgs.setIsRetry(true);
			// The retry resends both the unsubscribe and the unbind with the same args.
			ClientExtensions.leave(failureArgs.getClient(), leaveArgs);
		}
	}

	/**
	 * Raises OnSuccess with the unsubscribed channels and the identity taken from the unbind
	 * records, then OnComplete.
	 */
	private static void notifyLeaveSucceeded(LeaveArgs leaveArgs, UnsubscribeSuccessArgs successArgs) {
		SingleAction onSuccess = leaveArgs.getOnSuccess();

		if (onSuccess != null)
		{
			LeaveSuccessArgs clientSuccessArgs = new LeaveSuccessArgs();

			clientSuccessArgs.channels = successArgs.getChannels();
			clientSuccessArgs.userId = (String)leaveArgs.getDynamicValue(userIdKey);
			clientSuccessArgs.userNickname = (String)leaveArgs.getDynamicValue(userNicknameKey);
			clientSuccessArgs.setClient(successArgs.getClient());
			clientSuccessArgs.setTimestamp(successArgs.getTimestamp());
			clientSuccessArgs.setDynamicProperties(leaveArgs.getDynamicProperties());
			clientSuccessArgs.copyExtensions(successArgs);

			try
			{
				((SingleAction)onSuccess).invoke(clientSuccessArgs);
			}
			catch (Exception e)
			{
				if (!successArgs.getClient().raiseUnhandledException(e))
					AsyncException.asyncThrow(e, "Client -> Leave -> OnSuccess");
			}
		}

		SingleAction onComplete = leaveArgs.getOnComplete();

		if (onComplete != null)
		{
			LeaveCompleteArgs clientCompleteArgs = new LeaveCompleteArgs();

			clientCompleteArgs.setClient(successArgs.getClient());
			clientCompleteArgs.setTimestamp(successArgs.getTimestamp());
			clientCompleteArgs.setDynamicProperties(leaveArgs.getDynamicProperties());
			clientCompleteArgs.copyExtensions(successArgs);

			try
			{
				((SingleAction)onComplete).invoke(clientCompleteArgs);
			}
			catch (Exception e)
			{
				if (!successArgs.getClient().raiseUnhandledException(e))
					AsyncException.asyncThrow(e, "Client -> Leave -> OnComplete");
			}
		}
	}

	//#endregion
}
