/*
 * Holds a chat user's name, avatar, status and status message; the constructor sets all four and
 * there are no setters, so the values, nulls included, stay as passed.
 */
package pojo;

public class SingleUser{

	private String name = "";
	private String avatar = "";
	private String status = "";
	private String statusMessage = "";

	public SingleUser(String name, String avatar, String status, String statusMessage) {
		super();
		this.name = name;
		this.avatar = avatar;
		this.status = status;
		this.statusMessage = statusMessage;
	}

	public String getName() {
		return name;
	}
	public String getAvatar() {
		return avatar;
	}
	public String getStatus() {
		return status;
	}
	public String getStatusMessage() {
		return statusMessage;
	}
}
