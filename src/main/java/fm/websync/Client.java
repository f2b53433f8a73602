/*
 * Queues requests, sends them in batches through the Hub for its URL, and hands the responses and
 * channel deliveries to callbacks. Every public request method goes through enqueue, which wraps
 * the request in its own startBatch/endBatch pair, so it joins an open batch or is sent alone.
 * send turns each args object into a Message, gets responses back in request order and dispatches
 * each through processResponse, raising the static client-wide events around subscribe and
 * unsubscribe. Deliveries wait in an inbox while any send is in progress and are dispatched once
 * it ends.
 */
package fm.websync;

import fm.AsyncException;
import fm.DoubleAction;
import fm.Guid;
import fm.Log;
import fm.SingleAction;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * A WebSync client. Requests made between startBatch and endBatch go to the server together when
 * the outermost batch ends, and their callbacks run in the order the requests were made; a request
 * made outside a batch is sent at once. Data published to a subscribed channel arrives through
 * the subscription's onReceive, or through a custom receive callback set for that channel.
 */
public class Client extends Extensible
{
	/**
	 * Client-wide handlers shared by every Client instance; add and raise lock the list, so
	 * handlers can be added while it is being raised.
	 */
	private static final ArrayList<DoubleAction<Client, ClientSubscribeRequestArgs>> onSubscribeRequest = new ArrayList<DoubleAction<Client, ClientSubscribeRequestArgs>>();
	private static final ArrayList<DoubleAction<Client, ClientSubscribeResponseArgs>> onSubscribeResponse = new ArrayList<DoubleAction<Client, ClientSubscribeResponseArgs>>();
	private static final ArrayList<DoubleAction<Client, ClientSubscribeEndArgs>> onSubscribeEnd = new ArrayList<DoubleAction<Client, ClientSubscribeEndArgs>>();
	private static final ArrayList<DoubleAction<Client, ClientUnsubscribeRequestArgs>> onUnsubscribeRequest = new ArrayList<DoubleAction<Client, ClientUnsubscribeRequestArgs>>();
	private static final ArrayList<DoubleAction<Client, ClientUnsubscribeResponseArgs>> onUnsubscribeResponse = new ArrayList<DoubleAction<Client, ClientUnsubscribeResponseArgs>>();

	private String requestUrl;
	private Guid clientId;
	private Guid instanceId = Guid.newGuid();
	/**
	 * Depth of nested startBatch calls; the queue is sent only when endBatch brings it back to
	 * zero.
	 */
	private int batchCounter;
	/**
	 * Requests waiting for the outermost endBatch, which swaps in a fresh list, so requests made
	 * during a send start a new batch.
	 */
	private ArrayList<BaseInputArgs> queue = new ArrayList<BaseInputArgs>();
	/**
	 * Maps a channel to the SubscribeArgs whose onReceive handles its deliveries; a later
	 * subscribe to the same channel replaces the entry.
	 */
	private HashMap<String, SubscribeArgs> subscriptions = new HashMap<String, SubscribeArgs>();
	/**
	 * Per-channel receive callbacks that win over the subscription's onReceive and work even for a
	 * channel with no subscription entry.
	 */
	private HashMap<String, SingleAction<SubscribeReceiveArgs>> customOnReceives = new HashMap<String, SingleAction<SubscribeReceiveArgs>>();
	/**
	 * Number of sends in progress on any thread; while above zero, deliveries stay in the inbox.
	 */
	private int sending;
	private ArrayList<Message> inbox = new ArrayList<Message>();

	public Client(String requestUrl)
	{
		this.requestUrl = requestUrl;
	}

	//#region Global events

	public static void addOnSubscribeRequest(DoubleAction<Client, ClientSubscribeRequestArgs> value)
	{
		add(onSubscribeRequest, value);
	}

	public static void addOnSubscribeResponse(DoubleAction<Client, ClientSubscribeResponseArgs> value)
	{
		add(onSubscribeResponse, value);
	}

	public static void addOnSubscribeEnd(DoubleAction<Client, ClientSubscribeEndArgs> value)
	{
		add(onSubscribeEnd, value);
	}

