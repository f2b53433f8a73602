package fm.websync.chat;

import fm.NullableGuid;
import fm.websync.Record;

import java.util.HashMap;

/**
 * A chat user: the ID and nickname a client bound, with that client's records.
 */
public class ChatUser
{
	private String userId;
	private String userNickname;
	private NullableGuid clientId;
	private HashMap<String, Record> boundRecords;
	/**
	 * Set only through setClients; the constructor leaves it null.
	 */
	private HashMap<String, HashMap<String, Record>> clients;

	/**
	 * The records map is stored as given, not copied, so later changes to it show through
	 * getBoundRecords.
	 */
	public ChatUser(String userId, String userNickname, NullableGuid clientId, HashMap<String, Record> boundRecords)
	{
		this.userId = userId;
		this.userNickname = userNickname;
		this.clientId = clientId;
		this.boundRecords = boundRecords;
	}

	public String getUserId()
	{
		return userId;
	}

	public String getUserNickname()
	{
		return userNickname;
	}

	public HashMap<String, Record> getBoundRecords()
	{
		return boundRecords;
	}

	/**
	 * Sets the user's clients: client ID to bound records.
	 */
	public void setClients(HashMap<String, HashMap<String, Record>> value)
	{
		clients = value;
	}
}
