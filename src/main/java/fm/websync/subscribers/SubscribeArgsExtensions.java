/*
 * Lets a subscribe call also report other clients joining or leaving its channels. A handler
 * attached with setOnClientSubscribe or setOnClientUnsubscribe makes onSubscribeRequest add a
 * companion "/fm/subscribers" channel for each requested channel. onSubscribeResponse hides those
 * companions from the caller. onSubscribeEnd stores the handlers and dynamic properties on the
 * Client under per-channel keys and installs SubscribeReceiveAction. Each message on a companion
 * channel then reaches dispatchSubscribeReceive, which calls the stored handler, and the
 * unsubscribe hooks extend and clean up the same channels and keys.
 */
package fm.websync.subscribers;

import fm.AsyncException;
import fm.Global;
import fm.SingleAction;
import fm.StringExtensions;
import fm.websync.Client;
import fm.websync.ClientSubscribeEndArgs;
import fm.websync.ClientSubscribeRequestArgs;
import fm.websync.ClientSubscribeResponseArgs;
import fm.websync.ClientUnsubscribeRequestArgs;
import fm.websync.ClientUnsubscribeResponseArgs;
import fm.websync.SubscribeArgs;
import fm.websync.SubscribeReceiveArgs;
import fm.websync.UnsubscribeArgs;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class SubscribeArgsExtensions
{
	public SubscribeArgsExtensions()
	{
	}
	
	/**
	 * The JVM runs this block once, when the class is first initialized, for example on the first
	 * call to setOnClientSubscribe, so the five hooks are registered a single time.
	 */
	static 
	{
		Client.addOnSubscribeRequest(new fm.websync.subscribers.ClientSubscribeRequestAction());
		Client.addOnSubscribeResponse(new fm.websync.subscribers.ClientSubscribeResponseAction());
		Client.addOnSubscribeEnd(new fm.websync.subscribers.ClientSubscribeEndAction());
		Client.addOnUnsubscribeRequest(new fm.websync.subscribers.ClientUnsubscribeRequestAction());
		Client.addOnUnsubscribeResponse(new fm.websync.subscribers.ClientUnsubscribeResponseAction());
	}

	/**
	 * Turns one message on a companion channel into a ClientSubscribeArgs or ClientUnsubscribeArgs
	 * and hands it to the handler that onSubscribeEnd stored for that channel.
	 */
	static void dispatchSubscribeReceive(SubscribeReceiveArgs args)
	{
		fm.websync.subscribers.SubscriberChange change = fm.websync.subscribers.SubscriptionJson.parseSubscriberChange(args.getDataJson());
		
		// Changes that describe the receiving client itself are ignored, so a client is not told
		// about its own subscribe or unsubscribe.
		if (Global.equals(change.getClient().getClientId(), args.getClient().getClientId()) == false)
		{
			// args.getChannel() is the prefixed companion channel, e.g. "/fm/subscribers/chat",
			// which matches the key written in onSubscribeEnd.
			HashMap stateDynamicProperties = (HashMap)Global.tryCast(
				args.getClient().getDynamicValue(dynamicPropertiesKey(args.getChannel())), HashMap.class);
			
			// Any type other than Subscribe takes the unsubscribe branch below.
			if (Global.equals(change.getType(), SubscriberChangeType.Subscribe))
			{
				SingleAction onClientSubscribe = (SingleAction)Global.tryCast(
					args.getClient().getDynamicValue(onClientSubscribeKey(args.getChannel())), SingleAction.class);
				
				if (onClientSubscribe != null)
				{
					// Cutting off the 15-character "/fm/subscribers" prefix turns
					// "/fm/subscribers/chat" back into "/chat", the channel the caller actually
					// subscribed to.
					ClientSubscribeArgs clientSubscribeArgs = new ClientSubscribeArgs(
						args.getChannel().substring(StringExtensions.getLength("/fm/subscribers")),
						change.getClient());
					clientSubscribeArgs.setTimestamp(args.getTimestamp());
					clientSubscribeArgs.setClient(args.getClient());
					clientSubscribeArgs.setDynamicProperties(stateDynamicProperties);
					clientSubscribeArgs.copyExtensions(args);
					try
					{
						onClientSubscribe.invoke(clientSubscribeArgs);
					}
					catch (java.lang.Exception ex)
					{
						// A handler exception goes to the client's unhandled-exception handling
						// first, and is rethrown asynchronously, labelled with the callback path,
						// only when that returns false.
						if (args.getClient().raiseUnhandledException(ex) == false)
						{
							AsyncException.asyncThrow(ex, "Client -> Subscribe -> OnClientSubscribe");
						}
					}
				}
			}
			else
			{
				SingleAction onClientUnsubscribe = (SingleAction)Global.tryCast(
					args.getClient().getDynamicValue(onClientUnsubscribeKey(args.getChannel())), SingleAction.class);
				
				if (onClientUnsubscribe != null)
				{
					ClientUnsubscribeArgs clientUnsubscribeArgs = new ClientUnsubscribeArgs(
						args.getChannel().substring(StringExtensions.getLength("/fm/subscribers")),
						change.getClient());
					clientUnsubscribeArgs.setTimestamp(args.getTimestamp());
					clientUnsubscribeArgs.setClient(args.getClient());
					clientUnsubscribeArgs.setDynamicProperties(stateDynamicProperties);
					clientUnsubscribeArgs.copyExtensions(args);
					try
					{
						onClientUnsubscribe.invoke(clientUnsubscribeArgs);
					}
					catch (java.lang.Exception ex)
					{
						if (args.getClient().raiseUnhandledException(ex) == false)
						{
							AsyncException.asyncThrow(ex, "Client -> Subscribe -> OnClientUnsubscribe");
						}
					}
				}
			}
		}
	}
	
	/**
	 * Runs after a subscribe completes; on success it binds the per-call handlers to each
	 * subscribed channel so later companion messages can find them.
	 */
	static void onSubscribeEnd(Client client, ClientSubscribeEndArgs args)
		throws java.lang.Exception
	{
		if (args.getException() == null)
		{
			SingleAction onClientSubscribe = getOnClientSubscribe((SubscribeArgs)args.getMethodArgs());
			SingleAction onClientUnsubscribe = getOnClientUnsubscribe((SubscribeArgs)args.getMethodArgs());
			
			// Nothing is stored when neither handler was set, so plain subscribes get no receive
			// override.
			if (onClientSubscribe != null || onClientUnsubscribe != null)
			{
				String[] channels = args.getResponse().getChannels();
				
				for (String channel : channels)
				{
					// E.g. "/chat" becomes "/fm/subscribers/chat"; the three dynamic values and
					// the custom receive all use this prefixed form, which
					// dispatchSubscribeReceive and onUnsubscribeResponse look up.
					String channelKey = StringExtensions.concat("/fm/subscribers", channel);
					
					// A handler that was not set is stored as null, and dispatchSubscribeReceive
					// skips a null handler.
					client.setDynamicValue(onClientSubscribeKey(channelKey), onClientSubscribe);
					client.setDynamicValue(onClientUnsubscribeKey(channelKey), onClientUnsubscribe);
					client.setDynamicValue(dynamicPropertiesKey(channelKey), ((SubscribeArgs)args.getMethodArgs()).getDynamicProperties());
					
					args.getClient().setCustomOnReceive(channelKey, new fm.websync.subscribers.SubscribeReceiveAction());
				}
			}
		}
	}
	
	static void onSubscribeRequest(Client client, ClientSubscribeRequestArgs args)
		throws java.lang.Exception
	{
		SingleAction onClientSubscribe = getOnClientSubscribe((SubscribeArgs)args.getMethodArgs());
		SingleAction onClientUnsubscribe = getOnClientUnsubscribe((SubscribeArgs)args.getMethodArgs());
		
		// When a client subscribe or unsubscribe handler is set, also subscribe
		// to the matching subscribers channel.
		if (onClientSubscribe != null || onClientUnsubscribe != null)
		{
			// E.g. ["/chat", "/news"] becomes ["/chat", "/fm/subscribers/chat", "/news",
			// "/fm/subscribers/news"], each companion right after its channel.
			ArrayList channels = new ArrayList();
			
			for (String channel : ((SubscribeArgs)args.getMethodArgs()).getChannels())
			{
				channels.add(channel);
				channels.add(StringExtensions.concat("/fm/subscribers", channel));
			}
			
			((SubscribeArgs)args.getMethodArgs()).setChannels((String[])channels.toArray(new String[]{}));
		}
	}
	
	static void onSubscribeResponse(Client client, ClientSubscribeResponseArgs args)
		throws java.lang.Exception
	{
		// On success, companion channels are removed from both the method args and the response,
		// so the caller sees only what it asked for, e.g. ["/chat", "/news"] again.
		if (args.getException() == null)
		{
			ArrayList channels = new ArrayList();
			
			for (String channel : args.getResponse().getChannels())
			{
				if (channel.startsWith("/fm/subscribers/") == false)
				{
					channels.add(channel);
				}
			}
			
			((SubscribeArgs)args.getMethodArgs()).setChannels((String[])channels.toArray(new String[]{}));
			args.getResponse().setChannels((String[])channels.toArray(new String[]{}));
		}
	}
	
	static void onUnsubscribeRequest(Client client, ClientUnsubscribeRequestArgs args)
		throws java.lang.Exception
	{
		// Unlike subscribe, every channel gets its companion whether or not handlers were set, so
		// a companion added earlier is also requested for removal.
		ArrayList channels = new ArrayList();
		
		for (String channel : ((UnsubscribeArgs)args.getMethodArgs()).getChannels())
		{
			channels.add(channel);
			channels.add(StringExtensions.concat("/fm/subscribers", channel));
		}
		
		((UnsubscribeArgs)args.getMethodArgs()).setChannels((String[])channels.toArray(new String[]{}));
	}
	
	static void onUnsubscribeResponse(Client client, ClientUnsubscribeResponseArgs args)
		throws java.lang.Exception
	{
		if (args.getException() == null)
		{
			for (String channel : args.getResponse().getChannels())
			{
				// Removes the receive override and the three dynamic values that onSubscribeEnd
				// stored under the prefixed channel; this must run before the filtering below
				// drops those channels from the response.
				if (channel.startsWith("/fm/subscribers"))
				{
					args.getClient().unsetCustomOnReceive(channel);
					args.getClient().unsetDynamicValue(onClientSubscribeKey(channel));
					args.getClient().unsetDynamicValue(onClientUnsubscribeKey(channel));
					args.getClient().unsetDynamicValue(dynamicPropertiesKey(channel));
				}
			}
			
			ArrayList channels = new ArrayList();
			
			for (String channel : args.getResponse().getChannels())
			{
				if (channel.startsWith("/fm/subscribers/") == false)
				{
					channels.add(channel);
				}
			}
			
			((UnsubscribeArgs)args.getMethodArgs()).setChannels((String[])channels.toArray(new String[]{}));
			args.getResponse().setChannels((String[])channels.toArray(new String[]{}));
		}
	}
	
	private static String dynamicPropertiesKey(String channel)
	{
		return StringExtensions.concat("fm.subscribers.dynamicProperties", channel);
	}
	
	/**
	 * Reads the handler that setOnClientSubscribe stored on this SubscribeArgs under
	 * onClientSubscribeKeyName.
	 */
	public static SingleAction getOnClientSubscribe(SubscribeArgs obj)
	{
		return (SingleAction)obj.getDynamicValue(onClientSubscribeKeyName);
	}
	
	/**
	 * Callers pass the prefixed channel, giving keys such as
	 * "fm.subscribers.onClientSubscribe/fm/subscribers/chat".
	 */
	private static String onClientSubscribeKey(String unqualifiedChannel)
	{
		return StringExtensions.concat("fm.subscribers.onClientSubscribe", unqualifiedChannel);
	}
	
	private static String onClientSubscribeKeyName = "fm.subscribers.onClientSubscribe";
	
	public static SingleAction getOnClientUnsubscribe(SubscribeArgs obj)
	{
		return (SingleAction)obj.getDynamicValue(onClientUnsubscribeKeyName);
	}
	
	private static String onClientUnsubscribeKey(String unqualifiedChannel)
	{
		return StringExtensions.concat("fm.subscribers.onClientUnsubscribe", unqualifiedChannel);
	}
	
	private static String onClientUnsubscribeKeyName = "fm.subscribers.onClientUnsubscribe";
	
	/**
	 * Returns obj so calls can be chained; the handler takes effect through the subscribe hooks
	 * registered in the static block.
	 */
	public static SubscribeArgs setOnClientSubscribe(SubscribeArgs obj, SingleAction value)
	{
		obj.setDynamicValue(onClientSubscribeKeyName, value);
		return obj;
	}
	
	public static SubscribeArgs setOnClientUnsubscribe(SubscribeArgs obj, SingleAction value)
	{
		obj.setDynamicValue(onClientUnsubscribeKeyName, value);
		return obj;
	}
}