	public static void addOnUnsubscribeRequest(DoubleAction<Client, ClientUnsubscribeRequestArgs> value)
	{
		add(onUnsubscribeRequest, value);
	}

	public static void addOnUnsubscribeResponse(DoubleAction<Client, ClientUnsubscribeResponseArgs> value)
	{
		add(onUnsubscribeResponse, value);
	}

	private static <T> void add(ArrayList<DoubleAction<Client, T>> handlers, DoubleAction<Client, T> handler)
	{
		synchronized (handlers)
		{
			handlers.add(handler);
		}
	}

	/**
	 * Copies the list under its lock and invokes the copy outside it, so a handler that adds
	 * handlers neither deadlocks nor disturbs the loop; a throwing handler does not stop the rest.
	 */
	private <T> void raise(ArrayList<DoubleAction<Client, T>> handlers, T args)
	{
		ArrayList<DoubleAction<Client, T>> copy;
		synchronized (handlers)
		{
			copy = new ArrayList<DoubleAction<Client, T>>(handlers);
		}
		for (DoubleAction<Client, T> handler : copy)
		{
			try
			{
				handler.invoke(this, args);
			}
			catch (Exception ex)
			{
				// With raiseUnhandledException returning false as written, the exception goes to
				// AsyncException.asyncThrow.
				if (!raiseUnhandledException(ex))
					AsyncException.asyncThrow(ex, "Client -> Event");
			}
		}
	}

	//#endregion

	/**
	 * Gets the ID the server gave this client, or null before its first request.
	 */
	public Guid getClientId()
	{
		return clientId;
	}

	/**
	 * Gets the ID of this client instance, made locally.
	 */
	public Guid getInstanceId()
	{
		return instanceId;
	}

	/**
	 * Raises an exception thrown by user code to the client's handlers. No handler is
	 * registered with this client, so it reports the exception as not handled.
	 */
	public boolean raiseUnhandledException(Exception exception)
	{
		return false;
	}

	public synchronized void setCustomOnReceive(String channel, SingleAction<SubscribeReceiveArgs> onReceive)
	{
		customOnReceives.put(channel, onReceive);
	}

	public synchronized void unsetCustomOnReceive(String channel)
	{
		customOnReceives.remove(channel);
	}

	//#region Requests

	public synchronized Client startBatch()
	{
		batchCounter++;
		return this;
	}

	public Client endBatch()
	{
		ArrayList<BaseInputArgs> batch;
		synchronized (this)
		{
			// Guarding the decrement keeps an unmatched endBatch from making the counter negative;
			// the send runs outside the lock so callbacks can make new requests.
			if (batchCounter > 0)
				batchCounter--;
			if (batchCounter > 0 || queue.isEmpty())
				return this;
			batch = queue;
			queue = new ArrayList<BaseInputArgs>();
		}
		send(batch);
		return this;
	}

	public Client bind(BindArgs args)
	{
		return enqueue(args);
	}

	public Client unbind(UnbindArgs args)
	{
		return enqueue(args);
	}

	public Client subscribe(SubscribeArgs args)
	{
		return enqueue(args);
	}

	public Client unsubscribe(UnsubscribeArgs args)
	{
		return enqueue(args);
	}

	public Client publish(PublishArgs args)
	{
		return enqueue(args);
	}

	/**
	 * Outside any batch the counter goes 0→1→0 and the request is sent at once; inside one it goes
	 * 1→2→1 and the request only waits in the queue.
	 */
	private Client enqueue(BaseInputArgs args)
	{
		startBatch();
		synchronized (this)
		{
			queue.add(args);
		}
		return endBatch();
	}

	/**
	 * Counts itself as sending so deliveries arriving meanwhile are held; responses are matched to
	 * requests by index, so hub.process must return them in request order. The counter drops in
	 * finally even if the hub or a callback throws.
	 */
	private void send(ArrayList<BaseInputArgs> batch)
	{
		Hub hub = Hub.getInstance(requestUrl);
		synchronized (this)
		{
			// Checked under the lock, so concurrent first sends connect this client only once.
			if (clientId == null)
				clientId = hub.connect(this);
			sending++;
		}

		try
		{
			Message[] requests = new Message[batch.size()];
			for (int i = 0; i < requests.length; i++)
				requests[i] = createRequest(batch.get(i));

			Message[] responses = hub.process(clientId, requests);

			for (int i = 0; i < responses.length; i++)
				processResponse(batch.get(i), responses[i]);
		}
		finally
		{
			synchronized (this)
			{
				sending--;
			}
		}
		// Dispatches deliveries held during this send; it returns at once if another send is still
		// running.
		receive();
	}

