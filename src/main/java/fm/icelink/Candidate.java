/*
 * Holds an ICE candidate's attribute text and media index, with a JSON round trip through the
 * shared Serializer callbacks. toJson writes both fields, and fromJson starts from a candidate of
 * (null, 0) and sets a field only for its matching key, so unknown keys are ignored and missing
 * ones keep those defaults.
 */
package fm.icelink;

import fm.DeserializeCallback;
import fm.EmptyFunction;
import fm.Serializer;
import fm.SerializeCallback;

import java.util.HashMap;

/**
 * An ICE candidate: its SDP attribute text and the index of the media it is for.
 * JSON: {"sdpCandidateAttribute":"candidate:...","sdpMediaIndex":0}.
 */
public class Candidate
{
	private String sdpCandidateAttribute;
	private int sdpMediaIndex;

	public Candidate(String sdpCandidateAttribute, int sdpMediaIndex)
	{
		this.sdpCandidateAttribute = sdpCandidateAttribute;
		this.sdpMediaIndex = sdpMediaIndex;
	}

	public String getSdpCandidateAttribute()
	{
		return sdpCandidateAttribute;
	}

	public int getSdpMediaIndex()
	{
		return sdpMediaIndex;
	}

	public String toJson()
	{
		return Serializer.serializeObject(this, new SerializeCallback<Candidate>()
		{
			public void invoke(Candidate obj, HashMap<String, String> json)
			{
				json.put("sdpCandidateAttribute", Serializer.serializeString(obj.sdpCandidateAttribute));
				// The index is written as a bare JSON number, which the parse below reads back.
				json.put("sdpMediaIndex", String.valueOf(obj.sdpMediaIndex));
			}
		});
	}

	public static Candidate fromJson(String json)
	{
		return Serializer.deserializeObject(json, new EmptyFunction<Candidate>()
		{
			public Candidate invoke()
			{
				// Starting values for any key the JSON lacks.
				return new Candidate(null, 0);
			}
		}, new DeserializeCallback<Candidate>()
		{
			public void invoke(Candidate obj, String name, String json)
			{
				// A non-numeric media index makes parseInt throw NumberFormatException.
				if (name.equals("sdpCandidateAttribute"))
					obj.sdpCandidateAttribute = Serializer.deserializeString(json);
				else if (name.equals("sdpMediaIndex"))
					obj.sdpMediaIndex = Integer.parseInt(json.trim());
			}
		});
	}
}
