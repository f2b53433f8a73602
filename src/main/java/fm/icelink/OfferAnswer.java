/*
 * Holds an SDP offer or answer and its flag, with a JSON round trip through the shared Serializer
 * callbacks. fromJson starts from (false, null) and fills only the keys it recognizes.
 * setSdpMessage lets the SDP text be replaced after parsing, for example with an edited
 * SDPMessage.
 */
package fm.icelink;

import fm.DeserializeCallback;
import fm.EmptyFunction;
import fm.Serializer;
import fm.SerializeCallback;

import java.util.HashMap;

/**
 * An SDP offer or answer. JSON: {"isOffer":true,"sdpMessage":"v=0..."}.
 */
public class OfferAnswer
{
	private boolean isOffer;
	private String sdpMessage;

	public OfferAnswer(boolean isOffer, String sdpMessage)
	{
		this.isOffer = isOffer;
		this.sdpMessage = sdpMessage;
	}

	public boolean getIsOffer()
	{
		return isOffer;
	}

	public String getSdpMessage()
	{
		return sdpMessage;
	}

	public void setSdpMessage(String value)
	{
		sdpMessage = value;
	}

	public String toJson()
	{
		return Serializer.serializeObject(this, new SerializeCallback<OfferAnswer>()
		{
			public void invoke(OfferAnswer obj, HashMap<String, String> json)
			{
				// Written as a JSON literal, not a quoted string.
				json.put("isOffer", obj.isOffer ? "true" : "false");
				json.put("sdpMessage", Serializer.serializeString(obj.sdpMessage));
			}
		});
	}

	public static OfferAnswer fromJson(String json)
	{
		return Serializer.deserializeObject(json, new EmptyFunction<OfferAnswer>()
		{
			public OfferAnswer invoke()
			{
				// A missing "isOffer" key leaves the value an answer.
				return new OfferAnswer(false, null);
			}
		}, new DeserializeCallback<OfferAnswer>()
		{
			public void invoke(OfferAnswer obj, String name, String json)
			{
				// Only the exact text true, after trimming, makes it an offer; any other value
				// makes it an answer.
				if (name.equals("isOffer"))
					obj.isOffer = json.trim().equals("true");
				else if (name.equals("sdpMessage"))
					obj.sdpMessage = Serializer.deserializeString(json);
			}
		});
	}
}
