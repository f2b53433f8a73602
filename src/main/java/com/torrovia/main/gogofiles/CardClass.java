/*
 * Serializable holder of a card's twelve text fields, filled one by one through setters after the
 * no-argument constructor. Type, score and exit can also be read back through getters.
 */
package com.torrovia.main.gogofiles;

import java.io.Serializable;

public class CardClass implements Serializable{

	/**
	 * Every field starts as an empty string, so a field that was never set is not null unless a
	 * setter was given null.
	 */
	private String card_type = "";
	private String card_score = "";
	private String card_exit = "";
	private String card_answer1 = "";
	private String card_answer2 = "";
	private String card_answer3 = "";
	private String card_bonus = "";
	private String card_correct_answer = "";
	private String card_enigma = "";
	private String card_lat = "";
	private String card_lon = "";
	private String card_solution_type = "";

	/**
	 * Leaves all fields at their empty-string defaults; values arrive through the setters.
	 */
	public CardClass(){

	}

	public String getCard_type() {
		return card_type;
	}
	public void setCard_type(String card_type) {
		this.card_type = card_type;
	}
	public String getCard_score() {
		return card_score;
	}
	public void setCard_score(String card_score) {
		this.card_score = card_score;
	}
	public String getCard_exit() {
		return card_exit;
	}
	public void setCard_exit(String card_exit) {
		this.card_exit = card_exit;
	}
	public void setCard_answer1(String card_answer1) {
		this.card_answer1 = card_answer1;
	}
	public void setCard_answer2(String card_answer2) {
		this.card_answer2 = card_answer2;
	}
	public void setCard_answer3(String card_answer3) {
		this.card_answer3 = card_answer3;
	}
	public void setCard_bonus(String card_bonus) {
		this.card_bonus = card_bonus;
	}
	public void setCard_correct_answer(String card_correct_answer) {
		this.card_correct_answer = card_correct_answer;
	}
	public void setCard_enigma(String card_enigma) {
		this.card_enigma = card_enigma;
	}
	public void setCard_lat(String card_lat) {
		this.card_lat = card_lat;
	}
	public void setCard_lon(String card_lon) {
		this.card_lon = card_lon;
	}
	public void setCard_solution_type(String card_solution_type) {
		this.card_solution_type = card_solution_type;
	}
}
