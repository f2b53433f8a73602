// Stand-in for the WebSync server behind fm.websync.Client: an in-process hub, one per request URL.
// It keeps the records each client binds and the subscribers of each channel, and relays each
// publication to the channel's subscribers with its tag and the publishing client (ID and records).
// Like the server's subscribers extension, it lists the clients on a channel in the subscribe
// response ("fm.subscribers") and publishes every subscribe/unsubscribe on "/fm/subscribers" + channel.
package fm.websync;

import fm.Guid;
import fm.Serializer;
import fm.StringExtensions;
import fm.websync.subscribers.Base;
import fm.websync.subscribers.SubscriberChange;
import fm.websync.subscribers.SubscriberChangeType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

class Hub
{
	private static final String subscribersPrefix = "/fm/subscribers";
	private static final HashMap<String, Hub> hubs = new HashMap<String, Hub>();

	static Hub getInstance(String requestUrl)
	{
		synchronized (hubs)
		{
			String key = (requestUrl == null) ? "" : requestUrl;
			Hub hub = hubs.get(key);
			if (hub == null)
				hubs.put(key, hub = new Hub());
			return hub;
		}
	}

	private final HashMap<Guid, Client> clients = new HashMap<Guid, Client>();
	private final HashMap<Guid, LinkedHashMap<String, Record>> records = new HashMap<Guid, LinkedHashMap<String, Record>>();
	private final HashMap<String, LinkedHashSet<Guid>> subscribers = new HashMap<String, LinkedHashSet<Guid>>();

	private static class Delivery
	{
		Client client;
		Message message;

		Delivery(Client client, Message message)
		{
			this.client = client;
			this.message = message;
		}
	}

	synchronized Guid connect(Client client)
	{
		Guid clientId = Guid.newGuid();
		clients.put(clientId, client);
		records.put(clientId, new LinkedHashMap<String, Record>());
		return clientId;
	}

	/**
	 * Handles a batch in order; what each request makes the hub deliver is delivered before the next.
	 */
	Message[] process(Guid clientId, Message[] requests)
	{
		Message[] responses = new Message[requests.length];
		for (int i = 0; i < requests.length; i++)
		{
			ArrayList<Delivery> deliveries = new ArrayList<Delivery>();
			synchronized (this)
			{
				responses[i] = process(clientId, requests[i], deliveries);
			}
			// Deliveries run on the requesting client's own thread once the hub lock is released,
			// whereas a real server pushes them to each client over that client's connection.
			for (Delivery delivery : deliveries)
				delivery.client.deliver(delivery.message);
		}
		return responses;
	}

	private Message process(Guid clientId, Message request, ArrayList<Delivery> deliveries)
	{
		Message response = new Message(request.bayeuxChannel);
		response.channels = (request.channels == null) ? null : request.channels.clone();
		response.error = validate(request);
		response.successful = (response.error == null);
		if (!response.successful)
			return response;

		LinkedHashMap<String, Record> bound = records.get(clientId);
		if (request.bayeuxChannel.equals("/meta/bind"))
		{
			for (Record record : request.records)
				bound.put(record.getKey(), record);
			response.records = request.records;
		}
		else if (request.bayeuxChannel.equals("/meta/unbind"))
		{
			ArrayList<Record> removed = new ArrayList<Record>();
			for (Record record : request.records)
				if (bound.containsKey(record.getKey()))
					removed.add(bound.remove(record.getKey()));
			response.records = removed.toArray(new Record[0]);
		}
		else if (request.bayeuxChannel.equals("/meta/subscribe"))
		{
			for (String channel : request.channels)
				if (subscribersOf(channel).add(clientId))
					publishChange(channel, clientId, SubscriberChangeType.Subscribe, deliveries);

			HashMap<String, SubscribedClient[]> subscribedClients = new HashMap<String, SubscribedClient[]>();
			for (String channel : request.channels)
				if (Arrays.asList(request.channels).contains(subscribersPrefix + channel))
				{
					ArrayList<SubscribedClient> list = new ArrayList<SubscribedClient>();
					for (Guid id : subscribersOf(channel))
						list.add(subscribedClient(id));
					subscribedClients.put(channel, list.toArray(new SubscribedClient[0]));
				}
			if (!subscribedClients.isEmpty())
				Base.setSubscribedClients(response, subscribedClients);
		}
		else if (request.bayeuxChannel.equals("/meta/unsubscribe"))
		{
			for (String channel : request.channels)
				if (subscribersOf(channel).remove(clientId))
					publishChange(channel, clientId, SubscriberChangeType.Unsubscribe, deliveries);
		}
		else
		{
			Message delivery = new Message(request.bayeuxChannel);
			delivery.channels = request.channels;
			delivery.dataJson = request.dataJson;
			if (request.tag != null)
				delivery.setExtensionValueJson(SubscribeReceiveArgs.tagExtensionName, Serializer.serializeString(request.tag));
			delivery.setExtensionValueJson(SubscribeReceiveArgs.publishingClientExtensionName,
				PublishingClient.toJson(new PublishingClient(clientId, new HashMap<String, Record>(bound))));
			for (Guid id : subscribersOf(request.bayeuxChannel))
				deliveries.add(new Delivery(clients.get(id), delivery));
		}
		return response;
	}

	private String validate(Message request)
	{
		if (request.bayeuxChannel.equals("/meta/bind") || request.bayeuxChannel.equals("/meta/unbind"))
		{
			if (request.records == null || request.records.length == 0)
				return "No records given.";
			for (Record record : request.records)
			{
				if (record == null || StringExtensions.isNullOrEmpty(record.getKey()))
					return "Record key cannot be null or empty.";
				if (request.bayeuxChannel.equals("/meta/bind") && record.getValueJson() == null)
					return StringExtensions.concat("Record value cannot be null (", record.getKey(), ").");
			}
			return null;
		}
		if (request.channels == null || request.channels.length == 0)
			return "No channels given.";
		for (String channel : request.channels)
			if (channel == null || !channel.startsWith("/") || channel.startsWith("/meta/"))
				return StringExtensions.concat("Invalid channel: ", channel);
		return null;
	}

	// Publishes a subscriber change on "/fm/subscribers" + channel to the clients watching it.
	private void publishChange(String channel, Guid clientId, SubscriberChangeType type, ArrayList<Delivery> deliveries)
	{
		if (channel.startsWith(subscribersPrefix))
			return;

		SubscriberChange change = new SubscriberChange();
		change.setClient(subscribedClient(clientId));
		change.setType(type);

		Message delivery = new Message(subscribersPrefix + channel);
		delivery.channels = new String[] { subscribersPrefix + channel };
		delivery.dataJson = change.toJson();
		for (Guid id : subscribersOf(subscribersPrefix + channel))
			if (!id.equals(clientId))
				deliveries.add(new Delivery(clients.get(id), delivery));
	}

	private SubscribedClient subscribedClient(Guid clientId)
	{
		return new SubscribedClient(clientId, new HashMap<String, Record>(records.get(clientId)));
	}

	private LinkedHashSet<Guid> subscribersOf(String channel)
	{
		LinkedHashSet<Guid> ids = subscribers.get(channel);
		if (ids == null)
			subscribers.put(channel, ids = new LinkedHashSet<Guid>());
		return ids;
	}
}