	/**
	 * Anything not bind, unbind, subscribe or unsubscribe is cast to PublishArgs, whose message
	 * uses the data channel as its bayeux channel.
	 */
	private Message createRequest(BaseInputArgs args)
	{
		Message request;
		if (args instanceof BindArgs)
		{
			request = new Message("/meta/bind");
			request.records = ((BindArgs)args).getRecords();
		}
		else if (args instanceof UnbindArgs)
		{
			request = new Message("/meta/unbind");
			request.records = ((UnbindArgs)args).getRecords();
		}
		else if (args instanceof SubscribeArgs)
		{
			raise(onSubscribeRequest, new ClientSubscribeRequestArgs(this, args, null, null));
			request = new Message("/meta/subscribe");
			request.channels = ((SubscribeArgs)args).getChannels();
			request.tag = ((SubscribeArgs)args).getTag();
		}
		else if (args instanceof UnsubscribeArgs)
		{
			raise(onUnsubscribeRequest, new ClientUnsubscribeRequestArgs(this, args, null, null));
			request = new Message("/meta/unsubscribe");
			request.channels = ((UnsubscribeArgs)args).getChannels();
			request.tag = ((UnsubscribeArgs)args).getTag();
		}
		else
		{
			PublishArgs publishArgs = (PublishArgs)args;
			request = new Message(publishArgs.getChannel());
			request.channels = new String[] { publishArgs.getChannel() };
			request.dataJson = publishArgs.getDataJson();
			request.tag = publishArgs.getTag();
		}
		request.copyExtensions(args);
		return request;
	}

	private void processResponse(BaseInputArgs args, Message response)
	{
		// A response not marked successful becomes an Exception carrying the server's error text,
		// which selects the failure callback.
		Exception exception = response.successful ? null : new Exception(response.error);

		if (args instanceof BindArgs)
		{
			BindArgs bindArgs = (BindArgs)args;
			if (exception == null)
				callback(bindArgs.getOnSuccess(), new BindSuccessArgs(response.records), args, response, null, "Client -> Bind -> OnSuccess");
			else
				callback(bindArgs.getOnFailure(), new BindFailureArgs(), args, response, exception, "Client -> Bind -> OnFailure");
		}
		else if (args instanceof UnbindArgs)
		{
			UnbindArgs unbindArgs = (UnbindArgs)args;
			if (exception == null)
				callback(unbindArgs.getOnSuccess(), new UnbindSuccessArgs(response.records), args, response, null, "Client -> Unbind -> OnSuccess");
			else
				callback(unbindArgs.getOnFailure(), new UnbindFailureArgs(), args, response, exception, "Client -> Unbind -> OnFailure");
		}
		else if (args instanceof SubscribeArgs)
		{
			SubscribeArgs subscribeArgs = (SubscribeArgs)args;
			// Order: response event, then the subscription is recorded and onSuccess or onFailure
			// runs, then the end event, which sees the subscription already recorded.
			raise(onSubscribeResponse, new ClientSubscribeResponseArgs(this, args, response, exception));
			if (exception == null)
			{
				synchronized (this)
				{
					// Channels come from the response, not the request, so the server's list
					// decides what gets registered.
					for (String channel : response.channels)
						subscriptions.put(channel, subscribeArgs);
				}
				callback(subscribeArgs.getOnSuccess(), new SubscribeSuccessArgs(response.channels, false), args, response, null, "Client -> Subscribe -> OnSuccess");
			}
			else
				callback(subscribeArgs.getOnFailure(), new SubscribeFailureArgs(subscribeArgs.getChannels(), false), args, response, exception, "Client -> Subscribe -> OnFailure");
			raise(onSubscribeEnd, new ClientSubscribeEndArgs(this, args, response, exception));
		}
		else if (args instanceof UnsubscribeArgs)
		{
			UnsubscribeArgs unsubscribeArgs = (UnsubscribeArgs)args;
			// Unlike subscribe, the map changes before the response event, so its handlers already
			// see the channels removed.
			if (exception == null)
			{
				synchronized (this)
				{
					for (String channel : response.channels)
						subscriptions.remove(channel);
				}
			}
			raise(onUnsubscribeResponse, new ClientUnsubscribeResponseArgs(this, args, response, exception));
			if (exception == null)
				callback(unsubscribeArgs.getOnSuccess(), new UnsubscribeSuccessArgs(response.channels), args, response, null, "Client -> Unsubscribe -> OnSuccess");
			else
				callback(unsubscribeArgs.getOnFailure(), new UnsubscribeFailureArgs(unsubscribeArgs.getChannels()), args, response, exception, "Client -> Unsubscribe -> OnFailure");
		}
		else if (exception != null)
		{
			// A publication has no callbacks; a failure is only logged.
			Log.warn("Publish failed: " + response.error);
		}
	}

