package com.torrovia.parser.Meeting;

import java.io.Serializable;

public class Meeting implements Serializable{

	private String meeting_id = "";
	private String event_id = "";
	private String event_title = "";
	private String icon = "";
	private String datetime = "";
	private String location = "";
	private String subject = "";
	private String status = "";
	private String sender_id = "";
	private String sender_name = "";
	private String sender_surname = "";
	private String sender_photo = "";
	private String sender_email = "";
	private String recipient_id = "";
	private String recipient_name = "";
	private String recipient_surname = "";
	private String recipient_photo = "";
	private String recipient_email = "";

	public Meeting(){

	}

	public String getMeeting_id() {
		return meeting_id;
	}
	public void setMeeting_id(String meeting_id) {
		this.meeting_id = meeting_id;
	}
	public void setEvent_id(String event_id) {
		this.event_id = event_id;
	}
	public String getEvent_title() {
		return event_title;
	}
	public void setEvent_title(String event_title) {
		this.event_title = event_title;
	}
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public String getDatetime() {
		return datetime;
	}
	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}
	public String getLocation() {
		return location;
	}
	public void setLocation(String location) {
		this.location = location;
	}
	public String getSubject() {
		return subject;
	}
	public void setSubject(String subject) {
		this.subject = subject;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getSender_id() {
		return sender_id;
	}
	public void setSender_id(String sender_id) {
		this.sender_id = sender_id;
	}
	public String getSender_name() {
		return sender_name;
	}
	public void setSender_name(String sender_name) {
		this.sender_name = sender_name;
	}
	public String getSender_surname() {
		return sender_surname;
	}
	public void setSender_surname(String sender_surname) {
		this.sender_surname = sender_surname;
	}
	public String getSender_photo() {
		return sender_photo;
	}
	public void setSender_photo(String sender_photo) {
		this.sender_photo = sender_photo;
	}
	public String getSender_email() {
		return sender_email;
	}
	public void setSender_email(String sender_email) {
		this.sender_email = sender_email;
	}
	public String getRecipient_id() {
		return recipient_id;
	}
	public void setRecipient_id(String recipient_id) {
		this.recipient_id = recipient_id;
	}
	public String getRecipient_name() {
		return recipient_name;
	}
	public void setRecipient_name(String recipient_name) {
		this.recipient_name = recipient_name;
	}
	public String getRecipient_surname() {
		return recipient_surname;
	}
	public void setRecipient_surname(String recipient_surname) {
		this.recipient_surname = recipient_surname;
	}
	public void setRecipient_photo(String recipient_photo) {
		this.recipient_photo = recipient_photo;
	}
	public void setRecipient_email(String recipient_email) {
		this.recipient_email = recipient_email;
	}
}
