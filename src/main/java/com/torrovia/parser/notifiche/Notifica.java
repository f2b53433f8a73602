package com.torrovia.parser.notifiche;

import java.io.Serializable;

public class Notifica implements Serializable{

	private String type = "";
	private String title = "";
	private String info = "";
	private String data = "";
	private String icon = "";
	private String target = "";
	private String titevento = "";
	private String event_Id = "";
	private String sender = "";
	private String sender_name = "";
	private String sender_surname = "";
	private String sender_photo = "";
	private String recipient = "";
	private String recipients = "";
	private String recipient_name = "";
	private String recipient_surname = "";
	private String recipient_photo = "";

	public Notifica(){

	}

	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getInfo() {
		return info;
	}
	public void setInfo(String info) {
		this.info = info;
	}
	public String getData() {
		return data;
	}
	public void setData(String data) {
		this.data = data;
	}
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public String getTarget() {
		return target;
	}
	public void setTarget(String target) {
		this.target = target;
	}
	public String getTitevento() {
		return titevento;
	}
	public void setTitevento(String titevento) {
		this.titevento = titevento;
	}
	public void setEvent_Id(String event_Id) {
		this.event_Id = event_Id;
	}
	public String getSender() {
		return sender;
	}
	public void setSender(String sender) {
		this.sender = sender;
	}
	public String getSender_name() {
		return sender_name;
	}
	public void setSender_name(String sender_name) {
		this.sender_name = sender_name;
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
	public void setRecipient(String recipient) {
		this.recipient = recipient;
	}
	public void setRecipients(String recipients) {
		this.recipients = recipients;
	}
	public void setRecipient_name(String recipient_name) {
		this.recipient_name = recipient_name;
	}
	public void setRecipient_surname(String recipient_surname) {
		this.recipient_surname = recipient_surname;
	}
	public void setRecipient_photo(String recipient_photo) {
		this.recipient_photo = recipient_photo;
	}
}