	/**
	 * Does nothing without a callback; otherwise fills in client, time, the request's dynamic
	 * properties, the response's extensions and, for failures, the exception. A throwing callback
	 * is reported under source instead of reaching the send loop.
	 */
	private <T extends BaseOutputArgs> void callback(SingleAction<T> callback, T callbackArgs, BaseInputArgs args, Message response, Exception exception, String source)
	{
		if (callback == null)
			return;

		callbackArgs.setClient(this);
		callbackArgs.setTimestamp(new Date());
		callbackArgs.setDynamicProperties(args.getDynamicProperties());
		callbackArgs.copyExtensions(response);
		if (callbackArgs instanceof BaseFailureArgs)
			((BaseFailureArgs)callbackArgs).setException(exception);

		try
		{
			callback.invoke(callbackArgs);
		}
		catch (Exception ex)
		{
			if (!raiseUnhandledException(ex))
				AsyncException.asyncThrow(ex, source);
		}
	}

	//#endregion

	/**
	 * Takes data the server delivered on a channel. Like data that waits on the server for the
	 * client's next poll, it is handed on only once the client has no batch in progress, so that
	 * it comes after the responses the client was waiting for.
	 */
	void deliver(Message message)
	{
		synchronized (this)
		{
			inbox.add(message);
		}
		receive();
	}

	/**
	 * Takes each message under the lock but dispatches it outside, so callbacks can call back into
	 * the client; it stops as soon as any send starts, and that send drains the rest.
	 */
	private void receive()
	{
		while (true)
		{
			Message message;
			synchronized (this)
			{
				if (sending > 0 || inbox.isEmpty())
					return;
				message = inbox.remove(0);
			}
			receive(message);
		}
	}

	// Hands data delivered on a channel to the channel's receive callback.
	private void receive(Message message)
	{
		// A delivery names its data channel as the first entry of channels.
		String channel = message.channels[0];
		SingleAction<SubscribeReceiveArgs> onReceive;
		SubscribeArgs subscription;
		synchronized (this)
		{
			subscription = subscriptions.get(channel);
			onReceive = customOnReceives.get(channel);
		}
		// A custom callback wins over the subscription's onReceive; with neither, the message is
		// dropped.
		if (onReceive == null && subscription != null)
			onReceive = subscription.getOnReceive();
		if (onReceive == null)
			return;

		// Reported as long polling, with no binary data and no reconnect delay; the tag and
		// publisher arrive through the copied extensions.
		SubscribeReceiveArgs args = new SubscribeReceiveArgs(channel, message.dataJson, null, ConnectionType.LongPolling, 0);
		args.setClient(this);
		args.setTimestamp(new Date());
		// A custom callback on a channel without a subscription gets no dynamic properties.
		if (subscription != null)
			args.setDynamicProperties(subscription.getDynamicProperties());
		args.copyExtensions(message);

		try
		{
			onReceive.invoke(args);
		}
		catch (Exception ex)
		{
			if (!raiseUnhandledException(ex))
				AsyncException.asyncThrow(ex, "Client -> Subscribe -> OnReceive");
		}
	}
}
